/*
 * Holds static helpers for digesting a file, turning bytes into lowercase hex, and decrypting
 * Base64 text with a string key. Both digest and decryption methods log failures and return null
 * instead of throwing.
 */
package com.tencent.gamelibrary;

import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
	private static final String TAG = StringDecryptor.decrypt("");

	/**
	 * Computes the hex digest of a file's contents, or null on failure.
	 */
	public static String computeFileDigest(File file) {
		String diges = null;
		try {
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = 0;
			MessageDigest  messagedigest = MessageDigest.getInstance(StringDecryptor.decrypt(""));
			while((len = is.read(buffer)) != -1){
				// A read that returns 0 bytes is skipped, so only real data reaches the digest.
				if(len > 0){
					messagedigest.update(buffer, 0, len);
				}
			}
			// The input stream is not closed on either path.
			diges = toHex(messagedigest.digest());
		}catch(Exception ex){
			Log.e(TAG, StringDecryptor.decrypt("") + ex);
			ex.printStackTrace();
		}
		return diges;
	}

	/**
	 * Each byte is masked to 0..255 and 0x100 is added so the hex always has three digits, then
	 * the first is dropped: 0x0a gives 266, "10a", "0a"; -1 gives 511, "1ff", "ff".
	 */
	public static String toHex(byte[] bytes){
		String res = "";
		for(int i=0; i<bytes.length; i++){
			res = res + Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
		}

		return res.toLowerCase();
	}

	/**
	 * The key string's default-charset bytes form the key, and the text is Base64-decoded before
	 * the cipher runs; any failure is logged and null is returned.
	 */
	public static byte[] decryptAes(String key, byte[] plantText) {
		byte[] res = null;
		try{

			byte[] byteKey = key.getBytes();
			SecretKeySpec secretKeySpec = new SecretKeySpec(byteKey, StringDecryptor.decrypt(""));
			Cipher cipher = Cipher.getInstance(StringDecryptor.decrypt(""));
			cipher.init(Cipher.DECRYPT_MODE,secretKeySpec);
			byte[] asBytes = Base64.decode(plantText, 0);
			res = cipher.doFinal(asBytes);
		}catch (Exception ex){
			Log.e(TAG, StringDecryptor.decrypt("") + ex);
			ex.printStackTrace();
		}
		return res;
	}
}
