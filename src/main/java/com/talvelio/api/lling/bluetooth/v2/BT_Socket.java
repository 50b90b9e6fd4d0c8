/*
 * Manages one RFCOMM socket to a Bluetooth door device and runs a single open-door exchange over
 * it. A caller sets the device, creates the socket with getClientSocket, connects with
 * TryConnectSocket, then calls sendOpenDoorReq. That call writes the request packet, reads the
 * reply, closes the socket and hands the result code and reply bytes to the helper held by the
 * MyRoot singleton. Socket creation and closing share one static lock across every instance.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.util.Log;

import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.ZLog;
import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BT_Socket {
	/**
	 * Standard Serial Port Profile UUID, used to look up the device's serial service record.
	 */
	public static final String SerialPortServiceClass_UUID = "00001101-0000-1000-8000-00805F9B34FB"; 
	
    private static final String TAG = BT_Socket.class.getCanonicalName();
	static { ZLog.setDebug(TAG, true); }
	/**
	 * Fetched without a context, so it is non-null only if MyRoot was already created with one;
	 * notifySendResult dereferences it.
	 */
	private MyRoot myApp = MyRoot.getIns(null);
	private BluetoothSocket m_Socket = null;
	private BluetoothDevice m_btDev = null;
	/**
	 * Result codes returned by sendOpenDoorReq and passed on to notifySendResult.
	 */
	public static int RESULT_SUCCESS = 1;
	public static int RESULT_FAILED = -1;
	public static int RESULT_NODOOR = 0;
	
	/**
	 * Static, so socket creation and close are serialized across all instances, not just within
	 * one.
	 */
	static Object locker = new Object();
	
	public void setDev(BluetoothDevice value)
	{
		m_btDev = value;
	}
	
    public void notifySendResult(int rsCode, byte[] result)
    {
    	// Reply bytes travel under the key BT_RESULT, the same key MyRoot's receiver reads on
    	// success; result may be null when no reply was read.
    	Bundle bundle = new Bundle();
    	bundle.putByteArray("BT_RESULT", result);
    	myApp.m_btHelper.notifySendResult(rsCode, bundle);
    }
	
    /**
	 * 获取与指定 蓝牙设备的 socket
	 */
	public Boolean getClientSocket(BluetoothDevice dev)
	{
		Boolean ret = false;
		// Any existing socket is closed first, so each call starts from a fresh socket.
		if (m_Socket != null)
			CloseSocket();
		
		if (dev==null) return ret;
		
		synchronized (locker) {
			try {
				{
					//得到Socket对象
					if (m_Socket==null) {
						try {
							Log.e(TAG, "使用SPP_UUID 创建非安全连接");
							UUID SPP_UUID = UUID.fromString(SerialPortServiceClass_UUID);
							// The socket is built from m_btDev as set by setDev; an insecure
							// RFCOMM socket does not require an authenticated link key.
							m_Socket = m_btDev.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
							Log.e(TAG, "使用SPP_UUID 创建非安全连接_成功!");
						} catch (Exception e) {
							Log.e(TAG, "使用SPP_UUID 创建非安全连接_失败!　Exception :" + e.getMessage());
							e.printStackTrace();
						}
					}
				}
				
				// True only when a socket object exists; it is not yet connected.
				if (m_Socket != null) ret = true;
				
			} catch (IllegalArgumentException e1) {
				Log.e(TAG, "getClientSocket 失败　:　IllegalArgumentException :" + e1.getMessage());
				e1.printStackTrace();
			} catch (Exception e2) {
				Log.e(TAG, "getClientSocket 失败　:　Exception :" + e2.getMessage());
				e2.printStackTrace();
			}
		}
		
		return ret;
	}

	/**
	 * 关闭App与BT 的Socket 通道
	 */
	public void CloseSocket()
	{
		synchronized (locker) {
			if (m_Socket != null) {
				try {
					ZLog.e(TAG, "关闭蓝牙Socket...");
					m_Socket.close();
				} catch (IOException e1) {
					ZLog.e(TAG, "关闭蓝牙Socket IOException");
					e1.printStackTrace();
				}catch (Exception ex) {
					ZLog.e(TAG, "关闭蓝牙Socket Exception");
					ex.printStackTrace();
				}
				// Cleared even if close threw, so a later getClientSocket creates a new socket.
				m_Socket = null;
			}
		}
	}
	
	public boolean TryConnectSocket()
	{
		boolean ret = false;
		if (m_Socket != null) {
			try {
				ZLog.d(TAG, "开始连接蓝牙Socket...");
				// Blocking call; on any failure the socket is closed and nulled, so a retry must
				// call getClientSocket again first.
				m_Socket.connect();
				ZLog.e(TAG, "连接蓝牙Socket成功.");
				ret = true;
			} catch (IOException e1) {
				ZLog.e(TAG, "连接蓝牙Socket失败 : " + e1.getMessage());
				e1.printStackTrace();
			}catch (Exception ex) {
				ZLog.e(TAG, "连接蓝牙Socket失败 : " + ex.getMessage());
				ex.printStackTrace();
			}
			
			if (!ret) CloseSocket();
		}
		
		return ret;
	}
	
	/**
	 * 读取开门结果
	 */
	private byte[] ReadResult()
	{
		int readLen = 0;
		byte[] results = null;
		InputStream in = null;
		
		try {
			readLen = 0;
			// Reading stops once at least 70 bytes have arrived or the stream ends; e.g. chunks of
			// 40 and 35 bytes give readCount 75 and a 75-byte result.
			int totalLen = 70;
			int readCount = 0;
			byte[] vReceiverASR = new byte[256];
			byte[] vTempReciverASR = new byte[256];
			
			in = m_Socket.getInputStream();
			while (true) {
				if (readLen == -1) break;
				readLen = in.read(vTempReciverASR); //读取字节流到缓冲区
				if (readLen > 0) {
					readCount += readLen;
					// Each chunk is stored at offset readCount-readLen, right after the bytes
					// already collected.
					System.arraycopy(vTempReciverASR, 0, vReceiverASR, readCount-readLen, readLen);
					if (readCount >= totalLen) break;
				}
			}
			
			// If the stream ends with nothing read this yields an empty array; on IOException
			// results stays null.
			results = new byte[readCount];
			System.arraycopy(vReceiverASR, 0, results, 0, readCount);
			ZLog.i("BORTURN", "receiver len="+results.length);
		} catch (IOException e) {
			ZLog.e(TAG, "sendOpenDoorCmd 失败　：IOException:" + e.getMessage());
		}finally{
			if (in!=null) {
				try {
					// The input stream is closed whether or not the read succeeded.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return results;
	}
	
	/**
	 * 蓝牙 开门命令
	 */
	public int sendOpenDoorReq(String fid)
	{
		ZLog.d(TAG, "开门请求");
    	int ret = RESULT_FAILED;
    	Boolean bSendSucc = false;
    	
		if (m_Socket != null) {
			ZLog.d(TAG, "开门请求");
			byte[] data = Constants.getLODPack(fid);
			ZLog.i("BORTURN", "open req.len="+data.length);
			try {
				OutputStream out = m_Socket.getOutputStream();
				out.write(data);
				bSendSucc = true;
				ZLog.d(TAG, "发送蓝牙开门请求成功.");
				ZLog.i("BORTURN", "发送蓝牙开门请求成功.");
			} catch (IOException e1) {
				ZLog.e(TAG, "sendOpenDoorCmd 失败　：IOException:" + e1.getMessage());
			}catch (Exception ex) {
				ZLog.d(TAG, "发送蓝牙开门请求失败...");
				ex.printStackTrace();
			}
			
			byte[] reads = null;
			
			// A reply is awaited only if the write succeeded; any non-empty reply counts as
			// success here, and its content is parsed later by MyRoot.
			if (bSendSucc) {
				// 开始读取结果
				reads = ReadResult();
				if (reads!=null && reads.length>0) {
					ret = RESULT_SUCCESS;
				}
			}
			
			// The socket is closed after every attempt, successful or not, so each request needs a
			// new getClientSocket and TryConnectSocket.
			CloseSocket();
			ZLog.i("发送结果通知", "发送结果通知");
			notifySendResult(ret, reads);
		}
		
    	// With no socket this returns RESULT_FAILED without notifying anyone.
    	return ret;
	}
	
    /**
     * 获取开门指令
     */
    public static byte[] getLODPack(String fid) {
		// The JNI builder writes the packet into a 256-byte scratch buffer and returns its length;
		// only that many bytes are copied out, and a non-positive length yields null.
		byte[] tempPackBytes = new byte[256];
		byte[] packBytes = null;
		byte[] fidByte = fid.getBytes();

		int len = JniOpenDoorProtocol.BulidOpenDoorCMD(fidByte,
				fidByte.length, tempPackBytes);

		if (len > 0) {
			packBytes = new byte[len];
			System.arraycopy(tempPackBytes, 0, packBytes, 0, len);
		}
		return packBytes;
	}
}
