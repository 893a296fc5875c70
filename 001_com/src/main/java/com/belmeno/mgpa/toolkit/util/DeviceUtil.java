package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public abstract class DeviceUtil {

    /**
     * True when the active network is connected WiFi.
     */
    public static boolean isWifiConnect() {
        Context context = AppUtil.getAppContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getProductModel() {
        return String.valueOf(Build.MODEL);
    }

    public static String getProductManufacture() {
        return String.valueOf(Build.MANUFACTURER);
    }

    public static String getProductBrand() {
        return String.valueOf(Build.BRAND);
    }
}
