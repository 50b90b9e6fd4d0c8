/*
 * Activation-code entry page. On create it stores isLogin=true in the ISLOGIN preferences, which
 * LogoActivity reads to choose the next start page. It adds itself to SysExitUtil.activityList and
 * removes itself on destroy. Its buttons open PnLoginActivity, go back, or send the typed code to
 * BindpnActivity.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.pelnovik.R;
import com.pelnovik.util.SysExitUtil;

/**
 * 用户登录页
 */
public class LoginActivity extends Activity {

	private Button loginBtn;
	private EditText userActivationCode;
	private Button loginBtn_pn;
	private Activity activity;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ImageButton returnBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity = this;
		preferences = getSharedPreferences("ISLOGIN",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		// Set as soon as the page opens, before any code is entered, so from then on LogoActivity
		// routes straight to HomeActivity.
		editor.putBoolean("isLogin", true);
		editor.commit();
		// The registration lets SysExitUtil count and close this page; the back button below
		// checks the list size.
		SysExitUtil.activityList.add(this);
		setContentView(R.layout.activity_login);
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.activityList.remove(this);
	}

	private void initUI() {
		loginBtn_pn = (Button) findViewById(R.id.but_next);
		loginBtn_pn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, PnLoginActivity.class);
				startActivity(intent);
			}
		});
		returnBtn = (ImageButton) findViewById(R.id.login_back);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the list holds at most this page, HomeActivity is started first, so closing
				// this page lands on the home screen.
				if (SysExitUtil.activityList.size() <= 1) {
					Intent intent = new Intent();
					intent.setClass(activity, HomeActivity.class);
					startActivity(intent);
				}
				activity.finish();
			}
		});
		loginBtn = (Button) findViewById(R.id.but_next_step);
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickNextStepBut();
			}
		});

		userActivationCode = (EditText) findViewById(R.id.edit_user_activationcode);
	}

	public void onClickNextStepBut() {
		String activationcode = userActivationCode.getText().toString();

		// The input is not trimmed, so a code of only spaces passes this check and is sent on.
		if (activationcode.equals("")) {
			Toast.makeText(
					this,
					this.getResources().getString(R.string.toast_code_null),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			// BindpnActivity reads the code under the extra key "activationcode".
			intent.putExtra("activationcode", activationcode);
			intent.setClass(this, BindpnActivity.class);
			startActivity(intent);
		}

	}

}
