/*
 * Round-trips a fixed string through encrypt and decode many times, printing a running count
 * whenever the decoded text equals the input.
 */
package com.talvelio.encrypt;

public class Test {

	public static void main(String[] args) {
		String sic = "a9cdefghijklmnopqrstuvwxyz";
		int doubleKey = 0;
		
		// Each pass draws a fresh random key, so the loop covers many key lengths and digit
		// combinations.
		for(int i=0;i<10000000;i++){
			
			String temp = talveLioEncryptUtils.encrypt(sic);
			
			String reslut = talveLioEncryptUtils.decode(temp);
			
			if(sic.equals(reslut)){
				System.out.println("第"+(++doubleKey)+"次相同");
			}
		}
	}

}
