package com.tencent.qcloud.tim.push.config;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qcloud.tim.push.bean.ConfigBean;

/**
 * Process-wide push settings and state. Defaults: native platform (1), no scene (0), unregistered
 * status (-1), auto register on, permission request on, foreground notifications by scene (-1), no
 * custom badge (-1), backup channels off, an empty vendor config.
 */
public class TIMPushConfig {
    private static final TIMPushConfig INSTANCE = new TIMPushConfig();

    private Context context;
    private int pushChannelId = 0;
    private long runningPlatform = 1L;
    private int runningScene = 0;
    private String runningUserId = "";
    private int pushStatus = -1;
    private boolean autoRegisterPush = true;
    private boolean requestPostNotificationPermission = true;
    private int postNotificationInForeground = -1;
    private int customBadgeNumber = -1;
    private boolean notificationPermissionDenied = false;
    private ConfigBean registerConfigBean = new ConfigBean();
    private String readJsonVersion = "";
    private boolean backupChannelsEnabled = false;

    public static TIMPushConfig getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public int getPushChannelId() {
        return pushChannelId;
    }

    public void setPushChannelId(int pushChannelId) {
        this.pushChannelId = pushChannelId;
    }

    public long getRunningPlatform() {
        return runningPlatform;
    }

    public void setRunningPlatform(long runningPlatform) {
        this.runningPlatform = runningPlatform;
    }

    public int getRunningScene() {
        return runningScene;
    }

    /**
     * The scene (2 IM login, 4 appKey login) and the user it was entered for.
     */
    public void setRunningScene(int runningScene, String userId) {
        this.runningScene = runningScene;
        this.runningUserId = userId;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }

    public boolean getAutoRegisterPush() {
        return autoRegisterPush;
    }

    public void setAutoRegisterPush(boolean autoRegisterPush) {
        this.autoRegisterPush = autoRegisterPush;
    }

    public void enableRequestPostNotificationPermission(boolean enable) {
        this.requestPostNotificationPermission = enable;
    }

    public boolean canRequestPostNotificationPermission() {
        return requestPostNotificationPermission;
    }

    /**
     * 0 never, 1 always, -1 decided by the running scene.
     */
    public void enablePostNotificationInForeground(int value) {
        this.postNotificationInForeground = value;
    }

    public int canPostNotificationInForeground() {
        return postNotificationInForeground;
    }

    public int getCustomBadgeNumber() {
        return customBadgeNumber;
    }

    public void setCustomBadgeNumber(int customBadgeNumber) {
        this.customBadgeNumber = customBadgeNumber;
    }

    /**
     * The FCM channel rings with its own sound when the config names one.
     */
    public boolean getEnableFCMPrivateRing() {
        return !TextUtils.isEmpty(registerConfigBean.getFcmPushChannelSoundName());
    }

    public boolean getNotificationPermissionDenied() {
        return notificationPermissionDenied;
    }

    public void setNotificationPermissionDenied(boolean denied) {
        this.notificationPermissionDenied = denied;
    }

    public ConfigBean getRegisterConfigBean() {
        return registerConfigBean;
    }

    public void setRegisterConfigBean(ConfigBean bean) {
        this.registerConfigBean = bean == null ? new ConfigBean() : bean;
    }

    public void setReadJsonVersion(String version) {
        this.readJsonVersion = version;
    }

    public String getReadJsonVersion() {
        return readJsonVersion;
    }

    public boolean isBackupChannelsEnabled() {
        return backupChannelsEnabled;
    }

    public void enableBackupChannels(boolean enable) {
        this.backupChannelsEnabled = enable;
    }
}
