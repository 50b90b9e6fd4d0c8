/*
 * Wraps the system WifiManager behind a singleton. getSingle also turns Wi-Fi on at each call, and
 * the constructor acquires a WifiLock that stays held until released. Saved network configurations
 * are looked up by SSID to connect to, remove or avoid duplicating, and new open or WPA-PSK
 * configurations can be added. waitOnWifiConnected ties the pieces together: it registers a
 * broadcast receiver, requests the connection, then polls a static flag that the receiver sets
 * once the connected SSID matches. The WifiManager is a static field set by the constructor, so
 * the static helpers work only after getSingle has built the instance.
 */
package com.pelnovik.util;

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
import android.net.wifi.WifiManager.WifiLock;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

// Wifi管理类
public class WifiAdmin {
	/**
	 * Created without locking, so concurrent first calls to getSingle are not coordinated.
	 */
	private static WifiAdmin instance = null;
	
	private Context context = null;
	/**
	 * Static but assigned only in the constructor; openWifi and closeWifi read it.
	 */
	private static WifiManager mWifiManager;
	private static final String TAG = "WifiAdmin";
	static{
		NLog.setDebug(TAG, true);
	}
	// 定义WifiLock
	WifiLock mWifiLock;

	// 扫描出的网络连接列表
	private List<ScanResult> mWifiList;
	// 网络连接列表
	private List<WifiConfiguration> mWifiConfigurations;

	private WifiAdmin(Context context){
		this.context = context;
		// 取得WifiManager对象
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// 创建一个WifiLock
		mWifiLock = mWifiManager.createWifiLock("com.talvelio");
		// Acquired at construction, so the lock is held from the first getSingle call on.
		mWifiLock.acquire();
	}
	
	/**
	 * The context is used only on the first call; later calls ignore it but still enable Wi-Fi if
	 * it is off.
	 */
	public static WifiAdmin getSingle(Context context){
		if(instance == null){
			instance = new WifiAdmin(context);
		}
		openWifi();
		return instance;
	}
	
	/**
	 * 如果关闭了WIFI连接,则它将开启WIFI连接
	 */
	private static void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	/**
	 * close the wifi connection
	 */
	@SuppressWarnings("unused")
	private static void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	// 检查当前WIFI状态
	public int checkState() {
		return mWifiManager.getWifiState();
	}

	public void acquireWifiLock() {
		// By default a WifiLock is reference-counted, so each acquire needs its own release before
		// the lock is freed.
		mWifiLock.acquire();
	}

	public void releaseWifiLock() {
		// 判断时候锁定
		if (mWifiLock.isHeld()) {
			mWifiLock.release();
		}
	}

	public List<WifiConfiguration> getConfigNetworks(){
		List<WifiConfiguration> netConfigs = mWifiManager.getConfiguredNetworks();
		// A null list from the system is replaced by an empty one so callers can always iterate.
		return null == netConfigs ? new ArrayList<WifiConfiguration>() : netConfigs;
	}
	
	public void createWifiLock() {
		// Releases the current lock once before replacing it. The new lock is not acquired here.
		releaseWifiLock();
		mWifiLock = mWifiManager.createWifiLock("test");
	}

	public List<WifiConfiguration> getConfiguration() {
		// Returns the list captured by the last startScan, or null if no scan has run.
		return mWifiConfigurations;
	}

	public boolean connectToWifiForSSID(String SSIDLookFor) {
		// Saved configurations store the SSID wrapped in double quotes, so "Home" is matched
		// against the stored value "\"Home\"". The first match wins; a null or empty SSID returns
		// false.
		if(SSIDLookFor != null && !TextUtils.isEmpty(SSIDLookFor)){
			String tem = new String("\""+SSIDLookFor+"\"");
			List<WifiConfiguration> netConfigs = getConfigNetworks();
			for(WifiConfiguration wc : netConfigs){
				NLog.i(TAG, "connectToWifiForSSID SSID:"+wc.SSID+",status:"+wc.status+",networkId:"+wc.networkId);
				if(tem.equals(wc.SSID)){
					return connetionConfiguration(wc.networkId);
				}
			}
		}
		return false;
	}
	
