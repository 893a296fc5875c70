/*
 * Static helpers for the push module. They identify the device from brand, manufacturer, model and
 * the EMUI system property, and map it to a push channel id. They also look up that channel's
 * business id from the registration config, build locale and user-agent strings, and read the
 * notification permission state. Other helpers set a Huawei launcher badge and invoke callbacks
 * only when non-null. Static caches are shared across calls: cachedPushChannelId, where 0 means
 * not yet detected; emuiVersion, where null means not yet read; and applicationLanguage, which
 * overrides the locale when non-empty.
 */
package com.tencent.qcloud.tim.push.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.bean.ConfigBean;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.permission.PermissionRequester;
import com.tencent.qcloud.tuicore.util.TUIBuild;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

public class TIMPushUtils {

    public static final String TAG = TIMPushUtils.class.getSimpleName();

    /**
     * 0 means undetected. Once detectPushChannelId or any outside code stores a non-zero value,
     * that value is returned without detecting again.
     */
    public static int cachedPushChannelId = 0;

    /**
     * null until first read; set to "" when the reflective read throws, which also stops later
     * retries.
     */
    private static String emuiVersion = null;

    /**
     * Set through setApplicationLanguage; when non-empty, getLocaleString returns it unchanged.
     */
    private static String applicationLanguage;

    public static String getBrand() {
        return TUIBuild.getBrand();
    }

    public static String getManufacturer() {
        return TUIBuild.getManufacturer();
    }

    public static String getModel() {
        return TUIBuild.getModel();
    }

    public static String getOsVersion() {
        return TUIBuild.getVersion();
    }

    public static int getVersionInt(){
        return TUIBuild.getVersionInt();
    }

    /**
     * Picks the business id string for the current channel from the registration config and parses
     * it; unknown channel ids fall to the FCM id. A null or non-numeric string, or a null config,
     * is caught and logged, and 0 is returned. For example, channel 2005 with Vivo id "12345"
     * gives 12345, while "" gives 0.
     */
    public static long getCurrentBusinessId() {
        ConfigBean registerConfig = TIMPushConfig.getInstance().getRegisterConfigBean();
        int deviceBrand = TIMPushConfig.getInstance().getPushChannelId();
        try {
            switch (deviceBrand) {
                case 2001:
                    return Long.parseLong(registerConfig.getHuaweiPushBussinessId());
                case 2000:
                    return Long.parseLong(registerConfig.getXiaomiPushBussinessId());
                case 2004:
                    return Long.parseLong(registerConfig.getOppoPushBussinessId());
                case 2005:
                    return Long.parseLong(registerConfig.getVivoPushBussinessId());
                case 2003:
                    return Long.parseLong(registerConfig.getMeizuPushBussinessId());
                case 2006:
                    return Long.parseLong(registerConfig.getHonorPushBussinessId());
                default:
                    return Long.parseLong(registerConfig.getFcmPushBussinessId());
            }
        } catch (Exception e) {
            TIMPushLog.e(TAG, "getCurrentBussinessId deviceBrand = " + deviceBrand + ",e = " + e);
        }
        return 0;
    }

    /**
     * 根据手机的厂商、品牌、型号和推送通道 id 区分设备
     */
    public static String getDeviceKey(){
        // Example: manufacturer "m", brand "b", model "x" and channel 2001 give "m_b_x_2001", then
        // "_" and the EMUI version when it is non-empty.
        String deviceKey = getManufacturer() + "_" + getBrand() + "_" + getModel() + "_" + TIMPushConfig.getInstance().getPushChannelId();
        String version = getEmuiVersion();
        if (!TextUtils.isEmpty(version)) {
            deviceKey = deviceKey + '_' + version;
        }
        return deviceKey;
    }

    /**
     * 获取用户代理，标识厂商、品牌、系统版本、EMUI 版本和 SDK 版本
     */
    public static String getUserAgent() {
        // Fields are joined with '|', the EMUI version is included only when non-empty, and the
        // SDK version suffix always comes last; e.g. "m|b|13|8.8.7357" with no EMUI version.
        String agent = getManufacturer() + "|" + getBrand() + "|" + getOsVersion();
        String version = getEmuiVersion();
        if (!TextUtils.isEmpty(version)) {
            agent = agent + '|' + version;
        }
        agent = agent + "|8.8.7357";
        return agent;
    }

