/*
 * Drives the paycheck pane. It loads every paycheck from DbService into a list view and narrows
 * that list by pay date, pay period, net pay, direct deposit and employee name. It also fills the
 * labels and three detail tables for the selected check. Each filter control's listener installs a
 * fresh predicate that calls matchesFilter with the current control values, while the period range
 * and exact pay date live in fields that matchesFilter reads when it runs. showPaycheck adds the
 * selected check's amounts to the employee's year-to-date totals from DbService. Button handlers
 * open edit and setup dialogs, delete a check, or run PaycheckOperation on the filtered checks to
 * save or preview a PDF, and reloadTable rebuilds the list and resets the filters after changes.
 */
package view;

import dbaccess.DbService;

import entity.CompanyTaxCategoryDao;
import entity.EmployeeDeductionYTD;
import entity.EmployeeTaxYTD;
import entity.PaycheckDTO;
import entity.PaycheckDeductionDetailDao;
import entity.PaycheckPayTypeDetailDao;
import entity.PaycheckTaxDetailDao;

import java.io.File;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.time.temporal.TemporalAdjusters;
import java.util.Hashtable;
import java.util.List;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import log.PrsLogger;

import math.Decimal;

import model.CheckPreviewEditModel;
import model.GLB;
import model.PaycheckDeductionDetailModel;
import model.PaycheckHelper;
import model.PaycheckPayTypeDetailModel;
import model.PaycheckTaxDetailModel;

import pdf.PdfModel;

import task.SimpleTaskRunner;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

/**
 * The ITableWin contract is met by reloadTable, which this class also calls itself after a delete
 * and after the time sheet import dialog.
 */
public class PaycheckWinController implements ITableWin {

    private static final PrsLogger logger = PrsLogger.getLogger(PaycheckWinController.class);

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML
    private ChoiceBox<String> payPeriodBox;

    @FXML
    private DatePicker payDateBox;

    @FXML
    private ChoiceBox<String> netPayBox;

    @FXML
    private TextField nameSearchField;

    @FXML
    private ChoiceBox<String> directDepositBox;

    @FXML
    private ListView<PaycheckDTO> paycheckList;

    @FXML
    private Label empNameLabel;

    @FXML
    private Label checkNoLabel;

    @FXML
    private Label payPeriodLabel;

    @FXML
    private Label payDateLabel;

    @FXML
    private Label netPayLabel;

    @FXML
    private Label grossPayLabel;

    @FXML
    private Label directDepositLbl;

    @FXML
    private Button saveCheckBtn;

    @FXML
    private Button checkPreviewBtn;

    @FXML
    private Button editCheckBtn;

    @FXML
    private Button deleteCheckBtn;

    @FXML
    private TableView<PaycheckPayTypeDetailModel> payTypeDetailsTable;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payTypeName;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> rateType;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payRate;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payQty;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payAmt;

    @FXML
    private TableColumn<PaycheckPayTypeDetailModel, String> payTypeYTD;

    @FXML
    private TableView<PaycheckTaxDetailModel> taxDetailsTable;

    @FXML
    private TableColumn<PaycheckTaxDetailModel, String> taxTitle;

    @FXML
    private TableColumn<PaycheckTaxDetailModel, String> taxAmt;

    @FXML
    private TableColumn<PaycheckTaxDetailModel, String> taxYTD;

    @FXML
    private TableColumn<PaycheckTaxDetailModel, String> paidBy;

    @FXML
    private TableView<PaycheckDeductionDetailModel> deducttionDetailsTable;

    @FXML
    private TableColumn<PaycheckDeductionDetailModel, String> deductionTitle;

    @FXML
    private TableColumn<PaycheckDeductionDetailModel, String> deductionAmt;

    @FXML
    private TableColumn<PaycheckDeductionDetailModel, String> deductionYTD;

    // ** non-FX members ** //

    private ObservableList<PaycheckDTO> paychecks = null;
    /**
     * The view of paychecks that the list shows. Every filter listener replaces its predicate, and
     * reloadTable swaps in a new instance; the listeners pick up that new instance because they
     * read this field each time they fire.
     */
    private FilteredList<PaycheckDTO> filteredPaychecks = null;
    /**
     * Inclusive start of the pay period filter, read by matchesFilter on every test. It starts at
     * Utils.YEARSTART and is moved by the pay period choice box.
     */
    private LocalDate rangeStart;
    /**
     * Inclusive end of the pay period filter, always assigned together with rangeStart.
     */
    private LocalDate rangeEnd;
    /**
     * Exact pay date from the date picker, or null when none is picked. When it is set, a check
     * must have this pay date and still fall inside rangeStart..rangeEnd.
     */
    private LocalDate payDateFilter;

