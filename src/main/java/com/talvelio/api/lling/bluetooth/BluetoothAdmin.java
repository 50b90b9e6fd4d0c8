/*
 * Wraps the default Bluetooth adapter to talk to a door device over an RFCOMM serial-port socket.
 * sendToTargetDevice is the main path: it looks up the device by MAC, opens an insecure socket,
 * connects, writes the buffer and closes the socket. The socket, the device and the connection
 * flag are fields shared by all methods. So sendData and readBluetoothSocket work on whatever
 * socket connectBluetooth last opened, and closeSocket clears it. One instance is created when the
 * class loads and is returned by getSingle.
 */
package com.talvelio.api.lling.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.talvelio.api.lling.utils.ZLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

@SuppressLint({ "NewApi", "NewApi" })
public class BluetoothAdmin {

	private static final String TAG = "BluetoothAdmin";
	// The standard Serial Port Profile service UUID, used when the socket is created.
	private static final String SerialPortServiceClass_UUID = "00001101-0000-1000-8000-00805f9b34fb";

	private BluetoothAdapter bluetoothAdapter = null;
	private UUID uuid = null;

	private static BluetoothAdmin instance = null;

	public static BluetoothAdmin getSingle() {
		return instance;
	}

	// Start time for the elapsed-time logs; getTargetDevice and connectBluetooth both overwrite
	// it.
	long currentTime = 0;

