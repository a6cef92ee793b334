/*
 * Backs a JavaFX dialog that collects company, submitter and contact details for a W-2 e-file and
 * then writes that file. initDialog takes an EFW2FormEditModel, marks the required inputs, ties
 * the Finish button's disabled state to a FinishDisableBinding built over this controller, and
 * copies values from the model's submission data into the fields. Listeners on both zip fields
 * keep them to digits and fill city and state from a postal-code lookup. saveChanges copies the
 * fields back, asks for a save path and runs generation in a task runner, so initDialog must first
 * have run with a valid model.
 */
package view.form.federal;

import base.PRSException;
import base.StateEnum;

import entity.EFileDataDao;
import entity.PostalCode;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;

import log.PrsLogger;

import model.AddressHelper;
import model.GLB;
import model.form.EFW2FormEditModel;

import task.SimpleTaskRunner;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.IEditDialog;
import view.UiHelper;

public class EFW2DialogController implements IEditDialog {

    private  static  PrsLogger logger = PrsLogger.getLogger(EFW2DialogController.class);

    @FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    /**
     * Fields without the private modifier are exactly the inputs that initDialog marks as
     * required. Being package-private, they can be reached from other classes in this package,
     * such as the FinishDisableBinding that is given this controller.
     */
    @FXML
    TextField bsoUserIdFld;

    @FXML
    private TextField contactEmailFld;

    @FXML
    private TextField contactFaxFld;

    @FXML
    TextField contactNameFld;

    @FXML
    TextField contactPhoneFld;

    @FXML
    private TextField contactPhoneExtFld;

    @FXML
    private DialogPane efw2DialogPane;

    @FXML
    private CheckBox resubmitBox;

    @FXML
    TextField submitterCompanyCityFld;

    @FXML
    TextField submitterCompanyDeliveryAddressFld;

    @FXML
    private TextField submitterCompanyLocationAddressFld;

    @FXML
    TextField submitterCompanyNameFld;

    @FXML
    ChoiceBox<String> submitterCompanyStateChoice;

    @FXML
    TextField submitterCompanyTINFld;

    @FXML
    private TextField submitterCompanyZipCodeExtFld;

    @FXML
    TextField submitterCompanyZipCodeFld;

    @FXML
    TextField submitterCityFld;

    @FXML
    TextField submitterDeliveryAddressFld;

    @FXML
    private TextField submitterLocationAddressFld;

    @FXML
    TextField submitterNameFld;

    @FXML
    ChoiceBox<String> submitterStateChoice;

    @FXML
    private TextField submitterZipCodeExtFld;

    @FXML
    TextField submitterZipCodeFld;

    @FXML
    private CheckBox terminatingBox;

    @FXML
    private CheckBox testFileBox;

    @FXML
    private TextField wfidFld;

    /**
     * Stays null unless initDialog receives an EFW2FormEditModel; saveChanges reads it without
     * checking.
     */
    private EFW2FormEditModel formModel = null;
    /**
     * Set in initDialog from the model's initSubmissionData; the same object feeds the fields on
     * open and receives their text in saveChanges.
     */
    private EFileDataDao dataDao = null;
    /**
     * Kept as a field so the binding on the Finish button's disabled property stays referenced for
     * as long as the controller lives.
     */
    private FinishDisableBinding disableBinding;


