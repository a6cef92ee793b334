/*
 * JavaFX controller for a federal quarterly payroll tax form window. Choosing a quarter loads that
 * quarter's figures into a FederalQuarterlyFormModel and copies them into the text fields, then
 * regenerates the PDF preview. onClickFilloutFormButton copies the screen values back into the
 * model, closes the previous document, fills a new PdfFormFederalQuarterly941 document and points
 * the inherited pager at its pages. The model, the open document and zoomScale are shared by the
 * quarter listener, the fill, zoom and export methods. Export needs a selected quarter and a
 * generated document.
 */
package view.form.federal;

import base.FederalDepositFrequencyEnum;

import java.io.File;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import log.PrsLogger;

import math.Decimal;

import model.GLB;
import model.form.FederalQuarterlyFormModel;

import pdf.form.federal.PdfFormFederalQuarterly941;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;
import view.UiService;

public class FormFederalQuarterlyController extends AbstractDocumentWin {
	private static PrsLogger logger;

	static {
		logger = PrsLogger.getLogger(FormFederalQuarterlyController.class);
	}

    @FXML
    private ResourceBundle resources;

    @FXML
    private AnchorPane federalQuarterlyFormWin;

    @FXML
    private URL location;

    @FXML
    private ChoiceBox<String> quarterBox;
    
    @FXML
    private TextField wages;

    @FXML
    private TextField wagesWithheld;

    @FXML
    private TextField ssWages;

    @FXML
    private TextField totalDeposit;

    @FXML
    private TextField numEmployees;

    @FXML
    private TextField ssTips;

    @FXML
    private TextField medicareWages;

    @FXML
    private TextField adjustment;
    
    @FXML
    private TextField sickPayAdjustment;

    @FXML
    private TextField tipsAdjustment;

    @FXML
    private TextField overpayment;

    @FXML
    private ChoiceBox<String> overpaymentRefund;

    @FXML
    private TextField preparerName;

    @FXML
    private ComboBox<String> preparerTitle;

    @FXML
    private ComboBox<String> depositFrequency;

    @FXML
    private CheckBox flattenedForm;

    @FXML
    private Button fillFormBtn;

	

 	/**
 	 * Created in initialize before any listener is attached, so every handler can use it; it
 	 * carries both the retrieved quarter data and the values read back from the screen.
 	 */
 	private FederalQuarterlyFormModel formModel = null;
    /**
     * Cumulative zoom factor: zoomDocumentView multiplies it instead of replacing it, so factors
     * 1.25 then 0.8 bring it back to 1.0.
     */
    private float zoomScale = 1f;

