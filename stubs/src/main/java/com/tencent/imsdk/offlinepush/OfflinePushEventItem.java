/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), which is a native library with a server behind it.
 * See V2TIMManager for the in-memory IM service these types belong to.
 */
package com.tencent.imsdk.offlinepush;

/** One offline push event (a push received or clicked) to report. */
public class OfflinePushEventItem {
    private int id;
    private String pushId;
    private long eventTime;
    private int eventType;
    private int status;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getPushId() { return pushId; }
    public void setPushId(String pushId) { this.pushId = pushId; }
    public long getEventTime() { return eventTime; }
    public void setEventTime(long eventTime) { this.eventTime = eventTime; }
    public int getEventType() { return eventType; }
    public void setEventType(int eventType) { this.eventType = eventType; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
