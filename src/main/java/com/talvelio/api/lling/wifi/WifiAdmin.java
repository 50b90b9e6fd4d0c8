/*
 * Wraps Android's WifiManager for one job: making sure a named network is saved, visible and
 * joined before the caller goes on. Creating the singleton makes and acquires a Wi-Fi lock, and
 * every getSingle call turns Wi-Fi on. waitOnWifiConnected ties the parts together. It registers a
 * broadcast receiver that sets the static isSpecifiedSSIDConnected flag when a CONNECTED
 * network-state change reports the wanted SSID. It then asks the system to enable that saved
 * network, polls the flag once per second and unregisters the receiver. Saved configurations keep
 * SSIDs wrapped in double quotes, so lookups add or strip quotes before comparing.
 */
package com.talvelio.api.lling.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talvelio.api.lling.utils.ZLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class WifiAdmin {

	private static final String TAG = "WifiAdmin";
	static {
		ZLog.setDebug(TAG, true);
	}

	private static WifiAdmin instance = null;
	/**
	 * Static and set by the constructor, so the static openWifi and closeWifi need an instance to
	 * exist first.
	 */
	private static WifiManager mWifiManager = null;
	private List<WifiConfiguration> mWifiConfigurations = null;
	private List<ScanResult> mWifiList = null;
	private Context context = null;
	/**
	 * Written by the receiver on the main thread and read by the polling loop in
	 * waitOnWifiConnected, hence volatile.
	 */
	private static volatile boolean isSpecifiedSSIDConnected = false;
	/**
	 * Holds the currently registered receiver so it can be unregistered later.
	 */
	private SoftReference<SpecifiedSSIDStateReceiver> specifiedSSIDReference = null;
	

	/** this class should be singleton */
	private WifiAdmin(Context context) {
		this.context = context;
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("com.talvelio");
		mWifiLock.acquire();
	}

	public static WifiAdmin getSingle(Context context) {
		// The first context passed is kept and later contexts are ignored, but Wi-Fi is re-enabled
		// on every call.
		if (null == instance) {
			instance = new WifiAdmin(context);
		}
		openWifi();
		return instance;
	}

	/**
	 * 打开WiFi
	 */
	private static void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * 关闭WiFi
	 */
	private static void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * 检查当前WiFi状态
	 */
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	WifiManager.WifiLock mWifiLock;

	/**
	 * 锁定wifiLock
	 */
	public void acquireWifiLock() {
		mWifiLock.acquire();
	}

	/**
	 * 解锁wifiLock
	 */
	public void releaseWifiLock() {
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	/**
	 * 获取配置好的网络连接
	 */
	public List<WifiConfiguration> getConfigNetworks() {
		List<WifiConfiguration> configNetworks = mWifiManager.getConfiguredNetworks();
		// Never returns null. A null list from the system becomes an empty list, so callers can
		// loop directly.
		return null == configNetworks ? new ArrayList<WifiConfiguration>() : configNetworks;
	}

	/**
	 * 设置wifiLock
	 */
	public void createWifiLock() {
		releaseWifiLock();
		// The new lock is not acquired here, so acquireWifiLock must follow.
		mWifiLock = mWifiManager.createWifiLock("test");
	}

	/**
	 * 得到配置好的网络
	 */
	public List<WifiConfiguration> getConfiguration() {
		return mWifiConfigurations;
	}

	/**
	 * 指定配置好的网络进行连接
	 */
	public boolean connectToWifiForSSID(String ssid) {
		if (null != ssid && !TextUtils.isEmpty(ssid)) {
			// Saved configurations store the SSID inside double quotes, so the plain name is
			// wrapped before the exact comparison. For example, Door1 becomes "Door1".
			ssid = "\"" + ssid + "\"";
			List<WifiConfiguration> configNetworks = getConfigNetworks();
			for (WifiConfiguration wc : configNetworks) {
				ZLog.i(TAG, "connectToWifiForSSID SSID:" + wc.SSID + ",status:" + wc.status + ",networkId:" + wc.networkId);
				if (ssid.equals(wc.SSID)) {
					// Only the first matching configuration is tried.
					return connetionConfiguration(wc.networkId);
				}
			}
		}
		return false;
	}

	public boolean connetionConfiguration(int networkId) {
		ZLog.i(TAG, "connetionConfiguration networkId=" + networkId);
		// Passing true asks the system to disable the other networks, so the device moves onto
		// this one.
		return mWifiManager.enableNetwork(networkId, true);
	}

	/**
	 * 扫描周围网络
	 */
	public void startScan() {
		// Results and configurations are read right after the request, so they are whatever the
		// system holds at that moment.
		mWifiManager.startScan();
		// 得到扫描结果
		mWifiList = mWifiManager.getScanResults();
		// 得到配置好的网络连接
		mWifiConfigurations = mWifiManager.getConfiguredNetworks();
	}

	/**
	 * 得到网络列表
	 */
	public List<ScanResult> getScanWifiList() {
		return mWifiList;
	}

	public boolean isScanSSIDExist(String ssid) {
		ZLog.i(TAG, "isScanSSIDExist:" + ssid);
		openWifi();
		boolean isExist = false;
		// A null or empty SSID skips the scan and returns false.
		if (null != ssid && !TextUtils.isEmpty(ssid)) {
			startScan();
			List<ScanResult> scanList = getScanWifiList();
			if (null != scanList) {
				for (ScanResult sr : scanList) {
					// Scan SSIDs are compared after their double quotes are dropped.
					if (ssid.equals(sr.SSID.replace("\"", ""))) {
						isExist = true;
						break;
					}
				}
			}
		}
		return isExist;
	}

	/**
	 * 查看扫描结果
	 */
	public StringBuffer lookUpScan() {
		StringBuffer sb = new StringBuffer();
		// mWifiList is filled only by startScan, so this needs a prior scan. Entries are numbered
		// from 1, as in Index_1:.
		for (int i = 0; i < mWifiList.size(); i++) {
			sb.append("Index_" + String.valueOf(i + 1) + ":");
			// 将ScanResult信息转换成一个字符串
			sb.append((mWifiList.get(i)).toString()).append("\n");
		}
		return sb;
	}

	public String getMacAddress() {
		// A missing connection info yields the text NULL rather than null.
		return (mWifiManager.getConnectionInfo() == null) ? "NULL" : mWifiManager.getConnectionInfo().getMacAddress();
	}

	public String getBSSID() {
		return (mWifiManager.getConnectionInfo() == null) ? "NULL" : mWifiManager.getConnectionInfo().getBSSID();
	}

	public String getSSID() {
		String ssid = null;
		try {
			// Strips the quotes the system puts around SSIDs so the result can be compared with
			// the plain name. Any exception is printed and null is returned.
			ssid = (mWifiManager.getConnectionInfo() == null) ? null : mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return ssid;
		}
	}

	public int getIpAddress() {
		return (mWifiManager.getConnectionInfo() == null) ? 0 : mWifiManager.getConnectionInfo().getIpAddress();
	}

	public int getNetWordId() {
		return (mWifiManager.getConnectionInfo() == null) ? 0 : mWifiManager.getConnectionInfo().getNetworkId();
	}

	public String getWifiInfo() {
		return (mWifiManager.getConnectionInfo() == null) ? "NULL" : mWifiManager.getConnectionInfo().toString();
	}

	public String getGatewayIp() {
		DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
		// DHCP stores the gateway as an int with the first octet in the low byte. Formatter turns
		// 0x0101A8C0, for example, into 192.168.1.1.
		return Formatter.formatIpAddress(dhcpInfo.gateway);
	}

	public void addNetWorkAndConn(WifiConfiguration configuration) {
		int wcgId = mWifiManager.addNetwork(configuration);
		mWifiManager.enableNetwork(wcgId, true);
	}

	/**
	 * 添加一个网络
	 */
	public void addNetWork(WifiConfiguration configuration) {
		ZLog.i(TAG, "addNetWork = " + mWifiManager.addNetwork(configuration));
	}

	/**
	 * 通过SSID移除特定配置WiFi
	 */
	public boolean removeNetwork(String ssid) {
		ZLog.i(TAG, "removeNetwork target SSID:" + ssid);
		if (null != ssid && !TextUtils.isEmpty(ssid)) {
			ssid = "\"" + ssid + "\"";
			List<WifiConfiguration> configNetworks = getConfigNetworks();
			for (WifiConfiguration wc : configNetworks) {
				if (ssid.equals(wc.SSID)) {
					ZLog.i(TAG, "removeNetwork position SSID:" + wc.SSID + ",status:" + wc.status + ",networkId:" + wc.networkId);
					return mWifiManager.removeNetwork(wc.networkId);
				}
			}
		}
		return false;
	}

	/**
	 * 断开指定ID的网络
	 */
	public void disConnectionWifi(int netId) {
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	/**
	 * 判断wifi是否打开
	 */
	public boolean isWifiEnabled() {
		return mWifiManager.isWifiEnabled();
	}

	public boolean isWifiConfigExist(String ssid) {
		boolean isExist = false;
		if (null != ssid && !TextUtils.isEmpty(ssid)) {
			List<WifiConfiguration> configNetworks = getConfigNetworks();
			for (WifiConfiguration wc : configNetworks) {
				ZLog.i(TAG, "isWifiConfigExist wc.SSID=*" + wc.SSID.replace("\"", "") + "*");
				// Both double and single quotes are removed from saved SSIDs before comparing with
				// the plain name.
				if (ssid.equals(wc.SSID.replace("\"", "").replace("'", ""))) {
					isExist = true;
					break;
				}
			}
		}
		ZLog.i(TAG, "isWifiConfigExist isExist=" + isExist);
		return isExist;
	}

	public void addWifiConfig(String ssid, String pwd) {
		ZLog.i(TAG, "addWifiConfig1:ssid:" + ssid);
		// Checks again for an existing configuration, so calling this for an SSID that is already
		// saved does nothing.
		if (!isWifiConfigExist(ssid)) {
			ZLog.i(TAG, "addWifiConfig2:ssid:" + ssid);
			// A null or whitespace-only password selects the open-network form. Otherwise a
			// WPA/WPA2 personal configuration is built with TKIP and CCMP ciphers and marked
			// hidden, so the system also probes for it by name.
			if (null == pwd || TextUtils.isEmpty(pwd.trim())) {
				ZLog.i(TAG, "null == pwd || TextUtils.isEmpty(pwd)");
				addWifiConfig(ssid);
			} else {
				ZLog.i(TAG, "! (null == pwd || TextUtils.isEmpty(pwd))");
				WifiConfiguration wc = new WifiConfiguration();
				wc.SSID = "\"" + ssid + "\"";
				wc.preSharedKey = "\"" + pwd + "\"";
				wc.hiddenSSID = true;
				wc.status = WifiConfiguration.Status.ENABLED;
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				addNetWork(wc);
			}

		}
	}

	private void addWifiConfig(String ssid) {
		WifiConfiguration wcg = new WifiConfiguration();
		wcg.SSID = "\"" + ssid + "\"";
		wcg.hiddenSSID = false;
		wcg.status = WifiConfiguration.Status.ENABLED;
		wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wcg.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wcg.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		// KeyMgmt.NONE makes this an open network, and the cipher and protocol bits set above add
		// no password.
		wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		addNetWork(wcg);
	}

	private void registerSpecifiedSSIDStateReceiver(String ssid) {
		SpecifiedSSIDStateReceiver specifiedSSIDReceiver = new SpecifiedSSIDStateReceiver(ssid);
		// Any previous receiver is unregistered before the new one replaces it, so only one is
		// active.
		if (null != specifiedSSIDReference) {
			unRegisterSpecifiedSSIDStateReceiver();
		}
		specifiedSSIDReference = new SoftReference<SpecifiedSSIDStateReceiver>(specifiedSSIDReceiver);
		// Clears the flag before registering, so a success from an earlier wait cannot count for
		// this one.
		isSpecifiedSSIDConnected = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(specifiedSSIDReference.get(), filter);
		ZLog.i(TAG, "registerSpecifiedSSIDStateReceiver over");
	}

	private void unRegisterSpecifiedSSIDStateReceiver() {
		try {
			// The reference is cleared only when unregistering succeeds. A receiver that is not
			// registered throws IllegalArgumentException, which is logged.
			context.unregisterReceiver(specifiedSSIDReference.get());
			specifiedSSIDReference = null;
		} catch (IllegalArgumentException e) {
			ZLog.i(TAG, e.getMessage());
		}
	}

	/**
	 * Synchronized so two waits cannot swap receivers under each other. If no saved configuration
	 * matches the SSID, it skips the wait, cleans up and returns the flag.
	 */
	public synchronized boolean waitOnWifiConnected(String ssid, int maxAutoConn) {
		registerSpecifiedSSIDStateReceiver(ssid);
		if (connectToWifiForSSID(ssid)) {
			// Waits at most maxAutoConn seconds: 10 gives up to 10 one-second sleeps, ending early
			// once the receiver sets the flag. A value of 0 or less skips waiting.
			while (!isSpecifiedSSIDConnected && maxAutoConn > 0) {
				SystemClock.sleep(1000);
				maxAutoConn--;
			}
		}
		unRegisterSpecifiedSSIDStateReceiver();
		return isSpecifiedSSIDConnected;
	}

	private class SpecifiedSSIDStateReceiver extends BroadcastReceiver {

		private String specifiedSSID = null;

		public SpecifiedSSIDStateReceiver(String specifiedSSID) {
			this.specifiedSSID = specifiedSSID;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			ZLog.i(TAG, "onReceive");
			ZLog.i(TAG, intent.getAction());
			// Only network-state changes count, and wifi-state and connectivity broadcasts are
			// just logged. The flag is set once the state is CONNECTED and the current SSID, with
			// quotes stripped, equals the wanted plain name. Nothing here sets it back to false.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					State state = networkInfo.getState();
					boolean isConnected = state == State.CONNECTED;
					if (isConnected) {
						String connectedSSID = getSSID();
						if (null != connectedSSID && specifiedSSID.equals(connectedSSID)) {
							isSpecifiedSSIDConnected = true;
						}
					}
				}
			}
		}
	}
}
