/*
 * Hears a WebSocket connection's open, its text and binary messages, its errors, and its close
 * with code, reason and which side closed.
 */
package com.talvelio.api.lling.wifi;

import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;

/**
 * 监听门禁网关WebSocket状态的接口
 */
public interface OnWSStateChangeListener {
	void onOpen(ServerHandshake handshakedata);

	void onMessage(String message);

	void onMessage(ByteBuffer message);

	void onError(Exception e);

	void onError(Throwable t);

	void onClose(int code, String reason, boolean remote);
}
