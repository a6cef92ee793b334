/*
 * JavaFX controller for a dialog that edits one existing vendor payment. After FXML injection,
 * initialize marks the date and amount as required, disables the Finish button while either is
 * empty, and sets how expense categories are shown. initDialog must then receive a
 * VendorPaymentDTO, which it keeps and copies into the controls. saveChanges builds a fresh
 * VendorPaymentDao from that kept payment's ids and check number plus the edited control values,
 * writes it through DbService and reloads the table window, so it depends on initDialog having run
 * first.
 */
package view;

import base.Form1099Enum;
import base.PRSException;

import dbaccess.DbService;

import entity.ExpenseCategoryDao;
import entity.VendorPaymentDTO;
import entity.VendorPaymentDao;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.binding.BooleanBinding;
import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

import log.PrsLogger;

import model.GLB;

import tax.Form1099MiscBoxEnum;

import util.Utils;

public class VendorPaymentEditDialogController implements IEditDialog {
	private static PrsLogger logger = PrsLogger.getLogger(VendorPaymentEditDialogController.class);
	    @FXML
	    private ResourceBundle resources;

	    @FXML
	    private DialogPane vendorPaymentEditDialogPane;

	    @FXML
	    private URL location;

	    @FXML
	    private Label vendorNameLbl;

	    @FXML
	    private TextField invoiceNoFld;

	    @FXML
	    private TextField memoFld;

	    @FXML
	    private TextField paymentAmountFld;

	    @FXML
	    private ChoiceBox<ExpenseCategoryDao> expenseCategoryChoice;

	    @FXML
	    private DatePicker paymentDatePicker;

	    @FXML
	    private ChoiceBox<String> form1099;

	    @FXML
	    private ChoiceBox<String> form1099Box;

	    private VendorPaymentDTO payment = null;
	    private VendorPaymentDao paymentDao = null;

	    @FXML
	    void initialize() {
	        assert invoiceNoFld != null : "fx:id=\"invoiceNoFld\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
	        assert memoFld != null : "fx:id=\"memoFld\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
	        assert paymentAmountFld != null : "fx:id=\"paymentAmountFld\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
	        assert expenseCategoryChoice != null : "fx:id=\"expenseCategoryChoice\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
	        assert paymentDatePicker != null : "fx:id=\"paymentDatePicker\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
	        assert vendorPaymentEditDialogPane != null : "fx:id=\"vendorPaymentEditDialogPane\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
	        assert vendorNameLbl != null : "fx:id=\"vendorNameLbl\" was not injected: check your FXML file 'VendorPaymentEditDialog.fxml'.";
	       
	        // Finish acts as the save button; turning off its default status means pressing Enter
	        // inside a field does not fire it.
	        Button okBtn = (Button)vendorPaymentEditDialogPane.lookupButton(ButtonType.FINISH);
	        okBtn.setDefaultButton(false);
	        UiHelper.setRequired(paymentDatePicker);
	        UiHelper.setRequired(paymentAmountFld); 
	        UiHelper.setCurrencyField(paymentAmountFld);
	        
	        // Only emptiness is checked, not the amount's numeric form: typing "12.50" enables
	        // Finish, and clearing the field disables it again.
	        BooleanBinding invalidBinding = paymentDatePicker.valueProperty().isNull().or(paymentAmountFld.textProperty().isEmpty()); 
	        okBtn.disableProperty().bind(invalidBinding);
	        // The converter shows each category by name and an unmatched or null value as blank;
	        // fromString returns null because a ChoiceBox only renders items and never parses
	        // typed text.
	        expenseCategoryChoice.setConverter(new StringConverter<ExpenseCategoryDao>() {
				@Override
				public String toString(ExpenseCategoryDao object) {
					return object==null? "" : object.getName();
				}

				@SuppressWarnings("unused")
				@Override
				public ExpenseCategoryDao fromString(String string) {
					return null;
				}
	        });
	        
	    }
	    
	    @Override
		public void initDialog(Object data) throws PRSException {
			// Any other type of data fails here with a ClassCastException; the payment is kept so
			// saveChanges can reuse its ids and check number.
			payment = (VendorPaymentDTO) data;
			vendorNameLbl.setText(payment.getVendorFullName());
			paymentDatePicker.setValue(payment.getPaymentDate());
			paymentAmountFld.setText(Utils.DecimalToString(payment.getPaymentAmount()));
			invoiceNoFld.setText(payment.getVendorInvoiceNumber());
			
			//--------------- 1099
			form1099.getSelectionModel().selectedItemProperty().addListener((value, oldVal, newVal) -> {
				form1099Box.setDisable(!Form1099Enum.F1099_MISC.dispName.equals(newVal));
			}); 
			form1099.setItems(FXCollections.observableArrayList(Form1099Enum.getDispNames()));
			form1099.setValue(payment.getForm1099());
			form1099Box.setItems(FXCollections.observableArrayList(Form1099MiscBoxEnum.names));
			form1099Box.setValue(payment.getForm1099Box());
			
			//--------------- Expense Category
			expenseCategoryChoice.setItems(FXCollections.observableArrayList(GLB.EXPENSES));
			// If no category matches the stored id, the converter renders the choice as blank.
			expenseCategoryChoice.setValue(GLB.getExpenseById(payment.getExpenseCategoryId()));
			
			memoFld.setText(payment.getPaymentMemo());
			
		}
	    
	    @Override
	    public void saveChanges() {
	    	logger.debug("starting saving payment......");
	    	// A new DAO is built on each save rather than changing the DTO; payment id, vendor id
	    	// and check number come from the original payment, so this dialog cannot change them.
	    	paymentDao = new VendorPaymentDao();
	    	paymentDao.setPaymentId(payment.getPaymentId());
	    	paymentDao.setVendorId(payment.getVendorId());
	    	paymentDao.setPaymentDate(paymentDatePicker.getValue());
	    	paymentDao.setCheckNumber(payment.getCheckNumber());
	    	paymentDao.setVendorInvoiceNumber(invoiceNoFld.getText());
	    	// The amount text is parsed back from the currency-formatted field into a numeric
	    	// amount.
	    	paymentDao.setPaymentAmount(Utils.stringToAmount(paymentAmountFld.getText()));
	    	paymentDao.setPaymentMemo(memoFld.getText());
	    	// With no category chosen, the DAO's category id is simply left unset.
	    	if(expenseCategoryChoice.getValue() != null) {
	    		paymentDao.setExpenseCategoryId(expenseCategoryChoice.getValue().getExpenseCategoryId());
	    	}
	    	paymentDao.setForm1099(form1099.getValue());
	    	// The chosen box is stored only for the MISC form; any other form, or none, stores
	    	// "Box 1" whatever the disabled box picker shows.
	    	if(Form1099Enum.F1099_MISC.dispName.equals(form1099.getValue())) {
	    		paymentDao.setForm1099Box(form1099Box.getValue());
	    	}else {
	    		paymentDao.setForm1099Box("Box 1");
	    	}
	    	
	    	// The record is updated before the table reload so the reloaded window shows the
	    	// edited values.
	    	DbService.getInstance().updateRecord(paymentDao);
	    	UiService.getInstance().reloadTableWin();
	    }

}
