package com.tencent.slugsdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.unity3d.player.UnityPlayer;

/**
 * The in-game community page, opened by X5WebViewAdapter. Loads "url" in an X5 web view whose
 * http(s) requests are answered from the offline cache when it holds them.
 * supportedOrientations: 1 portrait, 2 landscape, anything else follows the sensor. When
 * finishShouldSendMsgToGame is set, closing the page tells the game object named by className
 * (FINISH_MSG_METHOD, with the page's url).
 */
public class X5WebViewActivity extends Activity {

    static final String FINISH_MSG_METHOD = "OnIngameCommunityClosed";

    private WebView mWebView;
    private String mClassName;
    private boolean mFinishShouldSendMsgToGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        switch (intent.getIntExtra("supportedOrientations", 0)) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
        mClassName = intent.getStringExtra("className");
        mFinishShouldSendMsgToGame = intent.getBooleanExtra("finishShouldSendMsgToGame", false);
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        String background = intent.getStringExtra("webviewBackground");
        if (background != null && !background.equals("")) {
            try {
                mWebView.setBackgroundColor(Color.parseColor(background));
            } catch (IllegalArgumentException e) {
                Log.d("X5WebViewActivity", "webviewBackground not a color: " + background);
            }
        }
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return X5WebViewOfflineCacheCore.getFilterSourceResponse(request.getUrl().toString(), X5WebViewActivity.this);
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(intent.getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        if (mFinishShouldSendMsgToGame && mClassName != null && !mClassName.equals("")) {
            UnityPlayer.UnitySendMessage(mClassName, FINISH_MSG_METHOD, getIntent().getStringExtra("url"));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
