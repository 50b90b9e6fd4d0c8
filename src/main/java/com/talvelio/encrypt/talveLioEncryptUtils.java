/*
 * Obscures a string by adding to each character the code of a repeating hex-digit key, then
 * appending that key so the output carries what is needed to reverse it. getEncryptKey builds the
 * random key, encrypt applies and appends it, and decode reads the key from the tail and
 * subtracts.
 */
package com.talvelio.encrypt;

/**
 * 编码工具类
 */
public class talveLioEncryptUtils {

	private talveLioEncryptUtils(){
		
	}
	
	public static String encrypt(String sic){
			
		String encryptKey = getEncryptKey();	
			
			// The key's last hex digit counts the digits before it, so only those digits cycle;
			// for key "3a2", keyNum is 2 and '3' and 'a' alternate.
			int keyNum = Integer.parseInt(encryptKey.substring(encryptKey.length()-1), 16);

			StringBuilder encodeStr = new StringBuilder();
			for(int i=0;i<sic.length();i++){
				char s = sic.charAt(i);
				char p = encryptKey.charAt(i%keyNum);
				// The int sum is cast back to char, wrapping modulo 65536 for high characters, and
				// decode's cast after subtracting wraps back; for example 'h' + '3' gives 104 + 51
				// = 155.
				encodeStr.append((char) (s+p));
			}
			// The appended key is what decode reads back; an empty input yields just the key.
			encodeStr.append(encryptKey);
			return encodeStr.toString();
					
	}
	
	/**
	 * 获取密钥
	 */
	 public static String getEncryptKey(){
		//计算密钥长度方法  数值转换16进制需要用下面方法把int转String 再用int拼接 最后再 转换16进制。
		 	int length = (int) (Math.random()*15+1);
		 	// length runs 1 to 15 and each digit 1 to f, so the key never contains '0' and its
		 	// length suffix is one hex digit.
		 	StringBuilder lengthHex = new StringBuilder();
			for(int i=0;i<length;i++){
				String l = Integer.toHexString((int) (Math.random()*15+1));
				lengthHex.append(l);
			}
			lengthHex.append(Integer.toHexString(length));
			return lengthHex.toString();
	}
	
	public static String decode(String code){
		//转16进制
		int keyLen =Integer.parseInt(code.substring(code.length()-1), 16);
		//隐藏密钥
		String encryptKey = code.substring(code.length()-keyLen-1);
		
		// 大小的转换
		StringBuilder decodeStr = new StringBuilder();
		// The keyLen digits plus the one length digit at the end are dropped; with key "3a2", the
		// last three characters go.
		String s = code.substring(0, code.length()-keyLen-1);
		for(int i=0;i<s.length();i++){
			char b = s.charAt(i);
			// encryptKey still ends with the length digit, but i%keyLen only reaches the first
			// keyLen digits, matching encrypt's cycle.
			char p = encryptKey.charAt(i%keyLen);
			decodeStr.append((char) (b-p));
		}
		return decodeStr.toString();
	}

}
