/*
 * Scrambles a string by XOR with a byte derived from a numeric key, with 0x7E and with each byte's
 * position, writing two lower-case hex digits per byte. decode reverses this when given the same
 * key as hex text.
 */
package com.pelnovik.util;

public class EncyptUtil {

	private static final String TAG = "EncyptUtil";
	
	static {
		NLog.setDebug(TAG, true);
	}

	/**
	 * 加密方式：用密钥派生的字节与每个字符异或，转换为16进制
	 * @param source 原字符串
	 * @param key 密钥
	 * @return 返回加密后字符串
	 */
	public static String encypt(String source, long key) {
		final StringBuffer encyptBuffer = new StringBuffer();
		// Takes the low 8 bits of the XOR of the key shifted by 24, 16, 8 and 0, then inverts
		// them: key 0x12 gives 0x12, inverted to 0xED.
		final byte ut = ((byte) ~((key >> 24) ^ (key >> 16) ^ (key >> 8) ^ key));
		final byte[] sourceByte = source.getBytes();
		for (int i = 0; i < sourceByte.length; ++i) {
			// For 'A' (0x41) at index 1 with ut 0xED: 0x41^0xED^0x7E^1 = 0xD3, written 'd3'.
			final int encyptValue = ((sourceByte[i] ^ ((ut & 0xFF)) ^ 0x7E) ^ i);
			String encyptByte = Integer.toHexString(encyptValue & 0xFF);
			if (encyptByte.length() == 1) {
				encyptByte = "0" + encyptByte;
			}
			encyptBuffer.append(encyptByte);
		}
		return encyptBuffer.toString();
	}

	/**
	 * 解密方式：通过与加密密钥一样的密钥异或解析
	 * @param content 16进制密文
	 * @param key 16进制密钥
	 * @return 解密后字符串
	 */
	public static String decode(String content, String key) {
		long keyLong = Long.parseLong(key, 16);
		byte ut = ((byte) ~((keyLong >> 24) ^ (keyLong >> 16) ^ (keyLong >>> 8) ^ keyLong));
		int tmp = (ut & 0xFF);
		int len = content.length();
		int i, j;
		int decodedValue;
		byte[] decodeChar = new byte[len / 2];
		i = 0;
		j = 0;
		while (i < len) {
			decodedValue = Integer.parseInt(content.substring(i, i + 2), 16);
			decodedValue = (decodedValue ^ tmp ^ 0x7E ^ j);
			decodeChar[j] = (byte) decodedValue;
			i += 2;
			j++;
		}
		content =  new String(decodeChar);
		return content;
	}
}
