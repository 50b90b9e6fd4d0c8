package com.talvelio.api.lling.demo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import apphost.AppHost;

import com.pelnovik.AppTestBase;
import com.pelnovik.R;
import com.talvelio.encrypt.talveLioEncryptUtils;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import standin.BluetoothDoor;
import standin.WifiDoor;

/** The door SDK's demo opens a door by Wi-Fi and by Bluetooth and reports each result. */
public class DemoTest extends AppTestBase {

	private static boolean reported(String text) {
		return AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000);
	}

	/** The key the demo opens with. */
	private static JSONObject key(MainActivity demo) throws Exception {
		return new JSONObject(talveLioEncryptUtils.decode(demo.encryptedPack));
	}

	/** Puts the key's network in range of the phone, with the loopback as its gateway. */
	private WifiManager inRange(MainActivity demo) throws Exception {
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(
				key(demo).getString("WIFI_SSID"), "00:0e:0e:00:00:01", "[WPA2-PSK]", -40, 2412)));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007F;
		shadowOf(wifi).setDhcpInfo(dhcp);
		return wifi;
	}

	/** Once the app waits for the network, the phone joins it and Android tells the app. */
	private void joinWhenTheAppWaits(WifiManager wifi, String ssid) {
		Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		assertTrue(AppHost.idleUntil(() -> shadowOf(app()).hasReceiverForIntent(joined), 5000));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
		app().sendBroadcast(joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
	}

	@Test
	public void wifiButtonOpensTheGatewayDoor() throws Exception {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		WifiManager wifi = inRange(demo);
		WifiDoor door = new WifiDoor(key(demo).getString("FID"));
		door.start();
		try {
			demo.findViewById(R.id.but_getverification).performClick();
			joinWhenTheAppWaits(wifi, key(demo).getString("WIFI_SSID"));
			assertTrue(reported("当前共0,成功：1,失败：0"));
		} finally {
			door.stop(1000);
		}
	}

	@Test
	public void wifiButtonReportsAFailedConnectionAndEndsAfterADoorThatHangsUp() throws Exception {
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		WifiManager wifi = inRange(demo);
		AtomicBoolean hungUp = new AtomicBoolean();
		WifiDoor door = new WifiDoor(key(demo).getString("FID")) {
			@Override
			public void onMessage(WebSocket conn, ByteBuffer message) {
				hungUp.set(true);
				conn.close();
			}
		};
		door.start();
		try {
			// the network is in range but the phone never joins it: no door is reached
			demo.findViewById(R.id.but_getverification).performClick();
			assertTrue(reported("当前共0,成功：0,失败：1"));
			assertFalse(hungUp.get());

			// the door closes without an answer: the open command's connection ends
			demo.findViewById(R.id.but_getverification).performClick();
			joinWhenTheAppWaits(wifi, key(demo).getString("WIFI_SSID"));
			assertTrue(AppHost.idleUntil(hungUp::get, 5000));
			assertTrue(AppHost.idleUntil(() -> threads("WEBSOCKET_TALVELIO") == 0, 7000));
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
