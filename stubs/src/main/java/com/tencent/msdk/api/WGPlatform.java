/*
 * Stand-in for MSDK's platform entry (com.tencent.msdk.api.WGPlatform), the sign-in SDK that is not in this
 * repository. It keeps the activity and base info it was initialised with, records the permission, the
 * intents handed to handleCallback and the life-cycle calls, answers whether a platform app is installed
 * from the package manager, and keeps a login record that only a test (loginFinished) can fill.
 */
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.msdk.consts.EPlatform;

import java.util.ArrayList;
import java.util.List;

public class WGPlatform {
    public static Activity activity = null;
    public static MsdkBaseInfo baseInfo = null;
    public static int permission = 0;
    /** Intents given to handleCallback, in order. */
    public static final List<Intent> callbacks = new ArrayList<>();
    /** Life-cycle calls by name ("onResume", "onActivityResult 1 -1", ...), in order. */
    public static final List<String> lifecycle = new ArrayList<>();
    private static LoginRet loginRecord = null;

    /** True when MSDK was initialised with another activity that is still alive. */
    public static boolean IsDifferentActivity(Activity a) {
        return activity != null && activity != a && !activity.isFinishing();
    }

    public static void Initialized(Activity a, MsdkBaseInfo info) {
        activity = a;
        baseInfo = info;
    }

    public static void WGSetPermission(int permissions) {
        permission = permissions;
    }

    public static boolean handleCallback(Intent intent) {
        callbacks.add(intent);
        return intent != null;
    }

    public static void onResume() {
        lifecycle.add("onResume");
    }

    public static void onPause() {
        lifecycle.add("onPause");
    }

    public static void onStop() {
        lifecycle.add("onStop");
    }

    public static void onRestart() {
        lifecycle.add("onRestart");
    }

    public static void onDestory(Activity a) {
        lifecycle.add("onDestory");
        if (activity == a) {
            activity = null;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifecycle.add("onActivityResult " + requestCode + " " + resultCode);
    }

    /** Whether the platform's app is installed on the device (WeChat: com.tencent.mm). */
    public static boolean WGIsPlatformInstalled(EPlatform platform) {
        if (activity == null || platform != EPlatform.ePlatform_Weixin) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Copies the last login into ret; leaves ret as it is when nobody has logged in. */
    public static int WGGetLoginRecord(LoginRet ret) {
        if (loginRecord != null) {
            ret.platform = loginRecord.platform;
        }
        return ret.platform;
    }

    public static String WGGetEncodeUrl(String url) {
        return url;
    }

    /** Test hook: a login finished with this result (null logs out). */
    public static void loginFinished(LoginRet ret) {
        loginRecord = ret;
    }
}
