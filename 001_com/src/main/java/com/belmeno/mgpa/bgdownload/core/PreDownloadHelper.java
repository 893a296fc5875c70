/*
 * Static helpers for pre-download work: picking the report domain, reading or creating the
 * persisted launched_tag, measuring free external storage, formatting byte counts, building the
 * pre-download directory path, applying debug and log flags from an optional config file in it,
 * and checking whether the game process is running. launchTagPrefix and launchTagRandom are filled
 * by parseLaunchTag, and cachedDomain by getDomain.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public abstract class PreDownloadHelper {
    /**
     * Empty until parseLaunchTag has run.
     */
    public static String launchTagPrefix = "";
    public static String launchTagRandom = "";
    private static String cachedDomain = "";


    /**
     * The SdkUtilBridge domain wins on every call and is never cached. The stored "domain" is cached
     * only once it is non-empty, so an empty value is read again next time.
     */
    public static String getDomain() {
        String domain = SdkUtilBridge.getDomain();
        if (!StringUtil.isEmpty(domain)) {
            return domain;
        } else if (StringUtil.isEmpty(cachedDomain)) {
            cachedDomain = SharedPrefUtil.get("domain", "");
        }
        return cachedDomain;
    }

    public static String[] parseLaunchTag() {
        // get launched_tag
        String launchedTag = SharedPrefUtil.get("launched_tag", "");
        // The tag is stored as prefix:random; an empty value splits into one part and makes a
        // fresh tag, and parts past the second are ignored.
        String[] tag_arr = launchedTag.split(":");
        if (tag_arr.length < 2) {
            LogUtil.error("[parseLaunchTag] ERROR: launchTag invalid! create new tag!");
            String tag = AESUtil.getRandom(32);
            // Persisted right away so later calls parse the same random part instead of making a
            // new one.
            SharedPrefUtil.put("launched_tag", "un_launched:" + tag);
            launchTagPrefix = "un_launched";
            launchTagRandom = tag;
        } else {
            launchTagPrefix = tag_arr[0];
            launchTagRandom = tag_arr[1];
        }
        return new String[]{launchTagPrefix, launchTagRandom};
    }

    public static long getAvailableStorageBytes() {
        try {
            // Measures the primary external storage root; returns -1 when it doesn't exist or
            // StatFs throws.
            File externalFilesDir = Environment.getExternalStorageDirectory();
            if (externalFilesDir.exists()) {
                StatFs sf = new StatFs(externalFilesDir.getPath());
                return (sf.getBlockSizeLong() * sf.getAvailableBlocksLong());
            }
        } catch (Exception ignored) {
        }
        return -1;
    }

    /**
     * Steps of 1024: 500 gives "500B", 1536 gives "1.5KB", 3145728 gives "3.0MB"; any negative
     * size gives "0B".
     */
    public static String formatFileSize(float fileS) {// convert units, take 1024 as the base
        if (fileS < 0) {
            return "0B";
        } else if (fileS < 1024) {
            return String.format(Locale.ENGLISH, "%dB", (int) fileS);
        } else if (fileS < 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.1fKB", fileS / 1024);
        } else if (fileS < 1024 * 1024 * 1024) {
            return String.format(Locale.ENGLISH, "%.1fMB", fileS / (1024 * 1024));
        } else {
            return String.format(Locale.ENGLISH, "%.1fGB", fileS / (1024 * 1024 * 1024));
        }
    }

    public static String getPreDownloadDir() {
        return (getBaseDir() + File.separator + "PreDownload");
    }

    public static String getBaseDir() {
        return (AppUtil.getAppExFilesDir() + File.separator + BgConstants.PLATFORM_TAG);
    }

    // get config file if debug or loggable config, load it
    public static void loadPreDownloadConfig() {
        // Read from <base>/PreDownload/preDownloadConfig.txt; flags can only switch modes on,
        // false never turns them off, and parse errors are printed and ignored.
        File configFile = new File(getPreDownloadDir() + File.separator + "preDownloadConfig.txt");
        if (configFile.exists()) {
            try {
                String configStr = FileUtil.readFile(configFile.getAbsolutePath());
                if (configStr != null) {
                    JSONObject configJsonObj = new JSONObject(configStr);
                    boolean debug = configJsonObj.optBoolean("debug", false);
                    boolean loggable = configJsonObj.optBoolean("loggable", false);
                    if (debug) {
                        SdkUtilBridge.setDebugMode(debug);
                    }
                    if (loggable) {
                        LogUtil.enableLog(loggable);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isGameProcessRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : manager.getRunningAppProcesses()) {
            // Needs an exact process-name match with the game package, so processes named with a
            // suffix do not count.
            if (Objects.equals(runningAppProcessInfo.processName, AppUtil.getGamePackageName())) {
                return true;
            }
        }
        return false;
    }
}
