/*
 * Holds a snapshot of one worker's timings and counts, built by WorkerStatsBuilder. DownloadWorker
 * fills the builder as it runs and calls build on each getStats, so a snapshot taken mid-run shows
 * partial figures. The add methods accumulate over retries and redirects, while the set methods
 * keep only the last value. Times are elapsedRealtime differences in milliseconds, and speed is
 * bytes per millisecond.
 */
package com.belmeno.mgpa.downloader.core;

public class WorkerStats {

    public final int workerId;
    /**
     * 启动连接的耗时
     **/
    public final long connTime;
    /**
     * 读取数据总耗时
     **/
    public final long readTime;
    /**
     * 写出数据总耗时
     **/
    public final long writeTime;
    /**
     * 休息耗时
     **/
    public final long sleepTime;
    /**
     * 任务总耗时
     **/
    public final long totalTime;
    /**
     * 重试次数
     **/
    public final int retryCount;
    /**
     * 重定向次数
     */
    public final int redirectCount;
    /**
     * 下载速度
     **/
    public final long speed;

    /**
     * 切割起点
     **/
    public final long sliceStart;
    /**
     * 切割终点
     **/
    public final long sliceEnd;


    /**
     * One-line summary for logs; the slice bounds read 0-0 when no slice was ever set on the
     * builder.
     */
    @Override
    public String toString() {
        String s = "WORKER_ID=[" + workerId + "] (" +
                sliceStart + "-" + sliceEnd + "), " +
                "conn_t=[" + connTime + "], total_t=[" + totalTime + "] " +
                "read_t=[" + readTime + "], write_t=[" + writeTime + "]," +
                " sleep_t=[" + sleepTime + "], retry_t=[" + retryCount + "], " +
                "302=[" + redirectCount + "], speed=[" + speed + "]";
        return s;
    }


    /**
     * Private, so instances come only from WorkerStatsBuilder.build.
     */
    private WorkerStats(int workerId, long connTime, long totalTime, long readTime, long writeTime,
                        long sleepTime, int retryCount, int redirectCount, long speed,
                        long sliceStart, long sliceEnd) {
        this.workerId = workerId;
        this.connTime = connTime;
        this.totalTime = totalTime;
        this.readTime = readTime;
        this.writeTime = writeTime;
        this.sleepTime = sleepTime;
        this.retryCount = retryCount;
        this.redirectCount = redirectCount;
        this.speed = speed;
        this.sliceStart = sliceStart;
        this.sliceEnd = sliceEnd;

    }

    /**
     * Fields start at 0, so any figure never set or added reads as 0 in the built stats.
     */
    public static final class WorkerStatsBuilder {
        int workerId;
        long connTime;
        long readTime;
        long writeTime;
        long sleepTime;
        int retryCount;
        int redirectCount;
        long totalTime;
        long speed;
        long sliceStart;
        long sliceEnd;


        /**
         * Summed over every request of the worker, so with retries it holds the total connect
         * time, not the last one.
         */
        public WorkerStatsBuilder addConnTime(long st) {
            this.connTime += st;
            return this;
        }

        /**
         * Adds rather than sets, so calling it once on a fresh builder makes workerId equal to the
         * argument.
         */
        public WorkerStatsBuilder addWorkerId(int workerId) {
            this.workerId += workerId;
            return this;
        }

        public WorkerStatsBuilder addWriteTime(long ws) {
            this.writeTime += ws;
            return this;
        }

        public WorkerStatsBuilder setSpeed(long speed) {
            this.speed = speed;
            return this;
        }

        public WorkerStatsBuilder setSliceStart(long start) {
            this.sliceStart = start;
            return this;
        }

        public WorkerStatsBuilder setSliceEnd(long end) {
            this.sliceEnd = end;
            return this;
        }

        /**
         * Overwritten, not summed: DownloadWorker passes the buffer's total elapsed read time once
         * a response body has been fully read.
         */
        public WorkerStatsBuilder setReadTime(long readTime) {
            this.readTime = readTime;
            return this;
        }

        public WorkerStatsBuilder setTotalTime(long totalTime) {
            this.totalTime = totalTime;
            return this;
        }

        /**
         * Counts retry sleeps; redirects are tracked separately through setRedirectCount.
         */
        public WorkerStatsBuilder incrementRetry() {
            this.retryCount++;
            return this;
        }

        public WorkerStatsBuilder addSleepTime(long sleepTime) {
            this.sleepTime += sleepTime;
            return this;
        }

        public WorkerStatsBuilder setRedirectCount(int redirectCount) {
            this.redirectCount = redirectCount;
            return this;
        }

        /**
         * Copies the current values into a new object with final fields; the builder stays usable,
         * and later builds reflect further updates.
         */
        public WorkerStats build() {
            return new WorkerStats(workerId, connTime, totalTime, readTime, writeTime,
                    sleepTime, retryCount, redirectCount, speed, sliceStart, sliceEnd);
        }
    }
}
