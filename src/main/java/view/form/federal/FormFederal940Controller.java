/*
 * JavaFX controller for the Form 940 window. It builds a FederalForm940Model in a SimpleTaskRunner
 * task and only then, in the success handler, attaches the listeners that copy user edits into the
 * model, rerun its calculations and write the results back to the text fields.
 * onClickFillOutFormButton copies the remaining control states into the model, renders the filled
 * PDF into the pagination control and shows the preview tab. onClickSaveFormButton rebuilds that
 * PDF, saves it, and may also save Schedule A and a payment voucher. The shared state is the model
 * field, the inherited document and the zoom factor, and every handler needs the model to exist
 * before it runs.
 */
package view.form.federal;

import base.Consts;
import base.StateEnum;

import entity.CompanyDao;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Pagination;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import log.PrsLogger;

import model.GLB;
import model.form.FederalForm940Model;

import pdf.PdfModel;
import pdf.form.federal.PdfFormFederal940;
import pdf.form.federal.PdfFormFederal940SA;
import pdf.form.federal.PdfFormFederal940Voucher;

import task.IProgressUpdater;
import task.SimpleTaskRunner;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

/**
 * Federal Form 940 Controller.
 */
public class FormFederal940Controller extends AbstractDocumentWin {
	/**
	 * One logger shared by every instance of this controller.
	 */
	static PrsLogger logger = PrsLogger.getLogger(FormFederal940Controller.class);

    @FXML private ResourceBundle resources; 
    @FXML private URL location;             

    /**
     * Tab 0 holds the PDF preview. Selecting it rebuilds the PDF, and each fill-out call selects
     * it again.
     */
    @FXML private TabPane tabPane; 

    @FXML private AnchorPane federalForm940Win;        
    @FXML private Button fillFormBtn;               
    @FXML private CheckBox flattenedFormBox;        
    @FXML private CheckBox part12Box;              
    /**
     * Package-private, unlike most of the injected controls, so other classes in view.form.federal
     * can reach it directly.
     */
    @FXML CheckBox part1bBox;
    @FXML private ComboBox<String> part1stateChoice; 
    @FXML private CheckBox part24aBox;             
    @FXML private CheckBox part24bBox;          
    @FXML private CheckBox part24cBox;           
    @FXML private CheckBox part24dBox;             
    @FXML private CheckBox part24eBox;              
    @FXML private CheckBox part309Box; 
    @FXML private CheckBox part310Box; 
    @FXML private CheckBox part311Box; 
    @FXML private ToggleGroup overpaymentGroup;     
    @FXML private RadioButton refundBtn;           
    @FXML private RadioButton toNextReturnBtn;     
    @FXML private TextField part4DepositFld;       
    /**
     * Shows one page of the current document at a time. Its page factory renders each page as an
     * image at the current zoomFactor.
     */
    @FXML private Pagination pg;                    
    @FXML private TextField preparerNameFld;        
    @FXML private TextField preparerTitleFld;       
    @FXML private Button saAddStateBtn;            
    @FXML private Button saRemoveStateBtn;          
    @FXML private TextField saReductionCreditFld1;  
    @FXML private TextField saReductionCreditFld2;  
    @FXML private TextField saReductionCreditFld3;  
    @FXML private TextField saReductionCreditTotalFld;
    @FXML private TextField saReductionRateFld1;   
    @FXML private TextField saReductionRateFld2;    
    @FXML private TextField saReductionRateFld3;    
    @FXML private CheckBox saReductionStateBox1;    
    @FXML private CheckBox saReductionStateBox2;    
    @FXML private CheckBox saReductionStateBox3;    
    @FXML private TextField saReductionWageFld1;    
    @FXML private TextField saReductionWageFld2;   
    @FXML private TextField saReductionWageFld3;    
    /**
     * Package-private Schedule A state list. Its items are handed to the model on each fill-out.
     * Its emptiness drives the remove button, and changes to it are reported to a
     * Federal940StatesListener.
     */
    @FXML ListView<String> saStatesList;            
    @FXML private ComboBox<String> sastateChoice;   
    @FXML private Button saveFormBtn;               
    @FXML private CheckBox typeBoxa;                
    @FXML private CheckBox typeBoxb;               
    @FXML private CheckBox typeBoxc;                
    @FXML private CheckBox typeBoxd;              
    @FXML private TextField ws1aFld;               
    @FXML private TextField ws1bFld;                
    @FXML private TextField ws2Fld;               
    @FXML private TextField ws3creditFld1;         
    @FXML private TextField ws3creditFld2;         
    @FXML private TextField ws3creditFld3;          
    @FXML private TextField ws3creditFld4;         
    @FXML private TextField ws3creditFld5;         
    @FXML private TextField ws3credittotalFld;      
    @FXML private ToggleGroup ws3Group;             
    @FXML private RadioButton ws3noBtn;           
    @FXML private RadioButton ws3yesBtn;            
    @FXML private TextField ws3rateFld1;           
    @FXML private TextField ws3rateFld2;             
    @FXML private TextField ws3rateFld3;           
    @FXML private TextField ws3rateFld4;            
    @FXML private TextField ws3rateFld5;            
    @FXML private TextField ws3stateFld1;           
    @FXML private TextField ws3stateFld2;           
    @FXML private TextField ws3stateFld3;        
    @FXML private TextField ws3stateFld4;        
    @FXML private TextField ws3stateFld5;           
    @FXML private TextField ws3wageFld1;           
    @FXML private TextField ws3wageFld2;          
    @FXML private TextField ws3wageFld3;          
    @FXML private TextField ws3wageFld4;            
    @FXML private TextField ws3wageFld5;        
    @FXML private TextField ws4subtotalFld;        
    @FXML private TextField ws5aFld;               
    @FXML private TextField ws5bFld;             
    @FXML private TextField ws5cFld;             
    @FXML private TextField ws5dFld;            
    @FXML private TextField ws6Fld;              
    @FXML private TextField ws7Fld;                
    @FXML private Label part3line10msg;
    @FXML private Label part3line11msg;
    
