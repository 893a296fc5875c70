/*
 * Stand-in for the X5 SDK's request type (com.tencent.smtt.export.external.interfaces.WebResourceRequest):
 * a request the page makes, as a WebViewClient sees it.
 */
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest {
    Uri getUrl();

    boolean isForMainFrame();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
