package com.pelnovik;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;
import android.widget.Toast;

import apphost.AppHost;

import com.pelnovik.activity.BindpnActivity;
import com.pelnovik.application.ZhihuichengApplication;
import com.pelnovik.db.NotificationDao;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;
import com.pelnovik.util.Constants;
import com.talvelio.encrypt.talveLioEncryptUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.PropertyServer;

/** The app under Robolectric, its process ended after each test, and the property server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String CODE = "135790";
	protected static final String FID = "00000000000000000102012005";
	protected static final String MAC = "00:11:22:33:44:55";

	protected RecordingServer server;

	/** The property server stand-in, keeping every pack it gets and, apart, its R. */
	protected static class RecordingServer extends PropertyServer {
		final List<String> received = new CopyOnWriteArrayList<>();
		final List<String> messages = new CopyOnWriteArrayList<>();
		volatile boolean answering = true;

		RecordingServer() throws Exception {
			super(Constants.WEBSOCKET_PORT, DATA_FILE);
		}

		@Override
		public void onMessage(WebSocket conn, String message) {
			messages.add(message);
			try {
				received.add(new JSONObject(message).getString("R"));
			} catch (JSONException e) {
				received.add(message);
			}
			if (answering) {
				super.onMessage(conn, message);
			}
		}
	}

	/** The server stand-in runs for every test, and the app's service is bound as Android would. */
	@Before
	public void startProcess() throws Exception {
		server = new RecordingServer();
		server.start();
		AppHost.bindWebsocketService();
	}

	@After
	public void endProcess() throws Exception {
		AppHost.endProcess();
		server.stop(1000);
	}

	protected ZhihuichengApplication app() {
		return (ZhihuichengApplication) RuntimeEnvironment.getApplication();
	}

	/** Opens the binding screen as the activation-code screen does, with this code. */
	protected BindpnActivity bindScreen(String code) {
		Intent intent = new Intent(app(), BindpnActivity.class).putExtra("activationcode", code);
		return Robolectric.buildActivity(BindpnActivity.class, intent).setup().get();
	}

	/** Waits for the app's long connection to the property server. */
	protected void connect() {
		assertTrue(AppHost.idleUntil(AppHost::connected, 10000));
	}

	/** Stores a default owner whose key names the door at MAC serving FID. */
	protected void addOwner() throws Exception {
		JSONObject key = new JSONObject().put("FID", FID).put("WIFI_SSID", "door-1")
				.put("WIFI_PWD", "12345678").put("BT_NAME", "door-1").put("BT_PWD", "1234")
				.put("BT_MAC", MAC);
		Owners owners = new Owners(FID, "张三");
		owners.setAreaName("阳光花园");
		owners.setRc(CODE);
		owners.setPnnumber("13800000000");
		owners.setKey(talveLioEncryptUtils.encrypt(key.toString()));
		owners.setIsDefault(1);
		new OwnersDao(app()).addEntity(owners);
	}

	/** How many threads of this name run. */
	protected static long threads(String name) {
		return Thread.getAllStackTraces().keySet().stream().filter(thread -> name.equals(thread.getName())).count();
	}

	/** How many notices the app stores. */
	protected int notices() {
		Cursor cursor = NotificationDao.getSingle(app()).queryForCursorAll();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** The text of the latest toast, plain or on the app's own toast view. */
	protected static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		if (text == null && toast.getView() != null) {
			TextView view = toast.getView().findViewById(R.id.tv_toast_content);
			text = view == null ? null : view.getText().toString();
		}
		return text;
	}

	/** Runs the app until a toast with this string resource shows. */
	protected boolean waitToast(int resId) {
		String text = app().getString(resId);
		return AppHost.idleUntil(() -> text.equals(toast()), 15000);
	}
}
