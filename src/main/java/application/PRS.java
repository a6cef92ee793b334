/*
 * Starts the JavaFX desktop application. start loops on the license status, running the settings
 * dialog until the status is valid or the user declines. It then stops if another instance holds
 * the workspace lock, writes its own lock, loads and shows the main scene and closes the AWT
 * splash. stop disconnects the database and saves the window bounds under "pos" unless startup
 * failed. The static host services field is filled by start and read through getAppHostServices.
 */
package application;

import dbaccess.DbService;

import java.awt.SplashScreen;

import javafx.application.Application;
import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import jpa.DbManager;

import log.PrsLogger;

import util.ToolTipDefaultsFixer;
import util.UserSettings;
import util.Utils;

import view.UiService;

public class PRS extends Application {
	private static PrsLogger logger = PrsLogger.getLogger(PRS.class);
	/**
	 * Static so other classes can reach it through getAppHostServices; it stays null until start
	 * has run.
	 */
	private static HostServices hostServices;
	private Stage primaryStage;
	/**
	 * Set on every path that aborts startup inside start, so stop skips the database disconnect
	 * and the position save.
	 */
	private boolean startFailed = false;
	
	@Override
	public void start(Stage primaryStage) {
		ToolTipDefaultsFixer.setTooltipTimers(100L, 5000L, 200L);	
		logger.info("loading main scene........");
		
		hostServices = getHostServices();
		this.primaryStage = primaryStage;
		// Routes the window close button through stop; since stop ends with System.exit(0), the
		// JVM ends there and stop is not run a second time.
		this.primaryStage.setOnCloseRequest(event -> {						
			try {
				stop(); 
			} catch (Exception e) {
				logger.error("Error stopping application", e);
			}	
		});
		System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
		// Check the license until it is valid, the user declines setup or the environment is invalid
		int licenseStatus;
		boolean firstAttempt = true;
		boolean setupDeclined = false;
		// The status is read again on each pass, so settings changed in the dialog are checked at
		// once; a status of 0 ends the loop and startup goes on.
		while (!setupDeclined && (licenseStatus = Utils.licenseStatus()) != 0) {
			switch (licenseStatus) {
			case 1: // setting incomplete
			case 2: // invalid license, user can put in correct license key
				boolean runSetup;
				// Only the first pass may skip the question, and only when the settings directory
				// is missing or no workspace is set; after one dialog run, every later failure
				// asks the user.
				if (firstAttempt && (!UserSettings.getInstance().isSettingsDirExist() || 
					UserSettings.getInstance().getWorkspaceDir() == null)) {
					// configuration from scratch, no need to ask
					runSetup = true;
				} else {
					String mesg = "Continue to ";
					String title = "";
					if (licenseStatus == 1) {
						title = "Setting is incomplete";
						mesg += "run setup now?";
						logger.warn("Setting incomplete, workspace=[{}]", UserSettings.getInstance().getWorkspaceDir());
					} else {
						title = "No valid license found";
						mesg += "enter license key?";
						logger.error("Invalid license: {}", UserSettings.getInstance().getLicense());
					}
					runSetup = UiService.confirm(title, mesg);
				}
				if (!runSetup) {
					setupDeclined = true;
					break;
				}
				firstAttempt = false;
				UiService.getInstance().runEditDialog("/view/fxml/UserSettingsDialog.fxml", null, "/graphics/icon-prs-clear.png");
				break;
				
			case 3: // invalid run environment
				UiService.alert("FATAL ERROR", "Invalid environment, press any key to exit...");
				startFailed = true;					
				Platform.exit(); 
				System.exit(100);
				break;
				
			default:
				// status not final yet, check again
				break;
			}
		}
		// Reached only when the user answered no to a prompt; startFailed keeps stop from saving a
		// position for a window that was never shown.
		if (setupDeclined) {
			logger.error("Setting is incomplete[workspace={}] or invalid license, exiting...", UserSettings.getInstance().getWorkspaceDir());
			startFailed = true;
			Platform.exit();
			return;
		}
		// Exit program if another instance is already running
		if (LockFile.isAlreadyRunning()) {            
			UiService.alert("Warning", "Program is already running.");
			Platform.exit();
            return;
        }		
		// Program not running yet. Create prs.anchor file in the workspace directory.        
        LockFile.createLockFile();
        
		// Reached only after LockFile.isAlreadyRunning returned false and createLockFile stamped
		// this PID; the check must stay first, because createLockFile overwrites the file with
		// this process, and a later check would always find it alive and refuse to start.
		Scene scene = UiService.getInstance().loadMainScene();
		
	    String title = "Payroll4U$ - 2026 v3"; 
		if (Utils.isTrialLicense()) {
			title += " (Free Trial)";
		}
	    
		primaryStage.setTitle(title);
		primaryStage.setScene(scene);
		primaryStage.getIcons().add(new Image(this.getClass().getResourceAsStream("/graphics/icon-prs.png")));  	        
		
		// Restore user saved size and position		
		UiService.getInstance().setMainStagePosition(primaryStage);	
				
		primaryStage.show();		

		// After JavaFX shows UI, close JVM GUI splash.
		SplashScreen splash = SplashScreen.getSplashScreen();
		// getSplashScreen returns null when the JVM was started without a splash image, hence the
		// check.
		if (splash != null) {
			splash.close();
		}
		Utils.sleep(100);
		
		UiService.getInstance().setupAndSelectCompanyIfOne(false);				
	}
	
	public static void main(String[] args) {
		logger.info("===================== Payroll App STARTING =====================");
		logger.debug("classpath=" + System.getProperty("java.class.path"));
		launch(args);
	}
	
	// Called when dialog Exit button pressed or 
	// application calls Platform.exit() or all top level windows closed 
	@Override
	public void stop() throws Exception {
		logger.info("Stage is closing");
		if (startFailed) {
			logger.info("Nothing started, no need to do cleanup........");
			return;
		}
		
		// Disconnects only when DbManager reports an open connection.
		if (DbManager.isConnected()) {
			DbService.getInstance().disconnectDB();
		}
		// Bounds are saved as four %f values; for example, x=100, y=50 and an 800 by 600 window
		// give "(100.000000, 50.000000, 800.000000, 600.000000)".
		String uiPos = String.format("(%f, %f, %f, %f)", 
				primaryStage.getX(), primaryStage.getY(),
				primaryStage.getWidth(), primaryStage.getHeight());
		
		String savePos = UserSettings.getInstance().getProperty("pos");
		logger.info("Stage is closing: \ncurrent pos:" + uiPos + "\n  saved pos:" + savePos);

		UserSettings.getInstance().setProperty("pos", uiPos);
		// The settings file is written only here, so a position change is not persisted when stop
		// returns early on startFailed.
		UserSettings.getInstance().saveToSettingsFile();
		
		logger.info("===================== Payroll4US Application EXITING =====================");
		super.stop();
		// Forces the JVM down after cleanup, so threads still running cannot keep the process
		// alive.
		System.exit(0);
	}
	
	public static HostServices getAppHostServices() {
		return hostServices;
	}
}
