/*
 * Drives a window that lists stored direct deposit records in one table and paychecks in a second,
 * and builds new deposit files from the paychecks the user ticks. Selecting a record fills the
 * paycheck table from the database, or, for a pre-note record, by reading fixed-width lines from
 * its saved file; clearing the selection reloads the list fetched for a null deposit id. Date
 * pickers and a check box swap the predicate on a filtered view of the paycheck list, and that
 * view feeds the table, the button bindings and file generation. Creating a file picks the next
 * modifier character for today, prompts for a path, hands the filtered view to an edit model to
 * write, then reloads everything.
 */
package view;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.DirectDepositDao;
import entity.PaycheckDirectDepositDTO;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Stream;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import log.PrsLogger;

import math.Decimal;

import model.DirectDepositEditModel;
import model.GLB;
import model.PaycheckDirectDepositModel;

import task.SimpleTaskRunner;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

public class DirectDepositWinController {
    private static PrsLogger logger = PrsLogger.getLogger(DirectDepositWinController.class);

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML // fx:id="recordIdCol"
    private TableColumn<DirectDepositDao, Integer> recordIdCol;

    @FXML // fx:id="beginDateCol"
    private TableColumn<DirectDepositDao, LocalDate> beginDateCol;

    @FXML // fx:id="endDateCol"
    private TableColumn<DirectDepositDao, LocalDate> endDateCol;

    @FXML // fx:id="checkCountCol"
    private TableColumn<DirectDepositDao, Integer> checkCountCol;

    @FXML // fx:id="createDateCol"
    private TableColumn<DirectDepositDao, LocalDate> createDateCol;

    @FXML // fx:id="creditAmountCol"
    private TableColumn<DirectDepositDao, Decimal> creditAmountCol;

    @FXML // fx:id="debitAmountCol"
    private TableColumn<DirectDepositDao, Decimal> debitAmountCol;

    @FXML // fx:id="fileModifierCol"
    private TableColumn<DirectDepositDao, String> fileModifierCol;

    @FXML // fx:id="isPrenoteCol"
    private TableColumn<DirectDepositDao, Boolean> isPrenoteCol;

    @FXML // fx:id="directDepositTable"
    private TableView<DirectDepositDao> directDepositTable;

    @FXML // fx:id="checkIdCol"
    private TableColumn<PaycheckDirectDepositModel, Integer> checkIdCol;

    @FXML // fx:id="employeeIdCol"
    private TableColumn<PaycheckDirectDepositModel, Integer> employeeIdCol;

    @FXML // fx:id="employeeNameCol"
    private TableColumn<PaycheckDirectDepositModel, String> employeeNameCol;

    @FXML // fx:id="netPayCol"
    private TableColumn<PaycheckDirectDepositModel, Decimal> netPayCol;

    @FXML // fx:id="payDateCol"
    private TableColumn<PaycheckDirectDepositModel, LocalDate> payDateCol;

    @FXML // fx:id="selectedCol"
    private TableColumn<PaycheckDirectDepositModel, Boolean> selectedCol;

    @FXML // fx:id="transactionsTable"
    private TableView<PaycheckDirectDepositModel> transactionsTable;

    @FXML // fx:id="depositIdLbl"
    private Label depositIdLbl;

    @FXML // fx:id="selectAllButton"
    private Button selectAllButton;

    @FXML // fx:id="payDateEnd"
    private DatePicker payDateEnd;

    @FXML // fx:id="payDateStart"
    private DatePicker payDateStart;

    @FXML // fx:id="excludeNegativeBox"
    private CheckBox excludeNegativeBox;

    @FXML // fx:id="isBalancedFile"
    private CheckBox isBalancedFile;

    @FXML // fx:id="isPrenoteFile"
    private CheckBox isPrenoteFile;

    @FXML // fx:id="generateFileButton"
    private Button generateFileButton;

    @FXML // fx:id="outstandingTransButton"
    private Button outstandingTransButton;

    /**
     * Set from GLB.COMPANY in initialize; when it is null the balanced-file box keeps whatever
     * state the FXML gave it.
     */
    private CompanyDao company = null;

