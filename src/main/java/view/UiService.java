/*
 * Acts as the single access point from which the JavaFX views load FXML screens and dialogs.
 * loadMainScene must run first, because it captures the main controller that the delegating
 * methods call. setMainStagePosition must run before dialogs open, because it records the main
 * stage that child windows are attached to and that the title is set on. Two fields track what the
 * main pane currently shows: the level-1 table screen and the level-2 document screen. Loading
 * either kind of screen closes any open document first. The static helpers show error, info and
 * confirmation dialogs, and two of them have variants that marshal the dialog onto the FX
 * application thread.
 */
package view;

import base.PRSException;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Screen;
import javafx.stage.Stage;

import log.PrsLogger;

import util.UserSettings;
import util.Utils;

public class UiService {
	/**
	 * Created lazily with no locking, so getInstance is expected to be called from one thread,
	 * normally the FX thread.
	 */
	private static UiService instance = null;
	private static PrsLogger logger = PrsLogger.getLogger(UiService.class);

	/**
	 * The main window, set by setMainStagePosition; while it is null, child windows get no owner
	 * and setAppTitle does nothing.
	 */
	private Stage stage;
	
	private UiService() {
		
	}
	
    public static UiService getInstance() {
        if (instance == null) {
            instance = new UiService();
        }

        return instance;
    }
    
    /**
     * Stays null if loading MainWin.fxml fails, in which case setupAndSelectCompanyIfOne returns
     * false.
     */
    private MainWinController mainController;	

    public Scene loadMainScene() {
		Scene mainScene = null;

		FXMLLoader mainloader = new FXMLLoader(getClass().getResource("/view/fxml/MainWin.fxml"));

		try {
			logger.info("mainloader loading..... mainloader=" + mainloader);
			// An IOException here is only logged, so the method returns a null scene and the
			// caller must handle that.
			Parent mainnode = mainloader.load();
			mainScene = new Scene(mainnode);

		} catch (IOException e) {
			logger.error("failed to load main scene", e);
		}
		
		logger.info("mainloader get main controller..... ");
		// Read even after a failed load; the controller only exists once load() has succeeded.
		mainController = mainloader.getController();
		
		logger.info("returning mainScene: " + mainScene);
		
		return mainScene;
    }

	public boolean setupAndSelectCompanyIfOne(boolean reload) {
		if (mainController == null)
			return false;
		
		return mainController.setupAndSelectCompanyIfOne(reload);
	}

	public void reloadMainWin(String companyName) {
		mainController.reloadMainWin(companyName);	
	}

	/**
	 * Replaces the content of the main pane with the screen at nodePath and remembers its
	 * controller as the table window. A null path just clears the pane.
	 */
	public void loadLevel1Win(String nodePath) {
		AnchorPane mainPane = mainController.getMainPane();

		try {
	    	// Closing the document first keeps a stale document controller from outliving its
	    	// screen.
	    	if (documentWin instanceof IDocumentWin) { // unload open document window
	   			((IDocumentWin) documentWin).closeDocument();
	   			documentWin = null;
	    	}
			
			if (mainPane.getChildren().size() > 0) {
				// Only the first child is removed, so the main pane is assumed to hold at most one
				// screen at a time.
				mainPane.getChildren().remove(0);
			}

			if (nodePath != null) {
			    FXMLLoader loader = new FXMLLoader(getClass().getResource(nodePath));
			    
			    AnchorPane loadedPane = loader.load();
				mainPane.getChildren().addAll(loadedPane);
				// Replaced only on a successful load; with a null path the previous table
				// controller is kept, and reloadTableWin still refreshes it.
				tableWin = loader.getController();
			}
		} catch (IOException e) {
			logger.error("failed to load table win: " + nodePath, e);
		}
	}
	
	private Object tableWin;
	private Object documentWin;

