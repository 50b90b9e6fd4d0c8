package com.talvelio.api.lling;

/**
 * Hears how an open-door request ended: 1 opened, 2 refused, 3 error, 4 no connection, 5 no door
 * found. deviceCode is the door's FID when it answered.
 */
public interface OpenDoorResultListener {
	void onResult(int result, String deviceCode);
}
