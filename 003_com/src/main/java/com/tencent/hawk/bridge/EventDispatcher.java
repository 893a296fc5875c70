package com.tencent.hawk.bridge;

/**
 * 通过该类，向C层提供消息通知
 */
public class EventDispatcher {

    /**
     * 事件通知
     * @param msgId 消息类型
     * @param msg 消息内容
     */
    public static synchronized void dispatchEvent(int msgId, String msg){
        // Static synchronized, so native posts are serialized on the class lock.
        HawkNative.postEvent(msgId, msg);
    }
}
