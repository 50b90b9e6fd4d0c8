package com.talvelio.api.lling.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import apphost.AppHost;

import com.pelnovik.AppTestBase;
import com.pelnovik.R;
import com.talvelio.encrypt.talveLioEncryptUtils;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import standin.BluetoothDoor;
import standin.WifiDoor;

/** Job 26: the door SDK's demo opens a door by Wi-Fi and by Bluetooth and reports each result. */
public class DemoTest extends AppTestBase {

	private static boolean reported(String text) {
		return AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	/** The key the demo opens with. */
	private static JSONObject key(MainActivity demo) throws Exception {
		return new JSONObject(talveLioEncryptUtils.decode(demo.encryptedPack));
	}

	@Test
	public void wifiButtonOpensTheGatewayDoor() throws Exception {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
				key(demo).getString("WIFI_SSID"), "00:0e:0e:00:00:01", "[WPA2-PSK]", -40, 2412)));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F;
		shadowOf(wifi).setDhcpInfo(dhcp);
		WifiDoor door = new WifiDoor(key(demo).getString("FID"));
		door.start();
		try {
			demo.findViewById(R.id.but_getverification).performClick();
			assertTrue(reported("当前共0,成功：1,失败：0"));
		} finally {
			door.stop(1000);
		}
	}

	@Test
	public void bluetoothButtonOpensTheDoorAndReports() throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		BluetoothDoor.install(key(demo).getString("BT_MAC"), key(demo).getString("FID"));
		demo.findViewById(R.id.but_activation).performClick();
		try {
			assertTrue(reported("当前共1,成功：1,失败：0"));
		} finally {
			// the demo repeats every 8 s for 100 rounds: end its run here
			demo.testCount = 100;
		}
	}
}
