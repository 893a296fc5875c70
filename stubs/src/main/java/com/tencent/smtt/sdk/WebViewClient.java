/*
 * Stand-in for the X5 SDK's client (com.tencent.smtt.sdk.WebViewClient): the page's requests come here
 * first; null lets the web view load them itself.
 */
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebViewClient {
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return null;
    }
}
