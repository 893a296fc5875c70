/*
 * Tracks which kind of network the device is on and tells registered listeners when that kind
 * changes. The constructor reads the current type as a baseline and then registers a
 * connectivity-action broadcast receiver. On each broadcast the type is read again, and listeners
 * are notified only if it differs from the stored one. getUrl builds a descriptor string from the
 * last stored type plus the network, link and device descriptions.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmeno.mgpa.downloader.network.NetworkType;

import java.util.ArrayList;
import java.util.List;

public class NetworkChangeMonitor implements NetworkWatcher {
    private final Context context;
    /**
     * Stays null if the system service is unavailable, and getNetworkType then always answers
     * UNKNOWN.
     */
    private ConnectivityManager connectivityManager;
    // 上一个网络类型
    private NetworkType networkType;
    // 网络切换监听事件列表
    private final List<NetworkWatcher.NetworkChangeListener> listeners = new ArrayList<>();

    public NetworkChangeMonitor(Context context) {
        this.context = context;
        this.connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Must come after connectivityManager is assigned, since getNetworkType reads it; this
        // baseline means the first broadcast only notifies on a real change.
        networkType = getNetworkType();
        IntentFilter filter =
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onConnectivityChanged(intent);
            }
        }, filter);
    }

    @Override
    public NetworkType getNetworkType() {
        if (connectivityManager == null) {
            return NetworkType.UNKNOWN;
        }

        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A connected Wi-Fi network gives WIFI, and a connected network of any other type
            // gives MOBILE; no active network, or one not connected, gives NO_NETWORK.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NetworkType.WIFI;
                } else {
                    return NetworkType.MOBILE;
                }
            } else {
                return NetworkType.NO_NETWORK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return NetworkType.UNKNOWN;
    }

    private void onConnectivityChanged(Intent intent) {
        if (intent == null ||
                !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }

        NetworkType newType = getNetworkType();
        // Listeners are called while networkType still holds the old value, which is stored only
        // after the loop. For example, WIFI to NO_NETWORK notifies once, and repeated NO_NETWORK
        // broadcasts notify nothing.
        if (newType != networkType) {
            synchronized (listeners) {
                for (NetworkWatcher.NetworkChangeListener listener : listeners) {
                    listener.onNetworkChanged(newType);
                }
            }
            networkType = newType;
        }
    }

    @Override
    public void setListener(NetworkWatcher.NetworkChangeListener listener) {
        synchronized (listeners) {
            // A listener already present by equals is not added twice; nothing here removes
            // listeners.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    @Override
    public String getUrl() {
        String localUrl;
        // Every type other than WIFI, including NO_NETWORK and UNKNOWN, uses the mobile
        // description. The result looks like "WIFI_<wifi>_<link>_<device>#".
        if (networkType == NetworkType.WIFI) {
            localUrl = NetworkDescriber.describeWifi(context);
        } else {
            localUrl = NetworkDescriber.describeMobile(context);
        }
        return networkType +
                "_" +
                localUrl +
                "_" +
                NetworkDescriber.describeLink(context) +
                "_" +
                NetworkDescriber.describeDevice(context) +
                "#";
    }
}
