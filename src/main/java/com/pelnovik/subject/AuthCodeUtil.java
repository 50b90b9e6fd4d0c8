/*
 * Watches the SMS content provider and, on each change, reads the newest inbox message. If that
 * message contains a fixed marker phrase, its digits are posted to the caller's Handler as a
 * message with the given what code and a "content" string. Call startObservation to begin and
 * stopObservation to end; the Activity supplies both the resolver and the query.
 */
package com.pelnovik.subject;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthCodeUtil extends ContentObserver {

	private int what = 0;
	
	private Activity activity = null;
	private Handler handler = null;
	
	public AuthCodeUtil(Activity activity, Handler handler, int WHAT) {
		super(handler);
		this.activity = activity;
		this.handler = handler;
		this.what = WHAT;
		
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		
		String authCode = this.extractAuthCodeFromSMS();
		if (!TextUtils.isEmpty(authCode)) {
			
			// The message targets the handler passed to the constructor, so sendToTarget delivers
			// the code on that handler's thread.
			Message msg = handler.obtainMessage(what);
			if (msg != null) {
				msg.getData().putString("content", authCode);
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * 提取当前最新收到的短信中的验证码
	 */
	private String extractAuthCodeFromSMS() {
		String smsCode = null;
		Uri uri = Uri.parse("content://sms/inbox");
		String[] projection = new String[] { "address", "person", "body" };
		String[] selectionArgs = new String[] {};
		String sortOrder = "date desc";
		Cursor smsCursor = activity.managedQuery(uri, projection, null,
				selectionArgs, sortOrder);
		// Only the first row matters because the query sorts by date descending; an empty inbox
		// leaves smsCode null, which onChange treats as nothing to send.
		if (smsCursor.getCount() > 0) {
			smsCursor.moveToFirst();
			String body = smsCursor.getString(smsCursor
					.getColumnIndex("body")).replaceAll("\n", " ");
			if (body.contains("欢迎使用叮咚开门，您的验证码是")) {
				smsCode = this.extractNumberFromString(body);
			}
		}
		return smsCode;
	}

	/**
	 * 从字符串中过滤出数字
	 */
	private String extractNumberFromString(String str) {
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		// Every non-digit character is removed, so digits anywhere in the body are joined, not
		// only the code; for "code 1234, ref 56" the result is "123456".
		return m.replaceAll("").trim();
	}
	
	/**
	 * 开始监控短信
	 */
	public void startObservation()
	{
		if (null != activity) {
			ContentResolver cr = activity.getContentResolver();
			// Registering on the root sms URI with descendants enabled means changes under the
			// inbox path also trigger onChange.
			cr.registerContentObserver(Uri.parse("content://sms"), true, this);
		}
	}
	
	/**
	 * 停止监控短信
	 */
	public void stopObservation()
	{
		if (null != activity) {
			ContentResolver cr = activity.getContentResolver();
			cr.unregisterContentObserver(this);
		}
	}
}
