/*
 * Fills in page one of the SC WH1612 annual template from the classpath by stamping the model's
 * values as text at fixed page positions. filloutForm loads the template into a PdfModel, opens an
 * appending content stream on the first page in Times Roman 11, and passes it to addText. Unlike
 * the WH1606 and WH1605 writers here, the amounts arrive as strings and are drawn left aligned at
 * x = 355, with no scaling or width measuring. Load and write failures are logged and alerted, and
 * the model is returned, null if loading failed.
 */
package pdf.form.state.sc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import log.PrsLogger;

import model.form.StateAnnualForm1612Model;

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
 * This class is used to fillout the plain SC Annual Form WH 1612 with the data from user input
 */
public class PdfFormStateAnnual1612SC {

  private static PrsLogger logger = PrsLogger.getLogger(PdfFormStateAnnual1612SC.class);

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
  public PdfModel filloutForm(StateAnnualForm1612Model formModel) {
    PdfModel pdfModel = null;
    // The path is built from the workspace directory and the year, and it is only logged.
    String filePath = UserSettings.getInstance().getWorkspaceDir() + File.separator + "Forms"
        + File.separator + "WH1612" + "-" + formModel.getYear() + ".pdf";
    logger.info("filled out form file [" + filePath + "]");

    InputStream is = getClass().getResourceAsStream("/forms/SC/WH1612.pdf");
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
      UiService.alert("Error processing file", "Failed to open document - WH1612.pdf");
    } catch (IOException ex) {
      logger.error("Exception Caught:", ex);
      UiService.alert("Error processing file", "Failed to open document - WH1612.pdf");
    }

    // The content stream is closed in its own try so a close failure is logged and the template
    // stream is still closed.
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
   * Draws each field in its own text object, so every newLineAtOffset value is an absolute
   * position in points from the page's lower left corner.
   */
  private void addText(PDPageContentStream contentStream, StateAnnualForm1612Model formModel) throws IOException {
    // Employer name
    contentStream.beginText();
    contentStream.newLineAtOffset(40, 670);
    contentStream.showText(Utils.show(formModel.getCompanyName()));
    contentStream.endText();
    // Address #1
    float ty = 670 - this.font.getHeight(this.fontSize) - 18;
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
    contentStream.newLineAtOffset(370, 668);
    contentStream.showText(Utils.show(formModel.getSein()));
    contentStream.endText();
    // F.E.I.N.
    contentStream.beginText();
    contentStream.newLineAtOffset(370, 646);
    contentStream.showText(Utils.show(formModel.getFein()));
    contentStream.endText();
    // Year
    contentStream.beginText();
    contentStream.newLineAtOffset(508, 668);
    contentStream.showText(Utils.show(formModel.getYear()));
    contentStream.endText();

    // Total Tax
    if (formModel.getTaxAmt() != null) {
      // The amount strings are shown exactly as the model formats them, and a null amount leaves
      // its box blank.
      String s = formModel.getTaxAmt();
      contentStream.beginText();
      contentStream.newLineAtOffset(355, 416);
      contentStream.showText(s);
      contentStream.endText();
    }

    // Total Taxable Wage
    if (formModel.getWageAmt() != null) {
      String s = formModel.getWageAmt();
      contentStream.beginText();
      contentStream.newLineAtOffset(355, 389);
      contentStream.showText(s);
      contentStream.endText();
    }

    // No. of Employees
    String s = String.valueOf(formModel.getNumOfEmployees());
    contentStream.beginText();
    contentStream.newLineAtOffset(355, 365);
    contentStream.showText(s);
    contentStream.endText();

    // Contact name
    contentStream.beginText();
    contentStream.newLineAtOffset(115, 108);
    contentStream.showText(Utils.show(formModel.getContactName()));
    contentStream.endText();
    // Phone
    contentStream.beginText();
    contentStream.newLineAtOffset(398, 108);
    contentStream.showText(Utils.show(formModel.getPhone()));
    contentStream.endText();
    // Address
    contentStream.beginText();
    // The contact block reuses the first employer address line rather than a separate contact
    // address.
    contentStream.newLineAtOffset(115, 87);
    contentStream.showText(Utils.show(formModel.getAddress1()));
    contentStream.endText();
    // Email
    contentStream.beginText();
    contentStream.newLineAtOffset(398, 87);
    contentStream.showText(Utils.show(formModel.getEmail()));
    contentStream.endText();
    // City
    contentStream.beginText();
    contentStream.newLineAtOffset(63, 66);
    contentStream.showText(Utils.show(formModel.getCity()));
    contentStream.endText();
    // State
    contentStream.beginText();
    contentStream.newLineAtOffset(288, 66);
    contentStream.showText(Utils.show(formModel.getState()));
    contentStream.endText();
    // Zipcode
    contentStream.beginText();
    contentStream.newLineAtOffset(398, 66);
    contentStream.showText(Utils.show(formModel.getZipcode()));
    contentStream.endText();
  }

}
