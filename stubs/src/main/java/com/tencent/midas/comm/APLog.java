/* Stand-in for the Midas billing SDK's logger (com.tencent.midas.comm.APLog): writes to android.util.Log. */
package com.tencent.midas.comm;

import android.util.Log;

public class APLog {
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
}
