/*
 * Fills in page one of the SC WH1605 quarterly template from the classpath with a
 * StateQuarterlyFormModel. filloutForm loads the template into a PdfModel, opens an appending
 * content stream on the first page in Times Roman 11, and passes it to addText, which marks the
 * quarter and stamps each value at fixed page coordinates. Right-column amounts are right aligned
 * at x = 557 with the point replaced by two spaces, while penalty and interest keep their point
 * and align to their own boxes. The penalty and interest total is taken from the model rather than
 * added up here.
 */
package pdf.form.state.sc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;

import log.PrsLogger;

import model.form.StateQuarterlyFormModel;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

import view.UiService;

/**
 * This class is used to fillout the plain SC Quarterly Form WH 1605 with the data from user input
 */
public class PdfFormStateQuarterly1605SC {

  private static PrsLogger logger = PrsLogger.getLogger(PdfFormStateQuarterly1605SC.class);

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
  public PdfModel filloutForm(StateQuarterlyFormModel formModel) {
    PdfModel pdfModel = null;
    String filePath = UserSettings.getInstance().getWorkspaceDir() + File.separator + "Forms"
        + File.separator + "WH1605-" + formModel.getYear() + "-Q" + formModel.getQuarter() + ".pdf";
    logger.info("filled out form file [" + filePath + "]");

    InputStream is = getClass().getResourceAsStream("/forms/SC/WH1605.pdf");
    PDPageContentStream contentStream = null;
    try {
      // Load existing document
      pdfModel = new PdfModel(is);

      PDPage page = pdfModel.getDocument().getPage(0);

      // create a new stream to write data into document
      contentStream = new PDPageContentStream(pdfModel.getDocument(), page, PDPageContentStream.AppendMode.APPEND, false, true);
      contentStream.setFont(font, fontSize);

      addText(contentStream, formModel);

    } catch (InvalidPasswordException ex) {
      logger.error("Exception Caught:", ex);
      UiService.alert("Error processing file", "Failed to open document - WH1605.pdf");
    } catch (IOException ex) {
      logger.error("Exception Caught:", ex);
      UiService.alert("Error processing file", "Failed to open document - WH1605.pdf");
    }

    // The content stream is closed in its own try so a failure is logged and the template stream
    // below is still closed.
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
  private void addText(PDPageContentStream contentStream, StateQuarterlyFormModel formModel) throws IOException {
    // Quarter check mark
    float qy;
    // The quarter picks the row of the check mark: 1 gives y 637, 2 gives 612.7, and any other
    // value, including 3 and 4, gives 589.5.
    if (formModel.getQuarter() == 1) {
      qy = 637;
    } else if (formModel.getQuarter() == 2) {
      qy = 612.7f;
    } else {
      qy = 589.5f;
    }
    contentStream.beginText();
    // Each field gets its own text object, so offsets are absolute positions in points from the
    // page's lower left corner.
    contentStream.newLineAtOffset(478, qy);
    contentStream.showText("X");
    contentStream.endText();
    // Year
    contentStream.beginText();
    contentStream.newLineAtOffset(528, 556);
    contentStream.showText(formModel.getYear());
    contentStream.endText();

    // Employer name
    contentStream.beginText();
    contentStream.newLineAtOffset(40, 570);
    contentStream.showText(formModel.getCompanyName());
    contentStream.endText();
    // Address #1
    float ty = 570 - this.font.getHeight(this.fontSize) - 18;
    contentStream.beginText();
    contentStream.newLineAtOffset(40, ty);
    contentStream.showText(formModel.getAddress1());
    contentStream.endText();
    // Address #2
    ty = ty - this.font.getHeight(this.fontSize) - 12;
    contentStream.beginText();
    contentStream.newLineAtOffset(40, ty);
    contentStream.showText(formModel.getAddress2());
    contentStream.endText();
    // Address #3
    ty = ty - this.font.getHeight(this.fontSize) - 12;
    contentStream.beginText();
    contentStream.newLineAtOffset(40, ty);
    contentStream.showText(formModel.getAddress3());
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

    // Tax withheld
    if (formModel.getWithholdAmt() != null) {
      contentStream.beginText();
      // The amount is set to two decimals with FLOOR rounding, and the point then becomes two
      // spaces, so 250.00 prints as "250  00".
      String s = formModel.getWithholdAmt().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      // Width in points is the font width in thousandths times the size; a width of 2500 units at
      // size 11 is 27.5 points, so the text starts at 557 - 27.5 = 529.5 and ends at 557.
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 432);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Tax deposited
    if (formModel.getDepositAmt() != null) {
      contentStream.beginText();
      String s = formModel.getDepositAmt().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 407);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Refund amount
    if (formModel.getRefundAmt() != null) {
      contentStream.beginText();
      String s = formModel.getRefundAmt().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 370);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Tax due
    if (formModel.getTaxDue() != null) {
      contentStream.beginText();
      String s = formModel.getTaxDue().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 336);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Penalty amount
    if (formModel.getPenaltyAmt() != null) {
      contentStream.beginText();
      String s = formModel.getPenaltyAmt().setScale(2, RoundingMode.FLOOR).toString();
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      // Penalty and interest keep their point and are right aligned in their own boxes, which end
      // at 134 and 232 on the row at 315.
      contentStream.newLineAtOffset(134 - sw, 315);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Interest amount
    if (formModel.getInterestAmt() != null) {
      contentStream.beginText();
      String s = formModel.getInterestAmt().setScale(2, RoundingMode.FLOOR).toString();
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(232 - sw, 315);
      contentStream.showText(s);
      contentStream.endText();
    }

    // This total is printed only when the model supplies it; it is not derived from the two
    // amounts above, so a missing total leaves its box blank even when both parts are shown.
    if (formModel.getPenaltyAndInterestAmt() != null) {
      // sum of penalty and interest
      contentStream.beginText();
      String s = formModel.getPenaltyAndInterestAmt().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 312);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Balance due
    if (formModel.getBalance() != null) {
      contentStream.beginText();
      String s = formModel.getBalance().setScale(2, RoundingMode.FLOOR).toString();
      s = s.replaceAll("\\.", "  ");
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      contentStream.newLineAtOffset(557 - sw, 275);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Title, centered in its field when it is narrower than the field
    if (!Utils.isEmpty(formModel.getTitle())) {
      String s = formModel.getTitle();
      float sw = this.font.getStringWidth(s) / 1000 * fontSize;
      float x = 465;
      // The title field begins at 465 and is 110 points wide; a 70 point title starts at 465 +
      // (110 - 70) / 2 = 485, and a title of 110 points or more starts at 465 unshifted.
      if (sw < 110.0f) {
        x = 465 + (110.0f - sw) / 2;
      }
      logger.info("title witdh=" + sw + ", x=" + x);
      contentStream.beginText();
      contentStream.newLineAtOffset(x, 96);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Check mark
    contentStream.beginText();
    // The X is drawn on every filled form, with no condition.
    contentStream.newLineAtOffset(130, 96);
    contentStream.showText("X");
    contentStream.endText();
  }

}
