/*
 * Builds and sends the five pre-download analytics events for a job. Each public report method
 * gets the job's session id from PDSessionManager and starts from buildBaseParams, which holds the
 * shared app, device and mode fields; task_complete also reads elapsed seconds. It then adds its
 * own fields and passes the JSON to report(), which flattens it into a string map for
 * Reporter.report. Every public method catches its own exceptions and only logs them, so a failed
 * report never reaches the download code calling it. The instance is created lazily through a
 * holder class and uses the same PDSessionManager singleton as the download core.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.Build;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 可预下载事件上报器 V2.
 * <p>
 * 负责以下 5 种事件的上报，使任务处理与上报解耦：
 * <ol>
 *   <li>首次冷启下载任务开始 (pre_first_launch_download_task_start)</li>
 *   <li>文件下载失败 (pre_first_launch_file_download_failed)</li>
 *   <li>首次冷启下载任务完成 (pre_first_launch_download_task_complete)</li>
 *   <li>首次冷启下载任务暂停 (pre_first_launch_download_task_paused)</li>
 *   <li>首次冷启下载任务删除 (pre_first_launch_download_task_deleted)</li>
 * </ol>
 * 统一调用 Reporter.report() 发送。
 * </p>
 */
public class PreDownloadEventReporter {

    private static final String TAG = "MGPA-PDEventReporter";

    /** 会话管理器（用于获取 sessionId 和 elapsed time） */
    private final PDSessionManager sessionStore;

    // ======================================================================
    // 单例
    // ======================================================================

    public static PreDownloadEventReporter getInstance() {
        return PreDownloadEventReporterHolder.INSTANCE;
    }

    /**
     * Private and given the session manager from outside; the holder passes in the shared
     * PDSessionManager singleton.
     */
    private PreDownloadEventReporter(PDSessionManager sessionStore) {
        this.sessionStore = sessionStore;
    }

    /**
     * 单例持有类 -- IoDH（延迟加载、线程安全）
     */
    private static abstract class PreDownloadEventReporterHolder {
        private static final PreDownloadEventReporter INSTANCE = new PreDownloadEventReporter(PDSessionManager.getInstance());
    }

    /**
     * 构建所有事件通用的公共参数。
     *
     * @param sessionId 当前会话 ID
     * @return 包含公共字段的 JSONObject
     */
    private JSONObject buildBaseParams(String sessionId) {
        // All puts share one try, so if any getter throws, the fields added so far are kept, the
        // rest are skipped, and the partial object is still returned and sent.
        JSONObject params = new JSONObject();
        try {
            // 1. 公共字段
            params.put("event_time", System.currentTimeMillis());
            params.put("mode_type", 1);
            // A null session id becomes an empty string so the key is always present.
            params.put("pre_first_launch_session_id", sessionId != null ? sessionId : "");
            params.put("sdk_version", "5.0.3");
            // 2. 包 & 设备信息
            params.put("game_package_name", AppUtil.getGamePackageName());
            params.put("game_version_code", AppUtil.getAPPVersionCode());
            params.put("trigger_package_name", PreDownloadService.currentBindPkg());
            params.put("os_type", "Android");
            params.put("os_version", Build.VERSION.RELEASE);
            params.put("device_brand", DeviceUtil.getProductBrand());
            params.put("device_model", DeviceUtil.getProductModel());
            params.put("tgpa_dbfl_inst_id", PreDownloadHelper.launchTagRandom);
            params.put("call_mode", PreDownloadService.mCallMode.value);

            // xid：非预启动模式下才写入
            if (!PreDownloadService.isBeforeStartMode()) {
                // Reads the stored XID, falling back to an empty string when none is saved.
                params.put("xid", SharedPrefUtil.get("XID", ""));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "[buildBaseParams]: error=" + e.getMessage());
        }
        return params;
    }

