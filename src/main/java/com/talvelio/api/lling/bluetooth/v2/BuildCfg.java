package com.talvelio.api.lling.bluetooth.v2;

/**
 * 蓝牙开门的编译开关
 */
public class BuildCfg {
	/** The owner's key carries the door's MAC, so the door is reached at that fixed address. */
	public static final boolean SCAN_Mode_FixMAC = true;
	/** Connects without pairing first. */
	public static final boolean AUTOBOUND = false;
}
