/*
 * Drives the data import dialog, where the user picks a source company from names that
 * UserSettings stores. Picking one opens that database through DbService on a SimpleTaskRunner.
 * Each import button then launches its own edit dialog through UiService. All eight import buttons
 * stay disabled while the combo box has no value, and that binding only exists once initDialog has
 * run. saveChanges does nothing, so this dialog saves no edits of its own.
 */
package view;

import dbaccess.DbService;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import jpa.DbManager;

import log.PrsLogger;

import model.CompanyImportEditModel;
import model.GLB;

import task.SimpleTaskRunner;

import util.UserSettings;
import util.Utils;

public class DataImportDialogController implements IEditDialog {
	private static PrsLogger logger = PrsLogger.getLogger(DataImportDialogController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML // fx:id="dataImportDialogPane"
	private DialogPane dataImportDialogPane; // Value injected by FXMLLoader

	@FXML // fx:id="companyChoice"
	private ComboBox<String> companyChoice; // Value injected by FXMLLoader

	@FXML
	private Button importCompanyPayTypeBtn; // Value injected by FXMLLoader

	@FXML
	private Button importCompanyTaxTypeBtn; // Value injected by FXMLLoader

	@FXML
	private Button importEmployeeBtn; // Value injected by FXMLLoader

	@FXML
	private Button importEmployeePayTypeBtn; // Value injected by FXMLLoader

	@FXML
	private Button importPaycheckBtn; // Value injected by FXMLLoader

	@FXML
	private Button importPaycheckDedDetailBtn; // Value injected by FXMLLoader

	@FXML
	private Button importPaycheckPayDetailBtn; // Value injected by FXMLLoader

	@FXML
	private Button importPaycheckTaxDetailBtn; // Value injected by FXMLLoader

	/**
	 * Set in the task handlers and read right after run() to decide whether to show the connection
	 * error.
	 */
	private boolean connected = false;
	/**
	 * Backs companyChoice; it is cleared and refilled rather than replaced, so the combo box keeps
	 * the same items list.
	 */
	private ObservableList<String> companyList = FXCollections.observableArrayList();

	@FXML
	void initialize() {
		assert dataImportDialogPane != null : "fx:id=\"dataImportDialogPane\" was not injected: check your FXML file 'DataImportDialog.fxml'.";

	}

	@Override
	public void initDialog(Object model) {
		// bind disable import buttons to company choice
		importCompanyPayTypeBtn.disableProperty().bind(companyChoice.valueProperty().isNull());
		importCompanyTaxTypeBtn.disableProperty().bind(companyChoice.valueProperty().isNull());
		importEmployeeBtn.disableProperty().bind(companyChoice.valueProperty().isNull());
		importEmployeePayTypeBtn.disableProperty().bind(companyChoice.valueProperty().isNull());
		importPaycheckBtn.disableProperty().bind(companyChoice.valueProperty().isNull());
		importPaycheckDedDetailBtn.disableProperty().bind(companyChoice.valueProperty().isNull());
		importPaycheckPayDetailBtn.disableProperty().bind(companyChoice.valueProperty().isNull());
		importPaycheckTaxDetailBtn.disableProperty().bind(companyChoice.valueProperty().isNull());

		// load company list, populate companyChoice objects
		companyList.clear();
		companyList.addAll(UserSettings.loadCompanyList());
		companyChoice.setItems(companyList);

		// finish button is not the default button
		Button okButton = (Button) dataImportDialogPane.lookupButton(ButtonType.FINISH);
		okButton.setDefaultButton(false);

		// set dialog title name
		Stage stage = (Stage) dataImportDialogPane.getScene().getWindow();
		stage.setTitle("Data Import");
	}

	@Override
	public void saveChanges() {
	}

	@FXML
	void onClickImportCompanyButton(MouseEvent event) {
		CompanyImportEditModel model = new CompanyImportEditModel();
		UiService.getInstance().runEditDialog("/view/fxml/CompanyImportDialog.fxml", model);
		// The selection is read before the list is refilled so it can be restored. Otherwise the
		// sole entry is chosen, and failing that the company name the import model reports, if it
		// is non-empty.
		String oldSelection = companyChoice.getValue();
		companyList.clear();
		companyList.addAll(UserSettings.loadCompanyList());
		if (oldSelection != null) {
			companyChoice.setValue(oldSelection);
		} else if (companyList.size() == 1) {
			companyChoice.getSelectionModel().select(0);
		} else {
			String dbName;
			if (!Utils.isEmpty(dbName = model.getCompanyName())) {
				companyChoice.setValue(dbName);
			}
		}
	}

	@FXML
	void onClickImportCompanyPayTypeButton(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/PayTypeMappingDialog.fxml", null);
		// GLB.init runs once the mapping dialog call returns.
		GLB.init();
	}

	@FXML
	void onClickImportCompanyTaxTypeButton(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/TaxTypeMappingDialog.fxml", null);
		GLB.init();
	}

	@FXML
	void onClickImportEmployeeButton(MouseEvent event) {
		// The model argument is all that separates the employee handlers: null for employees and
		// "Pay Type" for employee pay types.
		UiService.getInstance().runEditDialog("/view/fxml/EmployeeImportDialog.fxml", null, "/graphics/icon-import.png");
	}

	@FXML
	void onClickImportEmployeePayTypeButton(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/EmployeeImportDialog.fxml", "Pay Type",
				"/graphics/icon-import.png");
	}

	@FXML
	void onClickImportPaycheckButton(MouseEvent event) {
		// The paycheck handlers differ only in the model passed to the same dialog: null for
		// paychecks, then 1, 2 and 3 for pay, tax and deduction detail.
		UiService.getInstance().runEditDialog("/view/fxml/PaycheckImportDialog.fxml", null, "/graphics/icon-import.png");
	}

	@FXML
	void onClickImportPaycheckPayDetailButton(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/PaycheckImportDialog.fxml", 1, "/graphics/icon-import.png");
	}

	@FXML
	void onClickImportPaycheckTaxDetailButton(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/PaycheckImportDialog.fxml", 2, "/graphics/icon-import.png");
	}

	@FXML
	void onClickImportPaycheckDeductionDetailButton(MouseEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/PaycheckImportDialog.fxml", 3, "/graphics/icon-import.png");
	}

	@FXML
	void onSelectCompanyAction(ActionEvent event) {
		if (event == null) {
			return;
		}
		logger.info("select company action:" + event);
		String sourceDbName = companyChoice.getValue();
		if (sourceDbName == null) {
			return;
		}
		{
			logger.info("selected company " + sourceDbName);
			// On success the boolean from connectDBAndInit becomes connected and the level-one
			// window is loaded. On failure, the task's value counts only if it is exactly TRUE.
			// Both paths call DbManager.cleanup.
			SimpleTaskRunner.makeRunner(updater -> DbService.getInstance().connectDBAndInit(sourceDbName))
					.withTitle("Open Database").withSuccessHandler(result -> {
						UiService.getInstance().loadLevel1Win(null);
						connected = result;
						DbManager.cleanup();
					}).withFailureHandler(task -> {
						connected = Boolean.TRUE.equals(task.getValue());
						DbManager.cleanup();
					}).run();
			if (!connected) {
				UiService.alert("DB Connection Error", "Failed connecting to database for " + sourceDbName + ": " + DbService.getMsg());
			}
		}
	}
}
