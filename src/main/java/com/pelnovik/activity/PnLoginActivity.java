/*
 * Phone-number login. The button handler reads the trimmed number and the device's Wi-Fi and
 * Bluetooth MACs. It asks packHandler to send an MPL pack, passing uiHandler and MPL_RESULT so the
 * reply returns as a message whose bundle holds a "result" string. handlerMPLResult parses that
 * reply. On success it stores each owner entry through OwnersDao, saves the number, sends an MPUT
 * pack, opens HomeActivity, starts the sensor service and finishes.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelnovik.R;
import com.pelnovik.application.ZhihuichengApplication;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.model.Owners;
import com.pelnovik.util.Constants;
import com.pelnovik.util.DeviceUtils;
import com.talvelio.encrypt.talveLioEncryptUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录页
 */
public class PnLoginActivity extends BaseActivity
{

	private ImageButton rbutton;
	private Button butpnlogin;
	private EditText pnedtext;
	private PnLoginActivity.UIHandler uiHandler;
	private Activity activity;
	private OwnersDao ownersDao;
	private ZhihuichengApplication app;

	/**
	 * The message code that links the MPL request to its case in UIHandler.
	 */
	private static final int MPL_RESULT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pnlogin);
		activity = this;
		app = (ZhihuichengApplication) getApplication();
		ownersDao = new OwnersDao(this);
		uiHandler = new PnLoginActivity.UIHandler();
		rbutton = (ImageButton) findViewById(R.id.returnBtn_pnlogin);
		rbutton.setOnClickListener(new View.OnClickListener()
		{

			        @Override
					public void onClick(View v)
					{
						activity.finish();
					}
		});
		pnedtext = (EditText) findViewById(R.id.edit_user_pn);
		butpnlogin = (Button) findViewById(R.id.but_pnlogin);
		butpnlogin.setOnClickListener(new View.OnClickListener()
		{

			        @Override
					public void onClick(View v)
					{
						onClickbutpnlogin(v);
					}
		});
	}

	protected void onClickbutpnlogin(View v)
	{
		// Kept in a field because the reply is handled later, in handlerMPLResult, which needs the
		// same number.
		loginUserStr = pnedtext.getText().toString().trim();

		String macW = DeviceUtils.getWifiMAC(this);
		String macB = DeviceUtils.getBluetooth(this);

		// The input is checked after trimming, so a number of only spaces shows the empty-number
		// toast and nothing is sent.
		if (TextUtils.isEmpty(loginUserStr))
		{
			showToastForLong(this.getResources().getString(R.string.phonenumber_null));
		} else
		{
			packHandler.sendMPLPack(uiHandler, MPL_RESULT, loginUserStr, macW, macB, "");
		}

	}

	private String loginUserStr = null;

	public void handlerMPLResult(String dataStr)
	{
		// A null reply shows the auth-code failure toast, and the result code is not parsed.
		if (dataStr != null)
		{
			try
			{
				JSONObject object = new JSONObject(dataStr);
				// A missing or non-numeric RS throws JSONException, which the catch below only
				// prints. No toast is shown and the loading dialog is not dismissed.
				int result = object.getInt("RS");
				switch (result)
				{
				case Constants.RESULT_FAIL:
					showToastForLong(activity.getString(R.string.login_failed));
					dissMissLoadingDialog();
					break;

				case Constants.RESULT_SUCCESS:
					showToastForLong(activity.getString(R.string.login_success));
					// Any missing field inside the loop throws and stops it. Entries stored in
					// earlier iterations stay in the database.
					JSONArray array = object.getJSONArray("OIS");
					for (int i = 0; i < array.length(); i++)
					{
						Owners owners = new Owners();
						JSONObject jo = (JSONObject) array.get(i);
						String pn = jo
								.getString("PN");
						String rc = jo
								.getString("RC");
						String key = jo
								.getString("KEY");
						String name = jo
								.getString("NAME");
						String area_name = jo
								.getString("AREA_NAME");

						// KEY is decoded into a JSON string holding the family id, Wi-Fi and
						// Bluetooth settings. The raw KEY is still saved on the owner below.
						String json = talveLioEncryptUtils.decode(key);
						JSONObject jsonObject = new JSONObject(json);
						String fid = jsonObject
								.getString("FID");
						String wifi_ssid = jsonObject
								.getString("WIFI_SSID");
						String wifi_pwd = jsonObject
								.getString("WIFI_PWD");
						String bt_name = jsonObject
								.getString("BT_NAME");
						String bt_pwd = jsonObject
								.getString("BT_PWD");
						String bt_mac = jsonObject
								.getString("BT_MAC");

						owners.setPnnumber(pn);
						owners.setRc(rc);
						owners.setBluetoochMac(bt_mac);
						owners.setBluetoochName(bt_name);
						owners.setBluetoochPwd(bt_pwd);
						owners.setWifiSsid(wifi_ssid);
						owners.setWifiPwd(wifi_pwd);
						owners.setFamilyid(fid);

						// 第一条记录设为默认
						if (i == 0)
						{
							owners.setIsDefault(Owners.DEFAULT_OWNERS);
						} else
						{
							owners.setIsDefault(Owners.DEFAULT_NO_OWNERS);
						}
						owners.setAreaName(area_name);
						owners.setKey(key);
						owners.setName(name);
						ownersDao.addEntity(owners);

					}

					// Saves the typed phone number through setRC, not any RC value from the reply.
					preferencesUtil.setRC(this, loginUserStr);
					packHandler.sendMPUTPack(loginUserStr);

					Intent intent = new Intent();
					intent.setClass(activity, HomeActivity.class);
					startActivity(intent);
					// Started after HomeActivity is launched and before this page finishes.
					app.startSensorService();
					activity.finish();
					break;

				// Any RS value other than fail or success is ignored with no feedback.
				default:
					break;
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		} else
		{
			showToastForLong(getString(R.string.authcode_faild));
		}
	}

	private class UIHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg)
		{
			// The reply string is read from the message's data bundle under the key "result".
			String result = msg.getData().getString("result");
			switch (msg.what)
			{
			case MPL_RESULT:
				handlerMPLResult(result);
				break;

			default:
				break;
			}

		}
	}

}
