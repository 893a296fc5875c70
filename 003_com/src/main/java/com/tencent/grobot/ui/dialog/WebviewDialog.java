package com.tencent.grobot.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.grobot.R;

/**
 * A web page over the chat (the system WebView: there is no X5 core). Style 1 is full screen,
 * style 2 the smaller simulator window.
 */
public class WebviewDialog extends SafeDialog {

    private WebView webView;
    private int intervalType;

    public WebviewDialog(@NonNull Context context, int intervalType) {
        super(context);
        this.intervalType = intervalType;
    }

    @Override
    protected void initView() {
        Window window = getWindow();
        window.setContentView(R.layout.dialog_webview);
        webView = (WebView) window.findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    public void setStyle(int style) {
        setFullScreen(style == 1);
    }

    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
        showCustomDialog();
    }

    @Override
    protected void destoryView() {
        if (webView != null) {
            webView.stopLoading();
        }
    }
}
