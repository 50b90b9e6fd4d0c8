/*
 * Collects key/value pairs in a HashMap and serialises them as one JSON object string; it can also
 * be seeded from JSON text, and text that fails to parse leaves it empty.
 */
package com.talvelio.api.lling.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPackUtil {
	private static final String TAG = "JsonPackUtil";
	static {
		ZLog.setDebug(TAG, true);
	}
	private Map<String, Object> map = null;

	public JsonPackUtil() {
		map = new HashMap<String, Object>();
	}

	public JsonPackUtil(String message) {
		map = new HashMap<String, Object>();
		try {
			JSONObject obj = new JSONObject(message);
			Iterator<?> keySet = obj.keys();
			while (keySet.hasNext()) {
				String key = keySet.next().toString();
				addElement(key, obj.get(key));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 添加数據
	 * 
	 * @param key
	 * @param value
	 */
	public void addElement(String key, Object value) {
		// Null or blank keys are logged and dropped; a repeated key overwrites the earlier value.
		if (key != null && key.trim().length() > 0) {
			map.put(key, value);
		} else {
			ZLog.i(TAG, "key is null,don't put");
		}

	}

	/**
	 * 刪除一个键值对
	 * 
	 * @param key
	 */
	public void removeElement(String key) {
		map.remove(key);
	}

	/**
	 * 清除数据
	 */
	public void clean() {
		map.clear();
	}

	@Override
	public String toString() {
		String s;
		// An empty pack gives null, not "{}", so anything encrypting or sending the result must
		// handle null.
		if (map.size() == 0) {
			s = null;
		} else {
			JSONObject obj = new JSONObject(map);
			s = obj.toString();
		}

		return s;
	}

	public static void main(String[] args) {
		JsonPackUtil pack = new JsonPackUtil(
				"{\"R\":\"UOD\",\"CN\":\"44332234343\",\"NID\":5534}");
		System.out.println(pack.toString());
	}
}
