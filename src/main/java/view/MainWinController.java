/*
 * Controls the main window: it fills the company combo box from the user settings, opens the
 * chosen company's database in a background task, and swaps the central pane when a navigation
 * button is clicked. The connected flag is set by the open-database task's handlers and polled by
 * reloadMainWin. Nav buttons stay disabled until an open attempt finishes. initialize must run
 * after FXML injection; it runs pending database maintenance, binds which startup control is
 * visible, and may offer to migrate prior-year data when no company exists yet. Public methods
 * give other code the main pane, the selected company and the status line.
 */
package view;

import application.PRS;

import dbaccess.DbMaint;
import dbaccess.DbService;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import jpa.DbManager;

import log.PrsLogger;

import task.IProgressUpdater;
import task.SimpleTaskRunner;

import util.UserSettings;
import util.Utils;

public class MainWinController {

	private static PrsLogger log = PrsLogger.getLogger(MainWinController.class);

	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	ComboBox<String> companyList;

	@FXML
	private MenuButton startupActions;

	@FXML
	private Button dashboardButton;

	@FXML
	private Button paycheckButton;

	@FXML
	private Button employeeButton;

	@FXML
	private Button formButton;

	@FXML
	private Button reportButton;

	@FXML
	private Button directDepositButton;

	@FXML
	private Button companyButton;

	@FXML
	private AnchorPane mainPane;

	@FXML
	private Label leftStatus;

	@FXML
	private Label centerStatus;

	@FXML
	private Label rightStatus;

	@FXML
	private MenuButton settingMenuButton;

	@FXML
	private Button vendorButton;

	/**
	 * Set only by the open-database task's success and failure handlers; reloadMainWin clears it
	 * and then waits for it to become true.
	 */
	private boolean connected = false;

	/**
	 * Backing list of the combo box; it is refilled with clear and addAll rather than replaced, so
	 * the visibility bindings made in initialize keep tracking this same instance.
	 */
	private ObservableList<String> companyNames = null;

	/**
	 * Static, so the prior-year company list found by initialize is shared by every instance of
	 * this controller.
	 */
	private static List<String> priorYearCompanies = null;

	/**
	 * Opens the selected company's database through connectDBAndInit in a SimpleTaskRunner titled
	 * Open Database. Both handlers re-enable the nav buttons and call DbManager.cleanup. Success
	 * also loads the level-1 window with a null path and takes connected from the task result,
	 * while failure sets connected only when the task's value is TRUE. If connected is still false
	 * after run returns, an alert shows DbService.getMsg().
	 */
	@FXML
	void onSelectCompanyAction(ActionEvent event) {
		if (event == null) {
			return;
		}
		log.info("select company action:" + event);
		String company;
		// Cleared before the null check, so even an empty selection resets the status line.
		centerStatus.setText("");
		if ((company = companyList.getValue()) == null) {
			return;
		}
		log.info("selected company " + company);
		final MainWinController controller = this;
		SimpleTaskRunner runner = SimpleTaskRunner.makeRunner(
				(IProgressUpdater updater) -> DbService.getInstance().connectDBAndInit(company))
				.withTitle("Open Database").withSuccessHandler((result) -> {
					setNavButtonsDisabled(false, null);
					UiService.getInstance().loadLevel1Win(null);
					connected = (boolean) result;
					DbManager.cleanup();
				}).withFailureHandler((task) -> {
					setNavButtonsDisabled(false, null);
					connected = Boolean.TRUE.equals(((Task) task).getValue());
					DbManager.cleanup();
				});
		runner.run();
		if (!controller.connected) {
			UiService.alert("DB Connection Error",
					"Failed connecting to database for " + company + ": " + DbService.getMsg());
		}
	}

	/**
	 * Runs the add-company dialog and reloads the names; when exactly one company exists it is
	 * selected automatically.
	 */
	@FXML
	void onEnterCompanyInfoAction(ActionEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/CompanyAddDialog.fxml", null);
		companyNames.clear();
		companyNames.addAll(UserSettings.loadCompanyList());
		if (companyList.getItems().size() == 1) {
			companyList.getSelectionModel().select(0);
			onSelectCompanyAction(null);
		}
	}

	/**
	 * Same as adding a company, but with the import dialog and a 100 ms pause before the names are
	 * reloaded.
	 */
	@FXML
	void onImportCompanyAction(ActionEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/DataImportDialog.fxml", null, "/graphics/icon-prs-clear.png");
		Utils.sleep(100);
		companyNames.clear();
		companyNames.addAll(UserSettings.loadCompanyList());
		if (companyList.getItems().size() == 1) {
			companyList.getSelectionModel().select(0);
			onSelectCompanyAction(null);
		}
	}

