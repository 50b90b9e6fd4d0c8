/*
 * Holds the credentials for one door: an ID, a Wi-Fi name and password, a Bluetooth name and
 * password, and a device MAC. The JSON constructor reads each field from a fixed key and
 * normalises the MAC. The setters let callers build or change an instance by hand.
 */
package com.talvelio.api.lling;

import android.text.TextUtils;

import com.talvelio.api.lling.utils.JsonParseUtil;
import com.talvelio.api.lling.utils.ZLog;

public class UserInfo {

	private static final String TAG = "UserInfo";

	static {
		ZLog.setDebug(TAG, true);
	}

	private String fid;
	private String wifiName;
	private String wifiPw;
	private String btName;
	private String btPw;
	private String deviceMac;

	/**
	 * A field stays null when hasNull reports its key, for example FID for the ID or BT_MAC for
	 * the MAC.
	 */
	public UserInfo(String userJson) {
		ZLog.i(TAG, "UserInfo");
		JsonParseUtil jsonParse = JsonParseUtil.getSingle();
		if (!jsonParse.hasNull(userJson, "FID"))
			fid = jsonParse.getJsonString(userJson, "FID");
		if (!jsonParse.hasNull(userJson, "WIFI_SSID"))
			wifiName = jsonParse.getJsonString(userJson, "WIFI_SSID");
		if (!jsonParse.hasNull(userJson, "WIFI_PWD"))
			wifiPw = jsonParse.getJsonString(userJson, "WIFI_PWD");
		if (!jsonParse.hasNull(userJson, "BT_NAME"))
			btName = jsonParse.getJsonString(userJson, "BT_NAME");
		if (!jsonParse.hasNull(userJson, "BT_PWD"))
			btPw = jsonParse.getJsonString(userJson, "BT_PWD");
		if (!jsonParse.hasNull(userJson, "BT_MAC")) {
			deviceMac = jsonParse.getJsonString(userJson, "BT_MAC");
			// The raw value is replaced by the normalised form, which is null when the address
			// does not have 12 characters once colons are removed.
			deviceMac = formatMac(deviceMac);
		}
	}

	/**
	 * Strips every colon, then inserts one after each pair of characters. "aabbccddeeff" and
	 * "aa:bb:cc:dd:ee:ff" both become "aa:bb:cc:dd:ee:ff", while "aa:bb:cc" (6 characters) gives
	 * null.
	 */
	private String formatMac(String mac) {
		String oldMac = "";
		mac = mac.replace(":", oldMac);
		if (TextUtils.isEmpty(mac) || mac.length() != 12)
			return null;
		int len = mac.length();
		StringBuilder sbBuilder = new StringBuilder();
		for (int i = 0; i < len;) {
			oldMac = mac.substring(i, i + 2);
			sbBuilder.append(oldMac).append(":");
			i += 2;
		}
		oldMac = sbBuilder.toString();
		// Drops the colon appended after the last pair.
		return oldMac.substring(0, oldMac.length() - 1);
	}

	public UserInfo() {
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getWifiName() {
		return wifiName;
	}

	public void setWifiName(String wifiName) {
		this.wifiName = wifiName;
	}

	public String getWifiPw() {
		return wifiPw;
	}

	public void setWifiPw(String wifiPw) {
		this.wifiPw = wifiPw;
	}

	public String getBtName() {
		return btName;
	}

	public void setBtName(String btName) {
		this.btName = btName;
	}

	public String getBtPw() {
		return btPw;
	}

	public void setBtPw(String btPw) {
		this.btPw = btPw;
	}

	public String getDeviceMac() {
		return deviceMac;
	}

	public void setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
	}

}
