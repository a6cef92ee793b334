/*
 * Shows a multi-page employee gross pay PDF report for a date range chosen in two date pickers.
 * initialize restores the dates from user preferences, binds the disabled state of the three
 * buttons to either date being empty, attaches listeners that save a changed date and regenerate,
 * then renders once. generateAndShowReport hands the page count and a page-rendering factory to
 * the inherited pg control, and zoomDocumentView later installs a factory that renders at the
 * shared scale field.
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
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import log.PrsLogger;

import model.GLB;

import pdf.report.PdfReportEmployeeGrossPay;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class ReportEmployeeGrossPayWinController extends AbstractDocumentWin{
    private static PrsLogger logger = PrsLogger.getLogger(ReportEmployeeGrossPayWinController.class);

    @FXML //  fx:id="resources"
    private ResourceBundle resources;

    @FXML //  fx:id="location"
    private URL location;

    @FXML //  fx:id="employeeGrossPayPane"
    private AnchorPane employeeGrossPayPane;

    @FXML //  fx:id="startDate"
    private DatePicker startDate; 

    @FXML //  fx:id="endDate"
    private DatePicker endDate; 

    @FXML //  fx:id="generateReportBtn"
    private Button generateReportBtn; 

    @FXML //  fx:id="printReportBtn"
    private Button printReportBtn; 

    @FXML //  fx:id="saveReportBtn"
    private Button saveReportBtn;

    /**
     * Zoom scale, multiplied by each zoomDocumentView call; regeneration does not reset it and
     * installs a factory that renders at default size.
     */
    private float scale = 1.0f;
	
    @FXML
    void onClickGenerateReportButton(MouseEvent event) {
    	generateAndShowReport();
    }

    @FXML
    void onClickPrintReportButton(MouseEvent event) {   	
    	
    	logger.info("height:"+employeeGrossPayPane.getHeight());
    	
    	printDocument();
    }

    @FXML
    void onClickSaveReportButton(MouseEvent event) {
    	saveReport();
    }
        
    @FXML
    void initialize() {
        assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportPayrollGrossPayPane.fxml'.";
        assert generateReportBtn != null : "fx:id=\"generateReportBtn\" was not injected: check your FXML file 'ReportPayrollGrossPayPane.fxml'.";
        assert employeeGrossPayPane != null : "fx:id=\"employeeGrossPayPane\" was not injected: check your FXML file 'ReportPayrollGrossPayPane.fxml'.";
        assert printReportBtn != null : "fx:id=\"printReportBtn\" was not injected: check your FXML file 'ReportPayrollGrossPayPane.fxml'.";
        assert saveReportBtn != null : "fx:id=\"saveReportBtn\" was not injected: check your FXML file 'ReportPayrollGrossPayPane.fxml'.";
        assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportPayrollGrossPayPane.fxml'.";
        // The dates are restored before the listeners exist, so no report is generated here; the
        // call at the end of initialize does the first render.
        startDate.setValue(UserPrefUtils.getDate("ReportEmployeeGrossPayStartDate",
				"ReportStartDate", Utils.YEARSTART));
		endDate.setValue(UserPrefUtils.getDate("ReportEmployeeGrossPayEndDate",
				"ReportEndDate", Utils.YEAREND));
		
		// Acts only on a non-null date that differs from the old one while the end date is set;
		// the date is saved under a report-specific key and a shared key before regenerating.
		startDate.valueProperty().addListener((ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
			final LocalDate newDate = newValue;
			final LocalDate oldDate = oldValue;
			if (newDate != null && !(oldDate != null && newDate.equals(oldDate))) {
				if(endDate.getValue() != null) {
					UserPrefUtils.saveDate("ReportEmployeeGrossPayStartDate", "ReportStartDate", newDate);
					generateAndShowReport();
				}
			}
		});
		// Mirror of the start-date listener; it needs the start date to be set.
		endDate.valueProperty().addListener((ChangeListener<LocalDate>) (observable, oldValue, newValue) -> {
			final LocalDate newDate = newValue;
			final LocalDate oldDate = oldValue;
			if (newDate != null && !(oldDate != null && newDate.equals(oldDate))) {
				if (startDate.getValue() != null) {
					UserPrefUtils.saveDate("ReportEmployeeGrossPayEndDate", "ReportEndDate", newDate);
					generateAndShowReport();
				}
			}
		});

		// use a boolean expression
		// i.e. startDate == null or endDate == null
		generateReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
		// Same condition as the generate button: print and save stay disabled until both dates are
		// set.
		printReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
		saveReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
		generateAndShowReport();
    }

    /**
	 * Generates the employee gross pay report and shows its pages
	 */
    private void generateAndShowReport(){	
		// No date check is made here; the old document is closed before the field is replaced.
		closeDocument();
		PdfReportEmployeeGrossPay pygross = new PdfReportEmployeeGrossPay();
		try {
			document = pygross.generateReport(startDate.getValue(), endDate.getValue());
		}catch (IOException e) {
			// The exception is only logged, without returning; the page setup below runs only when
			// document is non-null.
			logger.error("Exception Caught:", e);
		}
		
		logger.info("employeeGrossPayPane width:"+employeeGrossPayPane.getWidth()+", height:"+employeeGrossPayPane.getHeight());
		
		if (document != null) {
			pageCount = document.numPages();
			pg.setPageCount(pageCount);
			// The factory renders the requested page index at default size whenever the page
			// control asks for it.
			pg.setPageFactory(pageIndex -> new ImageView(document.getImage(pageIndex)));
			initPageBox();
		}
    }
    
    
    private void saveReport() {
		// Checked here because exportPdfDocument reaches this method from the toolbar, which the
		// button bindings do not cover.
		if (startDate.getValue() == null || endDate.getValue() == null) {
			UiService.alert("Error saving report", "start and end data needed");
			return;
		}
	
		final String companyName = GLB.getCompanyName();
		String defaultFileName = "";
			defaultFileName = companyName + "-Employee Wage-"
				+ Utils.localDateToDull(startDate.getValue()) + "-"
                + Utils.localDateToDull(endDate.getValue());
		final String initDir = UserPrefUtils.getDirectory(
				"reports",
				UserSettings.getInstance().getWorkspaceDir() + File.separator + companyName + File.separator + "Reports", true);
		final String filePathToSave = UiHelper.promptFileNameToSave(initDir, defaultFileName,
				"PDF Document (*.pdf)", "*.pdf");
		// A null or empty result saves nothing; the directory is stored under the shared "reports"
		// key.
		if (filePathToSave != null && !filePathToSave.isEmpty()) {
			document.saveDocumentAs(new File(filePathToSave));
			//store the directory to the file
			UserPrefUtils.saveDirectory("reports", filePathToSave, true);
		}
	}
        
    @Override
	public void zoomDocumentView(float zoomFactor) {	
		// No document or a non-positive factor leaves the view unchanged.
		if (document == null || zoomFactor <= 0)
			return;
		scale *= zoomFactor;
		pg.setPageCount(document.numPages());
		// The lambda reads the scale field each time a page is rendered; for example, two zooms of
		// 1.25 from scale 1 render pages at 1.5625.
		pg.setPageFactory(pageIndex -> {
			return new ImageView(document.getImage(pageIndex, scale));
		});
	}

	@Override
	public void exportPdfDocument() {
		saveReport();
	}
	
	@Override
	public boolean[] getEnabledToolbarControls() {
		// enabled state of each toolbar control
		return new boolean[] {true,  true,  false, false, true, true, true, true, true};
	}

}
