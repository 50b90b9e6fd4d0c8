/*
 * Holds process-wide state for the app. That state is a static instance reachable through
 * getSingle, the three DAOs built once in onCreate, the current foreground Activity and a
 * fragment-switch listener. onCreate also starts the sensor service, installs the crash handler
 * and configures the shared ImageLoader with memory and disk caching. Toasts and the loading
 * dialog go through MainHandler, which is created on the main thread, so callers on any thread
 * post a message instead of touching views. clearApplicationData wipes the cache directory, the
 * three DAO tables and preferences, and stops the sensor service.
 */
package com.pelnovik.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnovik.R;
import com.pelnovik.activity.GuideActivity;
import com.pelnovik.activity.HomeActivity;
import com.pelnovik.activity.SenSorService;
import com.pelnovik.crash.CrashHandler;
import com.pelnovik.db.EventDao;
import com.pelnovik.db.NotificationDao;
import com.pelnovik.db.OwnersDao;
import com.pelnovik.fragment.OnSwitchFragmentListener;
import com.pelnovik.model.Owners;
import com.pelnovik.preferences.PreferencesUtil;
import com.pelnovik.ui.LoadingDialog;
import com.pelnovik.util.NLog;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;

/**
 * 扩展Application 
 *
 */
public class ZhihuichengApplication extends Application {

	private static final String TAG = "ZhihuichengApplication";
	static {
		NLog.setDebug(TAG, true);
	}
	private ContentObserver locationObserver = null;
	
	/**
	 * Set in onCreate; getSingle returns null before the application has been created.
	 */
	private static ZhihuichengApplication instance = null;
	
	private static final int MSG_TOAST = 1;
	private static final int MSG_CHANGE_LOCATION = 2;
	private static final int MSG_DIALOG = 3;
	
	/**
	 * Lives only between a show and a dismiss; it is set back to null on dismiss so the next show
	 * builds a fresh dialog on whatever Activity is current then.
	 */
	private LoadingDialog loadingDlg = null;
	
	private OwnersDao ownersDao = null;
	private NotificationDao notificationDao = null;
	private EventDao eventDao = null;
	
	private MainHandler mainHandler = null;
	
	/**
	 * Window owner for the loading dialog; with no Activity set, a show request creates nothing
	 * and is dropped.
	 */
	private Activity activity = null;
	