    /**
     * 调用 Reporter.report() 发送事件。
     *
     * @param eventName 事件名称
     * @param params    事件参数 JSONObject
     */
    private void report(String eventName, JSONObject params) {
        // A null parameter object is dropped silently without calling Reporter.
        if (params == null) {
            return;
        }

        try {
            LogUtil.d(TAG, "[report]: eventName=" + eventName + " params=" + params.toString());

            // 转换为 Map<String, String>
            HashMap<String, String> paramsMap = new HashMap<>();
            // Every JSON value is turned into text with String.valueOf, so numbers become their
            // decimal form, e.g. progress 25.0 becomes "25.0" and a size of 1024 becomes "1024".
            Iterator<String> iterator = params.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = params.opt(key);

                // 统一转换为 String
                paramsMap.put(key, String.valueOf(value));
            }

            // 使用 Map 版本
            Reporter.report(eventName, paramsMap);

        } catch (Exception e) {
            // Any failure during conversion or sending is only logged, so the event is lost
            // without notice to the caller.
            LogUtil.e(TAG, "[report]: error=" + e.getMessage());
        }
    }

    // ======================================================================
    // 1. 任务开始 —— pre_first_launch_download_task_start
    // ======================================================================

    /**
     * 首次冷启下载任务开始 事件上报。
     *
     * @param jobId     任务 ID
     * @param totalSize 任务总文件大小（字节）
     * @param fileCount 任务文件个数
     */
    public void reportTaskStart(String jobId, long totalSize, int fileCount) {
        try {
            // Fetches the job's session id, and by the method's name creates one if the job has
            // none yet.
            String sessionId = sessionStore.getOrCreateSessionId(jobId);
            JSONObject params = buildBaseParams(sessionId);

            // 该事件私有字段
            params.put("predownlaod_job_id", jobId != null ? jobId : "");
            // 资源总大小
            params.put("resource_total_size", totalSize);
            // 资源文件个数
            params.put("resource_file_count", fileCount);

            report("pre_first_launch_download_task_start", params);
        } catch (Exception e) {
            LogUtil.e(TAG, "[reportTaskStart]: error=" + e.getMessage());
        }
    }

    // ======================================================================
    // 2. 文件下载失败 —— pre_first_launch_file_download_failed
    // ======================================================================

    /**
     * 文件下载失败 事件上报。
     *
     * @param jobId      任务 ID
     * @param pkg        文件下载包
     * @param errorCode  错误码
     * @param errorMsg   错误信息
     */
    public void reportFileDownloadFailed(String jobId, PreDownloadPkg pkg, int errorCode, String errorMsg) {
        // Without a package there is no file to describe, so nothing is sent.
        if (pkg == null) {
            return;
        }
        try {
            String sessionId = sessionStore.getOrCreateSessionId(jobId);
            JSONObject params = buildBaseParams(sessionId);

            // 该事件私有字段
            params.put("predownlaod_job_id", jobId != null ? jobId : "");
            // A null file id becomes an empty string; name and size come from the package's
            // getters.
            params.put("file_id", pkg.fileId != null ? pkg.fileId : "");
            params.put("file_name", pkg.getFileName());
            params.put("file_size", pkg.getFileSize());
            params.put("error_code", errorCode);
            params.put("error_msg", errorMsg != null ? errorMsg : "");
            // Bytes the file had received before failing, taken directly from the package.
            params.put("downloaded_size", pkg.downloadSize);

            report("pre_first_launch_file_download_failed", params);
        } catch (Exception e) {
            LogUtil.e(TAG, "[reportFileDownloadFailed]: error=" + e.getMessage());
        }
    }

    // ======================================================================
    // 3. 任务完成 —— pre_first_launch_download_task_complete
    // ======================================================================

    /**
     * 首次冷启下载任务完成 事件上报。
     *
     * @param jobId              任务 ID
     * @param resultCode         任务结果代码：0=全部成功 1=有失败
     * @param totalDownloadedSize 下载完成总大小（字节）
     * @param totalFileCount     文件总数
     * @param successFileCount   成功的文件个数
     * @param failedFileCount    失败的文件个数
     */
    public void reportTaskComplete(String jobId,
                                   int resultCode,
                                   long totalDownloadedSize,
                                   int totalFileCount,
                                   int successFileCount,
                                   int failedFileCount) {
        try {
            String sessionId = sessionStore.getOrCreateSessionId(jobId);
            // Read before the parameters are built; the caller closes the last segment just before
            // calling this.
            long totalElapsedTime = sessionStore.getElapsedSeconds(jobId);
            JSONObject params = buildBaseParams(sessionId);

            // 该事件私有字段
            params.put("predownlaod_job_id", jobId != null ? jobId : "");
            // 0 means every file succeeded and 1 means at least one failed, as computed by the
            // caller from the failed count.
            params.put("result_code", resultCode);
            // 下载完成总大小
            params.put("total_downloaded_size", totalDownloadedSize);
            params.put("total_elapsed_time", totalElapsedTime);
            // 文件总数
            params.put("total_file_count", totalFileCount);
            // 成功的文件个数
            params.put("success_file_count", successFileCount);
            // 失败的文件个数
            params.put("failed_file_count", failedFileCount);

            report("pre_first_launch_download_task_complete", params);
        } catch (Exception e) {
            LogUtil.e(TAG, "[reportTaskComplete]: error=" + e.getMessage());
        }
    }

    // ======================================================================
    // 4. 任务暂停 —— pre_first_launch_download_task_paused
    // ======================================================================

    /**
     * 首次冷启下载任务暂停 事件上报。
     *
     * @param jobId              任务 ID
     * @param pauseReason        暂停原因，为空时上报 "UNKNOWN"
     * @param totalSize          可预下载总大小（字节）
     * @param downloadedSize     已下载大小（字节）
     * @param downloadProgress   下载进度
     * @param totalFileCount     文件总数
     * @param successFileCount   成功的文件个数
     */
    public void reportTaskPaused(String jobId,
                                String pauseReason,
                                long totalSize,
                                long downloadedSize,
                                float downloadProgress,
                                int totalFileCount,
                                int successFileCount) {
        try {
            String sessionId = sessionStore.getOrCreateSessionId(jobId);
            JSONObject params = buildBaseParams(sessionId);

            // 该事件私有字段
            params.put("predownlaod_job_id", jobId != null ? jobId : "");
            // 暂停原因
            params.put("pause_reason", pauseReason != null ? pauseReason : "UNKNOWN");
            // 可预下载总大小
            params.put("resource_total_size", totalSize);
            params.put("downloaded_size", downloadedSize);
            // A float percentage in the range 0 to 100, computed by the caller.
            params.put("download_progress", downloadProgress);
            params.put("total_file_count", totalFileCount);
            params.put("success_file_count", successFileCount);

            report("pre_first_launch_download_task_paused", params);
        } catch (Exception e) {
            LogUtil.e(TAG, "[reportTaskPaused]: error=" + e.getMessage());
        }
    }

    // ======================================================================
    // 5. 任务删除 —— pre_first_launch_download_task_deleted
    // ======================================================================

    /**
     * 首次冷启下载任务删除 事件上报。
     *
     * @param jobId              任务 ID
     * @param taskStatusBeforeDelete 任务删除前状态
     * @param totalSize          可预下载总大小（字节）
     * @param downloadedSize     已下载大小（字节）
     * @param downloadProgress   下载进度
     * @param storageFreeSize    存储剩余大小（字节）
     * @param storageTotalSize   存储总大小（字节）
     */
    public void reportTaskDeleted(String jobId,
                                  int taskStatusBeforeDelete,
                                  long totalSize,
                                  long downloadedSize,
                                  float downloadProgress,
                                  long storageFreeSize,
                                  long storageTotalSize) {
        try {
            // Looked up again here, so the caller must report before it invalidates the session.
            String sessionId = sessionStore.getOrCreateSessionId(jobId);
            JSONObject params = buildBaseParams(sessionId);

            params.put("predownlaod_job_id", jobId != null ? jobId : "");
            // Raw integer job status taken from the job before deletion, sent without mapping.
            params.put("task_status_before_delete", taskStatusBeforeDelete);
            params.put("resource_total_size", totalSize);
            params.put("downloaded_size", downloadedSize);
            params.put("download_progress", downloadProgress);
            params.put("storage_free_size", storageFreeSize);
            // Free and total storage in bytes; the total is 0 when the caller could not read
            // StatFs.
            params.put("storage_total_size", storageTotalSize);

            report("pre_first_launch_download_task_deleted", params);
        } catch (Exception e) {
            LogUtil.e(TAG, "[reportTaskDeleted]: error=" + e.getMessage());
        }
    }

}
