package com.tencent.timpush.vivo;

/**
 * Result holder: code 0 means errorDescription carries the push token, any other code means it
 * carries error text.
 */
public class TIMPushErrorBean {

    public long errorCode;
    public String errorDescription;

    public long getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorCode(long errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
