/*
 * Wraps the runner's operation as a JavaFX Task whose call() runs it, forwarding reported progress
 * and any non-null message.
 */
package task;

import javafx.concurrent.Task;

final class SimpleTaskRunnerTask extends Task {
	private SimpleTaskRunner runner;

	SimpleTaskRunnerTask(SimpleTaskRunner runner) {
		super();
		this.runner = runner;
	}

	@Override
	protected final Object call() {
		return runner.operation.execute((workDone, max, message)->{
			if( message != null )
				updateMessage(message);
			updateProgress(workDone, max);
		});
	}
}
