/*
 * Shows a one-page deposit requirement PDF report for a date range picked in two date pickers,
 * passing the text of an additional-deposit field to the report generator as is. initialize
 * restores both dates from user preferences, attaches listeners that save a changed date and
 * regenerate, then renders once. generateAndShowReport builds the inherited document, renders page
 * 0 scaled up to the pane height and places it as the only image in imagePane. The scale field is
 * shared by generation and zoomDocumentView, and document is shared with printing and saving.
 */
package view.report;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import log.PrsLogger;

import model.GLB;

import pdf.report.PdfReportDepositRequirement;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

public class ReportDepositRequirementWinController extends AbstractDocumentWin{
    private static PrsLogger logger = PrsLogger.getLogger(ReportDepositRequirementWinController.class);

    @FXML //  fx:id="resources"
    private ResourceBundle resources;

    @FXML //  fx:id="location"
    private URL location;

    @FXML //  fx:id="depositRequirementPane"
    private AnchorPane depositRequirementPane;

    @FXML //  fx:id="startDate"
    private DatePicker startDate; 

    @FXML //  fx:id="endDate"
    private DatePicker endDate; 

    @FXML //  fx:id="additionalDepositField"
    private TextField additionalDepositField; 
    
    @FXML //  fx:id="generateReportBtn"
    private Button generateReportBtn; 

    @FXML //  fx:id="printReportBtn"
    private Button printReportBtn; 

    @FXML //  fx:id="saveReportBtn"
    private Button saveReportBtn;


    @FXML //  fx:id="imagePane"
    private AnchorPane imagePane; 
    @FXML //  fx:id="spane"
    private ScrollPane spane;
    @FXML //  fx:id="hbox"
    private HBox hbox;
    private ImageView imageView;

    /**
     * Render scale for page 0; reset to 1 on every regeneration and multiplied by each zoom, so
     * successive zooms compound.
     */
    private float scale = 1.0f;
	
    @FXML
    void onClickGenerateReportButton(MouseEvent event) {
    	generateAndShowReport();
    }

    @FXML
    void onClickPrintReportButton(MouseEvent event) {   	
    	
    	logger.info("height:"+depositRequirementPane.getHeight());
    	logger.info("imagePane width:"+imagePane.getWidth()+", height:"+imagePane.getHeight());
    	logger.info("HBox width:"+hbox.getWidth()+", height:"+hbox.getHeight());
		logger.info("ScrollPane width:"+spane.getWidth()+", height:"+spane.getHeight());

		printDocument();
    }

    @FXML
    void onClickSaveReportButton(MouseEvent event) {
    	saveReport();
    }
    
    @FXML
    void initialize() {
        assert depositRequirementPane != null : "fx:id=\"depositRequirementPane\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert generateReportBtn != null : "fx:id=\"generateReportBtn\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert printReportBtn != null : "fx:id=\"printReportBtn\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert saveReportBtn != null : "fx:id=\"saveReportBtn\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert spane != null : "fx:id=\"spane\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert hbox != null : "fx:id=\"hbox\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert imagePane != null : "fx:id=\"imagePane\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert additionalDepositField != null : "fx:id=\"additionalDepositField\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportDepositRequirementPane.fxml'.";
        final ReportDepositRequirementWinController controller = this;
        // The dates are restored before the listeners are attached, so setting them here triggers
        // no report; the single call at the end of initialize does the first render.
        startDate.setValue(UserPrefUtils.getDate("ReportDepositRequirementStartDate",
				"ReportStartDate", Utils.YEARSTART));
		endDate.setValue(UserPrefUtils.getDate("ReportDepositRequirementEndDate",
				"ReportEndDate", Utils.YEAREND));
		// Regenerates only when the new date is non-null, differs from the old one and the end
		// date is also set; the start date is saved under a report-specific key and a shared key
		// first.
		startDate.valueProperty().addListener((ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
			final LocalDate newDate = newValue;
			final LocalDate oldDate = oldValue;
			if (newDate != null && !(oldDate != null && newDate.equals(oldDate))) {
				if(controller.endDate.getValue() != null) {
					UserPrefUtils.saveDate("ReportDepositRequirementStartDate", "ReportStartDate", newDate);
					generateAndShowReport();
				}
			}
		});
		// Mirror of the start-date listener; it needs the start date to be set.
		endDate.valueProperty().addListener((ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
			final LocalDate newDate = newValue;
			final LocalDate oldDate = oldValue;
			if (newDate != null && !(oldDate != null && newDate.equals(oldDate))) {
				if (controller.startDate.getValue() != null) {
					UserPrefUtils.saveDate("ReportDepositRequirementEndDate", "ReportEndDate", newDate);
					generateAndShowReport();
				}
			}
		});
		generateAndShowReport();
    }
    