	/**
	 * Each nav handler first checks DbManager.isConnected, alerting and doing nothing if no
	 * database is open. It then disables its own button, enables the rest and loads its FXML pane
	 * into the level-1 window.
	 */
	@FXML
	void onClickDashboardButton(MouseEvent event) {
		log.info("dashboard button clicked");
		if (!isDbConnected()) {
			return;
		}
		selectNavButton(dashboardButton);
		UiService.getInstance().loadLevel1Win("/view/fxml/DashboardPane.fxml");
	}

	@FXML
	void onClickPaycheckButton(MouseEvent event) {
		log.info("paycheck button clicked");
		if (!isDbConnected()) {
			return;
		}
		selectNavButton(paycheckButton);
		UiService.getInstance().loadLevel1Win("/view/fxml/PaycheckPane.fxml");
	}

	@FXML
	void onClickEmployeeButton(MouseEvent event) {
		log.info("employee button clicked");
		if (!isDbConnected()) {
			return;
		}
		selectNavButton(employeeButton);
		UiService.getInstance().loadLevel1Win("/view/fxml/EmployeePane.fxml");
	}

	@FXML
	void onClickVendorButton(MouseEvent event) {
		log.info("contractor button clicked");
		if (!isDbConnected()) {
			return;
		}
		selectNavButton(vendorButton);
		UiService.getInstance().loadLevel1Win("/view/fxml/VendorPane.fxml");
	}

	@FXML
	void onClickFormButton(MouseEvent event) {
		log.info("form button clicked");
		if (!isDbConnected()) {
			return;
		}
		selectNavButton(formButton);
		UiService.getInstance().loadLevel1Win("/view/fxml/FormPane.fxml");
	}

	@FXML
	void onClickReportButton(MouseEvent event) {
		log.info("report button clicked");
		if (!isDbConnected()) {
			return;
		}
		selectNavButton(reportButton);
		UiService.getInstance().loadLevel1Win("/view/fxml/ReportPane.fxml");
	}

	@FXML
	void onClickDirectDepositButton(MouseEvent event) {
		log.info("direct deposit button clicked");
		if (!isDbConnected()) {
			return;
		}
		selectNavButton(directDepositButton);
		UiService.getInstance().loadLevel1Win("/view/fxml/DirectDepositPane.fxml");
	}

	/**
	 * Same as the other nav handlers, except that when the connected flag is false the company
	 * button is only disabled, and the company pane still loads.
	 */
	@FXML
	void onClickCompanyButton(MouseEvent event) {
		log.info("company button clicked");
		if (!isDbConnected()) {
			return;
		}
		if (connected) {
			selectNavButton(companyButton);
		} else {
			companyButton.setDisable(true);
		}
		UiService.getInstance().loadLevel1Win("/view/fxml/CompanyPane.fxml");
	}

	/**
	 * Keeps the current license before the dialog, and continues only on a FINISH response. If
	 * Utils.licenseStatus is non-zero afterwards, the old license is put back and saved. The
	 * company list is then reloaded from the settings.
	 */
	@FXML
	void onActionSettingsMenuItem(ActionEvent event) {
		String license = UserSettings.getInstance().getLicense();
		ButtonType response;
		if ((response = UiService.getInstance().runEditDialog("/view/fxml/UserSettingsDialog.fxml", null,
				"/graphics/icon-prs-clear.png")) != ButtonType.FINISH) {
			return;
		}
		if (Utils.licenseStatus() != 0) {
			UiService.alert("Invalid License Key", "The license key entered is invalid!");
			UserSettings.getInstance().setLicense(license);
			UserSettings.getInstance().saveToSettingsFile();
		}
		companyNames.clear();
		companyNames.addAll(UserSettings.loadCompanyList());
	}

	/**
	 * Reimports data, reloads the names and restores the previous selection. Setting the value to
	 * null first makes the second setValue a real change even when the name is the same, so
	 * listeners on the value see it again.
	 */
	@FXML
	void onActionImportMenuItem(ActionEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/DataImportDialog.fxml", null, "/graphics/icon-prs-clear.png");
		String company = companyList.getValue();
		companyNames.clear();
		companyNames.addAll(UserSettings.loadCompanyList());
		companyList.setValue(null);
		companyList.setValue(company);
	}

