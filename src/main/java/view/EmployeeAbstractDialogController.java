/*
 * Backs a JavaFX employee edit dialog, declared abstract and built on IEditDialog. initialize()
 * runs once the FXML fields are injected. It marks the required fields and binds five error icons
 * to validation bindings, so the Finish button is disabled while any icon shows. It also sets up
 * the zip lookup and the editable pay type, tax and deduction tables, then hides every
 * state-specific field. setupAutoComplete() adds a taxState listener that swaps in a state tax
 * agent and its withholding info, writes both to the employee, and redraws the state fields
 * through showStateTaxFields(). saveEmployee() copies every control into the shared employee
 * object and pushes the visible state fields back through the agent, so employee must be set
 * before either of those two methods runs.
 */
package view;

import base.DeductionMethod;
import base.FilingStatus;
import base.PayPeriod;
import base.PayRateTypeEnum;
import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.CompanyTaxCategoryDao;
import entity.EmployeeDao;
import entity.PostalCode;
import entity.StateDao;

import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;

import log.PrsLogger;

import math.Decimal;

import model.AddressHelper;
import model.EmployeeDeductionCategoryModel;
import model.EmployeePayTypeModel;
import model.EmployeeTaxCategoryModel;
import model.GLB;

import sbm.javafx.scene.control.MaskTextField;
import sbm.javafx.scene.control.cell.PrsTextTableCell;
import sbm.javafx.scene.image.VectorImageView;

import tax.IStateTaxAgent;
import tax.StateTaxFactory;
import tax.StateTaxWithholdInfo;

import util.Utils;

/**
 * Base class for Employee Info UI (General Usage)
 */
public abstract class EmployeeAbstractDialogController implements IEditDialog {

    @FXML
    protected ResourceBundle resources;
    @FXML
    protected URL location;
    @FXML
    protected DialogPane employeeEditPane;
    @FXML
    protected TextField firstName;
    @FXML
    protected TextField middleName;
    @FXML
    protected TextField lastName;
    @FXML
    protected TextField address1;
    @FXML
    protected TextField address2;
    @FXML
    protected TextField city;
    @FXML
    protected TextField zipCode;
    @FXML
    protected ComboBox<String> stateChoice;
    @FXML
    protected MaskTextField ssn;
    @FXML
    protected MaskTextField dateOfBirth;
    @FXML
    protected MaskTextField phoneNumber;
    @FXML
    protected MaskTextField faxNumber;
    @FXML
    protected TextField email;
    @FXML
    protected TextArea memo;
    @FXML
    protected CheckBox inactive;

    // Tax Page
    @FXML
    protected ChoiceBox<String> filingStatus;
    /**
     * Offers 0 to 10 allowances and is disabled whenever w4New is ticked, through a binding made
     * in initialize.
     */
    @FXML
    protected ComboBox<Integer> allowance;
    @FXML
    protected ChoiceBox<String> payFrequency;
    @FXML
    protected TextField additionalFederalWithholding;
    @FXML
    protected CheckBox statutoryEmployee;
    @FXML
    protected CheckBox retirementPlan;
    @FXML
    protected CheckBox w4New;
    @FXML
    protected CheckBox w4Step2Checked;
    @FXML
    protected TextField w4Step3Amt;
    @FXML
    protected TextField w4Step4aAmt;
    @FXML
    protected TextField w4Step4bAmt;
    /**
     * Its selection listener, added in setupAutoComplete, picks the state tax agent. That agent
     * decides which of the generic label/field slots below become visible.
     */
    @FXML
    protected ComboBox<String> taxState;
    @FXML
    protected TextField additionalStateWithholding;

    /**
     * Generic label/field slots filled per tax state by showStateTaxFields. Slots 3, 6 and 9 are
     * combo boxes with a list of items and a chosen value. Slots 4, 5, 7, 8 and 10 are text fields
     * with a field type and prompt. All eight start hidden.
     */
    @FXML
    protected Label label3;
    @FXML
    protected ComboBox<String> field3;
    @FXML
    protected Label label4;
    @FXML
    protected TextField field4;
    @FXML
    protected Label label5;
    @FXML
    protected TextField field5;
    @FXML
    protected Label label6;
    @FXML
    protected ComboBox<String> field6;
    @FXML
    protected Label label7;
    @FXML
    protected TextField field7;
    @FXML
    protected Label label8;
    @FXML
    protected TextField field8;
    /**
     * Slots 9 and 10, taxMsg and tab6icon are private, so subclasses can reach them only through
     * the methods of this class.
     */
    @FXML
    private Label label9;
    @FXML
    private ComboBox<String> field9;
    @FXML
    private Label label10;
    @FXML
    private TextField field10;

    // Special Withholding
    @FXML
    protected CheckBox zeroFederal;
    /**
     * The four zero-withholding boxes also drive taxMsg, which stays visible while any one of them
     * is ticked.
     */
    @FXML
    protected CheckBox zeroState;
    @FXML
    protected CheckBox zeroSSMEmployee;
    @FXML
    protected CheckBox zeroSSMEmployer;

