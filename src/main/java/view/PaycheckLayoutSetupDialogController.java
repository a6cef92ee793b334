/*
 * Drives the paycheck layout setup dialog. It renders a US-letter PDF preview of a sample
 * paycheck. The user picks a check item by clicking it, nudges it one point at a time with buttons
 * or arrow keys, and edits bank and signature settings. Item positions live in mutable fields of
 * the CHKITEM constants. rebuildDocument passes the template and sample data to
 * PaycheckTemplateHelper.setCHKITEM, and copyPositionsToTemplate writes the positions back. Every
 * edit funnels into refreshPreview, which draws a fresh page and swaps its image into the
 * ImageView. saveChanges persists the active template, while cancel only closes the document.
 */
package view;

import base.Consts;
import entity.EmployeeDao;
import entity.PaycheckDao;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Pagination;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import log.PrsLogger;

import math.Decimal;

import model.GLB;
import model.PaycheckTemplateHelper;
import model.PaycheckTemplateModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import pdf.CHKITEM;
import pdf.PdfModel;

import util.UserSettings;
import util.Utils;

/**
 * Class to handle layout setup sub window 
 */
public class PaycheckLayoutSetupDialogController implements IEditDialog {
	private static PrsLogger logger = PrsLogger.getLogger(PaycheckLayoutSetupDialogController.class);
	
	@FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private TextField bankAccountFld;

    @FXML
    private TextField bankFractionalFld;

    @FXML
    private TextField bankNameFld;

    @FXML
    private TextField bankRoutingFld;
    
    @FXML
    private CheckBox printMicrLineBox;
    
    @FXML
    private CheckBox printDoubleStubBox;

    @FXML
    private DialogPane paycheckLayoutSetupPane;
    
    @FXML
    private Pagination pg;

    @FXML
    private Button signatureBtn;

    @FXML
    private TextField signatureHeightFld;

    @FXML
    private TextField signatureWidthFld;

    @FXML
    private ChoiceBox<String> checkPositionChoice;

    @FXML
    private ScrollPane scrollPane;
    
    @FXML
    private Label posLbl;
    
    /* paycheck template and sample paycheck and sample employee for use to fill in paycheck fields */
    private PaycheckTemplateModel template;
    /**
     * Parked templates for the position not currently shown, filled when the user switches
     * Top/Bottom. Returning to a position restores its earlier layout instead of a new default.
     * Each stays null until that position has been left once.
     */
    private PaycheckTemplateModel topTemplate;
    private PaycheckTemplateModel bottomTemplate;
    /**
     * Replaced on each rebuildDocument after the old one is closed; it is null only before the
     * first rebuild, which refreshPreview checks.
     */
    private PdfModel pdfModel = null;         // model to build and incrementally modify PDF document 
    /*
     * related fx object
     */
    private ImageView pageView = new ImageView();       // preview pane for Pagination
    
    /**
     * Set only by onLoadImageBtnClicked and already scaled to pageWidth by pageHeight; it is used
     * only for the preview page and is never written to the template.
     */
    private BufferedImage backgroundImage = null;          // images file for paycheck background
    private File signatureFile = null;                     // signature to read onto document
    /**
     * Mirrors the signature path for bindings: while null or empty, the size fields are disabled
     * and the button reads Load Signature.
     */
    private StringProperty signatureFileName = new SimpleStringProperty();
    /**
     * Reassigned on each drawCheckItems call and closed at its end, so it is not usable between
     * refreshes.
     */
    private PDPageContentStream contentStream;                          // content stream for adding things to pdf document
    /**
     * PDRectangle.LETTER is 612 by 792 points, so pageWidth is 612 and pageHeight is 792;
     * pageHeight is used to flip mouse y into PDF y.
     */
    private final int pageWidth = (int)PDRectangle.LETTER.getWidth();    // default US-LETTER page width
    private final int pageHeight = (int)PDRectangle.LETTER.getHeight();  // default US-LETTER page height 
    private PaycheckDao samplePaycheck;                 // paycheck to use to build sample check
    private EmployeeDao sampleEmployee;                 // employee to use to build sample check
    /**
     * NONE means nothing is selected; move buttons and arrow keys then do nothing, and no
     * selection box is drawn.
     */
    private CHKITEM selectedItem = CHKITEM.NONE;        // selected item to move up or down (by arrow key)
    /**
     * Screen pixels per PDF point in the preview; mouse coordinates are divided by it to get PDF
     * coordinates.
     */
    private float zoom = 1.0f;                          // zoom factor, default == normal = 100% zoom
    
    private Stage stage = null;
    
