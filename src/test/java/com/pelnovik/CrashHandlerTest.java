/*
 * Checks that CrashHandler, once installed, writes an uncaught exception to the "CrashHandler" log
 * tag and then passes the same exception to the default handler that was set before it. init is
 * called twice, and exactly one hand-off is expected, so a second init must not wrap the handler
 * around itself.
 */
package com.pelnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pelnovik.crash.CrashHandler;
import com.pelnovik.util.NLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** An exception nothing caught is recorded and handed on. */
public class CrashHandlerTest extends AppTestBase {

	@Test
	public void uncaughtExceptionIsRecordedAndHandedOn() throws Exception {
		List<Throwable> handedOn = new CopyOnWriteArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		// The crash log line is expected only while UI_DEBUG is on. The finally block turns it off
		// again so later tests see the default.
		NLog.UI_DEBUG = true;
		try {
			CrashHandler.getInstance().init(app());
			CrashHandler.getInstance().init(app());
			IllegalStateException crash = new IllegalStateException("boom");
			Thread thread = new Thread(() -> {
				throw crash;
			});
			thread.start();
			// join() returns only after the thread's uncaught-exception handling has run, so the
			// list and the log can be read straight away.
			thread.join();
			assertEquals(1, handedOn.size());
			assertSame(crash, handedOn.get(0));
			assertSame(crash, ShadowLog.getLogsForTag("CrashHandler").get(0).throwable);
		} finally {
			NLog.UI_DEBUG = false;
			Thread.setDefaultUncaughtExceptionHandler(null);
			CrashHandler.getInstance().init(app());
		}
	}
}
