package com.welbezo.service.logging;

import android.content.Context;

import com.welbezo.rest.model.Logs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Implement log logic to be shown depending on its current state
 */
public class Log{
	
	private static int countIndex = 0;
	/**
	 * Month, day, 12-hour time with milliseconds, AM/PM marker and zone name. There is no year,
	 * and each thread has its own instance, since SimpleDateFormat is not thread-safe.
	 */
	private static ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM.dd'-'h:mm:ss.SSS a '['z']'");
		}
	};
	/**
	 * Public and mutable. While it is null, no branch below matches and the Context-taking methods
	 * log nothing.
	 */
	public static LoggingStrategy debugFlag;

	/**
	 * Implement log logic to be shown depending on its current state.
	 * <p>
	 * Send an INFO log message to a realm database or Android console
	 *
	 * @param tag used to identify the source of a log message.
	 * @param msg The message you would like logged.
	 * @param context
	 */
	public static void i(String tag, String msg, Context context) {

		// PRODUCTION drops the message. Context is only used by the DEBUG branch.
		if (debugFlag != LoggingStrategy.PRODUCTION) {

			if (debugFlag == LoggingStrategy.DEBUG) {
				// DEBUG stores the record in the database instead of logcat. Each insert may clear
				// the whole table once it passes its cap.
				LoggingOperations loggingOperations = new LoggingOperations(context);
				// A random UUID gives each stored record a distinct id.
				String id = UUID.randomUUID().toString();
				// The tag is stored with a level prefix, for example "[INFO]Scanner".
				Logs logs = new Logs(id, formatter.get().format(new Date()), "[" + Level.INFO + "]" + tag, msg);
				loggingOperations.insertLogs(logs);
			}
			else if (debugFlag == LoggingStrategy.LOGCAT) {

				// LOGCAT and SOFT_LOGGING both print to logcat. They differ only in that
				// LogsManager uploads a logcat dump for SOFT_LOGGING.
				android.util.Log.i(tag, msg);
			}
			else if (debugFlag == LoggingStrategy.SOFT_LOGGING) {
				android.util.Log.i(tag, msg);
			}
		}
    }

	/**
	 * Implement log logic to be shown depending on its current state.
	 * <p>
	 * Send an DEBUG log message to a realm database or Android console
	 *
	 * @param tag used to identify the source of a log message.
	 * @param msg The message you would like logged.
	 * @param context
	 */
	public static void d(String tag, String msg, Context context) {

		if (debugFlag != LoggingStrategy.PRODUCTION) {

			if (debugFlag == LoggingStrategy.DEBUG) {
				LoggingOperations loggingOperations = new LoggingOperations(context);
				String id = UUID.randomUUID().toString();
				// Unlike the other levels, the DEBUG prefix is padded with two spaces on each
				// side, for example "  [DEBUG]  Scanner".
				Logs logs = new Logs(id, formatter.get().format(new Date()), "  [" + Level.DEBUG + "]  " + tag, msg);
				loggingOperations.insertLogs(logs);
			}
			else if (debugFlag == LoggingStrategy.LOGCAT) {

				android.util.Log.d(tag, msg);
			}
			else if (debugFlag == LoggingStrategy.SOFT_LOGGING) {
				android.util.Log.d(tag, msg);
			}
		}
    }

	/**
	 * Implement log logic to be shown depending on its current state.
	 * <p>
	 * Send an WARN log message to a realm database or Android console
	 *
	 * @param tag used to identify the source of a log message.
	 * @param msg The message you would like logged.
	 * @param context
	 */
	public static void w(String tag, String msg, Context context) {


		if (debugFlag != LoggingStrategy.PRODUCTION) {

			if (debugFlag == LoggingStrategy.DEBUG) {
				LoggingOperations loggingOperations = new LoggingOperations(context);
				String id = UUID.randomUUID().toString();
				Logs logs = new Logs(id, formatter.get().format(new Date()), "[" + Level.WARN + "]" + tag, msg);
				loggingOperations.insertLogs(logs);
			}
			else if (debugFlag == LoggingStrategy.LOGCAT) {
				android.util.Log.w(tag, msg);
			}
			else if (debugFlag == LoggingStrategy.SOFT_LOGGING) {
				android.util.Log.w(tag, msg);
			}
		}
    }

	/**
	 * Implement log logic to be shown depending on its current state.
	 * <p>
	 * Send an ERROR log message to a realm database or Android console
	 *
	 * @param tag used to identify the source of a log message.
	 * @param msg The message you would like logged.
	 * @param context
	 */
	public static void e(String tag, String msg, Context context) {

		if (debugFlag != LoggingStrategy.PRODUCTION) {

			if (debugFlag == LoggingStrategy.DEBUG) {
				LoggingOperations loggingOperations = new LoggingOperations(context);
				String id = UUID.randomUUID().toString();
				Logs logs = new Logs(id, formatter.get().format(new Date()), "[" + Level.ERROR + "]" + tag, msg);
				loggingOperations.insertLogs(logs);
			}
			else if (debugFlag == LoggingStrategy.LOGCAT) {
				android.util.Log.e(tag, msg);
			}
			else if (debugFlag == LoggingStrategy.SOFT_LOGGING) {
				android.util.Log.e(tag, msg);
			}
		}
    }

	/**
	 * Implement log logic to be shown depending on its current state.
	 * <p>
	 * Send an VERBOSE log message to a realm database or Android console
	 *
	 * @param tag used to identify the source of a log message.
	 * @param msg The message you would like logged.
	 * @param context
	 */
	public static void v(String tag, String msg, Context context) {

		if (debugFlag != LoggingStrategy.PRODUCTION) {

			if (debugFlag == LoggingStrategy.DEBUG) {
				LoggingOperations loggingOperations = new LoggingOperations(context);
				String id = UUID.randomUUID().toString();
				Logs logs = new Logs(id, formatter.get().format(new Date()), "[" + Level.VERBOSE + "]" + tag, msg);
				loggingOperations.insertLogs(logs);
			}
			else if (debugFlag == LoggingStrategy.LOGCAT) {
				android.util.Log.v(tag, msg);
			}
			else if (debugFlag == LoggingStrategy.SOFT_LOGGING) {
				android.util.Log.v(tag, msg);
			}
		}
    }
	
	/**
	 * Send an ERROR log message and log the exception to the Android console
	 *
	 * @param tag used to identify the source of a log message.
	 * @param msg The message you would like logged.
	 * @param throwable The throwable message you would like logged.
	 */
	public static void e(String tag, String msg, Throwable throwable) {
		// This overload ignores debugFlag, so it reaches logcat even in PRODUCTION and is never
		// stored in the database.
		android.util.Log.e(tag, msg, throwable);
    }
	
}
