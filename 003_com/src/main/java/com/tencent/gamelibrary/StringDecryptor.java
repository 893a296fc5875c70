package com.tencent.gamelibrary;

import com.github.megatronking.stringfog.xor.StringFogImpl;

public final class StringDecryptor {
    private static final StringFogImpl fog = new StringFogImpl();

    public static String decrypt(String encrypted) {
        return fog.decrypt(encrypted, "Hello World");
    }
}
