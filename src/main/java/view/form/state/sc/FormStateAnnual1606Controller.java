/*
 * Builds an annual state withholding return for the current company, shows it as a paged PDF
 * preview, and saves it to a file. initialize copies company details from GLB into the text fields
 * and asks DbService for the year's employee count, gross pay and quarterly state income tax. It
 * then wires focus listeners so that every focus change rebuilds the form model and regenerates
 * the PDF through onClickFilloutFormButton. The form model, the inherited document and zoomScale
 * are shared by filling out, saving and zooming. A document must exist before save or zoom can do
 * anything.
 */
package view.form.state.sc;

import base.Consts;
import base.TaxBaseCategory;

import dbaccess.DbService;

import entity.CompanyDao;
import entity.PayPeriodTaxCategorySumDTO;

import java.io.File;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import log.PrsLogger;

import math.Decimal;

import model.GLB;
import model.form.StateAnnualForm1606Model;

import pdf.form.state.sc.PdfFormStateAnnual1606SC;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

public class FormStateAnnual1606Controller extends AbstractDocumentWin {

	/**
	 * Used only by findQuarterStateTax, to log the tax line it matched.
	 */
	private static PrsLogger logger = PrsLogger.getLogger(FormStateAnnual1606Controller.class);

	@FXML // ResourceBundle that was given to the FXMLLoader
	private ResourceBundle resources;

	@FXML // URL location of the FXML file that was given to the FXMLLoader
	private URL location;

	@FXML // fx:id="companyName"
	private TextField companyName; // Value injected by FXMLLoader

	@FXML // fx:id="address1"
	private TextField address1; // Value injected by FXMLLoader

	@FXML // fx:id="address2"
	private TextField address2; // Value injected by FXMLLoader

	@FXML // fx:id="address3"
	private TextField address3; // Value injected by FXMLLoader

	@FXML // fx:id="fein"
	private TextField fein; // Value injected by FXMLLoader

	@FXML // fx:id="sein"
	private TextField sein; // Value injected by FXMLLoader

	@FXML // fx:id="withholdAmt"
	private TextField withholdAmt; // Value injected by FXMLLoader

	@FXML // fx:id="depositAmt"
	private TextField depositAmt; // Value injected by FXMLLoader

	@FXML // fx:id="penaltyAmt"
	private TextField penaltyAmt; // Value injected by FXMLLoader

	@FXML // fx:id="interestAmt"
	private TextField interestAmt; // Value injected by FXMLLoader

	@FXML // fx:id="withholdAmt1"
	private TextField withholdAmt1; // Value injected by FXMLLoader

	@FXML // fx:id="withholdAmt2"
	private TextField withholdAmt2; // Value injected by FXMLLoader

	@FXML // fx:id="withholdAmt3"
	private TextField withholdAmt3; // Value injected by FXMLLoader

	@FXML // fx:id="title"
	private TextField title; // Value injected by FXMLLoader

	/**
	 * Null until initialize runs, which is why the save handler checks it; each fill-out
	 * overwrites its fields in place.
	 */
	private StateAnnualForm1606Model form = null;

	/**
	 * Cumulative factor: each zoom multiplies it, so zooms of 1.25 then 0.8 return it to 1.0.
	 */
	private float zoomScale = 1.0f;

