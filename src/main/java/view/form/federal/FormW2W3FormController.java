/*
 * Drives a screen for preparing W-2 and W-3 data: on load it builds a W2W3FormEditModel through
 * SimpleTaskRunner, fills an employee table from it and shows the W-3 totals. Picking an employee
 * row pulls that employee's W2FormFieldData from the model and writes it into the W-2 text fields
 * and the local tax table. A name box narrows the table through a FilteredList wrapped in a
 * SortedList. The select, save, print and EFW2 actions all act on the filtered rows, copying the
 * chosen ones into the shared selectedEmployees list. Saving and printing build the inherited
 * document with PdfFormW2 in a runner, then print it or prompt for a PDF path, and close it in
 * either case.
 */
package view.form.federal;

import base.PRSException;

import entity.EmployeeDao;
import entity.W2LocalTaxSumDTO;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;

import log.PrsLogger;

import math.Decimal;

import model.EmployeeModel;
import model.GLB;
import model.form.EFW2FormEditModel;
import model.form.W2W3FormEditModel;

import pdf.form.federal.PdfFormW2;

import task.SimpleTaskRunner;

import tax.W2FormFieldData;
import tax.W3FormFieldData;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

/**
 * Inherits the document field that the print and save runners assign and close, plus the print,
 * export and toolbar hooks that this class overrides.
 */
public class FormW2W3FormController extends AbstractDocumentWin{

