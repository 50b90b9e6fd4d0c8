/*
 * Runs as a foreground service that watches the accelerometer and, while the screen is on, treats
 * a fast enough change in acceleration as a shake. A shake vibrates the phone and asks
 * OpenDoorHelper to open the default owner's door over Bluetooth. onCreate decides whether
 * anything is registered: without a default owner it stops at once, otherwise it registers the
 * sensor listener and a screen on/off receiver whose flag gates shake detection. Results come back
 * through openDoorListener, which plays a sound and broadcasts a message.
 */
package com.pelnovik.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;

import com.pelnovik.R;
import com.pelnovik.application.ZhihuichengApplication;
import com.pelnovik.db.EventDao;
import com.pelnovik.model.Event;
import com.pelnovik.model.Owners;
import com.pelnovik.util.NLog;
import com.pelnovik.util.SoundPoolHandler;
import com.talvelio.api.lling.OpenDoorHelper;
import com.talvelio.api.lling.OpenDoorResultListener;
import com.talvelio.api.lling.utils.Constants;

public class SenSorService extends Service {
	private final static String TAG = "SenSorService";

	static {
		NLog.setDebug(TAG, false);
	}

	public static final String ACTION_SHAKE_START = "com.pelnovik.SERVICE_SENSOR";
	public static final String ACTION_SHAKE_STOP = "com.pelnovik.ACTION_LLING_SHAKE_STOP";
	
	/**
	 * Static, so the screen state outlives a single service instance; it starts true and only the
	 * screen receiver changes it.
	 */
	private static boolean isScreenOn = true;

	private SensorManager sensorManager;
	/**
	 * Starting at 0 makes the first interval the whole epoch time, so the first computed speed is
	 * near zero and is not taken as a shake.
	 */
	private long lastUpdateTime;
	/**
	 * Previous reading per axis, starting at 0 and replaced by isRock on every sample that gets
	 * past the screen check.
	 */
	private float lastX;
	private float lastY;
	private float lastZ;

	private Vibrator vibrator;
	private SoundPoolHandler sphs;
	private ZhihuichengApplication app = null;
	/**
	 * Set at creation, so no shake can open the door during the first 5 seconds the service runs.
	 */
	private long lastTime = System.currentTimeMillis();

	private static final int OPEN = 0;
	private WakeLockStateReceiver wakeLockStateReceiver = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NLog.i(TAG, "onCreate");
		sphs = SoundPoolHandler.getSingle(this);
		app = (ZhihuichengApplication) this.getApplication();
		eventDao = new EventDao(SenSorService.this);
		Notification notification = new Notification(); 
		notification.tickerText = "为保证使用摇一摇，请不要关闭";
		startForeground(100, notification);
		
		OpenDoorHelper.getSingle().initConf(this);
		// Without a default owner nothing is registered, so sensorManager and the receiver stay
		// null; onDestroy's null check and catch-all unregister must tolerate that.
		if (app.getDefaultOwners() == null) {
			this.stopSelf();
		} else {
			sensorManager = (SensorManager) this
					.getSystemService(Context.SENSOR_SERVICE);
			vibrator = (Vibrator) SenSorService.this
					.getSystemService(Context.VIBRATOR_SERVICE);
			if (sensorManager != null) {
				sensorManager.registerListener(sensorEventListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_GAME);
			}
			wakeLockStateReceiver = new WakeLockStateReceiver();
			registerWakeLockReceiver();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		NLog.i(TAG, "onLowMemory");
		Intent intent = new Intent("com.zhihuicheng.ddkm_BOOT_SHAKE");
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterWakeLockReceiver();
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		NLog.i(TAG, "onDestroy");
		// The owner is read again here: with one, the boot-shake action is broadcast; without one,
		// the id-100 notification from startForeground is cancelled.
		if(app.getDefaultOwners() != null){
			sendBootShakeBroadcast();
		}else{
			NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(100);
		}
	}
	
	private void sendBootShakeBroadcast() {
		Intent intent = new Intent("com.pelnovik.ddkm_BOOT_SHAKE");
		sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// the intent is null when the system restarts the sticky service
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_SHAKE_START.equals(action)) {
			flags = START_STICKY;
			NLog.i(TAG, "启动摇一摇服务!");
		} else if (ACTION_SHAKE_STOP.equals(action)) {
			NLog.i(TAG, "终止摇一摇服务!");
			flags = START_NOT_STICKY;
			// Stopping leads to onDestroy, where the owner check picks the broadcast or the
			// notification cancel; the value returned comes from the base class.
			this.stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}


	private SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			long currentUpdateTime = System.currentTimeMillis();
			long timeInterval = currentUpdateTime - lastUpdateTime;
			
