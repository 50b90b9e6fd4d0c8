/*
 * Start-up router: reads isLogin from the ISLOGIN preferences, opens HomeActivity or
 * LoginActivity, and then finishes itself so that going back does not return here.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import com.pelnovik.R;

/**
 * logo页
 */
public class LogoActivity extends Activity {

	private SharedPreferences m_SharedData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logo);
		m_SharedData = getSharedPreferences("ISLOGIN",Context.MODE_PRIVATE);
		// The default false sends a fresh install to LoginActivity.
		Boolean isLogin = m_SharedData.getBoolean("isLogin", false);
		
	
		Intent intent = new Intent();
		if (isLogin) {
			intent.setClass(LogoActivity.this, HomeActivity.class);
		} else {
			intent.setClass(LogoActivity.this, LoginActivity.class);
		}
		
		startActivity(intent);
		finish();
	}

}
