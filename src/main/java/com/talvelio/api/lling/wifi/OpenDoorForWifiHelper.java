/*
 * Opens a door over Wi-Fi. The encoded program string is decoded into a UserInfo, whose getters
 * supply a network name, password and fid. The phone joins that network through WifiAdmin, and
 * then a single WebSocket exchange with the network's gateway sends an open-door packet and turns
 * the reply into a result code. Each call works on its own new thread, so outcomes reach the
 * caller later through OpenDoorResultListener.onResult, off the calling thread.
 */
package com.talvelio.api.lling.wifi;

import android.content.Context;
import android.text.TextUtils;

import com.talvelio.api.lling.OpenDoorImpl;
import com.talvelio.api.lling.OpenDoorResultListener;
import com.talvelio.api.lling.UserInfo;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.ZLog;
import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;
import com.talvelio.ddkm.protocol.OpenDoorResult;
import com.talvelio.encrypt.talveLioEncryptUtils;

import java.nio.ByteBuffer;

import org.java_websocket.handshake.ServerHandshake;

/**
 * 由于连接websocket的机制,开门时需要开启一个线程并在线程中直接操作
 *
 */
public class OpenDoorForWifiHelper implements OpenDoorImpl {

	private static final String TAG = "OpenDoorUtils";
	static {
		ZLog.setDebug(TAG, true);
	}
	private static OpenDoorForWifiHelper instance = null;

	private WifiAdmin wifiAdmin = null;
	private OpenDoorForWifiHelper(Context context){
		this.context = context;
		wifiAdmin = WifiAdmin.getSingle(context);
	}
	
	private Context context = null;

	/**
	 * Double-checked lazy creation. A null context never creates the instance, so the first call
	 * must pass one or null is returned, and later calls keep the first context.
	 */
	public static OpenDoorForWifiHelper getSingle(Context context) {
		if (null == instance && null != context) {
			synchronized (OpenDoorForWifiHelper.class) {
				if (null == instance && null != context) {
					instance = new OpenDoorForWifiHelper(context);
				}
			}
		}
		return instance;
	}
	
	@Override
	public void openDoor(String openDoorProgram, OpenDoorResultListener resultListener,int maxAutoConn) {
		new Thread(new OpenDoorRunnable(openDoorProgram, resultListener,  maxAutoConn)).start();
	}

	private class OpenDoorRunnable implements Runnable {

		private UserInfo user = null;
		private OpenDoorResultListener resultListener = null;
		private int maxAutoConn;
		/**
		 * Decoding runs here on the caller's thread. An empty program leaves user null.
		 */
		public OpenDoorRunnable(String program, OpenDoorResultListener resultListener,int maxAutoConn) {
			this.resultListener = resultListener;
			this.maxAutoConn=maxAutoConn;
			if (!TextUtils.isEmpty(program)) {
				String decodeStr = talveLioEncryptUtils.decode(program);
				user = new UserInfo(decodeStr);
			}
		}

		public void run() {
			
			
			// Joining can block for up to maxAutoConn seconds inside WifiAdmin. When it fails and
			// a listener exists, the listener gets the connection-error code and the run stops.
			if(!connectSSIDOnExist(user.getWifiName(), user.getWifiPw(),maxAutoConn) && null!=resultListener){
				resultListener.onResult(Constants.RS_CONN_ERROR, null);
				return;
			}

			// A null packet ends the run with no callback to the listener.
			byte[] packByte = Constants.getLODPack(user.getFid());
			if (null != packByte) {
				// The door side is reached at the gateway address of the network just joined, on
				// fixed port 7681.
				String url = "ws://" + wifiAdmin.getGatewayIp() + ":7681";
				ZLog.i(TAG, url);
				WSShortConnectManager connectManager = new WSShortConnectManager(packByte, url, new OnWSStateChangeListener() {
					
					@Override
					public void onOpen(ServerHandshake handshakedata) {
						
					}
					@Override
					public void onMessage(String message) {
						// Only a success result yields the success state plus the fid taken from
						// the reply. Any other result maps to the failure state with a null code.
						OpenDoorResult lodResult = JniOpenDoorProtocol.HandlerCMD(message.getBytes(), message.length());
						int state = Constants.RS_OD_FAILD;
						String dCode = null;
						if (lodResult.getResult() == Constants.RESULT_OPENDOOR_SUCCESS) {
							state = Constants.RS_OD_SUCCESS;
							dCode = lodResult.getfid();
						}
						if(null!=resultListener){
							resultListener.onResult(state, dCode);
						}

						
					}
					@Override
					public void onError(Throwable t) {
						// Both error overloads report the same error code with no door code.
						if(null!=resultListener){
							resultListener.onResult(Constants.RS_OD_ERROR, null);
						}
					}
					@Override
					public void onError(Exception e) {
						if(null!=resultListener){
							resultListener.onResult(Constants.RS_OD_ERROR, null);
						}
					}
					@Override
					public void onClose(int code, String reason, boolean remote) {
						
					}
					@Override
					public void onMessage(ByteBuffer message) {
						// Same mapping as the text reply, fed with the buffer's whole backing
						// array.
						byte[] b = message.array();
						OpenDoorResult lodResult = JniOpenDoorProtocol.HandlerCMD(b, b.length);
						int state = Constants.RS_OD_FAILD;
						String dCode = null;
						if (lodResult.getResult() == Constants.RESULT_OPENDOOR_SUCCESS) {
							state = Constants.RS_OD_SUCCESS;
							dCode = lodResult.getfid();
						}
						if(null!=resultListener){
							resultListener.onResult(state, dCode);
						}
					}
				});
				// Starts the exchange on another thread and returns, so this worker thread ends
				// here.
				connectManager.sendMessage();
			}
		}
	}
	
	
	
	/**
	 * Adds a saved configuration when none matches the SSID, then tries to connect only if a scan
	 * sees the SSID. A network the scan does not list returns false without any waiting.
	 */
	private boolean connectSSIDOnExist(String ssid, String pwd,int maxAutoConn){
		if (!wifiAdmin.isWifiConfigExist(ssid)) {
			ZLog.i(TAG, "!wifiAdmin.isWifiConfigExist(ssid)");
			wifiAdmin.addWifiConfig(ssid, pwd);
		}
		ZLog.i(TAG, "wifiAdmin.isWifiConfigExist(ssid)");
		boolean flag = false;
		if (wifiAdmin.isScanSSIDExist(ssid)) {
			ZLog.i(TAG, "wifiAdmin.isScanSSIDExist(ssid)");
			flag = wifiAdmin.waitOnWifiConnected(ssid,maxAutoConn);
		} else {
			ZLog.i(TAG, "!wifiAdmin.isScanSSIDExist(ssid)");
		}
		return flag;
	}
	
	
}
