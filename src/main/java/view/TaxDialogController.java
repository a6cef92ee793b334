/*
 * Drives the dialog that adds or edits one company tax category, along with the pay types and
 * deductions exempted from it. JavaFX calls initialize first to wire the widgets, fill the method
 * and paid-by choices and create the finish-button bindings. The caller then passes the record, or
 * null for a new one, to initDialog, which builds one exemption row per pay type and deduction and
 * fills the form. Changing the tax method choice turns the rate and percentage fields on or off
 * and rebinds the finish button's disabled state. saveChanges copies the form back into the same
 * record, inserts or updates it, then upserts or deletes each exemption row.
 */
package view;

import base.Consts;
import base.PaidBy;
import base.TaxBaseCategory;
import base.TaxMethod;

import dbaccess.DbService;

import entity.CompanyDeductionCategoryDao;
import entity.CompanyDeductionTaxExemptionDao;
import entity.CompanyPayTypeDao;
import entity.CompanyPayTypeTaxExemptionDao;
import entity.CompanyTaxCategoryDao;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import log.PrsLogger;

import model.CompanyDeductionTaxExemptionModel;
import model.CompanyPayTypeTaxExemptionModel;
import model.GLB;

import util.Utils;

public class TaxDialogController implements IEditDialog {
    private static PrsLogger logger = PrsLogger.getLogger(TaxDialogController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane taxDialogPane;

    /**
     * Package-private, like the choice and rate fields below, so the binding and converter classes
     * in this package that receive this controller can reach it.
     */
    @FXML
    TextField title;

    @FXML
    private Label abbreviationLabel;

    @FXML
    private TextField abbreviation;

    @FXML
    private TextField wageBase;

    @FXML
    private TextField maxAmount;

    @FXML
    ChoiceBox<String> typeChoice;

    @FXML
    ChoiceBox<String> paidByChoice;

    @FXML
    private CheckBox inactive;

    @FXML
    private TextField w2Box12;

    @FXML
    private TextField w2Box14;

    @FXML
    private CheckBox w2Box19;

    @FXML
    TextField rateQ1;

    @FXML
    TextField rateQ2;

    @FXML
    TextField rateQ3;

    @FXML
    TextField rateQ4;

    /**
     * Lists every other tax category so this one can be defined against it; it is shown through
     * TaxCategoryStringConverter and enabled only at method index 4.
     */
    @FXML
    ChoiceBox<CompanyTaxCategoryDao> percentageChoice;

    @FXML
    private Label amtLabel;

    @FXML
    private TableView<CompanyPayTypeTaxExemptionModel> payTypeExemptedTable;

    @FXML
    private TableColumn<CompanyPayTypeTaxExemptionModel, Boolean> paySelCol;

    @FXML
    private TableColumn<CompanyPayTypeTaxExemptionModel, String> payTypeNameCol;

    @FXML
    private TableView<CompanyDeductionTaxExemptionModel> deductionExemptedTable;

    @FXML
    private TableColumn<CompanyDeductionTaxExemptionModel, Boolean> deductionSelCol;

    @FXML
    private TableColumn<CompanyDeductionTaxExemptionModel, String> deductionTitleCol;


    /**
     * Looked up from the dialog pane in initialize; its disable property is bound to exactly one
     * of the three bindings below at a time.
     */
    private Button finishButton = null;
    /**
     * Governs the finish button before any method is chosen and for every method index other than
     * 2 and 4.
     */
    private TaxRatesFilledBinding finishDisableWhenInvalid;
    /**
     * Governs the finish button at method index 2, where the rate fields are disabled.
     */
    private TaxBasicFieldsBinding disableWhenNoRates;
    /**
     * Governs the finish button at method index 4, where a percentage choice is needed.
     */
    private TaxPercentageFormBinding disableWhenNoPercentage;

    /**
     * The record shown and saved: the object passed to initDialog when editing, or a fresh one
     * with a new tax id when adding; saveChanges writes into this same object.
     */
    private CompanyTaxCategoryDao taxCategory;
    /**
     * Filled in initDialog with every entry of GLB.TAXES whose id differs from taxCategory's; it
     * is appended to there and never cleared.
     */
    List<CompanyTaxCategoryDao> otherTaxCategories = new ArrayList<>();

    /**
     * Stored pay-type exemptions for this tax, loaded only when editing; may be null, which the
     * row-building loop handles.
     */
    private List<CompanyPayTypeTaxExemptionDao> payTypeExemptionDaos = null;
    /**
     * One row per pay type in GLB.PAYTYPES; the table shows these same objects, and saveChanges
     * reads their ticks.
     */
    private List<CompanyPayTypeTaxExemptionModel> payTypeExemptionModels = null;

    private List<CompanyDeductionTaxExemptionDao> deductionExemptionDaos = null;
    private List<CompanyDeductionTaxExemptionModel> deductionExemptionModels = null;

    /**
     * Chooses insert over update in saveChanges and skips the local-income-tax layout in
     * initDialog.
     */
    private boolean isAdding=false;

    @FXML
    void initialize() {
        // some asserts to ensure proper injection
        assert taxDialogPane != null : "fx:id=\"taxDialogPane\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert abbreviation != null : "fx:id=\"abbreviation\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert wageBase != null : "fx:id=\"wageBase\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert maxAmount != null : "fx:id=\"maxAmount\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert typeChoice != null : "fx:id=\"typeChoice\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert paidByChoice != null : "fx:id=\"paidByChoice\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert inactive != null : "fx:id=\"inactive\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert w2Box12 != null : "fx:id=\"w2Box12\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert w2Box14 != null : "fx:id=\"w2Box14\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert w2Box19 != null : "fx:id=\"w2Box19\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert rateQ1 != null : "fx:id=\"rateQ1\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert rateQ2 != null : "fx:id=\"rateQ2\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert rateQ3 != null : "fx:id=\"rateQ3\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert rateQ4 != null : "fx:id=\"rateQ4\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert percentageChoice != null : "fx:id=\"percentageChoice\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert amtLabel != null : "fx:id=\"amtLabel\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert payTypeExemptedTable != null : "fx:id=\"payTypeExemptedTable\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert paySelCol != null : "fx:id=\"paySelCol\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert payTypeNameCol != null : "fx:id=\"payTypeNameCol\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert deductionExemptedTable != null : "fx:id=\"deductionExemptedTable\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert deductionSelCol != null : "fx:id=\"deductionSelCol\" was not injected: check your FXML file 'TaxDialog.fxml'.";
        assert deductionTitleCol != null : "fx:id=\"deductionTitleCol\" was not injected: check your FXML file 'TaxDialog.fxml'.";

        final TaxDialogController controller = this;

        // lookupButton returns the button the pane created for FINISH, so the FXML must declare
        // that button type or the next line fails.
        controller.finishButton = (Button) controller.taxDialogPane.lookupButton(ButtonType.FINISH);
        // Keeps Enter from firing Finish; Enter in the rate fields is used by fillEmptyRates
        // instead.
        controller.finishButton.setDefaultButton(false);

        // The listener below works on the index into TaxMethod.dispName, so the order of that
        // array fixes what indexes 2 and 4 mean.
        controller.paidByChoice.getItems().addAll(PaidBy.dispName);
        controller.typeChoice.getItems().addAll(TaxMethod.dispName);
        // selection index 2 takes no rates, index 4 needs a percentage choice
        controller.typeChoice.getSelectionModel().selectedIndexProperty().addListener(
                (ObservableValue<? extends Number> observable, Number oldSelection, Number newSelection) -> {
                    // This reads the three binding fields when it fires; they are created at the
                    // end of initialize, and the first selection only happens in initDialog, so
                    // they exist by then. Each bind call replaces the property's earlier binding.
                    if (newSelection != null) {
                        int selValue = newSelection.intValue();
                        if (selValue == 2) {
                            UiHelper.setNotRequired(controller.rateQ1);
                            UiHelper.setNotRequired(controller.rateQ2);
                            UiHelper.setNotRequired(controller.rateQ3);
                            UiHelper.setNotRequired(controller.rateQ4);
                            controller.rateQ1.setDisable(true);
                            controller.rateQ2.setDisable(true);
                            controller.rateQ3.setDisable(true);
                            controller.rateQ4.setDisable(true);
                            controller.finishButton.disableProperty().bind(controller.disableWhenNoRates);
                        } else {
                            // Every index except 2 makes the four rates required and editable
                            // again, including index 4, which also needs rates.
                            UiHelper.setRequired(controller.rateQ1);
                            UiHelper.setRequired(controller.rateQ2);
                            UiHelper.setRequired(controller.rateQ3);
                            UiHelper.setRequired(controller.rateQ4);
                            controller.rateQ1.setDisable(false);
                            controller.rateQ2.setDisable(false);
                            controller.rateQ3.setDisable(false);
                            controller.rateQ4.setDisable(false);
                        }
                        // Index 4 is the only one that enables the percentage choice and binds the
                        // finish button to its binding.
                        if (selValue == 4) {
                            controller.percentageChoice.setDisable(false);
                            UiHelper.setRequired(controller.percentageChoice);
                            controller.finishButton.disableProperty().bind(controller.disableWhenNoPercentage);
                        } else {
                            controller.percentageChoice.setDisable(true);
                            UiHelper.setNotRequired(controller.percentageChoice);
                            // Index 2 already bound the finish button above, so only the remaining
                            // indexes fall back to the default binding.
                            if (selValue != 2) {
                                controller.finishButton.disableProperty().bind(controller.finishDisableWhenInvalid);
                            }
                        }
                    }
                }
        );

        // The converter is given the controller rather than a fixed list, so it can work against
        // this dialog's state.
        controller.percentageChoice.setConverter(new TaxCategoryStringConverter(controller));

        // The cell reads the model's own selected property, and CheckBoxTableCell writes ticks
        // back into it, so saveChanges sees the user's choices without copying.
        controller.paySelCol.setCellValueFactory(features -> features.getValue().isSelected());
        controller.paySelCol.setCellFactory(CheckBoxTableCell.forTableColumn(controller.paySelCol));
        controller.paySelCol.setEditable(true);
        controller.paySelCol.setSortable(false);

        // PropertyValueFactory finds the value by reflection from the name "payTypeName" on the
        // model class, so renaming that accessor empties the column.
        controller.payTypeNameCol.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));

