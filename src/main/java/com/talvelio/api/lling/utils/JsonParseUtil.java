/*
 * Singleton of stateless JSON readers: each getter re-parses the full jsonStr, reads one key and,
 * on a JSONException, logs and returns a default instead of throwing.
 */
package com.talvelio.api.lling.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {
	private static final String TAG = "JsonParseUtil";
	private static JsonParseUtil instance = new JsonParseUtil();

	private JsonParseUtil() {
	}

	public static JsonParseUtil getSingle() {
		return instance;
	}

	/**
	 * 获取jason中的String
	 * 
	 * @param jsonStr
	 *            代解析的jason
	 * @param key
	 *            关键字
	 * @return 对应的String值
	 */
	public String getJsonString(String jsonStr, String key) {
		// Missing key or bad JSON returns null.
		String resultStr = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			resultStr = jsonObject.getString(key);
		} catch (JSONException e) {
			ZLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * 获取jason中的long
	 * 
	 * @param jsonStr
	 *            代解析的jason
	 * @param key
	 *            关键字
	 * @return 对应的long值
	 */
	public long getJsonLong(String jsonStr, String key) {
		// A missing key returns 0, indistinguishable from a stored 0.
		long resultStr = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			resultStr = jsonObject.getLong(key);
		} catch (JSONException e) {
			ZLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * 获取jason中的int
	 * 
	 * @param jsonStr
	 *            代解析的jason
	 * @param key
	 *            关键字
	 * @return 对应的int值
	 */
	public int getJsonInt(String jsonStr, String key) {
		// Unlike the long and string getters, failure is logged without a stack trace and yields
		// 0.
		int resultStr = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			resultStr = jsonObject.getInt(key);
		} catch (JSONException e) {
			ZLog.e(TAG, e.getMessage());
		}
		return resultStr;
	}

	/**
	 * 获取jason中的字符串数组
	 * 
	 * @param jsonStr
	 *            代解析的jason
	 * @param key
	 *            关键字
	 * @return 对应的字符串列表
	 */
	public List<String> getJsonStrArray(String jsonStr, String key) {
		// If a later element fails, the strings read before it are still returned; a missing or
		// non-array key gives an empty list.
		List<String> arrList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray array = jsonObject.getJSONArray(key);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				arrList.add(array.getString(i));
			}
			return arrList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrList;
	}

	/**
	 * 获取jason中的boolean
	 * 
	 * @param jsonStr
	 *            代解析的jason
	 * @param key
	 *            关键字
	 * @return 对应的boolean值
	 */
	public boolean getJsonBoolean(String jsonStr, String key) {
		// Failure yields false, the same as a stored false.
		boolean resultStr = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			resultStr = jsonObject.getBoolean(key);
		} catch (JSONException e) {
			ZLog.e(TAG, e.getMessage());
		}
		return resultStr;
	}

	/**
	 * True when the key is absent, maps to JSON null, or the text cannot be parsed; false only for
	 * a present non-null value.
	 */
	public boolean hasNull(String jsonStr, String key) {
		boolean isNull = true;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			isNull = jsonObject.isNull(key);
		} catch (JSONException e) {
			ZLog.e(TAG, e.getMessage());
		}
		return isNull;
	}

	public static void main(String[] args) {
		String str = "{ \"R\": \"MA\", \"MAC\": \"020aeb82b242\" }";
		JsonParseUtil jp = JsonParseUtil.getSingle();
		System.out.println(jp.getJsonString(str, "R"));
		System.out.println(jp.getJsonString(str, "MAC"));

	}
}
