/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), which is a native library with a server behind it.
 * See V2TIMManager for the in-memory IM service these types belong to.
 */
package com.tencent.imsdk.v2;

public abstract class V2TIMSDKListener {
    public void onConnecting() {
    }

    public void onConnectSuccess() {
    }

    public void onConnectFailed(int code, String error) {
    }

    public void onKickedOffline() {
    }

    public void onUserSigExpired() {
    }

    public void onExperimentalNotify(String key, Object param) {
    }
}
