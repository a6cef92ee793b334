/*
 * A JavaFX dialog controller that edits one deduction category and the taxes it is exempt from.
 * initDialog either builds a new deduction with zeroed rates and one exemption row per tax in
 * GLB.TAXES, or takes an existing deduction and marks the rows whose tax already has a stored
 * exemption. It then wires the controls and fills the form and table. saveChanges copies the form
 * back into the same deduction object, inserts or updates it, then upserts or deletes each
 * exemption row by its checkbox. initDialog must run first, since saveChanges reads
 * deductionCategory, exemptionModels and isNew as initDialog left them.
 */
package view;

import base.Consts;
import base.DeductionMethod;
import base.PaidBy;

import dbaccess.DbService;

import entity.CompanyDeductionCategoryDao;
import entity.CompanyDeductionTaxExemptionDao;
import entity.CompanyTaxCategoryDao;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import log.PrsLogger;

import model.CompanyDeductionTaxExemptionModel;
import model.GLB;

import util.Utils;

public class DeductionDialogController implements IEditDialog {
	
	private static PrsLogger logger = PrsLogger.getLogger(DeductionDialogController.class);
	
	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private DialogPane deductionDialogPane;

	@FXML
	private TextField title;

	@FXML
	private TextField abbreviation;

	@FXML
	private ChoiceBox<String> typeChoice;

	@FXML
	private ChoiceBox<String> paidByChoice;

	@FXML
	private CheckBox inactive;

	@FXML
	private TextField rateQ1;

	@FXML
	private TextField rateQ2;

	@FXML
	private TextField rateQ3;

	@FXML
	private TextField rateQ4;

	@FXML
	private TextField maxAmount;

	@FXML
	private CheckBox w2Box10;

	@FXML
	private CheckBox w2Box12;

	@FXML
	private CheckBox w2Box14;

	@FXML
	private TableView<CompanyDeductionTaxExemptionModel> deductionExemptionTable;

	@FXML
	private TableColumn<CompanyDeductionTaxExemptionModel, Boolean> selCol;

	@FXML
	private TableColumn<CompanyDeductionTaxExemptionModel, String> titleCol;
	
	/**
	 * The deduction being edited. saveChanges writes into this same object, so on the edit path
	 * the caller's instance is changed in place.
	 */
	private CompanyDeductionCategoryDao deductionCategory;
	
	/**
	 * Stored exemptions for an existing deduction, loaded in initDialog. It stays null on the
	 * new-deduction path.
	 */
	private List<CompanyDeductionTaxExemptionDao> exemptionDaos = null;
	/**
	 * One row per tax in GLB.TAXES, in that order, backing the table. Each row's selected flag
	 * decides whether saveChanges upserts or deletes its record.
	 */
	private List<CompanyDeductionTaxExemptionModel> exemptionModels = null;
	/**
	 * Set to true only on the new-deduction path. It makes saveChanges call insertRecord instead
	 * of updateRecord.
	 */
	private boolean isNew = false;
	
	@FXML
	void initialize() {
		// These checks run only when the JVM enables assertions.
		assert deductionDialogPane != null : "fx:id=\"deductionDialogPane\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert abbreviation != null : "fx:id=\"abbreviation\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert typeChoice != null : "fx:id=\"typeChoice\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert paidByChoice != null : "fx:id=\"paidByChoice\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert inactive != null : "fx:id=\"inactive\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert rateQ1 != null : "fx:id=\"rateQ1\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert rateQ2 != null : "fx:id=\"rateQ2\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert rateQ3 != null : "fx:id=\"rateQ3\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert rateQ4 != null : "fx:id=\"rateQ4\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert maxAmount != null : "fx:id=\"maxAmount\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert w2Box10 != null : "fx:id=\"w2Box10\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert w2Box12 != null : "fx:id=\"w2Box12\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert w2Box14 != null : "fx:id=\"w2Box14\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert deductionExemptionTable != null : "fx:id=\"deductionExemptionTable\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert selCol != null : "fx:id=\"selCol\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
		assert titleCol != null : "fx:id=\"titleCol\" was not injected: check your FXML file 'DeductionDialog.fxml'.";
	}

