/*
 * Stand-in for the TP anti-cheat SDK's string cipher (com.tencent.tp.StringCipher). The project's hidden strings
 * stay hidden: no decoder is written, decode hands its input back unchanged.
 */
package com.tencent.tp;

public class StringCipher {
    public static String decode(String s) {
        return s;
    }
}
