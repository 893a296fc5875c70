package com.tencent.grobot.core;

/**
 * NetworkService result: on 0, params[0] is the response body bytes.
 */
public interface NetworkCallback extends IServiceCallback {
}
