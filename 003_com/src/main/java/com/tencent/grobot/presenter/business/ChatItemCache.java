/*
 * Keeps the chat nodes in memory in the order they were added. Single adds always append. Batch
 * adds first drop old entries once the list holds more than MAX_SIZE items. Every method treats a
 * null list as empty.
 */
package com.tencent.grobot.presenter.business;

import com.tencent.grobot.common.model.BaseNode;

import java.util.ArrayList;

public class ChatItemCache {
    private static final int MAX_SIZE = 100;
    private ArrayList<BaseNode> chatItems = new ArrayList<BaseNode>();

    public ArrayList<BaseNode> getChatItems() {
        return chatItems;
    }

    public int addChatItem(BaseNode item) {
        if (chatItems != null && item != null) {
            chatItems.add(item);
        }
        return getSize();
    }

    public void addChatItems(ArrayList<BaseNode> items) {
        if (chatItems != null && items != null && items.size() > 0) {
            // Trimming only starts above MAX_SIZE and removes as many oldest items as the batch
            // holds. For example, 120 items plus a batch of 30 removes 30 and ends at 120.
            if (getSize() > MAX_SIZE) {
                int i = 0;
                int size = items.size() < getSize() ? items.size() : getSize();
                // drop the oldest entries to make room for the new batch
                for (i = 0; i < size; i++) {
                    chatItems.remove(0);
                }
            }
            chatItems.addAll(items);
        }
    }

    public int getSize() {
        return chatItems == null ? 0 : chatItems.size();
    }

    public void clear() {
        if (getSize() > 0) {
            chatItems.clear();
        }
    }
}