        controller.deductionSelCol.setCellValueFactory(features -> features.getValue().isSelected());
        controller.deductionSelCol.setCellFactory(CheckBoxTableCell.forTableColumn(controller.deductionSelCol));
        controller.deductionSelCol.setEditable(true);
        controller.deductionSelCol.setSortable(false);

        // Resolved by reflection from "deductionTitle" in the same way as the pay type name
        // column.
        controller.deductionTitleCol.setCellValueFactory(new PropertyValueFactory<>("deductionTitle"));

        UiHelper.setRequired(controller.title);
        UiHelper.setRequired(controller.abbreviation);
        UiHelper.setRequired(controller.typeChoice);
        UiHelper.setRequired(controller.paidByChoice);

        // The six money and rate fields accept decimal input only; saveChanges parses them with
        // Utils.stringToDecimal.
        UiHelper.setDecimalField(controller.rateQ1);
        UiHelper.setDecimalField(controller.rateQ2);
        UiHelper.setDecimalField(controller.rateQ3);
        UiHelper.setDecimalField(controller.rateQ4);
        UiHelper.setDecimalField(controller.wageBase);
        UiHelper.setDecimalField(controller.maxAmount);

        // Created after the listener is registered, which works because the listener first fires
        // during initDialog.
        controller.finishDisableWhenInvalid = new TaxRatesFilledBinding(controller);
        controller.disableWhenNoRates = new TaxBasicFieldsBinding(controller);
        controller.disableWhenNoPercentage = new TaxPercentageFormBinding(controller);

