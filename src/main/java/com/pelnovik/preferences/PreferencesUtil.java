/*
 * Gives the app one place to read and write named settings through the ZhihuichengPreferences
 * singleton. It stores the phone number, the first-launch flag, the login flag, an RC string and
 * the last version information. setLastVersionInfo writes four version keys and then calls
 * onChange(null) on versionSubject, which observers join or leave through the register methods.
 * getLastVersionInfo rebuilds a VersionInfo from the same keys, falling back to the installed
 * app's name and code.
 */
package com.pelnovik.preferences;

import android.content.Context;

import com.pelnovik.model.VersionInfo;
import com.pelnovik.observer.ZhihuichengObserverAbstract;
import com.pelnovik.subject.ZhihuichengSubjectAbstract;
import com.pelnovik.util.Constants;
import com.pelnovik.util.NLog;
import com.pelnovik.version.VersionsUtil;

/**
 * 个人偏好设置的工具类
 * 
 *
 */
public class PreferencesUtil {
	private final static String TAG = PreferencesUtil.class.getSimpleName();
	static {
		NLog.setDebug(TAG, true);
	}
	/**
	 * Built eagerly when the class loads, so getInstance always returns this one object.
	 */
	private static final PreferencesUtil instance = new PreferencesUtil();

	/**
	 * 私有构造 防止被实例化
	 */
	private PreferencesUtil() {
	}

	/**
	 * 单一实例
	 */
	public static PreferencesUtil getInstance() {
		return instance;
	}
	
	/** 偏好设置单一实例 */
	private static final ZhihuichengPreferences zp = ZhihuichengPreferences.getInstance();

	// 管理版本信息的主题
	private ZhihuichengSubjectAbstract versionSubject = new ZhihuichengSubjectAbstract();
	

	/**
	 * 获取电话号码
	 * 
	 * @return 电话号码
	 */
	public String getPhoneNumber(Context context) {
		// Returns "" rather than null when no number has been saved or it was cleared.
		return zp.getString(context, Constants.PREFERENCES_KEY_PHONENUMBER, "");
	}

	/**
	 * 设置电话号码
	 * 
	 * @param number
	 *            电话号码
	 */
	public void setPhoneNumber(Context context, String number) {
		zp.putString(context, Constants.PREFERENCES_KEY_PHONENUMBER, number);
	}
	
	private static final String FIRST_PREF = Constants.PREFERENCES_KEY_FIRSTPREF;
	/**
	 * 第一次加载应用
	 * @param context
	 * @return boolean
	 */
	public boolean getFirstPref(Context context) {
		// Defaults to true, so a fresh install counts as a first launch until
		// setFirstPref(context, false) is stored.
		return zp.getBoolean(context, FIRST_PREF, true);
	}
	/**
	 * 设置第一次加载应用标识
	 * @param context
	 * @param isFirst
	 */
	public void setFirstPref(Context context, boolean isFirst) {
		zp.putBoolean(context, FIRST_PREF, isFirst);
	}
	
	/**
	 * 获取用户是否登录
	 * @param context
	 * @return
	 */
	public boolean isLogin(Context context) {
		// Defaults to false, so nothing is treated as logged in until setIsLogin(context, true) is
		// stored.
		return zp.getBoolean(context, Constants.PREFERENCES_KEY_ISLOGIN, false);
	}
	
	/**
	 * 设置用户登录
	 * @param context
	 * @param isLogin
	 */
	public void setIsLogin(Context context, boolean isLogin) {
		zp.putBoolean(context, Constants.PREFERENCES_KEY_ISLOGIN, isLogin);
	}

	/**
	 * 设置当前的版本信息
	 * 
	 * @param versionInfo
	 *            版本信息
	 */
	public void setLastVersionInfo(Context context, VersionInfo versionInfo) {
		// 设置版本号
		setLastVersionCode(context, versionInfo.getVersionCode());
		// 设置版本名称
		setLastVersionName(context, versionInfo.getVersionName());
		// 设置版本地址
		setLastVersionUrl(context, versionInfo.getVersionUrl());
		//设置版本更新信息
		setLastVersionDesc(context, versionInfo.getVersionDesc());
		// 设置版本信息发送通知
		versionSubject.onChange(null);
	}