    /**
     * Called by FXMLLoader once the fx:id fields are injected; the asserts only run when the JVM
     * has assertions enabled with -ea.
     */
    @FXML
    void initialize() {
        assert bsoUserIdFld != null : "fx:id=\"bsoUserIdFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactEmailFld != null : "fx:id=\"contactEmailFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactFaxFld != null : "fx:id=\"contactFaxFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactNameFld != null : "fx:id=\"contactNameFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactPhoneExtFld != null : "fx:id=\"contactPhoneExtFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert contactPhoneFld != null : "fx:id=\"contactPhoneFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert efw2DialogPane != null : "fx:id=\"efw2DialogPane\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";

        assert resubmitBox != null : "fx:id=\"resubmitBox\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCityFld != null : "fx:id=\"submitterCityFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyCityFld != null : "fx:id=\"submitterCompanyCityFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyDeliveryAddressFld != null : "fx:id=\"submitterCompanyDeliveryAddressFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyLocationAddressFld != null : "fx:id=\"submitterCompanyLocationAddressFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyNameFld != null : "fx:id=\"submitterCompanyNameFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyStateChoice != null : "fx:id=\"submitterCompanyStateChoice\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyTINFld != null : "fx:id=\"submitterCompanyTINFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyZipCodeExtFld != null : "fx:id=\"submitterCompanyZipCodeExtFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterCompanyZipCodeFld != null : "fx:id=\"submitterCompanyZipCodeFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterDeliveryAddressFld != null : "fx:id=\"submitterDeliveryAddressFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterLocationAddressFld != null : "fx:id=\"submitterLocationAddressFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterNameFld != null : "fx:id=\"submitterNameFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterStateChoice != null : "fx:id=\"submitterStateChoice\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterZipCodeExtFld != null : "fx:id=\"submitterZipCodeExtFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert submitterZipCodeFld != null : "fx:id=\"submitterZipCodeFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert terminatingBox != null : "fx:id=\"terminatingBox\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert testFileBox != null : "fx:id=\"testFileBox\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";
        assert wfidFld != null : "fx:id=\"wfidFld\" was not injected: check your FXML file 'W2EFileSubmitDialog.fxml'.";

    }



