/*
 * Drives the company setup window: it shows one company's address, federal and state tax settings,
 * unemployment and disability rates, and direct deposit settings, plus three tables of the
 * company's pay types, tax categories and deduction categories. Adding, editing, cloning and
 * importing all go through separate dialogs, while deletes happen here. FXMLLoader injects the
 * controls and calls initialize, which wires the columns, choice lists, selection listeners and
 * the zip code listener, then either displays GLB.COMPANY or opens the new-company dialog. The GLB
 * lists are the source of all table data: after each dialog or delete, GLB.init runs, the matching
 * load method rebuilds its observable list from GLB, and the table is pointed at the new list.
 * fillFederalInfo reads rates through findTaxDao, so loadTaxCategories must run before
 * showCompany.
 */
package view;

import base.StateEnum;
import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.CompanyDao;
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
import entity.PostalCode;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import jpa.DbManager;

import model.AddressHelper;
import model.CompanyDeductionCategoryModel;
import model.CompanyPayTypeModel;
import model.CompanyTaxCategoryModel;
import model.GLB;

import sbm.javafx.scene.control.MaskTextField;

import util.Utils;

/**
 * Controller for the basic company setup
 * 
 */
public class CompanyWinController
{
    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    /**
     * The four company-level buttons each open a dialog. New, clone and edit then rebuild this
     * window from GLB through reloadCompany, while import asks the main window to reload instead.
     */
    @FXML // fx:id="newCompanyButton"
    private Button newCompanyButton; // Value injected by FXMLLoader

    @FXML // fx:id="editCompanyButton"
    private Button editCompanyButton; // Value injected by FXMLLoader

    @FXML // fx:id="importCompanyButton"
    private Button importCompanyButton; // Value injected by FXMLLoader

    @FXML // fx:id="cloneCompanyButton"
    private Button cloneCompanyButton; // Value injected by FXMLLoader

    /**
     * Marked required in initialize through UiHelper.setRequired, together with the address, city,
     * state, zip, company type, FEIN, state tax id, pay frequency and first fiscal month controls.
     */
    @FXML // fx:id="companyName"
    private TextField companyName; // Value injected by FXMLLoader

    @FXML // fx:id="address1"
    private TextField address1; // Value injected by FXMLLoader

    @FXML // fx:id="address2"
    private TextField address2; // Value injected by FXMLLoader

    /**
     * A text listener added in initialize keeps this field to at most five digits and, on a full
     * five-digit code, looks up the postal code to fill city and state.
     */
    @FXML // fx:id="zipCode"
    private TextField zipCode; // Value injected by FXMLLoader

    @FXML // fx:id="city"
    private TextField city; // Value injected by FXMLLoader

    /**
     * Its items come from the database's state abbreviations when DbManager reports a connection,
     * and otherwise from the StateEnum constant names.
     */
    @FXML // fx:id="stateChoice"
    private ChoiceBox<String> stateChoice; // Value injected by FXMLLoader

    /**
     * Phone, fax and FEIN are masked fields and are loaded with setPlainText rather than setText,
     * so the stored value goes in without its mask characters.
     */
    @FXML // fx:id="phoneNumber"
    private MaskTextField phoneNumber; // Value injected by FXMLLoader

    @FXML // fx:id="faxNumber"
    private MaskTextField faxNumber; // Value injected by FXMLLoader

    @FXML // fx:id="email"
    private TextField email; // Value injected by FXMLLoader

    @FXML // fx:id="contactFirstName"
    private TextField contactFirstName; // Value injected by FXMLLoader

    @FXML // fx:id="contactLastName"
    private TextField contactLastName; // Value injected by FXMLLoader

    @FXML // fx:id="tradeName"
    private TextField tradeName; // Value injected by FXMLLoader

    /**
     * Offered exactly three fixed labels in initialize; fillFederalInfo later sets its value from
     * the company's federal company type string.
     */
    @FXML // fx:id="companyTypeChoice"
    private ChoiceBox<String> companyTypeChoice; // Value injected by FXMLLoader

    /**
     * Required like the other key fields, but registered through the setRequired overload that
     * also takes the number 9.
     */
    @FXML // fx:id="fein"
    private MaskTextField fein; // Value injected by FXMLLoader

    @FXML // fx:id="stateTaxId"
    private TextField stateTaxId; // Value injected by FXMLLoader

    @FXML // fx:id="payFrequency"
    private TextField payFrequency; // Value injected by FXMLLoader

    @FXML // fx:id="w3ControlNumber"
    private TextField w3ControlNumber; // Value injected by FXMLLoader

    @FXML // fx:id="w3EstablishmentNumber"
    private TextField w3EstablishmentNumber; // Value injected by FXMLLoader

    /**
     * The employee and employer SDI wage base and rate fields are read from the SDIEmployee and
     * SDIEmployer tax categories. Each shows one rate, taken from that category's Q1 value.
     */
    @FXML // fx:id="sdiWageBaseEmployee"
    private TextField sdiWageBaseEmployee; // Value injected by FXMLLoader

    @FXML // fx:id="sdiRateEmployer"
    private TextField sdiRateEmployer; // Value injected by FXMLLoader

    @FXML // fx:id="sdiRateEmployee"
    private TextField sdiRateEmployee; // Value injected by FXMLLoader

    @FXML // fx:id="sdiWageBaseEmployer"
    private TextField sdiWageBaseEmployer; // Value injected by FXMLLoader

    @FXML // fx:id="otherEin"
    private TextField otherEin; // Value injected by FXMLLoader

    /**
     * This choice box, like the employment code and tax jurisdiction boxes below it, only has its
     * value set from the company in fillFederalInfo; initialize adds no items to them.
     */
    @FXML // fx:id="kindOfEmployerChoice"
    private ChoiceBox<String> kindOfEmployerChoice; // Value injected by FXMLLoader

    @FXML // fx:id="employmentCodeChoice"
    private ChoiceBox<String> employmentCodeChoice; // Value injected by FXMLLoader

    @FXML // fx:id="taxJurisdictionCodeChoice"
    private ChoiceBox<String> taxJurisdictionCodeChoice; // Value injected by FXMLLoader

    /**
     * initialize fills it with the twelve month names and defaults it to January, and
     * fillFederalInfo then replaces that default with the company's stored first fiscal month.
     */
    @FXML // fx:id="firstFiscalMonthChoice"
    private ChoiceBox<String> firstFiscalMonthChoice; // Value injected by FXMLLoader

    @FXML // fx:id="roundingFederalTax"
    private CheckBox roundingFederalTax; // Value injected by FXMLLoader

    @FXML // fx:id="roundingStateTax"
    private CheckBox roundingStateTax; // Value injected by FXMLLoader