	public boolean connetionConfiguration(int networkId) {
		NLog.i(TAG, "connetionConfiguration networkId="+networkId);
		// Passing true disables the other saved networks so the system tries only this one.
		return mWifiManager.enableNetwork(networkId, true);
	}

	public void startScan() {
		// startScan only requests a scan. The lists read right after it hold whatever results the
		// system already has.
		mWifiManager.startScan();
		// 得到扫描结果
		mWifiList = mWifiManager.getScanResults();
		// 得到配置好的网络连接
		mWifiConfigurations = mWifiManager.getConfiguredNetworks();
	}

	// 得到网络列表
	public List<ScanResult> getScanWifiList() {
		return mWifiList;
	}

	public boolean isScanSSIDExist(String ssid){
		NLog.i(TAG, "isScanSSIDExist:"+ssid);
		boolean isExist = false;
		if(ssid != null && !TextUtils.isEmpty(ssid)){
			// Refreshes the lists first. The raw SSID is compared without adding quotes, unlike
			// the lookups in saved configurations.
			startScan();
			List<ScanResult> scanList = getScanWifiList();
			if(scanList != null){
				for(ScanResult sr : scanList){
					if(ssid.equals(sr.SSID)){
						isExist = true;
						break;
					}
				}
			}
		}
		return isExist;
	}
	
	// 查看扫描结果
	public StringBuffer lookUpScan() {
		StringBuffer sb = new StringBuffer();
		// Expects startScan to have filled mWifiList first; entries are numbered from 1.
		for (int i = 0; i < mWifiList.size(); i++) {
			sb.append("Index_" + new Integer(i + 1).toString() + ":");
			// 将ScanResult信息转换成一个字符串包
			// 其中把包括：BSSID、SSID、capabilities、frequency、level
			sb.append((mWifiList.get(i)).toString()).append("\n");
		}
		return sb;
	}

	public String getMacAddress() {
		// The literal string "NULL" is returned when there is no connection info.
		return (mWifiManager.getConnectionInfo() == null) ? "NULL" : mWifiManager
				.getConnectionInfo().getMacAddress();
	}

	public String getBSSID() {
		return (mWifiManager.getConnectionInfo() == null) ? "NULL" : mWifiManager
				.getConnectionInfo().getBSSID();
	}

	public String getSSID() {
		try{
			// Strips the quotes the system puts around the SSID. Any exception, such as a null
			// SSID, leads to a null return.
			return (mWifiManager.getConnectionInfo() == null) ? null
					: mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
		}catch(Exception e){
			e.printStackTrace();
		}catch(Throwable tr){
			
		}
		return null;
	}

	// 得到IP地址
	public int getIpAddress() {
		// Returns the address as the platform's packed int, or 0 without connection info.
		return (mWifiManager.getConnectionInfo() == null) ? 0 : mWifiManager
				.getConnectionInfo().getIpAddress();
	}

	public int getNetWordId() {
		return (mWifiManager.getConnectionInfo() == null) ? 0 : mWifiManager
				.getConnectionInfo().getNetworkId();
	}

