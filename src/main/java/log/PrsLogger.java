package log;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Application logger: a thin wrapper over a log4j logger. Messages use "{}" placeholders;
 * a trailing Throwable argument is logged with its stack trace.
 */
public class PrsLogger {
	private final Logger logger;

	private PrsLogger(Logger logger) {
		this.logger = logger;
	}

	public static PrsLogger getLogger(Class<?> clazz) {
		return new PrsLogger(LogManager.getLogger(clazz));
	}

	public void debug(String message, Object... params) {
		logger.debug(message, params);
	}

	public void info(String message, Object... params) {
		logger.info(message, params);
	}

	public void warn(String message, Object... params) {
		logger.warn(message, params);
	}

	public void error(String message, Object... params) {
		logger.error(message, params);
	}
}
