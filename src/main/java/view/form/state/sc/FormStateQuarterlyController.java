/*
 * Builds the quarterly state withholding form as a PDF for one of the first three quarters of the
 * tax year. initialize fills the editable fields from the global company record, picks a signer
 * title from the company name, creates a StateQuarterlyFormModel and selects the first quarter.
 * Focus changes, the text and currency field action handlers and the fill-out button all copy the
 * field texts and the chosen quarter into the model and rebuild the document through
 * PdfFormStateQuarterly1605SC. Zoom rescales the page images, and saving writes a file named after
 * the year and quarter to a remembered folder. getQuarterTaxAmount looks up the state income tax
 * total for one quarter's date range.
 */
package view.form.state.sc;

import base.Consts;
import dbaccess.DbService;

import entity.CompanyDao;
import entity.PayPeriodTaxCategorySumDTO;

import java.io.File;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.util.List;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import log.PrsLogger;

import math.Decimal;

import model.GLB;
import model.form.StateQuarterlyFormModel;

import pdf.form.state.sc.PdfFormStateQuarterly1605SC;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.AbstractDocumentWin;
import view.UiHelper;

public class FormStateQuarterlyController extends AbstractDocumentWin {
    /**
     * Set in the static initializer at class load, before any handler logs.
     */
    static PrsLogger logger;
    static {
        logger = PrsLogger.getLogger(FormStateQuarterlyController.class);
    }
    @FXML
    private ResourceBundle resources;

    @FXML
    private AnchorPane stateQuarterlyFormWin;

    @FXML
    private URL location;

    @FXML
    private TextField companyName;

    @FXML
    private TextField address1;

    @FXML
    private TextField address2;

    @FXML
    private TextField address3;

    @FXML
    private TextField fein;

    @FXML
    private TextField sein;

    @FXML
    private ChoiceBox<String> quarterBox;

    @FXML
    TextField withholdAmt;

    @FXML
    TextField depositAmt;

    @FXML
    TextField penaltyAmt;

    @FXML
    TextField interestAmt;

    @FXML
    private TextField title;

    /**
     * Values sent to the PDF filler; it is created in initialize before the quarter selection
     * fires, and each fill-out overwrites it from the fields.
     */
    private StateQuarterlyFormModel formModel = null;
    /**
     * Cumulative render scale for page images; it starts at 1 and is multiplied by each zoom step.
     */
    private float zoomScale = 1.0f;

