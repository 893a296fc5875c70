/*
 * Static device helpers: a manufacturer check, a system property read through reflection on the
 * hidden SystemProperties class, and a mapping of the global device_posture setting to a posture
 * value.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.util.Locale;

public abstract class MiuiDeviceHelper {

    public static boolean isXiaomi() {
        return "xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT));
    }

    public static boolean isDualDisplayEnabled() {
        // Stays 0 when reflection fails, which reads as not enabled.
        int screenType = 0;
        try {
            // 通过反射读取系统属性
            Class<?> spClass = Class.forName("android.os.SystemProperties");
            Method getMethod = spClass.getMethod("getInt", String.class, int.class);
            screenType = (int) getMethod.invoke(null, "persist.sys.muiltdisplay_type", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the exact value 2 gives true; a missing property reads as the default 0.
        return screenType == 2;
    }

    /**
     * 读取 device_posture 设置并换算为姿态值，无法识别时返回 -1
     */
    public static int getDevicePosture(Activity activity) {
        if (activity == null) {
            return -1;
        }
        int devicePosture = Settings.Global.getInt(
                activity.getContentResolver(),
                "device_posture", 0
        );
        // A setting of 1 returns 2, and 2 or 3 return 0. A 0, which is also what an absent setting
        // reads as, or any other value returns -1.
        if (devicePosture == 1) {
            return 2;
        } else if (devicePosture == 2 || devicePosture == 3) {
            return 0;
        }

        return -1;
    }
}
