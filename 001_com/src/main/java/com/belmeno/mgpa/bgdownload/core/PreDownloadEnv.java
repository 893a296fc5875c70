/*
 * Static helpers for the background pre-download: readable byte sizes, free external storage, the
 * server domain with a preference fallback, and directory paths under the app's external files
 * directory. loadConfig reads optional debug and logging switches from a JSON file in the
 * pre-download directory. The only shared state is the cached domain.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.Environment;
import android.os.StatFs;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public abstract class PreDownloadEnv {


    /**
     * Filled from preferences only while it is still empty, so an empty preference value is
     * re-read on every call.
     */
    private static String domainCache = "";


    /**
     * 格式化，转换单位
     *
     * @param size 字节数大小
     * @return 带单位的字符
     */
    public static String formatSize(float size) {

        // Thresholds are powers of 1024. For example, 500 gives "500B", 1536 gives "1.5KB",
        // 3221225472 gives "3.0GB", and any negative size gives "0B".
        if (size < 0) {
            return "0B";
        } else if (size < 1024f) {
            return String.format(Locale.ENGLISH, "%dB", (int) size);
        } else if (size < 1024f * 1024f) {
            return String.format(Locale.ENGLISH, "%.1fKB", size / 1024f);
        } else if (size < 1024f * 1024f * 1024f) {
            return String.format(Locale.ENGLISH, "%.1fMB", size / (1024f * 1024f));
        } else {
            return String.format(Locale.ENGLISH, "%.1fGB", size / (1024f * 1024f * 1024f));
        }
    }


    /**
     * 获取外部存储剩余容量（单位：字节）
     *
     * @return 外部存储剩余容量
     */
    public static long getAvailableStorage() {

        try {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir != null && sdcardDir.exists()) {
                StatFs sf = new StatFs(sdcardDir.getPath());
                // The long variants keep block size times count in 64 bits, so the product is the
                // number of free bytes.
                long blockSize = sf.getBlockSizeLong();
                long blockCount = sf.getAvailableBlocksLong();

                return blockCount * blockSize;
            }
        } catch (Exception ignored) {
        }

        // Returns -1 when the directory is missing or StatFs throws, so callers must read a
        // negative value as unknown.
        return -1;
    }


    public static String getDomain() {
        String domain;
        // A non-empty value from the bridge wins on every call, and the cache is consulted only
        // when the bridge returns empty.
        if (!StringUtil.isEmpty((domain = SdkUtilBridge.getDomain()))) {
            return domain;
        }

        if (StringUtil.isEmpty(domainCache)) {
            domainCache = SharedPrefUtil.get("domain", "");
        }
        return domainCache;
    }


    /**
     * 获取预下载路径
     *
     * @return 预下载路径
     */
    public static String getPreDownloadDir() {
        // Gives <external files dir>/<PLATFORM_TAG>/PreDownload; the config file below lives
        // inside it.
        return getAppDir() + File.separator + "PreDownload";
    }

    public static String getAppDir() {
        return AppUtil.getAppExFilesDir() + File.separator + BgConstants.PLATFORM_TAG;
    }

    /**
     * 加载配置文件
     */
    public static void loadConfig() {
        File preDownloadConfig = new File(getPreDownloadDir() + File.separator + "preDownloadConfig.txt");
        if (preDownloadConfig.exists()) {
            try {
                String content = FileUtil.readFile(preDownloadConfig.getAbsolutePath());
                if (content != null) {
                    // Both flags default to false and only true values are applied, so this file
                    // can switch modes on but not off.
                    JSONObject jsonObject = new JSONObject(content);
                    // 是否开启调试模式
                    boolean debugMode = jsonObject.optBoolean("debug", false);
                    boolean logOpen = jsonObject.optBoolean("loggable", false);
                    if (debugMode) {
                        SdkUtilBridge.setDebugMode(debugMode);
                    }

                    // 是否开启日志打印
                    if (logOpen) {
                        LogUtil.enableLog(logOpen);
                        return;
                    }
                }

            } catch (Exception e) {
                // Read or parse failures are printed and ignored, leaving the current settings as
                // they were.
                e.printStackTrace();
            }
        }

    }

}
