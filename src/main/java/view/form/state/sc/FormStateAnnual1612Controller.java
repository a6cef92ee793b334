/*
 * Builds the annual state withholding form as a PDF. On load it fills a StateAnnualForm1612Model
 * from the global company record and from database totals for the whole tax year, copies the model
 * into the editable fields, and renders the PDF. Each focus change on an editable field, and the
 * fill-out button, copy the field texts back into the model and rebuild the document through
 * PdfFormStateAnnual1612SC, replacing the inherited document and pager content. Zoom rescales the
 * rendered pages, and saving writes the current document to a PDF whose folder is remembered
 * between runs.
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
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import log.PrsLogger;

import math.Decimal;

import model.GLB;
import model.form.StateAnnualForm1612Model;

import pdf.form.state.sc.PdfFormStateAnnual1612SC;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

/**
 * JavaFX controller for the annual form pane; the inherited document, pageCount and pg members
 * hold the rendered PDF and its pager.
 */
public class FormStateAnnual1612Controller extends AbstractDocumentWin {

    static {
        // The logger is assigned in a static initializer, so it is set when the class loads,
        // before any instance method can log.
        logger = PrsLogger.getLogger(FormStateAnnual1612Controller.class);
    }

    @FXML // ResourceBundle that was given to the FXMLLoader
    private ResourceBundle resources;

    @FXML // URL location of the FXML file that was given to the FXMLLoader
    private URL location;

    @FXML // fx:id="companyName"
    private TextField companyName;

    @FXML // fx:id="address1"
    private TextField address1; // Employer Address 1

    @FXML // fx:id="address2"
    private TextField address2; // Employer Address 2

    @FXML // fx:id="address3"
    private TextField address3;

    @FXML // fx:id="fein"
    private TextField fein;

    @FXML // fx:id="sein"
    private TextField sein;

    @FXML // fx:id="withholdAmt"
    private TextField withholdAmt;

    @FXML // fx:id="wageAmt"
    private TextField wageAmt; // Wages paid

    @FXML // fx:id="empCount"
    private TextField empCount; // employee count

    @FXML // fx:id="contactName"
    private TextField contactName; // Employer Name

    @FXML // fx:id="contactPhoneNumber"
    private TextField contactPhoneNumber; // Employer phone number

    @FXML // fx:id="contactEmail"
    private TextField contactEmail; // Employer email address

    private static PrsLogger logger;
    /**
     * Holds the values sent to the PDF filler; it is created in initialize, and each fill-out
     * overwrites its editable values from the text fields.
     */
    private StateAnnualForm1612Model formModel = null;
    /**
     * Cumulative render scale for page images; it starts at 1 and is multiplied by each zoom step.
     */
    private float zoomScale = 1.0f;

