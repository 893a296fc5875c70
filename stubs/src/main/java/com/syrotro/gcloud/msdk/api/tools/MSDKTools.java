/*
 * Stand-in for MSDK's tools (com.syrotro.gcloud.msdk.api.tools.MSDKTools): whether an app is installed is asked
 * of the package manager; the configured channel id is the application meta-data "MSDK_CHANNEL_ID" ("" when absent).
 */
package com.syrotro.gcloud.msdk.api.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

public class MSDKTools {
    public static boolean isAppInstalled(String packageName) {
        Context context = MSDKPlatform.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getConfigChannelID() {
        Context context = MSDKPlatform.getContext();
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get("MSDK_CHANNEL_ID");
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
