/*
 * Checks the door SDK: that talveLioEncryptUtils.decode undoes encrypt, that UserInfo writes a
 * Bluetooth MAC with colons, that OpenDoorHelper picks Wi-Fi or Bluetooth by type, and that
 * JniOpenDoorProtocol builds the open command and rejects anything that is no reply frame.
 */
package com.talvelio.api.lling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import apphost.AppHost;

import com.pelnovik.AppTestBase;
import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;
import com.talvelio.ddkm.protocol.OpenDoorResult;
import com.talvelio.encrypt.talveLioEncryptUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import standin.BluetoothDoor;

/** The rules of the door SDK: its key, its MAC format, its choice of way and its protocol. */
public class DoorSdkTest extends AppTestBase {

	/**
	 * 26 characters long; it is both the FID inside the keys and the one the installed door
	 * serves.
	 */
	private static final String DOOR_FID = "00000000000000000104005006";

	@Test
	public void keyDecodesToWhatWasEncoded() {
		String key = "{\"FID\":\"" + DOOR_FID + "\",\"BT_MAC\":\"00:11:22:33:44:55\"}";
		assertEquals(key, talveLioEncryptUtils.decode(talveLioEncryptUtils.encrypt(key)));
	}

	@Test
	public void macIsWrittenWithColonsOnlyFromTwelveCharacters() {
		// Twelve characters get a colon after every two; a colon form is kept as is; ten
		// characters give null.
		assertEquals("00:11:22:33:44:55", new UserInfo("{\"BT_MAC\":\"001122334455\"}").getDeviceMac());
		assertEquals("00:11:22:33:44:55", new UserInfo("{\"BT_MAC\":\"00:11:22:33:44:55\"}").getDeviceMac());
		assertNull(new UserInfo("{\"BT_MAC\":\"0011223344\"}").getDeviceMac());
	}

	/**
	 * Builds a key as the SDK reads it: a JSON object of FID, Wi-Fi and Bluetooth names and
	 * passwords and BT_MAC, encrypted.
	 */
	private static String program(String fid, String mac) throws Exception {
		return talveLioEncryptUtils.encrypt(new JSONObject().put("FID", fid).put("WIFI_SSID", "door-9")
				.put("WIFI_PWD", "12345678").put("BT_NAME", "door-9").put("BT_PWD", "1234")
				.put("BT_MAC", mac).toString());
	}

	@Test
	public void helperRefusesAnEmptyProgramAndPicksTheWayByType() throws Exception {
		OpenDoorHelper helper = OpenDoorHelper.getSingle();
		helper.initConf(app());
		try {
			// An empty program must end in a NullPointerException; reaching fail() means it was
			// accepted.
			helper.openDoor(OpenDoorHelper.OPENDOOR_TYPE_WIFI, "");
			fail();
		} catch (NullPointerException expected) {
		}
		List<Integer> results = new CopyOnWriteArrayList<>();
		// no Wi-Fi network of the key's name is in range: the Wi-Fi way reports no connection
		helper.openDoor(OpenDoorHelper.OPENDOOR_TYPE_WIFI, program(DOOR_FID, "00:11:22:33:44:99"),
				(result, code) -> results.add(result));
		assertTrue(AppHost.idleUntil(() -> results.size() == 1, 5000));
		assertEquals(Integer.valueOf(4), results.get(0));

		// any other type goes by Bluetooth, where the door answers
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		BluetoothDoor.install("00:11:22:33:44:99", DOOR_FID);
		// Type 3 is just some type other than OPENDOOR_TYPE_WIFI; the door installed at the key's
		// MAC makes the result 1, within 10000 ms.
		helper.openDoor(3, program(DOOR_FID, "00:11:22:33:44:99"), (result, code) -> results.add(result));
		assertTrue(AppHost.idleUntil(() -> results.size() == 2, 10000));
		assertEquals(Integer.valueOf(1), results.get(1));
	}

	@Test
	public void replyThatIsNoFrameIsNoOpening() {
		byte[] command = new byte[256];
		int length = JniOpenDoorProtocol.BulidOpenDoorCMD(DOOR_FID.getBytes(), DOOR_FID.length(), command);
		// The command is one command byte followed by the 26 FID bytes, so its length is 27.
		assertEquals(DOOR_FID.length() + 1, length);
		// Fed back as if it were a reply, the open command itself is no result frame:
		// RESULT_INVALID with no FID.
		OpenDoorResult notAReply = JniOpenDoorProtocol.HandlerCMD(command, length);
		assertEquals(JniOpenDoorProtocol.RESULT_INVALID, notAReply.getResult());
		assertNull(notAReply.getfid());
		OpenDoorResult garbage = JniOpenDoorProtocol.HandlerCMD("2x".getBytes(), 2);
		assertEquals(JniOpenDoorProtocol.RESULT_INVALID, garbage.getResult());
	}
}
