package com.tencent.grobot.presenter.business.callback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 回调管理：注册、取消注册、广播。可在多个线程中同时使用
 */
public class CallbackHelper<T> {

    private final CopyOnWriteArrayList<T> callbacks = new CopyOnWriteArrayList<>();

    public interface Caller<T> {
        void call(T item);
    }

    public void register(T cb) {
        if (cb != null) {
            callbacks.addIfAbsent(cb);
        }
    }

    public void unregister(T cb) {
        callbacks.remove(cb);
    }

    /** 在当前线程中依次回调每个已注册对象 */
    public void broadcast(Caller<T> caller) {
        for (T cb : callbacks) {
            caller.call(cb);
        }
    }
}