	public String getWifiInfo() {
		return (mWifiManager.getConnectionInfo() == null) ? "NULL" : mWifiManager
				.getConnectionInfo().toString();
	}
	public String getGatewayIp(){
		DhcpInfo dhcpInfo = mWifiManager.getDhcpInfo();
		// Converts the gateway's packed int into dotted text.
		return Formatter.formatIpAddress(dhcpInfo.gateway);
	}
	public void addNetWorkAndConn(WifiConfiguration configuration){
		// The id returned when the configuration is saved is enabled at once, which disables the
		// other networks.
		int wcgId = mWifiManager.addNetwork(configuration);
		mWifiManager.enableNetwork(wcgId, true);
	}
	public void addNetWork(WifiConfiguration configuration){
		// Saves the configuration without connecting and logs the id the system returned.
		NLog.i(TAG, "addNetWork = "+mWifiManager.addNetwork(configuration));
	}
	public boolean removeNetwork(String ssid){
		NLog.i(TAG, "removeNetwork target SSID:"+ssid);
		if(ssid != null && !TextUtils.isEmpty(ssid)){
			// Uses the same quoting as connectToWifiForSSID and removes only the first matching
			// configuration.
			String tem = new String("\""+ssid+"\"");
			List<WifiConfiguration> netConfigs = getConfigNetworks();
			for(WifiConfiguration wc : netConfigs){
				if(tem.equals(wc.SSID)){
					NLog.i(TAG, "removeNetwork position SSID:"+wc.SSID+",status:"+wc.status+",networkId:"+wc.networkId);
					return mWifiManager.removeNetwork(wc.networkId);
				}
			}
		}
		return false;
	}
	public void disConnectionWifi(int netId) {
		// Disables the network before disconnecting, so the system does not rejoin it straight
		// away.
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	public boolean isWifiEnabled(){
		return mWifiManager.isWifiEnabled();
	}

	
	public boolean isWifiConfigExist(String ssid){
		boolean isExist = false;
		if (ssid != null && !TextUtils.isEmpty(ssid)) {
			List<WifiConfiguration> netConfigs = getConfigNetworks();
			for (WifiConfiguration wc : netConfigs) {
				// Strips every quote from the stored SSID and compares it with the unquoted
				// argument.
				NLog.i(TAG, "isWifiConfigExist wc.SSID=*"+wc.SSID.replace("\"", "")+"*");
				if (ssid.equals(wc.SSID.replace("\"", ""))) {
					isExist = true;
					break;
				}
			}
		}
		NLog.i(TAG, "isWifiConfigExist isExist="+isExist);
		return isExist;
	}

	public void addWifiConfig(String ssid, String hostSpot){
		NLog.i(TAG, "addWifiConfig1:ssid:" + ssid + ",pwd:***");
		// Adds nothing if a configuration with this SSID already exists. A null or whitespace-only
		// password leads to an open-network configuration; anything else builds a WPA/WPA2-PSK
		// one.
		if (!isWifiConfigExist(ssid)) {
			NLog.i(TAG, "addWifiConfig2:ssid:" + ssid + ",pwd:***");
			if (null == hostSpot || TextUtils.isEmpty(hostSpot.trim())){
				NLog.i(TAG, "null == pwd || TextUtils.isEmpty(pwd)");
				addWifiConfig(ssid);
			}// end null == pwd || TextUtils.isEmpty(passward)
			else {
				NLog.i(TAG, "! (null == pwd || TextUtils.isEmpty(pwd))");
				WifiConfiguration wc = new WifiConfiguration();
				wc.SSID = "\"" + ssid + "\"";
				// A quoted preSharedKey is read as a passphrase, not as a hex key.
				wc.preSharedKey = "\"" + hostSpot + "\"";
				// Marked hidden, so the device probes for the SSID even if it is not broadcast.
				wc.hiddenSSID = true;
				wc.status = WifiConfiguration.Status.ENABLED;
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wc.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				wc.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				addNetWork(wc);
			}// end else 
		}// end if
	}
	
	/**
	 * Builds an open-network configuration; key management NONE means no password is used.
	 */
	private void addWifiConfig(String SSID){
		WifiConfiguration wcg = new WifiConfiguration();
		wcg.SSID = "\"" + SSID + "\"";
		// 需要动态设置SSID状态
		// 当网络接入点不广播的时候，应该动态设置这个接口
		wcg.hiddenSSID = false;
		wcg.status = WifiConfiguration.Status.ENABLED;
		// allowedAuthAlgorithms
		/**
		 * "NONE" means Security.NONE which indicates it's an open network. "LEAP" means Security.EAP.
		 * "WPA_EAP" means Security.EAP which indicates its a WPA2 enterprise.
		 * "WPA2_PSKCCMP" means Security.PSK which indicates its a WPA2 Personal network. 
		 * "WPA_PSKCCMP+TKIP" it is neither NONE, nor LEAP, 
		 * nor WPA2_PSK_CCMP, nor WPA_EAP so its a WPA1/WPA2 Personal network. 
		 * So as far as I know there are 5 possible networks that you can 
		 * be scanning with a ScanResult, 
		 * "WPA_EAP" "LEAP" "WPA2_PSK_CCMP" "WPA_PSK_CCMP+TKIP" "NONE".
		 */
		wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		// allowedPairwiseCiphers
		wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

		// allowedProtocols
		wcg.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wcg.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		
		wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		addNetWork(wcg);
	}
	
	
	/**
	 * Holds the receiver registered by waitOnWifiConnected so it can be unregistered later.
	 */
	private SoftReference<SpecifiedSSIDStateReceiver> specifiedSSIDReference = null;
	/**
	 * Written by the receiver and read by the polling loop on another thread; volatile makes the
	 * write visible to the loop.
	 */
	private static volatile boolean isSpecifiedSSIDConnected = false;

	/**
	 * 当PDA连接wifi时，动态注册一个广播接收器，处理wifi连接状态变更的情况.
	 * 
	 */

	private class SpecifiedSSIDStateReceiver extends BroadcastReceiver {

		private String specifiedSSID = null;

		public SpecifiedSSIDStateReceiver(String ssid) {
			super();
			specifiedSSID = ssid;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			NLog.i(TAG, "onReceive");
			NLog.i(TAG, intent.getAction());
			// Only network-state changes are acted on, although the filter also delivers two other
			// actions.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION
					.equals(intent.getAction())) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					State state = networkInfo.getState();
					boolean isConnected = state == State.CONNECTED;// 当然，这边可以更精确的确定状态
					if (isConnected) {
						String cSSID = getSSID();
						// getSSID has already stripped the quotes, so the target SSID must be
						// passed unquoted.
						if (null != cSSID && specifiedSSID.equals(cSSID)) {
							isSpecifiedSSIDConnected = true;
						}
					}
				}
			}
		}
	}

	/**
	 * 根据指定的ssid有差别的注册广播接收器.
	 * 
	 * @param ssid
	 */
	private void registerSpecifiedSSIDStateReceiver(String ssid) {
		SpecifiedSSIDStateReceiver specifiedSSIDReceiver = new SpecifiedSSIDStateReceiver(
				ssid);
		// Unregisters any earlier receiver before the reference is replaced.
		if (null != specifiedSSIDReference) {
			unRegisterSpecifiedSSIDStateReceiver();
		}
		specifiedSSIDReference = new SoftReference<WifiAdmin.SpecifiedSSIDStateReceiver>(
				specifiedSSIDReceiver);
		// Reset before registering so an earlier success cannot end the next wait at once.
		isSpecifiedSSIDConnected = false;
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(specifiedSSIDReference.get(), filter);
		NLog.i(TAG, "registerSpecifiedSSIDStateReceiver over");
	}

	/**
	 * 反注册广播接收器.
	 */
	private void unRegisterSpecifiedSSIDStateReceiver() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException.
			// That case is only logged, and the reference is kept.
			context.unregisterReceiver(specifiedSSIDReference.get());
			specifiedSSIDReference = null;
		} catch (IllegalArgumentException e) {
			NLog.i("WifiAdmin", e.getMessage());
		}
	}

	/**
	 * 阻塞方式：注册对应的广播接收器并连接指定的ssid网络，
	 * 一秒检测一次，发现已成功连接上ssid网络后跳出，返回.
	 * 
	 * @param ssid
	 */
	public synchronized void waitOnWifiConnected(String ssid) {
		// The receiver is registered before the connect request so the connection broadcast is not
		// missed. The receiver runs on the main thread, so this must be called from another
		// thread. The loop has no timeout and waits only if the connect request succeeded.
		registerSpecifiedSSIDStateReceiver(ssid);
		if (connectToWifiForSSID(ssid)) {
			while (!isSpecifiedSSIDConnected) {
				SystemClock.sleep(1000l);
			}
		}
		unRegisterSpecifiedSSIDStateReceiver();
	}
	
}
