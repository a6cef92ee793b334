/*
 * Fills in page one of the SC WH1606 annual template, read from the classpath, by stamping the
 * model's values as text over the page. filloutForm loads the template into a PdfModel, opens an
 * appending content stream on the first page in Times Roman 11, and hands that stream to addText,
 * which places each field at fixed page coordinates. Money values are right aligned against fixed
 * right edges, and in the right-hand column the decimal point is swapped for two spaces. The
 * returned model holds the document in memory; filloutForm closes the content stream and the
 * resource stream but not the document.
 */
package pdf.form.state.sc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;

import log.PrsLogger;

import math.Decimal;

import model.form.StateAnnualForm1606Model;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

import view.UiService;

public class PdfFormStateAnnual1606SC {

  private static PrsLogger logger = PrsLogger.getLogger(PdfFormStateAnnual1606SC.class);

  /**
   * The default font
   */
  private PDFont font = PDType1Font.TIMES_ROMAN;
  /**
   * The default font size
   */
  private int fontSize = 11;

  /**
   * @param formModel the form data to write into the document
   * @return the filled out pdf model, or null if the document could not be loaded
   */
  public PdfModel filloutForm(StateAnnualForm1606Model formModel) {
    PdfModel pdfModel = null;
    // The path is built from the workspace directory and the form year, and it is only written to
    // the log here.
    String filePath = UserSettings.getInstance().getWorkspaceDir() + File.separator + "Forms"
        + File.separator + "WH1606" + "-" + formModel.getYear() + ".pdf";
    logger.info("filled out form file [" + filePath + "]");

    // The blank template is read from the classpath, and this stream is closed at the end of the
    // method after both try blocks.
    InputStream is = getClass().getResourceAsStream("/forms/SC/WH1606.pdf");
    PDPageContentStream contentStream = null;
    try {
      // Load existing document
      pdfModel = new PdfModel(is);

      PDPage page = pdfModel.getDocument().getPage(0);

      // create a new stream to write data into document
      contentStream = new PDPageContentStream(pdfModel.getDocument(), page, PDPageContentStream.AppendMode.APPEND, false, true);
      // The font must be set on the stream before the first showText; addText measures widths with
      // the same font and size fields, so both stay consistent only as long as these are the
      // values set here.
      contentStream.setFont(font, fontSize);

      addText(contentStream, formModel);

    } catch (InvalidPasswordException ex) {
      logger.error("Exception Caught:", ex);
      UiService.alert("Error processing file", "Failed to open document - WH1606.pdf");
    } catch (IOException ex) {
      logger.error("Exception Caught:", ex);
      UiService.alert("Error processing file", "Failed to open document - WH1606.pdf");
    }

    // The content stream is closed in its own try so a failure here is logged and the template
    // stream below is still closed; the page content is only complete once this stream is closed.
    try {
      if (contentStream != null) {
        contentStream.close();
      }
    } catch (IOException ex) {
      logger.error("Exception Caught:", ex);
    }
    try {
      is.close();
    } catch (IOException ex) {
      logger.error("Exception Caught:", ex);
    }

    return pdfModel;
  }

  /**
   * Writes the form data onto the page; amounts are right aligned.
   *
   * @param contentStream the stream of the page to write into
   * @param formModel the form data
   * @throws IOException if writing to the stream fails
   */
  private void addText(PDPageContentStream contentStream, StateAnnualForm1606Model formModel) throws IOException {
    // Employer name
    contentStream.beginText();
    // Every field is drawn in its own text object, so the offset given to newLineAtOffset is an
    // absolute position in points from the lower left corner of the page, not relative to the
    // previous field.
    contentStream.newLineAtOffset(40, 570);
    contentStream.showText(Utils.show(formModel.getCompanyName()));
    contentStream.endText();
    // Address #1
    float ty = 570 - this.font.getHeight(this.fontSize) - 18;
    contentStream.beginText();
    contentStream.newLineAtOffset(40, ty);
    contentStream.showText(Utils.show(formModel.getAddress1()));
    contentStream.endText();
    // Address #2
    ty = ty - this.font.getHeight(this.fontSize) - 12;
    contentStream.beginText();
    contentStream.newLineAtOffset(40, ty);
    contentStream.showText(Utils.show(formModel.getAddress2()));
    contentStream.endText();
    // S.E.I.N.
    contentStream.beginText();
    contentStream.newLineAtOffset(370, 637);
    contentStream.showText(Utils.show(formModel.getSein()));
    contentStream.endText();
    // F.E.I.N.
    contentStream.beginText();
    contentStream.newLineAtOffset(370, 601);
    contentStream.showText(Utils.show(formModel.getFein()));
    contentStream.endText();
    // Year
    contentStream.beginText();
    contentStream.newLineAtOffset(528, 603);
    contentStream.showText(formModel.getYear());
    contentStream.endText();

    String s;

    // Tax Amount #4
    if (formModel.getTaxAmt4() != null) {
      contentStream.beginText();
      // Amounts are set to two decimals with FLOOR rounding before they are printed.
      s = formModel.getTaxAmt4().setScale(2, RoundingMode.FLOOR).toString();
      // The point is replaced by two spaces, so 1234.56 prints as "1234  56"; the width is
      // measured after the replacement so the right edge of the text still lands at x = 557.
      s = s.replaceAll("\\.", "  ");
      // getStringWidth returns the width in thousandths of a text unit, so dividing by 1000 and
      // multiplying by the size gives points; a width of 3000 units at size 11 is 33 points, which
      // places the text at 557 - 33 = 524.
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 446);
      contentStream.showText(s);
      contentStream.endText();

      // The same amount is written again into a second box with its point kept; the width is
      // measured again because this string differs from the one above.
      s = formModel.getTaxAmt4().setScale(2, RoundingMode.FLOOR).toString();
      sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.beginText();
      contentStream.newLineAtOffset(360 - sw, 265);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Tax deposited
    if (formModel.getTaxDepositAmt() != null) {
      contentStream.beginText();
      s = formModel.getTaxDepositAmt().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 421);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Tax due
    if (formModel.getTaxDue() != null) {
      contentStream.beginText();
      s = formModel.getTaxDue().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 374);
      contentStream.showText(s);
      contentStream.endText();
    }

