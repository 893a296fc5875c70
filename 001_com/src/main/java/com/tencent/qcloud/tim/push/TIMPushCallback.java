package com.tencent.qcloud.tim.push;

/**
 * Result of a push call: onSuccess with the call's data, or onError with a code, a message and
 * data. Both do nothing unless overridden.
 */
public class TIMPushCallback<T> {
    public void onSuccess(T data) {
    }

    public void onError(int errCode, String errMsg, T data) {
    }
}