	/**
	 * Loads a document screen into parentPanel and returns its controller, or null on failure. The
	 * returned controller becomes the current document window, which the next level-1 or level-2
	 * load will close.
	 */
	public Object loadLevel2Win(
			Pane parentPanel, String nodePath) {
		
		logger.debug("loading child win: " + nodePath);
		
		FXMLLoader loader = new FXMLLoader(getClass().getResource(nodePath));

		try {
        	if (documentWin instanceof IDocumentWin) { // unload open document window
        			((IDocumentWin) documentWin).closeDocument();
        			documentWin = null;
        	}
        	
			// Loading happens before the old child is removed, so a failed load leaves parentPanel
			// unchanged; the previous document, however, has already been closed by then.
			Pane loadedPane = loader.load();
			
			if (parentPanel.getChildren().size() > 0) {
				parentPanel.getChildren().remove(0);
			}
			parentPanel.getChildren().addAll(loadedPane);

		} catch (IOException | IllegalStateException e) { // IllegalStateException: no such pane
			logger.error("failed to load table win: " + nodePath, e);
			return null;
		}
		
		documentWin = loader.getController();
		
		return documentWin;
	}

	public ButtonType runEditDialog(String fxmlResource, Object model, String icon) {
		return runEditDialog(fxmlResource, model, icon, false);
	}

	/**
	 * Opens a modal dialog whose FXML root must be a DialogPane and whose controller must
	 * implement IEditDialog. FINISH or CLOSE commits through saveChanges; any other button calls
	 * cancel. If the dialog ends with no button result, neither is called. The chosen button is
	 * returned, or null when loading fails or a PRSException is raised.
	 */
	public ButtonType runEditDialog(String fxmlResource, Object model, String icon, boolean resizable) {
		
		logger.info("loading fxml screen: fxml=[" + fxmlResource + "] model=[" + model + "]");

		ButtonType resultButtonType = null;
		
		FXMLLoader loader = new FXMLLoader(getClass().getResource(fxmlResource));

		try {
			 DialogPane pane = loader.load();
	         Dialog dialog = new Dialog();
	         dialog.setDialogPane(pane);
	         dialog.initModality(Modality.APPLICATION_MODAL);
	         if (resizable)
	         {
	        	 dialog.setResizable(true);
	         }
	         Stage stage = (Stage) dialog.getDialogPane().getScene().getWindow();
	         // The icon path is resolved on the classpath; a missing resource makes getResource
	         // return null, and the resulting exception is not caught here.
	         stage.getIcons().add(new Image(this.getClass().getResource(icon).toString()));
			logger.info("edit win stage: " + stage);

			IEditDialog controller = loader.getController();
			// Runs before the dialog is shown, so the controller can fill its fields and look up
			// the dialog's buttons and window.
			controller.initDialog(model); 
	         
			// Must run before showAndWait, since a JavaFX stage's owner can only be set before it
			// is first shown.
			setChildWindowPosition(stage);
			
			Optional<ButtonType> result = dialog.showAndWait();

			resultButtonType = result.isPresent()? result.get() : null;
			
	        if(resultButtonType == ButtonType.FINISH || resultButtonType == ButtonType.CLOSE) {
				controller.saveChanges(); 
			} else if (resultButtonType != null) {
				logger.info("user cancelled edit dialog: " + fxmlResource);
				controller.cancel();
	        }
		
			return resultButtonType;
		} catch (IOException e) {
			logger.error("failed to load edit dialog: " + fxmlResource, e);
		} catch (PRSException e) {
			logger.error("failed to load edit dialog: {}, errormsg={} errorcode={}", 
					fxmlResource, e.getErrorDetails(), e.getErrorCode());
			// Besides being logged, the error is shown to the user with the exception message as
			// the header and the details as the body.
			alert(e.getMessage(), e.getErrorDetails());
		}
		
		return null;
	}

	/**
	 * A String model is taken to mean a new record and gets the new-file icon; any other model,
	 * including null, gets the edit icon.
	 */
	public ButtonType runEditDialog(String fxmlResource, Object model) {
		if(model instanceof String) {
			return runEditDialog(fxmlResource, model, "/graphics/icon-new-file.png");
		} else {		
			return runEditDialog(fxmlResource, model, "/graphics/icon-edit.png");
		}
	}

	public void reloadTableWin() {
		if (tableWin instanceof ITableWin) {
			((ITableWin)tableWin).reloadTable();
		}
	}

	/**
	 * Blocks until dismissed and must be called on the FX application thread; background threads
	 * should use alertOnFxThread.
	 */
	public static void alert(String title, String body) {
        Alert alert = new Alert(AlertType.ERROR);
		alert.setTitle("Error");
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(UiService.class.getResource("/graphics/icon-prs-clear.png").toString()));
        alert.setHeaderText(title);
        alert.setContentText(body);        	
        
        // owned by the main window so it is placed relative to it
        UiService.getInstance().setChildWindowPosition(stage);
        