    @FXML
    void initialize() {
        // Assertions run only when the JVM is started with -ea; each one confirms that the FXML
        // loader injected a control.
        assert bankAccountFld != null : "fx:id=\"bankAccountFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert bankFractionalFld != null : "fx:id=\"bankFractionalFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert bankNameFld != null : "fx:id=\"bankNameFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert bankRoutingFld != null : "fx:id=\"bankRoutingFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert printMicrLineBox != null : "fx:id=\"printMicrLineBox\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert printDoubleStubBox != null : "fx:id=\"printDoubleStubBox\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert checkPositionChoice != null : "fx:id=\"checkPositionChoice\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert paycheckLayoutSetupPane != null : "fx:id=\"paycheckLayoutSetupPane\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert pg != null : "fx:id=\"pg\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert posLbl != null : "fx:id=\"posLbl\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert scrollPane != null : "fx:id=\"scrollPane\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert signatureBtn != null : "fx:id=\"signatureBtn\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert signatureHeightFld != null : "fx:id=\"signatureHeightFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";
        assert signatureWidthFld != null : "fx:id=\"signatureWidthFld\" was not injected: check your FXML file 'PaycheckLayoutSetupDialog.fxml'.";       
    }

    /**
     * Requires the pane to be attached to a window already, since the scene and stage are read at
     * once. Turning off the FINISH default button keeps Enter in the text fields for their
     * onAction handlers. Listeners are attached before the template values are loaded, so setting
     * those values already runs them; for example, a stored double-stub flag forces Top. Sample
     * data is built last, then the first preview is drawn.
     */
    @Override
    public void initDialog(Object arg) {
        logger.debug("dialogpane class="+paycheckLayoutSetupPane.getScene().getWindow().getClass());
     
        ((Button)paycheckLayoutSetupPane.lookupButton(ButtonType.FINISH)).setDefaultButton(false); 

        Scene scene = paycheckLayoutSetupPane.getScene();
        
        // refreshPreview reads the stage in its log call, so this must be set before any refresh.
        stage = (Stage)scene.getWindow();      // sub-window stage
         
        /* Listen to window width-change when resizing the window */
        scene.widthProperty().addListener((value, oldValue, newValue) -> {
            // Keeps the scroll pane 40 pixels narrower and, below, 100 pixels shorter than the
            // scene as the window resizes.
            scrollPane.setPrefWidth(newValue.doubleValue() - 40);        
        });
        /* Listen to window height-change when resizing the window */
        scene.heightProperty().addListener((value, oldValue, newValue) -> {
            scrollPane.setPrefHeight(newValue.doubleValue() - 100);
        });
        
        /* consume key presses in the scrollPane while an item is selected;
         * the scene handler moves the selected item with the arrow keys.
         */
        scrollPane.addEventFilter(KeyEvent.KEY_PRESSED,  (event) -> {
            // When nothing is selected, the keys pass through and scroll the preview as usual.
            if (selectedItem != CHKITEM.NONE) event.consume();          
        });             
        scene.addEventHandler(KeyEvent.ANY, new KeyMoveHandler(this));
        
        UiHelper.setDecimalField(signatureHeightFld,2,2);
        UiHelper.setDecimalField(signatureWidthFld,2,2);
        // isEmpty treats a null value as empty, so clearing the signature with setValue(null)
        // disables both size fields.
        signatureHeightFld.disableProperty().bind(signatureFileName.isEmpty());
        signatureWidthFld.disableProperty().bind(signatureFileName.isEmpty());
        signatureFileName.addListener((value, oldValue, newValue) -> {
        	signatureBtn.setText(((newValue !=null && !newValue.isEmpty()) ? "Remove Signature" : "Load Signature"));
        });
        
        /*
         * if user hit Enter key the signature image size will be changed
         */
        signatureHeightFld.setOnAction((value) -> {
        	logger.debug("action on signatureHeightFld value=[{}]", signatureHeightFld.getText());
        	// Only Enter in a size field resizes the signature box; typing alone leaves the
        	// preview unchanged.
        	applySignatureSize();
        });
        
        signatureWidthFld.setOnAction((value) -> {
        	logger.debug("action on signatureWidthFld value=[{}]", signatureWidthFld.getText());
        	applySignatureSize();
        });
        
        /* 
         * event handler for user hit Enter to update
         */
        bankNameFld.setOnAction((value) -> {
        	logger.debug("action on bankNameFld value=[{}]", bankNameFld.getText());
        	// updateTemplateFromFields only refreshes the preview and does not rebuild the
        	// document.
        	updateTemplateFromFields();
        });
        
        bankAccountFld.setOnAction((value) -> {
        	logger.debug("action on bankAccountFld value=[{}]", bankAccountFld.getText());
        	updateTemplateFromFields();
        });
        
        bankRoutingFld.setOnAction((value) -> {
        	logger.debug("action on bankNameFld value=[{}]", bankRoutingFld.getText());
        	updateTemplateFromFields();
        });
        
        bankFractionalFld.setOnAction((value) -> {
        	logger.debug("action on bankNameFld value=[{}]", bankFractionalFld.getText());
        	updateTemplateFromFields();
        });
        
        // Fires on every toggle without needing Enter; drawCheckItems reads isPrintMICR to decide
        // whether the check-face items are drawn.
        printMicrLineBox.selectedProperty().addListener((value, oldValue, newValue) -> {
        	logger.debug("action on printMicrLineBox value=[{}]", printMicrLineBox.isSelected());
        	updateTemplateFromFields();
        });
        
        printDoubleStubBox.selectedProperty().addListener((value, oldValue, newValue) -> {
        	logger.debug("action on printMicrLineBox value=[{}]", printMicrLineBox.isSelected());
        	// Setting the choice to Top fires the position listener, which swaps to the top
        	// template if the current one is bottom. The choice stays disabled until the box is
        	// cleared.
        	if (newValue) {
        		checkPositionChoice.setValue("Top");
        		checkPositionChoice.setDisable(true);
        	} else {
        		checkPositionChoice.setDisable(false);
        	}
        });
        
        // Only these two values exist; the listener below compares them with the template's
        // position ignoring case.
        checkPositionChoice.getItems().addAll("Top", "Bottom");
        checkPositionChoice.getSelectionModel().selectedItemProperty().addListener((value, oldValue, newValue) -> {
        	String selected = newValue;
        	// Returns early for a null selection and when the choice already matches the template.
        	// Because of this, the programmatic select in initDialog, which restores the stored
        	// position, does not swap templates.
        	if (template == null || selected == null || selected.equalsIgnoreCase(template.getPosition())) {
        		return;
        	}
        	logger.debug("selected position: {}", selected);
        	// The CHKITEM constants are shared by both positions, so their values are saved into
        	// the outgoing template before it is parked. Without this, moves made since the last
        	// swap would be lost.
        	copyPositionsToTemplate();
        	if ("top".equalsIgnoreCase(template.getPosition())) {
        		// The outgoing top template is cached. A bottom template seen before is reused;
        		// otherwise a default bottom template is created and inherits the top's signature
        		// file name.
        		topTemplate = template;
        		// switch to bottom
        		if (bottomTemplate != null) {
        			// found before
        			template = bottomTemplate;
        		} else {
        			// create a new default bottom template
        			template = PaycheckTemplateHelper.getInstance().createDefaultTemplateBottom();
        			template.setSignatureFileName(topTemplate.getSignatureFileName());
        		}
        		// Scrolls the preview to the bottom of the page for the bottom check; the 0.0 in
        		// the other branch scrolls to the top.
        		scrollPane.setVvalue(1.0);
        	} else {
        		bottomTemplate = template;
        		// switch to top
        		if (topTemplate != null) {
        			template = topTemplate;
        		} else {        		
        			template = PaycheckTemplateHelper.getInstance().createDefaultTemplateTop();
        			template.setSignatureFileName(bottomTemplate.getSignatureFileName());
        		}
        		scrollPane.setVvalue(0.0);
        	}
        	// Bank fields and checkboxes are shared by both positions, so the current UI values
        	// are copied into whichever template is now active before rebuilding.
        	template.setPosition(checkPositionChoice.getValue());
        	template.setBank(bankNameFld.getText());
        	template.setAccountNo(bankAccountFld.getText());
        	template.setRoutingNo(bankRoutingFld.getText());
        	template.setFractional(bankFractionalFld.getText());
        	template.setPrintMICR(printMicrLineBox.isSelected());
        	template.setPrintDoubleStub(printDoubleStubBox.isSelected());
        	
        	// rebuild document and refresh preview
        	rebuildDocument();
        	
        });

        // handle mouse clicked event for pageView node
        pageView.setFocusTraversable(true);
        pageView.setOnMouseClicked((e) -> {
            // Mouse coordinates are screen pixels with y pointing down. Dividing by zoom gives PDF
            // points, and subtracting from pageHeight flips y to point up. At zoom 2.0, a click at
            // (200, 100) maps to PDF (100, 742).
            double pdfX = e.getX()/zoom;
            double pdfY = (pageHeight-e.getY()/zoom);         
            logger.debug("mouse position: (" + e.getX() + ", " + e.getY() + ") zoom=" + zoom + "PDF coordinates: (" + pdfX + ", " + pdfY +")");
            // Truncates to one decimal place for display, so 123.46 shows as 123.4.
            posLbl.setText("(" + ((int)(pdfX*10))/10.0 + ", " + ((int)(pdfY*10))/10.0 + ")");
            // The first item whose box contains the point wins, so overlapping boxes resolve in
            // this order. A click outside every box clears the selection.
            if (CHKITEM.ADDRESS.isInside(pdfX, pdfY)) {
                selectedItem = CHKITEM.ADDRESS;
            } else if (CHKITEM.AMTLINE.isInside(pdfX, pdfY)) {
                selectedItem = CHKITEM.AMTLINE; 
            } else if (CHKITEM.NAME.isInside(pdfX, pdfY)) {
                selectedItem = CHKITEM.NAME;
            } else if (CHKITEM.NETPAY.isInside(pdfX, pdfY)) {
                selectedItem = CHKITEM.NETPAY;
            } else if (CHKITEM.PAYDATE.isInside(pdfX, pdfY)) {
                selectedItem = CHKITEM.PAYDATE;
            } else if (CHKITEM.PAYPERIOD.isInside(pdfX, pdfY)) {
                selectedItem = CHKITEM.PAYPERIOD;
            } else if (CHKITEM.DOLLARS.isInside(pdfX, pdfY)) {
                selectedItem = CHKITEM.DOLLARS;
            } else if (CHKITEM.DOLLARSIGN.isInside(pdfX, pdfY)) {
                selectedItem = CHKITEM.DOLLARSIGN;
            } else if (CHKITEM.BANK.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.BANK;
            } else if (CHKITEM.FRACTIONAL.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.FRACTIONAL;
            } else if (CHKITEM.PAYTOTHEORDER.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.PAYTOTHEORDER;
            } else if (CHKITEM.VOIDLINE.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.VOIDLINE;
            } else if (CHKITEM.SIGNLINE.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.SIGNLINE;
            } else if (CHKITEM.MEMO.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.MEMO;
            } else if (CHKITEM.PAYER.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.PAYER;
            } else if (CHKITEM.PAYERADDR.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.PAYERADDR;
            } else if (CHKITEM.MICR.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.MICR;
            } else if (CHKITEM.CHECKNO.isInside(pdfX, pdfY)) {
            	selectedItem = CHKITEM.CHECKNO;
            } else if (CHKITEM.SIGNATURE.isInside(pdfX, pdfY) && signatureFile != null) {
                selectedItem = CHKITEM.SIGNATURE;
            } else {
                selectedItem = CHKITEM.NONE;
            }

           refreshPreview();   // check and refresh all items so that the selected box is draw
        });        

        /* set up page handling */        
        pg.setPageFactory((Integer pageIndex) -> {
            /* every page shows the same preview image */
            return pageView;
        });
        
        // The stored position picks both the choice entry and the scroll end: top gives index 0
        // and 0.0, anything else gives index 1 and 1.0.
        template = PaycheckTemplateHelper.getInstance().readPaycheckTemplate();
        logger.debug("template: {}", template);
        
        checkPositionChoice.getSelectionModel().select("top".equalsIgnoreCase(template.getPosition()) ? 0 : 1);
        scrollPane.setVvalue("top".equalsIgnoreCase(template.getPosition()) ? 0.0 : 1.0);
 
        bankNameFld.setText(template.getBank());
        bankAccountFld.setText(template.getAccountNo());
        bankRoutingFld.setText(template.getRoutingNo());
        bankFractionalFld.setText(template.getFractional());
        printMicrLineBox.setSelected(template.isPrintMICR());
        printDoubleStubBox.setSelected(template.isPrintDoubleStub());
        
        // A stored signature path is kept only if the file still exists and is readable. Otherwise
        // the signature is dropped, and the size fields stay blank and disabled.
        if (! Utils.isEmpty(template.getSignatureFileName())) {
        	signatureFile = new File(template.getSignatureFileName());
        	if (! signatureFile.exists() ||  ! signatureFile.canRead()) {
        		signatureFile = null;
        		signatureFileName.setValue(null);
        	} else {
        		signatureFileName.setValue(template.getSignatureFileName());
            	signatureWidthFld.setText(""+template.getSignatureWidth());
            	signatureHeightFld.setText(""+template.getSignatureHeight());
        	}
        } else {
    		signatureFile = null;
    		signatureFileName.setValue(null);
        }

        /*
         * create a sample paycheck for initiating print check's position
         */
        int year = Consts.taxyear; 
        // Fixed sample values fill the preview text: net pay 300.05, rounded half-up to two
        // places, and a pay period of 1 to 7 January of Consts.taxyear, paid on the 7th.
        samplePaycheck = new PaycheckDao();
        samplePaycheck.setEmployeeId(100100);
        samplePaycheck.setNetPay(Decimal.valueOf(300.05).setScale(2, RoundingMode.HALF_UP));
        samplePaycheck.setPayDate(LocalDate.of(year, 1, 7));
        samplePaycheck.setBeginDate(LocalDate.of(year, 1, 1));
        samplePaycheck.setEndDate(LocalDate.of(year, 1, 7));
        samplePaycheck.setCheckNumber(1131);
        sampleEmployee = new EmployeeDao();
        sampleEmployee.setFirstName("JOHN");
        sampleEmployee.setLastName("DOE");
        sampleEmployee.setAddress1("Address Line One");
        sampleEmployee.setAddress2("Address Line Two");
        sampleEmployee.setCity("City");
        sampleEmployee.setState("State");
        sampleEmployee.setZipCode("10000-0000");
        
        // Must follow the sample paycheck and employee, because rebuildDocument passes them to the
        // helper.
        rebuildDocument();
    
        stage.setTitle("Paycheck Layout Setup");
    }
    
