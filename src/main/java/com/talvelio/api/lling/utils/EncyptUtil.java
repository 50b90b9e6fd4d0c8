/*
 * Reversible XOR scrambling between a string and lowercase hex: both directions fold the key into
 * one byte, then XOR each byte with it, 0x7e and the byte's index.
 */
package com.talvelio.api.lling.utils;

import android.annotation.SuppressLint;

@SuppressLint("SimpleDateFormat")
public class EncyptUtil {
	private static final String TAG = "EncyptUtil";
	static {
		ZLog.setDebug(TAG, true);
	}

	/**
	 * 加密
	 */
	public static String encypt(String source, long key) {
		StringBuffer encyptBuffer = new StringBuffer();

		// Only the low byte matters; key 0x12345678 folds to 0x12^0x34^0x56^0x78 = 0x08, so ut =
		// 0xF7 and 'A' at index 0 becomes 0x41^0xF7^0x7e = 0xC8, written "c8".
		long num_xor_key = (key >> 24) ^ (key >> 16) ^ (key >> 8) ^ key;
		byte ut = (byte) ((~num_xor_key) & 0xFF);

		byte[] sourceByte = source.getBytes();

		for (int i = 0; i < sourceByte.length; i++) {
			int mixed = sourceByte[i] ^ (ut & 0xFF) ^ 0x7e ^ i;

			String encyptByte = Integer.toHexString(mixed & 0xFF);
			if (encyptByte.length() == 1) {
				encyptByte = '0' + encyptByte;
			}
			encyptBuffer.append(encyptByte);
		}

		return encyptBuffer.toString();
	}

	/**
	 * 解码
	 */
	public static String decode(String content, String key) {
		// The key arrives as hex text; the >>> below leaves the low byte, and thus ut, equal to
		// encypt's.
		long keyLong = Long.parseLong(key, 16);
		long num_xor_key = (keyLong >> 24) ^ (keyLong >> 16)
				^ (keyLong >>> 8) ^ keyLong;
		byte ut = (byte) ((~num_xor_key) & 0xFF);
		int key_ut = 0xff & ut;
		
		int len = content.length();
		byte result[] = new byte[len / 2];
		int index = 0;

		for (int i = 0; i < len; i += 2) {
			long tmp = Integer.parseInt(content.substring(i, i + 2), 16);
			tmp = tmp ^ key_ut ^ 0x7e ^ index;
			result[index] = (byte) tmp;
			index++;
		}
		return new String(result);
	}

}
