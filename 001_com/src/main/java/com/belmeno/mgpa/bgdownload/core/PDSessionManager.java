/*
 * Keeps per-job download session state in shared preferences under prefixed keys: a session id,
 * the active time summed in milliseconds, the start of the open time segment, a task_start
 * reported flag and a last-touched timestamp. getOrCreateSessionId creates the id, zeroes both
 * timers, adds the job to a comma-joined id list and purges jobs untouched for over seven days.
 * recordSegmentStart, recordSegmentEnd and throttledFlush then add to the elapsed time, and
 * invalidateSession drops every key of a job. A segment start of 0 means no segment is open, and
 * one in-memory flush time is shared by all jobs.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.content.SharedPreferences;

import com.belmeno.mgpa.toolkit.util.EncryptUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * 预下载上报 session_id 管理器
 * 存储：toolkit SharedPrefUtil。
 */
public class PDSessionManager {

    // SharedPreferences key 前缀
    private static final String KEY_SESSION_PREFIX = "pd_session_";
    /** 单任务累计有效耗时前缀（毫秒） */
    private static final String KEY_ELAPSED_PREFIX = "pd_elapsed_";
    /** 单任务本段有效开始时间前缀（毫秒时间戳） */
    private static final String KEY_SEG_START_PREFIX = "pd_seg_start_";
    /**
     * Holds the string "1" once task_start is marked; an absent or other value reads as not
     * reported.
     */
    private static final String KEY_START_REPORTED_PREFIX = "pd_start_rep_";
    /**
     * Comma-joined set of every registered job id, the list that cleanExpiredJobs scans.
     */
    private static final String KEY_JOB_IDS = "pd_job_ids";
    /**
     * Updated by nearly every write for a job; cleanExpiredJobs compares it against EXPIRE_MS.
     */
    private static final String KEY_TIMESTAMP_PREFIX = "pd_ts_";

    // 过期清理阈值：7 天
    private static final long EXPIRE_MS = 7L * 24 * 60 * 60 * 1000;

    private PDSessionManager() {}

    public static PDSessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * built lazily and only once under JVM class-init rules.
     */
    private static abstract class SingletonHolder {
        private static final PDSessionManager INSTANCE = new PDSessionManager();
    }

    /** 上次节流刷新时间戳（内存，不持久化） */
    private long lastFlushTime = 0;

    /**
     * 记录段开始，段开始时间持久化保存。
     */
    public void recordSegmentStart(String jobId, long timestamp) {
        // Overwrites any segment still open, so time since an earlier start that was never ended
        // is not added to elapsed.
        SharedPrefUtil.put(KEY_SEG_START_PREFIX + jobId, timestamp);
        touchTimestamp(jobId);
        LogUtil.d("MGPA-PDSessionManager",
            "[recordSegmentStart]: jobId=" + jobId + " timestamp=" + timestamp);
    }

    /**
     * 记录段结束：seg_end - seg_start 累加到 elapsed。
     */
    public void recordSegmentEnd(String jobId, long timestamp) {
        long segStart = SharedPrefUtil.get(KEY_SEG_START_PREFIX + jobId, 0L);
        // A start of 0 means no segment is open or it was already ended, so a repeated end adds
        // nothing.
        if (segStart <= 0) {
            return;
        }
        // Example: start 10000, end 12500 adds 2500 ms; a clock that went backwards gives segMs <=
        // 0, adds nothing, but the segment is still closed below.
        long segMs = timestamp - segStart;
        if (segMs > 0) {
            long elapsed = SharedPrefUtil.get(KEY_ELAPSED_PREFIX + jobId, 0L);
            elapsed += segMs;
            SharedPrefUtil.put(KEY_ELAPSED_PREFIX + jobId, elapsed);
            LogUtil.d("MGPA-PDSessionManager",
                "[recordSegmentEnd]: jobId=" + jobId + " elapsed=" + segMs + "ms, total=" + elapsed + "ms");
        }
        // Setting 0 closes the segment so getElapsedSeconds stops adding live time for it.
        SharedPrefUtil.put(KEY_SEG_START_PREFIX + jobId, 0L);
        touchTimestamp(jobId);
    }

