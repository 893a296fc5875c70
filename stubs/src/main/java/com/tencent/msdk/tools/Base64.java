/* Stand-in for MSDK's Base64 (com.tencent.msdk.tools.Base64): the same work as android.util.Base64. */
package com.tencent.msdk.tools;

public class Base64 {
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }
}
