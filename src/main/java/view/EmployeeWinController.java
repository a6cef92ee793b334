/*
 * Drives the employee list screen: loads every employee from DbService and shows them in a table
 * through a chain of source, filtered and sorted lists. A name search field and two choice boxes
 * set the filter. Each of the three controls has a listener that installs the same predicate, and
 * that predicate rereads all three controls whenever it runs, so changing any one filter applies
 * all of them together. The toolbar buttons open the add, edit or paycheck dialogs through
 * UiService, or delete the selected employee and its related rows. After a deletion, reloadTable
 * rebuilds the whole list chain from the database.
 */
package view;

import base.StatusEnum;

import dbaccess.DbService;

import entity.EmployeeChosenNameDao;
import entity.EmployeeDao;
import entity.EmployeeDeductionCategoryDao;
import entity.EmployeePayTypeDao;
import entity.EmployeeTaxCategoryDao;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import log.PrsLogger;

import model.GLB;

import util.Utils;

public class EmployeeWinController implements ITableWin {
    /**
     * Static, so every instance shares it; it records filter changes and each step of an employee
     * deletion.
     */
    private static PrsLogger logger = PrsLogger.getLogger(EmployeeWinController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    /**
     * Status filter; once initialize has run it holds "All" or one of the StatusEnum names.
     */
    @FXML
    private ChoiceBox<String> employeeStatusBox;

    /**
     * Direct deposit filter; its items are "All", "Enrolled" and "Not Enrolled".
     */
    @FXML
    private ChoiceBox<String> directDepositBox;

    /**
     * Free-text name filter; the predicate in initialize matches one or two of its words against
     * first and last names.
     */
    @FXML
    private TextField nameSearchField;

    @FXML
    private Button newPaycheck;

    @FXML
    private Button editEmployee;

    @FXML
    private Button newEmployee;

    @FXML
    private Button delEmployee;

    /**
     * Shows sortedEmployees; its selection controls whether the paycheck, edit and delete buttons
     * are enabled.
     */
    @FXML
    private TableView<EmployeeDao> employeeTable;

    @FXML
    private TableColumn<EmployeeDao, Integer> employeeId;

    @FXML
    private TableColumn<EmployeeDao, String> firstName;

    @FXML
    private TableColumn<EmployeeDao, String> lastName;

    @FXML
    private TableColumn<EmployeeDao, String> ssn;

    @FXML
    private TableColumn<EmployeeDao, String> phone;

    @FXML
    private TableColumn<EmployeeDao, String> address;

    /**
     * Source list loaded from the database; filteredEmployees wraps it and sortedEmployees wraps
     * that, and reloadTable replaces all three together.
     */
    private ObservableList<EmployeeDao> employees = null;
    /**
     * The three filter listeners replace this list's predicate, and its size is the record count
     * shown in the center label.
     */
    private FilteredList<EmployeeDao> filteredEmployees = null;
    private SortedList<EmployeeDao> sortedEmployees = null;

    @FXML
    void initialize() {

        // These checks run only when the JVM has assertions enabled; otherwise a missing fx:id
        // shows up later as a NullPointerException when the field is first used.
        assert address != null : "fx:id=\"address\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert delEmployee != null : "fx:id=\"delEmployee\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert directDepositBox != null : "fx:id=\"directDepositBox\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert editEmployee != null : "fx:id=\"editEmployee\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert employeeId != null : "fx:id=\"employeeId\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert employeeStatusBox != null : "fx:id=\"employeeStatusBox\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert employeeTable != null : "fx:id=\"employeeTable\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert firstName != null : "fx:id=\"firstName\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert lastName != null : "fx:id=\"lastName\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert nameSearchField != null : "fx:id=\"nameSearchField\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert newEmployee != null : "fx:id=\"newEmployee\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert newPaycheck != null : "fx:id=\"newPaycheck\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert phone != null : "fx:id=\"phone\" was not injected: check your FXML file 'EmployeePane.fxml'.";
        assert ssn != null : "fx:id=\"ssn\" was not injected: check your FXML file 'EmployeePane.fxml'.";

        // Each factory looks up the named property on EmployeeDao by reflection, so these strings
        // must match its property or getter names.
        employeeId.setCellValueFactory(new PropertyValueFactory<>("employeeId"));
        firstName.setCellValueFactory(new PropertyValueFactory<>("firstName"));
        lastName.setCellValueFactory(new PropertyValueFactory<>("lastName"));
        ssn.setCellValueFactory(new PropertyValueFactory<>("socialSecurityNumber"));
        phone.setCellValueFactory(new PropertyValueFactory<>("phoneNumber"));
        address.setCellValueFactory(new PropertyValueFactory<>("address1"));

        // Employees are loaded once here; later database changes show up only after reloadTable.
        this.employees = FXCollections.observableArrayList(DbService.getInstance().findAllEmployees());

        // The starting predicate accepts every row, so the table first shows all employees.
        this.filteredEmployees = new FilteredList(this.employees, dao -> true);
        this.sortedEmployees = new SortedList(this.filteredEmployees);
        this.employeeTable.setItems(this.sortedEmployees);
        // The table's items are the SortedList, so without this binding clicking a column header
        // would not reorder the rows.
        this.sortedEmployees.comparatorProperty().bind(employeeTable.comparatorProperty());

        // The count comes from the filtered list, so after filtering it reports only matching
        // rows; at this point it equals the total.
        UiService.getInstance().setCenterLabel(this.filteredEmployees.size() + " records");

        // Paycheck, edit and delete stay disabled while no row is selected.
        newPaycheck.disableProperty().bind(Bindings.isEmpty(employeeTable.getSelectionModel().getSelectedItems()));
        editEmployee.disableProperty().bind(Bindings.isEmpty(employeeTable.getSelectionModel().getSelectedItems()));
        delEmployee.disableProperty().bind(Bindings.isEmpty(employeeTable.getSelectionModel().getSelectedItems()));

        // Fires on each text change, and the predicate it installs checks all three filters, not
        // just the name.
        nameSearchField.textProperty().addListener((observable, oldValue, newValue) -> {
            logger.debug("name entered [" + newValue + "]");

            // A row is kept only if the status, direct deposit and name checks all pass; the
            // lambda reads the controls each time it is evaluated, so it always uses their current
            // values.
            filteredEmployees.setPredicate(dao -> {
                EmployeeDao employee = dao;

                //===Status
                boolean statusMatch = false;
                // Empty or "All" accepts any status; otherwise the chosen value must equal the
                // employee's status ignoring case, so "Active" matches "active".
                String value = employeeStatusBox.getValue();
                if (Utils.isEmpty(value) || value.equals("All") || value.equalsIgnoreCase(employee.getEmployeeStatus()) ||
                        value.equalsIgnoreCase(employee.getEmployeeStatus())) {
                    statusMatch = true;
                }

                //===DirectDeposit
                boolean directDepositMatch = false;
                // Empty or "All" accepts everyone; "Enrolled" keeps rows whose getIsDirectDeposit
                // is true, and "Not Enrolled" keeps rows where it is false.
                value = directDepositBox.getValue();
                if (Utils.isEmpty(value) || value.equals("All")) {
                    directDepositMatch = true;
                } else if (value.equalsIgnoreCase("Enrolled") && employee.getIsDirectDeposit()) {
                    directDepositMatch = true;
                } else if (value.equalsIgnoreCase("Not Enrolled") && !employee.getIsDirectDeposit()) {
                    directDepositMatch = true;
                }

                //===NameSearch
                boolean nameMatch = true;
                // Null or empty search text leaves nameMatch true, which turns the name filter
                // off.
                String text = nameSearchField.getText();
                if (text != null && text.length() > 0) {
                    // Splitting on single spaces drops trailing empty pieces, so "john " gives one
                    // word; only the first two words are ever used, so "mary ann lee" compares
                    // only "mary" and "ann".
                    String[] nameArr = text.split(" ");
                    if (nameArr.length == 1) {
                        //Only entered a single name
                        if (nameArr[0].endsWith(",")) {
                            // A single word ending in a comma is a last-name prefix: "smi," keeps
                            // rows whose last name starts with "smi".
                            nameMatch = Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[0].substring(0, nameArr[0].length() - 1));
                        } else {
                            // A single word without a comma is a first-name prefix.
                            nameMatch = Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[0]);
                        }
                    } else if (nameArr.length > 1) {
                        //first and last name provided
                        if (nameArr[0].endsWith(",")) {
                            // A comma after the first word means last name first: "smith, jo"
                            // needs a last name starting with "smith" and a first name starting
                            // with "jo".
                            nameMatch = Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[0].substring(0, nameArr[0].length() - 1)) &&
                                    Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[1]);
                        } else {
                            // Otherwise the first name comes first: "jo smi" needs a first name
                            // starting with "jo" and a last name starting with "smi".
                            nameMatch = Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[0]) &&
                                    Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[1]);
                        }
                    }
                }