    private void generateAndShowReport(){
		// Both dates are required; without them nothing is closed or rebuilt and the previous
		// image stays shown.
		if (startDate.getValue() == null || endDate.getValue() == null) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			return;
		}
		closeDocument();	
		// The field text goes to the generator unparsed, so an empty field is passed as an empty
		// string.
		String stateTaxAmount = additionalDepositField.getText();
		PdfReportDepositRequirement ddep = new PdfReportDepositRequirement();
		try {
			document = ddep.generateReport(startDate.getValue(), endDate.getValue(), stateTaxAmount);
		}catch (IOException e) {
			logger.error("Exception Caught:", e);
			return;
		}
				
		logger.info("depositRequirementPane width:"+depositRequirementPane.getWidth()+", height:"+depositRequirementPane.getHeight());
		
		// scale the image up to the pane height
		Image image = document.getImage(0);
		// Example: a pane 800 high and a page 600 high give scale 800/600 ≈ 1.33, and page 0 is
		// rendered again at that scale; a page as tall as the pane or taller keeps scale 1.
		scale = 1.0f;
		if(image.getHeight()< depositRequirementPane.getHeight()) {
			scale *= (depositRequirementPane.getHeight()/image.getHeight());
			image = document.getImage(0, scale);
		}
		imageView = new ImageView(image);
		
		// Only the first child is removed; since this method and zoomDocumentView each add exactly
		// one ImageView after it, the pane keeps a single page image.
		if (imagePane.getChildren() != null && imagePane.getChildren().size() > 0)
			imagePane.getChildren().remove(0);
		imagePane.getChildren().add(imageView);
				
		logger.info("image width:"+image.getWidth()+", height:"+image.getHeight()+", scale="+scale);

    }
    
    private void saveReport() {
		final String companyName = GLB.getCompanyName();
		String defaultFileName = "";
		// The default name joins the company name, the report title and the two formatted dates;
		// the fallback directory is Reports under the company folder in the workspace.
		defaultFileName = companyName + "-Deposit Requirement-"
				+ Utils.localDateToDull(startDate.getValue()) + "-"
                + Utils.localDateToDull(endDate.getValue());
		final String initDir = UserPrefUtils.getDirectory(
				"reports",
				UserSettings.getInstance().getWorkspaceDir() + File.separator + companyName + File.separator + "Reports", true);
		final String filePathToSave = UiHelper.promptFileNameToSave(initDir, defaultFileName,
				"PDF Document (*.pdf)", "*.pdf");
		// A null or empty result saves nothing; the chosen directory is stored under the "reports"
		// key, which the employee gross pay window uses too.
		if (filePathToSave != null && !filePathToSave.isEmpty()) {
			document.saveDocumentAs(new File(filePathToSave));
			//store the directory to the file
			UserPrefUtils.saveDirectory("reports", filePathToSave, true);
		}
	}
        
    @Override
	public void zoomDocumentView(float zoomFactor) {	
		// Calls without a document or with a non-positive factor are ignored, since such a factor
		// would make the scale zero or negative.
		if (document == null || zoomFactor <= 0)
			return;
		// Example: scale 1.33 zoomed by 1.25 becomes about 1.67; page 0 is rendered at that scale
		// and replaces the shown image.
		scale *= zoomFactor;
		logger.info("depositRequirementPane width:"+depositRequirementPane.getWidth()+", height:"+depositRequirementPane.getHeight());
		Image image = document.getImage(0, scale);
		imageView = new ImageView(image);
		if (imagePane.getChildren() != null && imagePane.getChildren().size() > 0)
			imagePane.getChildren().remove(0);
		imagePane.getChildren().add(imageView);

		logger.info("image width:"+image.getWidth()+", height:"+image.getHeight()+", scale="+scale);
	}

	@Override
	public void exportPdfDocument() {
		saveReport();
	}
	
	@Override
	public boolean[] getEnabledToolbarControls() {
		// enabled state of each toolbar control
		return new boolean[] {true,  true,  false, false, true, true, false, false, false};
	}

}
