/*
 * Provides the shared controller logic behind the company add and edit dialogs, binding one form
 * to a CompanyDao and three editable category tables. The FXML loader calls initialize, which
 * configures the tables, fills the choice lists, marks required fields, builds the validation
 * binder, and attaches the zip-code, routing-number and offset-field listeners. A subclass must
 * then set company and the three item lists before calling populateForm, which copies the DAO into
 * the controls; saveForm copies them back. The SUTA and SDI values are not on the company itself
 * but on tax category DAOs found by ID in taxCategoryItems. bindStateChoice adds a listener that
 * reseeds the employee SUTA row whenever the selected state changes.
 */
package view;

import base.Consts;
import base.EmployerKind;
import base.EmploymentCode;
import base.FederalCompanyFilingType;
import base.PayPeriod;
import base.StateEnum;
import base.TaxBaseCategory;
import base.TaxJurisdictionCode;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.CompanyTaxCategoryDao;
import entity.PostalCode;
import entity.TaxSutaDao;

import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;

import jpa.DbManager;

import math.Decimal;

import model.AddressHelper;
import model.CompanyDeductionCategoryModel;
import model.CompanyPayTypeModel;
import model.CompanyTaxCategoryModel;

import sbm.javafx.scene.control.MaskTextField;

import util.Utils;

/**
 * This abstract class contains common code for Add Company and Edit Company JavaFX dialogs.
 */

public abstract class CompanyAbstractDialogController implements IEditDialog {

    /**
     * Injected by the FXML loader with the resource bundle and location the view was loaded from;
     * nothing in this class reads either.
     */
    @FXML private ResourceBundle resources;
    @FXML private URL location;
    
    @FXML protected TextField companyName;
    @FXML TextField address1;
    @FXML private TextField address2;
    @FXML TextField zipCode;
    @FXML TextField city;
    /**
     * Editable combo holding state abbreviations; its items list is stateAbbreviations, and the
     * zip-code listener and bindStateChoice both read or set its value.
     */
    @FXML protected ComboBox<String> stateChoice;
    @FXML private MaskTextField phoneNumber;
    @FXML private MaskTextField faxNumber;
    @FXML private TextField email;
    @FXML private TextField contactFirstName;
    @FXML private TextField contactLastName;

    @FXML private TextField tradeName;
    @FXML protected ChoiceBox<String> companyTypeChoice;
    @FXML private ChoiceBox<String> payFrequencyChoice;
    /**
     * Masked input; populateForm loads it through setPlainText, and it is marked required with a
     * length of 9 in initialize.
     */
    @FXML MaskTextField fein;
    @FXML private TextField stateTaxId;
    @FXML private TextField w3ControlNumber;
    @FXML private TextField w3EstablishmentNumber;

    /**
     * The four SDI fields are not stored on the company. populateForm and saveForm map them to the
     * wage base and first-quarter value of the SDIEmployee and SDIEmployer tax category DAOs.
     */
    @FXML private TextField sdiWageBaseEmployee;
    @FXML private TextField sdiRateEmployer;
    @FXML private TextField sdiRateEmployee;
    @FXML private TextField sdiWageBaseEmployer;
    @FXML private TextField otherEin;

    @FXML protected ChoiceBox<String> kindOfEmployerChoice;
    @FXML protected ChoiceBox<String> employmentCodeChoice;
    @FXML protected ChoiceBox<String> taxJurisdictionCodeChoice;
    @FXML protected ChoiceBox<String> firstFiscalMonthChoice;

    /**
     * Check boxes written straight to company booleans by saveForm; hideSsnOnPaystubs is stored
     * inverted as the SSN-on-paystub flag.
     */
    @FXML private CheckBox roundingFederalTax;
    @FXML private CheckBox roundingStateTax;
    @FXML private CheckBox stateIdOnPaystubs;
    @FXML private CheckBox hideSsnOnPaystubs;
    @FXML private CheckBox allowUnderpaidFICATax;

    /**
     * sutAccount maps to the company's SUI account number, while the four quarterly rates and the
     * wage base map to the SUTAEmployer tax category DAO.
     */
    @FXML private TextField sutAccount;
    @FXML private TextField sutRateQ1;
    @FXML private TextField sutRateQ2;
    @FXML private TextField sutRateQ3;
    @FXML private TextField sutRateQ4;
    @FXML private TextField sutWageBase;
    
    /**
     * Table of pay types whose first column is an editable check box bound to each row model's
     * selection property, so ticking a cell changes the model directly.
     */
    @FXML protected TableView<CompanyPayTypeModel> payTypes;
    @FXML private TableColumn<CompanyPayTypeModel,Boolean> payTypeSelected;
    @FXML private TableColumn<CompanyPayTypeModel,Integer> payTypeIdCol;
    @FXML private TableColumn<CompanyPayTypeModel,String> payTypeNameCol;
    @FXML private TableColumn<CompanyPayTypeModel,String> payTypeAbbreviationCol;
    @FXML private TableColumn<CompanyPayTypeModel,String> payTypeW2CodeCol;
    @FXML private TableColumn<CompanyPayTypeModel,String> rateTypeCol;
    @FXML private TableColumn<CompanyPayTypeModel,String> payRateCol;
    @FXML private TableColumn<CompanyPayTypeModel,Boolean> payTypeIsTipCol;
    @FXML private TableColumn<CompanyPayTypeModel,Boolean> payTypeNotInNetPayCol;
    
