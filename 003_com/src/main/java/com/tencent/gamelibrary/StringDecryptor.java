/*
 * Recovers a string constant by Base64-decoding it and passing the bytes, with a fixed key, to
 * StringFogImpl.
 */
package com.tencent.gamelibrary;

import android.util.Base64;

import com.github.megatronking.stringfog.xor.StringFogImpl;

public final class StringDecryptor {
    private static final StringFogImpl fog = new StringFogImpl();

    public static String decrypt(String encrypted) {
        return fog.decrypt(Base64.decode(encrypted, Base64.NO_WRAP), "Hello World".getBytes());
    }
}