        // Default binding until a tax method is selected.
        controller.finishButton.disableProperty().bind(controller.finishDisableWhenInvalid);
    }

    /**
     * Fills the form for obj: a CompanyTaxCategoryDao is edited in place, and null starts a new
     * record. It must run after initialize and after the pane is in a window, since it sets the
     * stage title and selecting the method fires the listener that binds the finish button.
     */
    @Override
    public void initDialog(final Object obj) {
        TaxDialogController controller = this;

        if (obj instanceof CompanyTaxCategoryDao) {
            isAdding=false;
            controller.taxCategory = (CompanyTaxCategoryDao) obj;
            // Loads the stored exemptions for this tax id; a null result gives every pay type a
            // fresh unticked row below.
            controller.payTypeExemptionDaos = DbService.getInstance().findPayTypeTaxExemptionList(2, controller.taxCategory.getTaxId());
            controller.payTypeExemptionModels = new ArrayList<>();
            // Builds a row for every known pay type, not only exempted ones. Unticking a row later
            // makes saveChanges delete it, so stored exemptions can be removed. For example, with
            // pay types A, B and C and one stored exemption for B, B wraps the stored record
            // ticked, and A and C are new unticked rows.
            for (CompanyPayTypeDao payType : GLB.PAYTYPES) {
                final Integer taxKey = controller.taxCategory.getTaxId();
                final CompanyPayTypeDao payTypeDao = payType;
                CompanyPayTypeTaxExemptionModel model = null;
                if (controller.payTypeExemptionDaos != null) {
                    for (final CompanyPayTypeTaxExemptionDao exemption : controller.payTypeExemptionDaos) {
                        // Compares both ids through intValue, so boxed Integers are matched by
                        // number, not by reference.
                        if (exemption.getPayTypeId().intValue() == payTypeDao.getPayTypeId().intValue() &&
                                exemption.getTaxId().intValue() == taxKey.intValue()) {
                            model = new CompanyPayTypeTaxExemptionModel(exemption, payTypeDao.getPayTypeName(), "");
                            model.setSelected(true);
                            break;
                        }
                    }
                    if (model == null) {
                        model = new CompanyPayTypeTaxExemptionModel(taxKey,payTypeDao);
                    }
                } else {
                    model = new CompanyPayTypeTaxExemptionModel(taxKey,payTypeDao);
                }
                if (controller.payTypeExemptionDaos != null) {
                    for (CompanyPayTypeTaxExemptionDao exemption: controller.payTypeExemptionDaos) {
                        if (exemption.getPayTypeId() == model.getPayTypeId()) {
                            model.setSelected(true);
                            break;
                        }
                    }
                }
                controller.payTypeExemptionModels.add(model);
            }

            // Deductions follow the same pattern as pay types: every entry of GLB.DEDUCTIONS gets
            // a row, ticked and wrapping the stored record when an exemption for this tax exists.
            controller.deductionExemptionDaos = DbService.getInstance().findDeductionExemptionList(2, controller.taxCategory.getTaxId());
            controller.deductionExemptionModels = new ArrayList<>();
            for (CompanyDeductionCategoryDao deduction : GLB.DEDUCTIONS) {
                final Integer taxKey = controller.taxCategory.getTaxId();
                final CompanyDeductionCategoryDao deductionDao = deduction;
                CompanyDeductionTaxExemptionModel model = null;
                if (controller.deductionExemptionDaos != null) {
                    for (final CompanyDeductionTaxExemptionDao exemption : controller.deductionExemptionDaos) {
                        // Requires both the tax id and the deduction id to match, compared as
                        // numbers through intValue.
                        if (exemption.getTaxId().intValue() == taxKey.intValue() && exemption.getDeductionId().intValue() == deductionDao.getDeductionId().intValue()) {
                            model = new CompanyDeductionTaxExemptionModel(exemption, deductionDao.getDeductionTitle(), "");
                            model.setSelected(true);
                            break;
                        }
                    }
                    if (model==null) {
                        model = new CompanyDeductionTaxExemptionModel(taxKey,deductionDao);
                    }
                } else {
                    model = new CompanyDeductionTaxExemptionModel(taxKey,deductionDao);
                }
                if (controller.deductionExemptionDaos != null) {
                    for (CompanyDeductionTaxExemptionDao exemption: controller.deductionExemptionDaos) {
                        if (exemption.getDeductionId() == model.getDeductionId()) {
                            model.setSelected(true);
                            break;
                        }
                    }
                }
                controller.deductionExemptionModels.add(model);
            }
            // The window is cast to Stage, so the pane must already be shown in a stage.
            Stage stage = (Stage) taxDialogPane.getScene().getWindow();
            stage.setTitle("Update Tax Item");
        } else if (obj == null) {
            isAdding=true;
            controller.taxCategory = new CompanyTaxCategoryDao();
            // A new record gets its id from GLB before any row is built, because every exemption
            // row carries that tax id.
            controller.taxCategory.setTaxId(GLB.getNewTaxId());
            controller.taxCategory.setIsTaxActive(true);
            controller.taxCategory.setPaidBy(PaidBy.Employee.name());
            // An empty method string stands for no method; further down it leaves the type choice
            // unselected.
            controller.taxCategory.setTaxMethod("");
            controller.taxCategory.setIsUsedOnW2Box19(false);
            // When adding, nothing is exempt yet, so all pay type and deduction rows start
            // unticked.
            controller.payTypeExemptionModels = new ArrayList<>();
            for (CompanyPayTypeDao payType : GLB.PAYTYPES) {
                CompanyPayTypeTaxExemptionModel model = new CompanyPayTypeTaxExemptionModel(controller.taxCategory.getTaxId(),payType);
                model.setSelected(false);
                controller.payTypeExemptionModels.add(model);
            }

            controller.deductionExemptionModels = new ArrayList<>();
            for (CompanyDeductionCategoryDao deduction : GLB.DEDUCTIONS) {
                CompanyDeductionTaxExemptionModel model = new CompanyDeductionTaxExemptionModel(controller.taxCategory.getTaxId(), deduction);
                model.setSelected(false);
                controller.deductionExemptionModels.add(model);
            }
            Stage stage = (Stage) taxDialogPane.getScene().getWindow();
            stage.setTitle("Add New Tax Item");
        } else {
            logger.error("invalud model object:" + obj);
        }

        // The tax being edited is left out, so it cannot be offered as its own percentage base.
        for (CompanyTaxCategoryDao t : GLB.TAXES) {
            if (t.getTaxId().intValue() != controller.taxCategory.getTaxId().intValue())
                controller.otherTaxCategories.add(t);
        }
        // The items are appended, so the choice holds whatever otherTaxCategories has gathered.
        controller.percentageChoice.getItems().addAll(controller.otherTaxCategories);

        controller.title.setText(controller.taxCategory.getTaxTitle());
        controller.abbreviation.setText(controller.taxCategory.getTaxAbbreviation());
        controller.paidByChoice.setValue(controller.taxCategory.getPaidBy());
        // The form shows an inactive flag while the record keeps an active flag; saveChanges
        // inverts it back.
        controller.inactive.setSelected(!controller.taxCategory.getIsTaxActive());
        controller.w2Box19.setSelected(controller.taxCategory.getIsUsedOnW2Box19());
        controller.w2Box14.setText(controller.taxCategory.getW2Box14Code());
        controller.maxAmount.setText(Utils.DecimalToString(controller.taxCategory.getMaxAmountPerPaycheck()));
        controller.wageBase.setText(Utils.DecimalToString(controller.taxCategory.getWageBase()));
        controller.rateQ1.setText(Utils.DecimalToString(controller.taxCategory.getTaxValueQ1()));
        controller.rateQ2.setText(Utils.DecimalToString(controller.taxCategory.getTaxValueQ2()));
        controller.rateQ3.setText(Utils.DecimalToString(controller.taxCategory.getTaxValueQ3()));
        controller.rateQ4.setText(Utils.DecimalToString(controller.taxCategory.getTaxValueQ4()));

        TaxMethod taxMethod = null;
        // The stored method is an enum constant name; valueOf throws IllegalArgumentException for
        // any non-empty string that names no constant.
        if (!Utils.isEmpty(controller.taxCategory.getTaxMethod())) {
            taxMethod = TaxMethod.valueOf(controller.taxCategory.getTaxMethod());
        }
        if (taxMethod != null) {
            // Setting the display text selects its index and fires the listener, which enables the
            // percentage choice before its value is restored just below.
            controller.typeChoice.setValue(taxMethod.desc);
            if (taxMethod == TaxMethod.PercentageOfTax) {
                int idx = controller.taxCategory.getTaxIdOfPercentageChoice();
                // idx is an int, so each Integer tax id is unboxed and compared by number; when no
                // other tax matches, the percentage choice stays empty.
                controller.otherTaxCategories.stream().filter(t -> t.getTaxId() == idx).findFirst()
                        .ifPresent(controller.percentageChoice::setValue);
            }
        } else {
            // With no method, the finish button keeps the default binding set in initialize.
            controller.typeChoice.setValue(null);
            controller.percentageChoice.setValue(null);
        }

        // The tables get new observable lists holding the same model objects, so ticks made in the
        // tables reach the lists that saveChanges walks.
        controller.payTypeExemptedTable.setItems(FXCollections.observableArrayList(controller.payTypeExemptionModels));
        controller.deductionExemptedTable.setItems(FXCollections.observableArrayList(controller.deductionExemptionModels));

        // When editing the local income tax, the title is locked, the abbreviation field is reused
        // for the locality, and the W-2 box 19 checkbox is ticked, which saveChanges then stores.
        if (!isAdding && taxCategory.getTaxId()==TaxBaseCategory.LocalIncomeTax.ID) {
            title.setDisable(true);
            abbreviationLabel.setText("Tax Locality: ");
            abbreviation.setPromptText("County/City name");
            w2Box19.setSelected(true);
            // runLater defers the focus request to a later pass on the JavaFX thread, after the
            // current setup work finishes.
            Platform.runLater(()->abbreviation.requestFocus());
        } else {
            abbreviation.setPromptText("short name");
            abbreviationLabel.setText("Abbreviation: ");
            Platform.runLater(()->title.requestFocus());
        }

        // A TextField fires its action on Enter, so confirming one rate offers its value to the
        // other quarters.
        controller.rateQ1.setOnAction(event-> fillEmptyRates(controller.rateQ1));
        controller.rateQ2.setOnAction(event-> fillEmptyRates(controller.rateQ2));
        controller.rateQ3.setOnAction(event-> fillEmptyRates(controller.rateQ3));
        controller.rateQ4.setOnAction(event-> fillEmptyRates(controller.rateQ4));
    }

    /**
     * Copies the given rate field's text into each other rate field that is still empty, leaving
     * filled fields and the source alone. For example, with Q1 "1.5", Q3 "2" and the rest empty,
     * Enter in Q1 sets Q2 and Q4 to "1.5" and keeps Q3 at "2".
     */
    private void fillEmptyRates(TextField field) {
        String value = field.getText();
        if (field!=this.rateQ1 && Utils.isEmpty(this.rateQ1.getText())) this.rateQ1.setText(value);
        if (field!=this.rateQ2 && Utils.isEmpty(this.rateQ2.getText())) this.rateQ2.setText(value);
        if (field!=this.rateQ3 && Utils.isEmpty(this.rateQ3.getText())) this.rateQ3.setText(value);
        if (field!=this.rateQ4 && Utils.isEmpty(this.rateQ4.getText())) this.rateQ4.setText(value);
    }

    /**
     * Writes the form into taxCategory, stores it, and then stores the exemption rows, in that
     * order.
     */
    @Override
    public void saveChanges() {
        TaxDialogController controller = this;
        controller.taxCategory.setTaxTitle(controller.title.getText());
        controller.taxCategory.setTaxAbbreviation(controller.abbreviation.getText());
        controller.taxCategory.setW2Box14Code(controller.w2Box14.getText());
        controller.taxCategory.setMaxAmountPerPaycheck(Utils.stringToDecimal(controller.maxAmount.getText()));
        controller.taxCategory.setIsTaxActive(!controller.inactive.isSelected());
        controller.taxCategory.setWageBase(Utils.stringToDecimal(controller.wageBase.getText()));
        // The paid-by text is stored as chosen, and initDialog puts the stored string back into
        // the choice unchanged.
        controller.taxCategory.setPaidBy(controller.paidByChoice.getValue());
        controller.taxCategory.setIsUsedOnW2Box19(controller.w2Box19.isSelected());
        // fromDesc maps the display text back to its constant, and the constant's name is stored
        // so that valueOf in initDialog can read it back.
        TaxMethod taxMethod = TaxMethod.fromDesc(controller.typeChoice.getValue());
        if (taxMethod != null) {
            controller.taxCategory.setTaxMethod(taxMethod.name());
            if (taxMethod == TaxMethod.PercentageOfTax) {
                // Requires a selected percentage category; getTaxId is called on the choice's
                // value without a check.
                controller.taxCategory.setTaxIdOfPercentageChoice(controller.percentageChoice.getValue().getTaxId());
            }
        } else {
            controller.taxCategory.setTaxMethod("");
        }
        // The index checks match the listener. Index 2 stores zero for all four quarters, whatever
        // text is left in the disabled fields. Index 4 stores the chosen percentage tax id.
        int sel = controller.typeChoice.getSelectionModel().getSelectedIndex();
        if (sel==2) {
            controller.taxCategory.setTaxValueQ1(Consts.ZeroDollar);
            controller.taxCategory.setTaxValueQ2(Consts.ZeroDollar);
            controller.taxCategory.setTaxValueQ3(Consts.ZeroDollar);
            controller.taxCategory.setTaxValueQ4(Consts.ZeroDollar);
        } else {
            controller.taxCategory.setTaxValueQ1(Utils.stringToDecimal(controller.rateQ1.getText()));
            controller.taxCategory.setTaxValueQ2(Utils.stringToDecimal(controller.rateQ2.getText()));
            controller.taxCategory.setTaxValueQ3(Utils.stringToDecimal(controller.rateQ3.getText()));
            controller.taxCategory.setTaxValueQ4(Utils.stringToDecimal(controller.rateQ4.getText()));
        }
        if (sel==4) {
            controller.taxCategory.setTaxIdOfPercentageChoice(controller.percentageChoice.getValue().getTaxId());
        }


        // The tax record is written before the exemption rows that refer to its tax id.
        if (isAdding)
            DbService.getInstance().insertRecord(controller.taxCategory);
        else DbService.getInstance().updateRecord(controller.taxCategory);

        // Every row is visited: ticked rows are upserted and unticked rows are deleted, whether or
        // not an exemption was stored for them before.
        for (CompanyDeductionTaxExemptionModel model : controller.deductionExemptionModels) {
            CompanyDeductionTaxExemptionModel m = model;
            if (m.isSelected().get()) DbService.getInstance().upsertRecord(m.getDao());
            else DbService.getInstance().deleteRecord(m.getDao());
        }
        // Pay type rows are saved the same way as the deduction rows above.
        for (CompanyPayTypeTaxExemptionModel model : controller.payTypeExemptionModels) {
            CompanyPayTypeTaxExemptionModel m = model;
            if (m.isSelected().get()) DbService.getInstance().upsertRecord(m.getDao());
            else DbService.getInstance().deleteRecord(m.getDao());
        }
    }
}