    @FXML
    void initialize() {
        assert federalQuarterlyFormWin != null : "fx:id=\"federalQuarterlyFormWin\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert quarterBox != null : "fx:id=\"quarterBox\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert wages != null : "fx:id=\"wages\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert wagesWithheld != null : "fx:id=\"wagesWithheld\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert ssWages != null : "fx:id=\"ssWages\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert totalDeposit != null : "fx:id=\"totalDeposit\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert numEmployees != null : "fx:id=\"numEmployees\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert ssTips != null : "fx:id=\"ssTips\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert medicareWages != null : "fx:id=\"medicareWages\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert adjustment != null : "fx:id=\"adjustment\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert sickPayAdjustment != null : "fx:id=\"sickPayAdjustment\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert tipsAdjustment != null : "fx:id=\"tipsAdjustment\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert overpayment != null : "fx:id=\"overpayment\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert overpaymentRefund != null : "fx:id=\"overpaymentRefund\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert preparerName != null : "fx:id=\"preparerName\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert preparerTitle != null : "fx:id=\"preparerTitle\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert fillFormBtn != null : "fx:id=\"fillFormBtn\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        assert flattenedForm != null : "fx:id=\"flattenedForm\" was not injected: check your FXML file 'FormFederalQuarterlyPane.fxml'.";
        
        // Must exist before the listeners below are registered, because they call it.
        formModel = new FederalQuarterlyFormModel();
        
        //set default data in controls
        quarterBox.getItems().addAll("1st Quarter", "2nd Quarter", "3rd Quarter", "4th Quarter");
        // Selected index 0..3 maps to quarter 1..4 through the +1 below.
        quarterBox.getSelectionModel().selectedIndexProperty().addListener( (obs, oldVal, newVal) -> {
        	// Ignores a null value and a reselection of the same index, so data is not reloaded
        	// and the PDF is not rebuilt for no change.
        	if (newVal == null || oldVal != null && oldVal.intValue() == newVal.intValue()) {
        		return;
        	}
        	
        	/* Change quarter */
			formModel.setQuarter(newVal.intValue() + 1);
			// The quarter must be set before retrieveData so the figures are loaded for the newly
			// chosen quarter.
			formModel.retrieveData();

			//populate form fields from the quarter data
			numEmployees.setText("" + formModel.getTotalEmployees());
			wages.setText(Utils.DecimalToString(formModel.getWages()));
        	wagesWithheld.setText(Utils.DecimalToString(formModel.getFederalWithheld()));
			ssWages.setText(Utils.DecimalToString(formModel.getSsWages()));
			ssTips.setText(Utils.DecimalToString(formModel.getSsTips()));
        	medicareWages.setText(Utils.DecimalToString(formModel.getMedicareWages()));
        	adjustment.setText(Utils.DecimalToString(formModel.getAdjustment()));
        	sickPayAdjustment.setText(Utils.DecimalToString(formModel.getSickPayAdjustment()));
			tipsAdjustment.setText(Utils.DecimalToString(formModel.getTipsAdjustment()));

			// Setting this text fires the deposit listener, which stores the deposit in the model
			// and may fill the overpayment field.
			totalDeposit.setText(Utils.DecimalToString(formModel.getTotalDeposit()));
			overpayment.setText(null);
			// A default deposit frequency is picked only while none is chosen. A total tax of
			// 1800.00 is below 2500 and selects the first item; 3000.00, or a null total, selects
			// the second.
			if (Utils.isEmpty(depositFrequency.getValue())) {
				Decimal total  = formModel.getTotalTaxAfterAdjustment();
				if (total != null && total.compareTo(Decimal.valueOf(2500.0)) < 0) {
					depositFrequency.getSelectionModel().select(0);
				} else {
					depositFrequency.getSelectionModel().select(1);
				}
			}
        	// Rebuilds the preview from the fields just populated; the null event is never read.
        	onClickFilloutFormButton(null);
        });

        // The index of the chosen item is what reaches the model, so this order must match
        // FederalDepositFrequencyEnum's display order.
        depositFrequency.getItems().addAll(FederalDepositFrequencyEnum.getDisplayNames());
        preparerTitle.getItems().addAll("MANAGER", "DIRECTOR", "OWNER", "MEMBER");
        preparerTitle.setValue("MANAGER");

        //bind some events
        fillFormBtn.disableProperty().bind(quarterBox.valueProperty().isNull());
        totalDeposit.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> {
            // Accepts up to ten integer digits and an optional dot with at most two decimals, such
            // as "1234.5" or "" but not "1234.567". A rejected edit restores the previous text,
            // which fires this listener again with that valid value.
            if (!newValue.matches("\\d{0,10}([\\.]\\d{0,2})?")) {
            	totalDeposit.setText(oldValue);
            	return;
            }
        	
        	// An empty field leaves the model's deposit as it was.
        	if (Utils.isEmpty(newValue)) {
        		return;
        	}
        	
        	Decimal val = Decimal.of(newValue);
        	// The pattern already limits the fraction to two digits.
        	formModel.setTotalDeposit(val.setScale(2, RoundingMode.HALF_DOWN));
        	
        	// The overpayment is read from the model after the new deposit is stored. A positive
        	// amount enables the refund choice and defaults it to the first option; otherwise the
        	// field is cleared and the choice disabled.
        	if (formModel.getOverpayment()!= null && formModel.getOverpayment().compareTo(Decimal.ZERO) > 0) {
        		overpayment.setText(Utils.DecimalToString(formModel.getOverpayment()));
        		overpaymentRefund.setDisable(false);
        		overpaymentRefund.getSelectionModel().select(0);
        	} else {
        		overpayment.setText(null);
        		overpaymentRefund.setDisable(true);
        	}
        });
        