    // The combined line is printed when either part is present, and a missing part counts as zero;
    // a penalty of 5.00 with no interest prints 5.00 in the penalty box and "5  00" in the right
    // column.
    if (formModel.getTaxPenalty() != null || formModel.getTaxInterest() != null) {

      // Tax penalty
      Decimal penaltyInterest = Decimal.ZERO;
      if (formModel.getTaxPenalty() != null) {
        penaltyInterest = formModel.getTaxPenalty();
        contentStream.beginText();
        s = formModel.getTaxPenalty().setScale(2, RoundingMode.FLOOR).toString();
        float sw = this.font.getStringWidth(s) / 1000 * fontSize;
        contentStream.newLineAtOffset(146 - sw, 353);
        contentStream.showText(s);
        contentStream.endText();
      }

      // Interest
      if (formModel.getTaxInterest() != null) {
        // Interest is added to whatever the penalty step left, which is zero when there was no
        // penalty.
        penaltyInterest = penaltyInterest.add(formModel.getTaxInterest());
        contentStream.beginText();
        s = formModel.getTaxInterest().setScale(2, RoundingMode.FLOOR).toString();
        float sw = this.font.getStringWidth(s) / 1000 * fontSize;
        contentStream.newLineAtOffset(245 - sw, 353);
        contentStream.showText(s);
        contentStream.endText();
      }

      // Sum of tax penalty and interest
      contentStream.beginText();
      s = penaltyInterest.setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 349.5f);
      contentStream.showText(s);
      contentStream.endText();

    }

    // Balance
    if (formModel.getBalance() != null) {
      contentStream.beginText();
      s = formModel.getBalance().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 326);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Tax Amount #1
    if (formModel.getTaxAmt1() != null) {
      // The numbered tax amounts fill a two by two grid: 1 and 3 on the row at 277, 2 and the
      // second copy of 4 on the row at 265, with right edges at 185 and 360; these keep their
      // decimal point.
      s = formModel.getTaxAmt1().setScale(2, RoundingMode.FLOOR).toString();
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.beginText();
      contentStream.newLineAtOffset(185 - sw, 277);
      contentStream.showText(s);
      contentStream.endText();
    }

    if (formModel.getTaxAmt2() != null) {
      s = formModel.getTaxAmt2().setScale(2, RoundingMode.FLOOR).toString();
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.beginText();
      contentStream.newLineAtOffset(185 - sw, 265);
      contentStream.showText(s);
      contentStream.endText();
    }

    if (formModel.getTaxAmt3() != null) {
      s = formModel.getTaxAmt3().setScale(2, RoundingMode.FLOOR).toString();
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.beginText();
      contentStream.newLineAtOffset(360 - sw, 277);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Tax total, written in two places
    if (formModel.getTaxTotal() != null) {
      s = formModel.getTaxTotal().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      // One width serves both copies, because the same string is printed at y 266 and again at y
      // 240.
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.beginText();
      contentStream.newLineAtOffset(557 - sw, 266);
      contentStream.showText(s);
      contentStream.endText();

      contentStream.beginText();
      contentStream.newLineAtOffset(557 - sw, 240);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Income total
    if (formModel.getIncomeTotal() != null) {
      s = formModel.getIncomeTotal().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.beginText();
      contentStream.newLineAtOffset(557 - sw, 216);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Number of employees
    s = String.valueOf(formModel.getNumOfEmployees());
    float sw = this.font.getStringWidth(s) / 1000 * fontSize;
    contentStream.beginText();
    contentStream.newLineAtOffset(557 - sw, 190);
    contentStream.showText(s);
    contentStream.endText();

    // Title, centered in its field when it is narrower than the field
    if (!Utils.isEmpty(formModel.getTitle())) {
      s = formModel.getTitle();
      sw = this.font.getStringWidth(s) / 1000 * fontSize;
      // The title field starts at x = 465 and is 110 points wide; a title 50 points wide starts at
      // 465 + (110 - 50) / 2 = 495, while a title of 110 points or wider starts at 465.
      float x = 465;
      if (sw < 110.0f) {
        x = 465 + (110.0f - sw) / 2;
      }
      logger.info("title witdh=" + sw + ", x=" + x);
      contentStream.beginText();
      contentStream.newLineAtOffset(x, 86);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Check mark
    contentStream.beginText();
    // The X is drawn on every filled form, with no condition.
    contentStream.newLineAtOffset(120, 86);
    contentStream.showText("X");
    contentStream.endText();
  }

}
