/*
 * Builds a payroll detail report window: it loads every employee with pay into a checkbox table,
 * lets the user narrow the table by name and pick a date range, and renders a PDF report into the
 * inherited page view. Employee rows flow from the database into models, then through a filtered
 * view and a sorted view. The table shows the sorted view, while report generation and export read
 * the filtered one. Each date change or details-checkbox toggle regenerates the report with either
 * the check-detail or the plain detail generator. The last generator is kept so that Excel and CSV
 * exports produce the same report type, and chosen dates are saved as user preferences.
 */
package view.report;

import dbaccess.DbService;

import entity.EmployeeDao;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import log.PrsLogger;

import model.EmployeeModel;
import model.GLB;

import pdf.report.IPdfReportPayroll;
import pdf.report.PdfReportPayrollCheckDetail;
import pdf.report.PdfReportPayrollDetail;

import util.ExportUtils;
import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class ReportPayrollDetailController extends AbstractDocumentWin {
	private static PrsLogger logger = PrsLogger.getLogger(ReportPayrollDetailController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private TextField name_filter_fld;

	@FXML
	private DatePicker startDate;

	@FXML
	private DatePicker endDate;

	@FXML
	private CheckBox includeDetailsBox;

	@FXML
	private TableView<EmployeeModel> employees;

	@FXML
	private TableColumn<EmployeeModel, Boolean> employeeSelected;

	@FXML
	private TableColumn<EmployeeModel, String> employeeName;

	/**
	 * Raw database rows, wrapped one-to-one into employeeModels; filteredEmployees narrows that
	 * list with the name predicate, and sortedEmployees orders the filtered result for the table
	 * only.
	 */
	private List<EmployeeDao> employeeDaos = null;
	private ObservableList<EmployeeModel> employeeModels = null;
	private FilteredList<EmployeeModel> filteredEmployees = null;
	private SortedList<EmployeeModel> sortedEmployees = null;
	/**
	 * Replaced on every refreshReport that passes its date check; the Excel and CSV exports call
	 * it again to build their tabular data, so a report must have been generated before an export
	 * runs.
	 */
	private IPdfReportPayroll reportGenerator;
	/**
	 * Running zoom scale: each zoom call multiplies it, so factors 1.25 then 1.25 give 1.5625, and
	 * refreshReport neither uses nor resets it.
	 */
	private float zoomFactor = 1.0f;

	@FXML
	void initialize() {
		assert name_filter_fld != null : "fx:id=\"name_filter_fld\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert startDate != null : "fx:id=\"startDate\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert endDate != null : "fx:id=\"endDate\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert includeDetailsBox != null : "fx:id=\"includeDetailsBox\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert employees != null : "fx:id=\"employees\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert employeeSelected != null : "fx:id=\"employeeSelected\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert employeeName != null : "fx:id=\"employeeName\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";
		assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'ReportPayrollByEmployeePane.fxml'.";

		// initialise data
		startDate.setValue(UserPrefUtils.getDate("ReportPayrollDetailStartDate", "ReportStartDate", Utils.YEARSTART));
		// Both dates are set before the value listeners below are registered, so restoring them
		// neither saves the preference again nor triggers a refresh; the explicit refreshReport
		// call further down draws the first report.
		endDate.setValue(UserPrefUtils.getDate("ReportPayrollDetailEndDate", "ReportEndDate", Utils.YEAREND));

		employeeDaos = DbService.getInstance().findAllEmployeesWithPay();

		// The cell value is the model's own selection property, so ticking a box writes straight
		// into the model; ticking alone does not regenerate the report, but the refresh and
		// select/deselect-all handlers do.
		employeeSelected.setCellValueFactory(
				(cellData) -> cellData.getValue().isSelected()
				);
		employeeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(employeeSelected));
		employeeSelected.setEditable(true);
		employeeSelected.setSortable(false);

		employeeName.setCellValueFactory(new PropertyValueFactory<EmployeeModel, String>("employeeName"));

		employeeModels = FXCollections.observableArrayList();
		for ( EmployeeDao dao : employeeDaos ) {
			EmployeeModel model = new EmployeeModel(dao);
			// Every employee starts selected, so the first report covers all of them.
			model.setSelected(true);

			employeeModels.add(model);
		}

		// The always-true predicate shows every employee until the name field replaces it.
		filteredEmployees = new FilteredList<>(employeeModels, p -> true);
		sortedEmployees = new SortedList<>(filteredEmployees);

		employees.setItems(sortedEmployees);

		// Binding the sorted view's comparator to the table's makes clicking a column header
		// reorder the rows, while the filtered list handed to the report keeps database order.
		sortedEmployees.comparatorProperty().bind(employees.comparatorProperty());

		// initialize report
		refreshReport();

		// register listeners on controls
		name_filter_fld.textProperty().addListener((ov, old_value, new_value) -> {
			String name = new_value;

			logger.info("name entered [" + name + "]");
			// Changing the filter only narrows the table; the report picks up the new filtered
			// list the next time a refresh runs.
			filteredEmployees.setPredicate((EmployeeModel employee) -> {
				if (name == null) {
					return true;
				}

				// Split on single spaces: "jo" matches first names starting with jo, and "jo sm"
				// also requires a last name starting with sm, with any third word ignored. Input
				// made only of spaces splits into an empty array and matches everyone, while a
				// leading space makes the first word empty.
				String[] names = name.split(" ");
				if (names.length == 1) {
					return Utils.startsWithIgnoreCase(employee.getDao().getFirstName(), names[0]);
				} else if (names.length > 1) {
					if ((Utils.startsWithIgnoreCase(employee.getDao().getFirstName(), names[0])
							&& (Utils.startsWithIgnoreCase(employee.getDao().getLastName(), names[1])))) {
						return true;
					} else {
						return false;
					}
				} else {
					return true;
				}
			});
		});

		startDate.valueProperty().addListener(
				(ObservableValue<? extends LocalDate> value, LocalDate old_date, LocalDate new_date) -> {
					// A cleared date is ignored; a new date is saved and the report rebuilt only
					// when the end date is also set, so this listener never passes a half-filled
					// range to refreshReport.
					if (new_date == null)
						return;
					if ((old_date == null) || (!new_date.equals(old_date))) {
						if (endDate.getValue() != null) {
							UserPrefUtils.saveDate("ReportPayrollDetailStartDate", "ReportStartDate", new_date);
							refreshReport();
						}
					}
				}
		);

		endDate.valueProperty().addListener(
				(ObservableValue<? extends LocalDate> value, LocalDate old_date, LocalDate new_date) -> {
					// Mirrors the start-date listener with the roles of the two pickers swapped.
					if (new_date == null)
						return;
					if ((old_date == null) || (!new_date.equals(old_date))) {
						if (startDate.getValue() != null) {
							UserPrefUtils.saveDate("ReportPayrollDetailEndDate", "ReportEndDate", new_date);
							refreshReport();
						}
					}
				}
		);

		// Toggling details switches refreshReport between the two generator types.
		includeDetailsBox.selectedProperty().addListener((value, oldVal, newValue) -> {
			refreshReport();
		});

		// mark required controls
		UiHelper.setRequired(startDate);
		UiHelper.setRequired(endDate);
	}

	/**
	 * Rebuilds the report from scratch: it returns with only a warning when either date is
	 * missing, closes the previous document, chooses the generator from the details checkbox, and
	 * sets up lazy rendering of one image per page index.
	 */
	private void refreshReport() {
		if ((startDate.getValue() == null) || (endDate.getValue() == null)) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			return;
		}

		// clear previous doc
		this.closeDocument();

		if (includeDetailsBox.isSelected()) {
			reportGenerator = new PdfReportPayrollCheckDetail();
		} else {
			reportGenerator = new PdfReportPayrollDetail();
		}

		// On an IOException the error is only logged, and the paginator is updated only if
		// document is non-null afterwards.
		try {
			document = reportGenerator.generateReport(startDate.getValue(), endDate.getValue(),
					filteredEmployees);
		} catch (IOException e) {
			logger.error("Exception Caught:", e);
		}

		// render document
		if (null != document) {
			pageCount = document.numPages();
			pg.setPageCount(pageCount);
			// Pages render at default scale here, so an earlier zoom is not applied to a fresh
			// report until zoomDocumentView runs again.
			pg.setPageFactory(
					(pageIndex) -> {
						return new ImageView(document.getImage(pageIndex));
					}
			);
			initPageBox();
		}
	}

	@FXML
	void onNameFilterAction(ActionEvent event) {
		// Regenerates the report for the employees the current name filter leaves visible.
		logger.debug("event:{}", event);
		refreshReport();
	}

	@FXML
	void onRefreshReport(MouseEvent event) {
		if ((startDate.getValue() == null) || (endDate.getValue() == null)) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			UiService.alert("Error generating form", "Please select start and end date first!");
			return;
		}

		refreshReport();
	}

	@FXML
	void onDeselectAllEmployees(MouseEvent event) {
		// Only the rows visible under the name filter are changed; hidden employees keep their
		// selection.
		for (EmployeeModel model : filteredEmployees) {
			model.setSelected(false);
		}
		refreshReport();
	}

	@FXML
	void onSelectAllEmployees(MouseEvent event) {
		for (EmployeeModel model : filteredEmployees) {
			model.setSelected(true);
		}
		refreshReport();
	}

	@FXML
	void onSaveReportToExcel(MouseEvent event) {
		if ((startDate.getValue() == null) || (endDate.getValue() == null)) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			UiService.alert("Error saving form", "Please select start and end date first!");
			return;
		}

		// The sheet name and default file name follow the details checkbox, which matches the
		// generator kept by the last refresh because each toggle regenerates the report.
		String reportSheetName = "Payroll Detail Report";
		if (includeDetailsBox.isSelected()) {
			reportSheetName = "Payroll Check Detail Report";
		}
		String filename = GLB.getCompanyName() + "-" + reportSheetName + " 2026.xlsx";
		String saveDir = UserPrefUtils.getDirectory("reports",
				UserSettings.getInstance().getWorkspaceDir() + File.separator +
				GLB.getCompanyName() + File.separator + "Reports", true);
		// A null or empty result means no path was chosen, and nothing is written.
		String filenameWithPath = UiHelper.promptFileNameToSave(saveDir, filename, "PDF Document (*.xlsx)", "*.xlsx");

		if ((filenameWithPath != null) && (!filenameWithPath.isEmpty())) {

			// The data comes from the kept generator applied to the current filtered list, not
			// from the rendered PDF.
			ExportUtils.exportExcel(reportGenerator.getReportFilteredDataModel(filteredEmployees), filenameWithPath, reportSheetName);

			// The chosen path is stored under the same reports key that supplies the starting
			// directory above.
			UserPrefUtils.saveDirectory("reports", filenameWithPath, true);
		}
	}

	@FXML
	void onSaveReportToPDF(MouseEvent event) {
		if ((startDate.getValue() == null) || (endDate.getValue() == null)) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			UiService.alert("Error saving form", "Please select start and end date first!");
			return;
		}

		// The default file name embeds both dates as formatted by Utils.localDateToDull.
		String filename = "";
		if (includeDetailsBox.isSelected()) {
			filename = GLB.getCompanyName() + "-Payroll Check Detail Report " +
					Utils.localDateToDull(startDate.getValue()) + "-" + Utils.localDateToDull(endDate.getValue());
		} else {
			filename = GLB.getCompanyName() + "-Payroll Detail Report " +
					Utils.localDateToDull(startDate.getValue()) + "-" + Utils.localDateToDull(endDate.getValue());
		}
		String filter = "PDF Document (*.pdf)";
		String extension = "*.pdf";
		String saveDir = UserPrefUtils.getDirectory("reports",
				UserSettings.getInstance().getWorkspaceDir() + File.separator +
				GLB.getCompanyName() + File.separator + "Reports", true);
		String filenameWithPath = UiHelper.promptFileNameToSave(saveDir, filename, filter, extension);

		if ((filenameWithPath != null) && (!filenameWithPath.isEmpty())) {
			// Writes the document produced by the last refresh, so the file matches what is on
			// screen.
			document.saveDocumentAs(new File(filenameWithPath));

			UserPrefUtils.saveDirectory("reports", filenameWithPath, true);
		}
	}

	@Override
	public void zoomDocumentView(final float factor) {
		// The check !(factor > 0) also rejects NaN, because every comparison with NaN is false.
		if (document == null || !(factor > 0)) {
			return;
		}

		zoomFactor *= factor;
		// Installing a new page factory makes the paginator request its pages again at the new
		// scale.
		pg.setPageCount(document.numPages());
		pg.setPageFactory((Integer pageIndex) -> {
			return new ImageView(document.getImage(pageIndex, zoomFactor));
		});
	}

	@Override
	public void exportPdfDocument() {
		// Toolbar exports pass a null event, which the handlers never read.
		this.onSaveReportToPDF(null);
	}


	@Override
	public void exportExcelDocument() {
		this.onSaveReportToExcel(null);
	}

	@Override
	public void exportCsvDocument() {
		// Follows the same flow as the Excel export but writes CSV through ExportUtils.exportCSV.
		if ((startDate.getValue() == null) || (endDate.getValue() == null)) {
			logger.warn("start/end date required [{} {}]", startDate.getValue(), endDate.getValue());
			UiService.alert("Error saving form", "Please select start and end date first!");
			return;
		}

		String reportSheetName = "Payroll Detail Report";
		if (includeDetailsBox.isSelected()) {
			reportSheetName = "Payroll Check Detail Report";
		}
		String filename = GLB.getCompanyName() + "-" + reportSheetName + " 2026.csv";
		String saveDir = UserPrefUtils.getDirectory("reports",
				UserSettings.getInstance().getWorkspaceDir() + File.separator +
				GLB.getCompanyName() + File.separator + "Reports", true);
		String filenameWithPath = UiHelper.promptFileNameToSave(saveDir, filename, "PDF Document (*.csv)", "*.csv");

		if ((filenameWithPath != null) && (!filenameWithPath.isEmpty())) {

			ExportUtils.exportCSV(reportGenerator.getReportFilteredDataModel(filteredEmployees), filenameWithPath, reportSheetName);

			UserPrefUtils.saveDirectory("reports", filenameWithPath, true);
		}
	}

	@Override
	public boolean[] getEnabledToolbarControls() {
		// Nine flags, all enabled for this window; what each position means is decided by the
		// caller.
		return new boolean[]{true, true, true, true, true, true, true, true, true};
	}


}
