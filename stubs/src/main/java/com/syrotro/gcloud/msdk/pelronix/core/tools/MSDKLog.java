/* Stand-in for MSDK's log helper (com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog): to android.util.Log. */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.util.Log;

public class MSDKLog {
    public static void d(String tag, String msg) {
        Log.d("MSDK" + tag, msg);
    }
}
