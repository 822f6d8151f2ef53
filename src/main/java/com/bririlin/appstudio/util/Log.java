/*
 * Wraps android.util.Log so that most methods replace a null message with a fixed placeholder, and
 * every variant given a Throwable also sends the message plus stack trace as a Crashlytics log
 * line when the Crashlytics flag in Constants is set. The set* methods attach key/value pairs to
 * Crashlytics and echo them to logcat, and the issue and page helpers use them to record what is
 * being viewed. Methods that read the Crashlytics flag force Constants to initialize, so they must
 * not run before the application instance is ready.
 */
package com.bririlin.appstudio.util;

import com.crashlytics.android.Crashlytics;
import com.bririlin.appstudio.db.Issue;
import com.bririlin.appstudio.db.Page;

public class Log {

	/**
	 * Key names under which logIssueView and logPageView record the current issue and page.
	 */
	private static final String KEY_ISSUE_IDENTIFIER = "issue.identifier";
	private static final String KEY_ISSUE_TITLE = "issue.title";
	private static final String KEY_ISSUE_SUBTITLE = "issue.subtitle";
	private static final String KEY_ISSUE_PUBLISHED_DATE = "issue.published.date";
	private static final String KEY_PAGE_IDENTIFIER = "page.identifier";
	private static final String KEY_PAGE_INDEX = "page.index";

	/**
	 * Resolves to "Log"; used as the logcat tag for every set* echo.
	 */
	private static final String TAG = Log.class.getSimpleName();

	/**
	 * Substitutes a fixed placeholder for a null message so logcat output always has text;
	 * non-null messages, empty ones included, pass through unchanged.
	 */
	public static String getMessage(String msg) {
		return msg == null ? "No message provided" : msg;
	}

	public static int v(String tag, String msg) {
		return android.util.Log.v(tag, getMessage(msg));
	}

	/**
	 * Throwable variants first send a Crashlytics line and then log locally; the plain
	 * two-argument forms never reach Crashlytics.
	 */
	public static int v(String tag, String msg, Throwable tr) {
		logToCrashlytics(msg, tr);
		return android.util.Log.v(tag, getMessage(msg), tr);
	}

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, getMessage(msg));
	}

	public static int d(String tag, String msg, Throwable tr) {
		logToCrashlytics(msg, tr);
		return android.util.Log.d(tag, getMessage(msg), tr);
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, getMessage(msg));
	}

	public static int i(String tag, String msg, Throwable tr) {
		logToCrashlytics(msg, tr);
		return android.util.Log.i(tag, getMessage(msg), tr);
	}

	public static int w(String tag, String msg) {
		return android.util.Log.w(tag, getMessage(msg));
	}

	public static int w(String tag, String msg, Throwable tr) {
		logToCrashlytics(msg, tr);
		return android.util.Log.w(tag, getMessage(msg), tr);
	}

	public static int w(String tag, Throwable tr) {
		// Passes an empty message, so the Crashlytics line is just a newline followed by the stack
		// trace.
		logToCrashlytics("", tr);
		return android.util.Log.w(tag, tr);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, getMessage(msg));
	}

	public static int e(String tag, String msg, Throwable tr) {
		logToCrashlytics(msg, tr);
		return android.util.Log.e(tag, msg, tr);
	}

	/**
	 * Does nothing unless ENABLE_CRASHLYTICS is set; with a null Throwable only the message is
	 * sent.
	 */
	private static void logToCrashlytics(String msg, Throwable tr) {
		if (Constants.ENABLE_CRASHLYTICS) {
			String stackTrace = "";
			if (tr != null) {
				stackTrace = android.util.Log.getStackTraceString(tr);
				if (stackTrace != null && stackTrace.length() > 0) {
					// Separates the trace from the message with a newline only when there is a
					// trace, so a message alone is sent with no trailing line break.
					stackTrace = "\n" + stackTrace;
				}
			}
			// String concatenation turns a null message into the text null here, since getMessage
			// is not applied on this path.
			Crashlytics.log(msg + stackTrace);
		}
	}

	/**
	 * Each setter records the pair in Crashlytics only when the flag is on, but always echoes it
	 * to logcat at info level as key - value, for example issue.title - Spring.
	 */
	public static void setString(String key, String val) {
		if (Constants.ENABLE_CRASHLYTICS) {
			Crashlytics.setString(key, val);
		}
		android.util.Log.i(TAG, key + " - " + val);
	}

	public static void setBoolean(String key, boolean val) {
		if (Constants.ENABLE_CRASHLYTICS) {
			Crashlytics.setBool(key, val);
		}
		android.util.Log.i(TAG, key + " - " + val);
	}

	public static void setDouble(String key, double val) {
		if (Constants.ENABLE_CRASHLYTICS) {
			Crashlytics.setDouble(key, val);
		}
		android.util.Log.i(TAG, key + " - " + val);
	}

	public static void setFloat(String key, float val) {
		if (Constants.ENABLE_CRASHLYTICS) {
			Crashlytics.setFloat(key, val);
		}
		android.util.Log.i(TAG, key + " - " + val);
	}

	public static void setInteger(String key, int val) {
		if (Constants.ENABLE_CRASHLYTICS) {
			Crashlytics.setInt(key, val);
		}
		android.util.Log.i(TAG, key + " - " + val);
	}

	/**
	 * Writes four keys through setString, so each one also reaches logcat; the issue and its
	 * publishedDate must be non-null, or the field access or toString throws.
	 */
	public static void logIssueView(Issue issue) {
		Log.setString(KEY_ISSUE_IDENTIFIER, issue.identifier);
		Log.setString(KEY_ISSUE_TITLE, issue.title);
		Log.setString(KEY_ISSUE_SUBTITLE, issue.subtitle);
		Log.setString(KEY_ISSUE_PUBLISHED_DATE, issue.publishedDate.toString());
	}

	public static void logPageView(Page page, int pageIndex) {
		// Unlike logIssueView, this writes straight to Crashlytics and logs nothing locally, so
		// with Crashlytics off it has no effect.
		if (Constants.ENABLE_CRASHLYTICS) {
			Crashlytics.setString(KEY_PAGE_IDENTIFIER, page.identifier);
			Crashlytics.setInt(KEY_PAGE_INDEX, pageIndex);
		}
	}
}
