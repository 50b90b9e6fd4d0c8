/*
 * Performs one short WebSocket exchange on its own thread: it connects to the given URI, sends the
 * stored bytes as soon as the socket opens, waits for the first reply, error or close, and then
 * closes the socket. An inner listener forwards each event to the caller's listener and clears
 * isRunning, which the run loop polls to know it may close. isRunning is never set back to true,
 * so an instance serves a single exchange.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.ZLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;

public class WSShortConnectManager implements Runnable {

	private static final String TAG = "WSShortConnectManager";
	static {
		ZLog.setDebug(TAG, true);
	}

	/**
	 * Shared between the client's callbacks and the polling loop, hence volatile. Any message,
	 * error or close sets it to false.
	 */
	private volatile boolean isRunning = true;
	private String uri = null;
	private byte[] text = null;
	private talveLioWSClient wsClient = null;
	private OnWSStateChangeListener wsStateListener = null;
	

	public WSShortConnectManager(byte[] text, String uri, OnWSStateChangeListener openDoorListener) {
		this.uri = uri;
		this.text = text;
		this.wsStateListener = openDoorListener;
	}

	public void sendMessage() {
		// A named thread keeps run, including the blocking connect, off the caller's thread.
		new Thread(this, "WEBSOCKET_TALVELIO").start();
	}

	@Override
	public void run() {
		try {
			wsClient = new talveLioWSClient(new URI(uri), new OnWSStateChangeListener() {

				@Override
				public void onOpen(ServerHandshake handshakedata) {
					ZLog.i(TAG, "onOpen");
					if (null != wsStateListener) {
						wsStateListener.onOpen(handshakedata);
					}
					// The payload goes out only from onOpen, after the caller's listener has seen
					// the open event.
					wsClient.send(text);
				}

				@Override
				public void onMessage(String message) {
					ZLog.i(TAG, "onMessage");
					if (null != wsStateListener) {
						wsStateListener.onMessage(message);
					}
					isRunning = false;
				}

				@Override
				public void onError(Exception ex) {
					ZLog.i(TAG, "onError");
					ZLog.e(TAG, ex.getMessage());
					ex.printStackTrace();
					if (null != wsStateListener) {
						wsStateListener.onError(ex);
					}
					isRunning = false;
					try {
						// This error path also closes the socket at once instead of waiting for
						// the polling loop.
						wsClient.closeBlocking();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					ZLog.i(TAG, "onClose");
					if (null != wsStateListener) {
						wsStateListener.onClose(code, reason, remote);
					}
					isRunning = false;
				}

				@Override
				public void onError(Throwable t) {
					ZLog.i(TAG, "onError");
					ZLog.e(TAG, t.getMessage());
					t.printStackTrace();
					if (null != wsStateListener) {
						wsStateListener.onError(t);
					}
					isRunning = false;
				}

				@Override
				public void onMessage(ByteBuffer message) {
					ZLog.i(TAG, "onMessage");
					if (null != wsStateListener) {
						wsStateListener.onMessage(message);
					}
					isRunning = false;
				}
			});
			// After connect returns, the loop checks the flag every 5 seconds, so closing can lag
			// the reply by up to about 5 seconds.
			wsClient.connectBlocking();
			while (isRunning) {
				Thread.sleep(5000);
			}
			wsClient.closeBlocking();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
			wsStateListener.onError(ne);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			wsStateListener.onError(e);
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public interface OpenDoorStateListener {
		void onError(Exception e);

		void onRecvResult(String result);
	}

}
