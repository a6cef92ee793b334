/*
 * Backs the 1099 e-file submission dialog. initDialog loads stored submitter and contact data
 * through an EFile1099EditModel, fills the inputs, marks the required ones and ties the Finish
 * button's disabled state to them. saveChanges copies the inputs back, asks for an output file and
 * generates the e-file on a background task. The edit model and the EFileDataDao it returns are
 * shared state between the two methods, so initDialog must run before saveChanges. A listener on
 * the zip code field limits input to digits and fills city and state from a postal code lookup.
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
import model.form.EFile1099EditModel;

import task.IProgressUpdater;
import task.SimpleTaskRunner;

import util.UserPrefUtils;
import util.UserSettings;
import util.Utils;

import view.IEditDialog;
import view.UiHelper;

public class EFile1099DialogController implements IEditDialog {

    private static PrsLogger logger = PrsLogger.getLogger(EFile1099DialogController.class);

    @FXML private ResourceBundle resources;

    @FXML private URL location;

    @FXML private TextField contactEmailFld;

    @FXML private TextField contactFaxFld;

    /**
     * The fields without the private modifier are exactly the ten inputs that initDialog marks
     * required; RequiredFieldsBinding is handed the whole controller.
     */
    @FXML TextField contactNameFld;

    @FXML private TextField contactPhoneExtFld;

    @FXML TextField contactPhoneFld;

    @FXML private DialogPane ef1099DialogPane;

    @FXML private CheckBox resubmitBox;

    @FXML TextField submitterCompanyCityFld;

    @FXML TextField submitterCompanyDeliveryAddressFld;

    @FXML TextField submitterCompanyNameFld;

    @FXML ChoiceBox<String> submitterCompanyStateChoice;

    @FXML TextField submitterCompanyTINFld;

    @FXML private TextField submitterCompanyZipCodeExtFld;

    @FXML TextField submitterCompanyZipCodeFld;

    @FXML TextField submitterNameFld;

    @FXML TextField tccFld;

    @FXML private CheckBox terminatingBox;

    @FXML private CheckBox testFileBox;

    @FXML private TextField wfidFld;

    /**
     * Created in initDialog. Its submission data receives the resubmit, terminating, test and WFID
     * values, and it performs the generation.
     */
    private EFile1099EditModel editModel;
    /**
     * Returned by initSubmissionData. It holds the stored values that prefill the form and
     * receives the edited values on save.
     */
    private EFileDataDao dataDao = null;

    /**
     * Bound to the Finish button's disabled property, so Finish is disabled whenever this binding
     * is true.
     */
    private RequiredFieldsBinding finishButtonBinding;

    /**
     * This method is invoked by the FXMLLoader when initialization of FXML file is completed
     */
    @FXML
    void initialize() {
        // These checks run only when assertions are enabled. They confirm every fx:id was
        // injected, and the messages name the FXML file this controller belongs to.
        assert contactEmailFld != null : "fx:id=\"contactEmailFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert contactFaxFld != null : "fx:id=\"contactFaxFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert contactNameFld != null : "fx:id=\"contactNameFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert contactPhoneExtFld != null : "fx:id=\"contactPhoneExtFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert contactPhoneFld != null : "fx:id=\"contactPhoneFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert ef1099DialogPane != null : "fx:id=\"ef1099DialogPane\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert resubmitBox != null : "fx:id=\"resubmitBox\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyCityFld != null : "fx:id=\"submitterCompanyCityFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyDeliveryAddressFld != null : "fx:id=\"submitterCompanyDeliveryAddressFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyNameFld != null : "fx:id=\"submitterCompanyNameFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyStateChoice != null : "fx:id=\"submitterCompanyStateChoice\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyTINFld != null : "fx:id=\"submitterCompanyTINFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyZipCodeExtFld != null : "fx:id=\"submitterCompanyZipCodeExtFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterCompanyZipCodeFld != null : "fx:id=\"submitterCompanyZipCodeFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert submitterNameFld != null : "fx:id=\"submitterNameFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert tccFld != null : "fx:id=\"tccFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert terminatingBox != null : "fx:id=\"terminatingBox\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert testFileBox != null : "fx:id=\"testFileBox\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";
        assert wfidFld != null : "fx:id=\"wfidFld\" was not injected: check your FXML file 'EFile1099SubmitDialog.fxml'.";

    }

    /**
     * The argument is not used; the 1099-MISC window opens this dialog with null.
     */
    @Override
    public void initDialog(Object arg) throws PRSException {
        editModel = new EFile1099EditModel();
        // initSubmissionData supplies the DAO whose stored values prefill the fields below.
        dataDao = editModel.initSubmissionData();
        final EFile1099DialogController controller = this;

        // set required fields
        EFile1099DialogController dialog = this;
        // These ten inputs are marked required before the finish binding is created from this
        // controller.
        UiHelper.setRequired(tccFld);
        UiHelper.setRequired(dialog.submitterCompanyTINFld);
        UiHelper.setRequired(dialog.submitterCompanyNameFld);
        UiHelper.setRequired(dialog.submitterCompanyDeliveryAddressFld);
        UiHelper.setRequired(dialog.submitterCompanyCityFld);
        UiHelper.setRequired(dialog.submitterCompanyStateChoice);
        UiHelper.setRequired(dialog.submitterCompanyZipCodeFld);
        UiHelper.setRequired(dialog.submitterNameFld);
        UiHelper.setRequired(dialog.contactNameFld);
        UiHelper.setRequired(dialog.contactPhoneFld);

        dialog.finishButtonBinding = new RequiredFieldsBinding(dialog);

        // bind the finish button's disabled state
        Button finishButton = (Button) dialog.ef1099DialogPane.lookupButton(ButtonType.FINISH);
        // Default-button status is turned off so that pressing Enter in a text field does not fire
        // Finish.
        finishButton.setDefaultButton(false);
        finishButton.disableProperty().bind(dialog.finishButtonBinding);

        // populate choiceboxes
        controller.submitterCompanyStateChoice.getItems().addAll(Utils.getNameList(StateEnum.class));

        // populate fields from EFileDataDao
        controller.contactEmailFld.setText(controller.dataDao.getContactEmail());
        controller.contactFaxFld.setText(controller.dataDao.getContactFax());
        controller.contactNameFld.setText(controller.dataDao.getContactName());
        controller.contactPhoneFld.setText(controller.dataDao.getContactPhone());
        controller.contactPhoneExtFld.setText(controller.dataDao.getContactPhoneExt());
        controller.submitterCompanyTINFld.setText(controller.dataDao.getTransmitterTIN());
        controller.submitterCompanyNameFld.setText(controller.dataDao.getSubmitterCompanyName());
        controller.submitterCompanyDeliveryAddressFld.setText(controller.dataDao.getSubmitterCompanyDeliveryAddress());
        controller.submitterCompanyCityFld.setText(controller.dataDao.getSubmitterCompanyCity());
        // The state names were added to the choice box above, so the stored state is set among
        // those choices.
        controller.submitterCompanyStateChoice.setValue(controller.dataDao.getSubmitterCompanyState());
        controller.submitterCompanyZipCodeFld.setText(controller.dataDao.getSubmitterCompanyZipCode());
        controller.submitterCompanyZipCodeExtFld.setText(controller.dataDao.getSubmitterCompanyZipCodeExt());
        controller.submitterNameFld.setText(controller.dataDao.getSubmitterName());

        // enable/disable input
        controller.wfidFld.disableProperty().bind(controller.resubmitBox.selectedProperty().not());

        // Event listener to auto populate Company City and State when zip code entered
        controller.submitterCompanyZipCodeFld.textProperty().addListener((value, oldValue, newValue) -> {
            // A null text has nothing to validate or look up.
            if (newValue == null) {
                return;
            }
            // Accepts zero to five digits. Anything else, such as a letter or a sixth digit, puts
            // the previous text back.
            if (!newValue.matches("\\d{0,5}?")) {
                // reset to old value to prevent non-integer value
                submitterCompanyZipCodeFld.setText(oldValue);
            }

            PostalCode postalCode;
            // The lookup runs only on exactly five digits. For example, typing 1234 does nothing
            // and the fifth digit triggers it. An unknown code leaves city and state as they were.
            if (newValue.length() == 5 && (postalCode = AddressHelper.getInstance().findPostalCode(newValue)) != null) {
                submitterCompanyCityFld.setText(postalCode.getCity());
                submitterCompanyStateChoice.setValue(postalCode.getState());
            }
        });
    }

    @Override
    public void saveChanges() {
        // Check box flags go to the model's submission data, while the text values further down go
        // to the DAO.
        editModel.getSubmissionData().setResubmit(resubmitBox.isSelected());
        editModel.getSubmissionData().setTerminating(terminatingBox.isSelected());
        editModel.getSubmissionData().setTest(testFileBox.isSelected());

        // The WFID input is enabled only while resubmit is checked, so its text is stored only
        // then; otherwise a single space is stored.
        if (resubmitBox.isSelected()) {
            editModel.getSubmissionData().setWfid(wfidFld.getText());
        } else {
            editModel.getSubmissionData().setWfid(" ");         // white space
        }

        dataDao.setContactEmail(contactEmailFld.getText());
        // The TCC is saved here even though initDialog does not prefill it from the DAO.
        dataDao.setTransmitterControlCode(tccFld.getText());
        dataDao.setContactFax(contactFaxFld.getText());
        dataDao.setContactName(contactNameFld.getText());
        dataDao.setContactPhone(contactPhoneFld.getText());
        dataDao.setContactPhoneExt(contactPhoneExtFld.getText());
        dataDao.setTransmitterTIN(submitterCompanyTINFld.getText());
        dataDao.setSubmitterCompanyName(submitterCompanyNameFld.getText());
        dataDao.setSubmitterCompanyDeliveryAddress(submitterCompanyDeliveryAddressFld.getText());
        dataDao.setSubmitterCompanyCity(submitterCompanyCityFld.getText());
        dataDao.setSubmitterCompanyState(submitterCompanyStateChoice.getValue());
        dataDao.setSubmitterCompanyZipCode(submitterCompanyZipCodeFld.getText());
        dataDao.setSubmitterCompanyZipCodeExt(submitterCompanyZipCodeExtFld.getText());
        dataDao.setSubmitterName(submitterNameFld.getText());

        // prompt for path to save E-File
        final EFile1099DialogController controller = this;
        // The suggested name starts with the company name. The default folder is
        // <workspace>/<company>/Forms/Federal.
        String suggestFileName = GLB.getCompanyName() + "-EF1099-2026";
        String defaultPath = UserSettings.getInstance().getWorkspaceDir()
            + File.separator + GLB.getCompanyName() + File.separator + "Forms" + File.separator + "Federal";
        // The 'federal_forms' key is the same one the 1099-MISC PDF export uses, with defaultPath
        // passed along.
        String filePath = UserPrefUtils.getDirectory("federal_forms", defaultPath, true);

        String selectedFile = UiHelper.promptFileNameToSave(filePath, suggestFileName, "Text File (*.txt)", "*.txt");
        // Cancelling, or choosing an empty name, leaves the model's file name unset and the saved
        // directory unchanged.
        if (selectedFile != null && !selectedFile.isEmpty()) {
            controller.editModel.setFileName(selectedFile);
            UserPrefUtils.saveDirectory("federal_forms", selectedFile, true);
        }

        // do work in new task thread
        final EFile1099DialogController dialog = this;
        logger.debug("starting generating 1099 E-File ......");
        // Generation runs as a titled SimpleTaskRunner task. Any exception is logged and turned
        // into a FALSE result instead of propagating.
        SimpleTaskRunner.makeRunner(
            (IProgressUpdater updater) -> {
                try {
                    dialog.editModel.generateEF1099Form();
                    logger.debug("finished generating 1099 E-File document");
                    return Boolean.TRUE;
                } catch (Exception ex) {
                    logger.error("failed to generate 1099 E-File document", ex);
                    return Boolean.FALSE;
                }
            })
            .withTitle("Generate 1099 E-File Document")
            .run();
    }
}
