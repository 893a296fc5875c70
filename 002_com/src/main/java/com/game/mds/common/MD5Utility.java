/*
 * Hashes a string's default-charset bytes with MD5 and returns the 16-byte digest as 32 lowercase
 * hex characters, or an empty string when MD5 is unavailable.
 */
package com.game.mds.common;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utility {
	public static String md5Appkey(String msg) {
		String key = "";
		try {
			String MD = "MD5";
			MessageDigest md5 = MessageDigest.getInstance(MD);
			md5.update(msg.getBytes());
			byte[] md5b = md5.digest();
			StringBuffer keyBuffer = new StringBuffer();
			for (int i = 0; i < md5b.length; i++) {
				int value = md5b[i] & 0xFF;
				// Pads single-digit bytes, so 10 becomes "0a" and each byte keeps two characters.
				if (value < 16) {
					keyBuffer.append("0");
				}
				keyBuffer.append(Integer.toHexString(value));
			}
			key = keyBuffer.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		return key;
	}
}
