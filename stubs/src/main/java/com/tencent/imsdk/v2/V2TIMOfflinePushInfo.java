/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), which is a native library with a server behind it.
 * See V2TIMManager for the in-memory IM service these types belong to.
 */
package com.tencent.imsdk.v2;

/** The push part of a message: what a notification for it shows. */
public class V2TIMOfflinePushInfo {
    private String title;
    private String desc;
    private byte[] ext;
    private boolean disablePush;
    private String androidSound;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public byte[] getExt() { return ext; }
    public void setExt(byte[] ext) { this.ext = ext; }
    public boolean isDisablePush() { return disablePush; }
    public void disablePush(boolean disable) { this.disablePush = disable; }
    public String getAndroidSound() { return androidSound; }
    public void setAndroidSound(String sound) { this.androidSound = sound; }
}
