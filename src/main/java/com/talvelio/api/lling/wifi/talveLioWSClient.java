/*
 * Adapts the Java-WebSocket client to a callback interface. The library calls the overridden open,
 * message, close and error methods. Each one logs through ZLog and then passes its arguments
 * unchanged to the listener given at construction. The listener is optional: when it is null,
 * events are only logged.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.ZLog;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class talveLioWSClient extends WebSocketClient {

    private static final String TAG = "talveLioWSClient";

    static {
        // Runs once when the class loads, passing false for this tag before any instance logs.
        ZLog.setDebug(TAG, false);
    }

    /**
     * Set only by the constructor and never reassigned in this class, so every callback goes to
     * the same listener for the client's lifetime.
     */
    private OnWSStateChangeListener stateChangeListener;

    public talveLioWSClient(URI serverURI, OnWSStateChangeListener stateChangeListener) {
        super(serverURI);
        this.stateChangeListener = stateChangeListener;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        ZLog.i(TAG, "onOpen");
        if(stateChangeListener!=null){
            stateChangeListener.onOpen(handshakedata);
        }
    }

    @Override
    public void onMessage(String message) {
        ZLog.i(TAG,"<#######################################>");
        ZLog.i(TAG, "onMessage=***" + message);
        if(stateChangeListener!=null){
            stateChangeListener.onMessage(message);
        }
        ZLog.i(TAG, "<#######################################>");
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // The superclass handler runs before forwarding. Binary frames get a separator log line
        // but, unlike text messages, their payload is not logged.
        super.onMessage(bytes);
        ZLog.i(TAG, "<#######################################>");
        if(stateChangeListener!=null){
            stateChangeListener.onMessage(bytes);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        ZLog.i(TAG,"onClose");
        if(stateChangeListener!=null){
            stateChangeListener.onClose(code, reason, remote);
        }
    }



    @Override
    public void onError(Exception ex) {
        ZLog.i(TAG, "onError");
        if(stateChangeListener!=null){
            stateChangeListener.onError(ex);
        }
    }
}
