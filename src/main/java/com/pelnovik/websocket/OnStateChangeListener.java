/*
 * Callback contract for WebSocket lifecycle events: open, text message, two error forms, and close
 * with code and reason.
 */
package com.pelnovik.websocket;

import org.java_websocket.handshake.ServerHandshake;

/**
 * @Description: 定义了一个监听类，用于监听WebSocket状态的接口
 */
public interface OnStateChangeListener {
	void onOpen(ServerHandshake handshetdata);

	void onMessage(String message);

	void onError(Throwable throwable);

	void onError(Exception e);

	void onClose(int code, String reason, boolean remote);
}
