/*
 * Notifies all registered observers of a change, then writes an info log entry; debug logging for
 * its tag is switched on when the class loads.
 */
package com.pelnovik.subject;

import com.pelnovik.util.NLog;

public class NotificationSubject extends ZhihuichengSubjectAbstract {
	private static final String TAG = "NotificationSubject"; 
	
	static
	{
		NLog.setDebug(TAG, true);
	}
	
	@Override
	public void onChange(Object lastTimeString){
		super.onChange(lastTimeString);
		NLog.i(TAG, "onChange");
	}
}
