/*
 * Stand-in for the X5 SDK's settings (com.tencent.smtt.sdk.WebSettings), passed on to the system web
 * view's settings.
 */
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings mSys;

    WebSettings(android.webkit.WebSettings sys) {
        mSys = sys;
    }

    public void setJavaScriptEnabled(boolean flag) {
        mSys.setJavaScriptEnabled(flag);
    }

    public void setDomStorageEnabled(boolean flag) {
        mSys.setDomStorageEnabled(flag);
    }
}
