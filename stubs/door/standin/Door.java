// Stand-in for a door device's logic, which can't be had: it reads the open command the app sends
// and answers it. BluetoothDoor and WifiDoor carry it over Bluetooth and over the Wi-Fi gateway.
package standin;

import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;

import java.nio.charset.StandardCharsets;

public class Door {

	private final String fid;

	public Door(String fid) {
		this.fid = fid;
	}

	/**
	 * Answers an open command (CMD_OPEN and the FID): opened ('0') for the FID this door serves,
	 * refused ('1') for any other. The answer is CMD_RESULT, the result and this door's FID.
	 */
	public byte[] answer(byte[] command, int length) {
		boolean opened = length > 1 && command[0] == JniOpenDoorProtocol.CMD_OPEN
				&& fid.equals(new String(command, 1, length - 1, StandardCharsets.US_ASCII));
		return ((char) JniOpenDoorProtocol.CMD_RESULT + (opened ? "0" : "1") + fid)
				.getBytes(StandardCharsets.US_ASCII);
	}
}
