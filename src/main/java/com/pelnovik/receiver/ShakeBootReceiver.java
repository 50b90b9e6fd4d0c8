/*
 * Starts the shake service whenever a broadcast reaches this receiver, and turns on debug logging
 * for its tag when the class loads.
 */
package com.pelnovik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelnovik.activity.SenSorService;
import com.pelnovik.util.NLog;

public class ShakeBootReceiver extends BroadcastReceiver{
	public static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	private static final String TAG = "BootBroadcastReceiver";
	
	static
	{
		NLog.setDebug(TAG, true);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NLog.i(TAG, "talvelio ShakeBootReceiver onReceive");
		Intent bootStartIntent = new Intent(SenSorService.ACTION_SHAKE_START);
		context.startService(bootStartIntent);
	}
}
