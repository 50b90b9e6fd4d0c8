/*
 * Process-wide entry point for Bluetooth door opening: a singleton that owns the BT_Helper,
 * listens for open requests from senders holding the open-door permission, and reports the final
 * outcome to one OnBTStateListener. startBTOpenDoor configures the helper, starts an attempt and
 * registers a receiver for result broadcasts. Failure broadcasts trigger retries until the limit
 * is reached. A success broadcast carries the device reply, which the JNI protocol parses into a
 * result and fid. Either final outcome notifies the listener and unregisters the result receiver.
 */
package com.talvelio.api.lling.bluetooth.v2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.talvelio.api.lling.bluetooth.OnBTStateListener;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.ZLog;
import com.talvelio.ddkm.protocol.JniOpenDoorProtocol;
import com.talvelio.ddkm.protocol.OpenDoorResult;

@SuppressLint("ShowToast")
public class MyRoot {
	//Open Event相关 
	public static final String ACTION_ON_DOOR_OPEN_RESULT         = "com.talvelio.opendoor.ACT_ON_OPEN_RESULT";
	public static final String ACTION_ON_NOT_FOUND_DEV            = "com.talvelio.opendoor_ON_NOT_FOUND";
	public static final String ACTION_ON_FOUND_DOOR_DEV           = "com.talvelio.openDoor_vBTDev.Act_OnFoundDoorDevice";

	public static final String ACTION_ON_DOOR_OPEN_SUCCESS        = "com.talvelio.openDoor_vBTDev.act_OnDoorOpenSuccess";
  	public static final String ACTION_ON_DOOR_OPEN_FAILED         = "com.talvelio.openDoor_vBTDev.act_OnDoorOpenFailed";
    public static final String ACTION_ON_DOOR_OPEN_FAILED_INDED   = "com.talvelio.openDoor_vBTDev.act_OnDoorOpenFailed_Inded";
	public static final String ACTION_ON_OPEN_DEVICE              = "com.talvelio.lling.ACT_OPEN_DOOR";
	/** 发送开门广播所需的权限(签名级别, 只有同一签名的应用才能持有) */
	public static final String PERMISSION_OPEN_DEVICE             = "com.talvelio.lling.permission.OPEN_DOOR";
	public static final String ACTION_CALL_OPENDOOR               = "com.talvelio.openDoor_vBTDev.call_OpenDoor";
	public static final String ACTION_CONNECT_BT_SUCCESS		  = "com.talvelio.openDoor_vBTDev.ConnectBT_Success";
	public static final String ACTION_CONNECT_BT_FAILED			  = "com.talvelio.openDoor_vBTDev.ConnectBT_Failed";
	
	public static final String ACTION_SHAKED_ANIM                 = "com.talvelio.openDoor_vBTDev.shaked_anim";
    public static final String ACTION_ShowRunCount                = "com.talvelio.openDoor_vBTDev.ShowRunCount";
    public static final String ACTION_RECOVER                     = "com.talvelio.openDoor_vBTDev.shaked_recover";

    public static final long   RECOVER_TIMEOUT                  = 2000;
    
	public static final String TAG = "BORTURN";

	/**
	 * Static context kept for the singleton's lifetime; the first non-null context passed to
	 * getIns is the one used.
	 */
	private static Context mContext = null;
	private static MyRoot instance = null;
	
	private AppReceiver btStateReceiver;
	private OpenReceiver openReceiver;
	public BT_Helper m_btHelper;
	/**
	 * Retries after the first attempt: failures seen at counts 0 and 1 retry, and the third
	 * failure is reported, so at most three attempts.
	 */
	private int MAX_RETRY_TIMES = 2;
	private int Cur_Try_Time = 0;
	public boolean m_bIsLibMode = true;
	private OnBTStateListener btStateListener = null;
	
	private MyRoot(Context context){
		mContext = context;
		instance = this;
        initVars();
	}

	/**
	 * Double-checked lazy creation; a null context never creates the instance, so getIns(null)
	 * returns null until someone has called it with a context.
	 */
	public static MyRoot getIns(Context context){
		if (instance==null && context!=null) {
			synchronized (MyRoot.class) {
				if(instance==null && context!=null){
					instance = new MyRoot(context);
				}
			}
		}
		return instance;
	}
	
	public OnBTStateListener getBtStateListener() {
		return btStateListener;
	}

	public void setBtStateListener(OnBTStateListener btStateListener) {
		this.btStateListener = btStateListener;
	}

	
	public Context getContext(){
		return mContext;
	}
	
	private void initVars()
	{
		// The helper is built with the stored context; openReceiver stays registered for the
		// singleton's lifetime, while btStateReceiver is registered only per open request.
		m_btHelper = new BT_Helper(mContext);
		btStateReceiver = new AppReceiver();
        openReceiver = new OpenReceiver();
        
        IntentFilter fileter = new IntentFilter();
        fileter.addAction(MyRoot.ACTION_ON_OPEN_DEVICE);
        // Only broadcasts from senders holding PERMISSION_OPEN_DEVICE reach openReceiver.
        getContext().registerReceiver(openReceiver, fileter, PERMISSION_OPEN_DEVICE, null);
	}
	
