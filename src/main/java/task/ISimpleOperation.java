package task;

/**
 * Simple operation interface. It reports its progress through the given updater callback.
 * */
@FunctionalInterface
public interface ISimpleOperation<T> {
	/**
	 * Runs on a background thread, and its return value becomes the task result.
	 */
	T execute(IProgressUpdater progressUpdater);
}
