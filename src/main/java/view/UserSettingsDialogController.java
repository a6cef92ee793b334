/*
 * Backs the user settings dialog, which edits the workspace folder, email and license. It is
 * driven through UiService.runEditDialog: initDialog fills the fields from UserSettings and
 * disables FINISH until the required fields are filled, and saveChanges runs when FINISH or CLOSE
 * is pressed. Saving writes the values back and creates the database directory. It then persists
 * the settings file and refreshes the window title, and reloads the company selection only if the
 * workspace folder changed.
 */
package view;

import java.io.File;
import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import log.PrsLogger;

import util.UserSettings;

public class UserSettingsDialogController implements IEditDialog{

	private static PrsLogger logger = PrsLogger.getLogger(UserSettingsDialogController.class);

	@FXML
    private ResourceBundle resources;

    @FXML
    private URL location;

    @FXML
    private DialogPane userSettingsDialogPane;

	@FXML
	TextField workspaceDir;

	@FXML
	TextField email;

	@FXML
	TextField license;

	@FXML
	void onWSDirBrowseBtnClicked(MouseEvent event) {

		// A null result means no folder was chosen, and the current text is kept.
		String folder = UiHelper.promptDirectoryLocation("Workspace Root Folder", workspaceDir.getText(), false);
		if (folder != null) {
			workspaceDir.setText(folder);
		}

	}

	@FXML
    void initialize() {
        // These checks only run when the JVM is started with assertions enabled.
        assert email != null : "fx:id=\"email\" was not injected: check your FXML file 'UserSettingsDialog.fxml'.";
        assert license != null : "fx:id=\"license\" was not injected: check your FXML file 'UserSettingsDialog.fxml'.";
        assert userSettingsDialogPane != null : "fx:id=\"userSettingsDialogPane\" was not injected: check your FXML file 'UserSettingsDialog.fxml'.";
        assert workspaceDir != null : "fx:id=\"workspaceDir\" was not injected: check your FXML file 'UserSettingsDialog.fxml'.";

	}

	@Override
	public void initDialog(Object model) {
		workspaceDir.setText(UserSettings.getInstance().getWorkspaceDir());
		email.setText(UserSettings.getInstance().getEmail());
		license.setText(UserSettings.getInstance().getLicense());
		
		UiHelper.setRequired(workspaceDir);	
		UiHelper.setRequired(email);	
		UiHelper.setRequired(license);
		
		RequiredFieldsBinding vp = new RequiredFieldsBinding(this);

        final Button btOk = (Button)userSettingsDialogPane.lookupButton(ButtonType.FINISH);
        // Turning off default-button behaviour keeps Enter in a text field from submitting the
        // dialog.
        btOk.setDefaultButton(false);
        btOk.disableProperty().bind(vp);
        
		
		// The dialog pane is already in its window here because runEditDialog calls initDialog
		// after building the Dialog.
		Stage stage = (Stage)userSettingsDialogPane.getScene().getWindow();
        stage.setTitle("Payroll4US Setup");
	}

	@Override
	public void saveChanges() {
		String wsDir = workspaceDir.getText();
		if (wsDir == null || wsDir.isEmpty()) {
			logger.warn("Empty workspace directory..");
			return;
		}

		// remove trailing '/'
		if (wsDir.charAt(wsDir.length() -1) == '/') {
			wsDir = wsDir.substring(0, wsDir.length() -1);
			if ( wsDir.isEmpty()) {
				logger.warn("Empty workspace directory after removing trsiling '/'..");
				return;
			}
		}

		String currentWsDir = UserSettings.getInstance().getWorkspaceDir();

		// These settings change in memory before the database directory check, so they stay
		// changed even if that check fails; only the write to the settings file is skipped.
		UserSettings.getInstance().setWorkspaceDir(wsDir);
		UserSettings.getInstance().setEmail(email.getText());
		UserSettings.getInstance().setLicense(license.getText());

		String dbDir = UserSettings.getInstance().getDbDir();
		File dir = new File(dbDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// This also covers mkdirs failing, and a file already existing at that path.
		if (!dir.isDirectory()) {
			UiService.alert("Error creating directory for DB in workspace",
					"Please make sure you have permissions to create directory - " + dbDir);
			return;
		}
		UserSettings.getInstance().saveToSettingsFile();
		UiService.getInstance().setAppTitle();

		// if directory didn't change, we don't want to reload main window
		if (!Objects.equals(currentWsDir, wsDir)) {
			// Passing true requests a reload after the workspace changes; Objects.equals also
			// treats a previously null folder as a change.
			UiService.getInstance().setupAndSelectCompanyIfOne(true);
		}

		
	}

}
