/*
 * Performs one request and reply over a new WebSocket on its own thread. sendMessage starts run,
 * which connects and sends the text once the socket opens. It then polls isRunning every five
 * seconds. The first reply, error or close clears the flag, after which the socket is closed and
 * the thread ends. Replies and exceptions reach the caller through OpenDoorStateListener.
 */
package com.pelnovik.websocket;

import com.pelnovik.util.NLog;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.handshake.ServerHandshake;

/**
 * @Description: 收到结果后会断开连接。每次发送在单独的线程中运行。
 */
public class WSShortConnectManager implements Runnable {
	private static final String TAG = "WSShortConnectManager";
	private String uri;
	private String text;
	/**
	 * Read by the polling loop in run and cleared from the socket callbacks; volatile so the loop
	 * sees the change.
	 */
	private volatile boolean isRunning = true;
	private talveLioWSClient wsClient = null;
	private OpenDoorStateListener openDoorListener = null;
	
	static {
		NLog.setDebug(TAG, true);
	}


	public WSShortConnectManager(String Text, String Uri,
			OpenDoorStateListener listener) {
		uri = Uri;
		text = Text;
		openDoorListener = listener;
	}

	public void sendMessage() {
		new Thread(this, "WEBSOCKET_TALVELIO").start();
	}

	@Override
	public void run() {
		try {
			NLog.i(TAG, "<***************>" + uri);
			wsClient = new talveLioWSClient(new URI(uri), new OnStateChangeListener() {
				@Override
				public void onOpen(ServerHandshake handshetdata) {
					NLog.i(TAG, "onOpen");
					// The send waits for the open event, so a failed handshake sends nothing.
					wsClient.send(text);
				}

				@Override
				public void onMessage(String message) {
					NLog.i(TAG, "onMessage");
					isRunning = false;
					openDoorListener.onRecvResult(message);
				}

				@Override
				public void onError(Exception e) {
					NLog.i(TAG, "onError");
					NLog.e(TAG, e.getMessage());
					e.printStackTrace();
					isRunning = false;
					openDoorListener.onError(e);
					try {
						wsClient.closeBlocking();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					NLog.i(TAG, "onClose");
					isRunning = false;
				}

				@Override
				public void onError(Throwable throwable) {
					NLog.i(TAG, "onError");
					NLog.e(TAG, throwable.getMessage());
					throwable.printStackTrace();
					isRunning = false;
				}
			});
			wsClient.connectBlocking();
			while (isRunning) {
				// Up to five seconds can pass between a reply and the close, because the flag is
				// checked only between sleeps.
				Thread.sleep(5 * 1000);
			}
			wsClient.closeBlocking();
		} catch (NullPointerException e) {
			e.printStackTrace();
			openDoorListener.onError(e);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			openDoorListener.onError(e);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public interface OpenDoorStateListener {
		public abstract void onRecvResult(String message);

		public abstract void onError(Exception e);
	}
}
