/*
 * Backs a JavaFX pane that shows a paycheck's timesheet rows in one table, its pay-type lines in a
 * second table, and the paycheck's error details in a label. The FXML loader injects the fields
 * and calls initialize, which binds every column to its data source. fillContents must run after
 * that. It empties both tables, loads the paycheck's rows, adds only the pay lines that have a pay
 * value, and then sets the label text.
 */
package view;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import log.PrsLogger;

import model.PaycheckEditModel;
import model.PaycheckPayTypeDetailModel;

import timesheet.TimeSheetPaycheck;
import timesheet.TimeSheetRow;

import util.Utils;

public class PayInfoValidationController {
   /**
    * One logger shared by all instances; fillContents uses it to record how many pay lines it
    * kept.
    */
   private static PrsLogger logger = PrsLogger.getLogger(PayInfoValidationController.class);
    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private Label msg;

    @FXML
    private TableView<TimeSheetRow> timesheetEntryTable;

    @FXML
    private TableColumn<TimeSheetRow, String> col1;

    @FXML
    private TableColumn<TimeSheetRow, String> col2;

    @FXML
    private TableColumn<TimeSheetRow, String> col3;

    @FXML
    private TableColumn<TimeSheetRow, String> col4;

    @FXML
    private TableColumn<TimeSheetRow, String> col5;

    @FXML
    private TableColumn<TimeSheetRow, String> col6;

    @FXML
    private TableColumn<TimeSheetRow, String> col7;

    @FXML
    private TableColumn<TimeSheetRow, String> col8;

    @FXML
    private TableView<PaycheckPayTypeDetailModel> payDetailsTable;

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

    /**
     * Runs once after injection, so the columns are bound before fillContents puts any items in
     * the tables.
     */
    @FXML
    // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        // These checks run only when the JVM enables assertions; without that, a missing fx:id
        // shows up later as a NullPointerException in the bindings below.
        assert msg != null : "fx:id=\"msg\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert timesheetEntryTable != null : "fx:id=\"timesheetEntryTable\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert col1 != null : "fx:id=\"col1\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert col2 != null : "fx:id=\"col2\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert col3 != null : "fx:id=\"col3\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert col4 != null : "fx:id=\"col4\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert col5 != null : "fx:id=\"col5\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert col6 != null : "fx:id=\"col6\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert col7 != null : "fx:id=\"col7\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert col8 != null : "fx:id=\"col8\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert payDetailsTable != null : "fx:id=\"payDetailsTable\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert payTypeName != null : "fx:id=\"payTypeName\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert rateType != null : "fx:id=\"rateType\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert payRate != null : "fx:id=\"payRate\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert payQty != null : "fx:id=\"payQty\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        assert payAmt != null : "fx:id=\"payAmt\" was not injected: check your FXML file 'PayInfoValidationPane.fxml'.";
        PayInfoValidationController controller = this;

        // PropertyValueFactory finds the value by name, through a payTypeNameProperty() method or
        // else a getPayTypeName() getter on the row model; a misspelled name leaves the cell empty
        // instead of failing.
        payTypeName.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
        controller.rateType.setCellValueFactory(new PropertyValueFactory<>("rateType"));
        controller.payRate.setCellValueFactory(new PropertyValueFactory<>("payRate"));
        controller.payQty.setCellValueFactory(new PropertyValueFactory<>("payQty"));
        // The amount column reads the model's payValue, the same field fillContents uses to filter
        // rows.
        controller.payAmt.setCellValueFactory(new PropertyValueFactory<>("payValue"));

        // The eight timesheet columns map in order to indexes 0 through 7 of getCols(), so each
        // TimeSheetRow needs at least eight entries or rendering throws an index error.
        controller.col1.setCellValueFactory(features -> new SimpleStringProperty(
                 features.getValue().getCols()[0]));
        controller.col2.setCellValueFactory(features -> new SimpleStringProperty(
                 features.getValue().getCols()[1]));
      controller.col3.setCellValueFactory(features -> new SimpleStringProperty(
              features.getValue().getCols()[2]));
      controller.col4.setCellValueFactory(features -> new SimpleStringProperty(
              features.getValue().getCols()[3]));
      controller.col5.setCellValueFactory(features -> new SimpleStringProperty(
              features.getValue().getCols()[4]));
      controller.col6.setCellValueFactory(features -> new SimpleStringProperty(
              features.getValue().getCols()[5]));
      controller.col7.setCellValueFactory(features -> new SimpleStringProperty(
              features.getValue().getCols()[6]));
      controller.col8.setCellValueFactory(features -> new SimpleStringProperty(
              features.getValue().getCols()[7]));
    }

    /**
     * Replaced on each fillContents call instead of edited in place, so a list handed out earlier
     * is not changed.
     */
    private ObservableList<TimeSheetRow> timesheetRows = FXCollections.observableArrayList();
    private ObservableList<PaycheckPayTypeDetailModel> payDetails = FXCollections.observableArrayList();

    /**
     * Clearing comes first, so a null paycheck or null edit model leaves empty tables instead of
     * the previous paycheck's data; in those two cases the label keeps its old text.
     */
    public void fillContents(TimeSheetPaycheck paycheck) {
     timesheetEntryTable.getItems().clear();
     payDetailsTable.getItems().clear();
     timesheetEntryTable.refresh();
     payDetailsTable.refresh();
     if (paycheck == null) return;
      // Copies the paycheck's rows into a new observable list, so sorting or editing the table
      // does not touch the paycheck's own list.
      timesheetRows = FXCollections.observableArrayList(paycheck.getTimesheetRows());
     timesheetEntryTable.setItems( timesheetRows);
     timesheetEntryTable.refresh();
     PaycheckEditModel checkInfoEditModel = paycheck.getCheckInfoEditModel();
     // If the edit model is missing, the timesheet table stays filled but the pay table stays
     // empty.
     if (checkInfoEditModel == null ) return;
     payDetails = FXCollections.observableArrayList();
     for (PaycheckPayTypeDetailModel model : checkInfoEditModel.getPayDetailList()) {
        // Only lines with a pay value are shown. For example, with four pay lines of which two
        // have an empty value, the table gets two rows and the log reads "list size: 2".
        if (! Utils.isEmpty(model.getPayValue())){
           payDetails.add(model);
        }
     }
     logger.info( "list size: " + payDetails.size());
     payDetailsTable.setItems(payDetails);
     payDetailsTable.refresh();
     // Set last, so the label changes only when both tables have been filled.
     msg.setText(paycheck.getErrorDetails());
   }

}
