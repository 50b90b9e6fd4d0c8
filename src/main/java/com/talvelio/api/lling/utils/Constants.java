/*
 * Holds the JSON keys for the open-door payloads, the result codes MainActivity's handler switches
 * on, and a helper that builds open-door command bytes through JniOpenDoorProtocol.
 */
package com.talvelio.api.lling.utils;

import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;

public class Constants {
	//常量
	public static final String KEY_LAN_TYPE_ANDROID = "A";
	//蓝牙超时
	public static final int TIMEOUT_BLUETOOTH_READ = 5000;
	//开门成功返回值
	public static final int RESULT_OPENDOOR_SUCCESS = 0;
	//MSGWHAT:开门成功
	public static final int RS_OD_SUCCESS = 1;
	//开门失败
	public static final int RS_OD_FAILD = 2;
	//开门异常
	public static final int RS_OD_ERROR = 3;
	//连接蓝牙设备异常
	public static final int RS_CONN_ERROR = 4;
	//连接蓝牙设备未找到
	public static final int RS_CONN_NOFOUND = 5;
	//通信JSON加密Key
	public static final String KEY_KEY = "KEY";

	//下发开门协议：FID
	public static final String KEY_FID = "FID";
	
	//下发开门协议：WIFI-名称
	public static final String KEY_WIFI_NAME = "WIFI_SSID";
	//下发开门协议：WIFI-密码
	public static final String KEY_WIFI_PW = "WIFI_PWD";
	//下发开门协议：蓝牙-名称
	public static final String KEY_BT_NAME = "BT_NAME";
	//下发开门协议：蓝牙-密码
	public static final String KEY_BT_PW = "BT_PWD";
	//下发开门协议：蓝牙-返回值
	public static final String KEY_BT_RESULT = "BT_RESULT";
	//蓝牙MAC地址
	public static final String KEY_DEVICE_MAC = "BT_MAC";
	
	
	
	
	//局域网相关
	//局域网协议编号
	public static final String KEY_LAN_LU = "LU";
	//开门结果的Key
	public static final String KEY_LAN_RLT = "RLT";
	//开门凭证的Key
	public static final String KEY_LAN_LT = "LT";
	//通讯类型Key
	public static final String KEY_LAN_LPOT = "LPOT";
	//PN
	public static final String KEY_LAN_LPN = "LPN";
	//校验：FID
	public static final String KEY_LAN_LFID = "LFID";
	//校验：MFID
	public static final String KEY_LAN_LMFID = "LMFID";
	//校验值
	public static final String KEY_LAN_LD = "LD";
	//开门指令
	public static final String KEY_LAN_LOD = "LOD";
	//校验值
	public static final String KEY_LAN_VA = "VA";
	/**
	 * Converts inputStr with the platform default charset, lets the native builder fill a scratch
	 * buffer and returns a copy trimmed to the length it reports; a length of zero or less yields
	 * null, so callers must check for null.
	 */
	public static byte[] getLODPack(String inputStr){
		// Fixed 256-byte scratch buffer; only the first tempLength bytes are copied out.
		byte [] tempPackBytes = new byte[256];
		byte [] buff_Fid=inputStr.getBytes();
		int tempLength = 0;
		tempLength = JniOpenDoorProtocol.BulidOpenDoorCMD(buff_Fid, buff_Fid.length, tempPackBytes);
		byte[] bytes;
        if(tempLength <=0){
            bytes = null;
        }else{
            bytes = new byte[tempLength];
            System.arraycopy(tempPackBytes,0,bytes,0,tempLength);
        }
        return bytes;
	}
}
