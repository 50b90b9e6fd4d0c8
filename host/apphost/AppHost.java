// Android's part, with Robolectric as the app's host: binds and starts the app's services, runs
// the main looper, opens the screens the app starts, and ends the process between runs.
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.DaoManager;
import com.pelnovik.activity.BindpnActivity;
import com.pelnovik.activity.SenSorService;
import com.pelnovik.db.talveLioDataHelper;
import com.pelnovik.util.SysExitUtil;
import com.pelnovik.websocket.WebsocketConnService;
import com.pelnovik.websocket.talveLioWSClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public final class AppHost {

	private static ServiceController<SenSorService> sensorService = null;
	private static int startId = 0;

	private AppHost() {
	}

	/**
	 * Creates the real WebsocketConnService and answers the app's bindService with it, as the
	 * system would, before any screen asks.
	 */
	public static void bindWebsocketService() {
		Application app = RuntimeEnvironment.getApplication();
		WebsocketConnService service = Robolectric.buildService(WebsocketConnService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, WebsocketConnService.class), service.new MyBindlers());
		service.onBind(new Intent("com.pelnovik.websocket.new.WEBSOCKET"));
	}

	/**
	 * Delivers the start requests the app made to SenSorService as Android does: a start creates
	 * the service if none runs, and a service that stopped itself is destroyed, so the next start
	 * creates it anew. Returns the service that got the last start, else the running one.
	 */
	public static SenSorService deliverServiceStarts() {
		Application app = RuntimeEnvironment.getApplication();
		SenSorService started = sensorService == null ? null : sensorService.get();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
					: info == null ? null : info.serviceInfo.name;
			if (!SenSorService.class.getName().equals(name)) {
				continue;
			}
			if (sensorService == null) {
				sensorService = Robolectric.buildService(SenSorService.class, intent).create();
			}
			started = sensorService.withIntent(intent).startCommand(0, ++startId).get();
			if (shadowOf(started).isStoppedBySelf()) {
				sensorService.destroy();
				sensorService = null;
			}
		}
		return started;
	}

	/** Runs what was posted to the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, its clock following real time, and the app's service starts until the
	 * condition holds.
	 */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.nanoTime() + timeoutMs * 1000000;
		while (true) {
			idle();
			deliverServiceStarts();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.nanoTime() > end) {
				return false;
			}
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** True once the app's long connection to the property server is open. */
	public static boolean connected() {
		Object client = staticField(WebsocketConnService.class, "wsClient");
		return client != null && ((WebSocketClient) client).isOpen();
	}

	/** Opens the screen that the given one started last, or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T nextScreen(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Ends the app's process as Android would: closes its long connection without a reconnect,
	 * stops its timers and drops the singletons that held the old Application.
	 */
	public static void endProcess() {
		Object client = staticField(WebsocketConnService.class, "wsClient");
		boolean open = client != null && ((WebSocketClient) client).isOpen();
		long stable = System.nanoTime();
		while (client != null) {
			setField(client, talveLioWSClient.class, "stateChangeListener", null);
			if (open) {
				break;
			}
			// a closed connection reconnects after a second: wait until no new client comes
			sleep(50);
			Object now = staticField(WebsocketConnService.class, "wsClient");
			if (now != client) {
				client = now;
				stable = System.nanoTime();
			} else if (System.nanoTime() - stable > 1200000000L) {
				break;
			}
		}
		// the connection's own thread sees this, closes its client and ends
		setField(null, WebsocketConnService.class, "isRunning", false);
		sleep(150);
		cancel(staticField(WebsocketConnService.class, "heartBeatTimer"));
		cancel(staticField(BindpnActivity.class, "authTimer"));
		Object countdown = staticField(BindpnActivity.class, "authTimerTask");
		if (countdown != null) {
			((BindpnActivity.AuthTimerTask) countdown).isRun(false);
		}
		setField(null, BindpnActivity.class, "sumTime", 60);
		setField(null, SenSorService.class, "isScreenOn", true);
		for (String[] single : new String[][] {
				{ "com.pelnovik.websocket.WebsocketConnService", "wsClient" },
				{ "com.pelnovik.websocket.WebsocketConnService", "heartBeatTimer" },
				{ "com.pelnovik.websocket.WebsocketPackHandler", "instance" },
				{ "com.pelnovik.websocket.WebsocketPackHandler", "wsManager" },
				{ "com.pelnovik.websocket.WSLongConnectManager", "instance" },
				{ "com.pelnovik.db.NotificationDao", "instance" },
				{ "com.pelnovik.util.SoundPoolHandler", "instance" },
				{ "com.pelnovik.activity.BindpnActivity", "authTimer" },
				{ "com.pelnovik.activity.BindpnActivity", "authTimerTask" },
				{ "com.talvelio.api.lling.bluetooth.OpenDoorForBluetoothHelper", "instance" },
				{ "com.talvelio.api.lling.bluetooth.v2.MyRoot", "instance" },
				{ "com.talvelio.api.lling.wifi.OpenDoorForWifiHelper", "instance" },
				{ "com.talvelio.api.lling.wifi.WifiAdmin", "instance" } }) {
			try {
				setField(null, Class.forName(single[0]), single[1], null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		try {
			OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), talveLioDataHelper.class).close();
		} catch (RuntimeException e) {
			// no database was opened
		}
		OpenHelperManager.setHelper(null);
		setField(null, OpenHelperManager.class, "instanceCount", 0);
		DaoManager.clearCache();
		SysExitUtil.activityList.clear();
		sensorService = null;
		startId = 0;
	}

	private static void cancel(Object timer) {
		if (timer != null) {
			((Timer) timer).cancel();
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static Object staticField(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void setField(Object target, Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
