/*
 * Runs one Bluetooth door-opening attempt, from switching the adapter on to broadcasting a single
 * result. startOpenDoor calls doOnBTOpened either at once or, when the adapter is off, from the
 * STATE_ON broadcast. That step connects straight to a fixed-MAC device or starts discovery. A
 * matching discovered device is paired if needed and then handed to a BT_DeviceConnector. Every
 * ending path goes through notifySendResult, which clears the shared flags, stops the scan timeout
 * thread and maps the result to an app broadcast. Discovery, bond, pairing and connect outcomes
 * all arrive through one receiver that ignores everything while m_bIsShaked is false.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.talvelio.api.lling.utils.ZLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙助手类
 */
public class BT_Helper {
	
	private final static String TAG = "BORTURN";
	//搜索超时时间
	private static long MAX_SCANTIME = 5000;	//搜索超时时间为5秒
	/**
	 * Pairing request action, held as a literal string and registered with the other actions in
	 * the constructor.
	 */
	final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	
	//广播MSG
	public final static String ACTION_CONNECT_BT_FAILED		= "com.talvelio.openDoor_vBTDev.ConnectBT_Failed";		//连接蓝牙设备失败	
	public final static String ACTION_CONNECT_BT_SUCCESS 	= "com.talvelio.openDoor_vBTDev.ConnectBT_Success";		//连接蓝牙设备成功
	
	static{
		ZLog.setDebug(TAG, true);
	}
	
	private BluetoothAdapter m_btAdapt = null;								//蓝牙适配器		
	private boolean m_isOpen_OK = false;									//蓝牙是否打开成功
	
	private MyRoot myApp = null;
	private BT_Socket m_btSocket;
	
	/**
	 * Holds each discovered device as "name|address", so each device reaches the target check once
	 * per scan; startDiscovery clears it.
	 */
	List<String> lstDevices = null;
	private ScanTimeout_Thread m_ScanTimeOutThread;
	
	/**
	 * Set by startOpenDoor when the adapter is off, so the STATE_ON broadcast knows to continue
	 * the attempt exactly once.
	 */
	private boolean m_bIsWaittingBTOpen = false;
	
	/**
	 * Records whether Bluetooth was already on when this helper was built.
	 */
	private Boolean m_bOrgBTOpen = false;
	
	/**
	 * Set once a target matches; a discovery-finished or connect-failed event that sees it false
	 * may end or restart the scan.
	 */
	private boolean m_bFoundDevice = false;
	private BT_ClsUtils m_btUtils;
	
	private String devMac;
	private String devFid;
	private String devName;
	private String devPwd;
	
	/**
	 * True only between the discovery-started broadcast and the next cancel, finish or result, so
	 * a finish caused by cancelDiscovery does not report no door.
	 */
	private boolean m_bStartDisc;
	
	public boolean m_bIsOpening;
	/**
	 * Gate for the whole receiver; notifySendResult clears it, so the caller has to set it again
	 * before each attempt.
	 */
	public boolean m_bIsShaked	= false;
	
	public BT_Helper(Context context){
		myApp = MyRoot.getIns(context);
		m_btAdapt = BluetoothAdapter.getDefaultAdapter();
		m_btUtils = new BT_ClsUtils();
		m_btSocket = new BT_Socket();
		lstDevices = new ArrayList<String>();
		
		m_bIsOpening = false;
		m_bStartDisc = false;
		//注册蓝牙消息接收列表
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction("android.bluetooth.adapter.action.SCAN_MODE_CHANGED");
		intent.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(ACTION_PAIRING_REQUEST);
		
		intent.addAction(ACTION_CONNECT_BT_FAILED);
		intent.addAction(ACTION_CONNECT_BT_SUCCESS);
		
		// Field initializers run before the constructor body, so the receiver object already
		// exists when it is registered here.
		myApp.getContext().registerReceiver(BT_BroadcastReceiver, intent);
		
		m_bOrgBTOpen = isOpened();
	}
	
