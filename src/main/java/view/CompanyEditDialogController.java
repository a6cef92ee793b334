/*
 * Dialog controller for editing the current company, GLB.COMPANY: its form fields plus its pay
 * type, tax and deduction categories shown in three tables. initDialog fills the tables from the
 * GLB lists and adds selection listeners that enable update and delete buttons only for rows whose
 * ID is at least GLB.FIRST_CUSTOM_ID, with pay types that report tips also open to update. The
 * add, update and delete handlers write to the database at once, then call GLB.init() and rebuild
 * the matching table. saveChanges writes the form and the active flags and, if the company name
 * changed, renames the database and reconnects.
 */
package view;

import base.PRSException;

import dbaccess.DbService;

import entity.CompanyDeductionCategoryDao;
import entity.CompanyDeductionTaxExemptionDao;
import entity.CompanyPayTypeAliasDao;
import entity.CompanyPayTypeDao;
import entity.CompanyPayTypeDeductionExemptionDao;
import entity.CompanyPayTypeTaxExemptionDao;
import entity.CompanyTaxCategoryDao;
import entity.EmployeeDeductionCategoryDao;
import entity.EmployeePayTypeDao;
import entity.EmployeeTaxCategoryDao;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import log.PrsLogger;

import model.CompanyDeductionCategoryModel;
import model.CompanyPayTypeModel;
import model.CompanyTaxCategoryModel;
import model.GLB;

public class CompanyEditDialogController extends CompanyAbstractDialogController {
	private static PrsLogger logger = PrsLogger.getLogger(CompanyEditDialogController.class);

	@FXML
	protected DialogPane companyEditPane; // Value injected by FXMLLoader

	@FXML // fx:id="payTypeDeleteButton"
	private Button payTypeDeleteButton; // Value injected by FXMLLoader

	@FXML // fx:id="payTypeAddButton"
	private Button payTypeAddButton; // Value injected by FXMLLoader

	@FXML // fx:id="payTypeUpdateButton"
	private Button payTypeUpdateButton; // Value injected by FXMLLoader

	@FXML // fx:id="taxDeleteButton"
	private Button taxDeleteButton; // Value injected by FXMLLoader

	@FXML // fx:id="taxAddButton"
	private Button taxAddButton; // Value injected by FXMLLoader

	@FXML // fx:id="taxUpdateButton"
	private Button taxUpdateButton; // Value injected by FXMLLoader

	@FXML // fx:id="deductionDeleteButton"
	private Button deductionDeleteButton; // Value injected by FXMLLoader

	@FXML // fx:id="deductionAddButton"
	private Button deductionAddButton; // Value injected by FXMLLoader

	@FXML // fx:id="deductionUpdateButton"
	private Button deductionUpdateButton; // Value injected by FXMLLoader

	private String originalCompanyName = null;