    // This method is called by the FXMLLoader when initialization is complete
    @FXML
    void initialize() {
        assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert address3 != null : "fx:id=\"address3\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert sein != null : "fx:id=\"sein\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert withholdAmt != null : "fx:id=\"withholdAmt\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert empCount != null : "fx:id=\"empCount\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert contactName != null : "fx:id=\"contactName\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert contactPhoneNumber != null : "fx:id=\"contactPhoneNumber\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert contactEmail != null : "fx:id=\"contactEmail\" was not injected: check your FXML file 'FormStateAnnual1612Pane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";


        // The company record comes from global state and is dereferenced without a check, so it
        // must be loaded before this pane opens.
        CompanyDao company = GLB.COMPANY;

        formModel = new StateAnnualForm1612Model();
        formModel.setYear(String.valueOf(Consts.taxyear));
        formModel.setCompanyName(company.getCompanyName());
        formModel.setAddress1(company.getAddress1());
        formModel.setAddress2(company.getAddress2());
        formModel.setCity(company.getCity());
        formModel.setState(company.getState());
        formModel.setZipcode((company.getZipCode()));
        formModel.setEmail(company.getEmail());
        formModel.setFein(company.getFederalEmployerIdNumber());
        formModel.setSein(company.getStateIdNumber());
        // Joins first and last name, with a space only before a non-null last name: first "Ann"
        // and last null give "Ann", while first null and last "Lee" give " Lee".
        formModel.setContactName((company.getContactFirstName()==null ? "" : company.getContactFirstName())+(company.getContactLastName()==null ? "" : " "+company.getContactLastName()));
        formModel.setPhone(company.getPhoneNumber());

        // The database queries below cover January 1 through December 31 of the form year.
        LocalDate startDate = Utils.stringToLocalDate("01/01/" + formModel.getYear());
        LocalDate endDate = Utils.stringToLocalDate("12/31/" + formModel.getYear());
        int count = DbService.getInstance().findPayPeriodTotalEmployees(startDate, endDate);
        formModel.setNumOfEmployees(String.valueOf(count));

        Decimal totalWageAmt = DbService.getInstance().findPayPeriodGrossPay(startDate, endDate);
        // Gross pay is cut to two decimals rounding down, so 1234.567 becomes 1234.56; with no
        // total, the field starts empty.
        formModel.setWageAmt(totalWageAmt == null ? "" : totalWageAmt.setScale(2, RoundingMode.FLOOR).toString());
        Decimal amt = getTaxAmount();
        // getTaxAmount has already rounded half-up to two places, so the FLOOR here leaves the
        // value unchanged; a null result shows as an empty field.
        formModel.setTaxAmt(amt==null? "" : amt.setScale(2, RoundingMode.FLOOR).toString());

        companyName.setText(formModel.getCompanyName());
        address1.setText(formModel.getAddress1());
        // The second address field shows city, state and zip on one line, and fill-out later
        // stores this combined text as the model's address2.
        address2.setText(formModel.getCity() + " " + formModel.getState() + " " + formModel.getZipcode());
        contactName.setText(formModel.getContactName());
        contactPhoneNumber.setText(formModel.getPhone());
        contactEmail.setText(formModel.getEmail());
        fein.setText(formModel.getFein());
        sein.setText(formModel.getSein());
        empCount.setText("" + formModel.getNumOfEmployees());
        wageAmt.setText(formModel.getWageAmt());
        withholdAmt.setText(formModel.getTaxAmt());
        UiHelper.setCurrencyField(withholdAmt);
        UiHelper.setCurrencyField(wageAmt);
        UiHelper.setIntegerField(empCount, 5);

        // These listeners ignore the new focus value, so the PDF is rebuilt both when a field
        // gains focus and when it loses it, which picks up edits as the user moves away.
        companyName.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        address1.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        address2.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        address3.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        contactName.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        contactPhoneNumber.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        contactEmail.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        fein.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        sein.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });

        withholdAmt.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        wageAmt.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        empCount.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });

        // Renders the document once at load, since no focus change has happened yet.
        onClickFilloutFormButton(null);
    }

    /**
     * Copies every editable field into the model and renders a fresh PDF from it; formModel must
     * already exist, and the event argument is unused, so listeners pass null.
     */
    @FXML
    void onClickFilloutFormButton(MouseEvent event) {
        formModel.setCompanyName(companyName.getText());
        formModel.setAddress1(address1.getText());
        formModel.setAddress2(address2.getText());
        formModel.setContactName(contactName.getText());
        formModel.setPhone(contactPhoneNumber.getText());
        formModel.setEmail(contactEmail.getText());
        formModel.setFein(fein.getText());
        formModel.setSein(sein.getText());
        formModel.setTaxAmt(withholdAmt.getText());
        formModel.setWageAmt(wageAmt.getText());
        formModel.setNumOfEmployees(empCount.getText());

        PdfFormStateAnnual1612SC pdfForm = new PdfFormStateAnnual1612SC();

        // The previous document is closed before the field is replaced by the newly filled one.
        closeDocument();

        document = pdfForm.filloutForm(formModel);
        pageCount = document.numPages();
        pg.setPageCount(pageCount);
        // The factory reads document and zoomScale each time a page is requested, so pages always
        // render from the current document at the current scale.
        pg.setPageFactory(pageIndex -> new ImageView(document.getImage(pageIndex, zoomScale)));
        initPageBox();
    }

    /**
     * Show a FileDialog to prompt user for a File name and save the document.
     */
    @FXML
    void onClickSaveFormButton(MouseEvent event) {
        if (formModel == null) {
            onClickFilloutFormButton(null);
        }
        // Suggested name is "WH1612-" plus the form year plus ".pdf".
        String fileName = "WH1612-" + formModel.getYear() + ".pdf";
        // Starts in the folder stored under "state_forms", falling back to
        // workspace/company/Forms/State.
        String initialDir = UserPrefUtils.getDirectory("state_forms", UserSettings.getInstance().getWorkspaceDir()
                + File.separator + GLB.getCompanyName()+ File.separator+"Forms" + File.separator + "State" , true);
        String selectedFileName = UiHelper.promptFileNameToSave(initialDir, fileName, "PDF Document (*.pdf)", "*.pdf");
        // A null or empty selection writes nothing and leaves the stored folder unchanged.
        if (selectedFileName != null && !selectedFileName.isEmpty()) {
            document.saveDocumentAs(new File(selectedFileName));
            // Remembers the chosen location so the next save dialog opens there.
            UserPrefUtils.saveDirectory("state_forms", selectedFileName, true);
        }
    }

    @Override
    public void zoomDocumentView(float scale) {
        // A missing document or a non-positive scale is ignored, which keeps zoomScale positive.
        if (document == null || scale <= 0.0f) {
            return;
        }
        // Zoom steps multiply: two steps of 1.25 give 1.5625.
        zoomScale *= scale;
        // Setting the factory again forces the pager to re-render its pages at the new scale.
        pg.setPageCount(document.numPages());
        pg.setPageFactory(pageIndex -> new ImageView(document.getImage(pageIndex, zoomScale)));
    }

    @Override
    public void exportPdfDocument() {
        onClickSaveFormButton(null);
    }

    @Override
    public boolean[] getEnabledToolbarControls() {
        // Nine toolbar flags in fixed order; only the third and fourth are false.
        return new boolean[]{true, true, false, false, true, true, true, true, true};
    }

    /**
     * Sums for the form year are fetched by tax category, and the first row whose tax id equals
     * the state income tax id supplies the result.
     */
    private Decimal getTaxAmount() {
        // state income tax withheld over the whole form year
        Decimal taxAmount = null;
        LocalDate startDate = Utils.stringToLocalDate("01/01/" + formModel.getYear());
        LocalDate endDate = Utils.stringToLocalDate("12/31/" + formModel.getYear());
        List<PayPeriodTaxCategorySumDTO> sumDTOs = DbService.getInstance().findPayPeriodTaxCategorySum(startDate, endDate);
        // With no category rows, the result is null, which initialize shows as an empty field.
        if (sumDTOs == null || sumDTOs.size() <= 0) {
            return null;
        }

        PayPeriodTaxCategorySumDTO categorySumDTO;
        for (int i = 0; i < sumDTOs.size(); i++) {
            categorySumDTO = sumDTOs.get(i);
            if (categorySumDTO.getTaxId().intValue() == TaxBaseCategory.StateIncomeTax.ID) {
                // A null sum counts as zero; otherwise it is rounded half-up to cents, so 100.005
                // becomes 100.01.
                taxAmount = categorySumDTO.getTaxAmount() == null ?  Decimal.ZERO : categorySumDTO.getTaxAmount().setScale(2, RoundingMode.HALF_UP);
                logger.info("tax title=" +  categorySumDTO.getTaxTitle() + "  tax amount="+taxAmount);
                return taxAmount;
            }
        }

        // No matching category leaves taxAmount null.
        return taxAmount;
    }
}