    @FXML // fx:id="stateIdOnPaystubs"
    private CheckBox stateIdOnPaystubs; // Value injected by FXMLLoader

    /**
     * The check state is the inverse of the company flag: checked means the SSN is hidden, so
     * fillFederalInfo selects it when getIsSSNOnPaystub is false.
     */
    @FXML // fx:id="hideSsnOnPaystubs"
    private CheckBox hideSsnOnPaystubs; // Value injected by FXMLLoader

    @FXML // fx:id="allowUnderpaidFICATax"
    private CheckBox allowUnderpaidFICATax; // Value injected by FXMLLoader

    /**
     * Only the account number comes from the company record. The four quarterly rates and the wage
     * base below are read from the SUTAEmployer tax category through findTaxDao.
     */
    @FXML // fx:id="sutAccount"
    private TextField sutAccount; // Value injected by FXMLLoader

    @FXML // fx:id="sutRateQ1"
    private TextField sutRateQ1; // Value injected by FXMLLoader

    @FXML // fx:id="sutRateQ2"
    private TextField sutRateQ2; // Value injected by FXMLLoader

    @FXML // fx:id="sutRateQ3"
    private TextField sutRateQ3; // Value injected by FXMLLoader

    @FXML // fx:id="sutRateQ4"
    private TextField sutRateQ4; // Value injected by FXMLLoader

    @FXML // fx:id="sutWageBase"
    private TextField sutWageBase; // Value injected by FXMLLoader

    // for company pay types table
    @FXML
    private TableView<CompanyPayTypeModel> payTypes;
    /**
     * The selection column is bound to the model's own selected property, not through
     * PropertyValueFactory, so ticking a checkbox writes straight into that model row.
     */
    @FXML
    private TableColumn<CompanyPayTypeModel, Boolean> payTypeSelected;
    @FXML
    private TableColumn<CompanyPayTypeModel, Integer> payTypeIdCol;
    @FXML
    private TableColumn<CompanyPayTypeModel, String> payTypeNameCol;
    @FXML
    private TableColumn<CompanyPayTypeModel, String> payTypeAbbreviationCol;
    @FXML
    private TableColumn<CompanyPayTypeModel, String> payRateCol;
    @FXML
    private TableColumn<CompanyPayTypeModel, String> payTypeW2CodeCol;
    @FXML
    private TableColumn<CompanyPayTypeModel, String> rateTypeCol;
    @FXML
    private TableColumn<CompanyPayTypeModel, Boolean> payTypeIsTipCol;
    @FXML
    private TableColumn<CompanyPayTypeModel, Boolean> payTypeNotInNetPayCol;
    @FXML
    private Button payTypeDeleteButton;
    @FXML
    private Button payTypeAddButton;
    @FXML
    private Button payTypeUpdateButton;

    // for company tax categories table
    @FXML
    private TableView<CompanyTaxCategoryModel> taxCategories;
    @FXML
    private TableColumn<CompanyTaxCategoryModel, Boolean> taxSelected;
    @FXML
    private TableColumn<CompanyTaxCategoryModel, Integer> taxIdCol;
    @FXML
    private TableColumn<CompanyTaxCategoryModel, String> taxTitleCol;
    @FXML
    private TableColumn<CompanyTaxCategoryModel, String> taxPaidByCol;
    /**
     * Declared with String values even though the column shows a W-2 box 19 flag, so it displays
     * whatever isUsedOnW2Box19 yields for that row.
     */
    @FXML
    private TableColumn<CompanyTaxCategoryModel, String> taxW2Box19Col;
    @FXML
    private Button taxDeleteButton;
    @FXML
    private Button taxAddButton;
    @FXML
    private Button taxUpdateButton;

    // for company deduction categories table
    @FXML
    private TableView<CompanyDeductionCategoryModel> deductionCategories;
    /**
     * Bound the same way as the pay type and tax selection columns: a lambda returns the model's
     * selected property so the CheckBoxTableCell can edit it.
     */
    @FXML
    private TableColumn<CompanyDeductionCategoryModel, Boolean> deductionSelected;
    @FXML
    private TableColumn<CompanyDeductionCategoryModel, Integer> deductionIdCol;
    @FXML
    private TableColumn<CompanyDeductionCategoryModel, String> deductionTitleCol;
    @FXML
    private TableColumn<CompanyDeductionCategoryModel, String> deductionAbbreviationCol;
    @FXML
    private TableColumn<CompanyDeductionCategoryModel, String> deductionTypeCol;
    @FXML
    private Button deductionDeleteButton;
    @FXML
    private Button deductionAddButton;
    @FXML
    private Button deductionUpdateButton;

    /**
     * The ACH-style header and offset fields in this group are loaded by fillDirectDepositInfo.
     * The immediate destination and origin fields are also set a second time in fillCompanyInfo,
     * with the same values.
     */
    @FXML // direct deposit
    private TextField immediateDestination;
    @FXML
    private TextField immediateDestinationName;
    @FXML
    private TextField immediateOrigin;
    @FXML
    private TextField immediateOriginName;
    @FXML
    private TextField dd5CompanyId;
    @FXML
    private TextField dd5CompanyName;
    @FXML
    private TextField dd5ODFI;
    /**
     * Loaded from getDdIsBalancedFile; the offset routing, account, description and id fields sit
     * alongside it in the same loading step.
     */
    @FXML
    private CheckBox isBalancedFile;
    @FXML
    private TextField offsetAccountNumber;
    @FXML
    private TextField offsetDescription;
    @FXML
    private TextField offsetId;
    @FXML
    private TextField offsetRoutingNumber;

    @FXML // error messages
    private Label dd1Error;
    @FXML
    private Label dd5Error;
    @FXML
    private Label ddOffsetError;

    /**
     * Mirrors GLB.COMPANY as of the last initialize or reloadCompany call. null means no company
     * is loaded, and in that case showCompany and the fill methods must not run.
     */
    private CompanyDao company = null;
    /**
     * Each load method replaces these three lists wholesale instead of editing them in place, so
     * after a reload the table still shows the old list until setItems is called with the new one.
     */
    private ObservableList<CompanyPayTypeModel> payTypeItems = null;
    private ObservableList<CompanyTaxCategoryModel> taxItems = null;
    private ObservableList<CompanyDeductionCategoryModel> deductionItems = null;