    /**
     * 获取或创建 jobId 对应的 session_id。
     */
    public String getOrCreateSessionId(String jobId) {
        String key = KEY_SESSION_PREFIX + jobId;
        String sessionId = SharedPrefUtil.get(key, "");
        // An existing id is reused across restarts until invalidateSession or expiry removes it.
        if (sessionId != null && !sessionId.isEmpty()) {
            LogUtil.d("MGPA-PDSessionManager", "[getOrCreateSessionId]: reuse session_id=" + sessionId + " jobId=" + jobId);
            touchTimestamp(jobId);
            return sessionId;
        }
        long nowMillis = System.currentTimeMillis();
        // Derived from jobId plus the current millis, so a job whose session was dropped gets a
        // different id next time.
        sessionId = EncryptUtil.getMD5(jobId + nowMillis);
        LogUtil.d("MGPA-PDSessionManager", "[getOrCreateSessionId]: create new session_id=" + sessionId + " for jobId=" + jobId);
        SharedPrefUtil.put(key, sessionId);
        // A new session starts with no time summed and no open segment, even if stale values were
        // left behind.
        SharedPrefUtil.put(KEY_ELAPSED_PREFIX + jobId, 0L);
        SharedPrefUtil.put(KEY_SEG_START_PREFIX + jobId, 0L);
        registerJobId(jobId);
        touchTimestamp(jobId);
        // Expiry cleanup runs only when a new session is created, not on reuse.
        cleanExpiredJobs();
        return sessionId;
    }

    /**
     * 清理指定 jobId 的 session
     */
    public void invalidateSession(String jobId) {
        if (jobId == null || jobId.isEmpty()) {
            LogUtil.d("MGPA-PDSessionManager", "[invalidateSession]: jobId is null or empty, skip.");
            return;
        }
        // Removes all five per-job keys first, then drops the id from the registered list only if
        // it was present.
        removeJobRecord(jobId);
        Set<String> jobIds = loadJobIds();
        if (jobIds.remove(jobId)) {
            saveJobIds(jobIds);
        }
        LogUtil.d("MGPA-PDSessionManager", "[invalidateSession]: invalidated session for jobId=" + jobId);
    }

    /**
     * task_start 是否已上报（用于去重保护）
     */
    public boolean isTaskStartReported(String jobId) {
        return "1".equals(SharedPrefUtil.get(KEY_START_REPORTED_PREFIX + jobId, "0"));
    }

    /**
     * 标记 task_start 已上报
     */
    public void markTaskStartReported(String jobId) {
        SharedPrefUtil.put(KEY_START_REPORTED_PREFIX + jobId, "1");
        touchTimestamp(jobId);
    }

    /**
     * 删除 task_start 已上报标记（供外部使用）。
     * invalidateSession 也会清理该标记；此方法用于需要单独清除 start 标记的场景。
     */
    public void resetTaskStartReported(String jobId) {
        // Clears only the flag; session id, timers and timestamp stay.
        SharedPrefUtil.remove(KEY_START_REPORTED_PREFIX + jobId);
        LogUtil.d("MGPA-PDSessionManager", "[resetTaskStartReported]: reset for jobId=" + jobId);
    }

    /**
     * 获取当前已累计有效耗时（秒）。
     * = 已持久化的 elapsed + 当前未结算段（seg_start 非 0 时），毫秒 → 秒向下取整。
     */
    public long getElapsedSeconds(String jobId) {
        long elapsed = SharedPrefUtil.get(KEY_ELAPSED_PREFIX + jobId, 0L);
        long segStart = SharedPrefUtil.get(KEY_SEG_START_PREFIX + jobId, 0L);
        // Adds the open segment without persisting it; example: elapsed 4500 and a segment opened
        // 2300 ms ago give 6800 ms, returned as 6.
        if (segStart > 0L) {
            elapsed += (System.currentTimeMillis() - segStart);
        }
        return elapsed / 1000L;
    }