        alert.showAndWait();
	}

	// shows the alert on the FX application thread and waits until it is done
	public static void alertOnFxThread(String title, String body) {
        // Passing null as the FutureTask result makes get() serve purely as a wait for completion.
        // Calling this from the FX thread itself would deadlock, because that thread would block
        // waiting for a task it has queued for itself.
        final FutureTask<?> future = new FutureTask<Object>(new AlertRunnable(title, body), null);
        Platform.runLater(future);
        try {
			future.get();
		} catch (Exception e) {
			logger.error("Excepton caught:", e);
		}
	}

	public static void notify(String title, String body) {
        Alert alert = new Alert(AlertType.INFORMATION);
        alert.setTitle("Info");
        Stage stage = (Stage) alert.getDialogPane().getScene().getWindow();
        stage.getIcons().add(new Image(UiService.class.getResource("/graphics/icon-prs-clear.png").toString()));
        alert.setHeaderText(title); 
        alert.setContentText(body);        	
        
        // owned by the main window so it is placed relative to it
        UiService.getInstance().setChildWindowPosition(stage);
        
        alert.showAndWait();
	}
	
	    /**
	     * Returns true only when YES is pressed. Pressing NO or closing the window gives false.
	     */
	    public static boolean confirm(String title, String body) {
	        Alert confirmAlert = new Alert(AlertType.CONFIRMATION, body,
	            ButtonType.YES,
	            ButtonType.NO
	            );
	        confirmAlert.setTitle("Confirmation:");
	        confirmAlert.setHeaderText(title); 
	        
	        // Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the pane's minimum height
	        // follows its preferred height and a long body is not cut off.
	        confirmAlert.getDialogPane().setMinHeight(Double.NEGATIVE_INFINITY);
	        
            Stage stage = (Stage) confirmAlert.getDialogPane().getScene().getWindow();
            stage.getIcons().add(new Image(UiService.class.getResource("/graphics/icon-prs-clear.png").toString()));
            
            // owned by the main window so it is placed relative to it
            UiService.getInstance().setChildWindowPosition(stage);            
	        
	        Optional<ButtonType> result = confirmAlert.showAndWait();
	        if (result.isPresent() && result.get() == ButtonType.YES){
	         
	        	return true;
	            
	        } else {

	            return false;
	        }
	}

	public static boolean confirm2(String title, String body) {
        // Runs the confirmation on the FX thread while the caller blocks for the answer. Any
        // failure, including interruption, counts as "no". Like alertOnFxThread, it must not be
        // called from the FX thread.
        final FutureTask future = new FutureTask<Boolean>(new ConfirmCallable(title, body));
        Platform.runLater(future);
        try {
			return (Boolean)future.get();
		} catch (Exception e) {
			logger.error("Excepton caught:", e);
			return false;
		}
	}

	public void setCenterLabel(String centerLabel) {
		mainController.setCenterLabel(centerLabel);
	}

	public String getCompanyFileName() {
		return mainController.getCompanyFileName();
	}



	/**
	 * Restores the main window bounds saved under the "pos" setting. The stage is recorded even
	 * when there is nothing to restore.
	 */
	public void setMainStagePosition(Stage mainStage) {
		stage = mainStage;
		String pos = UserSettings.getInstance().getProperty("pos");
		if (Utils.isEmpty(pos) || mainStage == null) {
			return;
		}
		
		logger.debug("Saved pos property:[{}]", pos);
		// Expects text such as "(120.0, -5.5, 800.0, 600.0)". Each number needs a decimal point,
		// and only x and y may be negative, so "(120, 0, 800, 600)" does not match and leaves the
		// stage at its default bounds.
		Pattern p = Pattern.compile("\\((-?\\d+\\.\\d+), (-?\\d+\\.\\d+), (\\d+\\.\\d+), (\\d+\\.\\d+)\\)");
	    Matcher m = p.matcher(pos);
	    if (m.find()) {
	      String sX      = m.group(1);
	      String sY      = m.group(2);
	      String sWidth  = m.group(3);
	      String sHeight = m.group(4);
	      logger.debug("Saved pos:(" + sX + ", " + sY + ", " + sWidth + ", " + sHeight+ ")");
	      double x = Double.valueOf(sX);
	      double y = Double.valueOf(sY);
	      double width = Double.valueOf(sWidth);
	      double height = Double.valueOf(sHeight);
	      
	      ObservableList<Screen> screens = Screen.getScreens();

			for (Screen screen : screens) {
				Rectangle2D visibleBounds = screen.getVisualBounds();
				
				// Example: on a screen with visual bounds 0..1920 by 0..1040, a saved corner of
				// (120.0, 50.0) falls inside, so the saved bounds are applied as they are.
				if (x >= visibleBounds.getMinX() && x <= visibleBounds.getMaxX() && 
				    y >= visibleBounds.getMinY() && y <= visibleBounds.getMaxY()) {
					mainStage.setX(x);
					mainStage.setY(y);
					mainStage.setWidth(width);
					mainStage.setHeight(height);
					logger.debug("New pos:({}, {}, {}, {})",
							stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
					return; // window's top-left corner is on a visible screen
				}
				
				// saved window covers the whole screen: maximize on it
				if (x < visibleBounds.getMinX() && x + width  > visibleBounds.getMaxX() &&
					y < visibleBounds.getMinY() && y + height > visibleBounds.getMaxY()) {
					mainStage.setX(visibleBounds.getMinX());
					mainStage.setY(visibleBounds.getMinY());
					mainStage.setWidth(visibleBounds.getWidth());
					mainStage.setHeight(visibleBounds.getHeight());
					mainStage.setMaximized(true);
					logger.debug("New pos:({}, {}, {}, {})",
							stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
				}
			}
			
	      
	    }
	}
	
	/**
	 * Attaches the child stage to the main window so it stays above it and is placed relative to
	 * it; the actual position is left to JavaFX.
	 */
	public void setChildWindowPosition(Stage childStage) {
		if (stage == null) {
			logger.warn("Main window not created yet.");
			return;
		}

		if (childStage != null)
			childStage.initOwner(stage);
	}

	/*
	 * Shows the child window centered on the main window.
	*/
	public void setChildWindowPosition2(Stage childStage) {
		if (stage == null) {
			logger.warn("Main window not created yet.");
			return;
		}
		
		if (childStage == null) {
			logger.warn("child window not created yet.");
			return;
		}

		childStage.setOnShowing(ev -> {
			childStage.hide();
		});
        
        childStage.setOnShown(eventt -> {
            // Example: with the main window at x=100 and width 800 and a child width of 400, the
            // child's x is 100 + 400 - 200 = 300, and y is centred the same way.
            final double x = stage.getX() + stage.getWidth()/2 - childStage.getWidth()/2;
            final double y = stage.getY() + stage.getHeight()/2 - childStage.getHeight()/2;

            childStage.setX(x);
            childStage.setY(y);
            
            childStage.show();
        });
	}
	
	/*
	 * Keeps the child window centered on the main window while it sizes itself before being shown.
	*/
	public void setChildWindowPosition3(Stage childStage) {
		if (stage == null) {
			logger.warn("Main window not created yet.");
			return;
		}
		
		if (childStage == null) {
			logger.warn("child window not created yet.");
			return;
		}

		// Re-centres the child horizontally on each width change, so the final width computed
		// during layout yields a centred position.
		ChangeListener<Number> widthListener = (obs, oldv, newv) -> {
			double childWidth = newv.doubleValue();
	        childStage.setX(stage.getX() + stage.getWidth()/2 - childWidth/2);
	    };

	    ChangeListener<Number> heightListener = (obs, oldv, newv) -> {
			double childHeight = newv.doubleValue();
	        childStage.setY(stage.getY() + stage.getHeight()/2 - childHeight/2);
	    };
	    
	    childStage.widthProperty().addListener(widthListener);
	    childStage.heightProperty().addListener(heightListener);
	    
	    
	    // Once the child is shown, the listeners are detached so that later user resizing does not
	    // move it.
	    childStage.setOnShown(eventt -> {
		    childStage.widthProperty().removeListener(widthListener);
		    childStage.heightProperty().removeListener(heightListener);
	    });

	}

	/**
	 * Builds the window title and appends a free-trial suffix when the license is a trial. It is
	 * called again after the settings change, so the suffix tracks the current license.
	 */
	public void setAppTitle() {
		
		if (stage == null) {
			return;
		}
		
		String title = "Payroll4U$ - 2026 v3";
		
		if (Utils.isTrialLicense()) {
			title += " (Free Trial)";
		}
		
		stage.setTitle(title);
	}
}