	@Override
	public void initDialog(Object model) {
		
		// A null model means "add". The flags, quarterly rates and cutoff get explicit values so
		// the form-filling below has non-null values to unbox and convert with toString.
		if ( model == null ) {
			deductionCategory = new CompanyDeductionCategoryDao();
			deductionCategory.setDeductionId(GLB.getNewDeductionId());
			deductionCategory.setIsDeductionActive(Boolean.TRUE);
			deductionCategory.setIsUsedOnW2Box10(Boolean.FALSE);
			deductionCategory.setIsUsedOnW2Box12(Boolean.FALSE);
			deductionCategory.setIsUsedOnW2Box14(Boolean.FALSE);
			deductionCategory.setValueQuat1(Consts.Zero);
			deductionCategory.setValueQuat2(Consts.Zero);
			deductionCategory.setValueQuat3(Consts.Zero);
			deductionCategory.setValueQuat4(Consts.Zero);
			deductionCategory.setCutoff(Consts.Zero);
			
			exemptionModels = new ArrayList<CompanyDeductionTaxExemptionModel>();
			// Each tax gets a row tied to the new deduction id, and none is marked selected here.
			for (CompanyTaxCategoryDao tax : GLB.TAXES) {
				CompanyDeductionTaxExemptionModel exemptionModel =
						new CompanyDeductionTaxExemptionModel(deductionCategory.getDeductionId(), tax);
				exemptionModels.add(exemptionModel);
			}
			
			isNew = true;
			
			// getScene() must already be non-null here, so this needs the pane to be placed in its
			// window before initDialog is called.
			Stage stage = (Stage) deductionDialogPane.getScene().getWindow();
			stage.setTitle("Add New Deduction Item");
		} else if ( model instanceof CompanyDeductionCategoryDao ) {
			deductionCategory = (CompanyDeductionCategoryDao) model;
			
			// given deduction category
		    // find associated deduction-tax-exemption
			// if so, mark the box(es) selected
			// else create an exemption record for "newly added Taxes"
			
			exemptionDaos = DbService.getInstance().findDeductionExemptionList(1, deductionCategory.getDeductionId());
			
			exemptionModels = new ArrayList<CompanyDeductionTaxExemptionModel>();
			for (CompanyTaxCategoryDao taxDao : GLB.TAXES) {
				
				Integer deductionId = deductionCategory.getDeductionId();
				CompanyTaxCategoryDao tax = taxDao;
				
				CompanyDeductionTaxExemptionModel model2;
				
				// A row counts as an existing exemption only when both the deduction id and the
				// tax id match; the ids are compared as int values, not as Integer references. For
				// example, with a stored record (deduction 7, tax 3), tax 3's row is built from
				// that record and selected, while tax 5 with no record gets a fresh unselected
				// row. Taxes added after the deduction was saved therefore show up unchecked.
				if (exemptionDaos != null) {
					model2 = null;
					for (CompanyDeductionTaxExemptionDao dao : exemptionDaos) {
						if (dao.getDeductionId().intValue() == deductionId.intValue() && dao.getTaxId().intValue() == tax.getTaxId().intValue()) {
							model2 = new CompanyDeductionTaxExemptionModel(dao, "", tax.getTaxTitle());
							model2.setSelected(Boolean.TRUE);
							break;
						}
					}
					// No stored record matched this tax, so it gets a fresh row tied to the
					// deduction.
					if (model2 == null)
						model2 = new CompanyDeductionTaxExemptionModel(deductionId, tax);
				} else {
					// With no list loaded, every tax gets a fresh row.
					model2 = new CompanyDeductionTaxExemptionModel(deductionId, tax);
				}
				
				exemptionModels.add(model2);
			}

			Stage stage = (Stage) deductionDialogPane.getScene().getWindow();
			stage.setTitle("Update Deduction Item");
		} else {
			// An unknown model type is logged, and the method returns before any control is wired
			// or filled.
			logger.error("invalud model object:" + model, new Object[0]);
			return;
		}
		
		// disable finish button if required info are missing
        Button finishButton = (Button) deductionDialogPane.lookupButton(ButtonType.FINISH);
        // With this off, Enter does not trigger Finish.
        finishButton.setDefaultButton(false);
        // The binding updates live. Finish stays disabled while the title is empty or either
        // choice has no value; the abbreviation, rates and cutoff are not required.
        finishButton.disableProperty().bind(title.textProperty().isEmpty().or(typeChoice.valueProperty().isNull()).or(paidByChoice.valueProperty().isNull()));
        
        typeChoice.getItems().addAll(DeductionMethod.dispName);
        paidByChoice.getItems().addAll(PaidBy.dispName);
        
        // selection checkbox col
		selCol.setCellValueFactory(cellData -> cellData.getValue().isSelected());
		selCol.setCellFactory(CheckBoxTableCell.forTableColumn(selCol));
		selCol.setEditable(true);
		selCol.setSortable(false);

		// tax title col
		titleCol.setCellValueFactory(new PropertyValueFactory<CompanyDeductionTaxExemptionModel, String>("taxTitle"));
		
        // setup required fields
        UiHelper.setRequired(title);
        UiHelper.setRequired(typeChoice);
        UiHelper.setRequired(paidByChoice);
        
        // setup decimal fields
        UiHelper.setDecimalField(rateQ1);
        UiHelper.setDecimalField(rateQ2);
        UiHelper.setDecimalField(rateQ3);
        UiHelper.setDecimalField(rateQ4);
        UiHelper.setDecimalField(maxAmount);
        
        // populate the form fields
        title.setText(deductionCategory.getDeductionTitle());
        abbreviation.setText(deductionCategory.getAbbreviation());
        typeChoice.setValue(deductionCategory.getDeductionMethod());
        paidByChoice.setValue(deductionCategory.getPaidBy());
        // The checkbox shows the inverse of the active flag, and saveChanges inverts it back.
        inactive.setSelected(!deductionCategory.getIsDeductionActive());
        rateQ1.setText(deductionCategory.getValueQuat1().toString());
        rateQ2.setText(deductionCategory.getValueQuat2().toString());
        rateQ3.setText(deductionCategory.getValueQuat3().toString());
        rateQ4.setText(deductionCategory.getValueQuat4().toString());
        // The cutoff shows blank when Utils.isEmpty says so. The four quarterly rates are always
        // shown through toString, so they must be non-null.
        maxAmount.setText(Utils.isEmpty(deductionCategory.getCutoff()) ? "" : deductionCategory.getCutoff().toString()); 
        w2Box10.setSelected(deductionCategory.getIsUsedOnW2Box10());
        w2Box12.setSelected(deductionCategory.getIsUsedOnW2Box12());
        w2Box14.setSelected(deductionCategory.getIsUsedOnW2Box14());
        
        // populate the deduction exemption table
        deductionExemptionTable.setItems(FXCollections.observableArrayList(exemptionModels));

        // runLater delays the focus request until the current UI event finishes, which lets the
        // dialog be shown before focus moves.
        Platform.runLater(() -> title.requestFocus());
	}

