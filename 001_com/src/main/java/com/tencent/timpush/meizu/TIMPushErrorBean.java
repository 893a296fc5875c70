package com.tencent.timpush.meizu;

/**
 * Result holder: code 0 means errorMessage carries the push token, any other code means it
 * carries error text.
 */
public class TIMPushErrorBean {
    public long errorCode;
    public String errorMessage;

    public long getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
