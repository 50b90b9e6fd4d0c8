/*
 * Bluetooth implementation of the open-door contract. Each openDoor call starts a new
 * OpenDoorRunnable thread and wraps the caller's listener in an inner adapter. The adapter
 * forwards every result and counts successes in a field shared by all requests made through the
 * one helper.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.Context;

import com.talvelio.api.lling.OpenDoorImpl;
import com.talvelio.api.lling.OpenDoorResultListener;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.ZLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenDoorForBluetoothHelper implements OpenDoorImpl {
	private static final String TAG = "OpenDoorForBluetoothHelper";

	static {
		ZLog.setDebug(TAG, true);
	}

	private static OpenDoorForBluetoothHelper instance = null;
	private ExecutorService pool = null;
	private Context context = null;

	private OpenDoorForBluetoothHelper(Context context) {
		this.context = context;
		this.pool = Executors.newSingleThreadExecutor();
	}

	/**
	 * Double-checked lazy creation: the first non-null context builds the instance, and later
	 * contexts are ignored. With no instance and a null context it returns null.
	 */
	public static OpenDoorForBluetoothHelper getSingle(Context context) {
		if (instance == null && context != null) {
			synchronized (OpenDoorForBluetoothHelper.class) {
				if (instance == null && context != null)
					instance = new OpenDoorForBluetoothHelper(context);
			}
		}
		return instance;
	}

	/**
	 * Synchronized only around starting the thread. The door operation runs on that thread, so
	 * this method returns at once.
	 */
	@Override
	public synchronized void openDoor(String openDoorProgram,
			OpenDoorResultListener openDoorListener, int maxAutoConn) {
		new OpenDoorRunnable(this.context, openDoorProgram,
				new OniZhihuichengBtStateListener(openDoorListener), maxAutoConn).start();
	}

	/**
	 * Counts RS_OD_SUCCESS results across every request made through this helper.
	 */
	private int successSum = 0;

	private class OniZhihuichengBtStateListener implements OnBTStateListener {

		private OpenDoorResultListener openDoorListener = null;

		public OniZhihuichengBtStateListener(
				OpenDoorResultListener openDoorListener) {
			this.openDoorListener = openDoorListener;
		}

		@Override
		public void onMessage(int resultCode, String data) {
			// A null listener is allowed; results are then only counted and logged.
			if (this.openDoorListener != null)
				this.openDoorListener.onResult(resultCode, data);
			if (resultCode == Constants.RS_OD_SUCCESS)
				successSum++;
			ZLog.i(TAG, "共计成功：" + successSum);
		}

	}
	
}