	/**
	 * Passes the workspace directory's file URI to the host services for display, only when the
	 * directory exists.
	 */
	@FXML
	void onActionOpenWorkspaceMenuItem(ActionEvent event) {
		File file;
		if ((file = new File(UserSettings.getInstance().getWorkspaceDir())).exists()) {
			PRS.getAppHostServices().showDocument(file.toURI().toString());
		}
	}

	@FXML
	void onActionAboutMenuItem(ActionEvent event) {
		UiService.getInstance().runEditDialog("/view/fxml/AboutDialog.fxml", null, "/graphics/icon-prs-clear.png");
	}

	@FXML
	void initialize() {
		assert centerStatus != null
				: "fx:id=\"centerStatus\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert dashboardButton != null
				: "fx:id=\"dashboardButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert companyButton != null
				: "fx:id=\"companyButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert companyList != null
				: "fx:id=\"companyList\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert startupActions != null
				: "fx:id=\"startupActions\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert employeeButton != null
				: "fx:id=\"employeeButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert formButton != null
				: "fx:id=\"formButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert leftStatus != null
				: "fx:id=\"leftStatus\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert mainPane != null
				: "fx:id=\"mainPane\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert paycheckButton != null
				: "fx:id=\"paycheckButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert reportButton != null
				: "fx:id=\"reportButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert rightStatus != null
				: "fx:id=\"rightStatus\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert settingMenuButton != null
				: "fx:id=\"settingMenuButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert vendorButton != null
				: "fx:id=\"vendorButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		assert directDepositButton != null
				: "fx:id=\"directDepositButton\" was not injected: check your FXML file 'MainWin.fxml'.";
		final MainWinController controller = this;
		// The names must be loaded before runDBMaint, which does nothing on an empty list.
		controller.companyNames = FXCollections.observableArrayList(UserSettings.loadCompanyList());
		// run any needed db maintenance
		controller.runDBMaint();
		// associate the model with the views
		controller.companyList.setItems(controller.companyNames);
		// Exactly one of the combo box and the startup actions menu is visible: the menu while no
		// company exists, the combo box otherwise. Binding managed to visible keeps the hidden
		// control out of the layout.
		controller.companyList.visibleProperty().bind(Bindings.isNotEmpty(controller.companyNames));
		controller.startupActions.visibleProperty().bind(Bindings.isEmpty(controller.companyNames));
		controller.companyList.managedProperty().bind(controller.companyList.visibleProperty());
		controller.startupActions.managedProperty().bind(controller.startupActions.visibleProperty());
		// disable all navigation buttons
		controller.setNavButtonsDisabled(true, null);
		// set the cell factory to allow a unique view for the value of the combo box
		controller.companyList.setButtonCell(new CompanyListCell(controller));
		// check if migrating from a prior year should be done if this the first time run and there are prior year files
		if (controller.companyList.getItems().size() == 0
				&& !(Utils.isEmpty(priorYearCompanies = UserSettings.loadPriorYearCompanyList()))) {
			// Migration is offered only when there are no current companies and the prior-year
			// list is not empty. It needs a full license and the user's consent, then runs
			// MigrateDatabaseOperation in a task and reloads the window with no company selected.
			if (!(Utils.isFullLicense())) {
				UiService.alert("Database Migration",
						"Full Paid License Needed to Migrate Data from Prior Year.");
			} else if (UiService.confirm("Database Migration", "Migrate Data from Prior Year?")) {
				final MainWinController mainWin = controller;
				if (priorYearCompanies == null) {
					priorYearCompanies = UserSettings.loadPriorYearCompanyList();
				}
				if (!(Utils.isEmpty(priorYearCompanies))) {
					SimpleTaskRunner runner = SimpleTaskRunner
							.makeRunner(new MigrateDatabaseOperation(priorYearCompanies)).withTitle("Database Migration");
					runner.run();
					mainWin.reloadMainWin(null);
				}
			}
		}
		log.info("finished initialize");
	}

	/*
	 * this method is called to force loading a company if one is present and make
	 * sure it's selected
	 */
	public boolean setupAndSelectCompanyIfOne(boolean reload) {
		// With reload, the first child of the main pane is removed and the window is reloaded with
		// no selection, which also disables every nav button.
		if (reload) {
			if (this.mainPane.getChildren().size() > 0) {
				this.mainPane.getChildren().remove(0);
			}
			this.reloadMainWin(null);
		}
		// look for companies if combo box empty
		if (companyList.getItems().size() == 0) {
			// With no company yet, the add dialog runs once and the list is reloaded, so it may
			// still be empty afterwards.
			UiService.getInstance().runEditDialog("/view/fxml/CompanyAddDialog.fxml", null);
			companyNames.clear();
			companyNames.addAll(UserSettings.loadCompanyList());
		}
		if (companyList.getItems().size() == 1) {
			companyList.getSelectionModel().select(0);
			onSelectCompanyAction(null);
		}
		log.info("number of companies: {}", companyList.getItems().size());
		// True whenever at least one company is listed, whether or not one was auto-selected; for
		// example, two companies give true with nothing selected.
		if (companyList.getItems().size() > 0) {
			return true;
		}
		return false;
	}