    /**
     * Tax category table; its rows are the same CompanyTaxCategoryModel objects that
     * findTaxCategoryDao searches and that bindStateChoice updates.
     */
    @FXML protected TableView<CompanyTaxCategoryModel> taxCategories;
    @FXML private TableColumn<CompanyTaxCategoryModel,Boolean> taxSelected;
    @FXML private TableColumn<CompanyTaxCategoryModel,Integer> taxIdCol;
    @FXML private TableColumn<CompanyTaxCategoryModel,String> taxTitleCol;
    @FXML private TableColumn<CompanyTaxCategoryModel,String> taxPaidByCol;
    @FXML private TableColumn<CompanyTaxCategoryModel,String> taxW2Box19Col;

    /**
     * Deduction category table, configured like the other two tables with a leading editable
     * selection column.
     */
    @FXML protected TableView<CompanyDeductionCategoryModel> deductionCategories;
    @FXML private TableColumn<CompanyDeductionCategoryModel,Boolean> deductionSelected;
    @FXML private TableColumn<CompanyDeductionCategoryModel,Integer> deductionIdCol;
    @FXML private TableColumn<CompanyDeductionCategoryModel,String> deductionTitleCol;
    @FXML private TableColumn<CompanyDeductionCategoryModel,String> deductionAbbreviationCol;
    @FXML private TableColumn<CompanyDeductionCategoryModel,String> deductionTypeCol;

    /**
     * Direct-deposit (ACH) settings, copied one to one between these controls and same-named
     * company fields.
     */
    @FXML private TextField immediateDestination;
    @FXML private TextField immediateDestinationName;
    @FXML private TextField immediateOrigin;
    @FXML private TextField immediateOriginName;
    @FXML private TextField dd5CompanyId;
    @FXML private TextField dd5CompanyName;
    @FXML private TextField dd5ODFI;
    /**
     * While unchecked, the four offset fields are disabled through bindings set at the end of
     * initialize.
     */
    @FXML private CheckBox isBalancedFile;
    @FXML private TextField offsetAccountNumber;
    @FXML private TextField offsetDescription;
    @FXML private TextField offsetId;
    @FXML private TextField offsetRoutingNumber;

    /**
     * Error labels for the three routing-number fields; the focus-loss listeners set or clear
     * them, and they are never part of the saved data.
     */
    @FXML private Label dd1Error;
    @FXML private Label dd5Error;
    @FXML private Label ddOffsetError;

    /**
     * The company being edited. It must be set by the subclass before populateForm or saveForm,
     * since both dereference it without a null check.
     */
    protected CompanyDao company = null;
    /**
     * Row lists for the three tables, null until the subclass supplies them. populateForm hands
     * them to the tables as-is, so edits in the tables land in these same lists.
     */
    protected ObservableList<CompanyPayTypeModel> payTypeItems = null;
    protected ObservableList<CompanyTaxCategoryModel> taxCategoryItems = null;
    protected ObservableList<CompanyDeductionCategoryModel> deductionCategoryItems = null;
    /**
     * Backing list for stateChoice, filled once in initialize either from the database or from
     * StateEnum.
     */
    private ObservableList<String> stateAbbreviations = FXCollections.observableArrayList();

