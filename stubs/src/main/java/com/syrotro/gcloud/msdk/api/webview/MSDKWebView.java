/*
 * Stand-in for MSDK's web view API (com.syrotro.gcloud.msdk.api.webview.MSDKWebView): records each page it is
 * asked to open ({url, screenType, isFullScreen, isUseURLEncode, extraJson, isBrowser}); no page is shown.
 */
package com.syrotro.gcloud.msdk.api.webview;

import java.util.ArrayList;
import java.util.List;

public class MSDKWebView {
    public static final List<Object[]> opened = new ArrayList<>();

    public static void openUrl(String url, int screenType, boolean isFullScreen, boolean isUseURLEncode, String extraJson, boolean isBrowser) {
        opened.add(new Object[] {url, screenType, isFullScreen, isUseURLEncode, extraJson, isBrowser});
    }

    /** MSDK adds its login ticket to the URL; without a login there is nothing to add, so the URL comes back as given. */
    public static String getEncodeUrl(String url) {
        return url;
    }
}
