package com.tencent.gcloud.httpdns;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The dn= value of an HTTP DNS request and the matching answer decoding. With no key the domain is
 * sent URL-encoded and the answer is plain text; with a key both are DES/ECB/PKCS5Padding under the
 * key's first 8 bytes, as lowercase hex. "" when encoding fails.
 */
public final class DomainCodec {
    public static String encode(String domain, String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return URLEncoder.encode(domain, "UTF-8");
            }
            Cipher c = cipher(Cipher.ENCRYPT_MODE, key);
            StringBuilder sb = new StringBuilder();
            for (byte b : c.doFinal(domain.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Decodes one answer line; "" when the line can't be decoded with the key.
     */
    public static String decode(String text, String key) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) {
            return text == null ? "" : text;
        }
        try {
            byte[] in = new byte[text.length() / 2];
            for (int i = 0; i < in.length; i++) {
                in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
        return c;
    }
}
