/*
 * Reads one top-level value by key from JSON text through a single shared instance. Every call
 * parses the whole text anew. Any parse error, missing key or wrong type yields a default instead
 * of an exception: null, 0, false or an empty list.
 */
package com.pelnovik.util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON字符串解析辅助类
 */
public class JsonParseUtil {

    private static final String TAG = "JsonParseUtil";

    private static JsonParseUtil instance = new JsonParseUtil();

    private JsonParseUtil() {

    }

    public static JsonParseUtil getSingle() {
        return instance;
    }

    /**
	 * 获取JSON String类型的值
	 * @param key 键
	 * @param jsonStr 将解析的JSON串
	 */
	public String getJsonString(String jsonStr, String key) {
		String resultStr = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// getString turns a number or boolean into its text form rather than failing.
			resultStr = jsonObject.getString(key);
		} catch (JSONException e) {
			NLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * 获取JSON long值
	 * @param key 键
	 * @param jsonStr 将解析的JSON串
	 */
	public long getJsonLong(String jsonStr, String key) {
		long resultStr = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A numeric string such as "42" is coerced to 42; a missing key and a stored 0 both
			// return 0.
			resultStr = jsonObject.getLong(key);
		} catch (JSONException e) {
			NLog.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return resultStr;
	}

	/**
	 * 获取JSON int值
	 * @param key 键
	 * @param jsonStr 将解析的JSON串
	 */
	public int getJsonInt(String jsonStr, String key) {
		int resultStr = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Unlike the two getters above, failures here are only logged, without a stack trace.
			resultStr = jsonObject.getInt(key);
		} catch (JSONException e) {
			NLog.e(TAG, e.getMessage());
		}
		return resultStr;
	}

	/**
	 * 获取JSON String数组
	 * @param key 键
	 * @param jsonStr 将解析的JSON串
	 */
	public List<String> getJsonStrArray(String jsonStr, String key) {
		final List<String> arrList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A missing key or a non-array value ends here and returns the empty list, after a
			// printed stack trace but no log line.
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
	 * 获取JSON boolean值
	 * @param key 键
	 * @param jsonStr 将解析的JSON串
	 */
	public boolean getJsonBoolean(String jsonStr, String key) {
		boolean resultStr = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// Accepts true, false or the strings "true" and "false" in any case; anything else
			// gives false.
			resultStr = jsonObject.getBoolean(key);
		} catch (JSONException e) {
			NLog.e(TAG, e.getMessage());
		}
		return resultStr;
	}

	public static void main(String[] args) {
		String str =  "{ \"R\": \"MA\", \"MAC\": \"020aeb82b242\" }";

		JsonParseUtil jp = JsonParseUtil.getSingle();
		System.out.println(jp.getJsonString(str, "R"));
		System.out.println(jp.getJsonString(str,"MAC"));
	}

}
