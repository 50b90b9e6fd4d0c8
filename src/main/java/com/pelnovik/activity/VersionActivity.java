/*
 * Shows the newest version stored in preferences, with its name and description, and offers a
 * download button. Back finishes the activity. The download button asks
 * VersionManager.checkVersion: when it returns true only the "no new version" toast is shown,
 * otherwise WebActivity is opened on the stored download URL with a download title.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnovik.R;
import com.pelnovik.model.VersionInfo;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.version.VersionManager;

public class VersionActivity extends Activity {

	private ImageButton back;
	private Button but_xz;
	private TextView text_version;
	private TextView version;
	private Activity activity;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_version);
		activity = VersionActivity.this;
		VersionInfo info = PreferencesUtil.getInstance().getLastVersionInfo(
				VersionActivity.this);
		// Read once here, so the button always uses the URL stored when this screen was created.
		url = info.getVersionUrl();
		version = (TextView) findViewById(R.id.text_version_info);
		version.setText(String.format(
				getString(R.string.version_title),
				info.getVersionName()));

		text_version = (TextView) findViewById(R.id.text_version);
		text_version.setText(info.getVersionDesc());
		back = (ImageButton) findViewById(R.id.version_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onClickBack(v);
			}
		});
		but_xz = (Button) findViewById(R.id.but_xz);
		but_xz.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (VersionManager.checkVersion(activity)) {
					Toast.makeText(activity,
							getResources().getString(R.string.version_no),1000)
							.show();
				} else {
					Intent intent = new Intent(VersionActivity.this,
							WebActivity.class);
					Bundle bundle = new Bundle();
					// The keys "URL" and "title" must match what WebActivity reads from its
					// extras.
					bundle.putString("URL", url);
					bundle.putString("title", getString(R.string.show_down_txt));
					intent.putExtras(bundle);
					startActivity(intent);

				}
			}
		});

	}

	/**
	 * Called by the back button's listener; it only closes this screen.
	 */
	public void onClickBack(View view) {
		this.finish();
	}
}
