/*
 * Stand-in for Meizu push's device check (com.meizu.cloud.pushsdk.util.MzSystemUtils): a Meizu build by
 * brand, maker or a Meizu/Flyme build fingerprint (android.os.Build).
 */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public class MzSystemUtils {
    public static boolean isBrandMeizu(Context context) {
        String fingerprint = String.valueOf(Build.FINGERPRINT).toLowerCase(Locale.ROOT);
        return "meizu".equalsIgnoreCase(Build.BRAND) || "meizu".equalsIgnoreCase(Build.MANUFACTURER)
                || fingerprint.startsWith("meizu/") || fingerprint.contains("flyme");
    }
}