    /**
     * Built at the end of initialize from this controller, after every control has its items and
     * required marks.
     */
    protected CompanyInvalidBinding formBinder;
    @FXML
    void initialize() 
    {
        // These checks run only when the JVM has assertions enabled; without that, a missing fx:id
        // surfaces later as a NullPointerException during the setup below.
        assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert zipCode != null : "fx:id=\"zipCode\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert city != null : "fx:id=\"city\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert stateChoice != null : "fx:id=\"stateChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payFrequencyChoice != null : "fx:id=\"payFrequencyChoice\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert phoneNumber != null : "fx:id=\"phoneNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert faxNumber != null : "fx:id=\"faxNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert contactFirstName != null : "fx:id=\"contactFirstName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert contactLastName != null : "fx:id=\"contactLastName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert tradeName != null : "fx:id=\"tradeName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert companyTypeChoice != null : "fx:id=\"companyTypeChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert stateTaxId != null : "fx:id=\"stateId\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert w3ControlNumber != null : "fx:id=\"w3ControlNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sdiWageBaseEmployee != null : "fx:id=\"sdiWageBaseEmployee\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sdiRateEmployer != null : "fx:id=\"sdiRateEmployer\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sdiRateEmployee != null : "fx:id=\"sdiRateEmployee\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sdiWageBaseEmployer != null : "fx:id=\"sdiWageBaseEmployer\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert w3EstablishmentNumber != null : "fx:id=\"w3EstablishmentNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert otherEin != null : "fx:id=\"otherEin\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert firstFiscalMonthChoice != null : "fx:id=\"firstFiscalMonthChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert roundingFederalTax != null : "fx:id=\"roundingFederalTax\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert roundingStateTax != null : "fx:id=\"roundingStateTax\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sutAccount != null : "fx:id=\"sutAccount\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sutRateQ1 != null : "fx:id=\"sutRateQ1\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sutRateQ2 != null : "fx:id=\"sutRateQ2\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sutRateQ3 != null : "fx:id=\"sutRateQ3\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sutRateQ4 != null : "fx:id=\"sutRateQ4\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert sutWageBase != null : "fx:id=\"sutWageBase\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert stateIdOnPaystubs != null : "fx:id=\"stateIdOnPaystubs\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert hideSsnOnPaystubs != null : "fx:id=\"hideSsnOnPaystubs\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert allowUnderpaidFICATax != null : "fx:id=\"allowUnderpaidFICATax\" was not injected: check your FXML file 'CompanyDialog.fxml'.";
        assert payTypeSelected != null : "fx:id=\"payTypeSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypes != null : "fx:id=\"payTypes\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeIdCol != null : "fx:id=\"payTypeIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeNameCol != null : "fx:id=\"payTypeNameCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeAbbreviationCol != null : "fx:id=\"payTypeAbbreviationCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeW2CodeCol != null : "fx:id=\"payTypeW2CodeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert rateTypeCol != null : "fx:id=\"rateTypeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payRateCol != null : "fx:id=\"payRateCol\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert payTypeIsTipCol != null : "fx:id=\"payTypeIsTipCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeNotInNetPayCol != null : "fx:id=\"payTypeNotInNetPayCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxSelected != null : "fx:id=\"taxSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxCategories != null : "fx:id=\"taxCategories\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxIdCol != null : "fx:id=\"taxIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxTitleCol != null : "fx:id=\"taxTitleCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxPaidByCol != null : "fx:id=\"taxPaidByCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxW2Box19Col != null : "fx:id=\"taxW2Box19Col\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionSelected != null : "fx:id=\"deductionSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionCategories != null : "fx:id=\"deductionCategories\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionIdCol != null : "fx:id=\"deductionIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionTitleCol != null : "fx:id=\"deductionTitleCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionAbbreviationCol != null : "fx:id=\"deductionAbbreviationCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionTypeCol != null : "fx:id=\"deductionTypeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateDestination != null : "fx:id=\"immediateDestination\" was not injected: check your FXML file 'CompanyEditDialog.fxml'.";
        assert immediateDestinationName != null : "fx:id=\"immediateDestinationName\" was not injected: check your FXML file 'CompanyEditDialog.fxml'.";
        assert immediateOrigin != null : "fx:id=\"immediateOrigin\" was not injected: check your FXML file 'CompanyEditDialog.fxml'.";
        assert immediateOriginName != null : "fx:id=\"immediateOriginName\" was not injected: check your FXML file 'CompanyEditDialog.fxml'.";
        assert dd5CompanyId != null : "fx:id=\"dd5CompanyId\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert dd5CompanyName != null : "fx:id=\"dd5CompanyName\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert dd5ODFI != null : "fx:id=\"dd5ODFI\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert isBalancedFile != null : "fx:id=\"isBalancedFile\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert offsetAccountNumber != null : "fx:id=\"offsetAccountNumber\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert offsetDescription != null : "fx:id=\"offsetDescription\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert offsetId != null : "fx:id=\"offsetId\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert offsetRoutingNumber != null : "fx:id=\"offsetRoutingNumber\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert dd1Error != null : "fx:id=\"dd1Error\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert dd5Error != null : "fx:id=\"dd5Error\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";
        assert ddOffsetError != null : "fx:id=\"ddOffsetError\" was not injected: check your FXML file 'CompanyAddDialog.fxml'.";

        // A local alias for this; every setup step below goes through it.
        CompanyAbstractDialogController controller = this;
        
        /**
         * Pay Types grid
         */

        // CheckBox
        controller.payTypeSelected.setCellValueFactory(features -> features.getValue().isPayTypeSelected());
        // CheckBoxTableCell binds the check box to the BooleanProperty returned by the value
        // factory above, so toggling a cell writes back to the row model.
        controller.payTypeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(controller.payTypeSelected));
        // Without setEditable the check boxes would only display the value and could not be
        // toggled.
        controller.payTypeSelected.setEditable(true);
        // Sorting by the selection column is turned off.
        controller.payTypeSelected.setSortable(false);

