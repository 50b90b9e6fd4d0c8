/*
 * Keeps one process-wide binding to WebsocketConnService and matches server replies to pending
 * requests. getSingle builds the instance, and its constructor binds the service. Once
 * onServiceConnected fires, the service opens the connection and forwards messages to
 * handlerResult. sendMessage records the caller's Handler and Message under a key R before
 * sending. handlerResult delivers the raw reply to each pending entry whose R equals the reply's
 * "R" field, then drops that entry. unBindWebsocket releases the binding.
 */
package com.pelnovik.websocket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.pelnovik.util.Constants;
import com.pelnovik.util.JsonParseUtil;
import com.pelnovik.util.NLog;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.handshake.ServerHandshake;

/**
 * @Description: 使用了全局的长连接，JSON数据的解析用JsonParseUtil类完成
 */
public class WSLongConnectManager {
	private static final String TAG = "WSManager";
	private static final String KEY_R = "KEY_R";
	private static final String KEY_HANDLER = "KEY_HANDLER";
	private static final String KEY_MESSAGE = "KEY_MESSAGE";
	private WebsocketServiceConnection sc = null;
	WebsocketConnService wcService = null;
	private Context context;
	private static WSLongConnectManager instance = null;

	static {
		NLog.setDebug(TAG, true);
	}

	
	// ---------------------------------_handle对应内容------------------------------
	List<Map<String, Object>> handlerList = new ArrayList<Map<String, Object>>();
	// ---------------------------------_handle对应内容------------------------------

	private WSLongConnectManager(Context context) {
		this.context = context;
		sc = new WebsocketServiceConnection();
		Intent intent = new Intent(context, WebsocketConnService.class);
		intent.setAction("com.pelnovik.websocket.new.WEBSOCKET");
		context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The instance is created lazily. Later calls ignore their context and return the first
	 * instance, which keeps the context it was built with.
	 */
	public static WSLongConnectManager getSingle(Context context) {
		if (instance == null) {
			instance = new WSLongConnectManager(context);
		}
		return instance;
	}

	public boolean sendMessage(Handler handler, Message msg, String message,
			String R) {
		NLog.i("msg", "Con1" + message);
		boolean result = false;
		// Nothing is queued until the service is bound and its socket is open. A true result means
		// the entry was queued and handed to the service, not that the service's own send
		// succeeded.
		if (sc.isConnected()) {
			// ---------------------------------_handle对应内容------------------------------
			// 将Handler和Message保存到一个集合中，收到对应结果后再发送
			Map<String, Object> map = new HashMap<>();
			map.put(KEY_R, R);
			map.put(KEY_HANDLER, handler);
			map.put(KEY_MESSAGE, msg);
			// The list is shared with handlerResult, which runs from the socket's message
			// callback, so both sides lock it.
			synchronized (handlerList) {
				handlerList.add(map);
			}
			// ---------------------------------_handle对应内容------------------------------
			wcService.sendMessage(message);
			result = true;
			NLog.i("msg", "Con2" + R + message);
		}
		return result;
	}

	private class WebsocketServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			NLog.i(TAG, "onServiceConnected");
			// The binder is cast straight to the service's own Binder subclass, which works only
			// for a bind within the same process.
			WebsocketConnService.MyBindlers mBindler = (WebsocketConnService.MyBindlers) service;
			wcService = mBindler.bindService();
			try {
				// The connection is opened only after the bind completes, so nothing can be sent
				// before then. Of these callbacks, only onMessage does work beyond logging.
				wcService.startConnect(context, Constants.URI_WEBSOCKET_TALVELIO, new OnStateChangeListener() {
					@Override
					public void onOpen(ServerHandshake handshetdata) {
						NLog.i(TAG, "onOpen");
					}

					@Override
					public void onMessage(String message) {
						NLog.i(TAG, "onMessage=" + message);
						handlerResult(message);
					}

					@Override
					public void onError(Throwable e) {
						NLog.i(TAG, "onError");
					}

					@Override
					public void onError(Exception ex) {
						NLog.i(TAG, "onError");
					}

					@Override
					public void onClose(int code, String reason, boolean remote) {
						NLog.i(TAG, "onClose");
					}
				});
			} catch (URISyntaxException e) {
				NLog.e(TAG, e.getMessage());
			} catch (InterruptedException e) {
				NLog.e(TAG, e.getMessage());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			NLog.i(TAG, "onServiceDisconnected");
			if (wcService != null) {
				try {
					wcService.stopConnect();
				} catch (InterruptedException e) {
				}
			}
		}

		public boolean isConnected() {
			return wcService == null ? false : wcService.isConnected();
		}
	}

	private void handlerResult(final String result) {
		synchronized (handlerList) {
			// Iterating over a copy lets matched entries be removed from handlerList inside the
			// loop without a ConcurrentModificationException.
			List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> map : handlerList) {
				tempList.add(map);
			}
			JsonParseUtil parse = JsonParseUtil.getSingle();
			for (Map<String, Object> map : tempList) {
				String rValue = parse.getJsonString(result, "R");
				// Every entry with a matching key is answered. For example, with pending keys "A",
				// "A" and "B", a reply whose R is "A" goes to both "A" handlers. A reply without
				// an R field matches nothing.
				if (rValue != null && rValue.equals(map.get(KEY_R))) {
					handlerList.remove(map);
					Handler handler = (Handler) map.get(KEY_HANDLER);
					Message msg = (Message) map.get(KEY_MESSAGE);
					// The whole reply text reaches the caller under "result" in the Message's data
					// Bundle.
					msg.getData().putString("result", result);
					handler.sendMessage(msg);
				}
			}
		}
	}

	public void unBindWebsocket() {
		if (sc != null) {
			context.unbindService(sc);
		}
	}
}
