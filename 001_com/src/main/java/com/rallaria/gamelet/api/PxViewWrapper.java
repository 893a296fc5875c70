/*
 * Holds the per-window state that ties a PxView to the app bound to it: id, listener, geometry,
 * window info and app id. unbindApp clears the app fields so the window can be reused.
 * setPendingNotifyFontList, called after a load completes, schedules one font list message to the
 * bound app on the main thread a second later. unbindApp also cancels that message if it is still
 * pending.
 */
package com.rallaria.gamelet.api;

import android.os.Handler;
import android.os.Looper;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.PxView;

import org.json.JSONArray;
import org.json.JSONObject;

class PxViewWrapper {
    /*
        PxViewWrapper 可以有三种状态
        1. 创建窗口完成，未绑定应用
        2. 绑定应用，表示有应用即将使用该窗口
        3. 应用使用完毕，已经解绑定，可以被复用
     */

    /**
     * 窗口 ID，非法 ID 为 -1
     */
    public int viewId = -1;

    /**
     * 对应的 View
     */
    public PxView view;

    /**
     * view 监听器
     */
    public IPxViewListener viewListener;

    /**
     * 是否由 SDK 来维护生命周期
     * <p>
     * 如果是 true，关闭时由 SDK 移除窗口。
     * 如果是 false，关闭时仅解绑应用，窗口保留。
     */
    public boolean internalMaintainView = false;

    /**
     * 窗口的 X 坐标
     */
    public int x;

    /**
     * 窗口的 Y 坐标
     */
    public int y;

    /**
     * 窗口宽度
     */
    public int width;

    /**
     * 窗口高度
     */
    public int height;

    /**
     * 启动该窗口时的窗口信息
     */
    public String windowInfo = "";

    /**
     * 将字符串的 windowInfo 转换为 JSONObject，避免每次使用都要做该操作。
     */
    public JSONObject windowInfoObj = null;

    /**
     * 被绑定的应用 ID，未绑定时为 null
     */
    public String appId;

    /**
     * 应用页面
     */
    public String appPage;

    /**
     * 延时通知字体列表
     */
    private Handler notifyFontListHandler;

    /**
     * Non-null only while a font list notice is scheduled or has already run for the current
     * binding.
     */
    private Runnable notifyFontListCallback;

    void unbindApp() {
        appId = null;
        appPage = null;
        windowInfo = "";
        windowInfoObj = null;
        if (notifyFontListHandler != null) {
            // Cancels a font list message still waiting, so it cannot reach a later app.
            notifyFontListHandler.removeCallbacks(notifyFontListCallback);
            notifyFontListHandler = null;
            notifyFontListCallback = null;
        }
    }

    /**
     * 窗口加载完成后，延时通知字体列表。
     */
    void setPendingNotifyFontList() {
        // Schedules at most one notice per binding: once created, the handler stays set after the
        // callback runs, until unbindApp clears it.
        if (notifyFontListHandler != null || appId == null) {
            return;
        }
        notifyFontListHandler = new Handler(Looper.getMainLooper());
        notifyFontListCallback = new Runnable() {
            @Override
            public void run() {
                // 已经卸载应用了
                if (appId == null) {
                    return;
                }

                try {
                    JSONObject msgObj = new JSONObject();
                    // The message sent has the shape {cmd, toAppID, args: {type: "fontList",
                    // fontList: [...]}}.
                    msgObj.put("cmd", EGameletCMD.G_SEND_MESSAGE_TO_APP.getValue());
                    msgObj.put("toAppID", appId);
                    JSONObject args = new JSONObject();
                    args.put("type", "fontList");
                    args.put("fontList", new JSONArray(GameletAPI.getFontNameList()));
                    msgObj.put("args", args);
                    OpenPlatform.SendMessageToApp(msgObj.toString());
                }
                catch (Exception e) {
                    Logger.error("notify font list failed, error: %s", e.getMessage());
                }
            }
        };
        notifyFontListHandler.postDelayed(notifyFontListCallback, 1000);
    }
}
