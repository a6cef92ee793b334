/*
 * Dialog controller that copies the database file of a company chosen from the saved company list
 * to a new file named after the typed company name, then switches the application to the copy.
 * initDialog binds the FINISH button and fills the list, and it must run before saveChanges.
 * saveChanges validates the two paths through DbService.validateCloneDB, copies the file,
 * disconnects, reloads the main window, and finally renames the company record while clearing its
 * tax ID numbers.
 */
package view;

import base.PRSException;

import dbaccess.DbService;

import entity.CompanyDao;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import log.PrsLogger;

import model.GLB;

import util.UserSettings;
import util.Utils;

public class CompanyCloneDialogController implements IEditDialog {
	private static PrsLogger logger = PrsLogger.getLogger(CompanyCloneDialogController.class);

    @FXML //  fx:id="resources"
    private ResourceBundle resources; // Value injected by FXMLLoader

    @FXML //  fx:id="location"
    private URL location; // Value injected by FXMLLoader

    @FXML //  fx:id="companyList"
    private ComboBox<String> companyList; // Value injected by FXMLLoader

    @FXML //  fx:id="companyClonePane"
    private DialogPane companyClonePane; // Value injected by FXMLLoader

    @FXML //  fx:id="companyNameFld"
    private TextField companyNameFld; // Value injected by FXMLLoader

    @FXML // This method is called by the FXMLLoader when initialization is complete
    void initialize() {
        assert companyList != null : "fx:id=\"companyList\" was not injected: check your FXML file 'CompanyCloneDialog.fxml'.";
        assert companyClonePane != null : "fx:id=\"companyClonePane\" was not injected: check your FXML file 'CompanyCloneDialog.fxml'.";
        assert companyNameFld != null : "fx:id=\"companyNameFld\" was not injected: check your FXML file 'CompanyCloneDialog.fxml'.";

    }

    @Override
    public void initDialog(Object obj) throws PRSException {
        // FINISH stays disabled until a template is chosen and a name is typed;
        // setDefaultButton(false) keeps the Enter key from firing it.
        Button button = (Button) companyClonePane.lookupButton(ButtonType.FINISH);
        button.setDefaultButton(false);
        button.disableProperty().bind(
        		companyList.valueProperty().isNull()
        		.or(companyNameFld.textProperty().isEmpty())
        		);
        // The list holds the names returned by UserSettings.loadCompanyList(); saveChanges joins
        // the chosen name to the DB directory to find the template file.
        companyList.setItems(
        		FXCollections.observableArrayList(
        				UserSettings.loadCompanyList()
        				)
        		);
        // The window is reached through the pane's scene, so the pane must already be in a scene
        // whose window is a Stage when this runs.
        Stage stage = (Stage) companyClonePane.getScene().getWindow();
        stage.setTitle("Clone a New Company");
    }

    @Override
    public void saveChanges() {
        logger.info("saving new company info...");
        // Repeats the checks that the button binding makes; an empty name or no selection only
        // logs a warning and returns without touching any file.
        if (Utils.isEmpty(companyNameFld.getText()) || Utils.isEmpty(companyList.getValue())) {
            logger.warn("conpany name [{}] or company selection [{}] is invalid", companyNameFld.getText(), companyList.getValue());
        	return;
        }
        String newCompanyName = companyNameFld.getText();
        // Both paths sit in the configured DB directory: the list value is the template file name
        // and the typed text is the new file name, with nothing appended here.
        String templateDBFileName = UserSettings.getInstance().getDbDir() + File.separator + companyList.getValue();
        String newDBFileName = UserSettings.getInstance().getDbDir() + File.separator + newCompanyName;
        
       int checkResult;
       // The validation result picks the case: 1 rejects the name, 2 means the template file is
       // missing, 3 means the target already exists and needs confirmation; any other value goes
       // straight to the copy.
       if ((checkResult = DbService.validateCloneDB(templateDBFileName, newDBFileName)) == 1) {
    	   UiService.alert("Invalid Company Name", "Please choose a valid company name");
    	   return;
       }
       if (checkResult == 2) {
    	   UiService.alert("Template DB File Error", "The template DB file does not exist");
    	   return;
       }
       
       // existing file
       if (checkResult == 3) {
    	   if (!UiService.confirm("Copying File", "The company - \"" + newCompanyName + 
    			   "\" already exists. Do you want to overwrite?")) {
    		   return;
    	   }
       }

       // If the copy fails the method stops here, so the current connection and main window are
       // left as they were.
       if (!DbService.cloneDB(templateDBFileName, newDBFileName)) {
    	   return;
       }
       
       // The current connection is closed before the main window is reloaded under the new company
       // name.
       DbService.getInstance().disconnectDB();
       
	   // reload the main window
	   UiService.getInstance().reloadMainWin(companyNameFld.getText());
	   
	   // set the new company name and clear the tax ID numbers
	   CompanyDao company;
	   // The record updated is whatever GLB.COMPANY holds after the reload; its name becomes the
	   // typed name and both the federal and state ID numbers are cleared. When GLB.COMPANY is
	   // null no record is updated.
	   if ((company = GLB.COMPANY) != null) {
		   company.setCompanyName(newCompanyName);
		   company.setFederalEmployerIdNumber(null);
		   company.setStateIdNumber(null);
		   DbService.getInstance().updateRecord(company);
	   }
	}

}
