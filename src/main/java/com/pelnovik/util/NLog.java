package com.pelnovik.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Wraps android.util.Log so output depends on UI_DEBUG and a per-tag switch. Each method returns 0
 * when nothing is written, and otherwise the result of the Log call.
 */
public final class NLog {
	/**
	 * This is the master switch. While it is false nothing is logged, isLoggable returns false and
	 * getStackTraceString returns null.
	 */
	public static boolean UI_DEBUG = false;

	/**
	 * Holds the per-tag switches. Entries survive changes to UI_DEBUG and stay until clearCache.
	 */
	private static Map<String, Boolean> map = new HashMap<String, Boolean>();

	/**
	 * True only when UI_DEBUG is on and the tag is mapped to true. A tag mapped to false stays
	 * silent.
	 */
	private static boolean isDebug(String tag) {
		boolean isDebug = false;
		if (UI_DEBUG) {
			if (map.containsKey(tag)) {
				isDebug = map.get(tag);
			} else {
				// An unknown tag is registered as enabled, but this call itself is not logged
				map.put(tag, true);
			}
		}
		return isDebug;
	}

	/**
	 * Works whether or not UI_DEBUG is on, so callers can set their tag in a static block before
	 * logging is enabled. The switch only matters once UI_DEBUG is true.
	 */
	public static void setDebug(String tag, boolean isTag) {
		if (map.containsKey(tag)) {
			boolean isTagOld = map.get(tag);
			if (isTagOld != isTag) {
				map.remove(tag);
				map.put(tag, isTag);
			}
		} else {
			map.put(tag, isTag);
		}
	}

	/**
	 * Drops every switch, including those set in static blocks. Each tag then starts logging again
	 * from its second call.
	 */
	public static void clearCache() {
		map.clear();
	}

	public static int v(String tag, String msg) {
		int print = 0;
		if (isDebug(tag)) {
			print = Log.v(tag, msg);
		}
		return print;
	}

	/**
	 * Send a {@link #println} at the {@link #VERBOSE} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int v(String tag, String msg, Throwable tr) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.v(tag, msg, tr);
		}
		return temp;
	}

	/**
	 * Send a {@link #println} at the {@link #DEBUG} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int d(String tag, String msg) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.d(tag, msg);
		}
		return temp;
	}

	/**
	 * Send a {@link #println} at the {@link #DEBUG} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int d(String tag, String msg, Throwable tr) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.d(tag, msg, tr);
		}
		return temp;
	}

	/**
	 * Send a {@link #println} at the {@link #INFO} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int i(String tag, String msg) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.i(tag, msg);
		}
		return temp;
	}

	/**
	 * Send a {@link #println} at the {@link #INFO} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int i(String tag, String msg, Throwable tr) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.i(tag, msg, tr);
		}
		return temp;
	}

	/**
	 * Send a {@link #println} at the {@link #WARN} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int w(String tag, String msg) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.w(tag, msg);
		}
		return temp;
	}

	/**
	 * Send a {@link #println} at the {@link #WARN} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int w(String tag, String msg, Throwable tr) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.w(tag, msg, tr);
		}
		return temp;
	}

	/**
	 * When the tag is off this answers false without asking Log.
	 */
	public static boolean isLoggable(String tag, int level) {
		boolean temp = false;
		if (isDebug(tag)) {
			temp = Log.isLoggable(tag, level);
		}
		return temp;
	}

	public static int w(String tag, Throwable tr) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.w(tag, tr);
		}
		return temp;
	}

	/**
	 * Send a {@link #println} at the {@link #ERROR} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	public static int e(String tag, String msg) {
		int temp = 0;
		// isDebug already requires UI_DEBUG, so errors are written for every tag once UI_DEBUG is
		// on, even a tag set to false. isDebug is still called so that unknown tags get
		// registered.
		if (isDebug(tag) || UI_DEBUG) {
			// Failures while writing are swallowed so that reporting an error never throws to the
			// caller.
			try {
				temp = Log.e(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * Send a {@link #println} at the {@link #ERROR} level.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identifies the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 * @param tr
	 *            An exception to log
	 */
	public static int e(String tag, String msg, Throwable tr) {
		int temp = 0;
		if (isDebug(tag) || UI_DEBUG) {
			try {
				temp = Log.e(tag, msg, tr);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return temp;
	}

	/**
	 * Handy function to get a loggable stack trace from a Throwable
	 * 
	 * @param tr
	 *            An exception to log
	 */
	public static String getStackTraceString(Throwable tr) {
		// Depends only on UI_DEBUG and not on any tag. Callers must accept null.
		if (UI_DEBUG) {
			return Log.getStackTraceString(tr);
		} else {
			return null;
		}
	}

	public static int println(int level, String tag, String msg) {
		int temp = 0;
		if (isDebug(tag)) {
			temp = Log.println(level, tag, msg);
		}
		return temp;
	}

}
