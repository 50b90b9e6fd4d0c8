/*
 * Logs each WebSocketClient connection callback and forwards it unchanged to the
 * OnStateChangeListener given at construction; with a null listener, events are only logged.
 */
package com.pelnovik.websocket;

import com.pelnovik.util.NLog;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class talveLioWSClient extends WebSocketClient {
	
	private static final String TAG = "talveLioWSClient";
	private OnStateChangeListener stateChangeListener = null;
	
	static {
		NLog.setDebug(TAG, false);
	}
	
	/**
	 * The constructor does not open the connection; the library's connect call must follow.
	 */
	public talveLioWSClient(URI serverURI,OnStateChangeListener stateChangeListener) {
		super(serverURI);
		this.stateChangeListener = stateChangeListener;
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		NLog.i(TAG, "onClose");
		if(stateChangeListener != null){
			stateChangeListener.onClose(code, reason, remote);
		}
	}

	@Override
	public void onError(Exception ex) {
		NLog.i(TAG, "onError");
		if(stateChangeListener != null){
			stateChangeListener.onError(ex);
		}
	}

	/**
	 * No parsing happens here; the listener gets the raw text, bracketed by marker log lines.
	 */
	@Override
	public void onMessage(String message) {
		NLog.i(TAG, "<#######################################>");
		NLog.i(TAG, "onMessage=***" + message);
		if(stateChangeListener != null){
			stateChangeListener.onMessage(message);
		}
		NLog.i(TAG, "<#######################################>");
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		NLog.i(TAG, "onOpen");
		if(stateChangeListener != null){
			stateChangeListener.onOpen(handshake);
		}
	}
}
