/*
 * Drives a dialog for assigning pay types to many employees at once. initDialog receives a list of
 * EmployeePayTypeEditModel rows and shows them in a table. In that table, each row's pay rate is
 * an editable text field bound to the row's rate property, and each row's checkbox is bound to its
 * selected property. The select-all and unselect-all handlers change the same model objects.
 * saveChanges hands the list to an EmployeeAddPayTypesOperation, which inserts the checked rows as
 * a task with progress.
 */
package view;

import base.PRSException;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Stage;

import log.PrsLogger;

import model.EmployeePayTypeEditModel;

import task.SimpleTaskRunner;

import util.Utils;

public class EmployeeAddPayTypesDialogController implements IEditDialog {
	private static PrsLogger logger = PrsLogger.getLogger(EmployeeAddPayTypesDialogController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML //  fx:id="employeeAddPayTypesDialogPane"
    private DialogPane employeeAddPayTypesDialogPane; 

	@FXML //  fx:id="recCountLbl"
    private Label recCountLbl; 

    @FXML //  fx:id="employeePayTypeTable"
    private TableView<EmployeePayTypeEditModel> employeePayTypeTable;

    @FXML //  fx:id="employeeIdCol"
    private TableColumn<EmployeePayTypeEditModel, Integer> employeeIdCol; 
    
    @FXML //  fx:id="employeeNameCol"
    private TableColumn<EmployeePayTypeEditModel, String> employeeNameCol; 
    
    @FXML //  fx:id="payTypeNameCol"
    private TableColumn<EmployeePayTypeEditModel, String> payTypeNameCol; 

    @FXML //  fx:id="payRateCol"
    private TableColumn<EmployeePayTypeEditModel, StringProperty> payRateCol; 

    @FXML //  fx:id="rowCol"
    private TableColumn<EmployeePayTypeEditModel, Integer> rowCol; 

    @FXML //  fx:id="selCol"
    private TableColumn<EmployeePayTypeEditModel, Boolean> selCol; 
    
    /**
     * Set by initDialog; stays null until then, which the button handlers and saveChanges check
     * for.
     */
    private List<EmployeePayTypeEditModel> records;
    
	@FXML
    void initialize() {
        assert employeeAddPayTypesDialogPane != null : "fx:id=\"employeeAddPayTypesDialogPane\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert recCountLbl != null : "fx:id=\"recCountLbl\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert employeeIdCol != null : "fx:id=\"employeeIdCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert employeePayTypeTable != null : "fx:id=\"employeePayTypeTable\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert employeeNameCol != null : "fx:id=\"employeeNameCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert payTypeNameCol != null : "fx:id=\"payTypeNameCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert payRateCol != null : "fx:id=\"payRateCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert rowCol != null : "fx:id=\"rowCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
        assert selCol != null : "fx:id=\"selCol\" was not injected: check your FXML file 'EmployeeAddPayTypesDialog.fxml'.";
    	
    	rowCol.setCellValueFactory(new PropertyValueFactory<>("row"));
    	employeeIdCol.setCellValueFactory(new PropertyValueFactory<>("employeeId"));
    	employeeNameCol.setCellValueFactory(new PropertyValueFactory<>("employeeName"));
    	payTypeNameCol.setCellValueFactory(new PropertyValueFactory<>("payTypeName"));
    	
    	// Wraps the StringProperty itself, not its string value, in a binding, so the cell's item
    	// is the property and the cell can bind its text field to it.
    	payRateCol.setCellValueFactory(epm -> {
    		StringProperty rateProp = epm.getValue().payRateProperty();
    		return Bindings.createObjectBinding(() -> rateProp);  			
    	});
    	
    	// editable text field per row, accepting only decimal input
    	payRateCol.setCellFactory(col -> {
    		// Each cell owns one TextField for its whole life. Cells are reused across rows, so
    		// the field is rebound whenever the cell's item changes.
    		TableCell<EmployeePayTypeEditModel, StringProperty> cell = new TableCell<>();    		
    		TextField tf = new TextField();
    		// The field is shown only in non-empty cells; empty rows at the bottom of the table
    		// show nothing.
    		cell.graphicProperty().bind(
        		Bindings.when(cell.emptyProperty())
        			.then((Node) null)
        			.otherwise(tf)
    		);
    		tf.textProperty().addListener((observable, oldValue, newValue) -> {
    			if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
    				String oldStr = oldValue;
    				String newStr = newValue;
    				// Accepts an optional minus sign, digits and one optional decimal point with
    				// digits after it. For example, "12.5", "-3", "7." and "" pass, while "12a" or
    				// "1.2.3" fail and setPayRate is called with the previous text instead.
    				if (newStr == null || newStr.matches("-?\\d*(\\.\\d*)?")) {
    					cell.getTableRow().getItem().setPayRate(newStr);	
    				} else {
    					cell.getTableRow().getItem().setPayRate(oldStr);
    				}
    			}
    		});

    		// Drops the binding to the old row's property before binding to the new one; without
    		// the unbind, one field would keep writing into two rows.
    		cell.itemProperty().addListener((observable, oldValue, newValue) -> {
    			StringProperty newVal = newValue;
    			StringProperty oldVal = oldValue;
    			if (cell.getTableRow() != null && cell.getTableRow().getItem() != null) {
	    			if (oldVal != null) {
	    				tf.textProperty().unbindBidirectional(oldVal);
	    			}
	    			if (newVal != null) {
	    				tf.textProperty().bindBidirectional(newVal);
	    			}
    			}
    		});
    		return cell;
    	});
    	    	        
        // The checkbox edits the model's selected property directly, so the table and onSelectAll
        // or onUnselectAll act on the same state.
        selCol.setCellValueFactory(epm -> epm.getValue().isSelected());
		selCol.setCellFactory(CheckBoxTableCell.forTableColumn(selCol));
		selCol.setEditable(true);
		selCol.setSortable(false);    	
    }

	
	@SuppressWarnings("unchecked")
	@Override
	public void initDialog(Object daoObj) throws PRSException {
		if (daoObj == null) return;  // safety-check
		Stage stage = (Stage) (employeeAddPayTypesDialogPane.getScene().getWindow());
		
		stage.setTitle("Add Pay Types For Employees");
		// lookupButton returns the dialog pane's FINISH button, so the FXML must declare that
		// button type.
		Button bt = (Button) employeeAddPayTypesDialogPane.lookupButton(ButtonType.FINISH);
		bt.setDefaultButton(false);  // enter keystroke does not trigger the finish button
		
		// The unchecked cast assumes the caller passes a List of EmployeePayTypeEditModel; any
		// other object fails here with a ClassCastException.
		records = (List<EmployeePayTypeEditModel>) daoObj;
		logger.debug("Number of records={}.", records.size());
		
		// The table gets its own observable list, but it holds the same model objects as records,
		// so edits in the table reach the list that saveChanges passes on.
		employeePayTypeTable.setItems(FXCollections.observableArrayList(records));		
		recCountLbl.setText("Record Count: " + records.size());
	}


	@FXML
	void onSelectAll(ActionEvent event) {
		// Does nothing until initDialog has supplied a non-empty list.
		if (Utils.isEmpty(records)) return;
		for (EmployeePayTypeEditModel epm : records) {
			epm.setSelected(true);
		}
	}

	@FXML
	void onUnselectAll(ActionEvent event) {
		if (Utils.isEmpty(records)) return;
		for (EmployeePayTypeEditModel epm : records) {
			epm.setSelected(false);
		}
	}
    
	@Override
	public void saveChanges() {
		// With no rows, no operation is created and nothing is written.
		if (records == null || records.size() == 0)
			return;

		// The success and failure handlers only log; the outcome is not shown in the dialog.
		SimpleTaskRunner.
		makeRunner(new EmployeeAddPayTypesOperation(records))
		.withTitle("Assigning Pay Types to Employees")
		.withSuccessHandler(task -> {			
			logger.debug("Operation to save employee pay types succeeded!"); 
		})
		.withFailureHandler(task -> {
			logger.error("Operation to save employee pay types failed?!");
		})
		.run();
	}
}
