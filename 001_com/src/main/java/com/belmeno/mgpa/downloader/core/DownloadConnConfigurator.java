/*
 * A per-download retry policy that adapts timeouts and the retry limit to the measured transfer
 * speed. addWrittenBytes accumulates bytes and starts the clock on the first write, and
 * recordConnectTime stores the latest connect duration. Each canRetry call first evaluates the
 * speed since the last reset, picks a speed tier, updates the limits, and then resets the
 * measurement window. getRetryDelay advances the shared retry counter and picks the wait from a
 * fixed table.
 */
package com.belmeno.mgpa.downloader.core;

import android.os.SystemClock;

import com.belmeno.mgpa.bgdownload.core.DownloadLog;

import java.util.concurrent.atomic.AtomicInteger;

class DownloadConnConfigurator implements RetryPolicy {
    private AtomicInteger retryCount = new AtomicInteger(0);
    private long downloadedBytes = 0L;
    private long startTime = 0;
    private long connectTime = 0;
    private int readTimeout = 15 * 1000;
    private int connTimeout = 10 * 1000;
    private int maxRetryTimes = 5;
    /**
     * getRetryDelay increments before indexing, so the first delay comes from entry 1. A count of
     * 9 or more falls back to 2000 ms.
     */
    private static final int[] retryIntervals = {2000, 2000, 4000, 3000, 4000, 2000, 2000, 3000, 4000};

    enum Level {
        LOW, MEDIUM, HIGH, EXCELLENT, UNKNOWN
    }
    private void evaluateSpeed() {
        long current = SystemClock.elapsedRealtime();
        // With no bytes since the last reset (startTime 0) or no elapsed time, the current limits
        // are kept and no division by zero happens.
        if (startTime <= 0 || current - startTime <= 0) {
            DownloadLog.log("TKD_DOWN::Configurator", "[IGNORE_START_EVALUATE]");
            return;
        }

        long usedTime = current - startTime;
        // The result is bytes per second. Example: 300000 bytes over 2000 ms gives 150000, which
        // is below 153600 (150 << 10), so the tier is LOW.
        long speed = (long) ((float) downloadedBytes / usedTime * 1000);
        Level level = Level.UNKNOWN;
        int currentMaxRetry = 5;
        int newConnTimeout;
        int newReadTimeout;

        // Thresholds are 153600, 563200 and 2097152 bytes per second. Slower tiers get longer read
        // timeouts and larger multiples of the connect time.
        if (speed < 150 << 10) { //150k/s
            level = Level.LOW;
            currentMaxRetry = 10;
            newConnTimeout = (int) (connectTime * 2.0f);
            newReadTimeout = 30 * 1000;

        } else if (speed < 550 << 10) { // 550K/s
             level = Level.MEDIUM;
             currentMaxRetry = 10;
             newConnTimeout = (int) (connectTime * 1.5f);
             newReadTimeout = 20 * 1000;

        } else if (speed < 2 << 20) {  //2M/s
            level = Level.HIGH;
            newConnTimeout = (int) (connectTime * 1.2f);
            newReadTimeout = 20 * 1000;
        } else {
            level = Level.EXCELLENT;
            newConnTimeout = (int) connectTime;
            newReadTimeout = 15 * 1000;
        }

        // Taking the max means the retry limit only grows. Once it reaches 10, a later fast tier's
        // 5 does not lower it.
        this.maxRetryTimes = Math.max(maxRetryTimes, currentMaxRetry);
        // The connect timeout is clamped to 10–30 s. Example: LOW with connectTime 8000 gives
        // 16000; connectTime 0 gives 10000; 20000 gives 30000.
        this.connTimeout = Math.min(Math.max(10 * 1000, newConnTimeout), 30000);
        this.readTimeout = newReadTimeout;
        DownloadLog.log("TKD_DOWN::Configurator",
                "[UPDATE_CONFIGURATOR]"
                        + " usedTime=[" + usedTime + "]"
                        + ",speed=[" + speed + "]"
                        + ",conn_time=[" + connectTime + "]"
                        + ",downloading_bytes=[" + downloadedBytes + "]"
                        + ",level=[" + level + "]"
                        + ",maxRetryTimes=[" + maxRetryTimes + "]"
                        + ",readTimeout=[" + readTimeout + "]"
                        + ",connTimeout=[" + connTimeout + "]");

        // Resetting starts a fresh window, so the next evaluation measures only bytes written
        // after this retry.
        resetStats();
    }

    private void resetStats() {
        downloadedBytes = 0L;
        startTime = 0;
        connectTime = 0;
    }

    @Override
    public void addWrittenBytes(long bytes) {
        this.downloadedBytes += bytes;
        // The clock starts at the first write after a reset, so idle time before data arrives is
        // not counted.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public boolean canRetry() {
        evaluateSpeed();
        // The evaluation runs first, so any raised limit already applies to this comparison.
        return retryCount.get() < maxRetryTimes;
    }

    @Override
    public int getReadTimeout() {
        return readTimeout;
    }

    @Override
    public int getConnectTimeout() {
        return connTimeout;
    }

    @Override
    public int getRetryCount() {
        return retryCount.get();
    }

    @Override
    public int getRetryDelay() {
        int count = retryCount.incrementAndGet();
        if (count >= retryIntervals.length) return 2000;
        else return retryIntervals[count];
    }

    @Override
    public void recordConnectTime(long duration) {
        this.connectTime = duration;
    }
}
