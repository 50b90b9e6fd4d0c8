/*
 * Broadcast receiver whose onReceive ignores every intent, so a delivered broadcast has no effect.
 */
package com.talvelio.api.lling.demo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用于接受开门结果处理
 *
 */
public class OpenResultReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent result) {
		
	}
}
