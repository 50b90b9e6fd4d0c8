/*
 * Demo screen that drives door opening through OpenDoorHelper. onCreate initialises the helper,
 * builds and encrypts a JSON pack of door and network parameters, and wires two buttons: a single
 * Wi-Fi open and a repeated Bluetooth open test. Every result reaches openDoorListener, which
 * forwards it as a Message to UIHandler on the main thread, where the shared counters change, a
 * sound plays on success and a tally is shown.
 */
package com.talvelio.api.lling.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pelnovik.R;
import com.talvelio.api.lling.OpenDoorHelper;
import com.talvelio.api.lling.OpenDoorResultListener;
import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.JsonPackUtil;
import com.talvelio.encrypt.talveLioEncryptUtils;

import java.io.IOException;

public class MainActivity extends Activity {
	private static final int WHAT_OPEN_OPERATOR = 99;
	private Button wifiBtn;
	private Button bluetoothBtn;
	private OpenDoorResultListener openDoorListener;
	private UIHandler handler;
	/**
	 * Attempt counter advanced only by the Bluetooth test loop; testSuccess and testFaildCount are
	 * advanced only by UIHandler.
	 */
	int testCount = 0;
	int testSuccess = 0;
	int testFaildCount = 0;
	/**
	 * Set at the Bluetooth click, so each success log reports time since that click, not per
	 * attempt.
	 */
	long currentTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindpn);
		OpenDoorHelper.getSingle().initConf(this);
		// Built on the main thread with the no-arg constructor, so handleMessage runs on the main
		// looper.
		handler = new UIHandler();
		wifiBtn = (Button) findViewById(R.id.but_getverification);
		JsonPackUtil pack = new JsonPackUtil();
		pack.addElement(Constants.KEY_FID, "00000000000000020000026388");
		pack.addElement(Constants.KEY_WIFI_NAME, "dingdong203");
		pack.addElement(Constants.KEY_WIFI_PW, "YOUR_WIFI_PASSWORD");
		pack.addElement(Constants.KEY_BT_NAME, "sss");
		pack.addElement(Constants.KEY_BT_PW, "ss");
		pack.addElement(Constants.KEY_DEVICE_MAC,"00:0E:0E:00:67:14"); 
		BluetoothAdapter.getDefaultAdapter();
		Log.i("BORTURN", talveLioEncryptUtils.encrypt(pack.toString()));
		 // Encrypted once and cached for the Bluetooth test; the Wi-Fi button re-encrypts pack on
		 // every click.
		 encryptedPack= talveLioEncryptUtils.encrypt(pack.toString());
		openDoorListener = new OpenDoorResultListener() {
			
			@Override
			public void onResult(int result,String deviceCode) {
				Log.i("BORTURN", "result:"+result);
				// The code travels in the message Bundle, not in what; UIHandler reads only
				// "result", never "dCode".
				Message msg=new Message();
				msg.getData().putInt("result"	, result);
				msg.getData().putString("dCode", deviceCode);
				handler.sendMessage(msg);
			}
		};
		wifiBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OpenDoorHelper.getSingle().openDoor(OpenDoorHelper.OPENDOOR_TYPE_WIFI,
						talveLioEncryptUtils.encrypt(pack.toString()), openDoorListener);
			}
		});
		bluetoothBtn = (Button) findViewById(R.id.but_activation);
		bluetoothBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("BORTURN", "点击开始");
				currentTime = getCurrentMills();
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Post-increment compare gives 100 iterations from zero; testCount is
						// never reset, so it ends at 101 and a later click's thread exits at once.
						while(testCount++<100){
							// The open call runs on the main thread via the handler; this worker
							// only spaces attempts 8 seconds apart.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									OpenDoorHelper.getSingle().openDoor(OpenDoorHelper.OPENDOOR_TYPE_BLUETOOTH,
											encryptedPack, openDoorListener);
								}
							});
							SystemClock.sleep(8*1000);
						}
					}
				}).start();
			}
		});
	}
	private long getCurrentMills(){
		return System.currentTimeMillis();
	}
	String encryptedPack;
	public void shake() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(500);
    }
	 private MediaPlayer m_MediaPlayer=null;
	   public void openDoorSuccessVoice()
	   {
	    // reset returns an existing player to idle so setDataSource is allowed again; the first
	    // call creates it.
	    if(m_MediaPlayer!=null)
		   m_MediaPlayer.reset();
	    else 
		  m_MediaPlayer=new MediaPlayer();
		
		AssetManager assetManager=this.getAssets();
	    // An IOException from opening the asset or preparing is swallowed, so playback is simply
	    // skipped.
	    try {
	    	AssetFileDescriptor afd = assetManager.openFd("dingdong1.OGG");
	    	m_MediaPlayer.setDataSource(
	    			afd.getFileDescriptor(),
	    			afd.getStartOffset(), 
	    			afd.getLength());
	    	afd.close();
	        m_MediaPlayer.prepare();
	        m_MediaPlayer.start();
	       } catch (IOException e) {
	      }
	   }
	@SuppressLint("HandlerLeak")
	private class UIHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int result = msg.getData().getInt("result");
			switch (result) {
				case Constants.RS_OD_SUCCESS:
					Log.i("BORTURN", "开门成功耗时："+(getCurrentMills()-currentTime));
					testSuccess++;
					openDoorSuccessVoice();
					break;
				case Constants.RS_OD_ERROR:
					Toast.makeText(MainActivity.this, "开门异常!", Toast.LENGTH_SHORT).show();
					testFaildCount++;
					break;
				case Constants.RS_OD_FAILD:
					Toast.makeText(MainActivity.this, "开门失败!", Toast.LENGTH_SHORT).show();
					testFaildCount++;
					break;
				case Constants.RS_CONN_ERROR:
					Toast.makeText(MainActivity.this, "连接设备失败!", Toast.LENGTH_SHORT).show();
					testFaildCount++;
					break;
				case Constants.RS_CONN_NOFOUND:
					Toast.makeText(MainActivity.this, "设备未找到!", Toast.LENGTH_SHORT).show();
					testFaildCount++;
					break;
				// Reached only when the listener reports 99; it starts another Bluetooth open and
				// returns before the tally.
				case WHAT_OPEN_OPERATOR:
					OpenDoorHelper.getSingle().openDoor(OpenDoorHelper.OPENDOOR_TYPE_BLUETOOTH,
							encryptedPack, openDoorListener);
					return;
			}
			// Also reached for unlisted codes, which fall through the switch without changing any
			// counter.
			String msgg = "当前共"+testCount+",成功："+testSuccess+",失败："+testFaildCount;
			Log.i("BORTURN", msgg);
			Toast.makeText(MainActivity.this, msgg, Toast.LENGTH_SHORT).show();
		}
		
	}
}
