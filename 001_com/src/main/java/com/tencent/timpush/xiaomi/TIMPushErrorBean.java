package com.tencent.timpush.xiaomi;

public class TIMPushErrorBean {
  public long   errorCode;
  public String errorDescription;

  public long getErrorCode() {
    return errorCode;
  }
  public String getErrorDescription() {
    return errorDescription;
  }
  public void setErrorCode(long code) {
    this.errorCode = code;
  }
  public void setErrorDescription(String description) {
    this.errorDescription = description;
  }
}
