/*
 * Thread that performs one Bluetooth open-door attempt. The constructor decodes the encrypted
 * program into a UserInfo. run then registers the listener with MyRoot and passes the Bluetooth
 * name, password, MAC and door ID to startBTOpenDoor. The class also holds helpers that turn a raw
 * device reply into a result code, and that close the shared BluetoothAdmin socket when an
 * operation runs past five seconds.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import com.talvelio.api.lling.UserInfo;
import com.talvelio.api.lling.bluetooth.v2.MyRoot;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.ZLog;
import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;
import com.talvelio.ddkm.protocol.OpenDoorResult;
import com.talvelio.encrypt.talveLioEncryptUtils;

import java.util.Timer;
import java.util.TimerTask;

public class OpenDoorRunnable extends Thread {

	private static final String TAG = "OpenDoorRunnable";
	private static final int DEFAULT_MAX_AUTOCONN = 3;

	static {
		ZLog.setDebug(TAG, true);
	}

	/**
	 * Holds the limit passed in; the default of 3 applies only until the constructor overwrites
	 * it.
	 */
	private int maxAutoConn = DEFAULT_MAX_AUTOCONN;
	private Context context = null;
	private OnBTStateListener btStateListener = null;
	private BluetoothAdmin bluetoothAdmin = null;
	private UserInfo user = null;

	public OpenDoorRunnable(Context context, String programs,
			OnBTStateListener btStateListener, final int maxAutoConn) {
		super();
		bluetoothAdmin = BluetoothAdmin.getSingle();
		this.context = context;
		this.maxAutoConn = maxAutoConn;
		this.btStateListener = btStateListener;
		myRoot = MyRoot.getIns(context);

		// Only a non-empty program is decoded and parsed into user.
		if (!TextUtils.isEmpty(programs)) {
			// 参数做了解密处理
			String decodeStr = talveLioEncryptUtils.decode(programs);
			user = new UserInfo(decodeStr);
		}
		
		setPriority(Thread.MAX_PRIORITY);
	}

	/**
	 * Static, so it counts runs across all instances in the process.
	 */
	private static int tempSum = 0;
	private MyRoot myRoot = null;

	@Override
	public void run() {
		ZLog.i("OpenDoorForBluetoothHelper", "OpenDoorRunnable.run,第N次运行：" + ++tempSum);
		ZLog.i("BORTURN", "启动连接蓝牙...");
		myRoot.setBtStateListener(btStateListener);
		
		// Fields absent from the decoded JSON reach MyRoot as null.
		MyRoot.getIns(context).startBTOpenDoor(user.getBtName(), user.getBtPw(), user.getDeviceMac(), user.getFid());
	}

	private void notifiResult(int resultCode, String data) {
		if (this.btStateListener != null) {
			this.btStateListener.onMessage(resultCode, data);
		}
	}

	/**
	 * Null bytes mean nothing was read and map to RS_CONN_ERROR. Otherwise the reply is parsed:
	 * RESULT_OPENDOOR_SUCCESS maps to RS_OD_SUCCESS with the reported door ID, and any other
	 * result maps to RS_OD_FAILD with a null code. The listener is told before the socket is
	 * closed.
	 */
	private void handlerReadData(byte[] readBytes) {
		String code = null;
		int resultCode;
		OpenDoorResult or;
		ZLog.i("BORTURN", "readBytes.len=" + (readBytes == null ? 0 : readBytes.length));
		if (readBytes == null)
			resultCode = Constants.RS_CONN_ERROR;
		else {
			or = JniOpenDoorProtocol.HandlerCMD(readBytes, readBytes.length);
			ZLog.i("BORTURN", "result.getResult()=" + or.getResult() + ",fid" + or.getfid()
					+ ",cmdtype=" + or.getCmdType());
			if (or.getResult() == Constants.RESULT_OPENDOOR_SUCCESS) {
				code = or.getfid();
				resultCode = Constants.RS_OD_SUCCESS;
			} else
				resultCode = Constants.RS_OD_FAILD;
		}

		notifiResult(resultCode, code);

		currentTime = getCurrentMills();
		ZLog.i("BORTURN", "BluetoothOperatorRunnable.maxAutoConn=" + maxAutoConn);

		ZLog.i("BORTURN", "读取蓝牙串口结束，耗时：" + (getCurrentMills() - currentTime));
		bluetoothAdmin.closeSocket();
	}

	private Timer timer = null;
	private OperatorTimeOutTask operatorTimeOutTask = null;

	/**
	 * Any earlier timer is cancelled first, so at most one timeout is pending. The task fires
	 * once, after 5000 ms.
	 */
	private void startOperatorTimeOutTask() {
		stopOperatorTimeOutTask();
		this.operatorTimeOutTask = new OperatorTimeOutTask();
		this.timer = new Timer("TASK_BT_OPERATOR_TIMEOUT");
		this.timer.schedule(operatorTimeOutTask, 5000);
	}

	/**
	 * Checks only timer, because startOperatorTimeOutTask always sets timer and task together.
	 */
	private void stopOperatorTimeOutTask() {
		if (this.timer != null) {
			this.timer.purge();
			this.timer.cancel();
			this.timer = null;
			this.operatorTimeOutTask.cancel();
			this.operatorTimeOutTask = null;
		}
	}

	private boolean isConnectTimeOut = false;

	/**
	 * Runs on the Timer's own thread. It marks the timeout and closes the socket, which makes a
	 * socket call blocked on another thread end with an error.
	 */
	private class OperatorTimeOutTask extends TimerTask {

		@Override
		public void run() {
			try {
				isConnectTimeOut = true;
				bluetoothAdmin.closeSocket();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			ZLog.i("BORTURN", "操作超时");
		}

	}

	/**
	 * Start time for the elapsed-time log in handlerReadData.
	 */
	long currentTime = 0;

	private long getCurrentMills() {
		return System.currentTimeMillis();
	}

}