    /**
     * Rows behind the pay type table. showPaycheck assigns a new list on each selection instead of
     * clearing the old one; the tax and deduction lists below follow the same pattern.
     */
    private ObservableList<PaycheckPayTypeDetailModel> payTypeDetails = null;
    private ObservableList<PaycheckTaxDetailModel> taxDetails = null;
    private ObservableList<PaycheckDeductionDetailModel> deductionDetails = null;

    /**
     * PDF produced by the last PaycheckOperation run. The save handlers close it after writing or
     * on failure, and the preview path closes and clears it after its dialog.
     */
    private PdfModel previewDoc;
    /**
     * Model handed to the preview dialog; a new one is built around each preview document.
     */
    private CheckPreviewEditModel previewModel = null;

    @FXML
    void initialize() {
        assert checkNoLabel != null : "fx:id=\"checkNoLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert checkPreviewBtn != null : "fx:id=\"checkPreviewBtn\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert deductionAmt != null : "fx:id=\"deductionAmt\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert deductionTitle != null : "fx:id=\"deductionTitle\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert deductionYTD != null : "fx:id=\"deductionYTD\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert deducttionDetailsTable != null : "fx:id=\"deducttionDetailsTable\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert deleteCheckBtn != null : "fx:id=\"deleteCheckBtn\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert directDepositBox != null : "fx:id=\"directDepositBox\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert editCheckBtn != null : "fx:id=\"editCheckBtn\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert empNameLabel != null : "fx:id=\"empNameLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert grossPayLabel != null : "fx:id=\"grossPayLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payAmt != null : "fx:id=\"payAmt\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payTypeDetailsTable != null : "fx:id=\"payTypeDetailsTable\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payQty != null : "fx:id=\"payQty\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payTypeYTD != null : "fx:id=\"payTypeYTD\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert nameSearchField != null : "fx:id=\"nameSearchField\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert netPayBox != null : "fx:id=\"netPayBox\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert netPayLabel != null : "fx:id=\"netPayLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert paidBy != null : "fx:id=\"paidBy\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payPeriodBox != null : "fx:id=\"payPeriodBox\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payDateBox != null : "fx:id=\"payDateBox\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payDateLabel != null : "fx:id=\"payDateLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert payPeriodLabel != null : "fx:id=\"payPeriodLabel\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert paycheckList != null : "fx:id=\"paycheckList\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert saveCheckBtn != null : "fx:id=\"saveCheckBtn\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert taxAmt != null : "fx:id=\"taxAmt\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert taxDetailsTable != null : "fx:id=\"taxDetailsTable\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert taxTitle != null : "fx:id=\"taxTitle\" was not injected: check your FXML file 'PaycheckPane.fxml'.";
        assert taxYTD != null : "fx:id=\"taxYTD\" was not injected: check your FXML file 'PaycheckPane.fxml'.";

        // init instance vars
        rangeStart = Utils.YEARSTART;
        rangeEnd = Utils.YEAREND;

        // These strings must match the literals tested in matchesFilter and in the pay period
        // listener. A choice with no matching branch there filters nothing out.
        payPeriodBox.setItems(FXCollections.observableArrayList("All", "Current Week", "Current Month", "Current Quarter"));
        netPayBox.setItems(FXCollections.observableArrayList("All", "Zero", "Nonzero", "Positive", "Negative"));
        directDepositBox.setItems(FXCollections.observableArrayList("All", "Direct Deposit Only", "Non Direct Deposit"));

        // load paychecks from db
        List<PaycheckDTO> checkList = DbService.getInstance().findPaycheckList();
        // checkList.size() is called on the result without a null check, so findPaycheckList is
        // expected to return a list, possibly empty.
        logger.info("paycheck count:" + checkList.size());
        paychecks = FXCollections.observableArrayList(checkList);
        // The starting predicate accepts every check, so all rows show until a filter control
        // changes.
        filteredPaychecks = new FilteredList<>(paychecks, p -> true);
        paycheckList.setItems(filteredPaychecks);
        paycheckList.setCellFactory(new PaycheckListCellFactory());

        // mark label as having X records
        UiService.getInstance().setCenterLabel(filteredPaychecks.size() + " records");

        // attach a listener to the selection model of the paycheck list
        paycheckList.getSelectionModel().selectedItemProperty().addListener(new PaycheckSelectionListener(this));

        // attach a change listener to the name search field
        nameSearchField.textProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("name entered [" + newValue + "]");
            // The new lambda captures this newValue and reads the other two controls each time it
            // runs. A null text, as set by onResetFilters, disables the name test. The count label
            // is refreshed after the predicate is set so it reflects the new filter.
            filteredPaychecks.setPredicate(p -> matchesFilter(p, netPayBox.getValue(), directDepositBox.getValue(), newValue));
            UiService.getInstance().setCenterLabel(filteredPaychecks.size() + " records");
        });

        // attach a change listener to the choicebox that filters results by net pay
        netPayBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("net pay option selected [" + newValue + "]");
            // The same pattern as the name listener, with the net pay choice taken from newValue.
            // A null choice, as set by onResetFilters, passes every check.
            filteredPaychecks.setPredicate(p -> matchesFilter(p, newValue, directDepositBox.getValue(), nameSearchField.getText()));
            UiService.getInstance().setCenterLabel(filteredPaychecks.size() + " records");
        });

        // attach a change listener to the choicebox that filters results by whether or not the employee receives direct deposit
        directDepositBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("direct deposit filter selected [" + newValue + "]");
            // The direct deposit choice comes from newValue; the net pay and name values are read
            // from their controls at filter time.
            filteredPaychecks.setPredicate(p -> matchesFilter(p, netPayBox.getValue(), newValue, nameSearchField.getText()));
            UiService.getInstance().setCenterLabel(filteredPaychecks.size() + " records");
        });


        // attach a change listener to the datepicker that filters results by pay date
        payDateBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("payDateBox selected:" + newValue);
            // The date is stored in a field rather than passed in, because matchesFilter reads
            // payDateFilter directly. Clearing the picker sets it to null and drops the exact-date
            // test.
            payDateFilter = newValue;
            filteredPaychecks.setPredicate(p -> matchesFilter(p, netPayBox.getValue(), directDepositBox.getValue(), nameSearchField.getText()));
            UiService.getInstance().setCenterLabel(filteredPaychecks.size() + " records");
        });

        // attach a change listener to the choicebox that filters by pay period
        payPeriodBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("payPeriodBox selected: {}", newValue);

            // An empty value or All restores the full-year bounds. The branches below each
            // recompute both ends from today's date.
            if (Utils.isEmpty(newValue) || "All".equals(newValue)) {
                rangeStart = Utils.YEARSTART;
                rangeEnd = Utils.YEAREND;
            }
            else if ("Current Week".equals(newValue)) {
                // with(DayOfWeek.MONDAY) stays within the ISO Monday-to-Sunday week, so a Sunday
                // moves back six days to its own Monday. The range then ends six days later, on
                // that Sunday.
                rangeStart = LocalDate.now().with(DayOfWeek.MONDAY);
                rangeEnd = rangeStart.plusDays(6);
            }
            else if ("Current Month".equals(newValue)) {
                rangeStart = LocalDate.now();
                // Runs from the first to the last day of today's month. lengthOfMonth gives 28 to
                // 31 days, taking leap years into account.
                rangeStart = rangeStart.withDayOfMonth(1);
                rangeEnd = rangeStart.withDayOfMonth(rangeStart.lengthOfMonth());
            }
            else if ("Current Quarter".equals(newValue)) {
                rangeStart = LocalDate.now();
                // DAY_OF_QUARTER set to 1 jumps to the quarter's first day. For example, a date in
                // the second month of a quarter goes back to day one of its first month; adding
                // two months and taking lastDayOfMonth then lands on the last day of the quarter's
                // third month.
                rangeStart = rangeStart.with(IsoFields.DAY_OF_QUARTER, 1L);
                rangeEnd = rangeStart.plusMonths(2).with(TemporalAdjusters.lastDayOfMonth());
            }
            // matchesFilter reads rangeStart and rangeEnd, so both must be assigned before the
            // predicate below is set. Otherwise the re-filter would still use the previous period.
            logger.debug("date range [" + rangeStart + "," + rangeEnd + "]");

            // apply date range filter
            filteredPaychecks.setPredicate(p -> matchesFilter(p, netPayBox.getValue(), directDepositBox.getValue(), nameSearchField.getText()));
            UiService.getInstance().setCenterLabel(filteredPaychecks.size() + " records");
        });

        // ** set up table columns and format values ** //

        // pay type details
        payTypeName.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
        rateType.setCellValueFactory(new PropertyValueFactory<>("rateType"));
        payRate.setCellValueFactory(new PropertyValueFactory<>("payRate"));
        payQty.setCellValueFactory(new PropertyValueFactory<>("payQty"));
        // PropertyValueFactory finds each named property or getter on the row model by reflection,
        // so these strings must match the model's members. A mismatch shows empty cells instead of
        // failing. Note that payAmt reads payValue.
        payAmt.setCellValueFactory(new PropertyValueFactory<>("payValue"));
        payTypeYTD.setCellValueFactory(new PropertyValueFactory<>("payTypeYTD"));

        // tax detail
        taxTitle.setCellValueFactory(new PropertyValueFactory<>("taxTitle"));
        // taxAmt reads the taxAmount property. paidBy is filled by showPaycheck from the company
        // tax category through setPaidBy.
        taxAmt.setCellValueFactory(new PropertyValueFactory<>("taxAmount"));
        taxYTD.setCellValueFactory(new PropertyValueFactory<>("taxYTD"));
        paidBy.setCellValueFactory(new PropertyValueFactory<>("paidBy"));

        // deduction detail
        deductionTitle.setCellValueFactory(new PropertyValueFactory<>("deductionTitle"));
        // deductionAmt reads the deductionAmount property. Both YTD columns show the totals
        // showPaycheck computes with this check included.
        deductionAmt.setCellValueFactory(new PropertyValueFactory<>("deductionAmount"));
        deductionYTD.setCellValueFactory(new PropertyValueFactory<>("deductionYTD"));

        // log the style classes of the name search field
        for (String styleClass : nameSearchField.getStyleClass()) {
            logger.info("text field style class [" + styleClass + "]");
        }

        // disable buttons when selection is empty
        editCheckBtn.disableProperty().bind(paycheckList.getSelectionModel().selectedItemProperty().isNull());
        // Both buttons stay disabled while no check is selected. Because disableProperty is bound,
        // calling setDisable on either button elsewhere would throw.
        deleteCheckBtn.disableProperty().bind(paycheckList.getSelectionModel().selectedItemProperty().isNull());
    }

    /**
     * Combines four independent tests with AND; a null or All option skips its test. For example,
     * with net pay Positive and name "ann", a check passes only if its pay date is in range, its
     * net pay is above zero and its first name passes the prefix test.
     */
    private boolean matchesFilter(PaycheckDTO paycheck, String netPayOption, String depositOption, String nameChoice) {

        // check the pay date and pay period first

        boolean matchDate = true;
        // A matching exact date does not bypass the period. If the dates are equal, the else-if
        // chain still compares against rangeStart and rangeEnd, so a picked date outside the
        // chosen period leaves no rows. Both bounds are inclusive, since only strictly before or
        // after fails.
        if (payDateFilter != null && !payDateFilter.isEqual(paycheck.getPayDate())) {
            matchDate = false;
        }
        else if (rangeStart.isAfter(paycheck.getPayDate())) {
            matchDate = false;
        }
        else if (rangeEnd.isBefore(paycheck.getPayDate())) {
            matchDate = false;
        }

        // check net pay
        Decimal amt = paycheck.getNetPay();
        boolean matchNetPay = true;
        // Each option rejects its opposite. For a net pay of zero, Zero passes while Nonzero,
        // Positive and Negative all fail, because Positive rejects <= 0 and Negative rejects >= 0.
        if (netPayOption != null && !netPayOption.equals("All")) {
            if (netPayOption.equals("Zero") && amt.compareTo(Decimal.ZERO) != 0) {
                matchNetPay = false;
            }
            else if (netPayOption.equals("Nonzero") && amt.compareTo(Decimal.ZERO) == 0) {
                matchNetPay = false;
            }
            else if (netPayOption.equals("Positive") && amt.compareTo(Decimal.ZERO) <= 0) {
                matchNetPay = false;
            }
            else if (netPayOption.equals("Negative") && amt.compareTo(Decimal.ZERO) >= 0) {
                matchNetPay = false;
            }
        }

        // check direct deposit flag
        Boolean isDirectDeposit = paycheck.getIsDirectDeposit();
        boolean matchDirectDeposit = true;
        // Direct Deposit Only keeps checks whose flag is true, and Non Direct Deposit keeps those
        // whose flag is false. getIsDirectDeposit returns a Boolean, which is unboxed in these
        // tests.
        if (depositOption != null && !depositOption.equals("All")) {
            if (depositOption.equals("Direct Deposit Only") && !isDirectDeposit) {
                matchDirectDeposit = false;
            }
            else if (depositOption.equals("Non Direct Deposit") && isDirectDeposit) {
                matchDirectDeposit = false;
            }
        }

        // check name
        boolean matchName = true;
        // A null name means no name filter; this is the state after onResetFilters sets the search
        // text to null.
        if (nameChoice == null) {
            matchName = true;
        }
        else {
            // Splits on single spaces. For "jo sm", "jo" is tested against the first name and "sm"
            // against the last name with Utils.startsWithIgnoreCase, and any words after the
            // second are ignored. Text made only of spaces splits to an empty array, so matchName
            // stays true.
            String[] parts = nameChoice.split(" ");
            if (parts.length == 1) {
                matchName = Utils.startsWithIgnoreCase(paycheck.getFirstName(), parts[0]);
            }
            else if (parts.length > 1) {
                matchName = Utils.startsWithIgnoreCase(paycheck.getFirstName(), parts[0]);
                matchName = matchName && Utils.startsWithIgnoreCase(paycheck.getLastName(), parts[1]);
            }
        }

        return matchDate && matchNetPay && matchDirectDeposit && matchName;
    }

    /**
     * Fills the detail pane for one check, or blanks it when given null. For each detail table it
     * loads the check's rows for the employee and, only if there are rows, the employee's
     * year-to-date map keyed by pay type, tax or deduction id. Each row then shows both the prior
     * total and the total including this check.
     */
    final void showPaycheck(PaycheckDTO paycheck) {
        // if nothing was selected
        if (paycheck == null) {
            checkNoLabel.setText(null);
            empNameLabel.setText(null);
            payDateLabel.setText(null);
            payPeriodLabel.setText(null);
            netPayLabel.setText(null);
            grossPayLabel.setText(null);
            directDepositLbl.setText(null);
            // Empty lists are assigned so the tables show no rows left over from the previously
            // selected check.
            payTypeDetails = FXCollections.observableArrayList();
            taxDetails = FXCollections.observableArrayList();
            deductionDetails = FXCollections.observableArrayList();
            payTypeDetailsTable.setItems(payTypeDetails);
            taxDetailsTable.setItems(taxDetails);
            deducttionDetailsTable.setItems(deductionDetails);
            return;
        }

        // populate paycheck data
        checkNoLabel.setText(paycheck.getCheckNumber() + "");
        empNameLabel.setText(paycheck.getEmployeeName());
        payDateLabel.setText(Utils.localDateToString(paycheck.getPayDate()));
        payPeriodLabel.setText(Utils.localDateToString(paycheck.getBeginDate()) + " - " + Utils.localDateToString(paycheck.getEndDate()));
        netPayLabel.setText(paycheck.getNetPay().toString());
        grossPayLabel.setText(paycheck.getGrossPay().toString());
        directDepositLbl.setText(paycheck.getIsDirectDeposit() ? "Yes" : "No");

        // populate pay type details table
        PaycheckDTO dto = paycheck;
        {
            ObservableList<PaycheckPayTypeDetailModel> data = FXCollections.observableArrayList();
            List<PaycheckPayTypeDetailDao> daoList = DbService.getInstance().findCheckPayTypeDetails(dto.getCheckId(), dto.getEmployeeId());

            // When the check has no pay type rows, the YTD query is skipped and the table shows an
            // empty list.
            if (daoList != null && !daoList.isEmpty()) {
                // The lookup takes the employee, the check's end date and the check id. Its values
                // are treated as the prior YTD, and this check's amount is added on top of them
                // below.
                Hashtable<String, Decimal> ytdRecords = DbService.getInstance().findEmployeePayTypeYTD(dto.getEmployeeId(), dto.getEndDate(), dto.getCheckId());
                logger.debug("Pay YTD records:" + ytdRecords.size());

                for (PaycheckPayTypeDetailDao dao : daoList) {
                    PaycheckPayTypeDetailModel model = new PaycheckPayTypeDetailModel(dao);
                    // populate pay type YTD totals
                    Decimal ytd = ytdRecords.get(dao.getPayTypeId());
                    // A pay type with no YTD record starts from zero. For example, a prior total
                    // of 1000.00 and a check value of 250.00 show 1250.00, while a pay type first
                    // paid on this check shows just its 250.00.
                    if (ytd == null) {
                        ytd = Decimal.ZERO;
                    }
                    model.setPayTypeYTDPrev(ytd);

                    // add this check to YTD
                    if (dao.getPayValue() != null) {
                        ytd = ytd.add(dao.getPayValue());
                    }
                    // A null pay value leaves the YTD equal to the prior total instead of failing
                    // inside add.
                    model.setPayTypeYTD(ytd);
                    data.add(model);
                }
            }
            payTypeDetails = data;
        }
        payTypeDetailsTable.setItems(payTypeDetails);

        // populate tax detail table
        {
            ObservableList<PaycheckTaxDetailModel> data = FXCollections.observableArrayList();
            List<PaycheckTaxDetailDao> daoList = DbService.getInstance().findCheckTaxDetails(dto.getCheckId(), dto.getEmployeeId());

            if (daoList != null && !daoList.isEmpty()) {
                Hashtable<String, EmployeeTaxYTD> ytdRecords = DbService.getInstance().findEmployeeTaxYTD(dto.getEmployeeId(), dto.getEndDate(), dto.getCheckId());
                logger.debug("Tax YTD records:" + ytdRecords.size());

                for (PaycheckTaxDetailDao dao : daoList) {
                    PaycheckTaxDetailModel model = new PaycheckTaxDetailModel(dao);
                    // lookup tax category for paid by value
                    CompanyTaxCategoryDao cat = GLB.getTaxById(dao.getTaxId());
                    if (cat != null) {
                        model.setPaidBy(cat.getPaidBy());
                    }
                    // populate tax YTD totals
                    EmployeeTaxYTD ytd = ytdRecords.get(dao.getTaxId());
                    if (ytd == null) {
                        // A newly constructed EmployeeTaxYTD is used when the employee has no
                        // record for this tax, so its getters supply the prior totals here.
                        ytd = new EmployeeTaxYTD();
                    }
                    model.setTaxYTDPrev(ytd.getTaxYTD());
                    model.setTaxableYTDPrev(ytd.getTaxableYTD());
                    // add this check to YTD
                    if (dao.getTaxAmount() != null) {
                        // The tax amount and taxable income are accumulated separately. When
                        // either is null, its setter is skipped and the model keeps whatever value
                        // it already held for that YTD.
                        model.setTaxYTD(ytd.getTaxYTD().add(dao.getTaxAmount()));
                    }
                    if (dao.getTaxableIncome() != null) {
                        model.setTaxableYTD(ytd.getTaxableYTD().add(dao.getTaxableIncome()));
                    }
                    data.add(model);
                }
            }
            taxDetails = data;
        }
        taxDetailsTable.setItems(taxDetails);

        // populate deduction detail table
        {
            ObservableList<PaycheckDeductionDetailModel> data = FXCollections.observableArrayList();
            List<PaycheckDeductionDetailDao> daoList = DbService.getInstance().findCheckDeductionDetails(dto.getCheckId(), dto.getEmployeeId());

            if (daoList != null && !daoList.isEmpty()) {
                // Deductions follow the tax pattern, keyed by deduction id, and track both the
                // amount deducted and its base.
                Hashtable<String, EmployeeDeductionYTD> ytdRecords = DbService.getInstance().findEmployeeDeductionYTD(dto.getEmployeeId(), dto.getEndDate(), dto.getCheckId());
                logger.info("Deduction YTD records:" + ytdRecords.size());

                for (PaycheckDeductionDetailDao dao : daoList) {
                    PaycheckDeductionDetailModel model = new PaycheckDeductionDetailModel(dao);
                    // populate deduction YTD totals
                    EmployeeDeductionYTD ytd = ytdRecords.get(dao.getDeductionId());
                    if (ytd == null) {
                        // A newly constructed EmployeeDeductionYTD supplies the prior amounts when
                        // this deduction has no record for the employee.
                        ytd = new EmployeeDeductionYTD();
                    }
                    model.setDeductionYTDPrev(ytd.getDeductionYTD());
                    model.setDeductionBaseYTDPrev(ytd.getDeductionBaseYTD());
                    // add this check to YTD
                    if (dao.getDeductionAmount() != null) {
                        // The deduction amount and its base are summed independently, and a null
                        // value on the detail row skips its setter.
                        model.setDeductionYTD(ytd.getDeductionYTD().add(dao.getDeductionAmount()));
                    }
                    if (dao.getDeductionBase() != null) {
                        model.setDeductionBaseYTD(ytd.getDeductionBaseYTD().add(dao.getDeductionBase()));
                    }
                    data.add(model);
                }
            }
            deductionDetails = data;
        }
        deducttionDetailsTable.setItems(deductionDetails);
    }

    /**
     * Setting a control fires its listener only when the value actually changes, and each listener
     * re-filters, so one reset can apply several predicates in turn. The end state shows every
     * check for the full year. Net pay is reset to null rather than All; matchesFilter treats both
     * the same.
     */
    @FXML
    void onResetFilters(ActionEvent event) {
        nameSearchField.setText(null);
        netPayBox.setValue(null);
        directDepositBox.setValue("All");
        payPeriodBox.setValue("All");
        payDateBox.setValue(null);
    }

    @FXML
    void onEditSelectedCheck(MouseEvent event) {

        // The null check covers calls made while nothing is selected. Unlike delete and time sheet
        // import, this handler does not call reloadTable after the dialog returns.
        PaycheckDTO selection = paycheckList.getSelectionModel().getSelectedItem();
        if (selection == null) {
            logger.info("no paycheck selected:");
            return;
        }
        // show edit dialog here
        UiService.getInstance().runEditDialog("/view/fxml/PaycheckEditDialog.fxml", selection);
        logger.info("finished editing check");
    }

    @FXML
    void onDeleteSelectedCheck(MouseEvent event) {

        PaycheckDTO selection = paycheckList.getSelectionModel().getSelectedItem();
        if (selection == null) {
            logger.info("no paycheck selected:");
            return;
        }
        // ask for confirmation before deleting
        boolean confirm = UiService.confirm("Warning:",
                "Are you sure you want to delete the following check?\n" +
                "Employee: " + selection.getEmployeeName() +"\n" +
                "Check No: " + selection.getCheckNumber() +"\n" +
                "Gross Pay: " + selection.getGrossPay() + " Net Pay:" + selection.getNetPay());

        // Only a confirmed delete removes the check by its id. The rebuild that follows also
        // resets all filters.
        if (confirm) {
            PaycheckHelper.deletePaycheck(selection.getCheckId());
            // force UI reload
            reloadTable();
        }
    }

    @FXML
    void onSaveAllChecks(MouseEvent event) {

        // Only checks that pass the current filters are saved, and the confirmation message shows
        // how many that is.
        if (filteredPaychecks == null || filteredPaychecks.size() == 0) {
            UiService.alert("Empty List", "There are no checks to save...");
            return;
        }
        boolean confirm = UiService.confirm("Save All Checks",
                "Are you sure you want to save all " + filteredPaychecks.size() + " check(s)?\n\n");

        if (confirm) {
            // SimpleTaskRunner runs PaycheckOperation over the filtered list, and the handlers
            // receive the PDF it produces.
            SimpleTaskRunner.makeRunner(new PaycheckOperation(filteredPaychecks))
                    .withTitle("Generating Paychecks")
                    .withSuccessHandler(doc -> {
                        logger.debug("task to import paychecks succeeded!");

                        previewDoc = doc;
                        // The pay date from the picker, or today when none is picked, is formatted
                        // both ways. The file gets a yyyy-MM-dd date after the company name, and
                        // the default folder ends in a MM.yyyy subfolder under the workspace's
                        // company Payroll directory.
                        DateTimeFormatter fullFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                        DateTimeFormatter periodFormat = DateTimeFormatter.ofPattern("MM.yyyy");

                         // generate a suggested filename from the company name plus the prefs selections
                        LocalDate payDate = LocalDate.now();
                        if (payDateBox.getValue() != null) {
                            payDate = payDateBox.getValue();
                        }
                        String netPayOpt = netPayBox.getValue();

                        // generate file name
                        String fileName = GLB.getCompanyName() + "-" + payDate.format(fullFormat);
                        // The net pay choice is appended whenever it is non-empty, so choosing All
                        // adds an "-All" suffix, while a null choice adds nothing.
                        if (!Utils.isEmpty(netPayOpt)) {
                            fileName += "-" + netPayOpt;
                        }
                        // generate default location
                        String defaultDir = UserSettings.getInstance().getWorkspaceDir() + File.separator + GLB.getCompanyName() + File.separator + "Payroll" + File.separator + payDate.format(periodFormat);

                        // lookup preferred directory or supply new one
                        defaultDir = UserPrefUtils.getDirectory("paycheck", defaultDir, true);

                        // select destination file
                        String existingFile = UiHelper.promptFileNameToSave(defaultDir, fileName, "PDF Document (*.pdf)", "*.pdf");

                        // write file or silently ignore: maybe we clicked cancel
                        if (existingFile != null && !existingFile.isEmpty()) {
                            // A null or empty path, as returned when the dialog is cancelled,
                            // skips writing. Otherwise the chosen path is passed to
                            // UserPrefUtils.saveDirectory under the paycheck key.
                            previewDoc.saveDocumentAs(new File(existingFile));
                            // save directory name to preferences
                            UserPrefUtils.saveDirectory("paycheck", existingFile, true);
                        }
                        // The document is closed whether or not it was written.
                        previewDoc.closeDocument();
                    })
                    .withFailureHandler(task -> {
                        logger.error("task to generate paychecks failed!");
                        // On failure the task's value is read, and any document it holds is
                        // closed.
                        previewDoc = task.getValue();
                        if (previewDoc != null) {
                            previewDoc.closeDocument();
                        }
                    })
                    .run();
        }
    }

    @FXML
    void onPreviewAllChecks(MouseEvent event) {

        if (filteredPaychecks == null || filteredPaychecks.size() == 0) {
            UiService.alert("Empty List", "There are no checks to preview...");
            return;
        }
        // No confirmation is asked here, and the same filtered list feeds PaycheckOperation as in
        // the save path.
        SimpleTaskRunner.makeRunner(new PaycheckOperation(filteredPaychecks))
                .withTitle("Generating Paychecks")
                .withSuccessHandler(doc -> {
                    logger.debug("task to import paychecks succeeded!");
                    previewDoc = doc;
                })
                .withFailureHandler(task -> {
                    logger.error("task to generate paychecks failed!");
                    previewDoc = task.getValue();
                    if (previewDoc != null) {
                        previewDoc.closeDocument();
                        // The field is cleared after closing so the check that follows run() skips
                        // the preview dialog.
                        previewDoc = null;
                    }
                })
                .run();

        // once task is done display preview dialog
        if (previewDoc != null) {
            // previewDoc is read as soon as run() returns, so this block runs only if the success
            // handler had already stored a document by then. The model carries the net pay choice
            // and the picked date, which may be null.
            previewModel = new CheckPreviewEditModel(previewDoc);
            previewModel.setNetPayChoice(netPayBox.getValue());
            previewModel.setPayDate(payDateBox.getValue());

            UiService.getInstance().runEditDialog("/view/fxml/PaycheckPreviewDialog.fxml", previewModel, "/graphics/icon-preview.png");

            // once preview dialog is closed, release PDF
            previewDoc.closeDocument();
            // Clearing the field after closing leaves no closed document for a later preview to
            // find.
            previewDoc = null;
        }
    }

    @FXML
    void onPaycheckLayout(MouseEvent event) {

        // No model is passed, and this call adds a fourth argument, true, that the other setup and
        // import dialogs do not pass.
        UiService.getInstance().runEditDialog("/view/fxml/PaycheckLayoutSetupDialog.fxml", null, "/graphics/icon-setup.png", true);
    }

    @FXML
    void onTimeSheetImport(MouseEvent event) {

        // The list is reloaded after the dialog returns whether or not anything was imported,
        // which also resets all filters.
        UiService.getInstance().runEditDialog("/view/fxml/TimeSheetImportDialog.fxml", null, "/graphics/icon-import.png");
        logger.info("loaded time sheet import dialog");
        // force UI reload to show new entries should imports have occured
        reloadTable();
    }

    @FXML
    void onTimeSheetSetup(MouseEvent event) {

        // No model is passed and no reload follows, since this dialog only changes time sheet
        // setup.
        UiService.getInstance().runEditDialog("/view/fxml/TimeSheetSetupDialog.fxml", null, "/graphics/icon-setup.png");
    }

    // *** interface implementation methods *** //

    @Override
    public void reloadTable() {

        // reload paychecks from db and update table contents
        List<PaycheckDTO> checkList = DbService.getInstance().findPaycheckList();
        // A new ObservableList and FilteredList replace the old ones. The listeners set up in
        // initialize read the filteredPaychecks field, so from now on they filter this new list.
        logger.info("reloading check list - paycheck count:" + checkList.size());
        paychecks = FXCollections.observableArrayList(checkList);
        filteredPaychecks = new FilteredList<>(paychecks, p -> true);
        paycheckList.setItems(filteredPaychecks);
        // The new list starts with a predicate that accepts every check. The reset that follows
        // returns the controls to their defaults so they agree with what is shown, and refresh
        // redraws the existing cells.
        paycheckList.refresh();

        // mark label as having X records
        UiService.getInstance().setCenterLabel(filteredPaychecks.size() + " records");

        // now reset filters
        onResetFilters(null);
    }
}
