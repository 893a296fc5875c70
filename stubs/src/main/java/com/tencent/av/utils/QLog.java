/* Stand-in for the voice SDK's log helper (com.tencent.av.utils.QLog): writes to android.util.Log. */
package com.tencent.av.utils;

import android.util.Log;

public class QLog {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
