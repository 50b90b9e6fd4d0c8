/*
 * Shows the about screen without a title bar, and its back button finishes the activity.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.pelnovik.R;

public class AboutUsActivity extends Activity {
	
	private Activity activity;
	private ImageButton back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to be called before setContentView, because the platform rejects window
		// features that are requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		
		activity = this;
		back = (ImageButton) findViewById(R.id.about_us_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
	}
}
