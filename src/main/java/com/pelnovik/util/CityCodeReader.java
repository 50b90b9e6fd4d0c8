/*
 * Parses the asset citycode.txt into one Properties table per bracketed section and serves lookups
 * from a single shared instance. startReader must run first, or getValue returns null and
 * checkSection false. It passes each line through reader to parseLine, which either opens a new
 * section or adds an entry to the latest one.
 */
package com.pelnovik.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Properties;

/**
 * 从文件中读取城市信息,按 [分区] 与 键=值 的行格式解析
 */
public class CityCodeReader {

	private static final String TAG = "CityCodeReader";

	private static CityCodeReader instance;

	static{
		NLog.setDebug(TAG, true);
		instance = new CityCodeReader();
	}

	/**
	 * Maps each section name to its entries; a section name that appears again replaces the
	 * earlier table.
	 */
	protected HashMap<String, Properties> sections = new HashMap<String, Properties>();

	private transient String currtionSecion;
	/**
	 * Table that entry lines go into; it is null until the first bracket line, so entry lines
	 * before that line are ignored.
	 */
	private transient Properties current;

	private CityCodeReader() {
	}

	public static CityCodeReader getInstance() {
		return instance;
	}

	public void startReader(Context context) {
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		try {
			inputStream = context.getAssets().open("citycode.txt");
			if (inputStream != null) {
				inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
				if (inputStreamReader != null) {
					reader = new BufferedReader(inputStreamReader);
					reader(reader);
				}
			} else {
				NLog.i(TAG, "file not exist file create faild");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (reader != null)
					reader.close();
				if (inputStreamReader != null)
					inputStreamReader.close();
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断文件是否存在,不存在则尝试去创建
	 */
	private boolean fileExist(File file) throws IOException {
		boolean exist = true;
		if (!file.exists()) {
			exist = file.createNewFile();
		}
		return exist;
	}

	/**
	 * 读取配置信息，按行读取配置文件
	 */
	private void reader(BufferedReader reader) throws IOException {
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				parseLine(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Read failures surface as a plain IOException, which startReader catches and prints;
			// sections parsed so far are kept.
			throw new IOException();
		}
	}

	/**
	 * 解析每一行配置字符串
	 */
	private void parseLine(String line) {
		if (line != null) {
			try {
				line = line.trim();
				if (line.matches("\\[.*\\]")) {
					currtionSecion = line.replaceFirst("\\[(.*)\\]", "$1");
					current = new Properties();
					sections.put(currtionSecion, current);
				} else if (line.matches(".*=.*")) {
					if (current != null) {
						// Only the first '=' splits the line: for 'a=b=c' the key part is 'a' and
						// the value part is 'b=c', so getValue(section, "b=c") returns "a".
						// Neither side is trimmed.
						int i = line.indexOf('=');
						String value = line.substring(i + 1);
						String key = line.substring(0, i);
						// 以 '=' 右侧的文本作为属性名保存
						current.setProperty(value, key);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getValue(String section, String name) {
		Properties item = sections.get(section);
		if (item != null) {
			return item.getProperty(name);
		} else {
			return null;
		}
	}
	
	
	public boolean checkSection(String section) {
		Properties item = sections.get(section);
		if(item != null) {
			return true;
		} else {
			return false;
		}
	}
}