	/**
	 * 获取当前的版本信息
	 * 
	 * @return versionInfo
	 *            版本信息对象
	 */
	public VersionInfo getLastVersionInfo(Context context) {
		// Each part falls back on its own. With nothing stored, name and code come from the
		// installed app, while url and desc are null.
		return new VersionInfo(getLastVersionName(context),
				getLastVersionCode(context), getLastVersionUrl(context),
				getLastVersionDesc(context));
	}
	
	public void setRC(Context context, String rc) {
		zp.putString(context, Constants.PREFERENCES_KEY_OWNERS_RC, rc);
	}
	
	public String getRC(Context context) {
		// Returns null, not "", when no RC has been stored.
		return zp.getString(context, Constants.PREFERENCES_KEY_OWNERS_RC, null);
	}

	/**
	 * 获取上次获取的版本名称
	 * 
	 * @return 上次版本名称
	 */
	private String getLastVersionName(Context context) {
		// Until a version name is stored, this returns the installed app's version name, so stored
		// and installed versions match on a fresh install.
		return zp.getString(context, Constants.PREFERENCES_KEY_LAST_VERSION_NAME,
				VersionsUtil.getAppVersionName(context));
	}

	/**
	 * 设置上次获取的版本名称
	 * 
	 * @param versionName
	 *            版本名称
	 */
	private void setLastVersionName(Context context, String versionName) {
		zp.putString(context, Constants.PREFERENCES_KEY_LAST_VERSION_NAME, versionName);
	}

	/**
	 * 获取上次获取的版本号
	 * 
	 * @param context
	 * @return
	 */
	private int getLastVersionCode(Context context) {
		// Same fallback as the name. With no stored code, it returns the installed app's version
		// code.
		return zp.getInt(context, Constants.PREFERENCES_KEY_LAST_VERSION_CODE,
				VersionsUtil.getAppVersionCode(context));
	}

	/**
	 * 设置上次获取的版本号
	 * 
	 * @param context
	 * @param versionCode
	 */
	private void setLastVersionCode(Context context, int versionCode) {
		zp.putInt(context, Constants.PREFERENCES_KEY_LAST_VERSION_CODE, versionCode);
	}

	/**
	 * 获取上次获取的版本url
	 * 
	 * @param context
	 * @return
	 */
	private String getLastVersionUrl(Context context) {
		// The url and desc getters default to null, so callers must handle a missing value.
		return zp.getString(context, Constants.PREFERENCES_KEY_LAST_VERSION_URL, null);
	}

	/**
	 * 设置上次获取的版本url
	 * 
	 * @param context
	 * @param versionUrl
	 */
	private void setLastVersionUrl(Context context, String versionUrl) {
		zp.putString(context, Constants.PREFERENCES_KEY_LAST_VERSION_URL, versionUrl);
	}
	
	
	/**
	 * 获取上次获取的版本更新信息
	 * 
	 * @param context
	 * @return
	 */
	private String getLastVersionDesc(Context context) {
		return zp.getString(context, Constants.PREFERENCES_KEY_LAST_VERSION_DESC, null);
	}
	
	/**
	 * 设置上次获取的版本更新信息
	 * 
	 * @param context
	 * @param versionDesc
	 */
	private void setLastVersionDesc(Context context, String versionDesc) {
		zp.putString(context, Constants.PREFERENCES_KEY_LAST_VERSION_DESC, versionDesc);
	}
	
	
	
	
	/**
	 * Resets only the phone number and login flag. The first-launch flag, RC and version keys are
	 * kept.
	 */
	public void clearAll(Context context){
		// Storing a null string through SharedPreferences removes the key, so getPhoneNumber
		// returns "" afterwards.
		setPhoneNumber(context, null);
		setIsLogin(context, false);
	}

	/**
	 * 版本信息的订阅
	 * 
	 * @param observer
	 */
	public void registerVersionObserver(ZhihuichengObserverAbstract observer) {
		// setLastVersionInfo calls onChange(null) only after all four version keys are written, so
		// an observer that reads getLastVersionInfo then sees the new values.
		versionSubject.registerObserver(observer);
	}

	/**
	 * 版本信息的退订
	 * 
	 * @param observer
	 */
	public void unRegisterVersionObserver(ZhihuichengObserverAbstract observer) {
		// Removal goes through the same versionSubject, so the observer passed in must be the
		// object that was registered.
		versionSubject.unRegisterObserver(observer);
	}
}
