/*
 * Displays a page in a WebView from the "URL" and "title" extras it is started with, as
 * VersionActivity does. Link clicks load in the same WebView, and any download the page starts is
 * handed to the system DownloadManager, which shows a notification while running and after it
 * completes.
 */
package com.pelnovik.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovik.R;

public class WebActivity extends BaseActivity {

	private ImageView backIv;
	private TextView titleTxt;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		initUI();
	}

	private void initUI() {
		webview = (WebView) findViewById(R.id.activity_web_webview);
		backIv = (ImageView) findViewById(R.id.include_back_iv);
		titleTxt = (TextView) findViewById(R.id.include_title_txt);

		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Expects to be started with extras; an empty or missing URL leaves the WebView
		// unconfigured and blank, and an empty title keeps the layout's own text.
		Bundle b = getIntent().getExtras();
		String url = b.getString("URL");
		String title = b.getString("title");

		if (!TextUtils.isEmpty(url)) {
			initWebViewSettings(url);
		}
		if (!TextUtils.isEmpty(title)) {
			titleTxt.setText(title);
		}

	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void initWebViewSettings(String url) {
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webview.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webview.requestFocus();
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// The system DownloadManager fetches the file itself; the WebView does not
				// download anything.
				DownloadManager down = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setShowRunningNotification(true);
				request.setVisibleInDownloadsUi(true);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				down.enqueue(request);
			}
		});
		// The client and listeners are set before this first load, so the initial page already
		// uses them.
		webview.loadUrl(url);
	}

}
