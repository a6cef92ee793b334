/*
 * Builds a tax liability PDF report for the date range in two date pickers, shows its first page
 * as an image in imagePane, and lets the user zoom, print or save it. initialize restores both
 * dates from user preferences, then wires listeners so that each date change is saved and calls
 * refreshReport, and finally builds the first report. refreshReport replaces the inherited
 * document field and resets scale. zoomDocumentView re-renders the same first page from that
 * shared scale, while saving and printing act on whichever document was generated last.
 */
package view.report;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import log.PrsLogger;

import model.GLB;

import pdf.report.PdfReportTaxLiability;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

public class ReportTaxLiabilityWinController extends AbstractDocumentWin {

  private static PrsLogger logger;
  
  static {
    logger = PrsLogger.getLogger(ReportTaxLiabilityWinController.class);
  }
  @FXML
  private ResourceBundle resources;

  @FXML
  private URL location;

  @FXML
  private AnchorPane taxLiabilityPane;

  @FXML
  private DatePicker startDate;

  @FXML
  private DatePicker endDate;

  @FXML
  private Button generateReportBtn;

  @FXML
  private Button printReportBtn;

  @FXML
  private Button saveReportBtn;

  @FXML
  private AnchorPane imagePane;
  
  @FXML
  private ScrollPane spane;

  @FXML
  private HBox hbox;

  private ImageView imageView;
  /**
   * Zoom factor used to render page 0. refreshReport resets it to the fit-to-height value, and
   * zoomDocumentView multiplies it, so zooming always starts from that fitted size.
   */
  private float scale = 1;

  @FXML
  void onClickGenerateReportButton(MouseEvent event) {
    refreshReport();
  }

  @FXML
  void onClickPrintReportButton(MouseEvent event) {

    logger.info("height:" + taxLiabilityPane.getHeight());
    logger.info("imagePane width:" + imagePane.getWidth() + ", height:" + imagePane.getHeight());
    logger.info("HBox width:" + hbox.getWidth() + ", height:" + hbox.getHeight());
    logger.info("ScrollPane width:" + spane.getWidth() + ", height:" + spane.getHeight());
    printDocument();
  }

  @FXML
  void onClickSaveReportButton(MouseEvent event) {
    saveReport();
  }

