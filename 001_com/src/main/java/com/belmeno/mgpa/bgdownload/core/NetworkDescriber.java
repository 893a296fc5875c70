package com.belmeno.mgpa.bgdownload.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Short texts that tell networks apart (used as the network's identity); "" where unknown.
 */
public abstract class NetworkDescriber {

    public static String describeWifi(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            return info == null ? "" : String.valueOf(info.getBSSID());
        } catch (Exception e) {
            return "";
        }
    }

    public static String describeMobile(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : String.valueOf(tm.getNetworkOperator());
        } catch (Exception e) {
            return "";
        }
    }

    public static String describeLink(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? "" : info.getTypeName() + "-" + info.getSubtypeName();
        } catch (Exception e) {
            return "";
        }
    }

    public static String describeDevice(Context context) {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }
}
