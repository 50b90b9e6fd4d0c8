/*
 * Bound service that owns one long-lived WebSocket, held in static fields, and reconnects it until
 * stopConnect is called. startConnect builds a client whose open handler sends startup packets and
 * starts a 30-second heartbeat. It then connects that client on a new thread, which holds the
 * socket until isRunning drops or a newer client replaces it. Incoming messages are first offered
 * to WebsocketPackHandler by their R key. Those not consumed there, along with the lifecycle
 * events, go to the caller's listener. Callers reach the instance through the MyBindlers binder
 * returned by onBind.
 */
package com.pelnovik.websocket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.Toast;

import com.pelnovik.R;
import com.pelnovik.application.ZhihuichengApplication;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.util.JsonPackUtil;
import com.pelnovik.util.JsonParseUtil;
import com.pelnovik.util.NLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.handshake.ServerHandshake;

/**
 * @Description: 将WebSocket和服务绑定
 */
public class WebsocketConnService extends Service {
	private static final String TAG = "WebsocketConnService";
	private static final int HEARTBEAT_PERIOD = 30000;
	private static talveLioWSClient wsClient;
	/**
	 * isRunning keeps the connect thread holding its socket, and isStopped marks a deliberate stop
	 * so onClose does not reconnect. Both are static and shared by every client this class
	 * creates.
	 */
	private static boolean isRunning = true;
	private static boolean isStopped = false;
	private static Timer heartBeatTimer;
	private MyBindlers mBindler = new MyBindlers();
	private WebsocketPackHandler packHandler;
	private ZhihuichengApplication application;
	private HeartBeatTask hbTask;
	static {
		NLog.setDebug(TAG, true);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// packHandler is set only here, so filterNotification and the version check depend on
		// onBind having run first.
		packHandler = WebsocketPackHandler.getSingle(getBaseContext());
		application = (ZhihuichengApplication)getApplication();
		return mBindler;
	}

