/*
 * Stand-in for the GPM/PerfSight agent (com.tencent.gcloud.gpm.portal.GPMAgent). Every call is recorded in
 * `calls` as "name:arg1,arg2,..."; values asked of it are computed from what it was told (the defined device
 * class, the context it was initialised with) or read from the device (free storage).
 */
package com.tencent.gcloud.gpm.portal;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GPMAgent {
    private static final GPMAgent sInstance = new GPMAgent();
    public static final List<String> calls = new ArrayList<>();
    private Context mContext = null;
    private int mDeviceClass = 0;

    public static GPMAgent getInstance() {
        return sInstance;
    }

    private static synchronized void rec(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append(':');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ",").append(args[i]);
        }
        calls.add(sb.toString());
    }

    public static synchronized boolean wasCalled(String name) {
        for (String c : calls) {
            if (c.startsWith(name + ":")) return true;
        }
        return false;
    }

    public static void startUpFinish() { rec("startUpFinish"); }
    public static void SetPerfSightUploadURL(String url) { rec("SetPerfSightUploadURL", url); }

    public String getSDKVersion() { rec("getSDKVersion"); return "stand-in"; }

    public int initContext(Context context, String gameId, String channel, boolean testMode, int thirdSDKInType) {
        rec("initContext", gameId, channel, testMode, thirdSDKInType);
        if (context == null) return -1;
        mContext = context;
        return 0;
    }

    public void disableDomCDNDomain() { rec("disableDomCDNDomain"); }
    public void syncServerTime(long serverTime) { rec("syncServerTime", serverTime); }
    public void setOpenId(String openId) { rec("setOpenId", openId); }
    public void markLevelLoad(String levelId) { rec("markLevelLoad", levelId); }
    public void markLevelLoadCompleted() { rec("markLevelLoadCompleted"); }
    public void markLevelFin() { rec("markLevelFin"); }
    public void saveGpuInfo(String info) { rec("saveGpuInfo", info); }
    public void beginExtTag(String tag) { rec("beginExtTag", tag); }
    public void endExtTag(String tag) { rec("endExtTag", tag); }
    public void beginTag(String tag) { rec("beginTag", tag); }
    public void endTag() { rec("endTag"); }

    public int checkDCLSByQccSync(String name, String value, String defaultValue) { rec("checkDCLSByQccSync", name, value); return mDeviceClass; }
    public int checkDCLSByString(String name, String value, String qcc, String defaultValue) { rec("checkDCLSByString", name, value); return mDeviceClass; }
    public int checkDCLSByQcc(String name, String value, String defaultValue) { rec("checkDCLSByQcc", name, value); return mDeviceClass; }

    public void setEngineMetaInfo(int engineType, String engineVer, int engineVerCode, String renderingType, String renderingDriverVer,
                                  String language, int cpuCoreFreqKHz, int cpuCoreRealFreqKHz, int devicePixelRatioX1000,
                                  int virtualMemoryMB, int devicePhysicalMemoryMB) {
        rec("setEngineMetaInfo", engineType, engineVer, renderingType, language);
    }

    public void setQulaity(int type, int value) { rec("setQulaity", type, value); }
    public void postEvent(int type, String message) { rec("postEvent", type, message); }
    public void postEvent(String category, Map<String, String> map) { rec("postEvent", category, map); }
    public void setVersionIden(String version) { rec("setVersionIden", version); }
    public void postCoordinates(float x, float y, float nx1, float ny1, float nx2, float ny2) { rec("postCoordinates", x, y); }
    public void linkStepEventSession(String name) { rec("linkStepEventSession", name); }

    public void postStepEvent(String category, int index, int total, int subIndex, String subName, String msg, boolean isEnd, boolean isSuccess) {
        rec("postStepEvent", category, index, total, subIndex, subName, msg, isEnd, isSuccess);
    }

    public void setDefinedDeviceClass(int level) { rec("setDefinedDeviceClass", level); mDeviceClass = level; }
    public void setTargetFramerate(int framerate) { rec("setTargetFramerate", framerate); }
    public String getErrorMsg(int errorCode) { rec("getErrorMsg", errorCode); return "error " + errorCode; }
    public void setServerInfo(String key, String value) { rec("setServerInfo", key, value); }
    public void detectInTimeout() { rec("detectInTimeout"); }
    public void addCustomParamsInGame(Map<String, String> map) { rec("addCustomParamsInGame", map); }
    public void addCustomParamsInStepEvent(String category, Map<String, String> map) { rec("addCustomParamsInStepEvent", category, map); }

    public int getDiskStorageAvailableSizeInKiB() {
        rec("getDiskStorageAvailableSizeInKiB");
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return (int) Math.min(Integer.MAX_VALUE, fs.getAvailableBytes() / 1024);
    }

    public int getApmInfo(int type, boolean isResetPkgCount) { rec("getApmInfo", type, isResetPkgCount); return 0; }

    public String getSDKDefinedDeviceID() {
        rec("getSDKDefinedDeviceID");
        return mContext == null ? "" : UUID.nameUUIDFromBytes(mContext.getPackageName().getBytes()).toString();
    }

    public void enableApmStepEvent() { rec("enableApmStepEvent"); }
}