    // for state choice box
    private ObservableList<String> stateAbbreviations = FXCollections.observableArrayList();

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize()
    {
        // These checks only run when the JVM has assertions enabled; without that, a missing fx:id
        // shows up later as a NullPointerException where the field is first used.
        assert newCompanyButton != null : "fx:id=\"newCompany\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert editCompanyButton != null : "fx:id=\"editCompanyButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert importCompanyButton != null : "fx:id=\"importCompanyButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert cloneCompanyButton != null : "fx:id=\"cloneCompanyButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert zipCode != null : "fx:id=\"zipCode\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert city != null : "fx:id=\"city\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert stateChoice != null : "fx:id=\"stateChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert phoneNumber != null : "fx:id=\"phoneNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert faxNumber != null : "fx:id=\"faxNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert contactFirstName != null : "fx:id=\"contactFirstName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert contactLastName != null : "fx:id=\"contactLastName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert tradeName != null : "fx:id=\"tradeName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert companyTypeChoice != null : "fx:id=\"companyTypeChoice\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert stateTaxId != null : "fx:id=\"stateId\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payFrequency != null : "fx:id=\"payFrequency\" was not injected: check your FXML file 'CompanyPane.fxml'.";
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
        assert payTypeSelected != null : "fx:id=\"payTypeSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypes != null : "fx:id=\"payTypes\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeIdCol != null : "fx:id=\"payTypeIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeNameCol != null : "fx:id=\"payTypeNameCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeAbbreviationCol != null : "fx:id=\"payTypeAbbreviationCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeW2CodeCol != null : "fx:id=\"payTypeW2CodeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert rateTypeCol != null : "fx:id=\"rateTypeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payRateCol != null : "fx:id=\"payRateCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeIsTipCol != null : "fx:id=\"payTypeIsTipCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeNotInNetPayCol != null : "fx:id=\"payTypeNotInNetPayCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeDeleteButton != null : "fx:id=\"payTypeDeleteButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeAddButton != null : "fx:id=\"payTypeAddButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert payTypeUpdateButton != null : "fx:id=\"payTypeUpdateButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxSelected != null : "fx:id=\"taxSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxCategories != null : "fx:id=\"taxCategories\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxIdCol != null : "fx:id=\"taxIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxTitleCol != null : "fx:id=\"taxTitleCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxPaidByCol != null : "fx:id=\"taxPaidByCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxW2Box19Col != null : "fx:id=\"taxW2Box19Col\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxDeleteButton != null : "fx:id=\"taxDeleteButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxAddButton != null : "fx:id=\"taxAddButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert taxUpdateButton != null : "fx:id=\"taxUpdateButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionSelected != null : "fx:id=\"deductionSelected\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionCategories != null : "fx:id=\"deductionCategories\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionIdCol != null : "fx:id=\"deductionIdCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionTitleCol != null : "fx:id=\"deductionTitleCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionAbbreviationCol != null : "fx:id=\"deductionAbbreviationCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionTypeCol != null : "fx:id=\"deductionTypeCol\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionDeleteButton != null : "fx:id=\"deductionDeleteButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionAddButton != null : "fx:id=\"deductionAddButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert deductionUpdateButton != null : "fx:id=\"deductionUpdateButton\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateDestination != null : "fx:id=\"immediateDestination\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateDestinationName != null : "fx:id=\"immediateDestinationName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateOrigin != null : "fx:id=\"immediateOrigin\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert immediateOriginName != null : "fx:id=\"immediateOriginName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd5CompanyId != null : "fx:id=\"dd5CompanyId\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd5CompanyName != null : "fx:id=\"dd5CompanyName\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd5ODFI != null : "fx:id=\"dd5ODFI\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert isBalancedFile != null : "fx:id=\"isBalancedFile\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert offsetAccountNumber != null : "fx:id=\"offsetAccountNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert offsetDescription != null : "fx:id=\"offsetDescription\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert offsetId != null : "fx:id=\"offsetId\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert offsetRoutingNumber != null : "fx:id=\"offsetRoutingNumber\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd1Error != null : "fx:id=\"dd1Error\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert dd5Error != null : "fx:id=\"dd5Error\" was not injected: check your FXML file 'CompanyPane.fxml'.";
        assert ddOffsetError != null : "fx:id=\"ddOffsetError\" was not injected: check your FXML file 'CompanyPane.fxml'.";

        // Local alias used throughout the setup, including inside the listener lambdas, where it
        // names the same controller instance as this.
        CompanyWinController controller = this;

        // for company pay types table
        controller.payTypeSelected.setCellValueFactory(features -> features.getValue().isPayTypeSelected());
        // CheckBoxTableCell.forTableColumn reads each cell's Boolean property from the value
        // factory above and writes toggles back into it, which keeps the checkbox and the model
        // row in sync.
        controller.payTypeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(controller.payTypeSelected));
        controller.payTypeSelected.setEditable(true);
        // The selection columns are not sortable, so clicking the header does not reorder rows by
        // their tick state.
        controller.payTypeSelected.setSortable(false);
        // PropertyValueFactory finds its value by name, first through a payTypeIdProperty method
        // and then through a getPayTypeId getter. Renaming a model accessor without changing the
        // string here leaves the column empty rather than failing to compile.
        controller.payTypeIdCol.setCellValueFactory(new PropertyValueFactory<CompanyPayTypeModel, Integer>("payTypeId"));
        controller.payTypeNameCol
                .setCellValueFactory(new PropertyValueFactory<CompanyPayTypeModel, String>("payTypeName"));
        controller.payRateCol.setCellValueFactory(new PropertyValueFactory<CompanyPayTypeModel, String>("payRate"));
        controller.payTypeAbbreviationCol
                .setCellValueFactory(new PropertyValueFactory<CompanyPayTypeModel, String>("payTypeAbbreviation"));
        controller.payTypeW2CodeCol
                .setCellValueFactory(new PropertyValueFactory<CompanyPayTypeModel, String>("payTypeW2Code"));
        controller.rateTypeCol.setCellValueFactory(new PropertyValueFactory<CompanyPayTypeModel, String>("rateType"));
        // The tips and omitted-from-net-pay columns read the Boolean values isReportedTips and
        // isOmittedFromNetPay; the update-button listener below also uses the tips flag.
        controller.payTypeIsTipCol
                .setCellValueFactory(new PropertyValueFactory<CompanyPayTypeModel, Boolean>("isReportedTips"));
        controller.payTypeNotInNetPayCol
                .setCellValueFactory(new PropertyValueFactory<CompanyPayTypeModel, Boolean>("isOmittedFromNetPay"));
        // Inline CSS on each column's cells: pay rates are right-aligned, and the rate type and
        // both flag columns are centred.
        controller.payRateCol.setStyle("-fx-alignment: CENTER-RIGHT;");
        controller.rateTypeCol.setStyle("-fx-alignment: CENTER;");
        controller.payTypeIsTipCol.setStyle("-fx-alignment: CENTER;");
        controller.payTypeNotInNetPayCol.setStyle("-fx-alignment: CENTER;");

