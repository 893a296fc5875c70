/*
 * Holds the push settings for each supported vendor: business ids, app ids, app keys, an app
 * secret, a badge class name, and an FCM channel id and sound name. Every value is a String with
 * no default, so an unset field stays null. The fields are public and each one also has a plain
 * getter and setter that do no checks, so writing a field directly and calling its setter have the
 * same effect. toString builds a one-line summary for logging from a subset of the getters.
 */
package com.tencent.qcloud.tim.push.bean;

/**
 * A mutable value object. Nothing here validates or normalises input, so empty strings, nulls and
 * duplicates across vendors are stored exactly as given.
 */
public class ConfigBean {

    /**
     * Each vendor has its own business id field. The app id, key and secret fields exist only for
     * the vendors that declare them below.
     */
    public String huaweiPushBussinessId;       // 华为推送业务id
    public String huaweiBadgeClassName;        // 华为自定义桌面短标角标类名
    public String xiaomiPushBussinessId;       // 小米推送业务id
    public String xiaomiPushAppId;               // 小米推送appid
    public String xiaomiPushAppKey;            // 小米推送appkey
    public String meizuPushBussinessId;             // 魅族推送业务id
    public String meizuPushAppId;              // 魅族推送appid
    public String meizuPushAppKey;             // 魅族推送appkey
    public String vivoPushBussinessId;         // vivo推送业务id
    public String fcmPushBussinessId;          // FCM推送业务id
    /**
     * The FCM channel id and sound name are stored apart from the FCM business id, so setting one
     * leaves the other two untouched.
     */
    public String fcmPushChannelId;            // FCM推送渠道id
    public String fcmPushChannelSoundName;     // FCM推送声音
    public String oppoPushBussinessId;         // OPPO推送业务id
    public String oppoPushAppKey;              // OPPO推送appkey
    public String oppoPushAppSecret;           // OPPO推送appsecret
    public String honorPushBussinessId;        // Honor推送业务id

    /**
     * Each getter returns its field as stored, which may be null if neither the setter nor a
     * direct write ever ran.
     */
    public String getFcmPushBussinessId() {
        return fcmPushBussinessId;
    }

    public String getFcmPushChannelId() {
        return fcmPushChannelId;
    }

    public String getFcmPushChannelSoundName() {
        return fcmPushChannelSoundName;
    }

    public String getHonorPushBussinessId() {
        return honorPushBussinessId;
    }

    public String getHuaweiBadgeClassName() {
        return huaweiBadgeClassName;
    }

    public String getHuaweiPushBussinessId() {
        return huaweiPushBussinessId;
    }

    public String getMeizuPushAppId() {
        return meizuPushAppId;
    }

    public String getMeizuPushAppKey() {
        return meizuPushAppKey;
    }

    public String getMeizuPushBussinessId() {
        return meizuPushBussinessId;
    }

    public String getOppoPushAppKey() {
        return oppoPushAppKey;
    }

    public String getOppoPushAppSecret() {
        return oppoPushAppSecret;
    }

    public String getOppoPushBussinessId() {
        return oppoPushBussinessId;
    }

    public String getVivoPushBussinessId() {
        return vivoPushBussinessId;
    }

    public String getXiaomiPushAppId() {
        return xiaomiPushAppId;
    }

    public String getXiaomiPushAppKey() {
        return xiaomiPushAppKey;
    }

    public String getXiaomiPushBussinessId() {
        return xiaomiPushBussinessId;
    }

    /**
     * Each setter overwrites its field, including with null. It has the same effect as assigning
     * the public field directly.
     */
    public void setFcmPushBussinessId(String fcmPushBussinessId) {
        this.fcmPushBussinessId = fcmPushBussinessId;
    }

    public void setFcmPushChannelId(String fcmPushChannelId) {
        this.fcmPushChannelId = fcmPushChannelId;
    }

    public void setFcmPushChannelSoundName(String fcmPushChannelSoundName) {
        this.fcmPushChannelSoundName = fcmPushChannelSoundName;
    }

    public void setHonorPushBussinessId(String honorPushBussinessId) {
        this.honorPushBussinessId = honorPushBussinessId;
    }

    public void setHuaweiBadgeClassName(String huaweiBadgeClassName) {
        this.huaweiBadgeClassName = huaweiBadgeClassName;
    }

    public void setHuaweiPushBussinessId(String huaweiPushBussinessId) {
        this.huaweiPushBussinessId = huaweiPushBussinessId;
    }

    public void setMeizuPushAppId(String meizuPushAppId) {
        this.meizuPushAppId = meizuPushAppId;
    }

    public void setMeizuPushAppKey(String meizuPushAppKey) {
        this.meizuPushAppKey = meizuPushAppKey;
    }

    public void setMeizuPushBussinessId(String meizuPushBussinessId) {
        this.meizuPushBussinessId = meizuPushBussinessId;
    }

    public void setOppoPushAppKey(String oppoPushAppKey) {
        this.oppoPushAppKey = oppoPushAppKey;
    }

    public void setOppoPushAppSecret(String oppoPushAppSecret) {
        this.oppoPushAppSecret = oppoPushAppSecret;
    }

    public void setOppoPushBussinessId(String oppoPushBussinessId) {
        this.oppoPushBussinessId = oppoPushBussinessId;
    }

    public void setVivoPushBussinessId(String vivoPushBussinessId) {
        this.vivoPushBussinessId = vivoPushBussinessId;
    }

    public void setXiaomiPushAppId(String xiaomiPushAppId) {
        this.xiaomiPushAppId = xiaomiPushAppId;
    }

    public void setXiaomiPushAppKey(String xiaomiPushAppKey) {
        this.xiaomiPushAppKey = xiaomiPushAppKey;
    }

    public void setXiaomiPushBussinessId(String xiaomiPushBussinessId) {
        this.xiaomiPushBussinessId = xiaomiPushBussinessId;
    }

    /**
     * The summary lists only the business ids, the badge class name and the two FCM channel
     * settings. The app ids, app keys and app secret fields are not included.
     */
    @Override
    public String toString() {
        // Plain string concatenation turns an unset field into the text "null". For example, if
        // only huaweiPushBussinessId is "a", the summary starts
        // "ConfigBean--->huaweiPushBussinessId:a, huaweiBadgeClassName:null".
        return "ConfigBean--->" + "huaweiPushBussinessId:" + getHuaweiPushBussinessId()
                + ", huaweiBadgeClassName:" + getHuaweiBadgeClassName()
                + ", xiaomiPushBussinessId:" + getXiaomiPushBussinessId()
                + ", meizuPushBussinessId:" + getMeizuPushBussinessId()
                + ", vivoPushBussinessId:" + getVivoPushBussinessId()
                + ", fcmPushBussinessId:" + getFcmPushBussinessId()
                + ", fcmPushChannelId:" + getFcmPushChannelId()
                + ", fcmPushChannelSoundName:" + getFcmPushChannelSoundName()
                + ", oppoPushBussinessId:" + getOppoPushBussinessId()
                + ", honorPushBussinessId:" + getHonorPushBussinessId();
    }
}
