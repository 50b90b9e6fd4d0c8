package com.talvelio.api.lling.bluetooth;

/**
 * Callback that receives a Bluetooth open-door result code with optional data, such as the door
 * ID.
 */
public interface OnBTStateListener {
	public void onMessage(int resultCode, String data);
}
