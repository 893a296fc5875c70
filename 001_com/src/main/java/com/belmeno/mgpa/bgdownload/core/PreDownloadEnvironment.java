/*
 * Declares what a pre-download environment must supply: a network watcher, DNS, a connection, an
 * executor, reporting and storage hooks, and limits such as timeout, maximum task count, retry
 * count and a Wi-Fi-only flag.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.downloader.core.IDownloadExecutor;
import com.belmeno.mgpa.downloader.core.RetryPolicy;
import com.belmeno.mgpa.downloader.core.TaskObserver;
import com.belmeno.mgpa.downloader.dns.IDnsManager;
import com.belmeno.mgpa.downloader.network.IDownloadConnection;

/**
 * 下载环境抽象
 */
public interface PreDownloadEnvironment {

    /**
     * 获取网络监控
     */
    NetworkWatcher getNetworkMonitor();

    /**
     * 获取Dns服务
     */
    IDnsManager getDnsManager();

    /**
     * 是否是Debug模式
     */
    boolean isDebug();

    RetryPolicy getDownloadCore();

    IDownloadConnection getDownloadConnection();

    BufferProvider getReporter();

    IDownloadExecutor getDownloadExecutor();

    long getTimeout();

    TaskObserver getStorageConfig();

    int getMaxTaskCount();

    int getRetryTimes();

    boolean isWifiOnly();
}