    /**
     * 根据手机的品牌来选择Push厂商
     */
    public static int detectPushChannelId() {
        // Detection runs once; later calls return the cached value even if the brand checks would
        // now give something else.
        if (cachedPushChannelId != 0) {
            return cachedPushChannelId;
        }

        // 2002 is the result when no brand check matches.
        cachedPushChannelId = 2002;
        if (TIMPushUtils.isXiaomi()) {
            cachedPushChannelId = 2000;
        } else if (TIMPushUtils.isHonor()){
            cachedPushChannelId = 2006;
        } else if (TIMPushUtils.isHuawei()){
            cachedPushChannelId = 2001;
        } else if (TIMPushUtils.isMeizu()) {
            cachedPushChannelId = 2003;
        } else if (TIMPushUtils.isOppo()) {
            cachedPushChannelId = 2004;
        } else if (TIMPushUtils.isVivo()) {
            cachedPushChannelId = 2005;
        }
        return cachedPushChannelId;
    }

    /**
     * 获取emui版本
     */
    private static String getEmuiVersion() {
        if (null != emuiVersion) {
            return emuiVersion;
        }
        try {
            // Reads the hidden android.os.SystemProperties.get through reflection, so any failure
            // in lookup or invocation is caught and turned into "".
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            emuiVersion = (String) method.invoke(null, "ro.build.version.emui");
        } catch (Exception e) {
            emuiVersion = "";
        }
        return emuiVersion;
    }

    public static String getLocaleString() {
        // The override wins. Otherwise the string is rebuilt from the default Locale on each call
        // and is not cached.
        if (!TextUtils.isEmpty(applicationLanguage)){
           return applicationLanguage;
        }
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        String country = locale.getCountry();
        // Each empty part becomes the literal "null", e.g. language "en" with no country or script
        // gives "en_null_null".
        if (TextUtils.isEmpty(lang)) {
            lang = "null";
        }
        if (TextUtils.isEmpty(country)) {
            country = "null";
        }
        String script = locale.getScript();
        if (TextUtils.isEmpty(script)) {
            script = "null";
        }
        lang = lang + "_" + country + "_" + script;
        return lang;
    }

    public static String getOsVersionName() {
        return TUIBuild.getVersion();
    }

    /**
     * Both permission checks delegate to PermissionRequester by permission name, so their result
     * depends entirely on that requester's has().
     */
    public static boolean canStartActivityFromBackground() {
        PermissionRequester permissionRequester =  PermissionRequester.newInstance("PermissionStartActivityFromBackground");
        return permissionRequester.has();
    }

    public static boolean hasOverlayPermission() {
        PermissionRequester permissionRequester = PermissionRequester.newInstance("PermissionOverlayWindows");
        boolean has = permissionRequester.has();
        return has;
    }

    public static boolean isHonor() {
        // Needs both brand and manufacturer to be honor, which is stricter than the honor brand
        // test in isHuawei.
        return "honor".equalsIgnoreCase(getBrand()) && "honor".equalsIgnoreCase(getManufacturer());
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(getBrand())
                || "huawei".equalsIgnoreCase(getManufacturer())
                || "honor".equalsIgnoreCase(getBrand())
                ||isEmuiOrHarmony();
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(getBrand())
                || "meizu".equalsIgnoreCase(getManufacturer())
                || "22c4185e".equalsIgnoreCase(getBrand())
                || isMeizuDeviceByService();
    }

    private static boolean isMeizuDeviceByService() {
        try {
            Object ret = TUICore.callService("TIMMeiZuPushPlugin", "isMeiZuDeviceMethod", null);
            if (ret instanceof Boolean) {
                return (boolean) ret;
            }
        } catch (Throwable t) {
            Log.i(TAG, "throwable: "+ t);
        }
        return false;
    }

