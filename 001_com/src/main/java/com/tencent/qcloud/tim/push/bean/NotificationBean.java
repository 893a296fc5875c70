package com.tencent.qcloud.tim.push.bean;

import android.text.TextUtils;

import java.util.Map;

/**
 * One notification to show: the push data it came from and what the notification displays.
 */
public class NotificationBean {
    private Map<String, String> pushMessage;
    private String title;
    private String content;
    private String channelId;
    private String smallIcon;
    private String soundName;
    private String bigPicture;
    private String ext;
    private int action;
    private boolean onlineMessage;
    private String clickExt;
    private int notificationUIId;

    public Map<String, String> getPushMessage() { return pushMessage; }
    public void setPushMessage(Map<String, String> pushMessage) { this.pushMessage = pushMessage; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getChannelId() { return channelId; }
    public void setChannelId(String channelId) { this.channelId = channelId; }

    /**
     * The channel name the push data gives ("IMChannelName"), else null.
     */
    public String getChannelName() {
        return pushMessage == null ? null : pushMessage.get("IMChannelName");
    }

    public String getSmallIcon() { return smallIcon; }
    public void setSmallIcon(String smallIcon) { this.smallIcon = smallIcon; }
    public String getSoundName() { return soundName; }
    public void setSoundName(String soundName) { this.soundName = soundName; }
    public String getBigPicture() { return bigPicture; }
    public void setBigPicture(String bigPicture) { this.bigPicture = bigPicture; }

    public boolean hasBigPicture() {
        return !TextUtils.isEmpty(bigPicture);
    }

    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public int getAction() { return action; }
    public void setAction(int action) { this.action = action; }
    public boolean isOnlineMessage() { return onlineMessage; }
    public void setOnlineMessage(boolean onlineMessage) { this.onlineMessage = onlineMessage; }
    public String getClickExt() { return clickExt; }
    public void setClickExt(String clickExt) { this.clickExt = clickExt; }
    public int getNotificationUIId() { return notificationUIId; }
    public void setNotificationUIId(int notificationUIId) { this.notificationUIId = notificationUIId; }
}