                if (statusMatch && directDepositMatch && nameMatch) {
                    return true;
                }

                // Does not match.
                return false;
            });

            // The count is taken again after the predicate is replaced, so the label matches the
            // visible rows.
            UiService.getInstance().setCenterLabel(this.filteredEmployees.size() + " records");
        });

        // The items are "All" plus the Active and Inactive StatusEnum names, which the predicate
        // compares with the employee's status ignoring case.
        employeeStatusBox.setItems(FXCollections.observableArrayList("All",
                StatusEnum.Active.name(), StatusEnum.Inactive.name()));
        // The default is set before the listener is added, so this first value does not trigger
        // filtering.
        employeeStatusBox.setValue("All");
        // Installs the same combined predicate as the name listener, so picking a status keeps any
        // name and direct deposit filters in force.
        employeeStatusBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("employee status filter selected [" + newValue + "]");
            filteredEmployees.setPredicate(dao -> {
                EmployeeDao employee = dao;

                //===Status
                boolean statusMatch = false;
                String value = employeeStatusBox.getValue();
                if (Utils.isEmpty(value) || value.equals("All") || value.equalsIgnoreCase(employee.getEmployeeStatus()) ||
                        value.equalsIgnoreCase(employee.getEmployeeStatus())) {
                    statusMatch = true;
                }

                //===DirectDeposit
                boolean directDepositMatch = false;
                value = directDepositBox.getValue();
                if (Utils.isEmpty(value) || value.equals("All")) {
                    directDepositMatch = true;
                } else if (value.equalsIgnoreCase("Enrolled") && employee.getIsDirectDeposit()) {
                    directDepositMatch = true;
                } else if (value.equalsIgnoreCase("Not Enrolled") && !employee.getIsDirectDeposit()) {
                    directDepositMatch = true;
                }

                //===NameSearch
                boolean nameMatch = true;
                String text = nameSearchField.getText();
                if (text != null && text.length() > 0) {
                    String[] nameArr = text.split(" ");
                    if (nameArr.length == 1) {
                        //Only entered a single name
                        if (nameArr[0].endsWith(",")) {
                            nameMatch = Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[0].substring(0, nameArr[0].length() - 1));
                        } else {
                            nameMatch = Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[0]);
                        }
                    } else if (nameArr.length > 1) {
                        //first and last name provided
                        if (nameArr[0].endsWith(",")) {
                            nameMatch = Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[0].substring(0, nameArr[0].length() - 1)) &&
                                    Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[1]);
                        } else {
                            nameMatch = Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[0]) &&
                                    Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[1]);
                        }
                    }
                }

                if (statusMatch && directDepositMatch && nameMatch) {
                    return true;
                }

                // Does not match.
                return false;
            });
            UiService.getInstance().setCenterLabel(this.filteredEmployees.size() + " records");
        });

        directDepositBox.setItems(FXCollections.observableArrayList("All",
                "Enrolled", "Not Enrolled"));
        // As with the status box, the value is set before the listener is added, so startup keeps
        // the predicate that accepts every row.
        directDepositBox.setValue("All");
        // Third copy of the combined predicate; a change to the filter rules must be made in all
        // three listeners to keep them consistent.
        directDepositBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            logger.info("direct deposit filter selected [" + newValue + "]");

            filteredEmployees.setPredicate(dao -> {
                EmployeeDao employee = dao;

                //===Status
                boolean statusMatch = false;
                String value = employeeStatusBox.getValue();
                if (Utils.isEmpty(value) || value.equals("All") || value.equalsIgnoreCase(employee.getEmployeeStatus()) ||
                        value.equalsIgnoreCase(employee.getEmployeeStatus())) {
                    statusMatch = true;
                }

                //===DirectDeposit
                boolean directDepositMatch = false;
                value = directDepositBox.getValue();
                if (Utils.isEmpty(value) || value.equals("All")) {
                    directDepositMatch = true;
                } else if (value.equalsIgnoreCase("Enrolled") && employee.getIsDirectDeposit()) {
                    directDepositMatch = true;
                } else if (value.equalsIgnoreCase("Not Enrolled") && !employee.getIsDirectDeposit()) {
                    directDepositMatch = true;
                }

                //===NameSearch
                boolean nameMatch = true;
                String text = nameSearchField.getText();
                if (text != null && text.length() > 0) {
                    String[] nameArr = text.split(" ");
                    if (nameArr.length == 1) {
                        //Only entered a single name
                        if (nameArr[0].endsWith(",")) {
                            nameMatch = Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[0].substring(0, nameArr[0].length() - 1));
                        } else {
                            nameMatch = Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[0]);
                        }
                    } else if (nameArr.length > 1) {
                        //first and last name provided
                        if (nameArr[0].endsWith(",")) {
                            nameMatch = Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[0].substring(0, nameArr[0].length() - 1)) &&
                                    Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[1]);
                        } else {
                            nameMatch = Utils.startsWithIgnoreCase(employee.getFirstName(), nameArr[0]) &&
                                    Utils.startsWithIgnoreCase(employee.getLastName(), nameArr[1]);
                        }
                    }
                }

                if (statusMatch && directDepositMatch && nameMatch) {
                    return true;
                }

                // Does not match.
                return false;
            });
            UiService.getInstance().setCenterLabel(this.filteredEmployees.size() + " records");
        });

    }

    /**
     * Each setter notifies its listener only if the value actually changes, and each listener
     * reapplies the full predicate, so the visible rows end up matching the cleared controls.
     */
    @FXML
    void onResetFilters(ActionEvent event) {
        // The predicate treats null text as no name filter.
        nameSearchField.setText(null);
        directDepositBox.setValue("All");
        employeeStatusBox.setValue("All");
    }

    /**
     * Opens the paycheck dialog for the selected employee; the button is disabled while nothing is
     * selected, so a selection is expected here.
     */
    @FXML
    void onClickNewPaycheckButton(MouseEvent event) {
        EmployeeDao employeeDao = employeeTable.getSelectionModel().getSelectedItem();
        UiService.getInstance().runEditDialog("/view/fxml/PaycheckAddDialog.fxml", employeeDao);
    }

    /**
     * Used by both the edit button and table double-clicks; the null check covers a double-click
     * with no row selected.
     */
    @FXML
    void onClickEditEmployeeButton(MouseEvent event) {
        EmployeeDao employeeDao = employeeTable.getSelectionModel().getSelectedItem();
        if (employeeDao == null) {
            return;
        }
        UiService.getInstance().runEditDialog("/view/fxml/EmployeeEditDialog.fxml", employeeDao);
    }

    @FXML
    void onClickEmployeeTable(MouseEvent event) {
        // Only a double-click opens the editor; a single click just changes the selection.
        if (event.getClickCount() == 2) {
            onClickEditEmployeeButton(event);
        }
    }

    @FXML
    void onClickNewEmployeeButton(MouseEvent event) {
        // Unlike the edit and paycheck dialogs, this one gets no employee.
        UiService.getInstance().runEditDialog("/view/fxml/EmployeeAddDialog.fxml", null);
    }

    /**
     * Deletes the selected employee only if no paycheck refers to it and the user confirms, then
     * removes its rows from the related tables and reloads the list.
     */
    @FXML
    void onClickDelEmployeeButton(MouseEvent event) {
        logger.warn("user clicked delete employee...");
        EmployeeDao employeeDao = employeeTable.getSelectionModel().getSelectedItem();
        if (employeeDao == null) {
            logger.warn("user clicked delete employee, no employee selected...");
            return;
        }

        // Counts rows in the Paycheck table whose employee_id equals this employee's id.
        long recordCount = DbService.getInstance().getRecordCountById("Paycheck", "employee_id",
                employeeDao.getEmployeeId());
        if (recordCount > 0) {
            // The message picks singular or plural: a count of 1 gives "has 1 paycheck", and 3
            // gives "has 3 paychecks".
            String msg = employeeDao.getEmployeeName() + " has " + recordCount +
                    (recordCount == 1 ? " paycheck" : " paychecks") +
                    ", hence cannot be deleted!";
            logger.warn("Employee deletion error: " + msg);
            UiService.alert("Employee Deletion Error", msg);
            return;
        }

        // Nothing is deleted unless the user confirms.
        if (UiService.confirm("Confirm", "Are you sure you want to delete the employee record for " +
                employeeDao.getEmployeeName())) {
            Integer employeeId = employeeDao.getEmployeeId();
            // Rows keyed by employee_id are removed from the employee table and four related
            // tables, one call each.
            DbService.getInstance().deleteRecordsForId(EmployeeDao.class, "employee_id", employeeId);
            DbService.getInstance().deleteRecordsForId(EmployeeDeductionCategoryDao.class, "employee_id", employeeId);
            DbService.getInstance().deleteRecordsForId(EmployeeTaxCategoryDao.class, "employee_id", employeeId);
            DbService.getInstance().deleteRecordsForId(EmployeePayTypeDao.class, "employee_id", employeeId);
            DbService.getInstance().deleteRecordsForId(EmployeeChosenNameDao.class, "employee_id", employeeId);
            GLB.reloadNextEmployeeId();
            // Rebuilds the list from the database so the deleted employee disappears from the
            // table.
            reloadTable();
            logger.warn("Employee deletion completed");
        }
    }

    /**
     * Rebuilds the source, filtered and sorted lists from a fresh database query and gives them to
     * the table; this class calls it after a deletion, and it implements ITableWin.
     */
    @Override
    public void reloadTable() {
        logger.info("reloading all employees...");
        this.employees = FXCollections.observableArrayList(DbService.getInstance().findAllEmployees());
        // The new FilteredList accepts every row, so the old list's predicate is dropped even
        // though the choice boxes keep their values.
        this.filteredEmployees = new FilteredList(this.employees, dao -> true);
        this.sortedEmployees = new SortedList(this.filteredEmployees);
        this.employeeTable.setItems(this.sortedEmployees);
        // The old comparator binding was on the old SortedList, so it has to be made again for the
        // new one.
        this.sortedEmployees.comparatorProperty().bind(employeeTable.comparatorProperty());

        // The listeners reach the list through the filteredEmployees field, so if this clears
        // existing text, the name listener applies the full predicate, including the current
        // choice-box filters, to the new list.
        nameSearchField.setText(null);

        // Counted after the name listener may have run, so the label reflects any predicate it
        // applied.
        UiService.getInstance().setCenterLabel(this.filteredEmployees.size() + " records");
        // Forces the table's cells to redraw with the reloaded rows.
        employeeTable.refresh();
    }
}
