/*
 * Stand-in for the Tencent IM SDK's offline push manager (see V2TIMManager): keeps what the device told the
 * IM server - its push token config (null after unregistering), foreground or background, and the badge
 * count sent with background. Needs a logged-in user, like the server does.
 */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {
    private volatile V2TIMOfflinePushConfig config;
    private volatile boolean configSet;
    private volatile Boolean foreground;
    private volatile int backgroundUnread = -1;

    public void setOfflinePushConfig(final V2TIMOfflinePushConfig config, final V2TIMCallback callback) {
        if (!check(callback)) {
            return;
        }
        this.config = config;
        this.configSet = true;
        V2TIMManager.getInstance().post(() -> callback.onSuccess());
    }

    public void doForeground(final V2TIMCallback callback) {
        if (!check(callback)) {
            return;
        }
        foreground = true;
        V2TIMManager.getInstance().post(() -> callback.onSuccess());
    }

    public void doBackground(int unreadCount, final V2TIMCallback callback) {
        if (!check(callback)) {
            return;
        }
        foreground = false;
        backgroundUnread = unreadCount;
        V2TIMManager.getInstance().post(() -> callback.onSuccess());
    }

    private boolean check(final V2TIMCallback callback) {
        if (V2TIMManager.getInstance().getLoginStatus() != V2TIMManager.V2TIM_STATUS_LOGINED) {
            V2TIMManager.getInstance().post(() -> callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in"));
            return false;
        }
        return true;
    }

    /** The config last set (null once unregistered). */
    public V2TIMOfflinePushConfig getConfig() {
        return config;
    }

    public boolean isConfigSet() {
        return configSet;
    }

    /** null until the device reported either state. */
    public Boolean getForeground() {
        return foreground;
    }

    public int getBackgroundUnread() {
        return backgroundUnread;
    }

    void reset() {
        config = null;
        configSet = false;
        foreground = null;
        backgroundUnread = -1;
    }
}