	private void registerOpenReceiver()
	{
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(MyRoot.ACTION_ON_DOOR_OPEN_SUCCESS);
		iFilter.addAction(MyRoot.ACTION_ON_DOOR_OPEN_FAILED);
		iFilter.addAction(MyRoot.ACTION_ON_NOT_FOUND_DEV);
		iFilter.addAction(MyRoot.ACTION_CONNECT_BT_FAILED);
		
		// Covers the success action and the three failure actions that AppReceiver handles.
		getContext().registerReceiver(btStateReceiver, iFilter);
	}
	
	private void unRegisterOpenReceiver()
	{
		// Must follow a registerOpenReceiver; Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		getContext().unregisterReceiver(btStateReceiver);
	}
	
	public void startBTOpenDoor(String deviceName, String devicePwd, String deviceMac, String devFid)
    {
    	Log.d(TAG, "开始开门处理");
    	// Resets the counter so each new request gets the full retry budget.
    	Cur_Try_Time = 0;
    	
    	m_btHelper.initOpenConfig(deviceName, devicePwd, deviceMac, devFid); 
    	m_btHelper.m_bIsShaked = true;
    	m_btHelper.startOpenDoor();
    	
    	// The receiver stays registered across retries until notifyOpenMessage runs.
    	registerOpenReceiver();
    }
    
    
    public void openBT()
    {
    	m_btHelper.openBT();
    }
    
    public void closeBT()
    {
    	m_btHelper.closeBT();
    }

	public void broadCastMessage(String action, Bundle bundle)
	{
		Intent intent = new Intent();
		intent.setAction(action);
		if (bundle != null) intent.putExtras(bundle);
		getContext().sendBroadcast(intent);
	}
	
	@SuppressLint("ShowToast")
	public void onSuccess(){
		Toast.makeText(mContext, "配置参数成功！", Toast.LENGTH_LONG).show();
	}

	/**
	 * Final step of a request: the listener gets the code and fid (null for plain failures), then
	 * the result receiver is unregistered, so the next startBTOpenDoor registers it again.
	 */
	private void notifyOpenMessage(int rsCode, String dCode)
	{
		if (btStateListener!=null) {
			btStateListener.onMessage(rsCode, dCode);
		}
		unRegisterOpenReceiver();
	}
	
	private class AppReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i(TAG, "AppReceiver.onReceive.action="+action);
			if (MyRoot.ACTION_CONNECT_BT_FAILED.equals(action) 
					|| MyRoot.ACTION_ON_DOOR_OPEN_FAILED.equals(action)
					|| MyRoot.ACTION_ON_NOT_FOUND_DEV.equals(action)) {
				// Retries reuse the configuration already given to the helper by startBTOpenDoor.
				if (Cur_Try_Time<MAX_RETRY_TIMES) {
					ZLog.i(TAG, "第"+Cur_Try_Time+"次重试！");
					Cur_Try_Time++;
					m_btHelper.m_bIsShaked = true;
					m_btHelper.startOpenDoor();
				}
				else{
					notifyOpenMessage(Constants.RS_OD_FAILD, null);
				}
			}else if (MyRoot.ACTION_ON_DOOR_OPEN_SUCCESS.equals(action)) {
				// Reads the BT_RESULT key packed by BT_Socket.notifySendResult; the JNI parser
				// gets the whole array and its length.
				byte[] results = intent.getExtras().getByteArray("BT_RESULT");
				
				OpenDoorResult openResult = JniOpenDoorProtocol.HandlerCMD(results, results.length);
				ZLog.i(TAG, "AppReceiver:fid="+openResult.getfid());
				ZLog.i(TAG, "AppReceiver:result="+openResult.getResult());
				
				// Success only when the parsed result equals RESULT_OPENDOOR_SUCCESS; any other
				// value reports failure with the fid taken from the reply.
				if (openResult.getResult() == Constants.RESULT_OPENDOOR_SUCCESS) {
					notifyOpenMessage(Constants.RS_OD_SUCCESS, openResult.getfid());
				}
				else{
					notifyOpenMessage(Constants.RS_OD_FAILD, openResult.getfid());
				}
			}
		}
	}
	
	private class OpenReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			if(MyRoot.ACTION_ON_OPEN_DEVICE.equals(action))
			{
				// Extras keys expected from the sender; they are passed straight to
				// startBTOpenDoor.
				String devName = bundle.getString("BT_NAME");
	    		String devPwd  = bundle.getString("BT_PWD");
	    		String devMac  = bundle.getString("BT_MAC");
	    		String devFid  = bundle.getString("FID");
	    		startBTOpenDoor(devName,devPwd, devMac, devFid);
			}
		}
	}

}
