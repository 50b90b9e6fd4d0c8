/*
 * Forwards any subject change to an Android Handler as an empty message with a fixed what code, so
 * the handler's thread reacts to the change.
 */
package com.pelnovik.observer;

import android.os.Handler;
import android.os.Message;

import com.pelnovik.util.NLog;

public class NotificationObserver extends ZhihuichengObserverAbstract {
	private final static String TAG = NotificationObserver.class.getSimpleName();
	static {
		NLog.setDebug(TAG, true);
	}
	private Handler handler = null;
	private int what = 0;
	
	
	public NotificationObserver(Handler handler, int what) {
		this.handler = handler;
		this.what = what;
	}

	@Override
	public void update(Object event) {
		// The event argument is ignored, and the handler must not be null.
		Message msg = handler.obtainMessage(what);
		if (msg != null) {
			msg.sendToTarget();
		}
	}
}