        // The selected index (0 apply, 1 refund) is what the model stores.
        overpaymentRefund.getItems().addAll("Apply to next return", "Send a refund");
        overpaymentRefund.setDisable(true);

    }

    /**
     * Also invoked from the quarter listener with a null event.
     */
    @FXML
    void onClickFilloutFormButton(MouseEvent event) {
    	//get the form data from screen
		formModel.setQuarter(quarterBox.getSelectionModel().getSelectedIndex() + 1);
		formModel.setWages(Utils.stringToDecimal(wages.getText()));
		formModel.setFederalWithheld(Utils.stringToDecimal(wagesWithheld.getText()));
		formModel.setSsWages(Utils.stringToDecimal(ssWages.getText()));
		formModel.setSsTips(Utils.stringToDecimal(ssTips.getText()));
		formModel.setMedicareWages(Utils.stringToDecimal(medicareWages.getText()));
		formModel.setAdjustment(Utils.stringToDecimal(adjustment.getText()));
		formModel.setSickPayAdjustment(Utils.stringToDecimal(sickPayAdjustment.getText()));
		formModel.setTipsAdjustment(Utils.stringToDecimal(tipsAdjustment.getText()));
		formModel.setTotalDeposit(Utils.stringToDecimal(totalDeposit.getText()));
		formModel.setYourName(preparerName.getText());
		formModel.setPreparerTitle(preparerTitle.getValue());
		formModel.setOverpayment(Utils.stringToDecimal(overpayment.getText()));
		// Stores -1 when no option is selected.
		formModel.setOverpaymentRefundOption(overpaymentRefund.getSelectionModel().getSelectedIndex());
		formModel.setFlattenedForm(flattenedForm.isSelected());
		// Stores an index into the deposit frequency items, in FederalDepositFrequencyEnum display
		// order.
		formModel.setDepositFrequency(depositFrequency.getSelectionModel().getSelectedIndex());


		//close the previous document and generate new one
        closeDocument();

		// The previous document is closed first, so only the new one stays open.
		document = new PdfFormFederalQuarterly941().filloutForm(formModel);
		pageCount = document.numPages();

		//show the generated form
		pg.setPageCount(pageCount);
		// The factory reads the zoomScale field each time a page is rendered, so a later zoom also
		// affects pages built by this factory.
		pg.setPageFactory((Integer pageIndex) -> new ImageView(document.getImage(pageIndex, zoomScale)));
		initPageBox();

        logger.info("stateQuarterlyFormWin height:" + federalQuarterlyFormWin.getHeight());
    }


    @Override
	public void zoomDocumentView(float zoomScale) {
		// Without a document there is nothing to redraw. A non-positive factor would make the
		// cumulative scale zero or negative.
		if (document==null || zoomScale <= 0)
			return;

		// Multiplies the stored scale, e.g. 1.0 then a factor of 1.5 gives 1.5, and a second 1.5
		// gives 2.25.
		this.zoomScale *= zoomScale;
		// Setting the count and factory again makes the pager render its pages at the new scale.
		pg.setPageCount(document.numPages());
		pg.setPageFactory((Integer pageIndex) -> new ImageView(document.getImage(pageIndex, this.zoomScale)));
	}

	@Override
	public void exportPdfDocument() {
		// Without a quarter, fillFormBtn stays disabled and no document has been generated, so
		// there is nothing to save.
		if (Utils.isEmpty(quarterBox.getValue())) {
			logger.warn("Clicked save form button while quarter box is empty...");
			UiService.alert("Error saving form", "Please select a quarter first!");
			return ;
		}

		// Quarter 2 gives a name like "F941-<year>-Q2.pdf", with the year taken from the model.
		final String DEFAULT_FILENAME = "F941-" + formModel.getYear() + "-Q" + formModel.getQuarter() + ".pdf";
		final String PREF_KEY = "federal_forms";

		// The last directory saved under the "federal_forms" key is used; the workspace's company
		// Forms/Federal folder is the fallback.
		String initDir = UserPrefUtils.getDirectory(PREF_KEY, UserSettings.getInstance().getWorkspaceDir() + File.separator +  GLB.getCompanyName() + File.separator + "Forms" + File.separator + "Federal" , true);
		String filePath;

		// A null or empty path means the save dialog was cancelled.
		if ((filePath = UiHelper.promptFileNameToSave(initDir, DEFAULT_FILENAME, "PDF Document (*.pdf)", "*.pdf")) == null || filePath.isEmpty()) {
			return;
		}

		document.saveDocumentAs(new File(filePath));
		// Remembers the chosen location under the same key for the next export.
		UserPrefUtils.saveDirectory(PREF_KEY, filePath, true);
	}


	@Override
	public boolean[] getEnabledToolbarControls() {
		// Nine flags whose positions are defined by the toolbar in AbstractDocumentWin; only the
		// third and fourth controls are disabled for this window.
		return new boolean[] {true, true, false, false, true, true, true, true, true  };
	}

	

}