    /**
     * Stays null until preparingFormData runs. Every listener and button handler dereferences it,
     * so none of them may run before the preparation task has finished.
     */
    private FederalForm940Model model = null;
    /**
     * Taken from GLB.COMPANY when the controller is constructed. Supplies the default preparer
     * name and the Part 1 state.
     */
    private CompanyDao company = GLB.COMPANY;
	/**
	 * Running zoom multiplier. zoomDocumentView multiplies it and the page factories read it
	 * whenever they render a page.
	 */
	private float zoomFactor = 1.0f;

	/**
	 * create an instance.
	 */
	public FormFederal940Controller() {
		// Fields are injected later by FXMLLoader, so nothing here may touch the controls.
		super();
	}
	
    @FXML
    void initialize() {
        // These checks run only when the JVM has assertions enabled. Otherwise a missing fx:id
        // shows up later as a NullPointerException.
        assert federalForm940Win != null : "fx:id=\"federalForm940Win\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert fillFormBtn != null : "fx:id=\"fillFormBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert flattenedFormBox != null : "fx:id=\"flattenedFormBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert overpaymentGroup != null : "fx:id=\"overpaymentGroup\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part12Box != null : "fx:id=\"part12Box\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part1bBox != null : "fx:id=\"part1bBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part1stateChoice != null : "fx:id=\"part1stateChoice\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part24aBox != null : "fx:id=\"part24aBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part24bBox != null : "fx:id=\"part24bBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part24cBox != null : "fx:id=\"part24cBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part24dBox != null : "fx:id=\"part24dBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part24eBox != null : "fx:id=\"part24eBox\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part309Box != null : "fx:id=\"part309Box\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part310Box != null : "fx:id=\"part310Box\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part311Box != null : "fx:id=\"part311Box\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part3line10msg != null : "fx:id=\"part3line10msg\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part3line11msg != null : "fx:id=\"part3line11msg\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert part4DepositFld != null : "fx:id=\"part4DepositFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert preparerNameFld != null : "fx:id=\"preparerNameFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert preparerTitleFld != null : "fx:id=\"preparerTitleFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert refundBtn != null : "fx:id=\"refundBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saAddStateBtn != null : "fx:id=\"saAddStateBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saRemoveStateBtn != null : "fx:id=\"saRemoveStateBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionCreditFld1 != null : "fx:id=\"saReductionCreditFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionCreditFld2 != null : "fx:id=\"saReductionCreditFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionCreditFld3 != null : "fx:id=\"saReductionCreditFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionCreditTotalFld != null : "fx:id=\"saReductionCreditTotalFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionRateFld1 != null : "fx:id=\"saReductionRateFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionRateFld2 != null : "fx:id=\"saReductionRateFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionRateFld3 != null : "fx:id=\"saReductionRateFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionStateBox1 != null : "fx:id=\"saReductionStateBox1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionStateBox2 != null : "fx:id=\"saReductionStateBox2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionStateBox3 != null : "fx:id=\"saReductionStateBox3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionWageFld1 != null : "fx:id=\"saReductionWageFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionWageFld2 != null : "fx:id=\"saReductionWageFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saReductionWageFld3 != null : "fx:id=\"saReductionWageFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saStatesList != null : "fx:id=\"saStatesList\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert sastateChoice != null : "fx:id=\"sastateChoice\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert saveFormBtn != null : "fx:id=\"saveFormBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert toNextReturnBtn != null : "fx:id=\"toNextReturnBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert typeBoxa != null : "fx:id=\"typeBoxa\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert typeBoxb != null : "fx:id=\"typeBoxb\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert typeBoxc != null : "fx:id=\"typeBoxc\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert typeBoxd != null : "fx:id=\"typeBoxd\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws1aFld != null : "fx:id=\"ws1aFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws1bFld != null : "fx:id=\"ws1bFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws2Fld != null : "fx:id=\"ws2Fld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3Group != null : "fx:id=\"ws3Group\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3creditFld1 != null : "fx:id=\"ws3creditFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3creditFld2 != null : "fx:id=\"ws3creditFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3creditFld3 != null : "fx:id=\"ws3creditFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3creditFld4 != null : "fx:id=\"ws3creditFld4\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3creditFld5 != null : "fx:id=\"ws3creditFld5\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3credittotalFld != null : "fx:id=\"ws3credittotalFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3noBtn != null : "fx:id=\"ws3noBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3rateFld1 != null : "fx:id=\"ws3rateFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3rateFld2 != null : "fx:id=\"ws3rateFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3rateFld3 != null : "fx:id=\"ws3rateFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3rateFld4 != null : "fx:id=\"ws3rateFld4\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3rateFld5 != null : "fx:id=\"ws3rateFld5\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3stateFld1 != null : "fx:id=\"ws3stateFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3stateFld2 != null : "fx:id=\"ws3stateFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3stateFld3 != null : "fx:id=\"ws3stateFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3stateFld4 != null : "fx:id=\"ws3stateFld4\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3stateFld5 != null : "fx:id=\"ws3stateFld5\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3wageFld1 != null : "fx:id=\"ws3wageFld1\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3wageFld2 != null : "fx:id=\"ws3wageFld2\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3wageFld3 != null : "fx:id=\"ws3wageFld3\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3wageFld4 != null : "fx:id=\"ws3wageFld4\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3wageFld5 != null : "fx:id=\"ws3wageFld5\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws3yesBtn != null : "fx:id=\"ws3yesBtn\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws4subtotalFld != null : "fx:id=\"ws4subtotalFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws5aFld != null : "fx:id=\"ws5aFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws5bFld != null : "fx:id=\"ws5bFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws5cFld != null : "fx:id=\"ws5cFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws5dFld != null : "fx:id=\"ws5dFld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws6Fld != null : "fx:id=\"ws6Fld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        assert ws7Fld != null : "fx:id=\"ws7Fld\" was not injected: check your FXML file 'FormFederal940.fxml'.";
        
        // The form is wired only after the data task succeeds. On failure the handler shows an
        // alert and attaches none of the listeners below.
        logger.debug("preparing the UI ......");
        // preparingFormData both returns the model and assigns it to the field, so the success
        // handler reads this.model and ignores its result argument.
        SimpleTaskRunner.makeRunner(this::preparingFormData)
        .withTitle("Preparing Form 940 Data")
        .withSuccessHandler(result-> {
        	// The flattened-PDF option starts checked, and the preparer name defaults to the
        	// company contact.
        	flattenedFormBox.setSelected(true);
        	preparerNameFld.setText(company.getContactName());
        	
        	// 2. Tax.
        	part24aBox.setSelected(model.isPart2_4a());
        	part24bBox.setSelected(model.isPart2_4b());
        	
        	// type of return c: excludes d
        	typeBoxc.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) -> {
        		// Checking either type clears the model's computed values. Unchecking restores
        		// them.
        		if (newVal) {
        			typeBoxd.setSelected(false); 
        			model.clearAll();
        		} else { 
        			// set the part3 checkbox status on the model before refreshing:
        			model.setPart3_9_selected(part309Box.isSelected());
        			model.setPart3_10_selected(part310Box.isSelected());
        			model.setPart3_11_selected(part311Box.isSelected());
            		model.refreshAll();
        		}
			});
			
        	// type of return d: excludes c
        	typeBoxd.selectedProperty().addListener((ChangeListener<Boolean>) (ov, oldVal, newVal) -> {
        		// Mirror of the type c listener, with the roles of c and d swapped.
        		if (newVal) {
        			typeBoxc.setSelected(false);
        			model.clearAll();
        		} else {
        			// set the part3 checkbox status on the model before refreshing:
        			model.setPart3_9_selected(part309Box.isSelected());
        			model.setPart3_10_selected(part310Box.isSelected());
        			model.setPart3_11_selected(part311Box.isSelected());
            		model.refreshAll();
        		}
        	});
    		
        	// state
        	part1stateChoice.valueProperty().addListener((ChangeListener<String>) (ov, oldVal, newVal) -> {
        		// Replaces the previous Part 1 state in the Schedule A list with the new one.
        		// removeSaState and addSaState return early for a value Utils.isEmpty treats as
        		// empty, and addSaState skips duplicates.
        		removeSaState(oldVal);
        		addSaState(newVal);
        		
        		// the chosen state's reduction box is checked and locked; the other boxes are enabled
    			if (saReductionStateBox1.getText().equals(newVal)) {
    				saReductionStateBox1.setSelected(true);
    				saReductionStateBox1.setDisable(true);
				} else {
    				saReductionStateBox1.setDisable(false);
				}
    			if (saReductionStateBox2.getText().equals(newVal)) {
    				saReductionStateBox2.setSelected(true);
    				saReductionStateBox2.setDisable(true);
				} else {
    				saReductionStateBox2.setDisable(false);
				}
    			if (saReductionStateBox3.getText().equals(newVal)) {
    				saReductionStateBox3.setSelected(true);
    				saReductionStateBox3.setDisable(true);
				} else {
    				saReductionStateBox3.setDisable(false);
				}
			});
        	// The items are loaded after the listener is attached, so the setValue on the next
        	// line fires it and seeds the Schedule A list with the company's state.
        	part1stateChoice.getItems().addAll(Utils.getNameList(StateEnum.class));
        	part1stateChoice.setValue(company.getState());
        	
        	// Part 3: 
        	part309Box.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) -> {
        		if (newVal) { 
        			part310Box.setSelected(false);
        			part311Box.setSelected(false);
        		}
        		model.setPart3_9_selected(newVal); 
        		model.calcFutaTotalAfterAdjustment();
        	});        	
        	part310Box.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) -> {
        		if (newVal) { part309Box.setSelected(false); }
        		model.setPart3_10_selected(newVal); 
        		model.calcFutaTotalAfterAdjustment();
			});        	
        	part311Box.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) -> {
        		if (newVal) { 
        			part309Box.setSelected(false); 
        		} else {
        			saReductionStateBox1.setSelected(false);
        			saReductionStateBox2.setSelected(false);
        			saReductionStateBox3.setSelected(false);
        		}
        		model.setPart3_11_selected(newVal); 
        		model.calcCreditReduction();
			});
        	part3line10msg.visibleProperty().bind(part310Box.selectedProperty());
        	part3line11msg.visibleProperty().bind(part311Box.selectedProperty()
        			.and(saReductionCreditTotalFld.textProperty().isEmpty()
        					.or(saReductionCreditTotalFld.textProperty().isEqualTo("$0.00"))));
        	
    		// part4 
        	UiHelper.setDecimalField(part4DepositFld);
    		// Committed when focus leaves the field: the text is parsed, stored, and written back
    		// with two decimals. The Schedule A fields are then refreshed from the model.
    		part4DepositFld.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setPart4_13(Utils.stringToAmount(part4DepositFld.getText()));
    				part4DepositFld.setText(Utils.DecimalToString(model.getPart4_13(), 2));
    				refreshSaReductionFields();
    			}
    		});
    		// Both radio listeners write the same flag. Moving the choice from refund to next
    		// return fires refund with false and next return with true, and each sets the refund
    		// flag to false, so firing order does not matter.
    		toNextReturnBtn.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) -> 
        		{ model.setPart4_refund(!newVal); }
        	);
        	refundBtn.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) -> 
        		{ model.setPart4_refund(newVal); }
        	);

    		// Schedule A
    		sastateChoice.getItems().addAll(Utils.getNameList(StateEnum.class));
    		// The remove button stays disabled while the list is empty, so
    		// onClickRemoveStateButton never runs against an empty list.
    		saRemoveStateBtn.disableProperty().bind(Bindings.isEmpty(saStatesList.getItems()));
        	// The listener receives this controller, and with it access to the package-private
        	// controls above.
        	saStatesList.getItems().addListener(new Federal940StatesListener(this));
    		UiHelper.setDecimalField(saReductionRateFld1);
    		UiHelper.setDecimalField(saReductionRateFld2);
    		UiHelper.setDecimalField(saReductionRateFld3);
        	
    		// wages: set directly from part2_7
        	saReductionWageFld1.setText(Utils.DecimalToString3(model.getPart2_7())); 
        	saReductionWageFld2.setText(Utils.DecimalToString3(model.getPart2_7())); 
        	saReductionWageFld3.setText(Utils.DecimalToString3(model.getPart2_7()));
        	
        	// Checkboxes (F940 Schedule A, part 1 & 940 Part 3):
    		saReductionRateFld1.disableProperty().bind(saReductionStateBox1.selectedProperty().not());
    		saReductionRateFld2.disableProperty().bind(saReductionStateBox2.selectedProperty().not());
    		saReductionRateFld3.disableProperty().bind(saReductionStateBox3.selectedProperty().not());
    		// state reductions
    		saReductionStateBox1.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) -> {
        		if (newVal) {
        			part311Box.setSelected(true);
        			addSaState(model.getCreditReductionState(0));
        		} else {
        			removeSaState(model.getCreditReductionState(0));
        		}
        		model.setSaReductionState1(newVal);
        		model.calcCreditReduction();
        		refreshSaReductionFields();
        		});
    		// Same sequence as box 1, using model state index 1.
    		saReductionStateBox2.selectedProperty().addListener((ChangeListener<Boolean>) (ov, oldVal, newVal) ->  {
        		if (newVal) {
        			part311Box.setSelected(true);
        			addSaState(model.getCreditReductionState(1));
        		} else {
        			removeSaState(model.getCreditReductionState(1));
        		}

        		model.setSaReductionState2(newVal);
        		model.calcCreditReduction();
        		refreshSaReductionFields();
    		});
    		// Same sequence as box 1, using model state index 2.
    		saReductionStateBox3.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) ->  {
        		if (newVal) {
        			part311Box.setSelected(true);
        			addSaState(model.getCreditReductionState(2));
        		} else {
        			removeSaState(model.getCreditReductionState(2));
        		}

        		model.setSaReductionState3(newVal);
        		model.calcCreditReduction();
        		refreshSaReductionFields();
    		});

    		// reduction rate
    		saReductionRateFld1.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setSaReductionRate1(Utils.stringToRate(saReductionRateFld1.getText()));
    				saReductionRateFld1.setText(Utils.DecimalToString(model.getSaReductionRate1(), 2));
    	    		model.calcCreditReduction();
    	    		refreshSaReductionFields();    	    		
    			}
    		});
    		// Same commit sequence for the second reduction rate.
    		saReductionRateFld2.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setSaReductionRate2(Utils.stringToRate(saReductionRateFld2.getText()));
    				saReductionRateFld2.setText(Utils.DecimalToString(model.getSaReductionRate2(), 2));
    	    		model.calcCreditReduction();
    	    		refreshSaReductionFields();    	    		
    			}
    		});
    		// Same commit sequence for the third reduction rate.
    		saReductionRateFld3.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setSaReductionRate3(Utils.stringToRate(saReductionRateFld3.getText()));
    				saReductionRateFld3.setText(Utils.DecimalToString(model.getSaReductionRate3(), 2));
    	    		model.calcCreditReduction();
    	    		refreshSaReductionFields();    	    		
    			}
    		});

    		// ws2
    		ws2Fld.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWsline2(Utils.stringToRate(ws2Fld.getText()));
    				ws2Fld.setText(Utils.DecimalToString(model.getWsline2(), 2));
    				refreshWorksheetFields();
    			}
    		});      
    		
    		// ws3
    		ws3yesBtn.selectedProperty().addListener((ChangeListener<Boolean>) (o, oldVal, newVal) -> {
    			model.setWs3yes(newVal);
    		});
    		// ws3 state rates
    		ws3rateFld1.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3rate1(Utils.stringToRate(ws3rateFld1.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		ws3rateFld2.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3rate2(Utils.stringToRate(ws3rateFld2.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		ws3rateFld3.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3rate3(Utils.stringToRate(ws3rateFld3.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		ws3rateFld4.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3rate4(Utils.stringToRate(ws3rateFld4.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		ws3rateFld5.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3rate5(Utils.stringToRate(ws3rateFld5.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		// ws3 state wages
    		ws3wageFld1.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3wage1(Utils.stringToRate(ws3wageFld1.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		ws3wageFld2.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3wage2(Utils.stringToRate(ws3wageFld2.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		ws3wageFld3.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3wage3(Utils.stringToRate(ws3wageFld3.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		ws3wageFld4.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3wage4(Utils.stringToRate(ws3wageFld4.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		ws3wageFld5.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWs3wage5(Utils.stringToRate(ws3wageFld5.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		// ws5b
    		ws5bFld.focusedProperty().addListener((ObservableValue<? extends Boolean> arg0, Boolean oldValue, Boolean newValue) -> {
    			if (!newValue) {
    				model.setWsline5b(Utils.stringToRate(ws5bFld.getText()));
    				refreshWorksheetFields();
    			}
    		});
    		
    		// refresh worksheet
    		refreshWorksheetFields();
			
			// fill out PDF form
			onClickFillOutFormButton(null);
			// refresh on tab selection
			tabPane.getSelectionModel().selectedIndexProperty().addListener((ObservableValue<? extends Number> observable, 
					Number oldValue, Number newValue) -> {
				// Returning to the preview tab rebuilds the PDF so it reflects edits made on other
				// tabs. If the rebuild was started from another tab, its closing select(0) fires
				// this listener once more. That nested call stops there because tab 0 is then
				// already selected and fires no further change.
				logger.debug("selected tab index: {}", newValue);
				if (newValue!=null && newValue.intValue() == 0) {
					onClickFillOutFormButton(null);
				}
		});
        })
        .withFailureHandler(task-> UiService.alert("Prepare Form 940 Data", "Failed to retrieve data for 940 form!"))
        .run();
    }
    
    // Refresh the Schedule A credit reduction fields from the model.
    ////////////////////////////////////////////////////////////////////////////	
    private void refreshSaReductionFields() {
		saReductionCreditFld1.setText(Utils.DecimalToString3(model.getSaCreditReduction1()));
		saReductionCreditFld2.setText(Utils.DecimalToString3(model.getSaCreditReduction2()));
		saReductionCreditFld3.setText(Utils.DecimalToString3(model.getSaCreditReduction3()));
		saReductionCreditTotalFld.setText(Utils.DecimalToString3(model.getSaTotalReduction()));
    	
    	// Part1 - check line 2 if any credit reduction state is selected:
    	part12Box.setSelected(saReductionStateBox1.isSelected() || saReductionStateBox2.isSelected()
				|| saReductionStateBox3.isSelected());
    }
    
    // Refresh the worksheet fields from the model.
    ////////////////////////////////////////////////////////////////////////////	
	private void refreshWorksheetFields() {
		ws1aFld.setText(Utils.DecimalToString3(model.getPart2_7()));
		ws1bFld.setText(Utils.DecimalToString3(model.getWsline1()));

		ws3creditFld1.setText(Utils.DecimalToString3(model.getWsline31()));
		ws3creditFld2.setText(Utils.DecimalToString3(model.getWsline32()));
		ws3creditFld3.setText(Utils.DecimalToString3(model.getWsline33()));
		ws3creditFld4.setText(Utils.DecimalToString3(model.getWsline34()));
		ws3creditFld5.setText(Utils.DecimalToString3(model.getWsline35()));
		ws3credittotalFld.setText(Utils.DecimalToString3(model.getWsline3total()));

		ws4subtotalFld.setText(Utils.DecimalToString3(model.getWsline4()));
		ws5aFld.setText(Utils.DecimalToString3(model.getWsline5a()));
		ws5bFld.setText(Utils.DecimalToString3(model.getWsline5b()));
		ws5cFld.setText(Utils.DecimalToString3(model.getWsline5c()));
		ws5dFld.setText(Utils.DecimalToString3(model.getWsline5d()));
		ws6Fld.setText(Utils.DecimalToString3(model.getWsline6()));
		ws7Fld.setText(Utils.DecimalToString3(model.getWsline7()));
		
    	// Part3 line 10 checkbox:
		part310Box.setSelected(model.isPart3_10_selected());
	}
    
	/////////////////////////////////////////////////////////////////////////////
	//	prepare form 940 data
	/////////////////////////////////////////////////////////////////////////////
	private FederalForm940Model preparingFormData(IProgressUpdater updater) {
        // Also stores the new model in the field, which the success handler and every later
        // handler rely on.
        model = new FederalForm940Model();

		return model;
	}

	/**
	 * FillOut Form940 button clicked.
	 * @param event 	 
	 */
    @FXML
	void onClickFillOutFormButton(MouseEvent event) {
		// The inherited document is closed before it is replaced. Without this, each fill-out
		// would leave the previous document open.
		closeDocument(); // close existing document
    	model.setPart7_yourName(preparerNameFld.getText());  // Part7 data:
    	model.setPart7_yourTitle(preparerTitleFld.getText());
		model.setFlattenedForm(flattenedFormBox.isSelected());
		
    	// part1: type of return
		model.setTypeOfReturna(typeBoxa.isSelected());
		model.setTypeOfReturnb(typeBoxb.isSelected());
		model.setTypeOfReturnc(typeBoxc.isSelected());
		model.setTypeOfReturnd(typeBoxd.isSelected());
		
    	// part1: 
		model.setPart1State(part1stateChoice.getValue());
		model.setPart1IsMultiStates(part1bBox.isSelected());
		model.setPart1IsReductionState(part12Box.isSelected());

		// 2. Tax:
		model.setPart2_4a(part24aBox.isSelected());
		model.setPart2_4b(part24bBox.isSelected());
		model.setPart2_4c(part24cBox.isSelected());
		model.setPart2_4d(part24dBox.isSelected());
		model.setPart2_4e(part24eBox.isSelected());
		
		// schedule A
		model.setSUTAList(saStatesList.getItems());
				
		// initialize PdfFormFederal940 to fill out PDF:
		document = new PdfFormFederal940().filloutForm(model);
		pageCount = document.numPages();
		pg.setPageCount(pageCount);
		// The factory reads document and zoomFactor when each page is drawn, not when the factory
		// is created.
		pg.setPageFactory((Integer pageIndex) -> new ImageView(document.getImage(pageIndex, zoomFactor)));
		
		// Base-class setup for the page controls, done after the page count is known.
		initPageBox();
		logger.info("FederalForm940Win height:"+federalForm940Win.getHeight());		
		// select first tab to show PDF preview
		tabPane.getSelectionModel().select(0);
    }
	
	/**
	 * SaveForm button clicked.
	 * @param event
	 */
    @FXML
    void onClickSaveFormButton(MouseEvent event) {
    	// refresh PDF before saving:
    	onClickFillOutFormButton(null);

    	// save to file 
		String fileName = "F940-"+model.getYear()+".pdf";
		// Default folder: the workspace, then the company name, then Forms, then Federal.
		// UserPrefUtils returns the folder last remembered under "federal_forms" in its place.
		String filePath = UserSettings.getInstance().getWorkspaceDir()+File.separator+GLB.getCompanyName()+File.separator+"Forms"+File.separator+"Federal";
		String path = UserPrefUtils.getDirectory("federal_forms", filePath, true);
		String fileSaved = UiHelper.promptFileNameToSave(path, fileName, "PDF Document (*.pdf)", "*.pdf");
		// A null or empty result means the dialog was cancelled. In that case the form is not
		// written and the remembered folder stays unchanged.
		if (fileSaved!=null && !fileSaved.isEmpty()) {
			document.saveDocumentAs(new File(fileSaved));
			// save path:
			UserPrefUtils.saveDirectory("federal_forms", fileSaved, true);
		}
		
		// save Schedule A
		if (model.isScheduleA()) {
			// Schedule A is rendered from the same model into its own PdfModel, saved, and closed.
			// Unlike the main form, it is not kept for preview.
			String fileNameSa = "F940SA-"+model.getYear()+".pdf";
			String fileSavedSA = UiHelper.promptFileNameToSave("Enter a file name for F940 Schedule A", 
					UserPrefUtils.getDirectory("federal_forms", filePath, true), fileNameSa, "PDF Document (*.pdf)", "*.pdf");
			if (fileSavedSA != null && !fileSavedSA.isEmpty()) {
				PdfModel formData = new PdfFormFederal940SA().filloutForm(model);
				formData.saveDocumentAs(new File(fileSavedSA));
				formData.closeDocument();
				// save path
				UserPrefUtils.saveDirectory("federal_forms", fileSavedSA, true);
			}
		}
		
		// save payment voucher
		if (model.getPart4_14().compareTo(Consts.ZeroDollar) > 0) {
			String fileNameVoucher = "F940-V-"+model.getYear()+".pdf";
			String fileSavedVoucher = UiHelper.promptFileNameToSave("Enter a file name for F940 Payment Voucher", 
					UserPrefUtils.getDirectory("federal_forms", filePath, true), fileNameVoucher, "PDF Document (*.pdf)", "*.pdf");
			if (fileSavedVoucher != null && !fileSavedVoucher.isEmpty()) {
				PdfModel formData = new PdfFormFederal940Voucher().filloutForm(model);
				formData.saveDocumentAs(new File(fileSavedVoucher));
				formData.closeDocument();
				// save path
				UserPrefUtils.saveDirectory("federal_forms", fileSavedVoucher, true);
			}
		}
    }

    /**
     * add button clicked.
     * @param event
     */
    @FXML
    void onClickAddStateButton(MouseEvent event) {
    	// An empty combo value is ignored, and an already-listed state is not added again.
    	addSaState(sastateChoice.getValue());
    }
    
    // -----------------------------------------------------------
    // add to state list if condition meet; add only one time 
    // -----------------------------------------------------------
	private void addSaState(String state) {
		// Comparison ignores case, so with "CA" listed, adding "ca" changes nothing. The first
		// state goes into an empty list directly.
		List<String> stateList = saStatesList.getItems();
		if (Utils.isEmpty(state)) {
			return; 
		} else if (Utils.isEmpty(stateList)){ 
			stateList.add(state);
			return; 
		}
		
		boolean found = false;
		for (String sta : stateList) {
			if (state.equalsIgnoreCase(sta)) {
				found = true;
				break;
			}
		}
		if (!found) {
			stateList.add(state);
		}
	}
	
	// -----------------------------------------------------------
	// remove from state list
	// -----------------------------------------------------------
	private void removeSaState(String state) {
		// Removes only the first entry that matches, ignoring case. The loop breaks right after
		// the removal so it never advances an iterator over the list it has just changed.
		List<String> stateList = saStatesList.getItems();
		if (Utils.isEmpty(state) || Utils.isEmpty(stateList)) { 
			return; 
		}  
		
		for (String sta : stateList) {
			if (state.equalsIgnoreCase(sta)) {
				stateList.remove(sta);
				break;
			}
		}
	}
	
    /**
     * remove button clicked.
     * @param event
     */
    @FXML
    void onClickRemoveStateButton(MouseEvent event) {
    	// The selected index is -1 when nothing is selected, and then nothing happens.
    	int i = saStatesList.getSelectionModel().getSelectedIndex();
    	if (i>=0) {
    		String state = saStatesList.getItems().get(i);

    		if (saReductionStateBox1.getText().equals(state)) {
				saReductionStateBox1.setSelected(false);
    		}
			if (saReductionStateBox2.getText().equals(state)) {
				saReductionStateBox2.setSelected(false);
    		}
			if (saReductionStateBox3.getText().equals(state)) {
				saReductionStateBox3.setSelected(false);
    		}
    		saStatesList.getItems().remove(i);
    	}
    }
    
	////////////////////////////////////////////////////////////////////////
	//   AbstractDocumentWin overrides: zoom, export, toolbar controls.
	////////////////////////////////////////////////////////////////////////

	@Override
	public void zoomDocumentView(float factor) {
		// Does nothing before a document exists or for a non-positive factor. Factors compound:
		// 1.25 applied twice gives 1.5625. The page factory is replaced so pages are drawn again
		// at the new scale.
		if (document == null || factor <=0) { return; }
		zoomFactor *= factor;
		pg.setPageCount(document.numPages());
		pg.setPageFactory((pageIdex) -> new ImageView(document.getImage(pageIdex, zoomFactor)));
	}

	@Override
	public void exportPdfDocument() {
		// Export uses the full save flow, including the Schedule A and voucher prompts.
		onClickSaveFormButton(null);	
	}
	
	@Override
	public boolean[] getEnabledToolbarControls() {
		// AbstractDocumentWin interprets the array by position. Here the third and fourth entries
		// are off and the other seven are on.
		return new boolean[] {true, true, false, false, true, true, true, true, true};
	}	
}
