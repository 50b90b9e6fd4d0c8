package com.talvelio.ddkm.protocol;

/**
 * A door's answer as JniOpenDoorProtocol.HandlerCMD reads it.
 */
public class OpenDoorResult {

	private int cmdType;
	private int result;
	private String fid;

	public OpenDoorResult(int cmdType, int result, String fid) {
		this.cmdType = cmdType;
		this.result = result;
		this.fid = fid;
	}

	public int getCmdType() {
		return cmdType;
	}

	/** 0 when the door opened. */
	public int getResult() {
		return result;
	}

	public String getfid() {
		return fid;
	}
}