        // for comapny tax categories table
        controller.taxSelected.setCellValueFactory(features -> features.getValue().isTaxSelected());
        // Same checkbox wiring as the pay type table, here over the tax model's selected property.
        controller.taxSelected.setCellFactory(CheckBoxTableCell.forTableColumn(controller.taxSelected));
        controller.taxSelected.setEditable(true);
        controller.taxSelected.setSortable(false);
        // Tax id, title, paid-by and W-2 box 19 values come from the named properties of
        // CompanyTaxCategoryModel.
        controller.taxIdCol.setCellValueFactory(new PropertyValueFactory<CompanyTaxCategoryModel, Integer>("taxId"));
        controller.taxTitleCol.setCellValueFactory(new PropertyValueFactory<CompanyTaxCategoryModel, String>("taxTitle"));
        controller.taxPaidByCol.setCellValueFactory(new PropertyValueFactory<CompanyTaxCategoryModel, String>("paidBy"));
        controller.taxW2Box19Col
                .setCellValueFactory(new PropertyValueFactory<CompanyTaxCategoryModel, String>("isUsedOnW2Box19"));

        // for comapny deduction categories table
        controller.deductionSelected.setCellValueFactory(features -> features.getValue().isDeductionSelected());
        // Same checkbox wiring for the deduction table, over the deduction model's selected
        // property.
        controller.deductionSelected.setCellFactory(CheckBoxTableCell.forTableColumn(controller.deductionSelected));
        controller.deductionSelected.setEditable(true);
        controller.deductionSelected.setSortable(false);
        // The deduction id, title, abbreviation and method columns read the named properties of
        // CompanyDeductionCategoryModel.
        controller.deductionIdCol
                .setCellValueFactory(new PropertyValueFactory<CompanyDeductionCategoryModel, Integer>("deductionId"));
        controller.deductionTitleCol
                .setCellValueFactory(new PropertyValueFactory<CompanyDeductionCategoryModel, String>("deductionTitle"));
        controller.deductionAbbreviationCol
                .setCellValueFactory(new PropertyValueFactory<CompanyDeductionCategoryModel, String>("abbreviation"));
        controller.deductionTypeCol
                .setCellValueFactory(new PropertyValueFactory<CompanyDeductionCategoryModel, String>("deductionMethod"));

        // for company type choice box
        controller.companyTypeChoice.getItems().addAll("Regular (Form 941)", "Annual (Form 941)",
                "Agricultural (Form 943)");

        // for state selection choice box
        if (DbManager.isConnected()) {
            // if possible get state info from the database
            DbService.getInstance().findStates().forEach(state -> controller.stateAbbreviations.add(state.getStateAbbrev()));
            // stateAbbreviations already holds the database values at this point. The list is
            // created with the field and only filled here, so initialize must run only once or the
            // states would appear twice.
            controller.stateChoice.setItems(controller.stateAbbreviations);
        }
        else {
            // otherwise only use the builtin list of states
            for (StateEnum state : StateEnum.values()) {
                // StateEnum constant names are used as the abbreviations, so the list holds one
                // entry per constant, in declaration order.
                controller.stateAbbreviations.add(state.name());
            }
            controller.stateChoice.setItems(controller.stateAbbreviations);
        }
        // Twelve month names in calendar order; any stored first fiscal month must match one of
        // these strings exactly to show as a normal selection.
        controller.firstFiscalMonthChoice.getItems().addAll("January", "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December");
        // A default for a brand-new form; showCompany overwrites it when a company exists.
        controller.firstFiscalMonthChoice.setValue("January");

        // handle updating the pay type deletion and update button availability
        controller.payTypes.getSelectionModel().selectedItemProperty().addListener((value,model1,model2) -> {
            // Only the new selection matters; the previous selection passed to the listener is
            // ignored.
            CompanyPayTypeModel model = model2;
            // Pay type ids at or above GLB.FIRST_CUSTOM_ID are treated as user-made, and only
            // those can be deleted. Clearing the selection gives a null model, which disables the
            // button.
            if (model != null && model.getPayTypeId() >= GLB.FIRST_CUSTOM_ID) {
                controller.payTypeDeleteButton.setDisable(false);
            }
            else {
                controller.payTypeDeleteButton.setDisable(true);
            }
            // Update is also allowed for a built-in pay type that reports tips. For example, a
            // tips pay type with an id below FIRST_CUSTOM_ID gets update enabled but delete
            // disabled.
            if (model != null && (model.getIsReportedTips() || model.getPayTypeId() >= GLB.FIRST_CUSTOM_ID)) {
                controller.payTypeUpdateButton.setDisable(false);
            }
            else {
                controller.payTypeUpdateButton.setDisable(true);
            }
        });

        // handle updating the tax deletion and update button availability
        controller.taxCategories.getSelectionModel().selectedItemProperty().addListener((value,model1,model2) -> {
            // Same pattern for tax categories, but the limit is TaxBaseCategory.size rather than
            // FIRST_CUSTOM_ID.
            CompanyTaxCategoryModel model = model2;
            // Delete is enabled only for tax ids above TaxBaseCategory.size. If size were 10, id
            // 10 stays disabled and id 11 enables the button.
            if (model != null && model.getTaxId() > TaxBaseCategory.size) {
                controller.taxDeleteButton.setDisable(false);
            }
            else {
                controller.taxDeleteButton.setDisable(true);
            }
            
            // Update is enabled for the same ids plus the single LocalIncomeTax id, even though
            // that id is not above the limit.
            if (model != null && (model.getTaxId() > TaxBaseCategory.size
                    || model.getTaxId() == TaxBaseCategory.LocalIncomeTax.ID)) {
                controller.taxUpdateButton.setDisable(false);
            }
            else {
                controller.taxUpdateButton.setDisable(true);
            }
        });

        // handle updating the deduction deletion and update button
        // availability
        controller.deductionCategories.getSelectionModel().selectedItemProperty().addListener((value,model1,model2) -> {
            // Delete and update are always enabled and disabled together for deductions.
            CompanyDeductionCategoryModel model = model2;
            // The limit is the current length of GLB.DEDUCTIONS, not a fixed constant. With 12
            // entries loaded, id 12 leaves both buttons disabled and id 13 enables them.
            if (model != null && model.getDeductionId() > GLB.DEDUCTIONS.size()) {
                controller.deductionDeleteButton.setDisable(false);
                controller.deductionUpdateButton.setDisable(false);
            }
            else {
                controller.deductionDeleteButton.setDisable(true);
                controller.deductionUpdateButton.setDisable(true);
            }
        });

        // All six row buttons start disabled because no row is selected yet; the listeners above
        // only change them once a selection happens.
        controller.payTypeDeleteButton.setDisable(true);
        controller.payTypeUpdateButton.setDisable(true);
        controller.taxDeleteButton.setDisable(true);
        controller.taxUpdateButton.setDisable(true);
        controller.deductionDeleteButton.setDisable(true);
        controller.deductionUpdateButton.setDisable(true);