        // Descriptive
        controller.payTypeIdCol.setCellValueFactory(new PropertyValueFactory<>("payTypeId"));
        // PropertyValueFactory resolves each name by reflection to a matching property method or
        // getter on the row model; a misspelled name leaves the column blank instead of failing.
        controller.payTypeNameCol.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
        controller.payTypeAbbreviationCol.setCellValueFactory(new PropertyValueFactory<>("payTypeAbbreviation"));
        controller.payTypeW2CodeCol.setCellValueFactory(new PropertyValueFactory<>("payTypeW2Code"));
        
        // Calculated
        controller.rateTypeCol.setCellValueFactory(new PropertyValueFactory<>("rateType"));
        // Rate type and pay rate come from properties the row model computes, not from stored
        // fields of this form.
        controller.payRateCol.setCellValueFactory(new PropertyValueFactory<>("payRate"));

        // CheckBox
        controller.payTypeIsTipCol.setCellValueFactory(new PropertyValueFactory<>("isReportedTips"));
        // These two flag columns have no cell factory, so they show the default text rendering of
        // the Boolean value and cannot be edited here.
        controller.payTypeNotInNetPayCol.setCellValueFactory(new PropertyValueFactory<>("isOmittedFromNetPay"));

        // Label format
        controller.payRateCol.setStyle("-fx-alignment: CENTER-RIGHT;");
        controller.rateTypeCol.setStyle("-fx-alignment: CENTER;");
        controller.payTypeIsTipCol.setStyle("-fx-alignment: CENTER;");
        controller.payTypeNotInNetPayCol.setStyle("-fx-alignment: CENTER;");

        /**
         * Taxes grid
         */

        // CheckBox
        controller.taxSelected.setCellValueFactory(features -> features.getValue().isTaxSelected());
        // Same check-box binding as the pay type grid; bindStateChoice relies on it so that
        // setTaxSelected on a model updates the visible cell.
        controller.taxSelected.setCellFactory(CheckBoxTableCell.forTableColumn(controller.taxSelected));
        controller.taxSelected.setEditable(true);
        controller.taxSelected.setSortable(false);

        // Descriptive
        controller.taxIdCol.setCellValueFactory(new PropertyValueFactory<>("taxId"));
        controller.taxTitleCol.setCellValueFactory(new PropertyValueFactory<>("taxTitle"));

        // Calculated
        controller.taxPaidByCol.setCellValueFactory(new PropertyValueFactory<>("paidBy"));

        // CheckBox
        controller.taxW2Box19Col.setCellValueFactory(new PropertyValueFactory<>("isUsedOnW2Box19"));

        /**
         * Deductions grid
         */

        // CheckBox
        controller.deductionSelected.setCellValueFactory(features -> features.getValue().isDeductionSelected());
        // Deduction selection uses the same editable, unsortable check-box setup.
        controller.deductionSelected.setCellFactory(CheckBoxTableCell.forTableColumn(controller.deductionSelected));
        controller.deductionSelected.setEditable(true);
        controller.deductionSelected.setSortable(false);
        
        // Descriptive
        controller.deductionIdCol.setCellValueFactory(new PropertyValueFactory<>("deductionId"));
        controller.deductionTitleCol.setCellValueFactory(new PropertyValueFactory<>("deductionTitle"));

        // Calculated
        controller.deductionAbbreviationCol.setCellValueFactory(new PropertyValueFactory<>("abbreviation"));
        controller.deductionTypeCol.setCellValueFactory(new PropertyValueFactory<>("deductionMethod"));
        
        //create Employer Info 
        controller.companyTypeChoice.getItems().addAll(FederalCompanyFilingType.getFederalCompanyFilingType());
        // Both filing type and pay frequency are stored by their description strings, which is
        // what saveForm reads back through getValue.
        controller.payFrequencyChoice.getItems().addAll(PayPeriod.getDescriptions());

        //create State choice
        if(DbManager.isConnected())
        {
            // When a database connection exists, the state list comes from stored state records;
            // otherwise every StateEnum constant name is used instead.
            DbService.getInstance().findStates().forEach(s -> { 
                controller.stateAbbreviations.add(s.getStateAbbrev()); 
                });
        } 
        else 
        {
            for(StateEnum se : StateEnum.values())
            {  
                controller.stateAbbreviations.add(se.name());
            }
        }
        // setItems shares the list rather than copying it, so later additions to
        // stateAbbreviations would appear in the combo.
        controller.stateChoice.setItems(controller.stateAbbreviations);        
        
