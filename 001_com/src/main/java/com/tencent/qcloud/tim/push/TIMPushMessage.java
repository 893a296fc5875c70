/*
 * Serializable holder for a push notification's title, description, extension string and message
 * ID, with plain accessors and a toString used for logging.
 */
package com.tencent.qcloud.tim.push;

import java.io.Serializable;

public class TIMPushMessage implements Serializable {
    private String title;
    private String desc;
    private String ext;

    private String messageID;

    public String getDesc() {
        return desc;
    }

    public String getExt() {
        return ext;
    }

    public String getMessageID() {
        return messageID;
    }

    public String getTitle() {
        return title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // For example, title "Hi" and desc "Yo" with nothing else set give
        // TIMPushMessage--->title:Hi, desc:Yo, messageID:null | ext:null.
        return "TIMPushMessage--->" + "title:" + getTitle() + ", " + "desc:" + getDesc() + ", "
                + "messageID:" + getMessageID() + " | " + "ext:" + getExt();

    }
}
