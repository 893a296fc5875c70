/*
 * Parses a Base64 X.509 public key and runs RSA/ECB/PKCS1Padding with it, turning UTF-8 text into
 * Base64 ciphertext or Base64 ciphertext back into text; the key and cipher are rebuilt on every
 * call.
 */
package com.tencent.slugsdk.webview;

import com.tencent.msdk.tools.Base64;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

class RSA {

    /**
     * RSA公钥加密
     *
     * @param str
     *            加密字符串
     * @param publicKey
     *            公钥
     * @return 密文
     */
    @SuppressWarnings("WeakerAccess")
    public static String encrypt(String str, String publicKey) throws Exception {

        //base64编码的公钥
        byte[] decoded = Base64.decode(publicKey,0);
        // Key text that does not decode to a valid X.509 public key makes generatePublic throw,
        // and the exception reaches the caller.
        Key pubKey = KeyFactory.getInstance("RSA").
                generatePublic(new X509EncodedKeySpec(decoded));
        //RSA加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        // One doFinal handles one RSA block, so the UTF-8 input may be at most the key size in
        // bytes minus 11, e.g. 117 bytes for a 1024-bit key.
        String outStr = Base64.encodeToString(cipher.doFinal(str.getBytes("utf8")),0);
        return outStr;
    }

    /**
     * RSA公钥解密
     *
     * @param str
     *            加密字符串
     * @param publicKey
     *            公钥
     * @return 明文
     */
    @SuppressWarnings("WeakerAccess")
    public static String decrypt(String str, String publicKey) throws Exception {
        //base64编码的公钥
        byte[] decoded = Base64.decode(publicKey,0);
        Key pubKey = KeyFactory.getInstance("RSA").
                generatePublic(new X509EncodedKeySpec(decoded));
        //RSA解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // In decrypt mode the public key recovers data that was processed with the matching
        // private key.
        cipher.init(Cipher.DECRYPT_MODE, pubKey);
        String outStr = new String(cipher.doFinal(Base64.decode(str,0)));
        return outStr;
    }

}
