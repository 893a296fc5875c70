/* Stand-in for a MiPush notification message (com.xiaomi.mipush.sdk.MiPushMessage): title, text and extras. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final String messageId;
    private final String title;
    private final String description;
    private final Map<String, String> extra;

    public MiPushMessage(String messageId, String title, String description, Map<String, String> extra) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<>(extra);
    }

    public String getMessageId() { return messageId; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public Map<String, String> getExtra() { return extra; }
}