    /**
     * A model of any other type is ignored, leaving formModel as it was, so the null check further
     * down decides whether the fields get filled.
     */
    @Override public void initDialog(Object model) throws PRSException {

        if (model instanceof  EFW2FormEditModel) {
            this.formModel = (EFW2FormEditModel) model;
        }


        // Required marks and the Finish binding are set up before the null check, so the dialog
        // gets them even when the model is missing and the method returns early.
        UiHelper.setRequired( bsoUserIdFld);
        UiHelper.setRequired( this.submitterCompanyTINFld);
        UiHelper.setRequired( this.submitterCompanyNameFld);
        UiHelper.setRequired( this.submitterCompanyDeliveryAddressFld);
        UiHelper.setRequired( this.submitterCompanyCityFld);
        UiHelper.setRequired( this.submitterCompanyStateChoice);
        UiHelper.setRequired( this.submitterCompanyZipCodeFld);

        UiHelper.setRequired( this.submitterNameFld);
        UiHelper.setRequired( this.submitterDeliveryAddressFld);
        UiHelper.setRequired( this.submitterCityFld);
        UiHelper.setRequired( this.submitterStateChoice);
        UiHelper.setRequired( this.submitterZipCodeFld);

        UiHelper.setRequired( this.contactNameFld);
        UiHelper.setRequired( this.contactPhoneFld);

        this.disableBinding = new FinishDisableBinding(this);
        DialogPane dialogPane = this.efw2DialogPane;
        // Relies on the dialog pane declaring a FINISH button type; lookupButton returns null
        // otherwise and the cast and calls below would fail.
        Button finishButton = (Button)dialogPane.lookupButton(ButtonType.FINISH);
        // Taking the default role off Finish stops the Enter key in a text field from triggering
        // it.
        finishButton.setDefaultButton(false);
        finishButton.disableProperty().bind(this.disableBinding);

        // On early return the fields stay empty, dataDao stays null and no zip listeners are
        // attached.
        if (formModel == null) {
            logger.error("empty model, cannot continue.");
            return;
        }

        dataDao = formModel.initSubmissionData();

        // Both choice boxes are filled with the names of the StateEnum constants before setValue
        // runs below, so a stored state name lines up with a listed item.
        this.submitterStateChoice.getItems().addAll(Utils.getNames( StateEnum.class));
        this.submitterCompanyStateChoice.getItems().addAll(Utils.getNames( StateEnum.class));

        this.bsoUserIdFld.setText(this.dataDao.getBsoUserId());
        this.contactEmailFld.setText(this.dataDao.getContactEmail());
        this.contactFaxFld.setText(this.dataDao.getContactFax());
        this.contactNameFld.setText(this.dataDao.getContactName());
        this.contactPhoneFld.setText(this.dataDao.getContactPhone());
        this.contactPhoneExtFld.setText(this.dataDao.getContactPhoneExt());

        this.submitterCompanyTINFld.setText( this.dataDao.getTransmitterTIN());
        this.submitterCompanyNameFld.setText(this.dataDao.getSubmitterCompanyName());
        this.submitterCompanyDeliveryAddressFld.setText(this.dataDao.getSubmitterCompanyDeliveryAddress());
        this.submitterCompanyLocationAddressFld.setText(this.dataDao.getSubmitterCompanyLocationAddress());
        this.submitterCompanyCityFld.setText(this.dataDao.getSubmitterCompanyCity());

        // The state goes through setValue because it is a choice box, not a text field.
        this.submitterCompanyStateChoice.setValue(this.dataDao.getSubmitterCompanyState());
        this.submitterCompanyZipCodeFld.setText(this.dataDao.getSubmitterCompanyZipCode());
        this.submitterCompanyZipCodeExtFld.setText(this.dataDao.getSubmitterCompanyZipCodeExt());

        this.submitterNameFld.setText(this.dataDao.getSubmitterName());
        this.submitterDeliveryAddressFld.setText(this.dataDao.getSubmitterDeliveryAddress());
        this.submitterLocationAddressFld.setText(this.dataDao.getSubmitterLocationAddress());
        this.submitterCityFld.setText(this.dataDao.getSubmitterCity());

        this.submitterStateChoice.setValue(this.dataDao.getSubmitterState());
        this.submitterZipCodeFld.setText(this.dataDao.getSubmitterZipCode());
        this.submitterZipCodeExtFld.setText(this.dataDao.getSubmitterZipCodeExt());

        // The wfid field is enabled only while the resubmit box is ticked; unticking it disables
        // the field again without clearing its text.
        this.wfidFld.disableProperty().bind(this.resubmitBox.selectedProperty().not());

        // Keep zip codes numeric and fill city/state from a full 5-digit zip
        submitterZipCodeFld.textProperty( ).addListener( (value, oldText, newText) -> {

            // A null text, for example while the field is being reset, is skipped so the matches
            // and length calls below cannot fail.
            if(newText == null ) { return; }

            // The pattern accepts zero to five digits; the lazy "?" has no effect on a
            // whole-string match. Typing "902a" fails and restores "902", and pasting "123456" is
            // rejected the same way. Restoring the old text fires this listener again with a valid
            // value.
            if(!newText.matches("\\d{0,5}?")) {
                submitterZipCodeFld.setText(oldText);
            }
            // The lookup runs only at exactly five characters: "90210" triggers it, "9021" does
            // not. If findPostalCode returns null, city and state keep whatever the user entered.
            if(newText.length() == 5 ) {
                PostalCode postalCode = AddressHelper.getInstance().findPostalCode(newText);
                if(postalCode != null) {
                    submitterCityFld.setText(postalCode.getCity());
                    submitterStateChoice.setValue(postalCode.getState());
                }
            }
        });

        // Same rules as the submitter zip listener, but it fills the company city and company
        // state.
        this.submitterCompanyZipCodeFld.textProperty().addListener(  (value, oldText, newText) -> {
            if( newText == null ) { return ; }
            if(!newText.matches("\\d{0,5}?")) {
                submitterCompanyZipCodeFld.setText(oldText);
            }
            if(newText.length() == 5) {
                PostalCode postalCode = AddressHelper.getInstance().findPostalCode(newText);
                if(postalCode != null) {
                    submitterCompanyCityFld.setText(postalCode.getCity());
                    submitterCompanyStateChoice.setValue(postalCode.getState());
                }
            }
        });
    }