  @FXML
  void initialize() {
    assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
    assert generateReportBtn != null : "fx:id=\"generateReportBtn\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
    assert hbox != null : "fx:id=\"hbox\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
    assert imagePane != null : "fx:id=\"imagePane\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
    assert printReportBtn != null : "fx:id=\"printReportBtn\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
    assert saveReportBtn != null : "fx:id=\"saveReportBtn\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
    assert spane != null : "fx:id=\"spane\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
    assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";
    assert taxLiabilityPane != null : "fx:id=\"taxLiabilityPane\" was not injected: check your FXML file 'ReportTaxLiabilityPane.fxml'.";

    // The dates are set before the listeners are added, so restoring them neither writes them back
    // nor triggers refreshes. The single refreshReport call at the end of initialize builds the
    // first report.
    startDate.setValue(UserPrefUtils.getDate("ReportTaxLiabilityStartDate", "ReportStartDate", Utils.YEARSTART));
    endDate.setValue(UserPrefUtils.getDate("ReportTaxLiabilityEndDate", "ReportEndDate", Utils.YEAREND));
    startDate.valueProperty().addListener((observable,oldDate, newDate) -> {
      // Save and refresh only when the new date is non-null, really differs from the old one, and
      // the other picker also has a value. Clearing a date or re-picking the same day therefore
      // does nothing.
      if (null != newDate && (oldDate == null || !newDate.equals(oldDate)) && endDate.getValue() != null) {
        UserPrefUtils.saveDate("ReportTaxLiabilityStartDate", "ReportStartDate", newDate);
        refreshReport();
      }
    });
    endDate.valueProperty().addListener((observable, oldDate, newDate) -> {
      if (null != newDate && (oldDate == null || !newDate.equals(oldDate)) && startDate.getValue() != null) {
        UserPrefUtils.saveDate("ReportTaxLiabilityEndDate", "ReportEndDate", newDate);
        refreshReport();
      }
    });
    // Each button stays disabled while either date is empty, matching the early return in
    // refreshReport.
    generateReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
    printReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
    saveReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));

    refreshReport();
  }

  private void refreshReport() {
    // Both dates are needed by generateReport, so a missing one only logs and leaves the current
    // view unchanged.
    if (startDate.getValue() == null || endDate.getValue() == null) {
      logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
      return;
    }

    // The previous document is closed before the field is overwritten by the new report.
    closeDocument();

    PdfReportTaxLiability rpt = new PdfReportTaxLiability();
    try {
      // If generation throws, the method returns without touching imagePane or scale.
      document = rpt.generateReport(startDate.getValue(), endDate.getValue());
    } catch (IOException e) {
      logger.error("Exception Caught:", e);
      return;
    }

    logger.info("taxLiabilityPane width:" + taxLiabilityPane.getWidth() + ", height:" + taxLiabilityPane.getHeight());
    Image img = document.getImage(0);
    // Example: with a pane height of 800 and a page image height of 400, scale becomes 2 and page
    // 0 is rendered again at twice the size. A page at least as tall as the pane keeps scale 1.
    scale = 1;
    // enlarge a page shorter than the pane so it fills the pane height
    if (img.getHeight() < taxLiabilityPane.getHeight()) {
      scale = (float) (scale * taxLiabilityPane.getHeight()/img.getHeight());
      img = document.getImage(0, scale);
    }
    imageView = new ImageView(img);
    
    // imagePane holds at most this one ImageView, so removing child 0 before adding swaps the old
    // page for the new one.
    if (imagePane.getChildren() != null && imagePane.getChildren().size() > 0) {
      imagePane.getChildren().remove(0);
    }
    
    imagePane.getChildren().add(imageView);

    logger.info("image width:" + img.getWidth() + ", height:" + img.getHeight() + ", scale=" + scale);

  }

  private void saveReport() {
    // The suggested name joins the company name, a fixed label and both dates formatted by
    // Utils.localDateToDull.
    String filename = GLB.getCompanyName() + "-Tax Liability-" + Utils.localDateToDull(startDate.getValue()) + "-"
        + Utils.localDateToDull(endDate.getValue());
    String directory = UserPrefUtils.getDirectory("reports",
        UserSettings.getInstance().getWorkspaceDir() + File.separator + GLB.getCompanyName() + File.separator + "Reports",
        true);
    String destFile = UiHelper.promptFileNameToSave(directory, filename, "PDF Document (*.pdf)", "*.pdf");
    // A null or empty result from the dialog leaves without saving, so the remembered directory is
    // only updated after a file is actually chosen.
    if (destFile == null || destFile.isEmpty()) {
      return;
    }

    document.saveDocumentAs(new File(destFile));
    UserPrefUtils.saveDirectory("reports", destFile, true);
  }

  @Override
  public void zoomDocumentView(float factor) {
    if (document == null) {
      return;
    }

    // A zero or negative factor leaves scale unchanged and just re-renders the page. Example:
    // scale 2 with factor 1.5 gives 3.
    if (factor > 0) {
      scale *= factor;
    }
    logger.info("taxLiabilityPane width:" + taxLiabilityPane.getWidth() + ", height:" + taxLiabilityPane.getHeight() + ", scale=" + scale);
    Image img = document.getImage(0, scale );
    imageView = new ImageView(img);
    
    if (imagePane.getChildren() != null && imagePane.getChildren().size() > 0) {
      imagePane.getChildren().remove(0);
    }
    
    imagePane.getChildren().add(imageView);

    logger.info("image width:" + img.getWidth() + ", height:" + img.getHeight() + ", scale=" + scale);
  }

  @Override
  public void exportPdfDocument() {
    // Export from the shared toolbar opens the same save dialog as the Save button.
    saveReport();
  }

  @Override
  public boolean[] getEnabledToolbarControls() {
    return new boolean[] { true, true, false, false, true, true, false, false, false };
  }
}