    /**
     * All brand comparisons in these checks ignore case, so "OnePlus", "REDMI" and "IQOO" match as
     * well.
     */
    public static boolean isOppo() {
        return "oppo".equalsIgnoreCase(getBrand())
                || "realme".equalsIgnoreCase(getBrand())
                || "oneplus".equalsIgnoreCase(getBrand())
                || "oppo".equalsIgnoreCase(getManufacturer())
                || "realme".equalsIgnoreCase(getManufacturer())
                || "oneplus".equalsIgnoreCase(getManufacturer());
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(getBrand())
                || "vivo".equalsIgnoreCase(getManufacturer())
                || "iQOO".equalsIgnoreCase(getBrand())
                || "iQOO".equalsIgnoreCase(getManufacturer());
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(getBrand())
                ||"xiaomi".equalsIgnoreCase(getManufacturer())
                ||"Redmi".equalsIgnoreCase(getBrand())
                ||"Redmi".equalsIgnoreCase(getManufacturer());
    }

    private static boolean isEmuiOrHarmony() {
        String version = getEmuiVersion();
        if (TextUtils.isEmpty(version)) {
            return false;
        }
        // Lowercased first so values such as "EmotionUI_..." match the lowercase substrings.
        version = version.toLowerCase();
        return version.contains("emotionui") || version.contains("harmony");
    }

    /**
     * 获取通知权限状态
     * @param context 上下文
     * @return 获取失败 0 已授权 1 未授权 2
     */
    public static int getNotificationPermissionState(Context context) {
        // From API 26 the answer comes from NotificationManager.areNotificationsEnabled. Below
        // that, AppOpsManager.checkOpNoThrow is called by reflection with the OP_POST_NOTIFICATION
        // op code, and only MODE_ALLOWED gives 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification.areNotificationsEnabled()) {
                return 1;
            } else {
                return 2;
            }
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        Object[] args = new Object[3];
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        try {
            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkStateMethod = appOpsClass.getMethod("checkOpNoThrow",
                    new Class[]{int.class, int.class, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is static, so Field.get ignores the object passed in.
            int value = (int) opPostNotificationValue.get(Integer.class);
            args[0] = value;
            args[1] = uid;
            args[2] = pkg;
            int mode = (int) checkStateMethod.invoke(mAppOps, args);
            if (mode == AppOpsManager.MODE_ALLOWED) {
                return 1;
            } else {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TIMPushLog.e(TAG, "isNotificationEnabled e = " + e);
            return 0;
        }
    }

    public static void setHuaweiBadge(Context context, int num, TIMPushCallback callback) {
        // Only channels 2001 and 2006, the values detectPushChannelId assigns to Huawei and Honor,
        // are handled; any other channel gets error 800000.
        int deviceBrand = TIMPushConfig.getInstance().getPushChannelId();
        if (deviceBrand != 2001 && deviceBrand != 2006) {
            notifyError(callback, 800000, "not support", null);
            return;
        }
        ConfigBean registerConfig = TIMPushConfig.getInstance().getRegisterConfigBean();
        String className = registerConfig.getHuaweiBadgeClassName();
        // The launcher badge call needs the activity class name from the registration config, so
        // without it the call stops with error 800000.
        if (TextUtils.isEmpty(className)){
            notifyError(callback, 800000, "badge classname not set", null);
            return;
        }

        TIMPushLog.d(TAG, "huawei badge = " + num);
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());         // 包名
            bundle.putString("class", className);         // 类名
            bundle.putInt("badgenumber", num);                                // 数字角标
            // Calls the launcher's badge content provider method "change_badge" with package,
            // class and number. An exception here is only logged as a warning before the success
            // callback.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),"change_badge", null, bundle);
        } catch (Exception e) {
            TIMPushLog.w(TAG, "huawei badge exception: " + e.getLocalizedMessage());
        }
        notifySuccess(callback, null);
    }

    public  static void setApplicationLanguage(String language) {
        // Stored as given; null or empty makes getLocaleString fall back to the default Locale
        // again.
        applicationLanguage = language;
    }

    public static <T> void notifySuccess(TIMPushCallback<T> callback, T data) {
        // Both callback helpers do nothing for a null callback, so callers may pass null.
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    public static <T> void notifyError(TIMPushCallback<T> callback, int errCode, String errMsg, T data) {
        if (callback != null) {
            callback.onError(errCode, errMsg, data);
        }
    }
}
