/*
 * Immutable downloader settings, built only through the nested Builder. The Builder starts with
 * defaults of 10 redirects, 4 concurrent tasks, multi-slice mode, WiFi auto-resume on and a speed
 * value of 0. build() passes the current Builder values to the private constructor, which checks
 * the two counts. The executor, connection manager, DNS manager and logger stay null unless they
 * are set, and the constructor accepts null for them.
 */
package com.belmeno.mgpa.downloader;

import com.belmeno.mgpa.downloader.core.IDownloadExecutor;
import com.belmeno.mgpa.downloader.dns.IDnsManager;
import com.belmeno.mgpa.downloader.network.IDownloadConnectionManager;
import com.belmeno.mgpa.downloader.utils.IDownloadLogger;

/**
 * 文件下载器配置
 */

@NotProguard
public final class TkdDownloaderConfig {

    private static final String TAG = "TkdDownloaderConfig";

    /**
     * 最大重定向次数
     */
    public final int maxRedirectedTimes;

    /**
     * 最大同时下载任务数
     */
    public final int maxDownloadCountSameTime;

    /**
     * Defaults to false through the Builder. No other check is applied to it.
     */
    public final boolean isSingleSlice;

    /**
     * 是否在WiFi下自动恢复下载
     */
    public final boolean isAutoResumeByWiFi;

    /**
     * 限速下载速度
     */
    public final long limitedSpeed;

    /**
     * Can be null here. The constructor stores whatever the Builder held.
     */
    public final IDownloadExecutor executor;

    public final IDownloadConnectionManager connectionManager;

    public final IDnsManager dnsManager;

    /**
     * 下载日志
     */
    public final IDownloadLogger logger;

    /**
     * Private, so Builder.build() is the only way in. Both counts are checked before any field is
     * assigned, so a bad value leaves no half-built object.
     */
    private TkdDownloaderConfig(int maxRedirectTimes, int maxTaskCount, boolean isSingleSlice, boolean isAutoResumeByWiFi,
                                long speed, IDownloadExecutor executor, IDownloadConnectionManager connectionManager,
                                IDnsManager dnsManager,
                                IDownloadLogger logger) {
        // For example, maxRedirectedTimes(0) on the Builder only fails here, when build() is
        // called. The setter itself accepts it.
        if (maxRedirectTimes <= 0) throw new IllegalArgumentException("config.maxRedirectedTimes must bigger than zero");
        if (maxTaskCount <= 0) throw new IllegalArgumentException("config.maxDownloadCountSameTime must bigger than zero");

        this.isSingleSlice = isSingleSlice;
        this.isAutoResumeByWiFi = isAutoResumeByWiFi;
        this.limitedSpeed = speed;
        this.maxRedirectedTimes = maxRedirectTimes;
        this.maxDownloadCountSameTime = maxTaskCount;

        this.executor = executor;
        this.connectionManager = connectionManager;
        this.dnsManager = dnsManager;
        this.logger = logger;
    }

    @NotProguard
    public static final class Builder {
        int maxRedirectedTimes;
        int maxDownloadCountSameTime;
        boolean isSingleSlice;
        boolean isAutoResumeByWiFi;
        long limitedSpeed;

        IDownloadExecutor executor;
        IDownloadConnectionManager connectionManager;
        IDnsManager dnsManager;
        IDownloadLogger logger;

        /**
         * These defaults apply unless a setter overrides them. The four pluggable parts have no
         * default at this level.
         */
        public Builder() {
            this.maxRedirectedTimes = 10;
            this.maxDownloadCountSameTime = 4;
            this.isSingleSlice = false;
            this.isAutoResumeByWiFi = true;
            this.limitedSpeed = 0;
        }

        /**
         * Each call makes a new config from the Builder's current values, so one Builder can
         * produce several configs. The IllegalArgumentException for non-positive counts surfaces
         * here.
         */
        public TkdDownloaderConfig build() {
            return new TkdDownloaderConfig(maxRedirectedTimes, maxDownloadCountSameTime, isSingleSlice, isAutoResumeByWiFi, limitedSpeed, executor,
                    connectionManager, dnsManager,
                    logger);
        }

        /**
         * Like every setter here, it returns the same Builder so calls can be chained before
         * build().
         */
        public Builder connectionManager(IDownloadConnectionManager connectionManager) {
            this.connectionManager = connectionManager;
            return this;
        }

        public Builder dnsManager(IDnsManager dnsManager) {
            this.dnsManager = dnsManager;
            return this;
        }

        public Builder executor(IDownloadExecutor executor) {
            this.executor = executor;
            return this;
        }

        //是否在WiFi下自动恢复下载
        public Builder isAutoResumeByWiFi(boolean isAutoResumeByWiFi) {
            this.isAutoResumeByWiFi = isAutoResumeByWiFi;
            return this;
        }

        public Builder isSingleSlice(boolean isSingleSlice) {
            this.isSingleSlice = isSingleSlice;
            return this;
        }

        //限速下载速度
        public Builder limitedSpeed(long speed) {
            // No range check is done here or in the constructor, so any long, including negatives,
            // is stored.
            this.limitedSpeed = speed;
            return this;
        }

        public Builder logger(IDownloadLogger logger) {
            this.logger = logger;
            return this;
        }

        //最大同时下载任务数
        public Builder maxDownloadCountSameTime(int maxDownloadCountSameTime) {
            // Values of zero or below are stored here and rejected only when build() runs.
            this.maxDownloadCountSameTime = maxDownloadCountSameTime;
            return this;
        }

        //最大重定向次数
        public Builder maxRedirectedTimes(int maxRedirectedTimes) {
            this.maxRedirectedTimes = maxRedirectedTimes;
            return this;
        }
    }
}