        /**
         * Employer
         */
        controller.kindOfEmployerChoice.getItems().addAll(EmployerKind.getDescriptions());
        controller.employmentCodeChoice.getItems().addAll(EmploymentCode.getDescriptions());
        controller.taxJurisdictionCodeChoice.getItems().addAll(TaxJurisdictionCode.getDescriptions());
        // Month names are stored as plain strings; saveForm writes the chosen name, not a month
        // number.
        controller.firstFiscalMonthChoice.getItems().addAll("January", 
                "February", 
                "March", 
                "April", 
                "May", 
                "June", 
                "July", 
                "August", 
                "September", 
                "October", 
                "November", 
                "December");
        // Default for new companies; populateForm replaces it with the stored value.
        controller.firstFiscalMonthChoice.setValue("January");

        // Set company required fields
        
        UiHelper.setRequired(controller.companyTypeChoice);
        // Marks each control as required for UiHelper; for example, phoneNumber is passed 10 and
        // fein is passed 9.
        UiHelper.setRequired(controller.companyName);
        UiHelper.setRequired(controller.address1);
        UiHelper.setRequired(controller.city);
        UiHelper.setRequired(controller.stateChoice);
        UiHelper.setRequired(controller.zipCode);
        UiHelper.setRequired(controller.contactFirstName);
        UiHelper.setRequired(controller.contactLastName);
        UiHelper.setRequired(controller.phoneNumber, 10);
        UiHelper.setRequired(controller.fein, 9);
        UiHelper.setRequired(controller.payFrequencyChoice);
        