    private static PrsLogger logger = PrsLogger.getLogger(FormW2W3FormController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    /**
     * Its tab indices are used directly: the first tab is selected when an employee is picked, the
     * second after the data has loaded.
     */
    @FXML
    private TabPane tabPane;
    @FXML
    private TextField name_search_fld;

    /**
     * Shows sortedEmployees, so its rows are the name-filtered employees in the order of the
     * table's current column sort.
     */
    @FXML
    private TableView<EmployeeModel> employees;

    @FXML
    private TableColumn<EmployeeModel, Boolean> employeeSelected;

    @FXML
    private TableColumn<EmployeeModel, String> employeeName;

    @FXML
    private CheckBox box13_chkbox1;

    @FXML
    private CheckBox box13_chkbox2;

    @FXML
    private CheckBox box13_chkbox3;

    @FXML
    private TextField box1_fld;

    @FXML
    private TextField box2_fld;

    @FXML
    private TextField box3_fld;

    @FXML
    private TextField box4_fld;

    @FXML
    private TextField box5_fld;

    @FXML
    private TextField box6_fld;

    @FXML
    private TextField box7_fld;

    @FXML
    private TextField box8_fld;

    @FXML
    private TextField box10_fld;

    @FXML
    private TextField box11_fld;

    @FXML
    private TextField box12a_code_fld;

    @FXML
    private TextField box12a_amt_fld;

    @FXML
    private TextField box12b_code_fld;

    @FXML
    private TextField box12c_code_fld;

    @FXML
    private TextField box12d_code_fld;

    @FXML
    private TextField box12b_amt_fld;

    @FXML
    private TextField box12c_amt_fld;

    @FXML
    private TextField box12d_amt_fld;

    @FXML
    private TextField box14a_code_fld;

    @FXML
    private TextField box14a_amt_fld;

    @FXML
    private TextField box14b_code_fld;

    @FXML
    private TextField box14b_amt_fld;

    @FXML
    private TextField box14c_code_fld;

    @FXML
    private TextField box14c_amt_fld;

    @FXML
    private TextField box15_state1_fld;

    @FXML
    private TextField box15_state2_fld;

    @FXML
    private TextField box15_state1_id_fld;

    @FXML
    private TextField box15_state2_id_fld;

    @FXML
    private TextField box16_fld1;

    @FXML
    private TextField box17_fld1;

    @FXML
    private TextField box17_fld2;

    @FXML
    private TextField box16_fld2;

    @FXML
    private Label employee_name_lbl;

    @FXML
    private TableView<W2LocalTaxSumDTO> localTaxTable;

    @FXML
    private TableColumn<W2LocalTaxSumDTO, Decimal> localWageCol;

    @FXML
    private TableColumn<W2LocalTaxSumDTO, Decimal> localTaxCol;

    @FXML
    private TableColumn<W2LocalTaxSumDTO, String> localityNameCol;

    @FXML
    private TextField w3_box1_fld;

    @FXML
    private TextField w3_box2_fld;

    @FXML
    private TextField w3_box3_fld;

    @FXML
    private TextField w3_box4_fld;

    @FXML
    private TextField w3_box5_fld;

    @FXML
    private TextField w3_box6_fld;

    @FXML
    private TextField w3_box7_fld;

    @FXML
    private TextField w3_box8_fld;

    @FXML
    private TextField w3_box10_fld;

    @FXML
    private TextField w3_box11_fld;

    @FXML
    private TextField w3_box12a_fld;

    @FXML
    private TextField w3_box14_fld;

    @FXML
    private TextField w3_box15_state_fld;

    @FXML
    private TextField w3_box15_state_id_fld;

    @FXML
    private TextField w3_box16_fld;

    @FXML
    private TextField w3_box17_fld;

    @FXML
    private TextField w3_box18_fld;

    @FXML
    private TextField w3_box19_fld;

    @FXML
    private TextField w3_w2_count_fld;


    /**
     * Set inside the load runner's work lambda; every later step (employee selection, W-3 data,
     * PDF and EFW2 building) reads it, so none of them may run before loading succeeds.
     */
    private W2W3FormEditModel formEditModel = null;
    /**
     * Holds the data of the employee last picked in the table; it is replaced on each new pick and
     * read by refreshW2Form.
     */
    private W2FormFieldData w2FormData = null;
    /**
     * Filled once in the load success handler and passed as-is to the W-3 preview dialog.
     */
    private W3FormFieldData w3FormData = null;

    /**
     * Backing list for the employee table; it stays empty until loading succeeds, so no row can be
     * picked before formEditModel exists.
     */
    private ObservableList<EmployeeModel> allEmployees = FXCollections.observableArrayList();
    private FilteredList<EmployeeModel> filteredEmployees = null;
    /**
     * Rebuilt by each save, print and EFW2 action, then read by saveW2Forms and the print runner's
     * work lambda to choose which W-2s to render.
     */
    private ObservableList<EmployeeModel> selectedEmployees = null;
    /**
     * Wraps filteredEmployees so column sorting reorders only the view, never allEmployees.
     */
    private SortedList<EmployeeModel> sortedEmployees = null ;

    @FXML
    void initialize() {
        assert name_search_fld != null : "fx:id=\"name_search_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert employees != null : "fx:id=\"employees\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box13_chkbox1 != null : "fx:id=\"box13_chkbox1\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box13_chkbox2 != null : "fx:id=\"box13_chkbox2\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box13_chkbox3 != null : "fx:id=\"box13_chkbox3\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box1_fld != null : "fx:id=\"box1_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box2_fld != null : "fx:id=\"box2_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box3_fld != null : "fx:id=\"box3_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box4_fld != null : "fx:id=\"box4_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box5_fld != null : "fx:id=\"box5_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box6_fld != null : "fx:id=\"box6_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box7_fld != null : "fx:id=\"box7_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box8_fld != null : "fx:id=\"box8_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box10_fld != null : "fx:id=\"box10_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box11_fld != null : "fx:id=\"box11_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12a_code_fld != null : "fx:id=\"box12a_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12a_amt_fld != null : "fx:id=\"box12a_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12b_code_fld != null : "fx:id=\"box12b_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12c_code_fld != null : "fx:id=\"box12c_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12d_code_fld != null : "fx:id=\"box12d_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12b_amt_fld != null : "fx:id=\"box12b_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12c_amt_fld != null : "fx:id=\"box12c_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box12d_amt_fld != null : "fx:id=\"box12d_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14a_code_fld != null : "fx:id=\"box14a_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14a_amt_fld != null : "fx:id=\"box14a_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14b_code_fld != null : "fx:id=\"box14b_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14b_amt_fld != null : "fx:id=\"box14b_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14c_code_fld != null : "fx:id=\"box14c_code_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box14c_amt_fld != null : "fx:id=\"box14c_amt_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box15_state1_fld != null : "fx:id=\"box15_state1_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box15_state2_fld != null : "fx:id=\"box15_state2_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box15_state1_id_fld != null : "fx:id=\"box15_state1_id_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box16_fld1 != null : "fx:id=\"box16_fld1\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box17_fld1 != null : "fx:id=\"box17_fld1\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box15_state2_id_fld != null : "fx:id=\"box15_state2_id_fld\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box17_fld2 != null : "fx:id=\"box17_fld2\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert box16_fld2 != null : "fx:id=\"box16_fld2\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert employee_name_lbl != null : "fx:id=\"employee_name_lbl\" was not injected: check your FXML file 'FormW2FormPane.fxml'.";
        assert localTaxCol != null : "fx:id=\"localTaxCol\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert localTaxTable != null : "fx:id=\"localTaxTable\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert localWageCol != null : "fx:id=\"localWageCol\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert localityNameCol != null : "fx:id=\"localityNameCol\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert tabPane != null : "fx:id=\"tabPane\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";

        assert w3_box10_fld != null : "fx:id=\"w3_box10_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box11_fld != null : "fx:id=\"w3_box11_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box12a_fld != null : "fx:id=\"w3_box12a_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box14_fld != null : "fx:id=\"w3_box14_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box15_state_fld != null : "fx:id=\"w3_box15_state_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box15_state_id_fld != null : "fx:id=\"w3_box15_state_id_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box16_fld != null : "fx:id=\"w3_box16_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box17_fld != null : "fx:id=\"w3_box17_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box18_fld != null : "fx:id=\"w3_box18_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box19_fld != null : "fx:id=\"w3_box19_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box1_fld != null : "fx:id=\"w3_box1_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box2_fld != null : "fx:id=\"w3_box2_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box3_fld != null : "fx:id=\"w3_box3_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box4_fld != null : "fx:id=\"w3_box4_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box5_fld != null : "fx:id=\"w3_box5_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box6_fld != null : "fx:id=\"w3_box6_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box7_fld != null : "fx:id=\"w3_box7_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_box8_fld != null : "fx:id=\"w3_box8_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";
        assert w3_w2_count_fld != null : "fx:id=\"w3_w2_count_fld\" was not injected: check your FXML file 'FormW2W3FormPane.fxml'.";

        // Initialize your logic here: all @FXML variables will have been injected

        final FormW2W3FormController controller = this;
        //setup the tables in the dialog
        {
            // PropertyValueFactory reads each named property by reflection from W2LocalTaxSumDTO,
            // so these strings must match its getter or property names.
            localityNameCol.setCellValueFactory(new PropertyValueFactory<W2LocalTaxSumDTO, String>("taxJurisdiction"));
            controller.localTaxCol.setCellValueFactory(new PropertyValueFactory<W2LocalTaxSumDTO, Decimal>("taxAmount"));
            controller.localWageCol.setCellValueFactory(new PropertyValueFactory<W2LocalTaxSumDTO, Decimal>("taxableAmount"));

            // Returns the property from isSelected() rather than a copy, so the CheckBoxTableCell
            // shows the model's flag and its edits reach the same value that the save and print
            // actions read.
            employeeSelected
                    .setCellValueFactory(p ->  {
                        EmployeeModel e = p.getValue();
                        return e.isSelected();
                    });
            employeeSelected.setCellFactory(CheckBoxTableCell.forTableColumn(employeeSelected));
            employeeSelected.setEditable(true);
            // Sorting is turned off for the checkbox column, so the table is sorted only by name.
            employeeSelected.setSortable(false);

            employeeName.setCellValueFactory(new PropertyValueFactory<EmployeeModel, String>("employeeName"));

            //configure the employee table data
            filteredEmployees = new FilteredList<>(allEmployees, p -> true);
            sortedEmployees = new SortedList<>(filteredEmployees);
            employees.setItems(sortedEmployees);
            // Binding the comparator lets a click on a column header re-sort sortedEmployees
            // without touching the filtered or backing lists.
            sortedEmployees.comparatorProperty().bind(employees.comparatorProperty());

            //listen to selection changes in the employee table
            employees.getSelectionModel().selectedItemProperty().addListener((observable, oldEmployee, newEmployee) -> {
                // newEmployee is null when the selection is cleared, for example when the filter
                // hides the selected row; the W-2 fields then keep the previous employee's values.
                EmployeeModel employee = newEmployee;
                if(employee != null){
                    EmployeeDao emp = employee.getDao();
                    w2FormData = formEditModel.getherW2FormData(emp);
                    logger.debug("employee selected: {}, total wage={}", w2FormData.getEmployeeName(), w2FormData.getWagesStr());
                    controller.refreshW2Form();
                    // Switches to the first tab so the W-2 fields just filled are in view.
                    tabPane.getSelectionModel().select(0);
                }
            });

            // Each keystroke replaces the predicate as a whole, so filtering always runs against
            // the full text, not against the previous result.
            name_search_fld.textProperty().addListener((observable, oldValue, newValue) -> {
                logger.info("name entered ["+newValue+"]");

                filteredEmployees.setPredicate(employee -> {
                    // If filter text is null, display all records.
                    if (newValue == null) {
                        return true;
                    }
                    // check if the employee name starts with the filtered text
                    String[] parts = newValue.split(" ");
                    EmployeeDao emp = employee.getDao();
                    if(parts.length == 1){
                        //check if the first name starts with the filter
                        return Utils.startsWithIgnoreCase(emp.getFirstName(), parts[0]);
                    }else if(parts.length > 1){
                        return (Utils.startsWithIgnoreCase(emp.getFirstName(), parts[0])
                                && Utils.startsWithIgnoreCase(emp.getLastName(), parts[1]));
                    }else{
                        return true;
                    }

                });
            });

        }

        // The work lambda builds the model and stores it in formEditModel; the success handler
        // fills the table and the W-3 fields from it, and the failure handler only alerts, leaving
        // the table empty.
        SimpleTaskRunner.<W2W3FormEditModel>makeRunner(updater -> {

            formEditModel = new W2W3FormEditModel();
            return formEditModel;

            // success
        }).withTitle("Preparing Form W2/W3 Data").withSuccessHandler(m -> {

            // Reads the formEditModel field rather than the handler argument m; both refer to the
            // model the work lambda returned.
            for(EmployeeDao dao: formEditModel.getEmployees()){
                EmployeeModel item = new EmployeeModel(dao);
                this.allEmployees.add(item);
            }

            // The W-3 data covers the whole model and does not depend on any employee selection,
            // so it is gathered once here.
            w3FormData = formEditModel.getherW3FormData();
            controller.refreshW3Form();

            // Opens the second tab so the freshly filled W-3 totals are shown first.
            tabPane.getSelectionModel().select(1);

            //failure handler
        }).withFailureHandler(r -> {
            UiService.alert("Prepare Form W2/W3 Data", "Failed to retrieve data W2/W3 form!");
        }).run();
    }

    /**
     * Clears only the rows that pass the current name filter; hidden employees keep their checkbox
     * state.
     */
    @FXML
    void onDeselectAllEmployees(MouseEvent event) {
        for(EmployeeModel employee: filteredEmployees){
            employee.setSelected(false);
        }
    }

    @FXML
    void onSaveAllW2Forms(MouseEvent event) {
        // All here means all rows passing the name filter: with "jo" typed, only employees whose
        // first name starts with "jo" are saved. The copy fixes the set so later filter changes do
        // not alter it.
        selectedEmployees = FXCollections.observableArrayList(filteredEmployees);
        if(selectedEmployees.size() == 0 ){
            UiService.alert("Empty List", "No W-2 forms to be saved!");
            return;
        }
        // No checkbox state is consulted here, unlike onSaveSelectedW2Forms.
        saveW2Forms();
    }

    @FXML
    void onSaveEFW2(MouseEvent event) {
        // As with the W-2 save, the EFW2 set is every filtered row, ignoring the checkboxes.
        selectedEmployees = FXCollections.observableArrayList(filteredEmployees);
        if(selectedEmployees.size() == 0 ){
            UiService.alert("Empty List", "No EFW2 file to be saved!");
            return;
        }

        // The model receives formEditModel and the copied employee list; the dialog loaded below
        // works from it.
        EFW2FormEditModel efw2Model = new EFW2FormEditModel(this.formEditModel, selectedEmployees);

        UiService.getInstance().runEditDialog("/view/fxml/W2EFileSubmitDialog.fxml",
                efw2Model, "/graphics/icon-preview.png");


    }

    /**
     * Takes rows that are both visible under the filter and checked; a checked employee hidden by
     * the filter is left out.
     */
    @FXML
    void onSaveSelectedW2Forms(MouseEvent event) {
        selectedEmployees = FXCollections.observableArrayList();

        for(EmployeeModel employee: filteredEmployees){
            if(employee.isSelected().getValue()){
                selectedEmployees.add(employee);
            }
        }

        // Stops before saveW2Forms runs, so no runner starts and no document is built for an empty
        // selection.
        if(selectedEmployees.size() == 0 ){
            UiService.alert("Empty List", "No employees are selected to be saved!");
            return;
        }

        saveW2Forms();
    }

    @FXML
    void onSelectAllEmployees(MouseEvent event) {
        for(EmployeeModel employee: filteredEmployees){
            employee.setSelected(true);
        }
    }

    /**
     * Hands w3FormData to the preview dialog; it holds whatever loading produced, so this must
     * follow a successful load.
     */
    @FXML
    void onSaveW3Form(MouseEvent event) throws PRSException {
        //open a form dialog
        UiService.getInstance().runEditDialog("/view/fxml/form/federal/FormW3PreviewDialog.fxml",
                                                this.w3FormData,
                                                "/graphics/icon-preview.png");
    }

    /**
     * Collects the checked, visible employees the same way onSaveSelectedW2Forms does, then
     * renders and prints them.
     */
    @Override
    public void printDocument() {
        selectedEmployees = FXCollections.observableArrayList();

        for(EmployeeModel employee: filteredEmployees){
            if(employee.isSelected().getValue()){
                selectedEmployees.add(employee);
            }
        }

        final FormW2W3FormController controller = this;

        // The work lambda catches any exception from PDF building, logs it and returns false, so a
        // build error reaches the success handler as a false result rather than the failure
        // handler.
        SimpleTaskRunner.<Boolean>makeRunner((updater) -> {
            PdfFormW2 w = new PdfFormW2(formEditModel);
            try {
                document = w.CreateW2FormsAllCopies(selectedEmployees);
                logger.debug("finished generating W-2 forms");
            } catch (Exception ex) {
                logger.error("Exception Caught:",ex);
                return false;
            }
            return true;

        }).withTitle("Generate & Print W-2 Form")
                .withSuccessHandler((result) -> {
                    // Boolean.TRUE.equals also treats a null result as failure.
                    if(!Boolean.TRUE.equals(result)){
                        UiService.alert("Generate & Print W-2 Form", "Failed to generate W-2 forms!");
                        return;
                    }
                    // The document is closed right after printing, so each print builds a fresh
                    // one.
                    document.printDocument();

                    //close document
                    document.closeDocument();

                }).withFailureHandler((result) -> {
            //close document
            document.closeDocument();

        }).run();
    }

    /**
     * Renders every employee in selectedEmployees into the inherited document, then asks for a PDF
     * path and writes it there. Callers must set selectedEmployees first.
     */
    private void saveW2Forms(){

        SimpleTaskRunner.<Boolean>makeRunner((updater) -> {
            PdfFormW2 w = new PdfFormW2(formEditModel);
            try {
                document = w.CreateW2FormsAllCopies(selectedEmployees);
                logger.debug("finished generating W-2 forms");
            } catch (Exception ex) {
                logger.error("Exception Caught:",ex);
                return false;
            }
            return true;

        }).withTitle("Generate & Save W-2 Form")
                .withSuccessHandler((result) -> {
                    // Same check as in printDocument: a false or null result alerts and returns
                    // before any file prompt.
                    if(!Boolean.TRUE.equals(result)){
                        UiService.alert("Generate & Save W-2 Form", "Failed to generate W-2 forms!");
                        return;
                    }

                    final FormW2W3FormController controller = this;
                    // Default file name is the company name, "-W2-" and the model's year, for
                    // example "C-W2-Y" for company C and year Y.
                    String defaultName = GLB.getCompanyName() + "-W2-" + formEditModel.getYear();
                    // Default folder is workspace/company/Forms/Federal, built with the platform's
                    // File.separator.
                    String defaultDir = UserSettings.getInstance().getWorkspaceDir() +
                            File.separator + GLB.getCompanyName() + File.separator + "Forms" + File.separator + "Federal";

                    // Gives the directory stored under the "federal_forms" key a chance to replace
                    // the default folder.
                    defaultDir = UserPrefUtils.getDirectory("federal_forms", defaultDir, true);

                    String fileName = UiHelper.promptFileNameToSave(defaultDir, defaultName,
                            "PDF Document (*.pdf)", "*.pdf");

                    // A null or empty name counts as a cancelled prompt: nothing is written, but
                    // the document is still closed below.
                    if(fileName != null && !fileName.isEmpty()){

                        controller.document.saveDocumentAs(new File(fileName));
                        // Stores the chosen path under the same "federal_forms" key that
                        // getDirectory read above.
                        UserPrefUtils.saveDirectory("federal_forms", fileName, true);
                    }

                    //close document
                    document.closeDocument();

                }).withFailureHandler((result) -> {
            //close document
            document.closeDocument();

        }).run();
    }

    /**
     * Copies the W-3 totals into their text fields; each getter's string is shown as returned.
     */
    private void refreshW3Form(){
        w3_box1_fld.setText(w3FormData.getWages());
        w3_box2_fld.setText(w3FormData.getFederalTaxWithheld());
        w3_box3_fld.setText(w3FormData.getSocialSecurityWages());
        w3_box4_fld.setText(w3FormData.getSocialSecurityTaxWithheld());
        w3_box5_fld.setText(w3FormData.getMedicareWages());
        w3_box6_fld.setText(w3FormData.getMedicareTaxWithheld());
        w3_box7_fld.setText(w3FormData.getSocialSecurityTips());
        w3_box8_fld.setText(w3FormData.getAllocatedTips());
        w3_box10_fld.setText(w3FormData.getDependentCareBenifits());
        w3_box11_fld.setText(w3FormData.getNonqualifiedPlans());
        w3_box15_state_fld.setText(w3FormData.getBox15State());
        w3_box15_state_id_fld.setText(w3FormData.getBox15StateEIN());
        w3_box16_fld.setText(w3FormData.getStateWages());
        w3_box17_fld.setText(w3FormData.getStateIncomeTax());
        w3_box18_fld.setText(w3FormData.getLocalWages());
        w3_box19_fld.setText(w3FormData.getLocalIncomeTax());

        //other data
        w3_w2_count_fld.setText(""+w3FormData.getNumberOfW2s());
    }

    /**
     * Writes w2FormData into the W-2 fields, overwriting every box so that no value from the
     * previously shown employee remains.
     */
    private void refreshW2Form(){
        logger.info("refreshW2Form() - set the fields for employee: {}", w2FormData.getEmployeeName());

        employee_name_lbl.setText(w2FormData.getEmployeeName());
        box1_fld.setText(w2FormData.getWagesStr());
        box2_fld.setText(w2FormData.getFederalTaxWithheldStr());
        box3_fld.setText(w2FormData.getSocialSecurityWagesStr());
        box4_fld.setText(w2FormData.getSocialSecurityTaxWithheldStr());
        box5_fld.setText(w2FormData.getMedicareWagesStr());
        box6_fld.setText(w2FormData.getMedicareTaxWithheldStr());
        box7_fld.setText(w2FormData.getSocialSecurityTipsStr());
        box8_fld.setText(w2FormData.getAllocatedTipsStr());
        box10_fld.setText(w2FormData.getDependentCareBenifitsStr());
        box11_fld.setText(w2FormData.getNonqualifiedPlansStr());

        final FormW2W3FormController controller = this;

        // Entries 0 to 3 of the box 12 arrays map to lines a to d; an empty code clears both that
        // line's code and amount, so an employee with fewer box 12 items does not show another's
        // leftovers.
        if(!Utils.isEmpty(w2FormData.box12Code[0])) {
            controller.box12a_code_fld.setText(w2FormData.box12Code[0]);
            controller.box12a_amt_fld.setText(Utils.DecimalToString(w2FormData.box12Amt[0]));
        } else {
            controller.box12a_code_fld.setText("");
            controller.box12a_amt_fld.setText("");
        }

        if(!Utils.isEmpty(w2FormData.box12Code[1])) {
            controller.box12b_code_fld.setText(w2FormData.box12Code[1]);
            controller.box12b_amt_fld.setText(Utils.DecimalToString(w2FormData.box12Amt[1]));
        } else {
            controller.box12b_code_fld.setText("");
            controller.box12b_amt_fld.setText("");
        }
        if(!Utils.isEmpty(w2FormData.box12Code[2])) {
            controller.box12c_code_fld.setText(w2FormData.box12Code[2]);
            controller.box12c_amt_fld.setText(Utils.DecimalToString(w2FormData.box12Amt[2]));
        } else {
            controller.box12c_code_fld.setText("");
            controller.box12c_amt_fld.setText("");
        }
        if(!Utils.isEmpty(w2FormData.box12Code[3])) {
            controller.box12d_code_fld.setText(w2FormData.box12Code[3]);
            controller.box12d_amt_fld.setText(Utils.DecimalToString(w2FormData.box12Amt[3]));
        } else {
            controller.box12d_code_fld.setText("");
            controller.box12d_amt_fld.setText("");
        }

        box13_chkbox1.setSelected(w2FormData.getBox13StatutoryEmployee());
        box13_chkbox2.setSelected(w2FormData.getBox13RetirementPlan());
        box13_chkbox3.setSelected(w2FormData.getBox13ThirdPartySickPay());

        // Only the first state line and its box 16 and box 17 fields are filled from the data.
        box15_state1_fld.setText(w2FormData.getBox15State());
        box15_state1_id_fld.setText(w2FormData.getBox15StateEIN());
        box16_fld1.setText(w2FormData.getStateWagesStr());
        box17_fld1.setText(w2FormData.getStateIncomeTaxStr());

        //add the local tax info to the display
        localTaxTable.getItems().clear();
        localTaxTable.getItems().addAll(w2FormData.getLocalTaxes());

    }

    @Override
    public void exportPdfDocument() {
        // The event argument is not read by onSaveSelectedW2Forms, so null is passed; export
        // therefore saves only the checked, visible employees.
        onSaveSelectedW2Forms(null);
    }

    @Override
    public boolean[] getEnabledToolbarControls() {
        // Nine flags, one per toolbar control in the order the caller reads them; here the first,
        // second, fifth and sixth are enabled and the rest disabled.
        return new boolean[] {
                true,
                true,
                false,
                false,
                true,
                true,
                false,
                false,
                false
        };
    }
}
