/*
 * Binds a phone number to the activation code passed in the starting intent, or skips the binding.
 * Requesting a code sends an MPAC pack; a successful reply starts a 60-second countdown on a timer
 * thread and starts SMS observation. Activation and skip both send an MPRO pack. Every reply and
 * every countdown tick arrives on the inherited uiHandler and is dispatched by handlerUIMessage. A
 * successful MPRO reply stores one Owners row per OIS entry, then skipToHomeActivity saves the
 * code and opens HomeActivity.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelnovik.R;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;
import com.pelnovik.subject.AuthCodeUtil;
import com.pelnovik.util.Constants;
import com.pelnovik.util.DeviceUtils;
import com.pelnovik.websocket.WebsocketPackHandler;
import com.talvelio.encrypt.talveLioEncryptUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindpnActivity extends BaseActivity {

	private Button butgetverification;
	private String phonenumber;
	private String activationcode;// 激活码
	private EditText verification;
	private String verificationcode;// 验证码
	private Button butactivation;
	private EditText pn;
	private ImageButton imageButton;

	// Handler msg
	private static final int MPRO_RESULT = 0; // 激活结果
	private static final int MSG_AUTHCODE_RESULT = 1; // 验证码结果
	private static final int MSG_AUTHTIME_UPDATE = 2; // 验证码时间更新
	private static final int MSG_TIMER_STOP = 3; // 获取验证码倒计时结束
	private static final int MSG_SMS_RECEIVER = 4; // 收到验证码短信
	private static final int MPRO_RESULT_NOPN = 5; // 号码不存在或者为空

	private static final int AUTHER_TIMER = 60;

	private Activity activity;
	/**
	 * Because this is static, the remaining seconds are shared by every instance of the activity.
	 * The timer thread writes it, and stopAuthtimer resets it to AUTHER_TIMER.
	 */
	private static volatile int sumTime = AUTHER_TIMER;

	/**
	 * This is also static; startAuthtimer always calls stopAuthtimer before creating a new timer
	 * and task, so only one countdown runs at a time.
	 */
	private static Timer authTimer;
	private static AuthTimerTask authTimerTask;
	/**
	 * This hides the inherited packHandler field of the same name; onCreate assigns it using this
	 * activity as the context.
	 */
	protected WebsocketPackHandler packHandler = null;
	private AuthCodeUtil authCodeUtil = null;
	private TextView skip;
	private OwnersDao ownersDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run first, because BaseActivity.onCreate creates uiHandler, application and
		// preferencesUtil, which the code below and the reply handlers use.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindpn);
		Intent intent = getIntent();
		activity = this;
		ownersDao = new OwnersDao(this);
		// SMS results come back through uiHandler as MSG_SMS_RECEIVER, and handlerUIMessage reads
		// the code from the "content" key.
		authCodeUtil = new AuthCodeUtil(this, uiHandler,
				MSG_SMS_RECEIVER);
		// This is null when the intent has no such extra; the value is sent in every MPRO pack and
		// stored in each Owners row.
		activationcode = intent.getStringExtra("activationcode");
		packHandler = WebsocketPackHandler.getSingle(this);
		pn = (EditText) findViewById(R.id.edit_user_pn);
		verification = (EditText) findViewById(R.id.edit_verification);

		imageButton = (ImageButton) findViewById(R.id.btn_return_bind);
		imageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		skip = (TextView) findViewById(R.id.text_skip);
		skip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickSkip();
			}
		});

		butgetverification = (Button) findViewById(R.id.but_getverification);
		butgetverification.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onClickButgetverification();
			}
		});
		butactivation = (Button) findViewById(R.id.but_activation);
		butactivation.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				onClickButactivation();
			}
		});
	}

	/**
	 * The skip path sends MPRO with an empty phone number and tags it MPRO_RESULT_NOPN, so the
	 * reply is stored without a phone number.
	 */
	protected void onClickSkip() {

		String macW = DeviceUtils.getWifiMAC(this);
		String macB = DeviceUtils.getBluetooth(this);
		showLoadingDialog();
		packHandler.sendMPROPack(uiHandler, MPRO_RESULT_NOPN, "",
				activationcode, macW, macB, "");
	}

	protected void onClickButactivation() {
		phonenumber = pn.getText().toString();
		String macW = DeviceUtils.getWifiMAC(this);
		String macB = DeviceUtils.getBluetooth(this);
		// Only emptiness and a length of exactly 6 are checked; for example "12345" shows the
		// format toast and nothing is sent. The pack carries the phone number, the activation code
		// and both MACs.
		verificationcode = verification.getText().toString();

		// 检查验证码
		if (verificationcode.equals("")) {
			showToastForLong(getResources().getString(R.string.auth_null));
		} else if (verificationcode.length() != 6) {
			showToastForLong(getResources().getString(R.string.format_auth_err));
		} else {
			showLoadingDialog();
			packHandler.sendMPROPack(uiHandler, MPRO_RESULT, phonenumber, activationcode,
					macW, macB, "");
		}
	}

	// 获取验证码逻辑处理
	protected void onClickButgetverification() {

		phonenumber = pn.getText().toString();

		// The number must be exactly 11 characters; a 10-character entry shows the format toast
		// and sends nothing. The countdown starts only later, on a successful reply.
		if (phonenumber.equals("")) {
			showToastForLong(getResources().getString(R.string.number_null));
		} else if (phonenumber.length() != 11) {
			showToastForLong(getResources().getString(R.string.format_number_error));
		} else {
			packHandler.sendMPACPack(uiHandler, MSG_AUTHCODE_RESULT,
					phonenumber);

		}
	}

	@Override
	protected void handlerUIMessage(Message msg) {
		super.handlerUIMessage(msg);
		String AuthCode;// 验证码
		Bundle bundle = msg.getData();
		// Every message is read for "result" first; getData never returns null, so timer-stop and
		// SMS messages just yield null here, and that value goes unused.
		String result = bundle.getString("result");
		switch (msg.what) {
		// 激活结果
		case MPRO_RESULT:
			handlerMPRoResult(result);
			break;
		// 验证码结果
		case MSG_AUTHCODE_RESULT:
			handlerValidationResult(result);
			break;
		// 验证码更新
		case MSG_AUTHTIME_UPDATE:
			// A tick carries the remaining seconds as text, and Integer.valueOf turns it back into
			// a number for the R.string.second format. A parse failure only skips this update.
			try {
				String second = context.getString(R.string.second,
						Integer.valueOf(result));
				butgetverification.setText(second);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 时间计时器停止
		case MSG_TIMER_STOP:
			// The countdown task posts this once sumTime reaches 0; stopAuthtimer clears isRun,
			// which ends the task's loop.
			stopAuthtimer();
			butgetverification.setText(R.string.get_auth_code);
			break;
		// 根据短信提取验证码
		case MSG_SMS_RECEIVER:
			stopAuthtimer();
			AuthCode = bundle.getString("content");
			recvAuthCode(AuthCode);
			break;
		case MPRO_RESULT_NOPN:
			handlerMPRoNOPNResult(result);
			break;
		}
	}

	/**
	 * [开始验证码计时器]
	 */
	private void startAuthtimer() {
		// Stopping first cancels any running countdown and resets sumTime, so a repeated
		// successful request restarts at 60 instead of running two tasks.
		stopAuthtimer();
		// The task is scheduled once with no delay; its own loop, with a one-second sleep,
		// produces the countdown.
		authTimer = new Timer();
		// 实例化计时器
		authTimerTask = new AuthTimerTask();
		// 启动计时器
		authTimer.schedule(authTimerTask, 0);

	}

	/**
	 * [结束验证码计时器]
	 */
	private void stopAuthtimer() {
		butgetverification.setVisibility(View.VISIBLE);

		if (null != authTimerTask) {
			// Neither TimerTask.cancel nor Timer.cancel interrupts a run() that is already
			// looping, so the flag must be cleared for the loop to exit.
			authTimerTask.isRun(false);
			authTimerTask.cancel();
			authTimerTask = null;
			sumTime = AUTHER_TIMER;
		}

		if (null != authTimer) {
			authTimer.cancel();
			authTimer.purge();
			authTimer = null;
		}
	}

	/**
	 * [自动接收验证码]
	 * 
	 * @param authCode
	 *            : 验证码
	 */
	private void recvAuthCode(String authCode) {

		verification.setText(authCode);
		butgetverification.setText(R.string.get_auth_code);
		authCodeUtil.stopObservation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Observation ends whenever the screen stops, and only another successful code request
		// starts it again.
		authCodeUtil.stopObservation();
	}

	/**
	 * [验证码结果处理]
	 * 
	 * @param result
	 *            : 验证结果
	 */
	private void handlerValidationResult(String result) {

		// A null result is shown as a failed request, while unparsable JSON or a missing RS is
		// only logged, with no toast.
		if (result != null) {
			try {
				JSONObject object = new JSONObject(result);
				int reslut = object.getInt("RS");
				switch (reslut) {
				case Constants.RESULT_FAIL:
					showToastForLong(activity.getString(R.string.authcode_faild));
					// 关闭正在登陆对话框
					dissMissLoadingDialog();
					break;
				case Constants.RESULT_SUCCESS:
					showToastForLong(activity
							.getString(R.string.authCode_success));
					// The countdown and SMS observation start only when the server accepts the
					// request; any other RS value does nothing.
					startAuthtimer();
					authCodeUtil.startObservation();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 验证码失败情况
			showToastForLong(getString(R.string.authcode_faild));
		}
	}

	public void handlerMPRoNOPNResult(String result) {
		// This handles the skip-path reply in the same way as handlerMPRoResult, except that no
		// phone number is saved. The dialog is dismissed first, so it closes whatever the outcome.
		dissMissLoadingDialog();
		JSONObject object = null;
		if (result != null) {
			try {
				object = new JSONObject(result);
				int Reslut = object.getInt("RS");
				switch (Reslut) {
				case Constants.RESULT_FAIL:
					showToastForLong(activity.getString(R.string.bindpn_faild));
					// 关闭正在登陆对话框
					dissMissLoadingDialog();
					break;
				case Constants.RESULT_SUCCESS:
					showToastForLong(activity.getString(R.string.jh_success));
					// Each OIS entry has NAME, AREA_NAME and an encoded KEY. The decoded KEY is
					// JSON holding FID and the WiFi and Bluetooth details, and the encoded KEY is
					// stored as well.
					JSONArray array = object.getJSONArray("OIS");
					for (int i = 0; i < array.length(); i++) {
						Owners owners = new Owners();
						JSONObject jo = (JSONObject) array.get(i);
						String key = jo.getString("KEY");
						String name = jo.getString("NAME");
						String area_name = jo.getString("AREA_NAME");
						String json1 = talveLioEncryptUtils.decode(key);
						JSONObject jsonObject = new JSONObject(json1);
						String fid = jsonObject.getString("FID");
						String wifi_ssid = jsonObject.getString("WIFI_SSID");
						String wifi_pwd = jsonObject.getString("WIFI_PWD");
						String bt_name = jsonObject.getString("BT_NAME");
						String bt_pwd = jsonObject.getString("BT_PWD");
						String bt_mac = jsonObject.getString("BT_MAC");

						owners.setRc(activationcode);
						owners.setBluetoochMac(bt_mac);
						owners.setBluetoochName(bt_name);
						owners.setBluetoochPwd(bt_pwd);
						owners.setWifiSsid(wifi_ssid);
						owners.setWifiPwd(wifi_pwd);
						owners.setFamilyid(fid);
						// The first entry becomes the default owner and the rest do not; with
						// three entries, index 0 is the default and indexes 1 and 2 are not.
						if (i == 0) {
							owners.setIsDefault(Owners.DEFAULT_OWNERS);
						} else {
							owners.setIsDefault(Owners.DEFAULT_NO_OWNERS);
						}

						owners.setAreaName(area_name);
						owners.setKey(key);
						owners.setName(name);

						// A JSONException part-way through leaves the rows added so far in the
						// database and skips the navigation.
						ownersDao.addEntity(owners);
					}
					skipToHomeActivity();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 激活失败情况
			showToastForLong(getString(R.string.bindpn_faild));
		}
	}

	/**
	 * [激活结果处理]
	 * 
	 * @param result
	 *            : 激活结果
	 */
	public void handlerMPRoResult(String result) {
		// This dismisses the dialog shown by onClickButactivation before any parsing, so failures
		// and parse errors close it too.
		dissMissLoadingDialog();
		JSONObject object = null;
		if (result != null) {
			try {
				object = new JSONObject(result);
				int Reslut = object.getInt("RS");
				switch (Reslut) {
				case Constants.RESULT_FAIL:
					showToastForLong(activity.getString(R.string.bindpn_faild));
					// 关闭正在登陆对话框
					dissMissLoadingDialog();
					break;
				case Constants.RESULT_SUCCESS:
					showToastForLong(activity.getString(R.string.bindpn_success));
					JSONArray array = object.getJSONArray("OIS");
					for (int i = 0; i < array.length(); i++) {
						Owners owners = new Owners();
						JSONObject jo = (JSONObject) array.get(i);
						String key = jo.getString("KEY");
						String name = jo.getString("NAME");
						String area_name = jo.getString("AREA_NAME");
						String json1 = talveLioEncryptUtils.decode(key);
						JSONObject jsonObject = new JSONObject(json1);
						String fid = jsonObject.getString("FID");
						String wifi_ssid = jsonObject.getString("WIFI_SSID");
						String wifi_pwd = jsonObject.getString("WIFI_PWD");
						String bt_name = jsonObject.getString("BT_NAME");
						String bt_pwd = jsonObject.getString("BT_PWD");
						String bt_mac = jsonObject.getString("BT_MAC");

						owners.setRc(activationcode);
						// phonenumber holds the field's text as it was read when activation was
						// tapped.
						owners.setPnnumber(phonenumber);
						if (i == 0) {
							owners.setIsDefault(Owners.DEFAULT_OWNERS);
						} else {
							owners.setIsDefault(Owners.DEFAULT_NO_OWNERS);
						}

						owners.setBluetoochMac(bt_mac);
						owners.setBluetoochName(bt_name);
						owners.setBluetoochPwd(bt_pwd);
						owners.setWifiSsid(wifi_ssid);
						owners.setWifiPwd(wifi_pwd);
						owners.setFamilyid(fid);
						owners.setAreaName(area_name);
						owners.setKey(key);
						owners.setName(name);

						ownersDao.addEntity(owners);
					}
					skipToHomeActivity();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// 激活失败情况
			showToastForLong(getString(R.string.bindpn_faild));
		}
	}

	private void skipToHomeActivity() {
		// The activation code is saved to preferences and an MPUT pack is sent before HomeActivity
		// starts; finish() removes this screen from the back stack.
		preferencesUtil.setRC(this, activationcode);
		packHandler.sendMPUTPack(activationcode);
		application.startSensorService();
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		startActivity(intent);
		this.finish();
	}

	/**
	 * [验证码倒计时TASK]
	 */
	public class AuthTimerTask extends TimerTask {

		/**
		 * This is volatile because stopAuthtimer writes it on the UI thread while run() reads it
		 * on the timer thread.
		 */
		volatile boolean isRun = true;

		@Override
		public void run() {

			while (isRun) {
				Message msg = new Message();
				msg.what = MSG_AUTHTIME_UPDATE;

				Bundle bundle = msg.getData();
				// Worked example: the first tick sends "60" and sumTime becomes 59; the 60th tick
				// sends "1", sumTime reaches 0, and MSG_TIMER_STOP is posted as well.
				bundle.putString("result", String.valueOf(sumTime));
				msg.setData(bundle);
				uiHandler.sendMessage(msg);
				sumTime--;

				// Posting the stop message does not end the loop by itself; run() exits only after
				// the handler's stopAuthtimer clears isRun.
				if (sumTime <= 0) {
					Message msg1 = new Message();
					msg1.what = MSG_TIMER_STOP;
					uiHandler.sendMessage(msg1);
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void isRun(boolean isRun) {
			this.isRun = isRun;
		}
	}
}
