/*
 * Maps each async result kind to a fixed int code, and fromValue turns a code back into its
 * constant by scanning values().
 */
package com.rallaria.gamelet.api;

public enum EAsyncResultType {
    // 异步操作 - 打开
    ASYNC_OPEN(30000),
    // 异步操作 - 打开小程序
    ASYNC_OPEN_APP(30001),
    // 未定义的异步操作结果类型
    ASYNC_UNDEFINED(39999);

    EAsyncResultType(int value){
        this.value = value;
    }
    public final int value;

    public int getValue(){
        return value;
    }

    public static EAsyncResultType fromValue(int value) {
        for (EAsyncResultType result: values()) {
            if (result.getValue() == value) {
                return result;
            }
        }
        // An unknown code such as 30002 throws here rather than mapping to ASYNC_UNDEFINED.
        throw new IllegalArgumentException("Invalid value: " + value);
    }
}