        // Each call marks one control as a required entry through UiHelper, including the two
        // choice boxes.
        UiHelper.setRequired(controller.companyTypeChoice);
        UiHelper.setRequired(controller.companyName);
        UiHelper.setRequired(controller.address1);
        UiHelper.setRequired(controller.city);
        UiHelper.setRequired(controller.stateChoice);
        UiHelper.setRequired(controller.zipCode);
        UiHelper.setRequired(controller.fein, 9);
        UiHelper.setRequired(controller.stateTaxId);
        UiHelper.setRequired(controller.payFrequency);
        UiHelper.setRequired(controller.firstFiscalMonthChoice);

        // accept only digits in the zip code and fill in city and state from a full zip code
        controller.zipCode.textProperty().addListener((ChangeListener<String>) (value, oldValue, newValue) -> {
            // A null text is passed over; the rest of the listener assumes a non-null string.
            if (newValue == null) return;
            // matches() must consume the whole text, so this accepts an empty string up to five
            // digits. For example, "902a" fails and the field goes back to "902".
            if (!newValue.matches("\\d{0,5}?")) {
                // Setting the text fires this same listener again with the old value, which passes
                // the digit check.
                zipCode.setText(oldValue);
            }
            // Lookup only happens at exactly five characters, so partial codes never change city
            // or state.
            if (newValue.length() == 5) {
                // This local variable named zipCode shadows the text field inside this block; the
                // field itself is still reachable as controller.zipCode.
                PostalCode zipCode = AddressHelper.getInstance().findPostalCode(newValue);
                if (zipCode != null) {
                    controller.city.setText(zipCode.getCity());
                    // Both city and state are replaced only when the lookup returns a postal code.
                    // An unknown code leaves whatever the user typed.
                    controller.stateChoice.setValue(zipCode.getState());
                }
            }
        });

