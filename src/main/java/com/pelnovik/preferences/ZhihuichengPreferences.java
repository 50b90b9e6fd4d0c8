package com.pelnovik.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelnovik.util.Constants;
import com.pelnovik.util.NLog;

/**
 * Preferences封装
 * 
 *
 */
public class ZhihuichengPreferences   {
	private final static String TAG = ZhihuichengPreferences.class.getSimpleName();
	
	
	static {
		NLog.setDebug(TAG, true);
	}
	
	/**
	 * 私有构造 防止被实例化
	 */
	private ZhihuichengPreferences() {
	}

	/** 所有的属性偏好 */
	private static ZhihuichengPreferences instance = new ZhihuichengPreferences();

	/** @return 返回单一实例 */
	public synchronized static ZhihuichengPreferences getInstance() {
		// The instance already exists at class load; the synchronized modifier only adds locking.
		return instance;
	}

	/**
	 * 存储字符串属性
	 * 
	 * @param ctx
	 *            上下文
	 * @param key
	 *            关键字
	 * @param value
	 *            字符内容
	 */
	public synchronized void putString(Context ctx, final String key,
			final String value) {

		// Every method uses this one private file; renaming it orphans all stored values. Methods
		// are synchronized on the singleton, so reads and writes through this class never overlap.
		SharedPreferences sp = ctx.getSharedPreferences(Constants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		// commit() writes to disk before returning; its boolean result is not checked.
		edit.commit();
	}

	/**
	 * 读取字符串属性
	 * 
	 * @param ctx
	 *            上下文
	 * @param key
	 *            关键字
	 * @param defValue
	 *            默认值
	 * @return 返回关键字对应的字符内容
	 */
	public synchronized String getString(Context ctx, final String key,
			final String defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(Constants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// SharedPreferences throws ClassCastException if the key was stored with a different type.
		String str = sp.getString(key, defValue);

		return str;
	}
	
	/**
	 * 存储整型属性
	 * 
	 * @param ctx
	 *            上下文
	 * @param key
	 *            关键字
	 * @param value
	 *            整型内容
	 */
	public synchronized void putInt(Context ctx, final String key, final int value) {
		SharedPreferences sp = ctx.getSharedPreferences(Constants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		edit.commit();
	}
	
	/**
	 * 读取字整型属性
	 * 
	 * @param ctx
	 *            上下文
	 * @param key
	 *            关键字
	 * @param defValue
	 *            默认值
	 * @return 返回关键字对应的整型内容
	 */
	public synchronized int getInt(Context ctx, final String key, final int defValue) {
		SharedPreferences sp = ctx.getSharedPreferences(Constants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		int value = sp.getInt(key, defValue);
		return value;
	}
	
	
	
	/**
	 * 存储布尔属性
	 * 
	 * @param ctx
	 *            上下文
	 * @param key
	 *            关键字
	 * @param value
	 *            布尔内容
	 */
	public synchronized void putBoolean(Context ctx, final String key, final Boolean value) {
		// value is unboxed to boolean, so null throws NullPointerException.
		SharedPreferences sp = ctx.getSharedPreferences(Constants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		edit.commit();
	}
	
	/**
	 * 读取布尔属性
	 * 
	 * @param ctx
	 *            上下文
	 * @param key
	 *            关键字
	 * @param defaultValue
	 *            默认值
	 * @return 返回关键字对应的布尔内容
	 */
	public synchronized boolean getBoolean(Context ctx, final String key, final Boolean defaultValue) {
		// defaultValue is unboxed as well, so it must not be null.
		SharedPreferences sp = ctx.getSharedPreferences(Constants.PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		boolean value = sp.getBoolean(key, defaultValue);
		return value;
	}

	
}
