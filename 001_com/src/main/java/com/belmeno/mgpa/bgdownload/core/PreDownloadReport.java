/*
 * Builds pre-download analytics and sends them along two routes. reportDownloadProgress goes
 * through reportPredownload, which hands the map to Reporter under the pre-download event.
 * reportPkgEvent goes through reportHotfix, which serializes the map to JSON for a ReportTask
 * under the hotfix event. Both routes add the common fields first. A static block fixes a session
 * id and start time and creates an AES key encrypted with an embedded RSA public key. The small
 * helpers only fix action codes and states.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.report.Reporter;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DateUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.RSAUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class PreDownloadReport {

    /**
     * The current time in PATTERN1 form, then "_", then the stored XID; if the lookup returns
     * null, concatenation makes the id end in "null".
     */
    public static final String vmpNumber;
    public static final long startTimeMillis;
    /**
     * Both start empty and keep whatever was set before an exception, since the static block
     * catches and prints it.
     */
    public static String aesKey = "";
    public static String encryptedAesKey = "";

    static {
        //获取唯一标识
        String format = DateUtil.DatePattern.PATTERN1.getFormat();
        String openId = SharedPrefUtil.get("XID", null);
        vmpNumber = DateUtil.getCurrentTime(format) + "_" + openId;
        startTimeMillis = System.currentTimeMillis();

        try {
            // 生成AES密钥加密key
            aesKey = AESUtil.getRandom(32);
            encryptedAesKey = RSAUtil.encrypt(aesKey, "MIGfMA0GCSvXRYn5FLPYAVNLD6OVXDHZiYWYsRUzH9FjrLxzstEl+k72PrZx/VLK3Gq4a238D+x5wFDnr/7d90jOlugUAa7yoxMLjbQf7u+6NlxdGmOhzdgKY/X1fkBvXMXghDI5bXSiEKGR9vWdNJh6rcnPK7FpgSMgv9MOp0nfWGHUtL9woBAC2qekFSSR0xwXzVgvZ2xM6WGvyBVFCXBO");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报预下载进度
     *
     * @param action             上报事件标记
     * @param preDownloadPkg     下载包对象
     * @param pkgName            包名
     * @param speed              速度
     * @param state              状态
     * @param errorCode          错误码
     * @param reason             原因
     * @param downloadedSizeSize 当前下载大小
     */
    public static void reportDownloadProgress(String action, PreDownloadPkg preDownloadPkg, String pkgName, long speed, String state, String errorCode, String reason, long downloadedSizeSize) {
        HashMap<String, String> reportData = new HashMap<>();
        // With no package object, package fields are blank and pkgName comes from the argument;
        // with one, the argument is ignored in favour of getFileName.
        reportData.put("progress", null == preDownloadPkg ? "" : preDownloadPkg.stepLog.toString());
        reportData.put("progressStat", null == preDownloadPkg ? "" : preDownloadPkg.errorLog.toString());
        reportData.put("pkgName", null == preDownloadPkg ? pkgName : preDownloadPkg.getFileName());
        reportData.put("pkgMD5", null == preDownloadPkg ? "" : preDownloadPkg.getMd5());
        // The status is sent as its enum ordinal, so reordering that enum changes the reported
        // numbers.
        reportData.put("downloadStatus", null == preDownloadPkg ? "" : String.valueOf(preDownloadPkg.getStatus().ordinal()));
        reportData.put("pkgSize", null == preDownloadPkg ? "" : String.valueOf(preDownloadPkg.getFileSize()));
        reportData.put("action", action);
        reportData.put("errorCode", errorCode);
        reportData.put("state", state);
        reportData.put("speed", String.valueOf(speed));
        reportData.put("reason", reason);
        // Reads the static mConfig directly, so that config must be set before any report is made.
        reportData.put("role", String.valueOf(BgPreDownloadManager.mConfig.getCtrlRole().ordinal()));
        // The engine tag is filled only for action "0"; for every other action the field is an
        // empty string.
        reportData.put("engine", "0".equals(action) ? BgPreDownloadManager.getInstance().getChooseDownloader().getTag() : "");
        reportData.put("downloadedSize", String.valueOf(downloadedSizeSize));
        // 预下载独立上报
        reportPredownload(reportData);
    }

    public static void reportState(String status, String message) {
        // Sent as event "2" with no package, speed 0 and an empty reason; message goes into the
        // errorCode field.
        reportPkgEvent("2", null, "", 0L, status, message, "");
    }

    /**
     * 增加mgpa上报的公共参数
     */
    public static void fillCommonParams(HashMap<String, String> reportData) {
        reportData.put("game_name", AppUtil.getGamePackageName());
        reportData.put("report_time", DateUtil.getCurrentTime(DateUtil.DatePattern.PATTERN2.getFormat()));
        // The version fields are fixed literals, not read from the package.
        reportData.put("version_code", String.valueOf(503));
        reportData.put("version_name", "5.0.3");
        reportData.put("vmp_number", vmpNumber);
        reportData.put("open_id", AppDataUtil.getOpenId());
        reportData.put("unique_id", SharedPrefUtil.get("UID", ""));
        reportData.put("xid", SharedPrefUtil.get("XID", ""));
        reportData.put("manufacturer", DeviceUtil.getProductManufacture());
        reportData.put("model", DeviceUtil.getProductModel());
        reportData.put("plat_type", "Android");
        reportData.put("sdk_tag", AppDataUtil.getSdkTag());
        reportData.put("install_sign", SharedPrefUtil.get("install_sign", ""));
        reportData.put("crash_insight_id", CrashInsightProxy.getBackendDeviceId());
        reportData.put("caller_pkg", PreDownloadService.currentBindPkg());
        // The field is added only on a simulator and is absent otherwise, not "false".
        if (AppDataUtil.isSimulator()) {
            reportData.put("mobile_type", "true");
        }
    }

    /**
     * 热更新独立上报
     */
    private static void reportHotfix(HashMap<String, String> reportData) {
        fillCommonParams(reportData);
        JSONObject jsonObject = new JSONObject(reportData);
        // All values, including the common fields just added, become string members of one JSON
        // object.
        new ReportTask("TGPA_IN_GAME_HOTFIX", jsonObject.toString()).execute();
    }

    /**
     * 上报当前包下载进度
     */
    public static void reportPkgEvent(String event, PreDownloadPkg preDownloadPkg, String pkgName, long speed, String state, String errorCode, String reason) {
        // Fills the same package fields as reportDownloadProgress, but without engine or
        // downloadedSize, and sends them through the hotfix route.
        HashMap<String, String> reportData = new HashMap<>();
        reportData.put("progress", null == preDownloadPkg ? "" : preDownloadPkg.stepLog.toString());
        reportData.put("progressStat", null == preDownloadPkg ? "" : preDownloadPkg.errorLog.toString());
        reportData.put("pkgName", null == preDownloadPkg ? pkgName : preDownloadPkg.getFileName());
        reportData.put("pkgMD5", null == preDownloadPkg ? "" : preDownloadPkg.getMd5());
        reportData.put("downloadStatus", null == preDownloadPkg ? "" : String.valueOf(preDownloadPkg.getStatus().ordinal()));
        reportData.put("pkgSize", null == preDownloadPkg ? "" : String.valueOf(preDownloadPkg.getFileSize()));
        reportData.put("action", event);
        reportData.put("errorCode", errorCode);
        reportData.put("state", state);
        reportData.put("speed", String.valueOf(speed));
        reportData.put("reason", reason);
        reportData.put("role", String.valueOf(BgPreDownloadManager.mConfig.getCtrlRole().ordinal()));
        reportHotfix(reportData);
    }

    /**
     * 上报当前文件操作事件
     */
    public static void reportFileEvent(File file, boolean state, String msg) {
        // A null file produces no report at all.
        if (file == null) {
            return;
        }

        // Action "1" with the file name; the boolean becomes state "1" or "0" and msg becomes the
        // reason.
        reportDownloadProgress("1", null,
                file.getName(), 0L, state ? "1" : "0", "", msg, 0L);
    }

    public static void reportStatus(String state, String errorCode) {
        // Action "2" carries a status, "4" marks completion with state "1", and "5" carries the
        // downloaded byte count.
        reportDownloadProgress("2", null,
                "", 0L, state, errorCode, "", 0L);
    }

    public static void reportDone() {
        reportDownloadProgress("4", null, "", 0L, "1", "", "",0L);
    }

    public static void reportDownloadedSize(long downloadedSize) {
        reportDownloadProgress("5", null, "", 0L, "1", "", "", downloadedSize);
    }

    /**
     * 预下载独立上报
     */
    private static void reportPredownload(HashMap<String, String> reportData) {
        fillCommonParams(reportData);
        Reporter.report("TGPA_IN_GAME_PREDOWNLOAD", reportData);
    }
}
