/*
 * Keeps one shared object that learns of connectivity changes in two ways: as a broadcast
 * receiver, and through a network callback registered with ConnectivityManager. It passes each
 * change on to the objects stored as keys in the listeners map. A broadcast hands the instance
 * itself to NetworkMonitor's executor. The run pass then reads DeviceFlags.isNetworkAvailable once
 * and calls either onNetworkAvailable or onNetworkLost on each listener. The running flag is
 * shared by onReceive and run, so a second pass is not queued while one is under way.
 */
package com.tencent.tdm.qimei.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.tencent.tdm.qimei.device.DeviceFlags;
import com.tencent.tdm.qimei.log.ErrorLog;
import com.tencent.tdm.qimei.monitor.NetworkMonitor;

import java.util.concurrent.ConcurrentHashMap;

public final class NetworkCallbackManager extends BroadcastReceiver implements Runnable {
    /**
     * Created once by getInstance, whose second null check inside the class lock stops two threads
     * from each building an instance.
     */
    public static NetworkCallbackManager instance;
    public ConnectivityManager connectivityManager;
    /**
     * Listeners are held as keys, and run casts each key to ChangeListener, so a key of any other
     * type throws a ClassCastException during a pass.
     */
    public final ConcurrentHashMap listeners = new ConcurrentHashMap<>();
    public volatile boolean running = false;
    public NetworkCallback networkCallback;
    public volatile boolean enabled = false;

    public static NetworkCallbackManager getInstance() {
        if (instance == null) {
            synchronized (NetworkCallbackManager.class) {
                if (instance == null) {
                    instance = new NetworkCallbackManager();
                }
            }
        }
        return instance;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Skip scheduling while a notification pass is still in progress.
        if (!this.running) {
            NetworkMonitor.getInstance().execute(this);
        }
    }

    /** Notifies every registered listener of the current connectivity state. */
    @Override
    public final void run() {
        this.running = true;
        // The state is read once per pass, so every listener in that pass gets the same event.
        if (DeviceFlags.isNetworkAvailable()) {
            for (Object listener : listeners.keySet()) {
                ((ChangeListener) listener).onNetworkAvailable();
            }
        } else {
            for (Object listener : listeners.keySet()) {
                ((ChangeListener) listener).onNetworkLost();
            }
        }
        this.running = false;
    }

    /**
     * Setup runs only while the map holds no listener; with one or more entries the call returns
     * without creating or registering another callback.
     */
    public final synchronized void register(Context context) {
        if (listeners.isEmpty()) {
            enabled = DeviceFlags.isNetworkAvailable();
            final int i = Build.VERSION.SDK_INT;
            networkCallback = new NetworkCallback(this);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            // Wi-Fi Aware needs API 26 and LoWPAN needs API 27, so each is added only from that
            // level on; the request matches a network that uses any one of the listed transports.
            if (i >= 26) {
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE);
            }
            if (i >= 27) {
                builder.addTransportType(NetworkCapabilities.TRANSPORT_LOWPAN);
            }
            final ConnectivityManager connectivityManager = this.connectivityManager;
            if (connectivityManager != null) {
                // A SecurityException, such as when the app lacks the network-state permission, is
                // logged and the callback stays unregistered.
                try {
                    connectivityManager.registerNetworkCallback(builder.build(), networkCallback);
                } catch (SecurityException e) {
                    ErrorLog.log(e);
                }
            }
        }
    }

}