	private OnSwitchFragmentListener onSwitchListener ;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Constructed here, on the main thread, so the handler posts to the main looper; every
		// toast and dialog request relies on that.
		mainHandler = new MainHandler();
		ownersDao = new OwnersDao(getBaseContext());
		// NotificationDao is a shared singleton, unlike the other two DAOs, which are built fresh
		// here.
		notificationDao = NotificationDao.getSingle(getBaseContext());
		eventDao = new EventDao(getBaseContext());
		startSensorService();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		
		// Stub, empty-URI and failure images are shown in place of the bitmap, and each loaded
		// image is cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
			.cacheOnDisc(true).build();
		// UNIVERSAL_IMAGELOADER 初始化 配置
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
			getApplicationContext()).defaultDisplayImageOptions(options)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		// ImageLoader must be initialised before any display call; doing it in onCreate makes it
		// ready before any Activity starts.
		ImageLoader.getInstance().init(config);
	}

	public static ZhihuichengApplication getSingle() {
		return ZhihuichengApplication.instance;
	}
	
	
	public void startSensorService() {
		// Start and stop both go through startService; the action string is the only difference
		// between the two requests.
		Intent sensorIntent = new Intent(SenSorService.ACTION_SHAKE_START);
		sensorIntent.setClass(getApplicationContext(), SenSorService.class);
		startService(sensorIntent);
	}
	public void stopSensorService() {
		Intent stopIntent = new Intent(SenSorService.ACTION_SHAKE_STOP);
    	stopIntent.setClass(getApplicationContext(), SenSorService.class);
    	startService(stopIntent);
	}
	
	/**
	 * 跳转到HomeActivity
	 * @param activity
	 */
	public void skipHomeActivity(Activity activity) {
		NLog.i(TAG, "skipHomeActivity:"+activity.getClass().getName());
		// Compared by class name: when called from HomeActivity itself nothing happens, so Home is
		// not relaunched over itself.
		if(!HomeActivity.class.getName().equals(activity.getClass().getName())) {
			Intent intent = new Intent(activity, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			// The caller is finished after launching, so the new screen replaces it rather than
			// stacking on it.
			activity.finish();
		}
	}
	
	public void skipGuideActivity(Activity activity) {
		Intent intent = new Intent(activity, GuideActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
	
	
	/**
	 * 显示/隐藏 加载中 dialog  
	 * @param isShow=true:显示加载中对话框; false 关闭加载中对话框
	 * 此方法一定要在handler中调用 否则会出现 
	 * Only the original thread that created a view hierarchy can touch its views
	 */
	private void showLoadingDialog(Boolean isShow) {
		NLog.i(TAG, "showLoadingDialog(isShow="+isShow+")");
		try {
			// A dialog is created only for a show request with an Activity set and none already
			// open; a repeated show reuses the open dialog.
			if(activity != null && loadingDlg == null){
				if(isShow){
					loadingDlg = new LoadingDialog(activity, R.style.LoadingDialog);
				}
			}
			if (loadingDlg != null) {
				if (isShow) {
					NLog.d(TAG, "show loading dialog");
					this.loadingDlg.show();
				} else {
					NLog.d(TAG, "dismiss loading dialog");
					this.loadingDlg.dismiss();
					loadingDlg = null;
				}
			}
		} catch (Exception e) {
			// Any failure while showing or dismissing drops the dialog so the next request starts
			// fresh.
			if (loadingDlg != null) {
				this.loadingDlg.dismiss();
				loadingDlg = null;
			}
		}
	}
	
	/**
	 * 在UI线程Toast
	 * @param text
	 * @param time
	 */
	public void showToast(String text, int time) {
		// Inflates the custom toast layout, puts the text in it and centres it; time is passed to
		// setDuration, so it takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		View mToastView = LayoutInflater.from(getBaseContext()).inflate(R.layout.view_toast, null); 
		TextView toastTV = (TextView)mToastView.findViewById(R.id.tv_toast_content);   
		toastTV.setText(text);
		Toast toast = new Toast(getBaseContext());
		toast.setGravity(Gravity.CENTER, 0,0);
        toast.setView(mToastView);
        toast.setDuration(time);
        toast.show();
	}
	
	/**
	 * Lets any thread request a short toast: the text travels in the message bundle under content
	 * and MainHandler shows it on the main thread.
	 */
	public void sendHandleToast(String text) {
		Message msg = new Message();
		msg.what = MSG_TOAST;
		msg.getData().putString("content", text);
		mainHandler.sendMessage(msg);
	}
	
	public class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bunder = msg.getData();
			// MSG_TOAST and MSG_DIALOG both store their payload under content, a String for one
			// and a boolean for the other; other codes fall through with no action.
			switch (msg.what) {
			case MSG_TOAST:
				String content = bunder.getString("content");
				showToast(content, Toast.LENGTH_SHORT);
				break;
			case MSG_DIALOG:
				boolean isShow = bunder.getBoolean("content");
				showLoadingDialog(isShow);
				break;
			}
		}
		
	}
	
	
	/**
	 * 清除Application数据
	 */
	public void clearApplicationData() {
		
		// Only direct children of the cache directory are deleted; File.delete fails on a
		// non-empty subdirectory, and that result is only logged.
		File cacheDirectory = getCacheDir();
		deleteFilesByDirectory(cacheDirectory);
		ownersDao.clearAll();
		notificationDao.clearAll();
		eventDao.clearAll();
		stopSensorService();
		PreferencesUtil pu = PreferencesUtil.getInstance();
		pu.clearAll(getApplicationContext());
	}
	
	public void sendDialogMsgToHandler(boolean isShow) {
		// obtainMessage takes a pooled message already targeted at mainHandler, so sendToTarget
		// queues it there.
		Message msg = mainHandler.obtainMessage(MSG_DIALOG);
		msg.getData().putBoolean("content", isShow);
		msg.sendToTarget();
	}
	
	/**
	 * 要删除的文件夹的所有文件
	 * @param directory
	 */
	private void deleteFilesByDirectory(File directory) {
		NLog.i(TAG, "将要删除:" + directory.getAbsolutePath());
		// A missing path or a plain file is left alone.
		if (directory != null && directory.exists() && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				NLog.i(TAG, "file:" + item.getAbsolutePath() + ",delete result:" + item.delete());
			}
		}
	}
	
	/**
	 * 获取当前显示的 Activity
	 * @return
	 */
	public Activity getActivity() {
		return activity;
	}

	/**
	 * 设置当前显示的 Activity
	 * @param activity
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	
	public OnSwitchFragmentListener getOnSwitchListener() {
		return onSwitchListener;
	}

	public void setOnSwitchListener(OnSwitchFragmentListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
	}

	/**
	 * Delegates to OwnersDao: the first default owner, else the first owner, else null.
	 */
	public Owners getDefaultOwners(){
		return ownersDao.getDefaultOwners();
	}
	
}
