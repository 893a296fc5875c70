/*
 * Stand-in for the X5 SDK's web view (com.tencent.smtt.sdk.WebView), over the system
 * android.webkit.WebView it holds: settings, loading, history and the X5 WebViewClient are passed on
 * to it, and the system view's requests reach the X5 client's shouldInterceptRequest.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView mSysWebView;
    private final WebSettings mSettings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSysWebView = new android.webkit.WebView(context);
        mSettings = new WebSettings(mSysWebView.getSettings());
        addView(mSysWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public void setWebViewClient(final WebViewClient client) {
        mSysWebView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                    final android.webkit.WebResourceRequest request) {
                WebResourceResponse r = client.shouldInterceptRequest(WebView.this, new WebResourceRequest() {
                    public Uri getUrl() { return request.getUrl(); }
                    public boolean isForMainFrame() { return request.isForMainFrame(); }
                    public String getMethod() { return request.getMethod(); }
                    public Map<String, String> getRequestHeaders() { return request.getRequestHeaders(); }
                });
                if (r == null) {
                    return null;
                }
                return new android.webkit.WebResourceResponse(r.getMimeType(), r.getEncoding(), r.getStatusCode(),
                        r.getReasonPhrase(), r.getResponseHeaders(), r.getData());
            }
        });
    }

    public void loadUrl(String url) {
        mSysWebView.loadUrl(url);
    }

    public boolean canGoBack() {
        return mSysWebView.canGoBack();
    }

    public void goBack() {
        mSysWebView.goBack();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        mSysWebView.setBackgroundColor(color);
    }

    public void destroy() {
        removeView(mSysWebView);
        mSysWebView.destroy();
    }
}
