/*
 * Loading dialog with an animated image and a ten-second timeout. show starts the frame animation
 * and a Timer. If dismiss does not come first, the timer thread posts a message to MainHandler,
 * which shows a timeout toast and dismisses the dialog. dismiss cancels the timer, and show
 * cancels any earlier timer before starting a new one, so at most one timeout is pending. The
 * window uses the system alert type.
 */
package com.pelnovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnovik.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义加载框
 */
public class LoadingDialog extends Dialog {
	
	private static final int WHAT_SHOW_DIALOG = 1;
	private static final int WHAT_DISMISS_DIALOG = 2;

	// 加载框超时
	private static final long SHOW_TIMEOUT = 10000;
	
	//加载框超时定时器及任务
	private Timer loadingShowTimer = null;
	private TimerTask loadingShowTimeOutTask = null;

	protected MainHandler mainHandler;
	private Context context = null;

	public class MainHandler extends Handler {
		int what = 0x00;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			what = msg.what;

			switch (what) {
			case WHAT_SHOW_DIALOG:
				LoadingDialog.this.show();
				break;
			case WHAT_DISMISS_DIALOG:
				// Only the timeout path sends this message, so the toast appears just before the
				// dialog closes.
				showTimeOutToast();
				LoadingDialog.this.dismiss();
				break;
			}
		}
	}

	/**
	 * 显示加载框
	 */
	public void show() {
		// Requires loading_iv to have an AnimationDrawable background; init must already have set
		// the content view, which every constructor does.
		ImageView imageView = (ImageView) findViewById(R.id.loading_iv);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();
		animationDrawable.start();
		
		startLoadingShowTimeOut();
		
		super.show();
	}

	public LoadingDialog(Context context) {
		super(context);
		init(context);
	}

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public LoadingDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		init(context);
	}

	private void init(Context context) {
		
		this.setContentView(R.layout.loading_dialog);
		getWindow().getAttributes().gravity = Gravity.CENTER;
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		this.setCancelable(false);
		// The no-argument Handler constructor binds MainHandler to the looper of the thread that
		// creates the dialog, so the timeout toast and dismiss run there.
		mainHandler = new MainHandler();
		this.context = context;
	}
	
	@Override
	public void dismiss() {
		stopLoadingShowTimeOut();
		super.dismiss();
	}



	/**
	 * 开始加载框超时计时
	 */
	protected void startLoadingShowTimeOut() {
		stopLoadingShowTimeOut();
		loadingShowTimer = new Timer("TIMER_LOADING_SHOW_TIMEOUT");
		loadingShowTimeOutTask = new TimeOutTask();
		loadingShowTimer.schedule(loadingShowTimeOutTask, SHOW_TIMEOUT);
	}



	/**
	 * 停止计时器
	 */
	protected void stopLoadingShowTimeOut() {
		if (loadingShowTimer != null) {
			// Both fields are set to null so a later stop call does nothing and start can create a
			// fresh Timer, since a cancelled Timer cannot schedule again.
			loadingShowTimer.purge();
			loadingShowTimer.cancel();
			loadingShowTimer = null;
			loadingShowTimeOutTask.cancel();
			loadingShowTimeOutTask = null;
		}
	}

	/**
	 * 显示超时提示框
	 */
	private void showTimeOutToast()
	{
		
		View toastView = LayoutInflater.from(context)
				.inflate(R.layout.view_toast, null);
		TextView contentTxt = (TextView) toastView
				.findViewById(R.id.tv_toast_content);
		contentTxt.setText(R.string.error_operator_timeout);
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setView(toastView);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
	
	/**
	 * 超时任务
	 */
	private class TimeOutTask extends TimerTask
	{
		@Override
		public void run()
		{
			// This runs on the Timer's background thread; posting to mainHandler moves the toast
			// and the dismiss onto the handler's thread.
			Message msg = mainHandler.obtainMessage(WHAT_DISMISS_DIALOG);
			msg.sendToTarget();
		}
	}

}