        // Created after the required marks above so the binder sees fully configured controls;
        // subclasses can reach it through the protected field.
        this.formBinder = new CompanyInvalidBinding(controller);
        
        
        //zip code listen and auto fill CityState
        controller.zipCode.textProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            // The raw ChangeListener delivers Objects, so the old and new text are cast back to
            // String.
            String oldText = (String)oldValue;
            String newText = (String)newValue;
            if(newText == null)
            {
                return;
            }
            // The pattern accepts zero to five digits only; typing "12a4" fails it and restores
            // the previous text.
            if (!newText.matches("\\d{0,5}?"))
            {
                controller.zipCode.setText(oldText);
            }
            PostalCode code;
            // The lookup runs only at exactly five characters, for example "12345". When
            // AddressHelper finds a postal code, it fills city and sets the state, which also
            // fires any listener added by bindStateChoice.
            if (newText.length() == 5 && (code = AddressHelper.getInstance().findPostalCode(newText)) != null) 
            {
                controller.city.setText(code.getCity());
                controller.stateChoice.setValue(code.getState());
            }
        });
        
        // Pay by ach validation -------------------------------------------------
        
        controller.immediateDestination.focusedProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            // Validation runs only when focus leaves the field (newValue false), not on each
            // keystroke.
            if(!((Boolean)newValue))
            {
                if(!Utils.isValidRoutingNumber(controller.immediateDestination.getText()))
                {
                    controller.dd1Error.setText("Invalid Routing Number");
                    return;
                }
                controller.dd1Error.setText("");
            }
        });  
        
        // For the ODFI field the error appears only when the text is non-empty, exactly 9
        // characters long and fails the routing check. Shorter, longer or empty input clears the
        // label.
        controller.dd5ODFI.focusedProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if(!((Boolean)newValue))
            {
                String text;
                if((!Utils.isValidRoutingNumber(text = controller.dd5ODFI.getText()))
                        && !Utils.isEmpty(text)
                        && text.length() == 9)
                {
                    controller.dd5Error.setText("Invalid Routing Number");
                    return;
                }
                controller.dd5Error.setText("");
            }
        });
        
        // The offset routing number uses the same rule as the immediate destination: the label is
        // set on any failed check and cleared otherwise.
        controller.offsetRoutingNumber.focusedProperty().addListener((ChangeListener) (observable, oldValue, newValue) -> {
            if (!((Boolean)newValue)) 
            {
                if(!Utils.isValidRoutingNumber(controller.offsetRoutingNumber.getText())) 
                {
                    controller.ddOffsetError.setText("Invalid Routing Number");
                    return;
                }
                controller.ddOffsetError.setText("");
            }
        });
        
        // Each offset field's disable property is bound to the inverse of isBalancedFile, so the
        // fields follow the check box automatically; because the properties are bound, calling
        // setDisable on them would throw.
        controller.offsetRoutingNumber.disableProperty().bind(controller.isBalancedFile.selectedProperty().not());
        controller.offsetAccountNumber.disableProperty().bind(controller.isBalancedFile.selectedProperty().not());
        controller.offsetDescription.disableProperty().bind(controller.isBalancedFile.selectedProperty().not());
        controller.offsetId.disableProperty().bind(controller.isBalancedFile.selectedProperty().not());
    }

    /**
     * Retrieve data from DAO to form
     */
    
    protected final void populateForm() {
        // Requires company and taxCategoryItems to be set, and taxCategoryItems to contain
        // SUTAEmployer, SDIEmployee and SDIEmployer rows, since the DAOs found for them are
        // dereferenced without null checks.
        CompanyAbstractDialogController controller = this;
        this.companyName.setText(controller.company.getCompanyName());
        controller.address1.setText(controller.company.getAddress1());
        controller.address2.setText(controller.company.getAddress2());
        controller.city.setText(controller.company.getCity());
        controller.stateChoice.setValue(controller.company.getState());
        controller.zipCode.setText(controller.company.getZipCode());
        controller.email.setText(controller.company.getEmail());
        controller.contactFirstName.setText(controller.company.getContactFirstName());
        controller.contactLastName.setText(controller.company.getContactLastName());
        // Masked fields take the unformatted digits through setPlainText; the mask supplies the
        // display formatting.
        controller.phoneNumber.setPlainText(controller.company.getPhoneNumber());
        controller.faxNumber.setPlainText(controller.company.getFaxNumber());
        controller.payFrequencyChoice.setValue(controller.company.getPayFrequency());

        //Pay by ACH----------------------------------
        controller.immediateDestination.setText(controller.company.getImmediateDestination());
        controller.immediateDestinationName.setText(controller.company.getImmediateDestinationName());
        controller.immediateOrigin.setText(controller.company.getImmediateOrigin());
        // An empty origin name is filled with the company name on the DAO itself, not just in the
        // field, so the default is kept even if the form is never saved.
        if(Utils.isEmpty(controller.company.getImmediateOriginName())){
            controller.company.setImmediateOriginName(controller.company.getCompanyName());
        }
        controller.immediateOriginName.setText(controller.company.getImmediateOriginName());
        controller.dd5CompanyId.setText(controller.company.getDd5CompanyId());
        // Same defaulting for the batch company name: empty becomes the company name, written into
        // the DAO first.
        if(Utils.isEmpty(controller.company.getDd5CompanyName())){
            controller.company.setDd5CompanyName(controller.company.getCompanyName());
        }
        controller.dd5CompanyName.setText(controller.company.getDd5CompanyName());
        controller.dd5ODFI.setText(controller.company.getDd5ODFI());
        // Utils.bool converts the stored balanced-file value to the primitive the check box needs;
        // setting it here also enables or disables the offset fields through the bindings from
        // initialize.
        controller.isBalancedFile.setSelected(Utils.bool(controller.company.getDdIsBalancedFile()));
        controller.offsetRoutingNumber.setText(controller.company.getDdOffsetRoutingNumber());
        controller.offsetAccountNumber.setText(controller.company.getDdOffsetAccountNumber());
        controller.offsetDescription.setText(controller.company.getDdOffsetDescription());
        controller.offsetId.setText(controller.company.getDdOffsetId());
        //-------------------------------------------
        companyTypeChoice.setValue(controller.company.getFederalCompanyType());
        controller.fein.setPlainText(controller.company.getFederalEmployerIdNumber());
        controller.stateTaxId.setText(controller.company.getStateIdNumber());
        controller.tradeName.setText(controller.company.getFederalTradeName());
        controller.w3ControlNumber.setText(controller.company.getFedW3ControlNumber());
        controller.w3EstablishmentNumber.setText(controller.company.getFedW3EstablishmentNumber());
        controller.otherEin.setText(controller.company.getFedW3OtherEinUsedThisYear());
        controller.kindOfEmployerChoice.setValue(controller.company.getKindOfEmployer());
        controller.employmentCodeChoice.setValue(controller.company.getEmploymentCode());
        controller.taxJurisdictionCodeChoice.setValue(controller.company.getTaxJurisdictionCode());
        controller.firstFiscalMonthChoice.setValue(controller.company.getStateFirstFiscalMonth());
        
        // These setters take primitive booleans, so a null stored flag would fail at unboxing.
        controller.roundingFederalTax.setSelected(controller.company.getFederalDoesRounding());
        controller.roundingStateTax.setSelected(controller.company.getStateDoesRounding());
        controller.stateIdOnPaystubs.setSelected(controller.company.getIsStateIdOnPaystub());
        // Inverted mapping: a company that shows the SSN on paystubs loads with hideSsnOnPaystubs
        // unchecked, and saveForm negates it back.
        controller.hideSsnOnPaystubs.setSelected(!controller.company.getIsSSNOnPaystub());
        controller.allowUnderpaidFICATax.setSelected(controller.company.getIsAllowUnderpaidFICATax());

        // SUTA rates are stored per quarter on the employer SUTA category, and
        // Utils.DecimalToString turns each Decimal into field text.
        CompanyTaxCategoryDao sutaDao = findTaxCategoryDao(TaxBaseCategory.SUTAEmployer.ID);
        controller.sutAccount.setText(controller.company.getSuiAccountNumber());
        controller.sutRateQ1.setText(Utils.DecimalToString(sutaDao.getTaxValueQ1()));
        controller.sutRateQ2.setText(Utils.DecimalToString(sutaDao.getTaxValueQ2()));
        controller.sutRateQ3.setText(Utils.DecimalToString(sutaDao.getTaxValueQ3()));
        controller.sutRateQ4.setText(Utils.DecimalToString(sutaDao.getTaxValueQ4()));
        controller.sutWageBase.setText(Utils.DecimalToString(sutaDao.getWageBase()));
        
        // Only the first-quarter value of each SDI category is shown and edited, and it is used as
        // the rate.
        CompanyTaxCategoryDao sdiEmployeeDao = findTaxCategoryDao(TaxBaseCategory.SDIEmployee.ID);
        controller.sdiWageBaseEmployee.setText(Utils.DecimalToString(sdiEmployeeDao.getWageBase()));
        controller.sdiRateEmployee.setText(Utils.DecimalToString(sdiEmployeeDao.getTaxValueQ1()));
        
        CompanyTaxCategoryDao sdiEmployerDao = findTaxCategoryDao(TaxBaseCategory.SDIEmployer.ID);
        controller.sdiWageBaseEmployer.setText(Utils.DecimalToString(sdiEmployerDao.getWageBase()));
        controller.sdiRateEmployer.setText(Utils.DecimalToString(sdiEmployerDao.getTaxValueQ1()));

        // The tables get the subclass's lists directly, so selections and edits made in the grids
        // change those list entries and their DAOs.
        controller.payTypes.setItems(controller.payTypeItems);
        controller.taxCategories.setItems(controller.taxCategoryItems);
        controller.deductionCategories.setItems(controller.deductionCategoryItems);
    }

    /**
     * Copy form data into the company dao
     */
    protected final void saveForm() 
    {
        // Copies the controls back into company in place; nothing is persisted here, so the caller
        // must store the DAO afterwards.
        this.company.setCompanyName(companyName.getText());

        company.setAddress1(address1.getText());
        company.setAddress2(address2.getText());
        company.setCity(city.getText());
        company.setState(stateChoice.getValue());
        company.setZipCode(zipCode.getText());
        company.setEmail(email.getText());

        company.setContactFirstName(contactFirstName.getText());
        company.setContactLastName(contactLastName.getText());
        // getPlainText returns the digits without the mask's formatting, matching how populateForm
        // loaded these numbers.
        company.setPhoneNumber(phoneNumber.getPlainText());
        company.setFaxNumber(faxNumber.getPlainText());

        company.setPayFrequency(payFrequencyChoice.getValue());
        
        //Pay by ACH
        company.setImmediateDestination(immediateDestination.getText());
        company.setImmediateDestinationName(immediateDestinationName.getText());
        company.setImmediateOrigin(immediateOrigin.getText());
        company.setImmediateOriginName(immediateOriginName.getText());
        company.setDd5CompanyId(dd5CompanyId.getText());
        company.setDd5CompanyName(dd5CompanyName.getText());
        company.setDd5ODFI(dd5ODFI.getText());
        // The offset fields are saved even while disabled, so values entered before unchecking
        // balanced file are kept.
        company.setDdIsBalancedFile(isBalancedFile.isSelected());
        company.setDdOffsetRoutingNumber(offsetRoutingNumber.getText());
        company.setDdOffsetAccountNumber(offsetAccountNumber.getText());
        company.setDdOffsetDescription(offsetDescription.getText());
        company.setDdOffsetId(offsetId.getText());

        company.setFederalCompanyType(companyTypeChoice.getValue());
        // fein is read with getText, while populateForm loaded it through setPlainText.
        company.setFederalEmployerIdNumber(fein.getText());
        company.setStateIdNumber(stateTaxId.getText());

        company.setFederalTradeName(tradeName.getText());
        company.setFedW3ControlNumber(w3ControlNumber.getText());
        company.setFedW3EstablishmentNumber(w3EstablishmentNumber.getText());
        company.setFedW3OtherEinUsedThisYear(otherEin.getText());

        company.setStateFirstFiscalMonth(firstFiscalMonthChoice.getValue());
        company.setKindOfEmployer(kindOfEmployerChoice.getValue());
        company.setEmploymentCode(employmentCodeChoice.getValue());
        company.setTaxJurisdictionCode(taxJurisdictionCodeChoice.getValue());

        company.setFederalDoesRounding(roundingFederalTax.isSelected());
        company.setStateDoesRounding(roundingStateTax.isSelected());

        // Negates the check box back to the stored flag, the reverse of the mapping in
        // populateForm.
        company.setIsSSNOnPaystub(!hideSsnOnPaystubs.isSelected());
        company.setIsStateIdOnPaystub(stateIdOnPaystubs.isSelected());
        company.setIsAllowUnderpaidFICATax(allowUnderpaidFICATax.isSelected());

        // Rates and wage base are parsed with Utils.stringToDecimal and written onto the DAO held
        // by the SUTAEmployer row model, so the change travels with taxCategoryItems rather than
        // with company.
        CompanyTaxCategoryDao sutaDao = findTaxCategoryDao(TaxBaseCategory.SUTAEmployer.ID);
        company.setSuiAccountNumber(sutAccount.getText());
        sutaDao.setTaxValueQ1(Utils.stringToDecimal(sutRateQ1.getText()));
        sutaDao.setTaxValueQ2(Utils.stringToDecimal(sutRateQ2.getText()));
        sutaDao.setTaxValueQ3(Utils.stringToDecimal(sutRateQ3.getText()));
        sutaDao.setTaxValueQ4(Utils.stringToDecimal(sutRateQ4.getText()));
        sutaDao.setWageBase(Utils.stringToDecimal(sutWageBase.getText()));

        // The SDI fields go back into the wage base and first-quarter value of their two category
        // DAOs, mirroring populateForm.
        CompanyTaxCategoryDao sdiEmployeeDao = findTaxCategoryDao(TaxBaseCategory.SDIEmployee.ID);
        sdiEmployeeDao.setWageBase(Utils.stringToDecimal(sdiWageBaseEmployee.getText()));
        sdiEmployeeDao.setTaxValueQ1(Utils.stringToDecimal(sdiRateEmployee.getText()));
        
        CompanyTaxCategoryDao sdiEmployerDao = findTaxCategoryDao(TaxBaseCategory.SDIEmployer.ID);
        sdiEmployerDao.setWageBase(Utils.stringToDecimal(sdiWageBaseEmployer.getText()));
        sdiEmployerDao.setTaxValueQ1(Utils.stringToDecimal(sdiRateEmployer.getText()));
    }

    /**
     * Search taxCategoryItems for item matching given ID
     *
     * @param taxId  - TaxBaseCategory ID
     * @return CompanyTaxCategoryDao
     */
    private CompanyTaxCategoryDao findTaxCategoryDao(int taxId) {
        // A linear scan returning the DAO of the first row whose tax ID matches; with no list yet,
        // the result is null.
        if (this.taxCategoryItems == null) {
            return null;
        }
        // getTaxId returns an Integer that is unboxed for the comparison, so a row with a null ID
        // would throw here.
        for (CompanyTaxCategoryModel model : this.taxCategoryItems) {
            if (taxId == model.getTaxId().intValue()) {
                return model.getDao();
            }
        }
        // No row with that ID: callers get null.
        return null;
    }
    
    /**
     * Must be called after taxCategoryItems is set, because the listener iterates that list on
     * every state change, including changes made by populateForm or by zip-code auto-fill once it
     * is attached.
     */
    protected final void bindStateChoice(){
        stateChoice.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends String> ov, String oldValue, String newState) -> {
            // Ignores events where the old and new values are the same reference, and ignores a
            // cleared selection.
            if (oldValue == newState || newState == null)
            {
                return;
            }
            // True when the state string occurs in "AK,NJ,PA": for example "NJ" gives true and
            // "CA" gives false.
            Boolean isSUTASelected = "AK,NJ,PA".contains(newState);
            for (CompanyTaxCategoryModel model
                    : taxCategoryItems)
            {
                // Only the SUTAEmployee row is touched here; the SUTAEmployer row shown in the
                // SUTA fields is left alone.
                if (model.getTaxId().intValue() != TaxBaseCategory.SUTAEmployee.ID)
                {
                    continue;
                }
                // Selecting or unselecting the row follows the state, and the table's check box
                // follows through its bound property.
                model.setTaxSelected(isSUTASelected);
                // For listed states the defaults are a zero rate and zero wage base; for other
                // states both become null, clearing any earlier values on the DAO.
                Decimal rate = isSUTASelected ? Consts.ZeroRate : null;
                Decimal wageBase = isSUTASelected ? Consts.ZeroDollar : null;
                if (isSUTASelected)
                {
                    // Looks up the SUTA record keyed by the state abbreviation; if none exists,
                    // the zero defaults stay.
                    TaxSutaDao taxSutaDao = DbService.getInstance().findRecordById(TaxSutaDao.class, newState);
                    if (taxSutaDao != null)
                    {
                        rate = taxSutaDao.getEmployeeRate();
                        if (rate == null)
                        {
                            rate = Consts.ZeroRate;
                        }
                        else
                        {
                            // The stored employee rate is a percentage converted to a fraction at
                            // four decimals, rounding half up: 0.425 becomes 0.00425, which rounds
                            // to 0.0043, and 3.1 becomes 0.0310.
                            rate = rate.divide(Decimal.valueOf(100.0), 4, RoundingMode.HALF_UP);
                        }
                        // The wage base is copied as stored, so a record without one leaves the
                        // DAO wage base null.
                        wageBase = taxSutaDao.getWageBase();
                    }
                }
                // Writes the rate into the first-quarter value, the same slot populateForm reads
                // as an SDI rate for the SDI categories.
                model.getDao().setTaxValueQ1(rate);
                model.getDao().setWageBase(wageBase);
                // Stops after the first SUTAEmployee row, so any later duplicate row is not
                // updated.
                break;                           
            }
        });
    }
}