    /**
     * 刷盘未持久化的段耗时。
     * 将 seg_start 到当前时间的增量累加到 elapsed，并更新 seg_start 为当前时间。
     * 本方法不做节流，由 throttledFlush 调用。
     */
    private void flushCurrentSegmentTime(String jobId) {
        long segStart = SharedPrefUtil.get(KEY_SEG_START_PREFIX + jobId, 0L);
        if (segStart <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long segMs = now - segStart;
        if (segMs > 0) {
            long elapsed = SharedPrefUtil.get(KEY_ELAPSED_PREFIX + jobId, 0L);
            elapsed += segMs;
            SharedPrefUtil.put(KEY_ELAPSED_PREFIX + jobId, elapsed);
            // Moving seg_start to now keeps the segment open while making sure the flushed
            // interval is not counted again by the next flush or end.
            SharedPrefUtil.put(KEY_SEG_START_PREFIX + jobId, now);
            LogUtil.d("MGPA-PDSessionManager",
                "[flushCurrentSegmentTime]: jobId=" + jobId + " flushed elapsed=" + segMs
                    + "ms, total=" + elapsed + "ms");
        }
        touchTimestamp(jobId);
    }

    // 节流刷盘最小间隔（毫秒）
    private static final long MIN_FLUSH_INTERVAL_MS = 1000L;

    /**
     * 节流刷盘：仅在距离上次刷盘超过最小间隔时执行。
     *
     * @param jobId 任务 ID
     * @param onFlush 刷盘后执行的操作（由调用方提供，可为 null）
     */
    public void throttledFlush(String jobId, Runnable onFlush) {
        long now = System.currentTimeMillis();
        // lastFlushTime is shared by all jobIds, so a flush for one job within 1000 ms suppresses
        // the flush for another.
        if (now - lastFlushTime < MIN_FLUSH_INTERVAL_MS) {
            return;
        }
        // Set before flushing, so the interval counts from this attempt even if no segment was
        // open.
        lastFlushTime = now;
        flushCurrentSegmentTime(jobId);
        // Runs after any flush that passes the throttle, including when no segment was open.
        if (onFlush != null) {
            onFlush.run();
        }
    }

    private void removeJobRecord(String jobId) {
        try {
            SharedPreferences.Editor editor = SharedPrefUtil.getEditor();
            // With no editor nothing is removed and the call returns quietly.
            if (editor == null) {
                return;
            }
            editor.remove(KEY_SESSION_PREFIX + jobId);
            editor.remove(KEY_ELAPSED_PREFIX + jobId);
            editor.remove(KEY_SEG_START_PREFIX + jobId);
            editor.remove(KEY_START_REPORTED_PREFIX + jobId);
            editor.remove(KEY_TIMESTAMP_PREFIX + jobId);
            // commit writes synchronously; any exception is logged and swallowed, so callers
            // continue as if removal succeeded.
            editor.commit();
        } catch (Exception e) {
            LogUtil.e("MGPA-PDSessionManager", "[removeJobRecord]: failed, skip cleanup. " + e.getMessage());
        }
    }

    private Set<String> loadJobIds() {
        String saved = SharedPrefUtil.get(KEY_JOB_IDS, "");
        Set<String> ids = new HashSet<>();
        if (saved != null && !saved.isEmpty()) {
            // Empty pieces from an empty or trailing-comma value are dropped.
            for (String id : saved.split(",")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    private void saveJobIds(Set<String> ids) {
        StringBuilder sb = new StringBuilder();
        // Order follows HashSet iteration, not registration order.
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(id);
        }
        SharedPrefUtil.put(KEY_JOB_IDS, sb.toString());
    }

    private void registerJobId(String jobId) {
        Set<String> ids = loadJobIds();
        // add returns false for a known id, which skips rewriting the list.
        if (ids.add(jobId)) {
            saveJobIds(ids);
        }
    }

    private void touchTimestamp(String jobId) {
        SharedPrefUtil.put(KEY_TIMESTAMP_PREFIX + jobId, System.currentTimeMillis());
    }

    private void cleanExpiredJobs() {
        Set<String> ids = loadJobIds();
        if (ids.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        Set<String> toRemove = new HashSet<>();
        for (String jobId : ids) {
            long timestamp = SharedPrefUtil.get(KEY_TIMESTAMP_PREFIX + jobId, 0L);
            // Jobs without a timestamp (0) never expire; others expire once untouched for over
            // 604,800,000 ms (7 days).
            if (timestamp > 0 && now - timestamp > EXPIRE_MS) {
                toRemove.add(jobId);
            }
        }
        if (!toRemove.isEmpty()) {
            for (String jobId : toRemove) {
                removeJobRecord(jobId);
                LogUtil.d("MGPA-PDSessionManager", "[cleanExpiredJobs]: removed expired jobId=" + jobId);
            }
            // Ids are dropped from the list even if removeJobRecord failed for them.
            ids.removeAll(toRemove);
            saveJobIds(ids);
        }
    }
}