			// Samples closer than 70 ms to the last accepted one are dropped before lastUpdateTime
			// moves, so the gap is measured from accepted samples only.
			if (timeInterval < 70) {
				return;
			}
			lastUpdateTime = currentUpdateTime;
			// Screen-off samples still advance lastUpdateTime but skip isRock, so lastX/Y/Z keep
			// the reading from before the screen went off.
			if (!isScreenOn) {
				return;
			}
			if (isRock(event, timeInterval)) {
				// At most one open per 5000 ms; shakes inside that window are ignored without
				// moving lastTime.
				if (System.currentTimeMillis() - lastTime >= 5000) {
					openDoor();
					Intent intent = new Intent();
					intent.setAction("com.pelnovik.sensor");
					sendBroadcast(intent);
					lastTime = System.currentTimeMillis();
				}
			}

		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	};

	/**
	 * Rate is the length of the per-axis deltas divided by the interval in ms, times 10000. A
	 * delta length of 30 over 100 ms gives 30 / 100 * 10000 = 3000, just reaching the threshold;
	 * at the 70 ms minimum a length of 21 is enough. The previous reading is replaced even when no
	 * shake is found.
	 */
	private boolean isRock(SensorEvent event, long time) {
		boolean is = false;
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
				* deltaZ)
				/ time * 10000;
		NLog.i(TAG, "isRock:计算结果:" + speed);
		if (speed >= 3000) {
			is = true;
		}
		return is;
	}

	/**
	 * Success plays the open sound and broadcasts "com.pelnovik.opendoor" with an empty "msg"; the
	 * four failure types play the failure sound and put their own string resource in "msg". Any
	 * other type does nothing.
	 */
	OpenDoorResultListener openDoorListener = new OpenDoorResultListener() {
		
		@Override
		public void onResult(int type, String lockName) {
			switch (type) {
			case Constants.RS_OD_SUCCESS:
				sphs.playOpenSound();
				Intent intent = new Intent();
				intent.setAction("com.pelnovik.opendoor");
				intent.putExtra("msg", "");
				sendBroadcast(intent);
				break;
			case Constants.RS_OD_FAILD:
				sphs.playOpenLose();
				intent = new Intent();
				intent.setAction("com.pelnovik.opendoor");
				intent.putExtra("msg", getResources().getString(R.string.open_err));
				sendBroadcast(intent);
				break;
			case Constants.RS_OD_ERROR:
				sphs.playOpenLose();
				intent = new Intent();
				intent.setAction("com.pelnovik.opendoor");
				intent.putExtra("msg", getResources().getString(R.string.open_yc));
				sendBroadcast(intent);
				break;
			case Constants.RS_CONN_ERROR:
				sphs.playOpenLose();
				intent = new Intent();
				intent.setAction("com.pelnovik.opendoor");
				intent.putExtra("msg", getResources().getString(R.string.open_ljyc));
				sendBroadcast(intent);
				break;
			case Constants.RS_CONN_NOFOUND:
				sphs.playOpenLose();
				intent = new Intent();
				intent.setAction("com.pelnovik.opendoor");
				intent.putExtra("msg", getResources().getString(R.string.open_no_device));
				sendBroadcast(intent);
				break;
			default:
				break;
			}
		}
	};

	private void openDoor() {
		// The owner is read at open time, so a changed default owner is used; its key is what
		// OpenDoorHelper needs for the open.
		Owners currOwners = app.getDefaultOwners();
		if (currOwners != null) {
			vibrator.vibrate(1000);
			OpenDoorHelper.getSingle().openDoor(OpenDoorHelper.OPENDOOR_TYPE_BLUETOOTH, currOwners.getKey(), openDoorListener);
			Intent intent = new Intent();
			// Sent on every shake that passes the owner check, alongside the
			// "com.pelnovik.sensor" broadcast from the caller.
			intent.setAction("com.zhihuicheng.sensor");
			sendBroadcast(intent);
		}
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case OPEN:
				openDoor();
				break;
			}
		}
	}

	private class WakeLockStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			NLog.i(TAG, "WakeLockStateReceiver.onReceive:" + action);
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				isScreenOn = false;
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				isScreenOn = true;
			}
		}
	}

	private void registerWakeLockReceiver() {
		IntentFilter screenStatefileter = new IntentFilter();
		screenStatefileter.addAction(Intent.ACTION_SCREEN_OFF);
		screenStatefileter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(wakeLockStateReceiver, screenStatefileter);
	}

	/**
	 * Called from onDestroy, also when nothing was registered, so every failure is ignored.
	 */
	private void unRegisterWakeLockReceiver() {
		try {
			unregisterReceiver(wakeLockStateReceiver);
		} catch (IllegalArgumentException e) {
		} catch (Throwable t) {
		}

	}

	private EventDao eventDao = null;
	
	/**
	 * Stores the event through the EventDao created in onCreate, so it only works after onCreate
	 * has run.
	 */
	private void addEvent(String deviceFid, int type, String operatorNumber, String desc, String ownersFid,
			long create_date) {
		eventDao.addEntity(new Event(deviceFid, type, operatorNumber, ownersFid, desc, create_date));
	}
	
	/**
	 * Removes colons and, only when exactly 12 characters remain, puts a colon after every pair:
	 * "AABBCCDDEEFF" gives "AA:BB:CC:DD:EE:FF". Any other length, including empty, returns null.
	 */
	private String formatMac(String mac) {
		String indexMac = mac.replace(":", "");
		if (!TextUtils.isEmpty(indexMac) && indexMac.length() == 12) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 12; i += 2) {
				sb.append(indexMac.substring(i, i + 2)).append(":");
			}
			String result = sb.toString();
			return result.substring(0, result.length() - 1);
		}
		return null;
	}
}
