/*
 * Displays one notification from the intent extras title, content and p_time. The content is
 * rendered as HTML in a scrollable text view, and a back icon in the shared header closes the
 * page.
 */
package com.pelnovik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovik.R;

/**
 * 信息详情页面
 */
public class NotificationDetailActivity extends BaseActivity {
	
	private ImageView backIv; // 返回键
	private TextView titleTxt; // 标题
	private TextView nTitleTxt; // 通知标题
	private TextView nContentTxt; // 通知内容
	private TextView nDateTxt; // 通知日期
	
	private String title; // 消息主题
	private String content; // 消息内容
	private String date; // 日期
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail_layout);
		initLayout();
	}
	
	/**
	 * 初始化UI
	 */
	private void initLayout() {
		Intent intent = getIntent();
		// All three extras are read under these exact keys; an absent extra comes back null.
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		date = intent.getStringExtra("p_time");
		backIv = (ImageView)findViewById(R.id.include_back_iv);
		// The back icon in the included header is made visible for this page.
		backIv.setVisibility(View.VISIBLE);
		backIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 返回
				finish();
			}
		});
		titleTxt = (TextView)findViewById(R.id.include_title_txt);
		titleTxt.setText(R.string.txt_notification_detail_title);
		nTitleTxt = (TextView)findViewById(R.id.activity_notification_detail_title_txt);
		nTitleTxt.setText(title);
		nContentTxt = (TextView)findViewById(R.id.activity_notification_detail_content_txt);
		// Html.fromHtml turns markup in the content into styled text. ScrollingMovementMethod lets
		// that view scroll on its own when the text is longer than the view.
		nContentTxt.setText(Html.fromHtml(content));
		nContentTxt.setMovementMethod(new ScrollingMovementMethod());
		nDateTxt = (TextView)findViewById(R.id.activity_notification_detail_date_txt);
		nDateTxt.setText(date);
	}
}
