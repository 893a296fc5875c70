/*
 * Adapts a TkdDownloaderConfig to the PreDownloadEnvironment interface used by the core. It copies
 * the scalar settings, and supplies defaults when the executor, connection manager or DNS manager
 * is null. Several getters return config values under other names: getRetryTimes gives the
 * redirect limit, isWifiOnly gives auto-resume, isDebug gives single-slice and getTimeout gives
 * the speed limit. getDownloadCore and getDownloadConnection return new objects on each call,
 * while the other getters return shared fields.
 */
package com.belmeno.mgpa.downloader.core;

import android.content.Context;

import com.belmeno.mgpa.bgdownload.core.BufferPool;
import com.belmeno.mgpa.bgdownload.core.BufferProvider;
import com.belmeno.mgpa.bgdownload.core.DefaultDnsManager;
import com.belmeno.mgpa.bgdownload.core.DownloadLog;
import com.belmeno.mgpa.bgdownload.core.NetworkChangeMonitor;
import com.belmeno.mgpa.bgdownload.core.NetworkWatcher;
import com.belmeno.mgpa.bgdownload.core.PreDownloadEnvironment;
import com.belmeno.mgpa.downloader.TkdDownloaderConfig;
import com.belmeno.mgpa.downloader.dns.IDnsManager;
import com.belmeno.mgpa.downloader.network.IDownloadConnection;
import com.belmeno.mgpa.downloader.network.IDownloadConnectionManager;
import com.belmeno.mgpa.downloader.network.OkHttpConnectionManager;

class DownloaderSettings implements PreDownloadEnvironment {

    private final int maxRedirectedTimes;
    private final int maxDownloadCountSameTime;

    private final boolean singleSlice;
    private final boolean autoResumeByWiFi;
    private final long limitedSpeed;

    private NetworkWatcher networkState;

    private final IDnsManager dnsManager;
    private final IDownloadExecutor executor;
    private final IDownloadConnectionManager connectionManager;
    private final Context context;

    /**
     * One buffer provider per settings instance, returned by getReporter on every call.
     */
    private BufferProvider taskStore = new BufferPool();

    DownloaderSettings(Context context, TkdDownloaderConfig dConfig) {
        // The logger goes to DownloadLog.setLogger only when one was configured. A null logger
        // leaves DownloadLog untouched.
        if (dConfig.logger != null) {
            DownloadLog.setLogger(dConfig.logger);
        }
        this.maxRedirectedTimes = dConfig.maxRedirectedTimes;
        this.maxDownloadCountSameTime = dConfig.maxDownloadCountSameTime;

        this.singleSlice = dConfig.isSingleSlice;
        this.autoResumeByWiFi = dConfig.isAutoResumeByWiFi;
        this.limitedSpeed = dConfig.limitedSpeed;

        this.executor = dConfig.executor == null ? DefaultExecutorProvider.getDefault() : dConfig.executor;

        this.connectionManager = dConfig.connectionManager == null ? new OkHttpConnectionManager() : dConfig.connectionManager;

        //NetworkWatcher 必须优先于 IDnsManager 初始化
        this.networkState = new NetworkChangeMonitor(context);
        // The network watcher must already exist here, because the default DNS manager is built
        // from it.
        this.dnsManager = dConfig.dnsManager == null ? new DefaultDnsManager(networkState) : dConfig.dnsManager;

        this.context = context;
    }

    @Override
    public int getMaxTaskCount() {
        return maxDownloadCountSameTime;
    }

    @Override
    public int getRetryTimes() {
        return maxRedirectedTimes;
    }

    @Override
    public boolean isWifiOnly() {
        return autoResumeByWiFi;
    }

    @Override
    public NetworkWatcher getNetworkMonitor() {
        return networkState;
    }

    @Override
    public IDnsManager getDnsManager() {
        return dnsManager;
    }

    @Override
    public boolean isDebug() {
        return singleSlice;
    }


    @Override
    public RetryPolicy getDownloadCore() {
        // A fresh policy per call keeps retry counts and speed measurements separate for each
        // download.
        return new DownloadConnConfigurator();
    }


    @Override
    public IDownloadConnection getDownloadConnection() {
        // Delegates to the connection manager, whether configured or default, for a new connection
        // on each call.
        return connectionManager.newDownloadConnection();
    }

    @Override
    public BufferProvider getReporter() {
        return taskStore;

    }

    @Override
    public IDownloadExecutor getDownloadExecutor() {
        return executor;
    }

    @Override
    public long getTimeout() {
        return limitedSpeed;
    }



    @Override
    public TaskObserver getStorageConfig() {
        // Returns the singleton dispatcher regardless of the settings instance, so every manager
        // shares one listener list.
        return CallbackDispatcher.getInstance();
    }

}
