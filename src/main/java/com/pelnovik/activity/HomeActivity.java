/*
 * Hosts three tab pages (home, property and my) under a bottom navigation bar. One
 * OnSwitchFragmentListener is created in initViews, stored on the application object and handed
 * from there to the NavigateBar. Each switch resets all three tab icons and labels, highlights the
 * chosen tab, records its code and calls switchFragment with a newly built fragment. The chosen
 * code goes into the instance-state bundle and is restored from it, and onResume replays it, so
 * the same tab comes back after the activity is recreated. onResume also checks VersionManager and
 * posts a prompt message to the activity's own handler.
 */
package com.pelnovik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovik.R;
import com.pelnovik.fragment.HomeFragment;
import com.pelnovik.fragment.MyFragment;
import com.pelnovik.fragment.OnSwitchFragmentListener;
import com.pelnovik.fragment.PropertyFragment;
import com.pelnovik.observer.ZhihuichengObserverAbstract;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.ui.NavigateBar;
import com.pelnovik.util.NLog;
import com.pelnovik.util.SysExitUtil;
import com.pelnovik.version.VersionManager;

public class HomeActivity extends BaseActivity {
	// 日志TAG
	private static final String TAG = "HomeActivity";
	// 首页设置图标提示UI交互码
	private static final int WHAT_PROMPT_SETTING = 1;
	// 首页设置图标不显示提示UI交互码
	private static final int WHAT_NON_PROMPT = 2;
	private static final int SHOW_NAVI = 3;

	private ImageView img_home;
	private TextView txt_home;
	private ImageView img_property;
	private TextView txt_property;
	private ImageView img_my;
	private TextView txt_my;

	private NavigateBar navigateBar;
	private View mainView;
	private OnSwitchFragmentListener onSwitchListener = null;
	/**
	 * Defaults to the home tab, so the first onResume opens home when no state was restored.
	 */
	private int savedFragmentCode = OnSwitchFragmentListener.CODE_SWITCH_HOME;
	private static final String KEY_SAVEDFRAGMENTCODE = "FRAGMENT_CODE";
	private static final String UI_ACTION = "com.zhihuicheng.ui";
	private UIHandler uiHandler = null;
    private ZhihuichengObserverAbstract settingPromptObserver = null;
	private Activity activity = null;
    protected PreferencesUtil preferencesUtil = null;
	static{
		// Runs once when the class loads, switching on debug logging for this tag before any
		// instance logs.
		NLog.setDebug(TAG, true);
	}
    public HomeActivity(){

	}
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (null != savedInstanceState) {
			// Bundle.getInt gives 0 if the key is absent.
			savedFragmentCode = savedInstanceState
					.getInt(KEY_SAVEDFRAGMENTCODE);
			NLog.i(TAG, "onRestoreInstanceState.savedFragmentCode="
					+ savedFragmentCode);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysExitUtil.exitbefore();
		mainView = LayoutInflater.from(this).inflate(R.layout.activity_home,
				null);
		setContentView(mainView);
		activity = this;
		img_home = (ImageView) findViewById(R.id.img_home);
		txt_home = (TextView) findViewById(R.id.txt_home);
		img_property = (ImageView) findViewById(R.id.img_property);
		txt_property = (TextView) findViewById(R.id.txt_property);
		img_my = (ImageView) findViewById(R.id.img_my);
		txt_my = (TextView) findViewById(R.id.txt_my);
		// Runs after setContentView, because initViews looks up the navigation bar by id.
		initViews();
	}
	private void initViews() { 
		onSwitchListener = new OnSwitchFragmentListener() {
			// Kept between calls: for a code outside the three cases, the fragment from the
			// previous switch is passed again, or null if no case has matched yet.
			Fragment newReplaceFragment = null;

			@Override
			public void callBack(int widgetId, Bundle data) {
				// Recorded first so that onSaveInstanceState and the next onResume use the latest
				// tab.
				savedFragmentCode = widgetId;
				// Clears every tab to the normal look before the case below highlights one, so
				// only one tab ever shows as pressed.
				cleanAll();
				switch (widgetId) {
				case CODE_SWITCH_HOME:
					newReplaceFragment = new HomeFragment();
					img_home.setImageResource(R.drawable.home_pressed);
					txt_home.setTextColor(getResources().getColor(R.color.color_text_pressed));
					break;
				case CODE_SWITCH_PROPERTY:
					newReplaceFragment = new PropertyFragment();
					img_property.setImageResource(R.drawable.property_pressed);
					txt_property.setTextColor(getResources().getColor(R.color.color_text_pressed));
					break;
				case CODE_SWITCH_MY:
					newReplaceFragment = new MyFragment();
					img_my.setImageResource(R.drawable.my_pressed);
					txt_my.setTextColor(getResources().getColor(R.color.color_text_pressed));
					break;

				default:
					break;
				}
				switchFragment(newReplaceFragment, data);
			}

		};
		// The listener is stored on the shared application object, and the navigation bar below
		// reads it back from there.
		application.setOnSwitchListener(onSwitchListener);
		uiHandler = new HomeActivity.UIHandler();
		settingPromptObserver = new ZhihuichengObserverAbstract() {
			@Override
			public void update(Object data) {
				// 判断是否为最新文件
				if (VersionManager.isLastVersion(activity)) {
					showSettingPrompt();
				}
			}
		};
		navigateBar = (NavigateBar) findViewById(R.id.bar_navigate);
		navigateBar.setOnSwitchFragmentListener(application.getOnSwitchListener());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Replays the saved tab on every resume with no data bundle, so each resume builds a new
		// fragment for that tab.
		onSwitchListener.callBack(savedFragmentCode, null);
		navigateBar.setVisibility(View.VISIBLE);	
		 // 判断是否需要更新
		if (VersionManager.isLastVersion(this)) {
				showSettingPrompt();
			}
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written before the superclass call so the code is part of the bundle that gets saved.
		outState.putInt(KEY_SAVEDFRAGMENTCODE, savedFragmentCode);
		super.onSaveInstanceState(outState);
	}
	
  
	
    private void showSettingPrompt() {
		// obtainMessage takes a pooled Message already targeted at uiHandler, so sendToTarget
		// queues it on that handler's thread.
		Message msg = uiHandler.obtainMessage(WHAT_PROMPT_SETTING);
		msg.sendToTarget();
	}

	/**
	 * Created with no arguments on the UI thread in initViews, so it handles messages on the main
	 * looper.
	 */
	private class UIHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	}
	
	/**
	 * Sets all three tab icons and label colours to their unselected resources. The switch
	 * callback calls it before it highlights one tab.
	 */
	public void cleanAll(){
		//设置未选中的颜色
		img_home.setImageResource(R.drawable.home_normal);
		txt_home.setTextColor(getResources().getColor(R.color.color_text_normal));

		img_property.setImageResource(R.drawable.property_normal);
		txt_property.setTextColor(getResources().getColor(R.color.color_text_normal));

		img_my.setImageResource(R.drawable.my_normal);
		txt_my.setTextColor(getResources().getColor(R.color.color_text_normal));
		
	}
}