	@Override
	public void initDialog(Object obj) throws PRSException {
		// company is the field inherited from the parent class; saveChanges writes through it, so
		// initDialog must have run first. Without a current company the dialog cannot open.
		company = GLB.COMPANY;
		if (company == null) {
			throw new PRSException("Error Editing Company", "Company not selected yet.", 101);
		}

		Button button = (Button) companyEditPane.lookupButton(ButtonType.FINISH);
		Stage stage = (Stage) companyEditPane.getScene().getWindow();
		stage.setTitle("Update Company Information");
		button.setDefaultButton(false);
		// formBinder comes from the parent class; FINISH is disabled whenever it is true, and
		// setDefaultButton(false) keeps Enter from firing it.
		button.disableProperty().bind(formBinder);

		payTypes.getSelectionModel().selectedItemProperty().addListener((value, oldv, newv) -> {
			CompanyPayTypeModel pt = newv;
			// Delete is offered only for custom pay types (ID at or above GLB.FIRST_CUSTOM_ID);
			// update is also offered for a built-in pay type that reports tips. With no selection
			// both stay disabled.
			if (pt != null && pt.getPayTypeId() >= GLB.FIRST_CUSTOM_ID) {
				payTypeDeleteButton.setDisable(false);
			} else {
				payTypeDeleteButton.setDisable(true);
			}
			if (pt != null && (pt.getIsReportedTips() || pt.getPayTypeId() >= GLB.FIRST_CUSTOM_ID)) {
				payTypeUpdateButton.setDisable(false);
			} else {
				payTypeUpdateButton.setDisable(true);
			}
		});

		taxCategories.getSelectionModel().selectedItemProperty().addListener((value, oldv, newv) -> {
			CompanyTaxCategoryModel td = newv;
			// Taxes and deductions follow one rule for both buttons: a custom ID enables update
			// and delete, and a built-in ID or no selection disables both.
			if (td != null && td.getTaxId() >= GLB.FIRST_CUSTOM_ID) {
				taxDeleteButton.setDisable(false);
				taxUpdateButton.setDisable(false);
			} else {
				taxDeleteButton.setDisable(true);
				taxUpdateButton.setDisable(true);
			}
		});

		deductionCategories.getSelectionModel().selectedItemProperty().addListener((value, oldv, newv) -> {
			CompanyDeductionCategoryModel dd = newv;
			if (dd != null && dd.getDeductionId() >= GLB.FIRST_CUSTOM_ID) {
				deductionDeleteButton.setDisable(false);
				deductionUpdateButton.setDisable(false);
			} else {
				deductionDeleteButton.setDisable(true);
				deductionUpdateButton.setDisable(true);
			}
		});
		// All six buttons start disabled because the listeners only react to a later change of
		// selection.
		payTypeDeleteButton.setDisable(true);
		payTypeUpdateButton.setDisable(true);
		taxDeleteButton.setDisable(true);
		taxUpdateButton.setDisable(true);
		deductionDeleteButton.setDisable(true);
		deductionUpdateButton.setDisable(true);
		loadTaxes();
		loadPayTypes();
		loadDeductions();

		populateForm();
		UiHelper.setAutoComplete(stateChoice);
		bindStateChoice();
		// Holds the stored name at open time; the focus listener and saveChanges compare the
		// edited name against it.
		originalCompanyName = company.getCompanyName();

		this.companyName.focusedProperty().addListener((value, oldValue, newValue) -> {
			// On losing focus the typed name is trimmed. A name that differs from the original is
			// rejected, and the field reset to the original, when validateCreateDB returns
			// non-zero and the name is not the current DB name ignoring case; so changing only
			// letter case passes. Otherwise the trimmed text replaces the field text if trimming
			// changed it.
			if (!newValue) {
				String newName = companyName.getText();
				String name = newName.trim();
				if (!originalCompanyName.equals(name) && 
						0 != DbService.validateCreateDB(name) &&
						!name.equalsIgnoreCase(DbService.getInstance().getDBName())) {
						UiService.alert("Invalid Input", "Duplicate Company Name!");
						companyName.setText(originalCompanyName);
				} else {
					if (!newName.equals(name)) {
						companyName.setText(name);
					}
				}
			}
		});
	}

	/**
	 * Each load method wraps the current GLB rows in fresh models and replaces the item list with
	 * a new one, which is why every handler calls setItems on the table after loading.
	 */
	private void loadTaxes() {
		List<CompanyTaxCategoryModel> taxes = new ArrayList<>();
		for (CompanyTaxCategoryDao ctcDao : GLB.TAXES) {
			taxes.add(new CompanyTaxCategoryModel(ctcDao));
		}
		taxCategoryItems = FXCollections.observableArrayList(taxes);
	}

	private void loadPayTypes() {
		List<CompanyPayTypeModel> payTypes = new ArrayList<>();
		for (CompanyPayTypeDao dao : GLB.PAYTYPES) {
			payTypes.add(new CompanyPayTypeModel(dao));
		}
		payTypeItems = FXCollections.observableArrayList(payTypes);
	}