	public BluetoothAdmin() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		uuid = UUID.fromString(SerialPortServiceClass_UUID);
	}

	static {
		ZLog.setDebug(TAG, true);
		instance = new BluetoothAdmin();
	}

	// Does nothing when the device has no adapter.
	private void setBluetoothEnable(boolean enable) {
		if (isBluetoothUsable())
			if (enable)
				this.bluetoothAdapter.enable();
			else
				this.bluetoothAdapter.disable();
	}

	private boolean getBluetoothEnable() {
		if (isBluetoothUsable())
			return this.bluetoothAdapter.isEnabled();
		return false;
	}

	// getRemoteDevice rejects a malformed address with IllegalArgumentException, which is caught.
	// So the result is null both for an empty MAC and for a bad one. The UUID loop only logs the
	// services the device reports.
	private BluetoothDevice getTargetDevice(String devMac) {
		ZLog.i("BORTURN", "getTargetDevice:" + devMac);
		BluetoothDevice device = null;
		if (!TextUtils.isEmpty(devMac)) {
			currentTime = getCurrentMills();
			try {
				device = this.bluetoothAdapter.getRemoteDevice(devMac);
				ParcelUuid[] parcelUuidsArray = device.getUuids();
				if (parcelUuidsArray != null) {
					ZLog.i("BORTURN", "uuids.len=" + parcelUuidsArray.length);
					for (ParcelUuid parUuid : parcelUuidsArray) {
						ZLog.i("BORTURN", "uuid=" + parUuid.toString());
					}
				} else
					ZLog.i("BORTURN", "uuids = null");
			} catch (IllegalArgumentException e) {
				ZLog.e("BORTURN", e.getMessage());
			}
			ZLog.i("BORTURN", "获取设备时间：" + (getCurrentMills() - currentTime));
		}
		return device;
	}

	private BluetoothSocket socket = null;

	// Closes any earlier socket first. Returns true only when the insecure RFCOMM socket object
	// was created; that socket is not yet connected.
	private boolean getTargetSocket(BluetoothDevice device) throws IOException {
		Boolean ret = false;
		if (socket != null)
			closeSocket();
		if (device != null) {
			try {
				ParcelUuid[] parcelUuidsArray = device.getUuids();
				if (parcelUuidsArray != null) {
					ZLog.i("BORTURN", "ParcelUuid.uuid1=" + parcelUuidsArray.length);
					for (ParcelUuid parUuid : parcelUuidsArray) {
						ZLog.i("BORTURN", "ParcelUuid.uuid1=" + parUuid.toString());
					}
				}

				ZLog.i("mylog", "创建非安全通道Socket方法");
				socket = device
						.createInsecureRfcommSocketToServiceRecord(uuid);
				ret = (socket != null);
			} catch (IllegalArgumentException e) {
				ZLog.e(TAG,
						"getClientSocket 失败　:　IllegalArgumentException :"
								+ e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				ZLog.e(TAG, "getClientSocket 失败　:　Exception :"
						+ e.getMessage());
				e.printStackTrace();
			}
		}
		return ret;
	}

	// When Bluetooth is off, this only asks the adapter to turn on and returns false without
	// contacting the device. Otherwise it returns true only after the connect and the write both
	// succeed, and it closes the socket on success.
	public boolean sendToTargetDevice(final String name, String pwd,
			final String devMac, byte[] buffer) {
		boolean ret = false;
		if (!getBluetoothEnable())
			setBluetoothEnable(true);
		else {

			if (connectBluetooth(name, pwd, devMac)) {
				// Short pause between connecting and writing.
				SystemClock.sleep(10);
				if (sendData(buffer)) {
					ZLog.i("BORTURN", "写数据成功!");
					closeSocket();
					ret = true;
				} else
					ret = false;
			} else
				ret = false;
		}

		return ret;
	}

	private long getCurrentMills() {
		return System.currentTimeMillis();
	}

	// Finds the device by MAC alone and stores it in the device field, even when the lookup fails.
	// socket.connect() blocks until it connects or throws; if it throws, false is returned.
	public boolean connectBluetooth(String ds, String ps, String deviceMac) {
		device = getTargetDevice(deviceMac);
		if (device != null) {
			try {
				if (getTargetSocket(device)) {
					currentTime = getCurrentMills();
					socket.connect();
					ZLog.i("BORTURN", "SOCKET连接结束,耗时："
							+ (getCurrentMills() - currentTime));
					return true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ZLog.i("BORTURN", "connectBluetooth null == device");
		}
		return false;
	}

	// Set to true by sendData once a write is attempted on a connected socket, and back to false
	// by closeSocket.
	private boolean isConnected = false;

	public boolean isConnected() {
		return this.isConnected;
	}

	private BluetoothDevice device = null;

	public BluetoothDevice getDevice() {
		return this.device;
	}

	public boolean sendData(byte[] buffer) {
		Log.i("BORTURN", "正在发送数据，sendData＝" + buffer.length);
		// A socket that exists but is not connected also counts as a failure.
		if (socket == null || !socket.isConnected())
			return false;
		isConnected = true;
		OutputStream os = null;
		try {
			os = socket.getOutputStream();
			os.write(buffer, 0, buffer.length);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public void closeSocket() {
		// Only a connected socket is closed and cleared.
		if (socket != null && socket.isConnected()) {
			try {
				isConnected = false;
				synchronized (socket) {
					socket.close();
					socket = null;
					// The 500 ms wait happens while the socket's lock is held, before the method
					// returns.
					SystemClock.sleep(500);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 此方法要求阻塞，调用时再用线程
	 */
	public byte[] readBluetoothSocket() {
		// Returns null when there is no socket or its input stream cannot be obtained. Otherwise
		// it returns an array holding just the bytes read, which may be empty.
		byte[] resultBytes = null;
		if (socket != null) {
			byte[] countBytes = new byte[256];
			byte[] tempBytes = new byte[256];

			InputStream is = null;
			int nResultLen = 0, count = 0;
			int sum = 0;
			try {
				is = socket.getInputStream();
			} catch (IOException e) {
				return resultBytes;
			}
			try {
				// Stops after the first read that returns data, or after two reads with no data,
				// waiting 500 ms after each read. For example, an empty first read and a 7-byte
				// second read yield 7 bytes after about one second.
				do {
					nResultLen = is.read(tempBytes);
					if (nResultLen > 0) {
						System.arraycopy(tempBytes, 0, countBytes, count,
								nResultLen);
						count += nResultLen;
					}
					sum += 1;
					SystemClock.sleep(500);
				} while (nResultLen <= 0 && sum < 2);
			} catch (Exception e) {
				ZLog.i("BORTURN", "读异常");
				ZLog.i(TAG, e.getMessage());
			} finally {
				try {
					// The input stream is closed after every read attempt, whether it succeeded or
					// threw.
					is.close();
				} catch (IOException e) {
					ZLog.i("BORTURN", "读异常");
					ZLog.i(TAG, e.getMessage());
				}
			}
			resultBytes = new byte[count];
			System.arraycopy(countBytes, 0, resultBytes, 0, count);
			ZLog.i("BORTURN", "readBluetoothSocket.len=" + resultBytes.length);
		}
		return resultBytes;
	}

	public boolean isBluetoothUsable() {
		return this.bluetoothAdapter != null;
	}

}
