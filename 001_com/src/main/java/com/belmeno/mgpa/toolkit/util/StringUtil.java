package com.belmeno.mgpa.toolkit.util;

public abstract class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
