/*
 * Decides whether the device can fold by choosing a manufacturer-specific probe from
 * Build.MANUFACTURER. isFoldable runs the probe once and keeps the answer in the two static
 * fields, and later calls return it without probing again. An unlisted manufacturer gives false.
 * The probes that use reflection return false when a class or method is missing or the call
 * throws.
 */
package com.belmeno.mgpa.foldscreen.impl;

import android.content.pm.PackageManager;
import android.os.Build;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;

import java.lang.reflect.Method;
import java.util.Locale;

public abstract class FoldScreenDetector {

    public static boolean checked;

    /**
     * Meaningful only once checked is true.
     */
    public static boolean foldable;

    public static boolean isFoldable() {
        if (checked) {
            return foldable;
        }
        // foldable is written before checked, so on the calling thread checked never reads true
        // ahead of a stored answer.
        foldable = detectFoldable();
        checked = true;
        return foldable;
    }

    /**
     * The manufacturer is lowercased with Locale.ROOT so the match does not depend on the device's
     * default locale.
     */
    public static boolean detectFoldable() {
        // 厂商判断
        switch (Build.MANUFACTURER.toLowerCase(Locale.ROOT)) {
            case "xiaomi":
                return detectXiaomi();
            case "honor":
                return detectHonor();
            case "vivo":
                return detectVivo();
            case "oppo":
                return detectOppo();
            case "samsung":
                return detectSamsung();
            case "huawei":
                return detectHuawei();
            default:
                return false;
        }
    }

    public static boolean detectXiaomi() {
        return MiuiDeviceHelper.isDualDisplayEnabled();
    }

    public static boolean detectHuawei() {
        return HuaweiDeviceHelper.isFoldable();
    }

    /**
     * 通过系统特性 com.hihonor.hardware.sensor.posture 判断
     */
    public static boolean detectHonor() {
        // Without an application context from FoldScreenHelper the feature cannot be queried, so
        // the method returns false.
        if (FoldScreenHelper.getInstance().getAppContext() != null) {
            PackageManager packageManager = FoldScreenHelper.getInstance().getAppContext().getPackageManager();
            if (packageManager != null) {
                return packageManager.hasSystemFeature("com.hihonor.hardware.sensor.posture");
            }
        }
        return false;
    }

    /**
     * 通过反射 OplusFeatureConfigManager 查询折叠屏特性
     */
    public static boolean detectOppo() {
        try {
            Class<?> targetClass = Class.forName("com.oplus.content.OplusFeatureConfigManager");
            Method getInstanceMethod = targetClass.getMethod("getInstance");
            Object target = getInstanceMethod.invoke(null);
            Method hasFeatureMethod = targetClass.getDeclaredMethod("hasFeature", String.class);
            Object result = hasFeatureMethod.invoke(target, "oplus.hardware.type.fold");
            // A null or non-Boolean result gives false.
            if (result instanceof Boolean) {
                return (Boolean) result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 通过反射 FtDeviceInfo 获取设备类型
     */
    public static boolean detectVivo() {
        try {
            Class<?> targetClass = Class.forName("android.util.FtDeviceInfo");
            Method getDeviceTypeMethod = targetClass.getMethod("getDeviceType");
            // Calling equals on the constant keeps a null return from throwing; only the exact
            // string foldable gives true.
            return "foldable".equals(getDeviceTypeMethod.invoke(targetClass));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean detectSamsung() {
        return SamsungDeviceHelper.isFoldable();
    }
}