	@FXML
	void initialize() {
		// These checks run only when assertions are enabled; otherwise a field that was not
		// injected surfaces later as a NullPointerException.
		assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert address3 != null : "fx:id=\"address3\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert sein != null : "fx:id=\"sein\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert withholdAmt != null : "fx:id=\"withholdAmt\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert depositAmt != null : "fx:id=\"depositAmt\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'FormStateQuarterLyPane.fxml'.";
		assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";

		CompanyDao company = GLB.COMPANY;

		companyName.setText(company.getCompanyName());
		address1.setText(company.getAddress1());
		// City, state and zip are joined with single spaces into the second address line; address3
		// is not filled here.
		address2.setText(company.getCity() + " " + company.getState() + " " + company.getZipCode());
		fein.setText(company.getFederalEmployerIdNumber());
		sein.setText(company.getStateIdNumber());
		
		// The match is case-sensitive and LLC is tested first, so "ACME LLC INC" gives MEMBER and
		// "Acme Inc" gives OWNER.
		if (company.getCompanyName().contains("LLC")) {
			title.setText("MEMBER");
		} else if (company.getCompanyName().contains("INC")) {
			title.setText("DIRECTOR");
		} else {
			title.setText("OWNER");
		}
		// The year must be set before any quarter lookup, because findQuarterStateTax builds its
		// date strings from form.getYear().
		form = new StateAnnualForm1606Model();
		form.setYear(String.valueOf(Consts.taxyear));
		
		// The date strings are month/day/year, covering the whole tax year.
		LocalDate start = Utils.stringToLocalDate("01/01/"+form.getYear());
		LocalDate end = Utils.stringToLocalDate("12/31/"+form.getYear());
		form.setNumOfEmployees(DbService.getInstance().findPayPeriodTotalEmployees(start, end));
		form.setIncomeTotal(DbService.getInstance().findPayPeriodGrossPay(start, end));

		// The unnumbered withholdAmt field holds the fourth quarter (it feeds setTaxAmt4); a null
		// result leaves the field empty.
		Decimal stateTax = findQuarterStateTax(4);
		withholdAmt.setText(stateTax==null ? null : stateTax.setScale(2, RoundingMode.HALF_UP).toString());
		
		stateTax = findQuarterStateTax(1);
		withholdAmt1.setText(stateTax==null ? null : stateTax.setScale(2, RoundingMode.HALF_UP).toString());
		stateTax = findQuarterStateTax(2);
		withholdAmt2.setText(stateTax==null ? null : stateTax.setScale(2, RoundingMode.HALF_UP).toString());
		stateTax = findQuarterStateTax(3);
		withholdAmt3.setText(stateTax==null ? null : stateTax.setScale(2, RoundingMode.HALF_UP).toString());
		
		// set fields to currency format
		UiHelper.setCurrencyField(withholdAmt);
		UiHelper.setCurrencyField(withholdAmt1);
		UiHelper.setCurrencyField(withholdAmt2);
		UiHelper.setCurrencyField(withholdAmt3);
		UiHelper.setCurrencyField(depositAmt);
		UiHelper.setCurrencyField(penaltyAmt);
		UiHelper.setCurrencyField(interestAmt);

		// fillout the form when focus changes
		companyName.focusedProperty().addListener((value, oldValue, newValue) -> {
			// Fires on both focus gain and loss, so moving from one field to another regenerates
			// the PDF twice.
			onClickFilloutFormButton(null);
		});
		address1.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		address2.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		address3.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		fein.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		sein.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		title.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		withholdAmt.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		withholdAmt1.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		withholdAmt2.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		withholdAmt3.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		depositAmt.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		penaltyAmt.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		interestAmt.focusedProperty().addListener((value, oldValue, newValue) -> {
			onClickFilloutFormButton(null);
		});
		// Builds the first preview so a document exists before the user touches anything.
		onClickFilloutFormButton(null);
	}

	/**
	 * Copies every text field into the model, computes the balance, then renders a new PDF that
	 * replaces the inherited document and resets the page count and page factory.
	 */
	@FXML
	void onClickFilloutFormButton(MouseEvent event) {

		form.setCompanyName(companyName.getText());
		form.setAddress1(address1.getText());
		form.setAddress2(address2.getText());
		form.setFein(fein.getText());
		form.setSein(sein.getText());
		form.setTaxAmt1(withholdAmt1.getText());
		form.setTaxAmt2(withholdAmt2.getText());
		form.setTaxAmt3(withholdAmt3.getText());
		// withholdAmt is the fourth-quarter amount, matching the lookup in initialize.
		form.setTaxAmt4(withholdAmt.getText());
		form.setTaxDepositAmt(depositAmt.getText());
		form.setTaxPenalty(penaltyAmt.getText());
		form.setTaxInterest(interestAmt.getText());
		form.setTitle(title.getText());
		// Must run after all amount fields are set, since the balance is derived from them.
		form.calcTaxBalanceDue(); // calculates the balance due
		// fill out the form
		PdfFormStateAnnual1606SC scform = new PdfFormStateAnnual1606SC();
		closeDocument(); // close any previous document first
		// document is the inherited field that the save and zoom paths read.
		document = scform.filloutForm(form);
		// pageCount is inherited state that initPageBox relies on.
		pageCount = document.numPages();
		pg.setPageCount(pageCount); // reset total pages
		// set page factory
		pg.setPageFactory(pageIndex -> new ImageView(document.getImage(pageIndex, zoomScale)));
		initPageBox(); // update page navigation
	}


