/*
 * Carries one push registration result: the adapters set errorCode 0 with the registration ID in
 * errorDescription on success, or an error code with a message otherwise.
 */
package com.tencent.timpush.oppo;

public class TIMPushErrorBean {
    public long errorCode;
    public String errorDescription;

    public TIMPushErrorBean() {
    }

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
