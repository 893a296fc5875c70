/*
 * Watches connectivity broadcasts and, when the network type differs from the last one seen,
 * clears the DNS cache and then notifies every registered listener. The last type lives in a
 * volatile field that starts at -1. The listener list is guarded by the receiver's own monitor,
 * which both adding and notifying take.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.gcloud.httpdns.DnsCache;
import com.tencent.gcloud.httpdns.NetworkTypeUtil;
import com.tencent.gcloud.httpdns.base.log.DnsLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络变化监听器
 */
public final class ConnectivityChangeReceiver extends BroadcastReceiver {
    List<NetworkChangeListener> mNetworkChangeListenerList = new ArrayList<>();
    private volatile int mCurNetworkType = -1;

    /**
     * A null context counts as a change. The first real reading only records the type and returns
     * false: going from -1 to any type is not reported, and only a later differing type is.
     */
    private boolean isNetworkChanged(Context context) {
        if (context == null) {
            return true;
        }

        int recentNetworkType = NetworkTypeUtil.getNetworkType(context);
        if (mCurNetworkType == -1) {
            mCurNetworkType = recentNetworkType;
        } else if (mCurNetworkType != recentNetworkType){
            mCurNetworkType = recentNetworkType;
            return true;
        }

        return false;
    }

    public void addListener(NetworkChangeListener listener) {
        synchronized (this){
            // Null listeners are dropped, and contains() uses equals(), so the same listener is
            // never registered twice.
            if (listener != null && !mNetworkChangeListenerList.contains(listener)){
                mNetworkChangeListenerList.add(listener);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isNetworkChanged(context)) {
            DnsLog.d("Network change.");
            DnsCache.clear();

            // Holding the same lock as addListener keeps the loop from seeing the list change
            // mid-iteration. Listeners run while that lock is held.
            synchronized (this){
                for(NetworkChangeListener listener : mNetworkChangeListenerList){
                    listener.onChange();
                }
            }
        }
    }
}
