package com.tencent.qcloud.tim.push.interfaces;

/**
 * IM events the push module follows: the total unread count.
 */
public interface IMEventListener {
    void onTotalUnreadMessageCountChanged(long totalUnreadCount);
}
