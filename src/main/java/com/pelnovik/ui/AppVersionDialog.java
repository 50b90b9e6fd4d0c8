/*
 * Shows an untitled, centered dialog describing an available version, with a wait button and a now
 * button. Call fillData before showing so the description and the stored VersionInfo are set. The
 * wait button dismisses the dialog; the now button passes the stored info to onNowBtnClick, whose
 * body is empty here, so any action comes from an override.
 */
package com.pelnovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelnovik.R;
import com.pelnovik.model.VersionInfo;

public class AppVersionDialog extends Dialog implements View.OnClickListener {

	private TextView descTv = null;
	private Button waitBtn = null;
	private Button nowBtn = null;

	private VersionInfo versionInfo = null;
	
	public AppVersionDialog(Context context) {
		super(context);
		init();
	}

	public AppVersionDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	public AppVersionDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init();
	}

	private void init() {
		// requestWindowFeature has to come before setContentView; calling it afterwards throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_version_update);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		// Back presses and outside taps cannot close the dialog, so the user leaves it through the
		// buttons.
		setCancelable(false);

		descTv = (TextView) findViewById(R.id.tv_dialog_version_desc);
		waitBtn = (Button) findViewById(R.id.btn_dialog_version_wait);
		nowBtn = (Button) findViewById(R.id.btn_dialog_version_now);
		waitBtn.setOnClickListener(this);
		nowBtn.setOnClickListener(this);
	}

	public void fillData(VersionInfo versionInfo)
	{
		this.versionInfo = versionInfo;
		// versionInfo must be non-null, since getVersionDesc is called on it directly.
		descTv.setText(versionInfo.getVersionDesc());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_version_wait:
			onWaitBtnClick();
			break;
		case R.id.btn_dialog_version_now:
			// Passes the field set by fillData; if fillData was never called, this is null.
			onNowBtnClick(versionInfo);
			break;
		}
	}

	public void onWaitBtnClick()
	{
		dismiss();
	}

	public void onNowBtnClick(VersionInfo versionInfo)
	{
	}
}
