/*
 * Reports the network type and a url, and notifies one listener when the network changes.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.downloader.network.NetworkType;

public interface NetworkWatcher {

    String getUrl();

    void setListener(NetworkChangeListener listener);

    NetworkType getNetworkType();

    interface NetworkChangeListener {
        /**
         * 换网回调
         * @param networkType 网络类型
         */
        void onNetworkChanged(NetworkType networkType);
    }
}