    // Pay Types
    @FXML
    protected TableView<EmployeePayTypeModel> payTypeTable;
    @FXML
    protected TableColumn<EmployeePayTypeModel, Boolean> payTypeSelected;
    @FXML
    protected TableColumn<EmployeePayTypeModel, String> payTypeName;
    @FXML
    protected TableColumn<EmployeePayTypeModel, String> rateType;
    @FXML
    protected TableColumn<EmployeePayTypeModel, String> payRate;

    // Taxes
    @FXML
    protected TableView<EmployeeTaxCategoryModel> taxesTable;
    @FXML
    protected TableColumn<EmployeeTaxCategoryModel, Boolean> taxSelected;
    @FXML
    protected TableColumn<EmployeeTaxCategoryModel, String> taxTitle;

    // Deductions
    @FXML
    protected TableView<EmployeeDeductionCategoryModel> deductionTable;
    @FXML
    protected TableColumn<EmployeeDeductionCategoryModel, Boolean> deductionSelected;
    @FXML
    protected TableColumn<EmployeeDeductionCategoryModel, String> deductionTitle;
    @FXML
    protected TableColumn<EmployeeDeductionCategoryModel, String> deductionType;
    @FXML
    protected TableColumn<EmployeeDeductionCategoryModel, String> deductionAmount;

    // Direct Deposit
    @FXML
    protected CheckBox isDirectDeposit;
    @FXML
    protected ChoiceBox<String> bankAccountType;
    @FXML
    protected TextField bankRoutingNumber;
    @FXML
    protected TextField bankAccountNumber;
    /**
     * The only writer here is the routing-number listener. It sets the text on an invalid number
     * and clears it on a valid one, and leaves it unchanged while the field is empty.
     */
    @FXML
    protected Label errorMsg;

    @FXML
    private Label taxMsg;

    // Accrued Hours
    @FXML
    protected ComboBox<String> sickHourMethod;
    @FXML
    protected TextField sickHoursAccrualRate;
    @FXML
    protected TextField maxSickHoursPerYear;
    @FXML
    protected ComboBox<String> vacationHourMethod;
    @FXML
    protected TextField vacationHoursAccrualRate;
    @FXML
    protected TextField maxVacationHoursPerYear;

    // Error Flag Icons
    @FXML
    protected VectorImageView tab1icon;
    /**
     * Each tab icon is bound to a validation binding in initialize. The Finish button's disable
     * property is the OR of these icons and tab1icon, so any visible icon blocks saving.
     */
    @FXML
    protected VectorImageView tab2icon;
    @FXML
    protected VectorImageView tab3icon;
    @FXML
    protected VectorImageView tab5icon;
    @FXML
    private VectorImageView tab6icon;

    private static PrsLogger logger = PrsLogger.getLogger(EmployeeAbstractDialogController.class);

    /**
     * Stays null while a new employee is being added, which the zip listener checks before it
     * defaults the tax state. saveEmployee and the taxState listener dereference it, so a subclass
     * must assign it before either runs.
     */
    protected EmployeeDao employee = null;

    /**
     * The extractor makes the list fire update events when a row's pay rate or selected flag
     * changes, not only on add or remove, so the tab3icon binding recomputes as the user edits a
     * rate.
     */
    protected ObservableList<EmployeePayTypeModel> payTypes = FXCollections.observableArrayList(
            param -> new Observable[]{param.payRateProperty(), param.selectedProperty()});

    /**
     * Has no extractor, so bindings on this list see only structural changes, not edits inside a
     * row.
     */
    protected ObservableList<EmployeeTaxCategoryModel> taxCategories = FXCollections.observableArrayList();

    /**
     * Like payTypes, the extractor reports changes to deduction value and selection, which keeps
     * the tab5icon binding current.
     */
    protected ObservableList<EmployeeDeductionCategoryModel> deductionCategories = FXCollections.observableArrayList(
            param -> new Observable[]{param.deductionValueProperty(), param.selectedProperty()});

    /**
     * One list object is shared by taxState and stateChoice, so both combos show the same
     * abbreviations. It is filled once from the database in initialize.
     */
    private ObservableList<String> stateAbbrevs = FXCollections.observableArrayList();

    /**
     * Both are replaced together when the tax state changes. info stays null when the factory has
     * no agent for a state, and that null is the signal showStateTaxFields uses to hide every
     * state slot.
     */
    protected IStateTaxAgent stateTaxAgent = null;
    protected StateTaxWithholdInfo stateTaxWithholdInfo = null;

    /**
     * saveEmployee stores the selected index, not the text, so the order of this list is the
     * stored code. For example "Fixed Per Paycheck" is saved as 2, the blank entry as 0, and no
     * selection as -1.
     */
    private ObservableList<String> hourMethods = FXCollections.observableArrayList(
            "",
            "Per Hour Worked",
            "Fixed Per Paycheck",
            "Variable");

