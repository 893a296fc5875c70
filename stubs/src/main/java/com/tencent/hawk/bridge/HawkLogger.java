/* Stand-in for the APM SDK's logger (com.tencent.hawk.bridge.HawkLogger): writes to android.util.Log. */
package com.tencent.hawk.bridge;

import android.util.Log;

public class HawkLogger {
    public static void d(String msg) {
        Log.d("TApm", String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e("TApm", String.valueOf(msg));
    }
}