    /**
     * Private method to re-build the pdf document and fill in the sample
     * paycheck according to the current template.
     */
    private void rebuildDocument() {
    	if (pdfModel != null) pdfModel.closeDocument();
        pdfModel = new PdfModel();         
        PDDocument doc = pdfModel.getDocument();
        try {
			// On failure the method stops after the alert. The new model is then left without its
			// base page, and no preview is drawn.
			PaycheckTemplateHelper.getInstance().setCHKITEM(template, sampleEmployee, samplePaycheck, doc);
		} catch (IOException e) {
            logger.error("Exception Caught:", e);
            UiService.alert("Internal Error", "An unknown error occurred while initializing the paycheck layout setup screen");
            return;
		}
        
        // refreshPreview appends its page and then removes page 0. This blank page is what the
        // first refresh removes, which leaves the freshly drawn page at index 0 for rendering.
        doc.addPage(new PDPage());           // blank page at zero position as base for in-memory addition
        
        refreshPreview();
	}
    
    /**
     * Private helper method to update template from UI etc.
     */
    private void updateTemplateFromFields( ) {
    	// Copies the position, bank fields and MICR flag but not the double-stub flag. It only
    	// refreshes, reusing the document built by rebuildDocument.
    	template.setPosition(checkPositionChoice.getValue());
    	template.setAccountNo(bankAccountFld.getText());
    	template.setBank(bankNameFld.getText());
    	template.setRoutingNo(bankRoutingFld.getText());
    	template.setFractional(bankFractionalFld.getText());
    	template.setPrintMICR(printMicrLineBox.isSelected());
    	refreshPreview();
    }
    
