/*
 * Reports connectivity to a listener as "none", "wifi" or "mobile" on every connectivity
 * broadcast. The constructor registers the receiver right away, so unregisterReceiver has to be
 * called once before the context goes away.
 */
package org.cocos2dx.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateMonitor extends BroadcastReceiver {

    public interface OnListener {
        void onNetworkStateChange(String newState);
    }

    Context mContext;
    NetworkInfo mWifiInfo;
    NetworkInfo mMobileInfo;
    NetworkInfo mActiveInfo;

    /**
     * Stays "none" until the first broadcast, since the constructor does not query the current
     * state.
     */
    String mConnectState = "none";
    OnListener mListener;

    public NetworkStateMonitor(Context context, OnListener listener) {
        mContext = context;
        mListener = listener;

        mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(this);
    }

    public void updateState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        mWifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        mMobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        mActiveInfo = manager.getActiveNetworkInfo();
        
        // Reset first so a stale value never survives; Wi-Fi wins over mobile when both report
        // connected.
        mConnectState = "none";
        if (mWifiInfo != null && mWifiInfo.isConnected()) {
            Log.d("Network mWifiInfo ", "Flag No 1");
            mConnectState = "wifi";
        } else if (mMobileInfo != null && mMobileInfo.isConnected()){

            Log.d("Network mMobileInfo ", "Flag No 0");
            mConnectState = "mobile";

        } 

        // This check can only downgrade: with no connected active network the result is "none"
        // even if Wi-Fi or mobile looked connected.
        if (mActiveInfo != null && mActiveInfo.isConnected()){

            Log.d("Network mActiveInfo ", "Flag No 1");

        } else {

            Log.d("Network mActiveInfo ", "Flag No 0");
            
            mConnectState = "none";
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every connectivity broadcast recomputes the whole state and hands it to the listener.
        updateState(context);
        // The state is sent even when it equals the previous one.
        if (mListener != null) {
            mListener.onNetworkStateChange(mConnectState);
        }
    }

}
