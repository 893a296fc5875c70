/*
 * Stand-in for the Gamelet open platform's native side (libGameletAPI behind com.rallaria.gamelet.api.OpenPlatform),
 * as a Robolectric shadow. It keeps the config (0 for JSON text, -1 otherwise), the cache path, the initialised
 * and JS-SDK state, the apps opened (CloseApp of an app not open answers AppIdNotFound, 0x3000), and records every
 * other call in `calls`. The VFS calls read the real file system. deliverToEntry plays the JS SDK messaging the
 * entry (GameletAPI.OnMessageToEntryDelegate), as the native side does.
 */
package com.rallaria.gamelet.api;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(OpenPlatform.class)
public class ShadowOpenPlatform {
    public static String config = null;
    public static String cachePath = null;
    public static boolean initialized = false;
    public static String[] jsSdk = null;
    /** appId -> page, in the order opened. */
    public static final Map<String, String> openApps = new LinkedHashMap<>();
    /** Every other call as {name, args...}. */
    public static final List<String[]> calls = new ArrayList<>();

    @Implementation
    protected static int NativeSetConfig(String text) {
        try {
            new JSONObject(text);
        } catch (Exception e) {
            return -1;
        }
        config = text;
        return 0;
    }

    @Implementation protected static void NativeSetCachePath(String path) { cachePath = path; }
    @Implementation protected static void NativeInitialize() { initialized = true; }

    @Implementation
    protected static void NativeDeinitialize() {
        initialized = false;
        jsSdk = null;
        openApps.clear();
    }

    @Implementation protected static void NativeOpenJsSdk(int eventId, String eventData) { jsSdk = new String[] {String.valueOf(eventId), eventData}; }
    @Implementation protected static void NativeCloseJsSdk() { jsSdk = null; }

    @Implementation
    protected static int NativeOpenApp(String appId, String appPage) {
        openApps.put(appId, appPage);
        return 0;
    }

    @Implementation
    protected static int NativeCloseApp(String appId) {
        return openApps.remove(appId) != null ? 0 : 0x3000;
    }

    private static void rec(String... call) { calls.add(call); }

    @Implementation protected static void NativeReportScriptError(String error) { rec("ReportScriptError", error); }
    @Implementation protected static void NativeReportScriptErrorWithAppInfo(String error, String appId, String appVersion) { rec("ReportScriptErrorWithAppInfo", error, appId, appVersion); }
    @Implementation protected static void NativeSendMessageToApp(String msg) { rec("SendMessageToApp", msg); }
    @Implementation protected static void NativeRefreshUserData(String data) { rec("RefreshUserData", data); }
    @Implementation protected static void NativeSetEntryInfo(String info) { rec("SetEntryInfo", info); }
    @Implementation protected static void NativeInformWindowLoaded(int viewId, String eventData, boolean suc) { rec("InformWindowLoaded", String.valueOf(viewId), eventData, String.valueOf(suc)); }
    @Implementation protected static void NativeInformWindowMessage(int viewId, String msg) { rec("InformWindowMessage", String.valueOf(viewId), msg); }
    @Implementation protected static void NativeInformWindowClosed(int viewId) { rec("InformWindowClosed", String.valueOf(viewId)); }
    @Implementation protected static void NativeInformWindowOpenRequest(int viewId, String url, String target, String features, boolean userGesture) { rec("InformWindowOpenRequest", String.valueOf(viewId), url, target); }

    @Implementation protected static boolean NativeVFSFileExist(String path) { return new File(path).isFile(); }
    @Implementation protected static long NativeVFSGetFileSize(String path) { return new File(path).length(); }

    @Implementation
    protected static byte[] NativeVFSReadFile(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected static int NativeUnzipFileToPath(String srcZipPath, String descFolderPath) {
        rec("UnzipFileToPath", srcZipPath, descFolderPath);
        return new File(srcZipPath).isFile() ? 0 : -1;
    }

    /** The JS SDK sends the entry a message (a JSON object with "cmd"); returns the entry's answer. */
    public static int deliverToEntry(String msg) {
        return ReflectionHelpers.callStaticMethod(GameletAPI.class, "OnMessageToEntryDelegate", ClassParameter.from(String.class, msg));
    }

    @Resetter
    public static void reset() {
        config = null;
        cachePath = null;
        initialized = false;
        jsSdk = null;
        openApps.clear();
        calls.clear();
    }
}