	@FXML
	void onClickSaveFormButton(MouseEvent event) {
		// Guards a save that arrives before a model exists by building one first.
		if (form == null) {
			onClickFilloutFormButton(null);
		}
		String fileName = "WH1606-"+form.getYear()+".pdf";

		// Builds the default folder workspace/company/Forms/State, passed as the fallback for the
		// "state_forms" directory preference.
		fileName = UserSettings.getInstance().getWorkspaceDir() + File.separator + GLB.getCompanyName()
				+ File.separator + "Forms" + File.separator + "State";
		// display save file dialog
		String previousDir = UserPrefUtils.getDirectory("state_forms", fileName, true);
		fileName = UiHelper.promptFileNameToSave(previousDir, "WH1606-"+form.getYear()+".pdf","PDF Document (*.pdf)", "*.pdf");
		// A null or empty name from the dialog skips saving.
		if (fileName != null && !fileName.isEmpty()) {
			document.saveDocumentAs(new File(fileName));
			// Remembers the chosen location under the same key, so the next save starts there.
			UserPrefUtils.saveDirectory("state_forms", fileName, true);
		}

	}

	
	/**
	 * Returns the state income tax total for quarter q, rounded HALF_UP to two decimals (123.455
	 * becomes 123.46). Values 1 to 3 pick Jan–Mar, Apr–Jun and Jul–Sep; any other value, including
	 * 4 or 0, picks Oct–Dec. A matching row with a null amount gives ZERO, while an empty list or
	 * no matching row gives null.
	 */
	private Decimal findQuarterStateTax(int q) {
	
		LocalDate startDate = null;
		LocalDate endDate = null;
		
		switch(q) {
		case 1:
			startDate = Utils.stringToLocalDate("01/01/"+form.getYear());
			endDate = Utils.stringToLocalDate("03/31/"+form.getYear());
			break;
		case 2:
			startDate = Utils.stringToLocalDate("04/01/"+form.getYear());
			endDate = Utils.stringToLocalDate("06/30/"+form.getYear());
			break;
		case 3:
			startDate = Utils.stringToLocalDate("07/01/"+form.getYear());
			endDate = Utils.stringToLocalDate("09/30/"+form.getYear());
			break;
		default:
			startDate = Utils.stringToLocalDate("10/01/"+form.getYear());
			endDate = Utils.stringToLocalDate("12/31/"+form.getYear());
		}
		
		
		List<PayPeriodTaxCategorySumDTO> list = DbService.getInstance().findPayPeriodTaxCategorySum(startDate, endDate);
		PayPeriodTaxCategorySumDTO categorySumDTO = null;
		if (list != null && list.size() > 0) {
			for (int j = 0; j < list.size(); j++) {
				categorySumDTO = list.get(j);
				// Only the first row with the state income tax ID is used; any later rows with
				// that ID are ignored.
				if (categorySumDTO.getTaxId().intValue() == TaxBaseCategory.StateIncomeTax.ID) {
					Decimal value = categorySumDTO.getTaxAmount() ==null ? Decimal.ZERO : categorySumDTO.getTaxAmount().setScale(2, RoundingMode.HALF_UP);
					logger.info("tax title="+categorySumDTO.getTaxTitle()+"  tax amount="+value);
					return value;
				}
			}		
		}
		
		return null;
	}
	


	@Override
	public void exportPdfDocument() {
		// Export is the same flow as the save button, including the file prompt.
		onClickSaveFormButton(null);
	}

	/**
	 * Nine flags read by position; only the third and fourth are false.
	 */
	@Override
	public boolean[] getEnabledToolbarControls() {

		// enabled state of each toolbar control
		return new boolean[] { 
				 true,
				 true,
				 false,
				 false,
				 true,
				 true,
				 true,
				 true,
				 true
					};
	}

	@Override
	public void zoomDocumentView(float zoom) {
		// Skips a non-positive factor, which would otherwise drive the scale to zero or negative.
		if (document == null || zoom <= 0) {
			return;
		}
		zoomScale *= zoom;
		// Page count and factory are set again after the scale changes; the factory reads
		// zoomScale each time a page image is built.
		pg.setPageCount(document.numPages());
		pg.setPageFactory(pageIndex -> new ImageView(document.getImage(pageIndex, zoomScale)));

	}

}
