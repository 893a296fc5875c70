package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

public abstract class AppDataUtil {

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebugMode() {
        Context context = AppUtil.getAppContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isSimulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || "goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE);
    }

    public static String getSdkTag() {
        return "Android";
    }

    /**
     * The open id the game stored under "OPEN_ID", or "".
     */
    public static String getOpenId() {
        return SharedPrefUtil.get("OPEN_ID", "");
    }
}