    /**
     * Backs the upper table; loadDirectDeposits replaces its contents wholesale, and the create
     * handler scans it for today's highest file modifier.
     */
    private ObservableList<DirectDepositDao> directDepositList = FXCollections.observableArrayList();
    /**
     * Source list of the lower table; it is cleared and refilled on every selection change, so
     * rows are new model objects after each reload.
     */
    private ObservableList<PaycheckDirectDepositModel> paycheckList = FXCollections.observableArrayList();
    /**
     * Filtered view over paycheckList built in initialize; the table, both button bindings and
     * file generation read this view, not the source list.
     */
    private FilteredList<PaycheckDirectDepositModel> filteredPaychecks = null;
    private DirectDepositEditModel editModel = null;
    /**
     * Copies of the two picker values, read by the filter predicate each time it runs; null leaves
     * that side of the range open.
     */
    private LocalDate startDate = null;
    private LocalDate endDate = null;
    /**
     * True while a row of the deposit table is selected; it disables generation and select-all and
     * enables the outstanding-transactions button.
     */
    private SimpleBooleanProperty depositSelected = new SimpleBooleanProperty();
    /**
     * True only while paycheckList holds rows parsed from a pre-note file; rows built there set no
     * net pay, and this flag stops the negative-pay rule from hiding them.
     */
    private boolean prenoteLoaded = false;
    /**
     * The value the next select-all click applies to every row; each click flips it.
     */
    private boolean selectAll = true;
    private String fileName = null;
    private String fileModifier = null;
    /**
     * Formats today's date as two-digit year, month and day for the file name.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyMMdd");
    //valid file id modifier characters, in order
    private String modifierChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Called by FXMLLoader after the fields are injected. Columns are bound and listeners
     * installed before any data loads, so the first load already drives the tables and buttons.
     */
    @FXML
    void initialize() {
        assert beginDateCol != null : "fx:id=\"beginDateCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert checkCountCol != null : "fx:id=\"checkCountCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert checkIdCol != null : "fx:id=\"checkIdCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert createDateCol != null : "fx:id=\"createDateCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert creditAmountCol != null : "fx:id=\"creditAmountCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert debitAmountCol != null : "fx:id=\"debitAmountCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert isPrenoteCol != null : "fx:id=\"isPrenoteCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert directDepositTable != null : "fx:id=\"directDepositTable\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert employeeIdCol != null : "fx:id=\"employeeIdCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert employeeNameCol != null : "fx:id=\"employeeNameCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert endDateCol != null : "fx:id=\"endDateCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert excludeNegativeBox != null : "fx:id=\"excludeNegativeBox\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert fileModifierCol != null : "fx:id=\"fileModifierCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert generateFileButton != null : "fx:id=\"generateFileButton\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert isBalancedFile != null : "fx:id=\"isBalancedFile\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert isPrenoteFile != null : "fx:id=\"isPrenoteFile\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert netPayCol != null : "fx:id=\"netPayCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert payDateCol != null : "fx:id=\"payDateCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert payDateEnd != null : "fx:id=\"payDateEnd\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert payDateStart != null : "fx:id=\"payDateStart\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert recordIdCol != null : "fx:id=\"recordIdCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert selectAllButton != null : "fx:id=\"selectAllButton\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert selectedCol != null : "fx:id=\"selectedCol\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";
        assert transactionsTable != null : "fx:id=\"transactionsTable\" was not injected: check your FXML file 'DirectDepositPane.fxml'.";


        //display direct deposit records
        recordIdCol.setCellValueFactory(new PropertyValueFactory<>("directDepositId"));
        beginDateCol.setCellValueFactory(new PropertyValueFactory<>("beginPayDate"));
        endDateCol.setCellValueFactory(new PropertyValueFactory<>("endPayDate"));
        createDateCol.setCellValueFactory(new PropertyValueFactory<>("fileCreationDate"));
        checkCountCol.setCellValueFactory(new PropertyValueFactory<>("checkCount"));
        creditAmountCol.setCellValueFactory(new PropertyValueFactory<>("creditAmount"));
        debitAmountCol.setCellValueFactory(new PropertyValueFactory<>("debitAmount"));
        fileModifierCol.setCellValueFactory(new PropertyValueFactory<>("fileModifier"));
        isPrenoteCol.setCellValueFactory(new PropertyValueFactory<>("ddIsPrenoteFile"));
        directDepositTable.setItems(directDepositList);
        // On selection, a pre-note record is read from its file and any other record loads its
        // paychecks by id; on deselection the null-id list is loaded and every row ticked.
        directDepositTable.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)->{
            if(newValue != null) {
                depositIdLbl.setText(newValue.getDirectDepositId() + (newValue.getDdIsPrenoteFile() ? " (Pre-note)" : ""));
                depositSelected.set(true);
                logger.debug("selected deposit: {}, prenote: {}", newValue.getDirectDepositId(), newValue.getDdIsPrenoteFile());
                if(newValue.getDdIsPrenoteFile()) {  //parse deposit file if this is pre-note
                    String fileName = newValue.getFilePath();
                    // Set before any row is added, so when the filtered view tests each new row
                    // the negative-pay rule is already off.
                    prenoteLoaded = true;
                    paycheckList.clear();
                    // Lines are read lazily and the stream is closed by try-with-resources; a read
                    // or parse failure is logged and leaves the rows added before it in the table.
                    try(Stream<String> records = Files.lines(Paths.get(fileName))) {
                        records.forEach(rec -> {
                            // Only 94-character lines starting with '6' are used: characters 39 to
                            // 53 are parsed as the integer employee id and 54 to 75 hold the name.
                            if(rec.length() == 94 && rec.charAt(0) == '6') { //deposit entry detail record
                                PaycheckDirectDepositDTO prn = new PaycheckDirectDepositDTO();
                                prn.setEmployeeId(Integer.parseInt(rec.substring(39, 54)));

                                // Only the first two space-separated words are kept: a three-word
                                // name loses its third word, and a single word leaves the last
                                // name unset.
                                String[] nameComp = rec.substring(54, 76).split(" ");
                                prn.setFirstName(nameComp[0]);

                                if (nameComp.length > 1)
                                    prn.setLastName(nameComp[1]);
                                paycheckList.add(new PaycheckDirectDepositModel(prn));
                            }
                        });
                    } catch(Exception e) {
                        logger.error("Failed to load transactions from pre-note file: " + fileName, e);
                    }
                    logger.debug("transactions loaded: {} {}", paycheckList.size(), filteredPaychecks.size());
                } else   //this is regular deposit, fetch transactions of this deposit
                    loadTransactions(newValue.getDirectDepositId());
            } else {
                // A null value means the selection was cleared, by the user or by
                // onClickOutstandingTransactionsButton; the same ticking happens there.
                depositSelected.set(false);
                loadTransactions(null);
                depositIdLbl.setText("Outstanding Transactions");
                selectAll = true;
                onClickSelectAllTransactionsButton(null);
            }
        });

        //display deposit transactions
        checkIdCol.setCellValueFactory(new PropertyValueFactory<>("checkId"));
        employeeIdCol.setCellValueFactory(new PropertyValueFactory<>("employeeId"));
        employeeNameCol.setCellValueFactory(new PropertyValueFactory<>("employeeName"));
        payDateCol.setCellValueFactory(new PropertyValueFactory<>("payDate"));
        netPayCol.setCellValueFactory(new PropertyValueFactory<>("netPay"));
        // The cell shows the model's own boolean property, so ticking a box changes the row object
        // directly, and the create handler reads that state.
        selectedCol.setCellValueFactory(features-> features.getValue().isSelected());
        selectedCol.setCellFactory(CheckBoxTableCell.forTableColumn(selectedCol));
        selectedCol.setEditable(true);
        selectedCol.setSortable(false);

        // Accepts every row at first, logging each one; the date and sign rules apply only once
        // one of the three listeners below replaces this predicate.
        filteredPaychecks = new FilteredList<PaycheckDirectDepositModel>(paycheckList, c -> {
            logger.debug("transaction: {}", c.getEmployeeName());
            return true;
        });
        transactionsTable.setItems(filteredPaychecks);

        // Generation and select-all need at least one visible row and no deposit selected, so a
        // file can only be built from the list shown while nothing is selected.
        generateFileButton.disableProperty().bind(Bindings.size(filteredPaychecks).isEqualTo(0).or(depositSelected));
        selectAllButton.disableProperty().bind(Bindings.size(filteredPaychecks).isEqualTo(0).or(depositSelected));
        outstandingTransButton.disableProperty().bind(depositSelected.not());

        //setup filter listeners
        payDateStart.valueProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("payDateStart selected:" + newValue);
            startDate = newValue;
            filteredPaychecks.setPredicate(paycheck -> {
                PaycheckDirectDepositModel prn = paycheck;
                boolean isAfterStart = !(startDate != null && prn.getPayDate() != null && !startDate.isEqual(prn.getPayDate()) && !startDate.isBefore(prn.getPayDate()));
                boolean isBeforeEnd = !(endDate != null && prn.getPayDate() != null && !endDate.isEqual(prn.getPayDate()) && !endDate.isAfter(prn.getPayDate()));
                Decimal n = prn.getNetPay();

                // A row is dropped only when no pre-note is loaded, the box is ticked and net pay
                // is null, zero or negative; for example -5.00 and 0 are hidden, 0.01 is kept.
                boolean includeTransaction = !((!prenoteLoaded && excludeNegativeBox.isSelected())&& (n == null || n.compareTo(Decimal.ZERO) <= 0));
                return isAfterStart && isBeforeEnd && includeTransaction;
            });
        });

        // Same predicate as the start-date listener; only the field it records differs.
        payDateEnd.valueProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("payDateEnd selected:" + newValue);
            endDate = newValue;
            filteredPaychecks.setPredicate(paycheck -> {
                PaycheckDirectDepositModel prn = paycheck;
                boolean isAfterStart = !(startDate != null && prn.getPayDate() != null && !startDate.isEqual(prn.getPayDate()) && !startDate.isBefore(prn.getPayDate()));
                boolean isBeforeEnd = !(endDate != null && prn.getPayDate() != null && !endDate.isEqual(prn.getPayDate()) && !endDate.isAfter(prn.getPayDate()));
                Decimal n = prn.getNetPay();
                boolean includeTransaction = !((!prenoteLoaded && excludeNegativeBox.isSelected())&& (n == null || n.compareTo(Decimal.ZERO) <= 0));
                return isAfterStart && isBeforeEnd && includeTransaction;
            });
        });

        // Reinstalls the predicate so the new box state is applied to the rows already in the
        // view.
        excludeNegativeBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("excludeNegativeBox selected:" + newValue);
            filteredPaychecks.setPredicate(paycheck -> {
                PaycheckDirectDepositModel prn = paycheck;
                boolean isAfterStart = !(startDate != null && prn.getPayDate() != null && !startDate.isEqual(prn.getPayDate()) && !startDate.isBefore(prn.getPayDate()));
                boolean isBeforeEnd = !(endDate != null && prn.getPayDate() != null && !endDate.isEqual(prn.getPayDate()) && !endDate.isAfter(prn.getPayDate()));
                Decimal n = prn.getNetPay();
                boolean includeTransaction = !((!prenoteLoaded && excludeNegativeBox.isSelected())&& (n == null || n.compareTo(Decimal.ZERO) <= 0));
                return isAfterStart && isBeforeEnd && includeTransaction;
            });
        });

        //get company param
        company = GLB.COMPANY;
        // The balanced-file box is only ever ticked here, when the company flag is true; it is
        // never cleared by this code.
        if(company != null)
            if(company.getDdIsBalancedFile())
                isBalancedFile.setSelected(true); //per company setting
        // Data loads first; then ticking the exclusion box, if it was not already ticked, fires
        // its listener and installs the full predicate over the loaded rows.
        loadDirectDeposits();
        excludeNegativeBox.setSelected(true);
        depositSelected.set(false);
    }

    /**
     * Reloads every stored record, shows the null-id paycheck list with all rows ticked, clears
     * both date pickers and reports the record count in the center label.
     */
    private void loadDirectDeposits() {
        List<DirectDepositDao> depositList = DbService.getInstance().findAllDirectDeposits();
        directDepositList.clear();
        directDepositList.addAll(depositList);
        loadTransactions(null);
        selectAll = true;
        onClickSelectAllTransactionsButton(null);
        // Clearing the pickers fires their listeners only when a value was set, and that
        // reinstalls the predicate with open bounds.
        onClearFilters(null);
        UiService.getInstance().setCenterLabel(directDepositList.size() + " direct deposit record(s)");
    }

    /**
     * Replaces the lower table's rows with the paychecks found for the given id, which may be
     * null, and resets prenoteLoaded so the negative-pay rule applies again.
     */
    private void loadTransactions(Integer depositId) {
        prenoteLoaded = false;
        List<PaycheckDirectDepositDTO> transactions = DbService.getInstance().findPaycheckListForDirectDeposit(depositId);
        logger.debug("transactions found {} for deposit id {}", transactions.size(), depositId);
        paycheckList.clear();
        for(PaycheckDirectDepositDTO p : transactions)
            paycheckList.add(new PaycheckDirectDepositModel(p));
    }

    /**
     * Applies selectAll to every row of the source list, including rows the filter hides, then
     * flips it. Starting from true, a click ticks every row and the button then reads Deselect All
     * Transactions.
     */
    @FXML
    void onClickSelectAllTransactionsButton(MouseEvent event) {
        for(PaycheckDirectDepositModel paycheck : paycheckList)  //we select transactions in cached list
            paycheck.setIsSelected(this.selectAll);
        this.selectAll = !this.selectAll;
        selectAllButton.setText((this.selectAll ? "Select" : "Deselect") + " All Transactions");
    }

    /**
     * Requires at least one ticked row in the filtered view; ticked rows hidden by the filter do
     * not count. The name uses today's date and the next modifier after the highest one on any
     * record created today.
     */
    @FXML
    void onClickCreateDirectDepositButton(MouseEvent event) {
        //verify at least 1 record selected
        if(filteredPaychecks.size() == 0) {
            logger.warn("empty list");
            return;
        }
        boolean noneSelected = true;
        for(PaycheckDirectDepositModel c : filteredPaychecks)
            if(c.isSelected().get() ) {
                noneSelected = false;
                break;
            }
        if(noneSelected) {
            logger.warn("no record selected");
            UiService.alert("No record selected", "Please select records to be included in direct deposit file");
            return;
        }
            
        //generate direct deposit file name: <company>-Direct-Deposit-<yyMMdd><modifier-letter>
        logger.debug("number of records in filtered list={}", filteredPaychecks.size());
        LocalDate today = LocalDate.now();
        String maxModifier = null;
        for(DirectDepositDao dao : directDepositList) {
            if(dao.getFileCreationDate() != null && dao.getFileModifier() != null)
                if(today.isEqual(dao.getFileCreationDate())) {
                    if(maxModifier == null || dao.getFileModifier().compareTo(maxModifier) > 0)
                        maxModifier = dao.getFileModifier();
                }
        }
        logger.debug("existing modifier found:{}", maxModifier);

        // Example: if today's records use A and C, the highest is C at index 2, so the new
        // modifier is D; with no record created today it is A.
        if(maxModifier == null)
            fileModifier = "A";
        else {
            int currIndex = modifierChars.indexOf(maxModifier);
            if(currIndex < 0 || currIndex >= modifierChars.length() - 1) {  //keep the modifier if it is unknown or already the last one
                logger.error("file id modifier may be invalid!?");
                fileModifier = maxModifier;
            } else
                fileModifier = modifierChars.substring(currIndex + 1, currIndex + 2);
        }
        
        // The base name is the company name, the fixed text, six date digits and one modifier
        // character.
        String fileNameBase =  GLB.getCompanyName() + "-Direct-Deposit-" + today.format(dateFormatter) + fileModifier;
        // The dialog opens in the remembered directdeposit folder, falling back to the company
        // folder under the workspace, and a chosen file's folder is remembered for next time.
        fileName = UiHelper.promptFileNameToSave(UserPrefUtils.getDirectory("directdeposit",
                                 UserSettings.getInstance().getWorkspaceDir() + File.separator + GLB.getCompanyName() + File.separator + "directdeposit", true),
                fileNameBase, "Text File (*.txt)", "*.txt");
        if(!Utils.isEmpty(fileName))
            UserPrefUtils.saveDirectory("directdeposit", fileName, true);

        // A null name skips generation, but the data is still reloaded below.
        if(fileName != null) {
            // The model receives the whole filtered view, ticked and unticked rows alike, together
            // with the name, the modifier and both box states.
            editModel = new DirectDepositEditModel(filteredPaychecks);
            editModel.setFileName(fileName);
            editModel.setFileModifier(fileModifier);
            editModel.setIsBalancedFile(isBalancedFile.isSelected());
            editModel.setIsPreNoteFile(isPrenoteFile.isSelected());

            //generate file
            logger.debug("starting generating Direct Deposit File ......");
            // The task returns false and logs the error when generation throws; no exception
            // leaves the task.
            SimpleTaskRunner.makeRunner(taskUpdater -> {
                try {
                    editModel.generateDirectDepositFile();
                    logger.info("finished generating Direct Deposit File");
                    return true;
                } catch(Exception e) {
                    logger.error("failed to generate Direct Deposit File", e);
                    return false;
                }
            }).withTitle("Generate & Save Direct Deposit File").run();
            logger.debug("Finished Generating Direct Deposit File......");
        }
        
        //refresh
        loadDirectDeposits();
    }

    /**
     * Clearing the selected row fires the deposit-table listener with null, which reloads the
     * null-id list; the label and select-all are then set again here. With no row selected the
     * index is -1, isSelected returns false and nothing is cleared.
     */
    @FXML
    void onClickOutstandingTransactionsButton(MouseEvent event) {
        int selectedRow = directDepositTable.getSelectionModel().getSelectedIndex();
        if(directDepositTable.getSelectionModel().isSelected(selectedRow))
            directDepositTable.getSelectionModel().clearSelection(selectedRow);
        depositIdLbl.setText("Outstanding Transactions");
        selectAll = true;
        onClickSelectAllTransactionsButton(null);
    }

    /**
     * Resetting both pickers fires their listeners when they held a value, leaving the predicate
     * with open date bounds; the negative-pay box is left as it is.
     */
    @FXML
    void onClearFilters(ActionEvent event) {
        payDateStart.setValue(null);
        payDateEnd.setValue(null);
    }

}
