/*
 * Collects key/value pairs in a HashMap, optionally seeded from the top-level keys of a JSON text,
 * and writes them back out as a JSON object. A repeated key keeps only its last value.
 */
package com.pelnovik.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装JSON格式(Map键值对)，同级Object相同key后值覆盖前值
 */
public class JsonPackUtil {

	private static final String TAG = "JsonPackUtil";

	static {
		NLog.setDebug(TAG, true);
	}

	private Map<String, Object> map = null;

	public JsonPackUtil() {
		map = new HashMap<String, Object>();
	}

	public JsonPackUtil(String message) {
		map = new HashMap<String, Object>();
		// Malformed text is printed and leaves the map empty.
		try {
			JSONObject obj = new JSONObject(message);
			for (Iterator iter = obj.keys(); iter.hasNext();) {
				String key = iter.next().toString();
				// Nested objects and arrays are kept as their parsed org.json values, not
				// converted to maps.
				addElement(key, obj.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加JSON键(KEY)-值(Value)<br>
	 * 表示同级对象Object,添加同一键值，后面覆盖前值
	 * @param key
	 * @param value
	 */
	public void addElement(String key, Object value) {
		// Null, empty or all-space keys are logged and dropped; other keys are stored untrimmed.
		if (key != null && key.trim().length() > 0) {
			map.put(key, value);
		} else {
			NLog.i(TAG, "key is null,don't put");
		}
	}

	/**
	 * 移除键值(key)
	 * @param key
	 */
	public void removeElement(String key) {
		map.remove(key);
	}

	/**
	 * 清空数据
	 */
	public void clean() {
		map.clear();
	}

	@Override
	public String toString() {
		String message = null;
		// An empty map gives null, not "{}".
		if (map.size() == 0) {
			return null;
		}
		JSONObject obj = new JSONObject(map);
		message = obj.toString();
		return message;
	}

	public static void main(String[] args) {
		String str = "{\"R\":\"UOD\",\"CN\":\"44332234343\",\"NID\":5534}";
		JsonPackUtil pack = new JsonPackUtil(str);
		System.out.println(pack.toString());
	}
}
