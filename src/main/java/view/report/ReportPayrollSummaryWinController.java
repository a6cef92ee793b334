/*
 * Renders a payroll summary PDF for a chosen date range into the inherited page view and lets the
 * user print or save it. Both date pickers are restored from user preferences and saved again on
 * change, and each valid change regenerates the report. The generate, print and save buttons are
 * bound so they stay disabled while either date is empty. Zoom multiplies a running scale factor
 * and re-renders every page, and toolbar PDF export reuses the save routine.
 */
package view.report;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import log.PrsLogger;

import model.GLB;

import pdf.report.PdfReportPayrollSummary;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class ReportPayrollSummaryWinController extends AbstractDocumentWin {
	private static PrsLogger logger = PrsLogger.getLogger(ReportPayrollSummaryWinController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private AnchorPane payrollSummaryPane;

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

	/**
	 * Running zoom scale, multiplied by each zoom factor; refreshReport neither uses nor resets
	 * it.
	 */
	private float zoomFactor = 1.0f;

	@FXML
	void onClickGenerateReportButton(MouseEvent event) {
		refreshReport();
	}

	@FXML
	void onClickPrintReportButton(MouseEvent event) {
		// Only the pane height is logged before printing is handed to the inherited printDocument.
		logger.info("height:" + payrollSummaryPane.getHeight());
		this.printDocument();
	}

	@FXML
	void onClickSaveReportButton(MouseEvent event) {
		saveReport();
	}

	@FXML
	void initialize() {
		assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
		assert generateReportBtn != null : "fx:id=\"generateReportBtn\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
		assert payrollSummaryPane != null : "fx:id=\"payrollSummaryPane\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
		assert printReportBtn != null : "fx:id=\"printReportBtn\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
		assert saveReportBtn != null : "fx:id=\"saveReportBtn\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";
		assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportPayrollSummaryPane.fxml'.";

		// initialise data
		startDate.setValue(UserPrefUtils.getDate("ReportPayrollSummaryStartDate", "ReportStartDate", Utils.YEARSTART));
		// Dates are set before the listeners exist, so restoring them neither saves the preference
		// again nor triggers a refresh; the final refreshReport call in this method draws the
		// first report.
		endDate.setValue(UserPrefUtils.getDate("ReportPayrollSummaryEndDate", "ReportEndDate", Utils.YEAREND));

		// register listeners on controls
		startDate.valueProperty().addListener(
				(ObservableValue<? extends LocalDate> value, LocalDate old_date, LocalDate new_date) -> {
					// A cleared date is ignored; a change is saved and rendered only when the
					// other picker also holds a date.
					if (new_date == null)
						return;
					if ((old_date == null) || (!new_date.equals(old_date))) {
						if (endDate.getValue() != null) {
							UserPrefUtils.saveDate("ReportPayrollSummaryStartDate", "ReportStartDate", new_date);
							refreshReport();
						}
					}
				}
		);

		endDate.valueProperty().addListener(
				(ObservableValue<? extends LocalDate> value, LocalDate old_date, LocalDate new_date) -> {
					if (new_date == null)
						return;
					if ((old_date == null) || (!new_date.equals(old_date))) {
						if (startDate.getValue() != null) {
							UserPrefUtils.saveDate("ReportPayrollSummaryEndDate", "ReportEndDate", new_date);
							refreshReport();
						}
					}
				}
		);

		// set report button states
		generateReportBtn.disableProperty()
				.bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
		printReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));
		saveReportBtn.disableProperty().bind(startDate.valueProperty().isNull().or(endDate.valueProperty().isNull()));

		// initial rendering
		refreshReport();
	}

	/**
	 * Has no date check of its own: the listeners call it only when both dates are set and the
	 * generate button is disabled otherwise, while the initial call passes whatever dates the
	 * preferences restored.
	 */
	private void refreshReport() {
		// clear previous doc
		this.closeDocument();

		// render pdf
		PdfReportPayrollSummary payroll = new PdfReportPayrollSummary();
		// On an IOException only a log entry is written, and the page view changes only if
		// document is non-null.
		try {
			document = payroll.generateReport(startDate.getValue(), endDate.getValue());
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
		}

		logger.info("payrollSummaryPane width:" + payrollSummaryPane.getWidth() + ", height:"
				+ payrollSummaryPane.getHeight());

		// render document
		if (null != document) {
			pageCount = document.numPages();
			pg.setPageCount(pageCount);
			// Pages are drawn lazily at default scale as the paginator asks for each index.
			pg.setPageFactory(
					(pageIndex) -> {
						return new ImageView(document.getImage(pageIndex));
					}
			);
			initPageBox();
		}
	}

	private void saveReport() {
		// The toolbar export reaches this method without going through the save button's disabled
		// binding, so the dates are checked again here.
		if ((startDate.getValue() == null) || (endDate.getValue() == null)) {
			UiService.alert("Error saving report", "start and end data needed");
			return;
		}

		String filename = GLB.getCompanyName() + "-Payroll Summary-" +
				Utils.localDateToDull(startDate.getValue()) + "-" + Utils.localDateToDull(endDate.getValue());
		String filter = "PDF Document (*.pdf)";
		String extension = "*.pdf";
		String saveDir = UserPrefUtils.getDirectory("reports",
				UserSettings.getInstance().getWorkspaceDir() + File.separator +
				GLB.getCompanyName() + File.separator + "Reports", true);
		String filenameWithPath = UiHelper.promptFileNameToSave(saveDir, filename, filter, extension);

		if ((filenameWithPath != null) && (!filenameWithPath.isEmpty())) {

			// Writes the last rendered document, which reflects the range of the last successful
			// refresh.
			document.saveDocumentAs(new File(filenameWithPath));

			UserPrefUtils.saveDirectory("reports", filenameWithPath, true);
		}
	}

	@Override
	public void zoomDocumentView(final float factor) {
		// Non-positive factors and NaN are rejected, since !(factor > 0) is true for both.
		if (document == null || !(factor > 0)) {
			return;
		}

		zoomFactor *= factor;
		pg.setPageCount(document.numPages());
		pg.setPageFactory((Integer pageIndex) -> {
			return new ImageView(document.getImage(pageIndex, zoomFactor));
		});
	}

	@Override
	public void exportPdfDocument() {
		this.saveReport();
	}

	@Override
	public boolean[] getEnabledToolbarControls() {
		// Nine toolbar flags; this window turns off the third and fourth and enables the rest.
		return new boolean[]{true, true, false, false, true, true, true, true, true};
	}


}
