package task;

/**
 * ISimpleOperation task failure callback interface
 * */
@FunctionalInterface
public interface ITaskFailureHandler<Task> {
	/**
	 * Receives the failed task itself, so read its getException() for the cause.
	 */
	void handle(Task task);
}