	private void loadDeductions() {
		List<CompanyDeductionCategoryModel> deds = new ArrayList<>();
		for (CompanyDeductionCategoryDao dao : GLB.DEDUCTIONS) {
			deds.add(new CompanyDeductionCategoryModel(dao));
		}
		deductionCategoryItems = FXCollections.observableArrayList(deds);
	}

	@FXML
	// Event Listener on Button[#payTypeAddButton].onMouseClicked
	void onClickAddPayTypeButton(MouseEvent event) {
		// The refresh runs after runEditDialog returns, whether or not anything was saved;
		// GLB.init() must come before loadPayTypes so the list is built from reloaded GLB data.
		UiService.getInstance().runEditDialog("/view/fxml/PayTypeDialog.fxml", null);
		GLB.init();
		loadPayTypes();
		payTypes.setItems(payTypeItems);
		payTypes.refresh();
	}

	@FXML
	// Event Listener on Button[#payTypeDeleteButton].onMouseClicked
	void onClickDeletePayTypeButton(MouseEvent event) {
		// 1. check if is selected
		CompanyPayTypeModel record = payTypes.getSelectionModel().getSelectedItem();
		if (record == null) {
			UiService.alert("Delete Pay Type", "No pay type record selected");
			return;
		}
		// 2. pay type is builtIn
		if (record.getPayTypeId() != null && record.getPayTypeId() < GLB.FIRST_CUSTOM_ID) {
			UiService.alert("Delete Pay Type", "You cannot delete a builtin pay type record");
			return;
		}
		// 3. is it used
		if (DbService.getInstance().getRecordCountById("PaycheckPayTypeDetail", "pay_type_id",
				record.getPayTypeId()) > 0) {
			UiService.alert("Delete Pay Type", "You cannot delete a pay type category used in paychecks");
			return;
		}
		// 4. confirm delete request
		if (!UiService.confirm("Warning:",
				"Are you sure you want to delete the Pay Type - \"" + record.getPayTypeName() + "\"?")) {
			return;
		}
		// 5. delete the record references
		DbService.getInstance().deleteRecordsForId(CompanyPayTypeDeductionExemptionDao.class, "pay_type_id",
				record.getPayTypeId());
		DbService.getInstance().deleteRecordsForId(CompanyPayTypeTaxExemptionDao.class, "pay_type_id",
				record.getPayTypeId());
		DbService.getInstance().deleteRecordsForId(CompanyPayTypeAliasDao.class, "pay_type_id", record.getPayTypeId());
		DbService.getInstance().deleteRecordsForId(EmployeePayTypeDao.class, "pay_type_id", record.getPayTypeId());
		DbService.getInstance().deleteRecord(record.getDao());
		GLB.init();
		loadPayTypes();
		payTypes.setItems(payTypeItems);
		payTypes.refresh();
	}

	@FXML
	// Event Listener on the pay types table mouse click; a double click opens the update dialog
	void onClickPayTypeTable(MouseEvent event) {
		// Only a double click acts, and only on rows the update button would accept (reported tips
		// or a custom ID), so a double click cannot open the dialog for a row whose update button
		// is disabled.
		if (event.getClickCount() == 2) {
			CompanyPayTypeModel record = payTypes.getSelectionModel().getSelectedItem();
			if (record == null) {
				return;
			}
			if (!(record.getIsReportedTips() || record.getPayTypeId() >= GLB.FIRST_CUSTOM_ID)) {
				return;
			}
			onClickUpdatePayTypeButton(event);
		}
	}