	/**
	 * Returns true for MPAN, MPSN and MPSD, which are consumed here. MPUE and MPEP are handled but
	 * still return false, so the listener also receives them. A parsing exception is printed and
	 * gives false.
	 */
	private boolean filterNotification(Context context, String message) {
		boolean isTrue = false;
		try {
			String OPERATOR_KEY = JsonParseUtil.getSingle().getJsonString(
					message, WebsocketPackHandler.GENERAL_R);
			if (OPERATOR_KEY != null) {
				if (WebsocketPackHandler.GENERAL_MPAN.equals(OPERATOR_KEY)) {
					isTrue = true;
					packHandler.handlerAreaNotificationPack(context, message);
				} else if (WebsocketPackHandler.GENERAL_MPSN.equals(OPERATOR_KEY)) {
					isTrue = true;
					packHandler.handlerOffLineNotificationPack(context, message);
				} else if (WebsocketPackHandler.GENERAL_MPUE.equals(OPERATOR_KEY)) {
					packHandler.handlerMPUEPack(context, message);
				} else if (WebsocketPackHandler.GENERAL_MPEP.equals(OPERATOR_KEY)) {
					packHandler.handlerMPEPPack(context, message);
				} else if (WebsocketPackHandler.GENERAL_MPSD.equals(OPERATOR_KEY)) {
					isTrue = true;
					packHandler.handlerMPSD(context, message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isTrue;
	}

	public void startConnect(final Context context, String uri,
			final OnStateChangeListener listener)
			throws URISyntaxException, InterruptedException {
		// A new Timer and task are made on every call. onClose cancels the previous Timer, and a
		// cancelled Timer or an already scheduled TimerTask cannot be scheduled again.
		heartBeatTimer = new Timer("TALVELIO_HEART");
		hbTask = new HeartBeatTask();
		isRunning = true;
		isStopped = false;
		wsClient = new talveLioWSClient(new URI(uri),
				new OnStateChangeListener() {

					@Override
					public void onOpen(ServerHandshake handshetdata) {
						NLog.i(TAG, "onOpen");
						// After the handshake the client sends the nickname update, then the
						// version check, then a heartbeat after 30 s and every 30 s after that.
						updateTickname(context);
						checkVersion(context);
						// 定时发送心跳包
						heartBeatTimer.schedule(hbTask, HEARTBEAT_PERIOD,
								HEARTBEAT_PERIOD);
						if(listener != null){
							listener.onOpen(handshetdata);
						}
					}

					@Override
					public void onMessage(String message) {
						NLog.i(TAG, "onMessage");
						if (!filterNotification(context, message)) {
							if(listener != null){
								listener.onMessage(message);
							}
						}
					}

					@Override
					public void onError(Exception e) {
						NLog.i(TAG, "onError");
						isRunning = false;
						e.printStackTrace();
						if(listener != null){
							listener.onError(e);
						}
					}

					@Override
					public void onClose(int code, String reason,
							boolean remote) {
						NLog.i(TAG, "onClose");
						// 连接关闭后停止心跳, 未调用stopConnect时重新连接
						try {
							heartBeatTimer.cancel();
							heartBeatTimer.purge();
							heartBeatTimer = null;
							// Waits one second before reconnecting. The reconnect replaces
							// wsClient, which makes the old connect thread leave its loop and
							// close its own client. The listener hears onClose only after that
							// reconnect has started.
							SystemClock.sleep(1000);
							if (!isStopped) {
								startConnect(context, uri, listener);
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(listener != null){
							listener.onClose(code, reason, remote);
						}
					}

					@Override
					public void onError(Throwable throwable) {
						isRunning = false;
						throwable.printStackTrace();
						if(listener != null){
							listener.onError(throwable);
						}
					}
				});

		final talveLioWSClient client = wsClient;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 重新连接后由新的线程接管, 本线程关闭自己的连接后结束
					client.connectBlocking();
					// Polls every 100 ms and stops when an error or stopConnect clears isRunning,
					// or when a reconnect has installed a newer client. The captured client is
					// then the one closed.
					while (isRunning && client == wsClient) {
						SystemClock.sleep(100);
					}
					client.closeBlocking();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}, "OUTNET_WEBSOCKET").start();
	}

	/**
	 * @Description:检测版本信息
	 */
	private void checkVersion(Context context) {
		String pack = packHandler.getMPEPPack(context);
		NLog.i(TAG, "checkVersion.pack=" + pack);
		wsClient.send(pack.toString());
	}

	/**
	 * @Description:更新昵称
	 */
	private void updateTickname(Context context) {
		WebsocketPackHandler wpHandler = WebsocketPackHandler
				.getSingle(context);
		wpHandler.sendMPUTPack(PreferencesUtil.getInstance().getRC(context));
	}
	/**
	 * @Description:提交事件信息
	 */
	public void submitEventInfo(Context context) {
		WebsocketPackHandler wpHandler = WebsocketPackHandler
				.getSingle(context);
		wpHandler.sendMPUEPack(context);
	}

	public void stopConnect() throws InterruptedException {
		// isStopped is set before closing, so the onClose that follows does not start a reconnect.
		isStopped = true;
		isRunning = false;
		if (wsClient != null) {
			wsClient.closeBlocking();
		}
	}

	public boolean sendMessage(String message) {
		boolean result = false;
		// When the socket is not open the message is dropped, a short toast is shown and false is
		// returned; nothing is kept for later.
		if (wsClient != null && wsClient.isOpen()) {
			NLog.i(TAG, "sendMessage");
			wsClient.send(message);
			result = true;
		} else {
			Toast.makeText(getBaseContext(), getString(R.string.network_gone),
					Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	public boolean isConnected() {
		return wsClient == null ? false : wsClient.isOpen();
	}

	public class MyBindlers extends Binder {
		public WebsocketConnService bindService() {
			return WebsocketConnService.this;
		}
	}

	private class HeartBeatTask extends TimerTask {

		@Override
		public void run() {
			// Sends a packet whose R element is HB. Exceptions are only printed, so a failed send
			// does not stop the timer.
			if (wsClient != null) {
				try {
					wsClient.send(getHBStr());
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}

		private String getHBStr() {
			JsonPackUtil pack = new JsonPackUtil();
			pack.addElement("R", "HB");
			return pack.toString();
		}
	}
}
