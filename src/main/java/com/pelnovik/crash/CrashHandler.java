package com.pelnovik.crash;

import android.content.Context;

import com.pelnovik.util.NLog;

/**
 * Records an exception that nothing else caught, then hands it on to the handler that was the
 * default before init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	static {
		NLog.setDebug(TAG, true);
	}

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler defaultHandler = null;
	private Context context = null;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Becomes the default uncaught-exception handler. Called again while it is the default, it keeps
	 * the handler it found before, so a crash is never handed back to itself.
	 */
	public void init(Context context) {
		this.context = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		NLog.e(TAG, "uncaught exception in thread " + thread.getName() + " of "
				+ context.getPackageName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