	private BroadcastReceiver BT_BroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent)
		{	
			String action = intent.getAction();
			// Broadcasts that arrive while the gate is false, including STATE_ON, are dropped
			// rather than queued.
			if(m_bIsShaked){
				//搜索到蓝牙设备
				if (BluetoothDevice.ACTION_FOUND.equals(action))
				{
					BluetoothDevice device = null;
					try{
						device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						if(device != null){
							String temp = device.getName() + "|" + device.getAddress();	
							// The indexOf check filters out repeat sightings of the same name and
							// address within one scan.
							if(lstDevices.indexOf(temp) == -1){
								lstDevices.add(temp);
								ZLog.d(TAG,temp);
								// A device matches if its address equals devMac ignoring case, or
								// if IsDoorDevice accepts its address.
								if(device.getAddress().equalsIgnoreCase(devMac) || IsDoorDevice(device)){
									doOnFoundTargetDev(device);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				//启动扫描/停止扫描
				else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
					ZLog.e(TAG, "BluetoothAdapter.ACTION_DISCOVERY_STARTED");
					// The timeout starts from the adapter's own start broadcast, not from the
					// startDiscovery call.
					startScanTimerThread();
					m_bStartDisc = true;
				}else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
					ZLog.e(TAG, "BluetoothAdapter.ACTION_DISCOVERY_FINISHED");
					// If cancelDiscovery already cleared the flag, this finish is the result of
					// that cancel and is not reported again.
					if(m_bStartDisc){
						if(!m_bFoundDevice){
							ZLog.e(TAG, "蓝牙搜索完成,且未发现蓝牙设备!!!");
							notifySendResult(BT_Socket.RESULT_NODOOR,null);
						}
						m_bStartDisc = false;
					}
				}else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
					BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					if (device == null)
						return;
					
					switch (device.getBondState())
					{
						case BluetoothDevice.BOND_BONDING:
							ZLog.d(TAG, device.toString() + " - 正在配对......");
							break;
						// Pairing has finished, so the connection that doPairDev left to this
						// event starts here.
						case BluetoothDevice.BOND_BONDED:
							ZLog.e(TAG, device.toString() + " - 完成配对");
							try {
								BT_DeviceConnector devConn = new BT_DeviceConnector(device);
								devConn.startConnect(devFid);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
					}
				}else if("android.bluetooth.adapter.action.SCAN_MODE_CHANGED".equals(action)){
				
				}else if("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)){
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
					switch (state){
						case BluetoothAdapter.STATE_TURNING_ON:
							ZLog.d(TAG, "ACTION_STATE_CHANGED:  STATE_TURNING_ON");
							break;
						case BluetoothAdapter.STATE_OFF:
							ZLog.d(TAG, "ACTION_STATE_CHANGED:  STATE_OFF");
							break;
						case BluetoothAdapter.STATE_ON:
							ZLog.d(TAG, "ACTION_STATE_CHANGED:  STATE_ON");
							// isOpened is checked again so the attempt continues only when the
							// adapter really reports STATE_ON.
							if(m_bIsWaittingBTOpen && isOpened()){
								m_bIsWaittingBTOpen = false;
								doOnBTOpened();
							}
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							ZLog.d(TAG, "ACTION_STATE_CHANGED:  STATE_TURNING_OFF");
							break;
					
					}
				}
				else if(ACTION_PAIRING_REQUEST.equals(action)){
					BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// When the device is not yet bonded, the PIN is supplied and the user prompt
					// is cancelled through BT_ClsUtils; any failure only shows a toast and the
					// attempt carries on.
					if(btDevice.getBondState() != BluetoothDevice.BOND_BONDED){
					try {
						ZLog.d(TAG, "进入ACTION_PAIRING_REQUEST 处理过程");
						BT_ClsUtils.setPin(btDevice.getClass(), btDevice, "1234"); //手机和蓝牙采集器配对
						BT_ClsUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);
					} catch (Exception e) {
						Toast.makeText(context,"请求配对错误...",1000).show();
					}
				}
				}else if(ACTION_CONNECT_BT_FAILED.equals(action)){
					ZLog.e(TAG, "连接蓝牙设备失败");
					// A retry scan is started only when no scan is running, no target was found
					// and fixed-MAC mode is off; every other case ends with no door.
					if(!m_bStartDisc){
						if(!m_bFoundDevice){
							if(BuildCfg.SCAN_Mode_FixMAC){
								notifySendResult(BT_Socket.RESULT_NODOOR,null);
							}else{
								ZLog.e(TAG, "未发现蓝牙设备,开始重新扫描蓝牙设备");
								startDiscovery();
							}
						}else{
							notifySendResult(BT_Socket.RESULT_NODOOR,null);
						}
					}else{
						notifySendResult(BT_Socket.RESULT_NODOOR,null);
					}
				}else if(ACTION_CONNECT_BT_SUCCESS.equals(action)){
					ZLog.e(TAG, "连接蓝牙设备成功,开始发送开门请求");
				}
			}
			
		}
	};
	
	/**
	 * 蓝牙是否已打开
	 * @return
	 */
	public boolean isOpened(){
		// Only STATE_ON counts, so STATE_TURNING_ON or a missing adapter both give false.
		if(m_btAdapt != null){
			if(m_btAdapt.getState() == BluetoothAdapter.STATE_ON)
				return true;
			return false;
		}
		return false;
	}
	
	/**
	 * 设置开门配置信息
	 */
	public void initOpenConfig(String devName,String devPwd,String devMac,String devFid){
		this.devName = devName;
		this.devPwd = devPwd;
		this.devMac = devMac;
		this.devFid = devFid;
	}
	/**
	 * 打开蓝牙
	 */
	public boolean openBT(){
		boolean ret = false;
		// Already on counts as success, so enable is called only when the adapter is not on.
		if(!isOpened()){
			if(m_btAdapt != null){
				try{
					Log.d(TAG, "开启蓝牙");
					ret = m_btAdapt.enable();
				}catch(Exception e){
					ZLog.e(TAG, e.getMessage());
				}
			}
		}else{
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 关闭蓝牙
	 */
	public boolean closeBT(){
		boolean ret = false;
		if(m_btAdapt != null){
			try{
				ZLog.d(TAG, "关闭蓝牙");
				ret = m_btAdapt.disable();
			}catch(Exception e){
				e.printStackTrace();
				ZLog.e(TAG, e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * 开始搜索蓝牙设备
	 */
	public boolean startDiscovery(){
		boolean ret = false;
		// Cleared before the adapter check, so even a failed start forgets any earlier find.
		m_bFoundDevice = false;
		if(m_btAdapt != null){
			try{
				// Cancelling first also stops the old timeout thread and clears the started flag
				// before the list is emptied for a fresh scan.
				cancelDiscovery();
				lstDevices.clear();
				ret = m_btAdapt.startDiscovery();
			}catch(Exception e){
				ZLog.e(TAG, e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * 停止搜索蓝牙设备
	 */
	public boolean cancelDiscovery(){
		boolean ret = false;
		if(m_btAdapt != null){
			try{
				stopScanTimerThread();
				// Cleared before the cancel so the coming discovery-finished broadcast is not
				// taken for an empty scan.
				m_bStartDisc = false;
				ret = m_btAdapt.cancelDiscovery();
			}catch(Exception e){
				ZLog.e(TAG, e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * 获取蓝牙地址
	 * @return
	 */
	public String getAddress(){
		String ret = "";
		if(m_btAdapt != null){
			try{
				ret = m_btAdapt.getAddress();
			}catch(Exception e){
				e.printStackTrace();
				ZLog.e(TAG, e.getMessage());
			}
		}
		return ret;
	}
	
	/**
	 * 设置蓝牙可发现
	 * @param time  设置可被发现的时间
	 */
	public void makeCanDiscovery(int time){
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		int nWaitTime = time;
		// The duration (in seconds) is raised to at least 300: 120 becomes 300, while 600 stays
		// 600.
		if(time < 300){
			nWaitTime = 300;
		}
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, nWaitTime);
		myApp.getContext().startActivity(discoverableIntent);
	}
	
	/**
	 * 作处理
	 * 发现目标蓝牙设备
	 */
	public boolean doOnFoundTargetDev(BluetoothDevice dev){
		m_bFoundDevice = true;
		// Stopping the scan before pairing keeps the timeout from reporting no door while the
		// connection is being set up.
		cancelDiscovery();
		String btAddress = dev.getAddress();
		ZLog.d(TAG, "发现目标蓝牙设备 : " + dev.getName() + "|" + btAddress);
		return doPairDev(dev);
	}
	
	/**
	 * 搜索蓝牙设备超时
	 */
	public void doOnScanTimeout(){
		ZLog.e(TAG, "搜索蓝牙设备超时");
		stopScanTimerThread();
		cancelDiscovery();
		notifySendResult(BT_Socket.RESULT_NODOOR,null);
	}
	
	/**
	 * 对门禁蓝牙设备进行配对
	 * @param dev
	 * @return true - 则继续操作 ,false - 终止操作
	 */
	public boolean doPairDev(BluetoothDevice dev){
		boolean ret = false;
		// With AUTOBOUND an unbonded device is only asked to bond and the connection waits for the
		// BOND_BONDED broadcast; a bonded device, or any device without AUTOBOUND, is connected at
		// once.
		if(BuildCfg.AUTOBOUND){
			if(dev.getBondState() != BluetoothDevice.BOND_BONDED){
				ZLog.d(TAG, "doPairDev - 设备未配对,进行配对处理...");
				BT_ClsUtils.createBond(dev.getClass(), dev);
				ret = true;
			}else{
				ZLog.d(TAG, "doPairDev - 设备已经配对,开始连接...");
				BT_DeviceConnector devConn = new BT_DeviceConnector(dev);
				devConn.startConnect(devFid);
				ret = true;
			}
		}else{
			ZLog.d(TAG, "doPairDev - 跳过配对,开始连接...");
			BT_DeviceConnector devConn = new BT_DeviceConnector(dev);
			devConn.startConnect(devFid);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * 开始打开蓝牙门禁
	 */
	public void startOpenDoor(){
		m_bIsOpening = true;
		// When Bluetooth is already on the attempt continues at once; otherwise it resumes from
		// the STATE_ON broadcast.
		if(isOpened()){
			doOnBTOpened();
		}else{
			m_bIsWaittingBTOpen = true;
		}
		// Called in both branches; when the adapter is already on it just returns true.
		openBT();
	}
	
	/**
	 * 蓝牙成功打开
	 */
	public void doOnBTOpened(){
		if(isOpened()){
			m_bIsWaittingBTOpen = false;
			// Outside fixed-MAC mode this is always null, so the flow falls through to discovery.
			BluetoothDevice dev = getTargetDoor();
			if(dev != null){
				ZLog.i("mylog", "已配对设备直接连接");
				BT_DeviceConnector devConn = new BT_DeviceConnector(dev);
				devConn.startConnect(devFid);
			}else{
				// In fixed-MAC mode there is no scan to fall back on, so an unusable address ends
				// the attempt as no door.
				if(!BuildCfg.SCAN_Mode_FixMAC){
					startDiscovery();
				}else{
					notifySendResult(BT_Socket.RESULT_NODOOR,null);
				}
			}
		}
	}
	
	/**
	 * 获取目标蓝牙门禁
	 * @return 固定MAC模式下返回该MAC地址对应的设备,否则返回null
	 */
	public BluetoothDevice getTargetDoor(){
		BluetoothDevice ret = null;
		if(BuildCfg.SCAN_Mode_FixMAC){
			if(!TextUtils.isEmpty(devMac)){
				try{
					ZLog.i(TAG,"固定MAC地址："+devMac);
					// An invalid MAC makes getRemoteDevice throw, and that exception is swallowed
					// so the method returns null.
					ret = m_btAdapt.getRemoteDevice(devMac);
				}catch(Exception e){
					
				}
			}
		}
		return ret;
	}
	
	/**
	 * 清空
	 */
	public void clear(){
		
		m_bIsOpening = false;
	}
	
	/**
	 * 通知回调开门结果
	 * @param result  开门结果
	 */
	public void notifySendResult(int result,Bundle bundle){
		
		// Resetting every attempt flag here makes this the single end point of an attempt; later
		// broadcasts are then ignored because m_bIsShaked is false.
		m_bFoundDevice = false;
		m_bStartDisc = false;
		m_bIsOpening = false;
		m_bIsShaked = false;
		
		// The bundle is passed on unchanged and may be null; a result code other than the three
		// checked below broadcasts nothing.
		stopScanTimerThread();
		
		//更新广播信息
		if(result == BT_Socket.RESULT_SUCCESS)
			myApp.broadCastMessage("com.talvelio.openDoor_vBTDev.act_OnDoorOpenSuccess",bundle);
		else if(result == BT_Socket.RESULT_NODOOR)
			myApp.broadCastMessage("com.talvelio.opendoor_ON_NOT_FOUND",bundle);
		else if(result == BT_Socket.RESULT_FAILED)
			myApp.broadCastMessage("com.talvelio.openDoor_vBTDev.act_OnDoorOpenFailed",bundle);
		
		if(!m_bOrgBTOpen){
			boolean m_bIsLibMode = myApp.m_bIsLibMode;
		}
		
	}
	
	/**
	 * Accepts any device whose address contains this fixed string at any position, not only at the
	 * start.
	 */
	private Boolean IsDoorDevice(BluetoothDevice dev){
		Boolean ret = false;
		String addressPrefix = "35:80:58:76";
		String address = dev.getAddress();
		if(address.contains(addressPrefix)){
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Runs as a one-shot timer: an interrupt from stopScanTimerThread ends it quietly, otherwise
	 * doOnScanTimeout runs on this thread, not the main thread.
	 */
	class ScanTimeout_Thread extends Thread{
		private BT_Helper m_Helper;
		
		public ScanTimeout_Thread(BT_Helper value){
			m_Helper = value;
		}
		
		public void run(){
			try {
				Thread.sleep(MAX_SCANTIME);
				m_Helper.doOnScanTimeout();
			} catch (InterruptedException e) {
		
			}
		}
	}
	
	/**
	 * Stopping first means at most one timeout thread is alive, and a new scan restarts the full
	 * 5000 ms.
	 */
	public void startScanTimerThread(){
		stopScanTimerThread();
		if(m_ScanTimeOutThread == null){
			ZLog.e(TAG, "开始蓝牙搜索超时检测线程");
			m_ScanTimeOutThread = new ScanTimeout_Thread(this);
			m_ScanTimeOutThread.start();
		}
	}
	
	public void stopScanTimerThread(){
		// Clearing the field after the interrupt lets startScanTimerThread create a new thread,
		// and makes a second stop do nothing.
		if(m_ScanTimeOutThread != null){
			ZLog.e(TAG, "结束蓝牙搜索超时检测线程");
			m_ScanTimeOutThread.interrupt();
			m_ScanTimeOutThread = null;
		}
	}
}
