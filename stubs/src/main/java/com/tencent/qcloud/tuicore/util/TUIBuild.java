/*
 * Stand-in for TUICore (com.tencent.qcloud.tuicore), the Tencent UI kit core that links TUI components: a
 * working service and event registry. See TUICore.
 */
package com.tencent.qcloud.tuicore.util;

import android.os.Build;

/** Device facts, read from android.os.Build. */
public class TUIBuild {
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionInt() {
        return Build.VERSION.SDK_INT;
    }
}