    /**
     * Private helper method to re-size signature image based on
     * fields values
     */
    private void applySignatureSize() {
    	// Assume value format is valid, i.e. a floating point number
    	Decimal width = Utils.stringToDecimal(signatureWidthFld.getText());
    	Decimal height = Utils.stringToDecimal(signatureHeightFld.getText());
    	// A null result from either conversion leaves the signature unchanged. Each dimension is
    	// applied only when strictly between 0 and 100, plus padding on both sides: width 50 with
    	// padding 2 gives rect.w 54. copyPositionsToTemplate subtracts the padding again.
    	if (width == null || height == null) return;
    	if (width.floatValue() > 0.0f && width.floatValue() < 100) {
			CHKITEM.SIGNATURE.rect.w = width.floatValue()+
					2*CHKITEM.SIGNATURE.padding;
    	}

    	if (height.floatValue() > 0.0f && height.floatValue() < 100) {
    		CHKITEM.SIGNATURE.rect.h = height.floatValue()+
    				2*CHKITEM.SIGNATURE.padding;
    	}
    	
    	refreshPreview();
    }
    
    /**
     * Private helper method to re-draw the preview screen
     * use zoom to scale the screen
     */
    private void refreshPreview() {
    	// Does nothing before the first rebuildDocument.
    	if (pdfModel == null) return;
        // a new page template with background
        PDPage page = createPageWithBackground();            
        // Appending, drawing and then removing page 0 keeps a single page between refreshes. The
        // page just drawn ends up at index 0, which getImage renders at the current zoom.
        pdfModel.getDocument().addPage(page);               // template page at position zero 
        try {
            drawCheckItems(page);
        } catch (IOException e) {
            logger.error("Exception Caught:", e);
        }
        pdfModel.getDocument().removePage(0);              // remove the added page from above            
        Image image = pdfModel.getImage(0, zoom); // scale document for viewing screen
        logger.debug("image size: width=" + image.getWidth() + " height=" + image.getHeight() + " zoom=" + zoom);      

        pageView.setImage(image); 
        logger.debug("stage: x={} y={}, width={} height={}", stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
    }
    
  
    
    
    /**
     * A default PDPage gets the US-letter media box. A loaded background is stretched over the
     * whole media box; if that fails, the error is logged and the plain page is returned.
     */
    private PDPage createPageWithBackground() {
        PDPage page = new PDPage();             // a new page        
        if (backgroundImage == null) {                        
            return page;
        }
        try {
            PDImageXObject pdImage = LosslessFactory.createFromImage(pdfModel.getDocument(), backgroundImage);
            PDPageContentStream stream = new PDPageContentStream(pdfModel.getDocument(), page);      
            // draw the image at full size at coordinate (0, 0)
            stream.drawImage(pdImage, 0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight() );
            stream.close();
        } catch (IOException e) {
            logger.error("Exception Caught:", e);
        }
        return page;
    }

    /**
     * Draws in append mode with fills blue and strokes red. Pay date through address are always
     * drawn, and the check-face items only when the template prints MICR. The sign line is stroked
     * black, then red is restored so the selection box stays red. The signature is drawn before
     * the selection box so the image cannot cover the box.
     */
    private void drawCheckItems(PDPage page) throws IOException {
        contentStream = new PDPageContentStream(pdfModel.getDocument(), page, AppendMode.APPEND, false);
        contentStream.setNonStrokingColor(Color.BLUE);
        contentStream.setStrokingColor(Color.RED);
        
        CHKITEM.PAYDATE.printl(contentStream);
        CHKITEM.NAME.printl(contentStream);
        CHKITEM.NETPAY.printl(contentStream);
        CHKITEM.AMTLINE.printl(contentStream);
        CHKITEM.PAYPERIOD.printl(contentStream);
        CHKITEM.ADDRESS.printl(contentStream);
        // print pay to the order of line, bank, micr, etc.
        if (template.isPrintMICR()) {  
        	CHKITEM.DOLLARSIGN.printl(contentStream);
        	CHKITEM.DOLLARS.printl(contentStream);
        	CHKITEM.BANK.printl(contentStream);
        	CHKITEM.FRACTIONAL.printl(contentStream);
        	CHKITEM.PAYER.printl(contentStream);
        	CHKITEM.PAYERADDR.printc(contentStream);
        	CHKITEM.CHECKNO.printl(contentStream);
        	CHKITEM.PAYTOTHEORDER.printl(contentStream);
        	CHKITEM.VOIDLINE.printl(contentStream);
        	CHKITEM.MEMO.printl(contentStream);
        	CHKITEM.SIGNLINE.printl(contentStream);
        	contentStream.setStrokingColor(Color.BLACK);
        	CHKITEM.SIGNLINE.lineoverc(contentStream, 200f);
        	contentStream.setStrokingColor(Color.RED);
        	CHKITEM.MICR.printl(contentStream);
        }
        // add signature image if selected
        drawSignature(contentStream);
        // find checkItem to put selection box on and draw a selection box        
        drawSelectionBox(contentStream);
        
        contentStream.close();
        logger.debug("template check filled");
    }

   

    /*
     * Private method to draw rectangle box around selected item if selected
     */
    private void drawSelectionBox(PDPageContentStream stream) throws IOException {
         // Strokes the selected item's rect in the current stroking color, which drawCheckItems
         // leaves red.
         if (selectedItem == CHKITEM.NONE) return;
         stream.addRect(selectedItem.rect.x, selectedItem.rect.y, selectedItem.rect.w, selectedItem.rect.h);
         stream.stroke();
    }

    /*
     * Private Method to put signature image a signature is selected.
     */
    private void drawSignature(PDPageContentStream stream) throws IOException {
        // A file that has vanished or become unreadable is dropped during the refresh itself.
        // Clearing signatureFileName also disables the size fields and resets the button label.
        if (signatureFile == null || !signatureFile.exists() || !signatureFile.canRead()) {
        	if (signatureFile != null) signatureFileName.setValue(null);
            signatureFile = null;
            return;
        }
        // put signature at specified signature coordinates
        logger.debug("signature: x={} y={}, width={} height={}", CHKITEM.SIGNATURE.rect.x, CHKITEM.SIGNATURE.rect.y, CHKITEM.SIGNATURE.rect.w, CHKITEM.SIGNATURE.rect.h);
        // The image is reread from the file on every refresh and stretched into the signature
        // rect.
        PDImageXObject pdImage = PDImageXObject.createFromFileByContent(signatureFile, pdfModel.getDocument());
        stream.drawImage(pdImage, CHKITEM.SIGNATURE.rect.x, CHKITEM.SIGNATURE.rect.y, CHKITEM.SIGNATURE.rect.w, CHKITEM.SIGNATURE.rect.h);

    }
    
    
    /**
     * Moves the selection up one PDF point, since PDF y grows upward. The item's x/y and its
     * hit-test rect change together, so the drawn position and the clickable box stay aligned; the
     * other three buttons follow the same pattern.
     */
    @FXML
    void onUpBtnClicked(MouseEvent event) {
        if (selectedItem == CHKITEM.NONE) return;
        selectedItem.y += 1;
        selectedItem.rect.y += 1;
        refreshPreview();
    }

    @FXML
    void onDownBtnClicked(MouseEvent event) {
        if (selectedItem == CHKITEM.NONE) return;
        selectedItem.y -= 1;
        selectedItem.rect.y -= 1;
        refreshPreview();
    }


    @FXML
    void onLeftBtnClicked(MouseEvent event) {
        if (selectedItem == CHKITEM.NONE) return;
        selectedItem.x -= 1;
        selectedItem.rect.x -= 1;
        refreshPreview();
    }

    @FXML
    void onRightBtnClicked(MouseEvent event) {
        if (selectedItem == CHKITEM.NONE) return;
        selectedItem.x += 1;
        selectedItem.rect.x += 1;
        refreshPreview();
    }

    /**
     * Loads a background for the preview only. The chooser starts in the company folder under the
     * workspace when that folder exists.
     */
    @FXML
    void onLoadImageBtnClicked(MouseEvent event) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Paycheck Image File");
        final File initDir = new File(UserSettings.getInstance().getWorkspaceDir()+File.separator+GLB.COMPANY.getCompanyName());
        if (initDir.isDirectory()) fileChooser.setInitialDirectory(initDir);
        File file = fileChooser.showOpenDialog(null);
        // A cancelled chooser returns null, and nothing changes.
        if (file != null && file.exists()) {   
            try {
                // probeContentType returns null when the type cannot be determined, which leads to
                // the alert branch.
                String content = Files.probeContentType(file.toPath());
                logger.debug("file: {} type: {}", file.getAbsolutePath(), content);
                // Note that Standard image format API in java does not support pdf image format
                if (content != null && content.contains("application/pdf")) {
                    // Only page 0 of the PDF is rendered, and it is rescaled to 612 by 792 when
                    // its size differs.
                    PdfModel pdf = new PdfModel(file);  // read in first page pdf file
                    BufferedImage bimg = pdf.getBufferedImage(0);                     
                    /*
                     * make sure background image is at US-Letter size
                     */
                    if (bimg != null && (bimg.getWidth() != pageWidth || bimg.getHeight() != pageHeight)) {
                        // resize the image to real page pageWidth and pageHeight
                        BufferedImage bi = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_RGB);
                        Graphics2D g2d = bi.createGraphics();
                        g2d.drawImage(bimg, 0, 0, pageWidth, pageHeight, null);                        
                        bimg = bi;
                    }
                    backgroundImage = bimg;                    
                } else if (content != null && content.contains("image/")) {
                    // Any image is stretched to 612 by 792 regardless of aspect ratio, keeping an
                    // alpha channel.
                    BufferedImage bimg = ImageIO.read(file);
                    BufferedImage bi = new BufferedImage(pageWidth, pageHeight, BufferedImage.TYPE_INT_ARGB);   
                    Graphics2D g2d = bi.createGraphics();
                    g2d.drawImage(bimg, 0, 0, pageWidth, pageHeight, null);
                    g2d.dispose();
                    backgroundImage = bi;          // in-memory represent of image
                } else {
                    UiService.alert("file type not recognized: " + content, "It should be either a pdf file or an image file of common format, e.g. jpg or png");   
                }
            } catch (IOException e) {
                logger.error("Exception Caught reading image file:", e);
            }
            // Also runs after an alert or a read error, redrawing with whichever background was
            // set before.
            refreshPreview();
        }
        
    }
    
    /**
     * Toggles on signatureFile. Removal clears the file, the bound name and any signature
     * selection. Loading accepts only image MIME types and records the absolute path in the
     * template.
     */
    @FXML
    void onSignatureBtnClicked(MouseEvent event) {
    	// toggle between add signature or remove signature
    	if (signatureFile != null) {
    		// remove signature image
    		signatureFile = null;
    		signatureFileName.setValue(null);
    		if (selectedItem == CHKITEM.SIGNATURE) {
    			selectedItem = CHKITEM.NONE;
    		}
    		refreshPreview();
    		return;
    	}
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Paycheck Signature Image File");
        final File initDir = new File(UserSettings.getInstance().getWorkspaceDir()+File.separator+GLB.COMPANY.getCompanyName());
        if (initDir.isDirectory()) fileChooser.setInitialDirectory(initDir);
        File file = fileChooser.showOpenDialog(null);
        if (file != null && file.exists()) {
            try {
                String content = Files.probeContentType(file.toPath());
                logger.debug("file: {} type: {}", file.getAbsolutePath(), content);
                if (content != null && content.contains("image/")) {
                    signatureFile = file;
                    signatureFileName.setValue(signatureFile.getAbsolutePath());
                    template.setSignatureFileName(signatureFile.getAbsolutePath());
                	// Fills the size fields from the template's stored signature size; the preview
                	// box is not resized here.
                	signatureWidthFld.setText(""+template.getSignatureWidth());
                	signatureHeightFld.setText(""+template.getSignatureHeight());
                } else {
                    UiService.alert("file type not recognized: " + content, "It should be an image file of common format, e.g. jpg or png");   
                }
            } catch (IOException e) {
                logger.error("Exception Caught reading image file:", e);
            }
            refreshPreview();
        }

    }
    
    @FXML
    void onZoomInBtnClicked(MouseEvent event) {
       // Each click multiplies by 1.1, so two zoom-ins give 1.21. Zooming out divides by the same
       // factor, returning to about 1.0 after float rounding.
       zoom = zoom*1.1f;
       refreshPreview();
    }

    @FXML
    void onZoomOutBtnClicked(MouseEvent event) {
       zoom = zoom/1.1f;
       refreshPreview();
    }
    
    /**
     * method to change x, y of selected item by 1 unit
     * when user hit either up, down, left or right arrow key.
     * @param e key event contains key codes
     */
    void moveSelectedByKey(KeyEvent e) {
        if (selectedItem == CHKITEM.NONE) return;
        if (e.getCode() == KeyCode.UP) {
            selectedItem.y += 1;
            selectedItem.rect.y += 1;
        } else if (e.getCode() == KeyCode.DOWN) {
            selectedItem.y -= 1;
            selectedItem.rect.y -= 1;
        } else if (e.getCode() == KeyCode.LEFT) {
            selectedItem.x -= 1;
            selectedItem.rect.x -= 1;
        } else if (e.getCode() == KeyCode.RIGHT) {
            selectedItem.x += 1;
            selectedItem.rect.x += 1;
        } else {
            return;
        }
        refreshPreview();
        e.consume();
    }

    /**
     * Private helper method to copy item positions into the current template
     */
    private void copyPositionsToTemplate() {
        template.setAddressX(CHKITEM.ADDRESS.x);
        template.setAddressY(CHKITEM.ADDRESS.y);
        template.setAmtLineX(CHKITEM.AMTLINE.x);
        template.setAmtLineY(CHKITEM.AMTLINE.y);
        template.setNameX(CHKITEM.NAME.x);
        template.setNameY(CHKITEM.NAME.y);
        template.setNetPayX(CHKITEM.NETPAY.x);
        template.setNetPayY(CHKITEM.NETPAY.y);
        template.setPayDateX(CHKITEM.PAYDATE.x);
        template.setPayDateY(CHKITEM.PAYDATE.y);
        template.setPayPeriodX(CHKITEM.PAYPERIOD.x);
        template.setPayPeriodY(CHKITEM.PAYPERIOD.y);
        // A null path records that no signature is loaded.
        template.setSignatureFileName(signatureFile != null ? signatureFile.getAbsolutePath() : null);
        template.setSignatureX(CHKITEM.SIGNATURE.x);
        template.setSignatureY(CHKITEM.SIGNATURE.y);
        template.setSignatureHeight(CHKITEM.SIGNATURE.rect.h - 2*CHKITEM.SIGNATURE.padding);
        template.setSignatureWidth(CHKITEM.SIGNATURE.rect.w - 2*CHKITEM.SIGNATURE.padding);
        template.setPayerX(CHKITEM.PAYER.x);
        template.setPayerY(CHKITEM.PAYER.y);
        template.setBankX(CHKITEM.BANK.x);
        template.setBankY(CHKITEM.BANK.y);
        template.setDollarSignX(CHKITEM.DOLLARSIGN.x);
        template.setDollarSignY(CHKITEM.DOLLARSIGN.y);
        template.setDollarsX(CHKITEM.DOLLARS.x);
        template.setDollarsY(CHKITEM.DOLLARS.y);
        template.setFractionalX(CHKITEM.FRACTIONAL.x);
        template.setFractionalY(CHKITEM.FRACTIONAL.y);
        template.setPayerAddrX(CHKITEM.PAYERADDR.x);
        template.setPayerAddrY(CHKITEM.PAYERADDR.y);
        template.setPayToTheOrderX(CHKITEM.PAYTOTHEORDER.x);
        template.setPayToTheOrderY(CHKITEM.PAYTOTHEORDER.y);
        template.setVoidLineX(CHKITEM.VOIDLINE.x);
        template.setVoidLineY(CHKITEM.VOIDLINE.y);
        template.setSignLineX(CHKITEM.SIGNLINE.x);
        template.setSignLineY(CHKITEM.SIGNLINE.y);
        template.setMemoX(CHKITEM.MEMO.x);
        template.setMemoY(CHKITEM.MEMO.y);
        template.setCheckNoX(CHKITEM.CHECKNO.x);
        template.setCheckNoY(CHKITEM.CHECKNO.y);
        template.setMicrX(CHKITEM.MICR.x);
        template.setMicrY(CHKITEM.MICR.y);
    }

	/**
	 * Closes the document first, then copies positions and every UI value, including the
	 * double-stub flag, into the active template and saves it. A parked top or bottom template is
	 * not saved.
	 */
	@Override
	public void saveChanges() {
        pdfModel.closeDocument();
        copyPositionsToTemplate();
        template.setPosition(checkPositionChoice.getValue());
        template.setBank(bankNameFld.getText());
        template.setAccountNo(bankAccountFld.getText());
        template.setRoutingNo(bankRoutingFld.getText());
        template.setFractional(bankFractionalFld.getText());
        template.setPrintMICR(printMicrLineBox.isSelected());
        template.setPrintDoubleStub(printDoubleStubBox.isSelected());
        
        PaycheckTemplateHelper.getInstance().savePaycheckTemplate(template);
		
	}

	/**
	 * Writes nothing to storage, and positions moved in the CHKITEM constants keep their values
	 * after the dialog closes.
	 */
	@Override
	public void cancel() {
        logger.debug("user cancel setup......");
        // clean-up
        if (pdfModel != null) {
            logger.debug("closing pdf document");
            pdfModel.closeDocument();
        }
		
	}
}