    @FXML
    void initialize() {
        assert stateQuarterlyFormWin != null : "fx:id=\"stateQuarterlyFormWin\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert companyName != null : "fx:id=\"companyName\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert address1 != null : "fx:id=\"address1\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert address2 != null : "fx:id=\"address2\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert address3 != null : "fx:id=\"address3\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert fein != null : "fx:id=\"fein\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert sein != null : "fx:id=\"sein\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert quarterBox != null : "fx:id=\"quarterBox\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert withholdAmt != null : "fx:id=\"withholdAmt\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert depositAmt != null : "fx:id=\"depositAmt\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert penaltyAmt != null : "fx:id=\"penaltyAmt\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";
        assert interestAmt != null : "fx:id=\"interestAmt\" was not injected: check your FXML file 'FormStateQuarterlyPane.fxml'.";

        // The company record comes from global state and is dereferenced without a check, so it
        // must be loaded before this pane opens.
        CompanyDao company = GLB.COMPANY;
        companyName.setText(company.getCompanyName());
        address1.setText(company.getAddress1());
        address2.setText(company.getCity() + " " + company.getState() + " " + company.getZipCode());
        fein.setText(company.getFederalEmployerIdNumber());
        sein.setText(company.getStateIdNumber());
        // Case-sensitive checks, with LLC tested first: "ACME INC LLC" gives MEMBER, and "Acme
        // Inc" gives OWNER.
        if (company.getCompanyName().contains("LLC")) {
            title.setText("MEMBER");
        } else if (company.getCompanyName().contains("INC")) {
            title.setText("DIRECTOR");
        } else {
            title.setText("OWNER");
        }

        formModel = new StateQuarterlyFormModel();
        formModel.setYear(String.valueOf(Consts.taxyear));
        // Only three quarters are offered, so the selected index is 0, 1 or 2 once something is
        // chosen.
        quarterBox.getItems().addAll("1st Quarter", "2nd Quarter", "3rd Quarter");
        // The listener is registered before select(0), so the first selection, from -1 to 0,
        // already reaches it.
        quarterBox.getSelectionModel().selectedIndexProperty().addListener(new QuarterSelectionListener(FormStateQuarterlyController.this));
        quarterBox.getSelectionModel().select(0); // select first by default

        UiHelper.setCurrencyField(withholdAmt);
        UiHelper.setCurrencyField(depositAmt);
        UiHelper.setCurrencyField(penaltyAmt);
        UiHelper.setCurrencyField(interestAmt);

        // Each listener ignores the new focus value, so the PDF is rebuilt both when a field gains
        // focus and when it loses it.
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
        fein.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        sein.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        title.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        withholdAmt.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        depositAmt.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        penaltyAmt.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });
        interestAmt.focusedProperty().addListener((observable, oldValue, newValue) -> {
            onClickFilloutFormButton(null);
        });

        // Renders once at load, since no focus change has happened yet.
        onClickFilloutFormButton(null);
    }


    /**
     * Copies every field and the chosen quarter into the model and renders a fresh PDF; formModel
     * must exist, and the event is unused, so callers pass null.
     */
    @FXML
    void onClickFilloutFormButton(MouseEvent event) {
        formModel.setCompanyName(companyName.getText());
        formModel.setAddress1(address1.getText());
        formModel.setAddress2(address2.getText());
        formModel.setAddress3(address3.getText());
        formModel.setFein(fein.getText());
        formModel.setSein(sein.getText());
        // Index 0 to 2 becomes quarter 1 to 3; with nothing selected, the index -1 becomes 0.
        formModel.setQuarter(quarterBox.getSelectionModel().getSelectedIndex() + 1);  // quarter index starts from 1, 2, 3
        formModel.setWithholdAmt(withholdAmt.getText());
        formModel.setDepositAmt(depositAmt.getText());
        formModel.setPenaltyAmt(penaltyAmt.getText());
        formModel.setInterestAmt(interestAmt.getText());
        formModel.setTitle(title.getText());

        PdfFormStateQuarterly1605SC pdfForm = new PdfFormStateQuarterly1605SC();
        // The previous document is closed before the field is replaced by the newly filled one.
        closeDocument();
        document = pdfForm.filloutForm(formModel);
        pageCount = document.numPages();
        pg.setPageCount(pageCount);
        // The factory reads document and zoomScale when each page is requested, so pages follow
        // the current document and scale.
        pg.setPageFactory(pageIndex -> new ImageView(document.getImage(pageIndex, zoomScale)));
        initPageBox();
        // Logs the pane height after every render.
        logger.info("stateQuarterlyFormWin height:"+stateQuarterlyFormWin.getHeight(), new Object[0]);
    }

    /**
     * Any text field action just logs the event and re-renders from the current field texts.
     */
    @FXML
    void onTextFieldAction(ActionEvent event) {
        logger.debug("action event:"+event.toString(), new Object[0]);
        onClickFilloutFormButton(null);
    }

    /**
     * Normalizes a currency field to two decimals before re-rendering; empty text is left as it
     * is.
     */
    @FXML
    void onCurrencyFieldAction(ActionEvent event) {
        logger.debug("action event:"+event.toString(), new Object[0]);
        // The cast requires this handler to be attached only to TextField controls.
        TextField textField = (TextField) event.getSource();
        String text = textField.getText();
        if (!Utils.isEmpty(text)) {
            Decimal money = Decimal.of(text);
            // Rounds half-up to cents, so "12.345" becomes "12.35".
            text = money.setScale(2, RoundingMode.HALF_UP).toString();
            textField.setText(text);
        }
        onClickFilloutFormButton(null);
    }

    /**
     * Prompts for a file name and writes the current document there, remembering the folder under
     * "state_forms".
     */
    @FXML
    void onClickSaveFormButton(MouseEvent event) {
        if (formModel == null) {
            onClickFilloutFormButton(null);
        }
        // The quarter appears in the name, so quarter 2 suggests "WH1605-" plus year plus
        // "-Q2.pdf".
        String fileName = "WH1605-" + formModel.getYear() + "-Q" + formModel.getQuarter() + ".pdf";
        String initialDir = UserPrefUtils.getDirectory("state_forms", UserSettings.getInstance().getWorkspaceDir()
                                                    + File.separator + GLB.getCompanyName() + File.separator + "Forms" + File.separator + "State", true);
        String selectedFileName = UiHelper.promptFileNameToSave(initialDir, fileName, "PDF Document (*.pdf)", "*.pdf");
        // A null or empty selection writes nothing and leaves the stored folder unchanged.
        if (selectedFileName != null && !selectedFileName.isEmpty()) {
            document.saveDocumentAs(new File(selectedFileName));
            UserPrefUtils.saveDirectory("state_forms", selectedFileName, true);
        }
    }

    /**
     * Returns the unrounded state income tax total for one quarter of the form year, or null when
     * there is no data or no matching row.
     */
    final Decimal getQuarterTaxAmount(int index) {
        // index value 0, 1, 2
        LocalDate startDate;
        LocalDate endDate;
        // Index 0 maps to January–March and 1 to April–June; 2, and any other value, maps to
        // July–September.
        switch (index) {
            case 0 :
                startDate = Utils.stringToLocalDate("01/01/"+formModel.getYear());
                endDate = Utils.stringToLocalDate("03/31/"+formModel.getYear());
                break;
            case 1 :
                startDate = Utils.stringToLocalDate("04/01/"+formModel.getYear());
                endDate = Utils.stringToLocalDate("06/30/"+formModel.getYear());
                break;
            default:
                startDate = Utils.stringToLocalDate("07/01/"+formModel.getYear());
                endDate = Utils.stringToLocalDate("09/30/"+formModel.getYear());
        }

        List<PayPeriodTaxCategorySumDTO> sumDTOs = DbService.getInstance().findPayPeriodTaxCategorySum(startDate, endDate);
        PayPeriodTaxCategorySumDTO categorySumDTO;
        // No category rows means null, without examining titles.
        if (sumDTOs == null || sumDTOs.size() <= 0) {
            return null;
        }

        for (int i = 0; i < sumDTOs.size(); i++) {
            categorySumDTO = sumDTOs.get(i);
            // Logs every row examined up to and including the match, with the amount rounded
            // half-up for display only.
            logger.info("tax title=" +  categorySumDTO.getTaxTitle() + "  tax amount="+
                    (categorySumDTO.getTaxAmount() == null ? null : categorySumDTO.getTaxAmount().setScale(2, RoundingMode.HALF_UP)));
            // Matching is by title text, ignoring case, and the first match wins.
            if ( "State Income Tax".equalsIgnoreCase(categorySumDTO.getTaxTitle())) {
                return categorySumDTO.getTaxAmount();
            }
        }

        // No row titled state income tax gives null.
        return null;
    }

    /**
     * Multiplies the render scale and re-renders; a missing document or a non-positive scale is
     * ignored, which keeps zoomScale positive.
     */
    @Override
    public void zoomDocumentView(float scale) {
        if (document == null || scale <= 0.0f) {
            return;
        }
        // Two zoom steps of 0.8 leave zoomScale at 0.64.
        zoomScale *= scale;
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
}
