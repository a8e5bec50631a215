package app.recipient;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * To report non-captured exceptions. This will be used to report crash
 * automatically.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static Logger logger = LoggerFactory.getLogger(CrashHandler.class);
	
	/**
	 * The custom uncaught exception handler
	 */
	private static CrashHandler instance = null;

	/**
	 * Reference to the previous handler
	 */
	private Thread.UncaughtExceptionHandler previousHandler = null;

	/**
	 * Reference to the context
	 */
	private Context context = null;

	private CrashHandler(Context context) {
		this.context = context;
	}

	/**
	 * Installs a custom exception handler in order to take actions when a
	 * crash might occur.
	 * 
	 * @param context context of the application
	 */
	public static void install(Context context) {
		logger.debug("Registering exception handler");

		Thread.UncaughtExceptionHandler oldHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		// Reinstalling reuses the existing handler, so the first context stays in use.
		if (oldHandler instanceof CrashHandler) {
			instance = (CrashHandler) oldHandler;
		}
		if (instance == null) {
			instance = new CrashHandler(context);
		}

		// avoid infinite loops of custom handlers
		if (oldHandler != instance) {
			instance.setPreviousHandler(oldHandler);
			Thread.setDefaultUncaughtExceptionHandler(instance);
		} else {
			logger.debug("Custom exception handler already registered");
		}
	}

	private void setPreviousHandler(Thread.UncaughtExceptionHandler handler) {
		previousHandler = handler;
	}

	/**
	 * Catches uncaught exceptions, reports them and forwards them to the
	 * previous handler.
	 * 
	 * @param thread
	 *            The thread that caused the exception to be thrown
	 * @param e
	 *            The thrown uncaught exception
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		logger.error(
			"Uncaught exception in thread {}: ", thread.getName(), e);

		// Report the desired information
		AppUtils.AnalyticsHelper.getInstance(context).logEventWithStackTrace(
			"uncaught_exception",	e);

		// Throws NullPointerException if no default handler existed at install time.
		previousHandler.uncaughtException(thread, e);

		// Prevent resources to be trapped
		context = null;
	}
}