	// transfer changes from text fields into deductionCategory
	@Override
	public void saveChanges() {
		
		// Every form value overwrites the entity. The decimal fields are parsed with
		// Utils.stringToDecimal, including a blank maxAmount.
		deductionCategory.setDeductionTitle(title.getText());
		deductionCategory.setAbbreviation(abbreviation.getText());
		deductionCategory.setDeductionMethod(typeChoice.getValue());
		deductionCategory.setPaidBy(paidByChoice.getValue());
		// The inverse of the checkbox, matching how initDialog showed it.
		deductionCategory.setIsDeductionActive(!inactive.isSelected());
		deductionCategory.setValueQuat1(Utils.stringToDecimal(rateQ1.getText()));
		deductionCategory.setValueQuat2(Utils.stringToDecimal(rateQ2.getText()));
		deductionCategory.setValueQuat3(Utils.stringToDecimal(rateQ3.getText()));
		deductionCategory.setValueQuat4(Utils.stringToDecimal(rateQ4.getText()));
		deductionCategory.setCutoff(Utils.stringToDecimal(maxAmount.getText()));
		deductionCategory.setIsUsedOnW2Box10(w2Box10.isSelected());
		deductionCategory.setIsUsedOnW2Box12(w2Box12.isSelected());
		deductionCategory.setIsUsedOnW2Box14(w2Box14.isSelected());
		
		// The deduction is written before its exemptions, whose records carry its deduction id.
		if (isNew) 
			DbService.getInstance().insertRecord(deductionCategory);
		else 
			DbService.getInstance().updateRecord(deductionCategory);
		
		// save deduction-tax-exemption data
		for (CompanyDeductionTaxExemptionModel exemptionModel : exemptionModels) {
			// Each row is reconciled on its own: checked rows are upserted, and unchecked rows
			// have their record deleted. So unchecking a tax removes a stored exemption, and rows
			// never stored are also passed to deleteRecord.
			if (exemptionModel.isSelected().get())
				DbService.getInstance().upsertRecord(exemptionModel.getDao());
			else
				DbService.getInstance().deleteRecord(exemptionModel.getDao());
		}
	}

}
