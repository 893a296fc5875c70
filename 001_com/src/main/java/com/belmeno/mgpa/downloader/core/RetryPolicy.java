package com.belmeno.mgpa.downloader.core;

/**
 * The worker calls canRetry before every request and feeds in connect times and written bytes.
 * getRetryDelay goes straight to Thread.sleep, so it is in milliseconds.
 */
public interface RetryPolicy {

    /**
     * if can retry
     */
    boolean canRetry();

    /**
     * get connect timeout
     */
    int getConnectTimeout();

    /**
     * get read timeout
     */
    int getReadTimeout();

    /**
     * 更新连接时间
     */
    void recordConnectTime(long connectTime);

    /**
     * 累加
     */
    void addWrittenBytes(long delta);

    /**
     * 获取重试间隔
     */
    int getRetryDelay();

    /**
     * 获取重试累计次数
     */
    int getRetryCount();
}
