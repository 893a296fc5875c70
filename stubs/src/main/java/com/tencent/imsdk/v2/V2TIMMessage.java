/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), which is a native library with a server behind it.
 * See V2TIMManager for the in-memory IM service these types belong to.
 */
package com.tencent.imsdk.v2;

/** A message as the IM service delivers it (built by a test through V2TIMManager.deliverMessage). */
public class V2TIMMessage {
    private final String msgID;
    private final String sender;
    private final V2TIMOfflinePushInfo offlinePushInfo;
    /** Where the message came from (5 and 6 are sync sources); see V2TIMManagerExperimentImpl. */
    int source;
    /** The push id the server gave the message, "" for none. */
    String pushMessageID = "";

    public V2TIMMessage(String msgID, String sender, V2TIMOfflinePushInfo offlinePushInfo) {
        this.msgID = msgID;
        this.sender = sender;
        this.offlinePushInfo = offlinePushInfo;
    }

    public V2TIMMessage setSource(int source) {
        this.source = source;
        return this;
    }

    public V2TIMMessage setPushMessageID(String pushMessageID) {
        this.pushMessageID = pushMessageID;
        return this;
    }

    public String getMsgID() { return msgID; }
    public String getSender() { return sender; }
    public V2TIMOfflinePushInfo getOfflinePushInfo() { return offlinePushInfo; }

    @Override
    public String toString() {
        return "V2TIMMessage{msgID=" + msgID + ", sender=" + sender + "}";
    }
}