	/*
	 * this method is used to allow other controllers to be able to get the main
	 * pane to add their components
	 */
	public AnchorPane getMainPane() {
		return mainPane;
	}

	/**
	 * Clears the status line and enables every nav button except the given one, which is disabled
	 * to mark the current pane.
	 */
	private void selectNavButton(Button button) {
		centerStatus.setText("");
		setNavButtonsDisabled(false, button);
	}

	/**
	 * Gives each of the eight nav buttons the disabled state value, except the exception button,
	 * which gets the opposite. For example, value false with paycheckButton enables the other
	 * seven and disables paycheck; a null exception applies value to all eight.
	 */
	private void setNavButtonsDisabled(final boolean value, Button exception) {
		paycheckButton.setDisable(exception == paycheckButton ? !value : value);
		employeeButton.setDisable(exception == employeeButton ? !value : value);
		vendorButton.setDisable(exception == vendorButton ? !value : value);
		formButton.setDisable(exception == formButton ? !value : value);
		reportButton.setDisable(exception == reportButton ? !value : value);
		companyButton.setDisable(exception == companyButton ? !value : value);
		dashboardButton.setDisable(exception == dashboardButton ? !value : value);
		directDepositButton.setDisable(exception == directDepositButton ? !value : value);
	}

	public void setCenterLabel(String message) {
		centerStatus.setText(message);
	}

	/*
	 * public helper method to allow subordinate controllers to get the company name
	 * being worked on
	 */
	public String getCompanyFileName() {
		// Null when no company is selected.
		return companyList.getSelectionModel().getSelectedItem();
	}

	/**
	 * Reloads the names, clears connected, and sets the combo value to companyName after a null,
	 * so even the same name counts as a new value. An empty name disables all nav buttons and
	 * returns. Otherwise it polls connected every 100 ms; after 102 sleeps, about 10.2 s, it logs,
	 * alerts and stops waiting. An interrupt also ends the wait.
	 */
	public void reloadMainWin(String companyName) {
		companyList.setValue(null);
		companyNames.clear();
		companyNames.addAll(UserSettings.loadCompanyList());
		this.connected = false;
		companyList.setValue(companyName);
		if (Utils.isEmpty(companyName)) {
			setNavButtonsDisabled(true, null);
			return;
		}
		// introduce a wait for the db connection to finish, time out after 10 s
		int timeout;
		for (timeout = 0; !(this.connected); timeout++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				log.error("Exception Caught:", e);
				break;
			}
			if (timeout > 100) {
				log.error("Timed out waiting for the DB connection...");
				UiService.alert("Timeout",
						"Timed out while waiting for reconnecting to the Database file: " + companyName);
				break;
			}
		}
	}

	/*
	 * private helper to check db connection status
	 */
	private static boolean isDbConnected() {
		// Static check used by all eight nav handlers; with no open connection it alerts and
		// returns false.
		if (DbManager.isConnected()) {
			return true;
		}
		UiService.alert("Database Error", "ERROR: not connected to the dabatase");
		return false;
	}

	// test if any DB maintenance is needed
	public void runDBMaint() {
		// Maintenance runs only when at least one company exists and a prs.dbMaint marker file is
		// in the workspace directory. The marker is deleted before the queries run, so each marker
		// triggers one pass. If the delete fails, nothing runs and the marker stays. Each company
		// then gets its own DbMaint running runDBMaintQuery.
		if (Utils.isEmpty(companyNames)) {
			return;
		}
		Path filePath;
		if (!(Files.exists(filePath = Paths.get(
				UserSettings.getInstance().getWorkspaceDir() + File.separator + "prs.dbMaint")))) {
			log.debug("No DBMaint Job to run...");
			return;
		}
		try {
			if (Files.exists(filePath)) {
				Files.delete(filePath);
			}
		} catch (IOException e) {
			log.error("Error deleting dbMaint!", e.getMessage());
			return;
		}
		for (String name : companyNames) {
			DbMaint maint = new DbMaint();
			maint.runDBMaintQuery(name);
		}
	}
}