	@FXML
	// Event Listener on Button[#payTypeUpdateButton].onMouseClicked
	void onClickUpdatePayTypeButton(MouseEvent event) {
		CompanyPayTypeModel record = payTypes.getSelectionModel().getSelectedItem();
		if (record == null) {
			return;
		}
		// The selected row's DAO is handed to the dialog for editing; passing null, as the add
		// handler does, opens it for a new pay type.
		UiService.getInstance().runEditDialog("/view/fxml/PayTypeDialog.fxml", record.getDao());
		GLB.init();
		loadPayTypes();
		payTypes.setItems(payTypeItems);
		payTypes.refresh();
	}

	@FXML
	// Event Listener on Button[#taxAddButton].onMouseClicked
	void onClickAddTaxButton(MouseEvent event) {
		// As with pay types, GLB.init() then loadTaxes rebuild the table whether or not a tax was
		// added.
		UiService.getInstance().runEditDialog("/view/fxml/TaxDialog.fxml", null);
		GLB.init();
		loadTaxes();
		taxCategories.setItems(taxCategoryItems);
		taxCategories.refresh();
	}

	@FXML
	// Event Listener on Button[#taxDeleteButton].onMouseClicked
	void onClickDeleteTaxButton(MouseEvent event) {
		// 1. check if is selected
		CompanyTaxCategoryModel record = taxCategories.getSelectionModel().getSelectedItem();
		if (record == null) {
			UiService.alert("Delete Tax", "No tax record selected");
			return;
		}
		// 2. tax id is builtIn
		if (record.getTaxId() < GLB.FIRST_CUSTOM_ID) {
			UiService.alert("Delete Tax", "You cannot delete a builtin tax");
			return;
		}
		// 3. is it used
		if (DbService.getInstance().getRecordCountById("PaycheckTaxDetail", "tax_id", record.getTaxId()) > 0) {
			UiService.alert("Delete Tax", "You cannot delete a tax category used in paychecks");
			return;
		}
		// 4. confirm delete request
		if (!UiService.confirm("Warning:",
				"Are you sure you want to delete the Tax - \"" + record.getTaxTitle() + "\"?")) {
			return;
		}
		// 5. delete the record references
		DbService.getInstance().deleteRecordsForId(CompanyDeductionTaxExemptionDao.class, "tax_id", record.getTaxId());
		DbService.getInstance().deleteRecordsForId(CompanyPayTypeTaxExemptionDao.class, "tax_id", record.getTaxId());
		DbService.getInstance().deleteRecordsForId(EmployeeTaxCategoryDao.class, "tax_id", record.getTaxId());
		DbService.getInstance().deleteRecord(record.getDao());
		GLB.init();
		loadTaxes();
		taxCategories.setItems(taxCategoryItems);
		taxCategories.refresh();
	}

	@FXML
	// Event Listener on Button[#taxUpdateButton].onMouseClicked
	void onClickUpdateTaxButton(MouseEvent event) {
		CompanyTaxCategoryModel record = taxCategories.getSelectionModel().getSelectedItem();
		// The selection is not checked for null here; this button is enabled only while a custom
		// tax row is selected.
		UiService.getInstance().runEditDialog("/view/fxml/TaxDialog.fxml", record.getDao());
		GLB.init();
		loadTaxes();
		taxCategories.setItems(taxCategoryItems);
		taxCategories.refresh();
	}

