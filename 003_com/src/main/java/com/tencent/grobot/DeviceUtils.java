/*
 * Exposes device and SDK identity values: Android version, model and brand from Build, the
 * ANDROID_ID, a settable GUID held in a static field, and version strings built from verName.
 */
package com.tencent.grobot;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 小悦机器人-设备相关Guid、设备NO、手机系统、厂商
 */

public class DeviceUtils {

    public static final String verName = "2.1.2";
    public static final String BuildNo = "${BuildNo}";
    public static String guid = "";

    /**
     * Empty or null input is ignored, so a GUID already set is never cleared back to empty.
     */
    public static void setGUID(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            DeviceUtils.guid = guid;
        }
    }

    /** 机器人机器唯一标识 */
    public static String getGUID() {
        return guid;
    }

    /** 系统唯一标识 */
    public static String getUniqueId(Context context) {
        // Returns an empty string when the context is null.
        String androidID = "";
        if (null != context) {
            androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidID;
    }

    /** 手机系统版本 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 手机系统型号 */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** 手机厂商品牌 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** 版本号 */
    public static String getVerName() {
        return verName;
    }

    /** 内部号 */
    public static String getVersion() {
        // Joins verName and BuildNo with no separator, e.g. "2.1.2" directly followed by the
        // BuildNo text.
        return verName + BuildNo;
    }
}
