package com.talvelio.ddkm.protocol;

/**
 * Builds the open-door command and reads a door's reply. Frames are ASCII: the command is
 * CMD_OPEN followed by the FID; the reply is CMD_RESULT, one result digit (0 = opened) and the
 * door's FID.
 */
public class JniOpenDoorProtocol {

	public static final byte CMD_OPEN = '1';
	public static final byte CMD_RESULT = '2';
	/** Result of a reply that is not a frame. */
	public static final int RESULT_INVALID = -1;

	/**
	 * Writes the command for the FID into out and returns its length, or 0 when there is no FID
	 * or out is too short.
	 */
	public static int BulidOpenDoorCMD(byte[] fid, int len, byte[] out) {
		if (fid == null || len <= 0 || len > fid.length || out == null || out.length < len + 1) {
			return 0;
		}
		out[0] = CMD_OPEN;
		System.arraycopy(fid, 0, out, 1, len);
		return len + 1;
	}

	/**
	 * Reads a reply; anything else gives RESULT_INVALID with no FID.
	 */
	public static OpenDoorResult HandlerCMD(byte[] data, int len) {
		if (data == null || len < 2 || len > data.length || data[0] != CMD_RESULT
				|| data[1] < '0' || data[1] > '9') {
			return new OpenDoorResult(0, RESULT_INVALID, null);
		}
		return new OpenDoorResult(CMD_RESULT, data[1] - '0', new String(data, 2, len - 2));
	}
}
