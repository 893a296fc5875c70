package com.tencent.grobot.core;

/**
 * Result of a service call: 0 or an error code, a message, and the call's own values.
 */
public interface IServiceCallback {
    void onResult(int result, String msg, Object... params);
}