	@FXML
	// Event Listener on Button[#deductionDeleteButton].onMouseClicked
	void onClickDeleteDeductionButton(MouseEvent event) {
		// 1. check if is selected
		CompanyDeductionCategoryModel record = deductionCategories.getSelectionModel().getSelectedItem();
		if (record == null) {
			UiService.alert("Delete Deduction", "No deduction record selected");
			return;
		}
		// 2. deduction id is builtIn
		if (record.getDeductionId() < GLB.FIRST_CUSTOM_ID) {
			UiService.alert("Delete Deduction", "You cannot delete a builtin deduction");
			return;
		}
		// 3. is it used
		if (DbService.getInstance().getRecordCountById("PaycheckDeductionDetail", "deduction_id",
				record.getDeductionId()) > 0) {
			UiService.alert("Delete Deduction", "You cannot delete a deduction category used in paychecks");
			return;
		}
		// 4. confirm delete request
		if (!UiService.confirm("Warning:",
				"Are you sure you want to delete the Deduction - \"" + record.getDeductionTitle() + "\"?")) {
			return;
		}
		// 5. delete the record references
		DbService.getInstance().deleteRecordsForId(CompanyDeductionTaxExemptionDao.class, "deduction_id",
				record.getDeductionId());
		DbService.getInstance().deleteRecordsForId(CompanyPayTypeDeductionExemptionDao.class, "deduction_id",
				record.getDeductionId());
		DbService.getInstance().deleteRecordsForId(EmployeeDeductionCategoryDao.class, "deduction_id",
				record.getDeductionId());
		DbService.getInstance().deleteRecord(record.getDao());
		GLB.init();
		loadDeductions();
		deductionCategories.setItems(deductionCategoryItems);
		deductionCategories.refresh();
	}

	@FXML
	// Event Listener on Button[#deductionAddButton].onMouseClicked
	void onClickAddDeductionButton(MouseEvent event) {

		UiService.getInstance().runEditDialog("/view/fxml/DeductionDialog.fxml", null);
		GLB.init();
		loadDeductions();
		deductionCategories.setItems(deductionCategoryItems);
		deductionCategories.refresh();

	}

	@FXML
	// event listener for deductionUpdateButton
	void onClickUpdateDeductionButton(MouseEvent event) {
		CompanyDeductionCategoryModel record = deductionCategories.getSelectionModel().getSelectedItem();
		// As with taxes, this relies on the button being enabled only while a custom deduction row
		// is selected.
		UiService.getInstance().runEditDialog("/view/fxml/DeductionDialog.fxml", record.getDao());
		GLB.init();
		loadDeductions();
		deductionCategories.setItems(deductionCategoryItems);
		deductionCategories.refresh();
	}

	@Override
	public void saveChanges() {

		logger.info("saving updated company info...");
		// apply the form changes on company
		saveForm();
		DbService.getInstance().updateRecord(company);

		// apply changes on pay types
		for (CompanyPayTypeModel ptm : payTypeItems) {
			CompanyPayTypeDao dao = ptm.getDao();
			if (dao.getIsPayTypeActive() != ptm.isPayTypeSelected().get()) {
				dao.setIsPayTypeActive(ptm.isPayTypeSelected().get());
				DbService.getInstance().updateRecord(dao);
			}
		}

		// apply changes on tax types
		for (CompanyTaxCategoryModel ctm : taxCategoryItems) {
			CompanyTaxCategoryDao dao = ctm.getDao();
			dao.setIsTaxActive(ctm.isTaxSelected().get());
			DbService.getInstance().updateRecord(dao);
		}

		// apply the form changes on deductions
		for (CompanyDeductionCategoryModel ctm : deductionCategoryItems) {
			CompanyDeductionCategoryDao dao = ctm.getDao();
			if (dao.getIsDeductionActive() != ctm.isDeductionSelected().get()) {
				dao.setIsDeductionActive(ctm.isDeductionSelected().get());

				DbService.getInstance().updateRecord(dao);
			}
		}

		// When the edited name differs from the name at open time the database is renamed,
		// reconnected under the new name and the main window reloaded; if renaming fails it
		// reconnects under the original name and the window is not reloaded.
		String newCompanyName = company.getCompanyName();
		if (!originalCompanyName.equals(newCompanyName)) {
			if (DbService.getInstance().renameDB(newCompanyName)) {
				DbService.getInstance().connectDBAndInit(newCompanyName);
				// reload the main window
				UiService.getInstance().reloadMainWin(newCompanyName);
			} else {
				DbService.getInstance().connectDBAndInit(originalCompanyName);
			}
		}
	}

}