    //
    // NOTE: should only be called from fxml once objects are created
    //
    @FXML
    void initialize() {
        // FXMLLoader calls this method after injecting the @FXML fields. The asserts run only when
        // the JVM has assertions enabled, so otherwise a missing fx:id shows up later as a
        // NullPointerException.
        assert employeeEditPane != null : "fx:id=\"employeeEditPane\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert firstName != null : "fx:id=\"firstName\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert middleName != null : "fx:id=\"middleName\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert lastName != null : "fx:id=\"lastName\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert city != null : "fx:id=\"city\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert zipCode != null : "fx:id=\"zipCode\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert stateChoice != null : "fx:id=\"stateChoice\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert ssn != null : "fx:id=\"ssn\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert dateOfBirth != null : "fx:id=\"dateOfBirth\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert phoneNumber != null : "fx:id=\"phoneNumber\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert faxNumber != null : "fx:id=\"faxNumber\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert memo != null : "fx:id=\"memo\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert inactive != null : "fx:id=\"inactive\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert filingStatus != null : "fx:id=\"filingStatus\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert allowance != null : "fx:id=\"allowance\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert payFrequency != null : "fx:id=\"payFrequency\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert additionalFederalWithholding != null : "fx:id=\"additionalFederalWithholding\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert statutoryEmployee != null : "fx:id=\"statutoryEmployee\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert retirementPlan != null : "fx:id=\"retirementPlan\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert taxState != null : "fx:id=\"taxState\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert additionalStateWithholding != null : "fx:id=\"additionalStateWithholding\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert field3 != null : "fx:id=\"field3\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert label3 != null : "fx:id=\"label3\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert label4 != null : "fx:id=\"label4\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert field4 != null : "fx:id=\"field4\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert label5 != null : "fx:id=\"label5\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert field5 != null : "fx:id=\"field5\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert label6 != null : "fx:id=\"label6\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert field6 != null : "fx:id=\"field6\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert label7 != null : "fx:id=\"label7\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert field7 != null : "fx:id=\"field7\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert label8 != null : "fx:id=\"label8\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert field8 != null : "fx:id=\"field8\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert label9 != null : "fx:id=\"label9\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
        assert field9 != null : "fx:id=\"field9\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
        assert label10 != null : "fx:id=\"label10\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
        assert field10 != null : "fx:id=\"field10\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
        assert zeroFederal != null : "fx:id=\"zeroFederal\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert zeroState != null : "fx:id=\"zeroState\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert zeroSSMEmployee != null : "fx:id=\"zeroSSMEmployee\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert zeroSSMEmployer != null : "fx:id=\"zeroSSMEmployer\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert payTypeTable != null : "fx:id=\"payTypeTable\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert payTypeSelected != null : "fx:id=\"payTypeSelected\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert taxesTable != null : "fx:id=\"taxexTable\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert taxSelected != null : "fx:id=\"taxSelected\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert taxTitle != null : "fx:id=\"taxTitle\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert deductionTable != null : "fx:id=\"deductionTable\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert deductionSelected != null : "fx:id=\"deductionSelected\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert deductionTitle != null : "fx:id=\"deductionTitle\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert deductionType != null : "fx:id=\"deductionType\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert deductionAmount != null : "fx:id=\"deductionAmount\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert isDirectDeposit != null : "fx:id=\"isDirectDeposit\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert bankAccountType != null : "fx:id=\"bankAccountType\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert bankRoutingNumber != null : "fx:id=\"bankRoutingNumber\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert bankAccountNumber != null : "fx:id=\"bankAccountNumber\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert errorMsg != null : "fx:id=\"errorMsg\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert taxMsg != null : "fx:id=\"taxMsg\" was not injected: check your FXML file 'EmployeeEditDialog.fxml'.";
        assert tab1icon != null : "fx:id=\"tab1icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert tab2icon != null : "fx:id=\"tab2icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert tab3icon != null : "fx:id=\"tab3icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert tab5icon != null : "fx:id=\"tab5icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert tab6icon != null : "fx:id=\"tab6icon\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert maxVacationHoursPerYear != null : "fx:id=\"maxVacationHoursPerYear\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert maxSickHoursPerYear != null : "fx:id=\"maxSickHoursPerYear\" was not injected: check your FXML file 'EmployeeInfoDialog.fxml'.";
        assert sickHoursAccrualRate != null : "fx:id=\"sickHoursAccrualRate\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert vacationHoursAccrualRate != null : "fx:id=\"vacationHoursAccrualRate\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert sickHourMethod != null : "fx:id=\"sickHourMethod\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";
        assert vacationHourMethod != null : "fx:id=\"vacationHourMethod\" was not injected: check your FXML file 'EmployeeAddDialog.fxml'.";

        // The Finish button is the dialog's OK button. Turning off its default-button role keeps
        // the Enter key from submitting the dialog while fields are being edited.
        Button okButton = (Button) employeeEditPane.lookupButton(ButtonType.FINISH);
        okButton.setDefaultButton(false);
        okButton.getStyleClass().add("button_sbm_action");

        // Demo Tab
        UiHelper.setRequired(firstName);
        UiHelper.setRequired(lastName);
        // The SSN requirement is given a length of 9, the count of digits in a Social Security
        // number.
        UiHelper.setRequired(ssn, 9);
        UiHelper.setRequired(payFrequency);
        UiHelper.setRequired(taxState);
        UiHelper.setRequired(filingStatus);

        // Address tab
        UiHelper.setRequired(address1);
        UiHelper.setRequired(city);
        UiHelper.setRequired(stateChoice);
        UiHelper.setRequired(zipCode);

        // Disable OK if any of the error icons are being shown.
        okButton.disableProperty().bind(
                tab1icon.visibleProperty().or(
                        tab2icon.visibleProperty().or(
                                tab3icon.visibleProperty().or(
                                        tab5icon.visibleProperty().or(
                                                tab6icon.visibleProperty()
                                        )))));

        // Demo tab bindings
        EmployeeRequiredBinding demoBinding = new EmployeeRequiredBinding(this);
        tab1icon.visibleProperty().bind(demoBinding);

        // Address and Tax tab bindings
        EmployeeRequiredFieldsBinding addressBinding = new EmployeeRequiredFieldsBinding(this);
        tab2icon.visibleProperty().bind(addressBinding);

        // Direct Deposit bindings
        DirectDepositRoutingBinding directDepositBinding = new DirectDepositRoutingBinding(this);
        tab6icon.visibleProperty().bind(directDepositBinding);
        // Checks the routing number as it is typed, in addition to the tab6icon binding, so the
        // message below the field updates on each keystroke once text is present.
        bankRoutingNumber.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!Utils.isEmpty(newValue)) {
                if (!Utils.isValidRoutingNumber(bankRoutingNumber.getText())) {
                    errorMsg.setText("Invalid Routing Number");
                } else {
                    errorMsg.setText("");
                }
            }
        });
        // These five fields carry money amounts. saveEmployee later turns their text into decimals
        // with Utils.stringToDecimal.
        UiHelper.setCurrencyField(additionalFederalWithholding);
        UiHelper.setCurrencyField(additionalStateWithholding);
        UiHelper.setCurrencyField(w4Step3Amt);
        UiHelper.setCurrencyField(w4Step4aAmt);
        UiHelper.setCurrencyField(w4Step4bAmt);

        // Set City and State when a valid zip is entered.
        zipCode.textProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue == null) {
                return;
            }
            // The lookup runs only at exactly five characters. Typing "9021" does nothing, and the
            // fifth digit of "90210" triggers findPostalCode, which then overwrites city and
            // state.
            if (newValue.length() == 5) {
                PostalCode postalCode = AddressHelper.getInstance().findPostalCode(newValue);
                if (postalCode != null) {
                    city.setText(postalCode.getCity());
                    stateChoice.setValue(postalCode.getState());
                    // The tax state is defaulted only when adding, that is when employee is null,
                    // and only when no tax state is chosen yet. Editing an existing employee never
                    // changes the tax state from the zip.
                    if (Utils.isEmpty(taxState.getValue()) && employee == null) {
                        // When adding the employee, set the tax state (default)
                        taxState.setValue(postalCode.getState());
                    }
                }
            }
        });

        //
        // Pay Types Table
        //
        payTypeSelected.setCellValueFactory(param -> param.getValue().selectedProperty());
        payTypeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(payTypeSelected));
        payTypeSelected.setEditable(true);
        payTypeSelected.setSortable(false);
        payTypeName.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
        rateType.setCellValueFactory(new PropertyValueFactory<>("rateType"));
        payRate.setCellValueFactory(param -> param.getValue().payRateProperty());
        payRate.setCellFactory(
                new PrsTextTableCell.Builder<EmployeePayTypeModel, String>()
                        .withAlignment(Pos.CENTER_RIGHT)
                        .onCommit((column, target, value) -> {
                            String rateValue = null;
                            // A numeric entry is rounded to four decimals, half up, so "12.34567"
                            // is stored as "12.3457". Any other text keeps the row's current rate,
                            // which makes a typo revert instead of clearing the value.
                            value = value.trim();
                            if (Utils.isNumeric(value)) {
                                rateValue = Decimal.of(value).setScale(4, RoundingMode.HALF_UP).toString();
                            } else {
                                rateValue = target.payRateProperty().get();
                            }
                            target.setPayRate(rateValue);
                        })
                        .withValidator((column, provider, value) -> {
                            // Only selected rows are checked, and a Variable rate may stay empty.
                            // A selected hourly row with "0" or blank fails as "Pay Rate
                            // Required", while an unselected row never fails.
                            if (provider.isSelected()) {
                                if (!PayRateTypeEnum.Variable.desc.equals(provider.getRateType())) {
                                    // Variable pay rate is ok at time of add
                                    if (!Utils.isNumericPositive(value)) {
                                        return "Pay Rate Required";
                                    }
                                }
                            }
                            return null;
                        })
                        .addDependency(EmployeePayTypeModel::selectedProperty)
                        .build(payTypeTable, payRate));

        //
        // Taxes Table
        //
        taxSelected.setCellValueFactory(param -> param.getValue().isTaxSelected());
        taxSelected.setCellFactory(CheckBoxTableCell.forTableColumn(taxSelected));
        taxSelected.setEditable(true);
        taxSelected.setSortable(false);
        taxTitle.setCellValueFactory(new PropertyValueFactory<>("taxTitle"));
        // Each row's disable state is bound to a TableRowItemBinding built from this controller
        // and the row, so a locked row cannot have its checkbox toggled.
        taxesTable.setRowFactory(param -> {
            TableRow row = new TableRow();
            row.disableProperty().bind(new TableRowItemBinding(this, row));
            return row;
        });

        //
        // Deduction Table
        //
        deductionSelected.setCellValueFactory(param -> param.getValue().isSelected());
        deductionSelected.setCellFactory(CheckBoxTableCell.forTableColumn(deductionSelected));
        deductionSelected.setEditable(true);
        deductionSelected.setSortable(false);
        deductionTitle.setCellValueFactory(new PropertyValueFactory<>("deductionTitle"));
        deductionType.setCellValueFactory(new PropertyValueFactory<>("deductionType"));
        deductionAmount.setCellValueFactory(param -> param.getValue().deductionValueProperty());
        deductionAmount.setCellFactory(
                new PrsTextTableCell.Builder<EmployeeDeductionCategoryModel, String>()
                        .withAlignment(Pos.CENTER_RIGHT)
                        .withFormatterSupplier(UiHelper.decimalFormatterSupplier())
                        .withValidator((column, model, value) -> {
                            // Check deduction value
                            if (model.isSelected().get()) {
                                // The deduction type text must match a DeductionMethod constant
                                // name. Only selected rows whose method is not Variable need a
                                // positive number.
                                DeductionMethod deductionMethod = DeductionMethod.valueOf(model.getDeductionType());
                                if (deductionMethod != null) {
                                    // Variable deduction value is ok at time of add
                                    if (deductionMethod != DeductionMethod.Variable) {
                                        if (!Utils.isNumericPositive(value)) {
                                            return "Deduction Value Required";
                                        }
                                    }
                                }
                            }
                            return null;
                        })
                        .addDependency(EmployeeDeductionCategoryModel::selectedProperty)
                        .onCommit((column, target, value) -> {
                            String deductionValue = null;
                            value = value.trim();
                            if (Utils.isNumeric(value)) {
                                deductionValue = Decimal.of(value).setScale(4, RoundingMode.HALF_UP).toString();
                            } else {
                                deductionValue = target.deductionValueProperty().get();
                            }
                            target.setDeductionValue(deductionValue);
                        })
                        .build(deductionTable, deductionAmount));

        // Recomputes on each payTypes change, including the extractor updates. The icon shows
        // while at least one row reports an invalid rate, and an empty list leaves it hidden.
        tab3icon.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            return payTypes.stream().anyMatch(payType -> !payType.isRateValid());
        }, payTypes));

        // Works like tab3icon but for deductions: the icon shows while any deduction row reports
        // an invalid value.
        tab5icon.visibleProperty().bind(Bindings.createBooleanBinding(() -> {
            return deductionCategories.stream().anyMatch(deductionCategory -> !deductionCategory.isDeductionValueValid());
        }, deductionCategories));

        // These listeners only log icon changes at debug level and have no effect on the UI.
        tab5icon.visibleProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("tab5icon is " + (newValue ? "visible" : "not visible"));
        });
        tab3icon.visibleProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("tab3icon is " + (newValue ? "visible" : "not visible"));
        });

        // Setup Tax options
        filingStatus.setItems(FXCollections.observableArrayList(FilingStatus.getFederalFilingStatus()));
        filingStatus.setValue(FilingStatus.Single.getDesc());

        allowance.setEditable(false);
        allowance.setConverter(new IntegerOrZeroConverter(this));
        allowance.setItems(FXCollections.observableArrayList(
                0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
        allowance.setValue(1);
        allowance.disableProperty().bind(w4New.selectedProperty());

        payFrequency.setItems(FXCollections.observableArrayList(PayPeriod.getDescriptions()));
        payFrequency.setValue(GLB.COMPANY.getPayFrequency());

        // Only show special withholding tax message if a taxes are zeroed out.
        taxMsg.visibleProperty().bind(
                zeroFederal.selectedProperty().or(
                        zeroState.selectedProperty().or(
                                zeroSSMEmployee.selectedProperty().or(
                                        zeroSSMEmployer.selectedProperty()))));

        // The state list comes from the database on every initialize call and fills the shared
        // stateAbbrevs list used by both state combos.
        DbService.getInstance().findStates().forEach((StateDao stateDao) -> {
            stateAbbrevs.add(stateDao.getStateAbbrev());
        });
        taxState.setItems(stateAbbrevs);
        stateChoice.setItems(stateAbbrevs);

        // Hide the state-specific fields
        label3.setText(null);
        field3.setVisible(false);
        label4.setText(null);
        field4.setText(null);
        field4.setVisible(false);
        label5.setText(null);
        field5.setText(null);
        field5.setVisible(false);
        label6.setText(null);
        field6.setValue(null);
        field6.setVisible(false);
        label7.setText(null);
        field7.setText(null);
        field7.setVisible(false);
        label8.setText(null);
        field8.setText(null);
        field8.setVisible(false);
        label9.setText(null);
        field9.setValue(null);
        field9.setVisible(false);
        label10.setText(null);
        field10.setText(null);
        field10.setVisible(false);

        additionalStateWithholding.setText(null);
        additionalStateWithholding.setDisable(true);


        bankAccountType.setItems(FXCollections.observableArrayList(
                "Checking",
                "Savings"));
        // The three bank controls are enabled only while the direct deposit box is ticked.
        // saveEmployee still reads their values whether or not they are enabled.
        bankAccountNumber.disableProperty().bind(isDirectDeposit.selectedProperty().not());
        bankAccountType.disableProperty().bind(isDirectDeposit.selectedProperty().not());
        bankRoutingNumber.disableProperty().bind(isDirectDeposit.selectedProperty().not());

        vacationHoursAccrualRate.textProperty().addListener((observable, oldValue, newValue) -> {
            // Accepts digits with an optional point and up to four decimals. "8.25", "8." and ""
            // pass, while "8.12345" or "a" put back the previous text, so the field can never hold
            // an invalid number.
            if (!newValue.matches("\\d*([\\.]\\d{0,4})?")) {
                vacationHoursAccrualRate.setText(oldValue);
            }
        });
        maxVacationHoursPerYear.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*([\\.]\\d{0,4})?")) {
                maxVacationHoursPerYear.setText(oldValue);
            }
        });
        sickHoursAccrualRate.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*([\\.]\\d{0,4})?")) {
                sickHoursAccrualRate.setText(oldValue);
            }
        });
        maxSickHoursPerYear.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("\\d*([\\.]\\d{0,4})?")) {
                maxSickHoursPerYear.setText(oldValue);
            }
        });

        // Both method combos share the hourMethods list, so their indexes mean the same thing when
        // saved.
        vacationHourMethod.setItems(hourMethods);
        sickHourMethod.setItems(hourMethods);
    }

    //
    // Tax table item binding: true when the tax is inactive or one of the mandatory federal taxes
    //
    static boolean isMandatoryTax(ObjectProperty<EmployeeTaxCategoryModel> model) {
        // A missing property, a missing row item, a null id or a tax unknown to GLB all give
        // false, so such rows are treated as not mandatory.
        if (model == null || model.get() == null) {
            return false;
        }
        Integer taxId = model.get().getTaxId();
        CompanyTaxCategoryDao companyTaxCategory = GLB.getTaxById(taxId);
        if (taxId == null || companyTaxCategory == null) {
            return false;
        }
        // True for any inactive company tax and for the five fixed federal taxes: federal income,
        // and Social Security and Medicare for both employee and employer.
        if (!companyTaxCategory.getIsTaxActive() ||
                taxId == TaxBaseCategory.FederalIncomeTax.ID ||
                taxId == TaxBaseCategory.SSTaxEmployee.ID ||
                taxId == TaxBaseCategory.SSTaxEmployer.ID ||
                taxId == TaxBaseCategory.MedicareTaxEmployee.ID ||
                taxId == TaxBaseCategory.MedicareTaxEmployer.ID) {
            return true;
        }
        return false;
    }

    protected final void setupAutoComplete() {
        // Must run after employee is set, because every selection change writes to it. Calling it
        // twice would add a second listener and repeat the work on each change.
        taxState.getSelectionModel().selectedItemProperty().addListener((ov, prevChoice, currChoice) -> {
            if (prevChoice != currChoice) {
                // A switch away from a state that already had an agent clears the stored state
                // filing status and both state info values. This keeps settings from the old state
                // from carrying over to the new one.
                if (prevChoice != null && stateTaxWithholdInfo != null && stateTaxAgent != null) {
                    // User selected a different state after initializing. Reset field values.
                    employee.setStateFilingStatus(null);
                    employee.setStateInfo1(null);
                    employee.setStateInfo2(null);
                }

                String state = currChoice;
                // An empty choice leaves the current agent and info as they are. A non-empty one
                // asks the factory for that state's agent and, if there is one, its initial
                // withholding info.
                if (!Utils.isEmpty(state)) {
                    logger.info("state=" + state);
                    stateTaxWithholdInfo = null;
                    stateTaxAgent = StateTaxFactory.getInstance().makeStateTax(state);
                    if (stateTaxAgent != null) {
                        stateTaxWithholdInfo = stateTaxAgent.initStateTaxWithholdInfoImpl();
                    }
                }
                // Must always update the state name
                employee.setIncomeTaxState(currChoice);
                // The new state's initial values are saved into the employee straight away. The
                // slots shown next then reflect what would be stored.
                if (stateTaxAgent != null) {
                    // Persist initialized values.
                    stateTaxAgent.saveStateTaxWithholdInfoImpl(employee, stateTaxWithholdInfo);
                }
                showStateTaxFields();
            }
        });
        // Additional tax settings
        UiHelper.setAutoComplete(taxState);

        // Address tab
        UiHelper.setAutoComplete(stateChoice);

        // The state combos at slots 6 and 9 get autocomplete with a pattern that has a %s
        // placeholder and allows leading digits before the matched text.
        UiHelper.setAutoComplete(field6, "\\d* %s.*");
        UiHelper.setAutoComplete(field9, "\\d* %s.*");
    }

    protected final void showStateTaxFields() {
        // With no info, additional state withholding is disabled and every slot below is hidden.
        // With info, each slot is shown only when its label is non-null, so a state with labels 3
        // and 4 shows exactly two slots.
        additionalStateWithholding.setDisable(stateTaxWithholdInfo == null);
        if (stateTaxWithholdInfo != null && stateTaxWithholdInfo.getLabel3() != null) {
            label3.setText(stateTaxWithholdInfo.getLabel3());
            field3.setVisible(true);
            field3.setItems(FXCollections.observableArrayList(stateTaxWithholdInfo.getField3()));
            field3.setValue(stateTaxWithholdInfo.getField3Value());
        } else {
            // Hiding a slot clears only its label, not the field's value. Stale values are
            // harmless because saveEmployee reads only visible fields.
            label3.setText(null);
            field3.setVisible(false);
        }

        if (stateTaxWithholdInfo != null && stateTaxWithholdInfo.getLabel4() != null) {
            label4.setText(stateTaxWithholdInfo.getLabel4());
            // For text slots the field type is set before the text. This lets UiHelper configure
            // the field for that slot's kind of input before the stored value goes in.
            UiHelper.setFieldType(stateTaxWithholdInfo.getField4Type(), field4);
            field4.setVisible(true);
            field4.setPromptText(stateTaxWithholdInfo.getPrompt4());
            field4.setText(stateTaxWithholdInfo.getField4());
        } else {
            label4.setText(null);
            field4.setVisible(false);
        }

        if (stateTaxWithholdInfo != null && stateTaxWithholdInfo.getLabel5() != null) {
            label5.setText(stateTaxWithholdInfo.getLabel5());
            UiHelper.setFieldType(stateTaxWithholdInfo.getField5Type(), field5);
            field5.setVisible(true);
            field5.setPromptText(stateTaxWithholdInfo.getPrompt5());
            field5.setText(stateTaxWithholdInfo.getField5());
        } else {
            label5.setText(null);
            field5.setVisible(false);
        }

        if (stateTaxWithholdInfo != null && stateTaxWithholdInfo.getLabel6() != null) {
            label6.setText(stateTaxWithholdInfo.getLabel6());
            field6.setVisible(true);
            field6.setItems(FXCollections.observableArrayList(stateTaxWithholdInfo.getField6()));
            field6.setValue(stateTaxWithholdInfo.getField6Value());
        } else {
            label6.setText(null);
            field6.setVisible(false);
        }

        if (stateTaxWithholdInfo != null && stateTaxWithholdInfo.getLabel7() != null) {
            label7.setText(stateTaxWithholdInfo.getLabel7());
            UiHelper.setFieldType(stateTaxWithholdInfo.getField7Type(), field7);
            field7.setVisible(true);
            field7.setPromptText(stateTaxWithholdInfo.getPrompt7());
            field7.setText(stateTaxWithholdInfo.getField7());
        } else {
            label7.setText(null);
            field7.setVisible(false);
        }

        if (stateTaxWithholdInfo != null && stateTaxWithholdInfo.getLabel8() != null) {
            label8.setText(stateTaxWithholdInfo.getLabel8());
            UiHelper.setFieldType(stateTaxWithholdInfo.getField8Type(), field8);
            field8.setVisible(true);
            field8.setPromptText(stateTaxWithholdInfo.getPrompt8());
            field8.setText(stateTaxWithholdInfo.getField8());
        } else {
            label8.setText(null);
            field8.setVisible(false);
        }

        if (stateTaxWithholdInfo != null && stateTaxWithholdInfo.getLabel9() != null) {
            label9.setText(stateTaxWithholdInfo.getLabel9());
            field9.setVisible(true);
            field9.setItems(FXCollections.observableArrayList(stateTaxWithholdInfo.getField9()));
            field9.setValue(stateTaxWithholdInfo.getField9Value());
        } else {
            label9.setText(null);
            field9.setVisible(false);
        }

        if (stateTaxWithholdInfo != null && stateTaxWithholdInfo.getLabel10() != null) {
            label10.setText(stateTaxWithholdInfo.getLabel10());
            UiHelper.setFieldType(stateTaxWithholdInfo.getField10Type(), field10);
            field10.setVisible(true);
            field10.setPromptText(stateTaxWithholdInfo.getPrompt10());
            field10.setText(stateTaxWithholdInfo.getField10());
        } else {
            label10.setText(null);
            field10.setVisible(false);
        }
    }

    /**
     * Save data to the mutable EmployeeDao object
     */
    protected final void saveEmployee() {
        // Copies every control into employee with no validation of its own. It relies on the
        // disabled Finish button to keep invalid input out, and it needs employee to be non-null.
        this.employee.setFirstName(firstName.getText());
        this.employee.setMiddleName(middleName.getText());
        this.employee.setLastName(lastName.getText());

        this.employee.setAddress1(address1.getText());
        this.employee.setAddress2(address2.getText());
        this.employee.setCity(city.getText());
        this.employee.setState(stateChoice.getValue());
        this.employee.setZipCode(zipCode.getText());

        this.employee.setSocialSecurityNumber(ssn.getText());
        this.employee.setEmail(email.getText());
        // Phone and fax are stored from getPlainText, while the SSN is stored from getText.
        this.employee.setPhoneNumber(phoneNumber.getPlainText());
        this.employee.setFaxNumber(faxNumber.getPlainText());
        this.employee.setEmployeeMemo(memo.getText());
        this.employee.setEmployeeStatus(inactive.isSelected()? "Inactive" : "Active");

        // Direct Deposit
        this.employee.setIsDirectDeposit(isDirectDeposit.isSelected());
        this.employee.setBankAccountType(bankAccountType.getValue());
        this.employee.setBankAccountNumber(bankAccountNumber.getText());
        this.employee.setBankRoutingNumber(bankRoutingNumber.getText());

        // Accrued Hours
        this.employee.setVacationHourAccrualMethod(vacationHourMethod.getSelectionModel().getSelectedIndex());
        this.employee.setVacationHourAccrualRate(Utils.stringToRate(vacationHoursAccrualRate.getText()));
        this.employee.setVacationHoursMaxPerYear(Utils.stringToRate(maxVacationHoursPerYear.getText()));
        this.employee.setSickHourAccrualMethod(sickHourMethod.getSelectionModel().getSelectedIndex());
        this.employee.setSickHourAccrualRate(Utils.stringToRate(sickHoursAccrualRate.getText()));
        this.employee.setSickHoursMaxPerYear(Utils.stringToRate(maxSickHoursPerYear.getText()));



        // Tax Page
        this.employee.setIsZeroEmployeeFICATaxWithholding(zeroSSMEmployee.isSelected());
        this.employee.setIsZeroEmployerFICATaxWithholding(zeroSSMEmployer.isSelected());
        this.employee.setIsZeroFederalTaxWithholding(zeroFederal.isSelected());
        this.employee.setIsZeroStateTaxWithholding(zeroState.isSelected());
        // The emptiness test uses the plain text, but the date is parsed from the full text. With
        // nothing entered, the employee's existing birth date is left unchanged.
        if (!Utils.isEmpty(dateOfBirth.getPlainText())) {
            this.employee.setDateOfBirth(Utils.stringToLocalDate(dateOfBirth.getText()));
        }

        this.employee.setPayFrequency(payFrequency.getValue());

        this.employee.setFederalAllowances(allowance.getValue());
        this.employee.setFederalTaxFilingStatus(filingStatus.getValue());
        // This repeats what the taxState listener already stored, so the saved state matches the
        // combo even if the listener never fired.
        this.employee.setIncomeTaxState(taxState.getValue());
        this.employee.setAdditionalFederalWithholding(Utils.stringToDecimal(additionalFederalWithholding.getText()));
        this.employee.setAdditionalStateWithholding(Utils.stringToDecimal(additionalStateWithholding.getText()));
        this.employee.setIsW2StatutoryEmployee(statutoryEmployee.isSelected());
        this.employee.setIsW2RetirementPlan(retirementPlan.isSelected());
        this.employee.setIsW4New(w4New.isSelected());
        this.employee.setIsW4Step2Checked(w4Step2Checked.isSelected());
        this.employee.setW4Step3Amount(Utils.stringToDecimal(w4Step3Amt.getText()));
        this.employee.setW4Step4aAmount(Utils.stringToDecimal(w4Step4aAmt.getText()));
        this.employee.setW4Step4bAmount(Utils.stringToDecimal(w4Step4bAmt.getText()));

        // Stamps the date of the change, not the time, together with the current user from GLB.
        this.employee.setUpdateTime(LocalDate.now());
        this.employee.setUpdateUser(GLB.user);

        // Tax Page: state-specific info
        // Populate field values.
        if (field3.isVisible()) {
            stateTaxWithholdInfo.setField3Value(field3.getValue());
        }
        if (field4.isVisible()) {
            stateTaxWithholdInfo.setField4(field4.getText());
        }
        if (field5.isVisible()) {
            stateTaxWithholdInfo.setField5(field5.getText());
        }
        if (field6.isVisible()) {
            stateTaxWithholdInfo.setField6Value(field6.getValue());
        }
        if (field7.isVisible()) {
            stateTaxWithholdInfo.setField7(field7.getText());
        }
        if (field8.isVisible()) {
            stateTaxWithholdInfo.setField8(field8.getText());
        }
        if (field9.isVisible()) {
            stateTaxWithholdInfo.setField9Value(field9.getValue());
        }
        if (field10.isVisible()) {
            stateTaxWithholdInfo.setField10(field10.getText());
        }
        // The agent writes the gathered state values into the employee. With no agent for the
        // state, none of the state-specific data is saved.
        if (stateTaxAgent != null) {
            stateTaxAgent.saveStateTaxWithholdInfoImpl(employee, stateTaxWithholdInfo);
        }
    }
}
