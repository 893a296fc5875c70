package com.tencent.slugsdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.LoginRet;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class X5WebViewActivityTest {

    private static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void communityOpensWithExtrasAndServesCachedFiles() throws Exception {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        WGPlatform.Initialized(game, null);
        LoginRet login = new LoginRet();
        login.platform = 2;
        WGPlatform.loginFinished(login);

        X5WebViewAdapter.openIngameCommunityByUrl(game, "https://community.example/home?x=1", 2, "qq1", "wx1", "Bridge", true, "#112233");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(X5WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://community.example/home?x=1", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("isWXInstalled", false));
        assertEquals(2, intent.getIntExtra("platform", -1));
        assertEquals(2, intent.getIntExtra("supportedOrientations", 0));
        assertEquals("qq1", intent.getStringExtra("qqAppid"));
        assertEquals("wx1", intent.getStringExtra("wxAppid"));
        assertEquals("Bridge", intent.getStringExtra("className"));
        assertTrue(intent.getBooleanExtra("finishShouldSendMsgToGame", false));
        assertEquals("#112233", intent.getStringExtra("webviewBackground"));

        // A cached file for the page: the config map and the file under its md5 name.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ingameOfflinePackage");
        dir.mkdirs();
        Files.write(new File(dir, "cacheConfig.hashmap").toPath(), new byte[0]);
        String cssUrl = "https://community.example/s/main.css";
        Files.write(new File(dir, X5WebViewOfflineCacheTest.md5(cssUrl.getBytes()) + "_main.css").toPath(), "p{}".getBytes(StandardCharsets.UTF_8));

        ActivityController<X5WebViewActivity> c = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup();
        X5WebViewActivity page = c.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        ViewGroup x5 = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        android.webkit.WebView sys = (android.webkit.WebView) x5.getChildAt(0);
        assertEquals("https://community.example/home?x=1", shadowOf(sys).getLastLoadedUrl());
        WebResourceResponse css = shadowOf(sys).getWebViewClient().shouldInterceptRequest(sys, get(cssUrl + "?v=3"));
        assertEquals("text/css", css.getMimeType());
        assertEquals("OfflinePackage", css.getResponseHeaders().get("server"));
        assertNull(shadowOf(sys).getWebViewClient().shouldInterceptRequest(sys, get("https://community.example/s/other.css")));

        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals("https://community.example/home?x=1", UnityPlayer.lastMessage("Bridge", X5WebViewActivity.FINISH_MSG_METHOD));
    }

    @Test
    public void shortOverloadSendsOnlyTheUrl() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        X5WebViewAdapter.openIngameCommunityByUrl(game, "https://community.example/home");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("https://community.example/home", intent.getStringExtra("url"));
        assertEquals(1, intent.getExtras().size());
        X5WebViewActivity page = Robolectric.buildActivity(X5WebViewActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.getRequestedOrientation());
        int sent = UnityPlayer.messages.size();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(sent, UnityPlayer.messages.size());
    }
}
