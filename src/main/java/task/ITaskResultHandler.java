package task;

/**
 * SimpleTaskRunner - action succeeded callback interface
 * */
@FunctionalInterface
public interface ITaskResultHandler<T> {
	/**
	 * Called on the FX thread after the progress dialog has closed.
	 */
	void handle(T result);
}
