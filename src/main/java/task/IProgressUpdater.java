package task;

/**
 * ISimpleOperation progress reporting callback interface.
 * */
@FunctionalInterface
public interface IProgressUpdater {
	/**
	 * When run by SimpleTaskRunner, a null message leaves the shown message unchanged.
	 */
	void updateProgress(long workDone, long max, String message);
}