    /**
     * Assumes initDialog ran with a valid model; formModel and dataDao are used without null
     * checks.
     */
    @Override  public void saveChanges() {
        // The three flags and the wfid go to the model's getSubmissionData, while every text field
        // below goes to the dataDao obtained in initDialog.
        formModel.getSubmissionData().setResubmit(resubmitBox.isSelected());
        formModel.getSubmissionData().setTerminating(terminatingBox.isSelected());
        formModel.getSubmissionData().setTest(testFileBox.isSelected());

        if(resubmitBox.isSelected())  {
            formModel.getSubmissionData().setWfid(wfidFld.getText());
        } else {
            // When not resubmitting, a single space is stored in place of the field's text, so a
            // wfid typed earlier and then disabled is not saved.
            formModel.getSubmissionData().setWfid( " ");
        }

        dataDao.setContactEmail( this.contactEmailFld.getText());
        dataDao.setBsoUserId(this.bsoUserIdFld.getText());
        dataDao.setContactFax(this.contactFaxFld.getText());
        dataDao.setContactName(this.contactNameFld.getText());
        dataDao.setContactPhone(this.contactPhoneFld.getText());
        dataDao.setContactPhoneExt(this.contactPhoneExtFld.getText());

        // The company TIN field is saved as the transmitter TIN, matching the getTransmitterTIN
        // read used to fill it.
        dataDao.setTransmitterTIN( this.submitterCompanyTINFld.getText() );
        dataDao.setSubmitterCompanyName( this.submitterCompanyNameFld.getText() );
        dataDao.setSubmitterCompanyLocationAddress( this.submitterCompanyLocationAddressFld.getText() );
        dataDao.setSubmitterCompanyDeliveryAddress( this.submitterCompanyDeliveryAddressFld.getText());
        dataDao.setSubmitterCompanyCity( this.submitterCompanyCityFld.getText());
        // Choice box values can be null when nothing was chosen and no lookup filled them; that
        // null is passed to the setter unchanged.
        dataDao.setSubmitterCompanyState( this.submitterCompanyStateChoice.getValue() );
        dataDao.setSubmitterCompanyZipCode( this.submitterCompanyZipCodeFld.getText() );
        dataDao.setSubmitterCompanyZipCodeExt( this.submitterCompanyZipCodeExtFld.getText());

        dataDao.setSubmitterName(this.submitterNameFld.getText());
        dataDao.setSubmitterLocationAddress(this.submitterLocationAddressFld.getText());
        dataDao.setSubmitterDeliveryAddress(this.submitterDeliveryAddressFld.getText());
        dataDao.setSubmitterCity(this.submitterCityFld.getText());
        dataDao.setSubmitterState(this.submitterStateChoice.getValue());
        dataDao.setSubmitterZipCode(this.submitterZipCodeFld.getText());
        dataDao.setSubmitterZipCodeExt(this.submitterZipCodeExtFld.getText());

        // Suggested file name built from the company name, a fixed "-EFW2-" tag and a fixed year
        // string; a company named Acme gets "Acme-EFW2-" followed by that year.
        String   fileName = GLB.getCompanyName() + "-EFW2-" + "2026";

        // Default folder: workspace directory, then the company name, then Forms, then Federal,
        // joined with the platform separator.
        String  userPrefDir = UserSettings.getInstance().getWorkspaceDir()
                    + File.separator  + GLB.getCompanyName() + File.separator
                    + "Forms"  +  File.separator + "Federal";

        // The "federal_forms" key here must match the one passed to saveDirectory below, so that
        // the folder stored after a save is the one looked up on the next save.
        userPrefDir =  UserPrefUtils.getDirectory("federal_forms", userPrefDir, true);

        String title ="Text File (*.txt)";
        String ext ="*.txt";
        // The title and pattern limit the save dialog to .txt files.
        String saveFileName = UiHelper.promptFileNameToSave(userPrefDir, fileName, title, ext);

        // A null or empty result from the prompt leaves the model's file name and the stored
        // directory unchanged, but generation below still runs.
        if((saveFileName != null) && !saveFileName.isEmpty()){
            formModel.setFileName(saveFileName);
            UserPrefUtils.saveDirectory("federal_forms", saveFileName, true);
        }


        logger.debug("starting generating W2 E-File ......");
        // generateEFW2Form runs inside a SimpleTaskRunner titled for the W-2 e-file; it reads the
        // model after every setter above has run, so those copies must come first.
        SimpleTaskRunner.makeRunner((worker) -> formModel.generateEFW2Form() )
                .withTitle("Generate W-2 E-File Document").run();
        // Logged right after run() returns; the code does not show whether run() waits for
        // generation to finish.
        logger.debug("Finished Generating W2 E-File document......");
    }

}
