/*
 * Gives Java code a static entry point for each native platform function: configuration, JS SDK
 * and app open or close, window event notices, error reports, virtual file reads and unzipping.
 * Each method hands its arguments unchanged to its native counterpart and returns that result as
 * it comes. PxViewListenerImpl uses the InformWindow methods and error reporting to forward view
 * events, and PxViewWrapper sends its font list message through SendMessageToApp.
 */
package com.rallaria.gamelet.api;

@SuppressWarnings({"ResultOfMethodCallIgnored"})
class OpenPlatform {
    // Returns the native result code unchanged to the caller.
    public static int SetConfig(String config) {
        return NativeSetConfig(config);
    }

    public static void SetCachePath(String cachePath) {
        NativeSetCachePath(cachePath);
    }

    public static void ReportScriptError(String error) {
        NativeReportScriptError(error);
    }

    // PxViewListenerImpl calls this with an empty appVersion when the window info lacks one.
    public static void ReportScriptErrorWithAppInfo(String error, String appId, String appVersion) {
        NativeReportScriptErrorWithAppInfo(error, appId, appVersion);
    }

    public static void Initialize() {
        NativeInitialize();
    }

    public static void Deinitialize() {
        NativeDeinitialize();
    }

    public static void OpenJsSdk(int eventId, String eventData) {
        NativeOpenJsSdk(eventId, eventData);
    }

    public static void CloseJsSdk() {
        NativeCloseJsSdk();
    }

    // The int from the native open call is returned without interpretation; CloseApp does the
    // same.
    public static int OpenApp(String appId, String appPage) {
        return NativeOpenApp(appId, appPage);
    }

    public static int CloseApp(String appId) {
        return NativeCloseApp(appId);
    }

    // msg is a JSON string; PxViewWrapper builds one with cmd, toAppID and args fields.
    public static void SendMessageToApp(String msg) {
        NativeSendMessageToApp(msg);
    }

    public static void RefreshUserData(String appId) {
        NativeRefreshUserData(appId);
    }

    public static void SetEntryInfo(String entryInfo) {
        NativeSetEntryInfo(entryInfo);
    }

    // suc is computed by the caller; PxViewListenerImpl passes true only for load code 0.
    public static void InformWindowLoaded(int viewId, String eventData, boolean suc) {
        NativeInformWindowLoaded(viewId, eventData, suc);
    }

    // viewId is the PxViewWrapper id of the window the message came from.
    public static void InformWindowMessage(int viewId, String msg) {
        NativeInformWindowMessage(viewId, msg);
    }

    public static void InformWindowClosed(int viewId) {
        NativeInformWindowClosed(viewId);
    }

    // Forwards a window's request to open a URL, with its target, features and user-gesture flag,
    // to native code.
    public static void InformWindowOpenRequest(int viewId, String url, String target, String features, boolean userGesture) {
        NativeInformWindowOpenRequest(viewId, url, target, features, userGesture);
    }

    // The VFS methods read through the native virtual file system by path and return its answer as
    // is.
    public static boolean VFSFileExist(String path) {
        return NativeVFSFileExist(path);
    }

    public static long VFSGetFileSize(String path) {
        return NativeVFSGetFileSize(path);
    }

    public static byte[] VFSReadFile(String path) {
        return NativeVFSReadFile(path);
    }

    /**
     * 解压一个 zip 文件到指定目录。
     *
     * @param srcZipPath     zip 文件路径
     * @param descFolderPath 解压目标文件夹
     * @return 结果码
     */
    public static int UnzipFileToPath(String srcZipPath, String descFolderPath) {
        return NativeUnzipFileToPath(srcZipPath, descFolderPath);
    }

    private static native int NativeSetConfig(String config);
    private static native void NativeSetCachePath(String cachePath);
    private static native void NativeReportScriptError(String error);
    private static native void NativeReportScriptErrorWithAppInfo(String error, String appId, String appVersion);
    private static native void NativeInitialize();
    private static native void NativeDeinitialize();
    private static native void NativeOpenJsSdk(int eventId, String eventData);
    private static native void NativeCloseJsSdk();
    private static native int NativeOpenApp(String appId, String appPage);
    private static native int NativeCloseApp(String appId);
    private static native void NativeSendMessageToApp(String msg);
    private static native void NativeRefreshUserData(String windowInfo);
    private static native void NativeSetEntryInfo(String tag);
    private static native void NativeInformWindowLoaded(int viewId, String eventData, boolean suc);
    private static native void NativeInformWindowMessage(int viewId, String msg);
    private static native void NativeInformWindowClosed(int viewId);
    private static native void NativeInformWindowOpenRequest(int viewId, String url, String target, String features, boolean userGesture);
    private static native boolean NativeVFSFileExist(String path);
    private static native long NativeVFSGetFileSize(String path);
    private static native byte[] NativeVFSReadFile(String path);
    private static native int NativeUnzipFileToPath(String srcZipPath, String descFolderPath);
}
