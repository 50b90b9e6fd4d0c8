/*
 * Abstract base for the app's fragments. onAttach gathers shared objects from the host activity
 * and the application. onCreateView asks the subclass for its layout and binds annotated fields to
 * it. onActivityCreated then runs the subclass's initUI, followed by scaleUIText. Messages sent to
 * uiHandler are forwarded to the subclass's handlerUIMessage. The toast, loading-dialog and
 * fragment-switch helpers delegate to the application object, so they depend on onAttach having
 * run first.
 */
package com.pelnovik.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnovik.application.ZhihuichengApplication;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.util.ImageUtils;
import com.pelnovik.util.NLog;
import com.pelnovik.util.StringUtils;
import com.pelnovik.websocket.WebsocketPackHandler;

import net.tsz.afinal.FinalActivity;

public abstract class BaseFragment extends Fragment {
	private static String TAG = "BaseFragment";
	static {
		NLog.setDebug(TAG, true);
	}
	
	protected ZhihuichengApplication application = null;
	protected PreferencesUtil preferencesUtil = null;
	protected Context context = null;
	protected WebsocketPackHandler packHandler=null;
	protected UIHandler uiHandler = null;
	protected View view = null;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast succeeds only when the host's application object is a ZhihuichengApplication;
		// otherwise a ClassCastException is thrown here.
		application = (ZhihuichengApplication) activity.getApplication();
		preferencesUtil=PreferencesUtil.getInstance();
		context = getActivity().getBaseContext();
		packHandler=WebsocketPackHandler.getSingle(context);
		// Created with no Looper argument inside onAttach, which runs on the main thread, so
		// messages sent from worker threads are handled on the main thread.
		uiHandler = new UIHandler();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Field injection runs only when the subclass returns a view; with a null layout the
		// @ViewInject fields stay null and null is returned.
		view = getLayoutView(inflater);
		if(view != null){
			FinalActivity.initInjectedView(this, view);
		}
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view exists and its fields are injected, which initUI relies on, and
		// before scaleUIText.
		initUI();
		scaleUIText();
	}
	
	/** 获取当前fragment的view */
	protected abstract View getLayoutView(LayoutInflater inflater);
	
	/** 初始化ui */
	protected abstract void initUI();

	/** 处理ui */
	protected abstract void handlerUIMessage(Message msg);
	
	/**
	 * Empty hook called after initUI; subclasses may override it to resize text.
	 */
	protected void scaleUIText(){
		
	}

	/*
	 * 用户自定义方法
	 */
	/** 切换fragment */
	protected void switchFragment(int fragCode, Bundle data) {
		// When the application has no switch listener registered, the call does nothing.
		if (application.getOnSwitchListener() != null) {
			application.getOnSwitchListener().callBack(fragCode, data);
		}
	}

	/** 显示时间延迟短的toast */
	protected void showToastForShort(String showTxt) {
		showToast(showTxt, Toast.LENGTH_SHORT);
	}

	/** 显示时间延迟长的toast */
	protected void showToastForLong(String showTxt) {
		// Unlike the short variant, this builds a Toast directly from the base context rather than
		// going through the application.
		Toast.makeText(context,showTxt,Toast.LENGTH_LONG).show();
	}

	/** 显示自定义的toast */
	private void showToast(String showTxt, int duration) {
		application.showToast(showTxt, duration);
	}

	/** 显示加载进度框 */
	protected void showLoadingDialog() {
		showLoadingDialog(true);
	}
	/** 隐藏进度框 */
	protected void dissMissLoadingDialog() {
		showLoadingDialog(false);
	}
	private void showLoadingDialog(boolean isShow) {
		// Both showing and hiding go through the application, which receives the flag.
		application.sendDialogMsgToHandler(isShow);
	}

	/** 获取drawble */
	protected BitmapDrawable readBitMap(int resId) {
		return ImageUtils.readBitMap(context,resId);
	}

	/** 缩放editText */
	protected void scaleSize(EditText view) {
		StringUtils.scaleSize(context, view);
	}
	
	/** 缩放button */
	protected void scaleSize(Button view) {
		StringUtils.scaleSize(context, view);
	}
	
	/** 缩放textView */
	protected void scaleSize(TextView view) {
		StringUtils.scaleSize(context, view);
	}
	
	/** 释放背景资源 */
	protected void recycle(View ... views) {
		// An empty varargs call loops zero times; the loop variable shadows the view field.
		for (View view : views) {
			ImageUtils.recycle(view);
		}
	}
	
	
	
	/** 用于ui更新的内部handler类 */
	class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message reaches the subclass, whatever its what value.
			handlerUIMessage(msg);
		}
	}
	
	
	
}
