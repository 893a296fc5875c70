package com.tencent.qcloud.tim.push;

/**
 * Push events for the app: a message received online, a message revoked, a notification tapped
 * (with its ext). Each does nothing unless overridden.
 */
public abstract class TIMPushListener {
    public void onRecvPushMessage(TIMPushMessage message) {
    }

    public void onRevokePushMessage(String messageID) {
    }

    public void onNotificationClicked(String ext) {
    }
}
