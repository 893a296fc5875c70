/*
 * Stand-in for the Tencent IM SDK's conversation manager (see V2TIMManager): keeps the total unread count
 * and tells conversation listeners when it changes.
 */
package com.tencent.imsdk.v2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMConversationManager {
    final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();
    private volatile long totalUnread = 0;

    public void addConversationListener(V2TIMConversationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConversationListener(V2TIMConversationListener listener) {
        listeners.remove(listener);
    }

    public void getTotalUnreadMessageCount(final V2TIMValueCallback<Long> callback) {
        final long count = totalUnread;
        V2TIMManager.getInstance().post(() -> callback.onSuccess(count));
    }

    void setTotalUnreadCount(final long count) {
        totalUnread = count;
        for (final V2TIMConversationListener l : listeners) {
            V2TIMManager.getInstance().post(() -> l.onTotalUnreadMessageCountChanged(count));
        }
    }

    void reset() {
        listeners.clear();
        totalUnread = 0;
    }
}
