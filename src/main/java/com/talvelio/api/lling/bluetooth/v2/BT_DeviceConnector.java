/*
 * Connects to one Bluetooth device and, on success, hands its socket to a new BT_CmdSender that
 * sends the open-door request for the given fid. startConnect launches a connect thread and a 6000
 * ms timeout thread. The connect thread obtains a client socket, tries to connect, stops the timer
 * and broadcasts the result. If the timer fires first, it stops both threads, closes the socket
 * and broadcasts failure. m_TimeOuted, written by the timer and read by the connect thread,
 * decides whether a late failed attempt is only cleaned up or also reported.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.talvelio.api.lling.utils.ZLog;

public class BT_DeviceConnector {
	private static final String TAG = "BORTURN";
	public final static int CONNECT_SUCCESS = 0; // 连接成功
	public final static int CONNECT_FAILED = 1; // 连接失败
	private final static Long TIMEOUT = 6000l; // 连接超时 毫秒
	private BluetoothDevice m_Device = null;
	private BT_Socket m_btSocket = null;
	private ConnectTimeout_Thread m_timeout_Thread = null;
	private Boolean m_timeoutThreadFlag = false;
	private DeviceConnect_Thread m_devConnectThread = null;
	private Boolean m_devConnectThreadFlag = false;
	private Boolean m_Connected = false;
	private Boolean m_TimeOuted = false;

	static {
		ZLog.setDebug(TAG, true);
	}

	public BT_DeviceConnector(BluetoothDevice device) {
		m_Device = device;
		// A single BT_Socket is created per connector and reused by every startConnect call.
		m_btSocket = new BT_Socket();
		m_btSocket.setDev(m_Device);
	}

	public void startConnect(String fid) {
		ZLog.e(TAG, "BT_DeviceConnector.startConnect");
		m_Connected = false;
		m_TimeOuted = false;
		startConnectThread(fid);
		// Unlike BT_CmdSender, the worker starts before the timer, so the 6000 ms window begins
		// slightly after the connect thread is running.
		startTimerThread();
	}

	public void stopConnect() {
		stopTimerThread();
		stopConnectThread();
	}

	public void onTimeOut() {
		ZLog.e(TAG, "蓝牙连接超时处理...");
		m_TimeOuted = true;
		stopConnect();
		// 释放blueSocket
		m_btSocket.CloseSocket();
		// 发送通知
		sendNotify_ConnectResult(CONNECT_FAILED);
	}

	public Boolean doConnectDevice(String fid) {
		int nResult = CONNECT_FAILED;
		Boolean ret = false;
		ret = m_btSocket.getClientSocket(m_Device);
		// If no client socket is obtained, nothing is broadcast and the timer keeps running, so
		// onTimeOut reports the failure after 6000 ms.
		if (ret) {
			// 连接
			ret = m_btSocket.TryConnectSocket();
			m_Connected = ret;
			// The timer is stopped as soon as the connect attempt returns, whether it succeeded or
			// not.
			stopTimerThread();
			if (ret)
				nResult = CONNECT_SUCCESS;
			// Cases: timed out and failed closes the socket silently; succeeded after a timeout
			// still broadcasts success and sends the command; no timeout broadcasts the real
			// result.
			if (m_TimeOuted && !ret) { // 已超时且连接失败
				// 释放blueSocket
				m_btSocket.CloseSocket();
			} else {
				// 发送通知
				ZLog.e(TAG, "发送连接结果通知:" + nResult);
				sendNotify_ConnectResult(nResult);
				if (ret) {
					// 连接成功 立刻发送命令
					BT_CmdSender cmdSender = new BT_CmdSender(m_btSocket);
					cmdSender.startSend(fid);
				}
			}
		}
		return ret;
	}

	public void startTimerThread() {
		stopTimerThread();
		if (m_timeout_Thread == null) {
			ZLog.d(TAG, "开始定时处理线程");
			m_timeout_Thread = new ConnectTimeout_Thread(this);
			m_timeoutThreadFlag = true;
			m_timeout_Thread.start();
		}
	}

	public void stopTimerThread() {
		m_timeoutThreadFlag = false;
		if (m_timeout_Thread != null) {
			ZLog.d(TAG, "结束定时处理线程");
			m_timeout_Thread.interrupt();
			m_timeout_Thread = null;
		}
	}

	public void startConnectThread(String fid) {
		stopConnectThread();
		if (m_devConnectThread == null) {
			ZLog.d(TAG, "开始蓝牙设备连接线程");
			m_devConnectThread = new DeviceConnect_Thread(this, fid);
			m_devConnectThreadFlag = true;
			m_devConnectThread.start();
		}
	}

	public void stopConnectThread() {
		m_devConnectThreadFlag = false;
		if (m_devConnectThread != null) {
			ZLog.d(TAG, "结束蓝牙设备连接线程");
			m_devConnectThread.interrupt();
			m_devConnectThread = null;
		}
	}

	public void sendNotify_ConnectResult(int result) {
		Intent intent = new Intent();
		// The action defaults to the failure action and is replaced only when result equals
		// CONNECT_SUCCESS.
		String strAction = "com.talvelio.openDoor_vBTDev.ConnectBT_Failed";
		if (result == CONNECT_SUCCESS) {
			strAction = "com.talvelio.openDoor_vBTDev.ConnectBT_Success";
		}
		intent.setAction(strAction);
		intent.putExtra("Result", result);
		intent.putExtra("Device", m_Device);
	    MyRoot.getIns(null).broadCastMessage(strAction, null);
	}

	class ConnectTimeout_Thread extends Thread {
		private BT_DeviceConnector m_connector;

		public ConnectTimeout_Thread(BT_DeviceConnector connector) {
			m_connector = connector;
		}

		@Override
		public void run() {
			try {
				// The thread sleeps the full 6000 ms unless stopTimerThread interrupts it, in
				// which case onTimeOut never runs.
				Thread.sleep(TIMEOUT);
				m_connector.onTimeOut();
			} catch (InterruptedException e) {
			}
		}
	}

	class DeviceConnect_Thread extends Thread {
		private BT_DeviceConnector m_connector;
		private String fid;

		public DeviceConnect_Thread(BT_DeviceConnector connector, String fid) {
			m_connector = connector;
			this.fid = fid;
		}

		@Override
		public void run() {
			try {
				// Exceptions are swallowed; one thrown before stopTimerThread leaves the timer to
				// report failure later.
				m_connector.doConnectDevice(fid);
			} catch (Exception e) {
			}
		}
	}

}