        // show the current company, or ask for a new one if there is none
        controller.company = GLB.COMPANY;
        // All three table lists are built before showCompany, because fillFederalInfo looks up
        // SUTA and SDI rates in taxItems.
        if (controller.company != null) {
            controller.loadTaxCategories();
            controller.loadPayTypes();
            controller.loadDeductionCategories();
            controller.showCompany();
        }
        else {
            // With no current company, the window immediately opens the new-company dialog, and
            // that handler then reloads from GLB.
            onClickNewCompanyButton(null);
        }
    } // end of initialize()

    /*
     * Show the company info and fill the tables
     */
    private void showCompany() {
        // The three fill methods only copy values into controls, so their order among themselves
        // does not matter.
        fillCompanyInfo();
        fillDirectDepositInfo();
        fillFederalInfo();
        // set new tables contents
        this.payTypes.setItems(this.payTypeItems);
        // The tables get the lists most recently built by the load methods; after a reload these
        // are new list objects.
        this.taxCategories.setItems(this.taxItems);
        this.deductionCategories.setItems(this.deductionItems);
    } // end of showCompany()

    /*
     * Fill in the basic company info
     */
    private void fillCompanyInfo() {
        // Each text control is overwritten with the company's current value, so a reload discards
        // any unsaved edits in the form.
        this.companyName.setText(this.company.getCompanyName());
        this.address1.setText(this.company.getAddress1());
        this.address2.setText(this.company.getAddress2());
        this.city.setText(this.company.getCity());
        // The state value comes from the company record, independent of the zip lookup. Setting
        // zipCode on the next line can still fire the lookup and overwrite city and state with the
        // postal code's values.
        this.stateChoice.setValue(this.company.getState());
        this.zipCode.setText(this.company.getZipCode());
        this.email.setText(this.company.getEmail());
        this.contactFirstName.setText(this.company.getContactFirstName());
        this.contactLastName.setText(this.company.getContactLastName());
        // setPlainText hands the stored digits to the masked field, which applies its own
        // formatting.
        this.phoneNumber.setPlainText(this.company.getPhoneNumber());
        this.faxNumber.setPlainText(this.company.getFaxNumber());
        // The four immediate destination and origin fields set here are set again with the same
        // values in fillDirectDepositInfo.
        this.immediateDestination.setText(this.company.getImmediateDestination());
        this.immediateDestinationName.setText(this.company.getImmediateDestinationName());
        this.immediateOrigin.setText(this.company.getImmediateOrigin());
        this.immediateOriginName.setText(this.company.getImmediateOriginName());
    } // end of fillCompanyInfo()

    /*
     * Fill in the direct deposit info
     */
    private void fillDirectDepositInfo() {
        // The header fields come first, then the company-level fields, then the balanced-file flag
        // and offset account fields, all taken directly from company getters.
        this.immediateDestination.setText(this.company.getImmediateDestination());
        this.immediateDestinationName.setText(this.company.getImmediateDestinationName());
        this.immediateOrigin.setText(this.company.getImmediateOrigin());
        this.immediateOriginName.setText(this.company.getImmediateOriginName());
        this.dd5CompanyId.setText(this.company.getDd5CompanyId());
        this.dd5CompanyName.setText(this.company.getDd5CompanyName());
        this.dd5ODFI.setText(this.company.getDd5ODFI());
        // The balanced-file flag is copied as-is into the checkbox; the offset fields below are
        // filled whether or not it is checked.
        this.isBalancedFile.setSelected(this.company.getDdIsBalancedFile());
        this.offsetRoutingNumber.setText(this.company.getDdOffsetRoutingNumber());
        this.offsetAccountNumber.setText(this.company.getDdOffsetAccountNumber());
        this.offsetDescription.setText(this.company.getDdOffsetDescription());
        this.offsetId.setText(this.company.getDdOffsetId());
    } // end of fillDirectDepositInfo

    /*
     * Display the Federal and State account info for the company
     */
    private void fillFederalInfo() {
        // The company type value is matched against the three labels added in initialize.
        this.companyTypeChoice.setValue(this.company.getFederalCompanyType());
        this.fein.setPlainText(this.company.getFederalEmployerIdNumber());
        this.stateTaxId.setText(this.company.getStateIdNumber());
        this.payFrequency.setText(this.company.getPayFrequency());
        this.tradeName.setText(this.company.getFederalTradeName());
        this.w3ControlNumber.setText(this.company.getFedW3ControlNumber());
        this.w3EstablishmentNumber.setText(this.company.getFedW3EstablishmentNumber());
        this.otherEin.setText(this.company.getFedW3OtherEinUsedThisYear());
        // These three choice boxes have no item list set in this class; only their current value
        // comes from the company.
        this.employmentCodeChoice.setValue(this.company.getEmploymentCode());
        this.kindOfEmployerChoice.setValue(this.company.getKindOfEmployer());
        this.taxJurisdictionCodeChoice.setValue(this.company.getTaxJurisdictionCode());
        // Replaces the January default set in initialize.
        this.firstFiscalMonthChoice.setValue(this.company.getStateFirstFiscalMonth());
        this.roundingFederalTax.setSelected(this.company.getFederalDoesRounding());
        this.roundingStateTax.setSelected(this.company.getStateDoesRounding());
        this.stateIdOnPaystubs.setSelected(this.company.getIsStateIdOnPaystub());
        // Inverted: the stored flag means the SSN is shown, while the checkbox means it is hidden.
        // A company with getIsSSNOnPaystub true shows this box unchecked.
        this.hideSsnOnPaystubs.setSelected(!this.company.getIsSSNOnPaystub());
        // The checkboxes above copy their boolean getters directly; only the hide-SSN box is
        // negated.
        this.allowUnderpaidFICATax.setSelected(this.company.getIsAllowUnderpaidFICATax());

        // fill in the tax values that apply to the company
        CompanyTaxCategoryDao sutDao = findTaxDao(TaxBaseCategory.SUTAEmployer.ID);
        // The account number is a company field, while the rates that follow belong to the SUTA
        // employer tax category found just above.
        this.sutAccount.setText(this.company.getSuiAccountNumber());
        // Each quarter has its own rate value on the tax category, and each is formatted for
        // display through Utils.DecimalToString.
        this.sutRateQ1.setText(Utils.DecimalToString(sutDao.getTaxValueQ1()));
        this.sutRateQ2.setText(Utils.DecimalToString(sutDao.getTaxValueQ2()));
        this.sutRateQ3.setText(Utils.DecimalToString(sutDao.getTaxValueQ3()));
        this.sutRateQ4.setText(Utils.DecimalToString(sutDao.getTaxValueQ4()));
        this.sutWageBase.setText(Utils.DecimalToString(sutDao.getWageBase()));

        // findTaxDao returns null when the id is not in taxItems, and the getters here are called
        // on its result without a check, so these built-in categories must be present in
        // GLB.TAXES.
        CompanyTaxCategoryDao sdiEmployeeDao = findTaxDao(TaxBaseCategory.SDIEmployee.ID);
        this.sdiWageBaseEmployee.setText(Utils.DecimalToString(sdiEmployeeDao.getWageBase()));
        // Only the Q1 value is shown as the employee SDI rate; the other quarters are not
        // displayed.
        this.sdiRateEmployee.setText(Utils.DecimalToString(sdiEmployeeDao.getTaxValueQ1()));

        // The employer side follows the same pattern: wage base and Q1 rate from the SDIEmployer
        // category.
        CompanyTaxCategoryDao sdiEmployerDao = findTaxDao(TaxBaseCategory.SDIEmployer.ID);
        this.sdiWageBaseEmployer.setText(Utils.DecimalToString(sdiEmployerDao.getWageBase()));
        this.sdiRateEmployer.setText(Utils.DecimalToString(sdiEmployerDao.getTaxValueQ1()));
    } // end of fillFederalInfo()

    /*
     * Reload the Global company related vales after editing
     */
    private void reloadCompany()
    {
        // GLB.init runs before GLB.COMPANY is read, so the company and the GLB lists used by the
        // load methods come from the same initialization.
        GLB.init();
        // May become null, for example when the new-company dialog was cancelled and no company
        // exists; in that case the form is left as it was.
        this.company = GLB.COMPANY;
        // The load and show order matches initialize, so fillFederalInfo finds the tax categories
        // it needs.
        if (this.company != null) {
            loadTaxCategories();
            loadPayTypes();
            loadDeductionCategories();
            showCompany();
        }
    } // end of reloadCompany()

    @FXML
    void onClickNewCompanyButton(MouseEvent event)
    {
        // No record is passed to the dialog, which tells it to create a company; reloadCompany
        // then shows whatever GLB holds afterwards.
        UiService.getInstance().runEditDialog("/view/fxml/CompanyAddDialog.fxml", null);
        // Runs after runEditDialog returns, whether or not a company was actually created.
        reloadCompany();
    } // end of onClickNewCompanyButton()

    @FXML
    void onClickCloneCompanyButton(MouseEvent event)
    {
        // Cloning also goes through a dialog with no record passed in, and then reloads from GLB.
        UiService.getInstance().runEditDialog("/view/fxml/CompanyCloneDialog.fxml", null);
        reloadCompany();
    }

    @FXML
    void onClickEditCompanyButton(MouseEvent event)
    {
        // The edit dialog is also given null here, not the current company object; the form is
        // refreshed from GLB afterwards.
        UiService.getInstance().runEditDialog("/view/fxml/CompanyEditDialog.fxml", null);
        reloadCompany();
    }

    @FXML
    void onClickImportCompanyButton(MouseEvent event)
    {
        // This call passes an extra icon resource path to runEditDialog.
        UiService.getInstance().runEditDialog("/view/fxml/DataImportDialog.fxml", null, "/graphics/icon-prs-clear.png");
        // Instead of reloadCompany, the main window is reloaded using the current company's name.
        // Nothing happens when there is no current company.
        if (this.company != null) {
            UiService.getInstance().reloadMainWin(this.company.getCompanyName());
        }
    }

    /*** company pay types stuff ***/

    @FXML
    void onClickAddPayTypeButton(MouseEvent event)
    {
        // With null the pay type dialog adds a new record; the refresh steps below are the same as
        // after an update or delete.
        UiService.getInstance().runEditDialog("/view/fxml/PayTypeDialog.fxml", null);
        // GLB.PAYTYPES must be re-read before loadPayTypes, because loadPayTypes only copies from
        // GLB.
        GLB.init();
        loadPayTypes();
        // loadPayTypes built a new list, so the table has to be pointed at it; refresh then
        // redraws the visible cells.
        this.payTypes.setItems(this.payTypeItems);
        this.payTypes.refresh();
    } // end of onClickAddPayTypeButton()

    @FXML
    void onClickDeletePayTypeButton(MouseEvent event)
    {
        // The checks run in order: a selection must exist, the pay type must not be built in, and
        // it must not be used in paychecks. Confirmation comes last.
        CompanyPayTypeModel item = this.payTypes.getSelectionModel().getSelectedItem();
        if (item == null) {
            UiService.alert("Delete Pay Type", "No Pay Type record selected");
            return;
        }
        // A null id skips this built-in check. A non-null id below FIRST_CUSTOM_ID is refused,
        // which matches the delete-button rule in the selection listener.
        if (item.getPayTypeId() != null && item.getPayTypeId() < GLB.FIRST_CUSTOM_ID) {
            UiService.alert("Delete Pay Type", "You cannot delete a builtin pay type record");
            return;
        }
        // Any PaycheckPayTypeDetail row with this pay_type_id blocks the delete, so pay types with
        // paycheck history are never removed here.
        if (DbService.getInstance().getRecordCountById("PaycheckPayTypeDetail", "pay_type_id", item.getPayTypeId()) > 0) {
            UiService.alert("Delete pay type", "You cannot delete a pay type used in paychecks");
            return;
        }

        // Returning on a declined confirmation leaves every table untouched.
        if (!UiService.confirm("Warning:", "Are you sure you want to delete the Pay Type - \"" + item.getPayTypeName()+"\"?"))
            return; // no delete

        // first remove pay type dependencies
        DbService.getInstance().deleteRecordsForId(CompanyPayTypeDeductionExemptionDao.class, "pay_type_id", item.getPayTypeId());
        // The exemption, alias and employee pay type rows that refer to this id are deleted before
        // the pay type row itself, so no dependent rows remain pointing at the removed
        // pay_type_id.
        DbService.getInstance().deleteRecordsForId(CompanyPayTypeTaxExemptionDao.class, "pay_type_id", item.getPayTypeId());
        DbService.getInstance().deleteRecordsForId(CompanyPayTypeAliasDao.class, "pay_type_id", item.getPayTypeId());
        DbService.getInstance().deleteRecordsForId(EmployeePayTypeDao.class, "pay_type_id", item.getPayTypeId());

        // now delete the pay type
        DbService.getInstance().deleteRecordsForId(CompanyPayTypeDao.class, "pay_type_id", item.getPayTypeId());
        // After the delete, GLB is re-initialized and the table rebuilt so the removed row
        // disappears.
        GLB.init();
        loadPayTypes();
        this.payTypes.setItems(this.payTypeItems);
        this.payTypes.refresh();
    } // end of onClickDeletePayTypeButton()

    @FXML
    void onClickPayTypeTable(MouseEvent event)
    {
        // Only double clicks open the editor; single clicks just change the selection and the
        // button states.
        if (event.getClickCount() == 2) {
            CompanyPayTypeModel item = this.payTypes.getSelectionModel().getSelectedItem();
            // Mirrors the update-button rule: custom pay types, or built-in ones that report tips.
            // onClickUpdatePayTypeButton does no id check of its own, so this test is what keeps
            // double clicks on other built-ins from opening the dialog.
            if (item != null && (item.getIsReportedTips() || item.getPayTypeId() >= GLB.FIRST_CUSTOM_ID)) {
                // The mouse event is passed on only for its signature; the update handler reads
                // the table selection itself.
                onClickUpdatePayTypeButton(event);
            }
        }
    }

    @FXML
    void onClickUpdatePayTypeButton(MouseEvent event)
    {
        // Returns quietly with no selection, for example when the update button is clicked after
        // the selection was cleared.
        CompanyPayTypeModel item = this.payTypes.getSelectionModel().getSelectedItem();
        if (item == null)
            return;
        // Passing the selected row's DAO puts the dialog in edit mode for that record; the table
        // is then rebuilt from GLB.
        UiService.getInstance().runEditDialog("/view/fxml/PayTypeDialog.fxml", item.getDao());
        GLB.init();
        loadPayTypes();
        this.payTypes.setItems(this.payTypeItems);
        this.payTypes.refresh();
    } // end of onClickUpdatePayTypeButton()

    /*** company tax category stuff ***/

    @FXML
    void onClickAddTaxButton(MouseEvent event)
    {
        // With null the tax dialog creates a new tax category, and the tax table is rebuilt
        // afterwards.
        UiService.getInstance().runEditDialog("/view/fxml/TaxDialog.fxml", null);
        GLB.init();
        loadTaxCategories();
        this.taxCategories.setItems(this.taxItems);
        this.taxCategories.refresh();
    } // end of onClickAddTaxButton()

    @FXML
    void onClickDeleteTaxButton(MouseEvent event)
    {
        // Same guard order as pay type deletion: selection, built-in check, paycheck usage, then
        // confirmation.
        CompanyTaxCategoryModel item = this.taxCategories.getSelectionModel().getSelectedItem();
        if (item == null) {
            UiService.alert("Delete Tax", "No tax record selected");
            return;
        }
        // Tax ids below GLB.FIRST_CUSTOM_ID are refused here, even though the delete button's
        // enablement in the selection listener uses TaxBaseCategory.size.
        if (item.getTaxId() < GLB.FIRST_CUSTOM_ID) {
            UiService.alert("Delete Tax", "You cannot delete a builtin tax");
            return;
        }
        // Any PaycheckTaxDetail row with this tax_id blocks the delete.
        if (DbService.getInstance().getRecordCountById("PaycheckTaxDetail", "tax_id", item.getTaxId()) > 0) {
            UiService.alert("Delete Tax", "You cannot delete a tax category used in paychecks");
            return;
        }

        if (!UiService.confirm("Warning:", "Are you sure you want to delete the Tax - \"" + item.getTaxTitle()+"\"?"))
            return; // no delete

        // first remove tax dependencies
        DbService.getInstance().deleteRecordsForId(CompanyDeductionTaxExemptionDao.class, "tax_id", item.getTaxId());
        // Deduction-tax and pay-type-tax exemptions and employee tax rows for this tax_id are
        // cleared before the tax record itself goes.
        DbService.getInstance().deleteRecordsForId(CompanyPayTypeTaxExemptionDao.class, "tax_id", item.getTaxId());
        DbService.getInstance().deleteRecordsForId(EmployeeTaxCategoryDao.class, "tax_id", item.getTaxId());

        // now delete the Tax
        DbService.getInstance().deleteRecord(item.getDao());
        // The tax row is removed through its DAO rather than by id; the table is then rebuilt from
        // the re-initialized GLB.TAXES.
        GLB.init();
        loadTaxCategories();
        this.taxCategories.setItems(this.taxItems);
        this.taxCategories.refresh();
    } // end of onClickDeleteTaxButton()

    @FXML
    void onClickTaxTable(MouseEvent event)
    {
        // Double clicks go straight to the update handler, which decides on its own whether the
        // row may be edited.
        if (event.getClickCount() == 2) {
            onClickUpdateTaxButton(event);
        }
    }

    @FXML
    void onClickUpdateTaxButton(MouseEvent event)
    {
        // Both the button and double clicks arrive here.
        CompanyTaxCategoryModel item = this.taxCategories.getSelectionModel().getSelectedItem();
        // Tax ids below FIRST_CUSTOM_ID return without a message, so double clicking a built-in
        // tax does nothing.
        if (item == null || item.getTaxId() < GLB.FIRST_CUSTOM_ID)
            return;
        // The dialog receives the selected category's DAO and edits that record.
        UiService.getInstance().runEditDialog("/view/fxml/TaxDialog.fxml", item.getDao());
        GLB.init();
        loadTaxCategories();
        this.taxCategories.setItems(this.taxItems);
        this.taxCategories.refresh();
    } // end of onClickUpdateTaxButton()

    /*** company deduction category stuff ***/

    @FXML
    void onClickDeleteDeductionButton(MouseEvent event)
    {
        // Guard order again: selection, built-in check, paycheck usage in PaycheckDeductionDetail,
        // then confirmation.
        CompanyDeductionCategoryModel item = this.deductionCategories.getSelectionModel().getSelectedItem();
        if (item == null) {
            UiService.alert("Delete Deduction", "No deduction record selected");
            return;
        }
        // Deductions with ids below FIRST_CUSTOM_ID are refused as built-in.
        if (item.getDeductionId() < GLB.FIRST_CUSTOM_ID) {
            UiService.alert("Delete Deduction", "You cannot delete a builtin deduction");
            return;
        }
        // Any PaycheckDeductionDetail row with this deduction_id blocks the delete.
        if (DbService.getInstance().getRecordCountById("PaycheckDeductionDetail", "deduction_id", item.getDeductionId()) > 0) {
            UiService.alert("Delete Deduction Category", "You cannot delete a deduction category used in paychecks");
            return;
        }

        if (!UiService.confirm("Warning:", "Are you sure you want to delete the Deduction - \"" + item.getDeductionTitle()+"\"?"))
            return; // no delete

        // first remove deduction dependencies
        DbService.getInstance().deleteRecordsForId(CompanyDeductionTaxExemptionDao.class, "deduction_id", item.getDeductionId());
        // Tax exemptions, pay type exemptions and employee deduction rows for this deduction_id
        // are removed before the deduction record itself.
        DbService.getInstance().deleteRecordsForId(CompanyPayTypeDeductionExemptionDao.class, "deduction_id", item.getDeductionId());
        DbService.getInstance().deleteRecordsForId(EmployeeDeductionCategoryDao.class, "deduction_id", item.getDeductionId());

        // now delete the Deduction
        DbService.getInstance().deleteRecord(item.getDao());
        // GLB.DEDUCTIONS shrinks after this, which also moves the size limit used by the deduction
        // selection listener.
        GLB.init();
        loadDeductionCategories();
        this.deductionCategories.setItems(this.deductionItems);
        this.deductionCategories.refresh();
    } // end of onClickDeleteDeductionButton()

    @FXML
    void onClickAddDeductionButton(MouseEvent event)
    {
        // With null the deduction dialog adds a new deduction category, and the table is rebuilt
        // afterwards.
        UiService.getInstance().runEditDialog("/view/fxml/DeductionDialog.fxml", null);
        GLB.init();
        loadDeductionCategories();
        this.deductionCategories.setItems(this.deductionItems);
        this.deductionCategories.refresh();
    } // end of onClickAddDeductionButton()

    @FXML
    void onClickDeductionTable(MouseEvent event)
    {
        // Double clicks are sent to the update handler, which ignores built-in rows.
        if (event.getClickCount() == 2) {
            onClickUpdateDeductionButton(event);
        }
    }

    @FXML
    void onClickUpdateDeductionButton(MouseEvent event)
    {
        // Reached from the button or from a double click on the table.
        CompanyDeductionCategoryModel item = this.deductionCategories.getSelectionModel().getSelectedItem();
        // Missing selections and ids below FIRST_CUSTOM_ID return quietly with no alert.
        if (item == null || item.getDeductionId() < GLB.FIRST_CUSTOM_ID)
            return;
        // The selected row's DAO is handed to the dialog for editing, then GLB and the table are
        // reloaded.
        UiService.getInstance().runEditDialog("/view/fxml/DeductionDialog.fxml", item.getDao());
        GLB.init();
        loadDeductionCategories();
        this.deductionCategories.setItems(this.deductionItems);
        this.deductionCategories.refresh();
    } // end of onClickUpdateDeductionButton()

    /**
     * Build the tax category table items from the global tax list
     */
    private void loadTaxCategories() {
        // Wraps each DAO in a table model, keeping GLB.TAXES order. An empty GLB.TAXES gives an
        // empty table, and findTaxDao then finds nothing.
        List<CompanyTaxCategoryModel> list = new ArrayList<>();
        // Reads GLB.TAXES as it stands, so GLB.init must come first if the database has changed.
        for (CompanyTaxCategoryDao dao : GLB.TAXES) {
            list.add(new CompanyTaxCategoryModel(dao));
        }
        // Replaces taxItems with a new list; any table still holding the old list keeps showing it
        // until setItems is called.
        taxItems = FXCollections.observableArrayList(list);
    } // end of loadTaxCategories()

    /**
     * Build the pay type table items from the global pay type list
     */
    private void loadPayTypes() {
        // Builds one CompanyPayTypeModel per DAO in GLB.PAYTYPES order; new model objects mean
        // earlier checkbox ticks are not kept across a reload.
        List<CompanyPayTypeModel> list = new ArrayList<>();
        for (CompanyPayTypeDao dao : GLB.PAYTYPES) {
            list.add(new CompanyPayTypeModel(dao));
        }
        // A new list object each call, hence the setItems call after every loadPayTypes in the
        // handlers.
        payTypeItems = FXCollections.observableArrayList(list);
    } // end of loadPayTypes()

    /**
     * Build the deduction category table items from the global deduction list
     */
    private void loadDeductionCategories() {
        // Builds one model per deduction DAO in GLB.DEDUCTIONS order, with the same
        // replace-then-setItems contract as the other two loaders.
        List<CompanyDeductionCategoryModel> list = new ArrayList<>();
        for (CompanyDeductionCategoryDao dao : GLB.DEDUCTIONS) {
            list.add(new CompanyDeductionCategoryModel(dao));
        }
        // The old list is dropped rather than cleared, so the table must be given this one
        // explicitly.
        deductionItems = FXCollections.observableArrayList(list);
    } // end of loadDeductionCategories()

    /**
     * Search for a company tax category to find its associated DAO using the
     * tax id as the search key
     * 
     * @param taxId
     * @return the company tax category for the tax id or null if not found
     */
    private CompanyTaxCategoryDao findTaxDao(int taxId) {
        // Linear scan over the current table models rather than GLB.TAXES, so it only sees
        // categories loaded by the last loadTaxCategories call.
        for (CompanyTaxCategoryModel model : this.taxItems) {
            // The first model whose tax id equals the argument wins; later duplicates would never
            // be returned.
            if (taxId == model.getTaxId())
                return model.getDao();
        }
        // No match returns null, which callers must handle before calling getters on the result.
        return null;
    } // end of findTaxDao()

} // end of CompanyWinController class
