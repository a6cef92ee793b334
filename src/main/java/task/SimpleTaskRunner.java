package task;

import java.io.IOException;

import javafx.concurrent.Task;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import log.PrsLogger;

import view.TaskProgressDialogController;
import view.UiService;

/**
 * SimpleTaskRunner - utility class for running long ISimpleOperation task
 * in separate thread with shared progress dialog box and generic callback 
 * for operations ( task ) that return a result
 *
 * @param <T> - operation result type
 */
public class SimpleTaskRunner<T> {
	private static PrsLogger logger = PrsLogger.getLogger(SimpleTaskRunner.class);
	
	private TaskProgressDialogController dialogController = null;		// progress dialog controller

	private Stage stage = null;
	private String title;
	ISimpleOperation<T> operation;
	private ITaskResultHandler<T> successHandler = null;
	private ITaskFailureHandler<Task<T>> failureHandler = null;

	/**
	 * Passed to the dialog controller in run(), so the cancel button stays disabled unless this is
	 * changed first.
	 */
	private boolean disableCancelButton = true;
	private SimpleTaskRunnerTask worker = null;


	private SimpleTaskRunner(ISimpleOperation<T> operation) {
		super();
		this.operation = operation;
	}

	public static <T> SimpleTaskRunner<T> makeRunner(ISimpleOperation<T> operation) {
		return new SimpleTaskRunner<>(operation);
	}

	public SimpleTaskRunner<T> withTitle(String title) {
		this.title = title;
		return this;
	}

	public SimpleTaskRunner<T> withSuccessHandler(ITaskResultHandler<T> successHandler) {
		this.successHandler = successHandler;
		return this;
	}

	public SimpleTaskRunner<T> withFailureHandler(ITaskFailureHandler<Task<T>> failureHandler) {
		this.failureHandler = failureHandler;
		return this;
	}

	
	/**
	 * Must be called on the FX thread, because showAndWait() requires it. Blocks until the task
	 * succeeds or fails, because close requests on the dialog are consumed.
	 */
	@SuppressWarnings("unchecked")
	public void run() {
		// Each call makes a new worker, so getException() reports only the latest run.
		this.worker = new SimpleTaskRunnerTask(this);
		SimpleTaskRunnerTask worker = this.worker;

		SimpleTaskRunner runner = this;

        FXMLLoader loader = new FXMLLoader(runner.getClass().getResource("/view/fxml/TaskProgressPane.fxml"));
        runner.stage = null;
        try {
        	AnchorPane pane = loader.load();
            runner.stage = new Stage(); 
    		runner.stage.setResizable(false);
            // mark this window as modal to prevent access to parent
            runner.stage.initModality(Modality.APPLICATION_MODAL);
	        // set application icon
	        runner.stage.getIcons().add(new Image(runner.getClass().getResource("/graphics/icon-loading.png").toString()));

            logger.info("edit win stage: " + runner.stage, new Object[0]);

            runner.dialogController = loader.getController();
            runner.dialogController.setTask(worker);
            runner.dialogController.setDisableCancelButton(runner.disableCancelButton);

            Scene scene = new Scene(pane);
            runner.stage.setScene(scene);
            UiService.getInstance().setChildWindowPosition(runner.stage);
            
            // center the dialog over its owner window once shown
            runner.stage.setOnShown(event -> {
        		Window owner;
        		// An ownerless stage keeps the position from setChildWindowPosition. For example,
        		// an owner at x=100 with width 800 has its centre at 500, so a 300-wide dialog
        		// gets x=350.
        		if( (owner = stage.getOwner()) != null ) {
        			double x = owner.getX() + owner.getWidth() / 2;
        			double y = owner.getY() + owner.getHeight() / 2;
        			double w = stage.getWidth();
        			double h = stage.getHeight();
        			stage.setX(x - w / 2);
        			stage.setY(y - h / 2);
        		} 
        	});
            // handle closing by DE_ICONIFY/window X
            runner.stage.setOnCloseRequest(event -> {
            	// ignore close requests while the task is running
                event.consume();
            });
        } catch (IOException ex) {
        	logger.error("failed to load task progress dialog:", ex, new Object[0]);
        }        

	    stage.setTitle(title);

	    // Set an event handler to be called when the task completes successfully.
		worker.setOnSucceeded(event -> {
			// Closing the dialog lets showAndWait() in run() return, but only after this handler
			// has finished.
			stage.close();
			// a caller without a handler only waits for the task to end
			if (successHandler != null) successHandler.handle((T) worker.getValue());
		});
	    // Set an event handler to be called when the task fails
		worker.setOnFailed(event -> {
			stage.close();
			// a caller without a handler can read getException() after run()
			if (failureHandler != null) failureHandler.handle(worker);
		});

		// start task execution in new thread
	    new Thread(worker).start();

	    // show the progress dialog and wait until it is closed
	    stage.showAndWait();
	}

	
	/**
	 * Null before the first run() and after a successful run.
	 */
	public Throwable getException( ) {
		if( worker == null )
			return null;
		
		return worker.getException();
	}

}
