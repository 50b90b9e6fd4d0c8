/*
 * Contract that each transport implements to take a program string, an optional result listener
 * and an auto-connect limit.
 */
package com.talvelio.api.lling;

public interface OpenDoorImpl {
	void openDoor(String opendoorprogram, OpenDoorResultListener listener, int maxAutoConn);
}
