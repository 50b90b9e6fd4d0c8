/*
 * Routes an open-door request from the shared OpenDoorHelper to a transport-specific OpenDoorImpl.
 * Callers pass a Context to initConf first, then call one of the openDoor overloads. Each overload
 * fills in a missing listener (null) or retry count (5) and ends in the four-argument version,
 * which checks the program string, picks the Wi-Fi or Bluetooth helper and hands the request on.
 */
package com.talvelio.api.lling;

import android.content.Context;
import android.text.TextUtils;

import com.talvelio.api.lling.bluetooth.OpenDoorForBluetoothHelper;
import com.talvelio.api.lling.wifi.OpenDoorForWifiHelper;

public class OpenDoorHelper {

	public final static int OPENDOOR_TYPE_WIFI = 1;
	public final static int OPENDOOR_TYPE_BLUETOOTH = 2;

	private final static OpenDoorHelper instance = new OpenDoorHelper();

	/**
	 * Replaced on every openDoor call, so it holds the transport chosen by the latest request.
	 */
	private static OpenDoorImpl openDoorImpl = null;

	private Context context = null;
	private final static int DEFAULT_AUTOCONN = 5;

	private OpenDoorHelper() {
	}

	public static OpenDoorHelper getSingle() {
		return instance;
	}

	/**
	 * Must run before openDoor, because the transport helpers are created with the stored context.
	 */
	public void initConf(Context context) throws NullPointerException {
		if (context == null)
			throw new NullPointerException(
					"function initConf for params:Context is null!");
		this.context = context;
	}

	public void openDoor(int opendoortype, String opendoorprogram)
			throws NullPointerException {
		openDoor(opendoortype, opendoorprogram, null);
	}

	public void openDoor(final int opendoortype, final String opendoorprogram,
			final int maxAutoConn) {
		openDoor(opendoortype, opendoorprogram, null, maxAutoConn);
	}

	public void openDoor(int opendoortype, String opendoorprogram,
			OpenDoorResultListener listener) {
		openDoor(opendoortype, opendoorprogram, listener, DEFAULT_AUTOCONN);
	}

	public void openDoor(final int opendoortype,
			final String opendoorprogram,
			OpenDoorResultListener openDoorListener,
			final int maxAutoConn) throws NullPointerException {

		if (TextUtils.isEmpty(opendoorprogram))
			throw new NullPointerException(
					"function openDoor for params:program is null!");

		// Only type 1 selects Wi-Fi; 2 and any other value, such as 0, go to Bluetooth.
		switch (opendoortype) {
		case OPENDOOR_TYPE_WIFI:
			openDoorImpl = OpenDoorForWifiHelper.getSingle(context);
			break;
		default:
			openDoorImpl = OpenDoorForBluetoothHelper.getSingle(context);
			break;
		}

		// The Bluetooth helper returns null when it has not been created yet and the context is
		// null. So without initConf the request is dropped with no error.
		if (openDoorImpl != null)
			openDoorImpl.openDoor(opendoorprogram, openDoorListener, maxAutoConn);
	}
}
