package com.rallaria.gamelet.api;

/**
 * 游戏相关的接口转发
 */
@SuppressWarnings("WeakerAccess")
class GameDelegate {
    /**
     * 初始化参数
     */
    private static GameletInitArgs gGameletInitArgs;
    /**
     * 原生层已注销
     */
    private static volatile boolean gDeinitialized;
    /**
     * Stored before NativeInitialize runs. While set, every notification below goes to these
     * delegates and the native handlers are skipped.
     */
    public static void initialize(GameletInitArgs gameletInitArgs) {
        gGameletInitArgs = gameletInitArgs;
        gDeinitialized = false;
        NativeInitialize();
    }

    /**
     * 到游戏的消息通知
     *
     * @param msg 消息
     */
    public static void OnSDKMessage(final String msg) {
        // Posted to the main thread. Delegate or native handler is chosen when the runnable runs,
        // not when it is posted, so one still queued after deinitialize is dropped.
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (gGameletInitArgs != null) {
                    gGameletInitArgs.OnSDKMessageDelegate(msg);
                }
                else if (!gDeinitialized) {
                    NativeOnSDKMessage(msg);
                }
            }
        });
    }

    /**
     * 提示游戏刷新用户数据
     */
    public static void OnRefreshUserData() {
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (gGameletInitArgs != null) {
                    gGameletInitArgs.OnRefreshUserDataDelegate();
                }
                else if (!gDeinitialized) {
                    NativeOnRefreshUserData();
                }
            }
        });
    }

    /**
     * 游戏视图创建。
     *
     * @param appId      应用 ID
     * @param windowInfo 窗口信息
     */
    public static void OnViewCreated(final String appId, final String windowInfo) {
        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (gGameletInitArgs != null) {
                    gGameletInitArgs.OnViewCreatedDelegate(appId, windowInfo);
                }
                else if (!gDeinitialized) {
                    NativeOnViewCreated(appId, windowInfo);
                }
            }
        });
    }

    /**
     * 窗口注销通知。
     *
     * @param appId      应用 ID
     * @param windowInfo 窗口信息，可选，为 ""
     */
    public static void OnViewAboutToDestroy(final String appId, final String windowInfo) {
        // 未绑定应用的窗口不通知
        if (appId == null) {
            return;
        }

        GameletUtil.callInMainThread(new Runnable() {
            @Override
            public void run() {
                if (gGameletInitArgs != null) {
                    gGameletInitArgs.OnViewAboutToDestroyDelegate(appId, windowInfo);
                }
                else if (!gDeinitialized) {
                    NativeOnViewAboutToDestroy(appId, windowInfo);
                }
            }
        });
    }

    /**
     * Native side is shut down before the args are cleared. Notifications still queued after this
     * are dropped instead of reaching the native handlers.
     */
    public static void deinitialize() {
        gDeinitialized = true;
        NativeDeinitialize();
        gGameletInitArgs = null;
    }

    private static native void NativeInitialize();
    private static native int  NativeOnSDKMessage(String msg);
    private static native int  NativeOnRefreshUserData();
    private static native int  NativeOnViewCreated(String appId, String windowInfo);
    private static native int  NativeOnViewAboutToDestroy(String appId, String windowInfo);
    private static native void NativeDeinitialize();
}
