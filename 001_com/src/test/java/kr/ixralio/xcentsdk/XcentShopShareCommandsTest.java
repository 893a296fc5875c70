package kr.ixralio.xcentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriend;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APPurchase;

import kr.ixralio.externalinterface.ShadowExternalInterface;
import kr.ixralio.ssr.AndroidHost;
import kr.ixralio.ssr.SuperActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * SuperXcent's Midas commands beside the purchase (prepareMidasReprovide, flush, getLastMidasReprovide), shareArk
 * and the share checks, openBrowser/openWebView, and deep links arriving with a new intent, called the way script
 * and the system call them with the game started and the policy agreed.
 */
@RunWith(RobolectricTestRunner.class)
public class XcentShopShareCommandsTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    private ActivityController<SuperActivity> start() throws Exception {
        ActivityController<SuperActivity> controller = AndroidHost.launchGame(true, null);
        call("xcent/initialize", "");
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject call(String name, String arg) throws Exception {
        return AndroidHost.script(name, arg);
    }

    private static void logIn() throws Exception {
        ShadowExternalInterface.invoke("xcent/loginQQ", "");
        MSDKLoginRet ret = new MSDKLoginRet();
        ret.methodNameID = 112;
        ret.channel = "QQ";
        ret.channelID = 2;
        ret.openID = "open-1";
        ret.token = "token-1";
        MSDKLogin.deliverLoginRet(ret);
        idle();
    }

    @Test
    public void midasReprovideAndFlush_needTheLogin_consumeWhatTheStoreHolds() throws Exception {
        start();
        JSONObject early = call("xcent/prepareMidasReprovide", "");
        assertFalse(early.getBoolean("initialized"));
        assertEquals(-1, early.getInt("return_code"));
        assertEquals(3, call("xcent/flush", "{\"purchase_id\":\"p-1\"}").getInt("return_code"));
        assertEquals(-1, call("xcent/flush", "{\"product_id\":\"gem_1\"}").getInt("return_code"));

        logIn();
        JSONObject ready = call("xcent/prepareMidasReprovide", "");
        assertTrue(ready.getBoolean("initialized"));
        assertEquals("open-1", APMidasPayAPI.initRequest.openId);

        APMidasPayAPI.addOwnedPurchase(new APPurchase("gem_1", "{\"orderId\":\"o-1\"}", "sig-1"));
        JSONObject flushed = call("xcent/flush", "{\"product_id\":\"gem_1\",\"tid\":\"p-1\"}");
        assertEquals("success", flushed.getString("return_message"));
        JSONObject item = flushed.getJSONArray("reprovide_purchase_list").getJSONObject(0);
        assertEquals("p-1", item.getString("purchase_id"));
        assertEquals("gem_1", item.getString("sdk_sku"));
        assertEquals("sig-1", item.getString("signature"));
        // Consumed: the store holds nothing more for the product.
        JSONObject again = call("xcent/flush", "{\"product_id\":\"gem_1\"}");
        assertEquals(0, again.getInt("return_code"));
        assertEquals(0, again.getJSONArray("purchase_list").length());

        assertTrue(call("xcent/getLastMidasReprovide", "").getBoolean("consumed"));
    }

    @Test
    public void shareArkGoesToQq_sharesAreCheckedBeforeMsdk() throws Exception {
        start();
        assertEquals("empty_extraJson", call("xcent/shareArk", "{\"title\":\"t\"}").getString("reason"));
        JSONObject ark = call("xcent/shareArk",
                "{\"extraJson\":\"{\\\"ark\\\":1}\",\"friend_name\":\"Ann\",\"title\":\"Come\",\"imagePath\":\"/i.png\",\"link\":\"https://l.test\",\"target_user_id\":12345}");
        assertTrue(ark.getBoolean("result"));
        MSDKFriend.Sent sent = MSDKFriend.sent.get(MSDKFriend.sent.size() - 1);
        assertEquals("share", sent.what);
        assertEquals("QQ", sent.channel);
        assertEquals(10008, sent.info.type);
        assertEquals("Ann", sent.info.desc);
        assertEquals("12345", sent.info.user);

        int count = MSDKFriend.sent.size();
        assertEquals("invalid_type", call("xcent/share", "{\"type\":\"x\",\"channel\":\"qq\"}").getString("reason"));
        assertEquals("invalid_channel", call("xcent/share", "{\"type\":\"Friend_REQ_INVITE\",\"channel\":\"line\"}").getString("reason"));
        assertEquals("empty_imagePath", call("xcent/share", "{\"type\":\"Friend_REQ_IMG\",\"channel\":\"2\"}").getString("reason"));
        assertEquals(count, MSDKFriend.sent.size());
        assertTrue(call("xcent/share", "{\"type\":\"Friend_REQ_INVITE\",\"channel\":\" QQ \"}").getBoolean("result"));
        assertEquals(10003, MSDKFriend.sent.get(count).info.type);
    }

    @Test
    public void openBrowserStartsTheViewer_openWebViewTakesARawUrl() throws Exception {
        SuperActivity activity = start().get();
        long ticket = ShadowExternalInterface.invoke("xcent/openBrowser", " \"https://www.example.test/a?b=1\" ");
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("https://www.example.test/a?b=1", viewer.getDataString());
        assertTrue((viewer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Fire and forget: no answer.
        assertNull(ShadowExternalInterface.answerOf(ticket));

        int opened = MSDKWebView.opened.size();
        ShadowExternalInterface.invoke("xcent/openWebView", "'https://news.qq.com/b'");
        assertEquals("https://news.qq.com/b", MSDKWebView.opened.get(opened)[0]);
        assertEquals(1, MSDKWebView.opened.get(opened)[1]);
        ShadowExternalInterface.invoke("xcent/openWebView", "{\"screenType\":3}");
        assertEquals(opened + 1, MSDKWebView.opened.size());
    }

    @Test
    public void deepLinkInANewIntent_opensAllowedPagesOnceTheLobbyIsReady() throws Exception {
        ActivityController<SuperActivity> controller = start();
        logIn();
        Cocos2dxActivity.setenv("xcent.enable", "true");
        ShadowExternalInterface.invoke("xcent/setLobbyReady", "");

        int opened = MSDKWebView.opened.size();
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://deeplink.example/open?gamedata=JUMPOPEx_1_https%3A%2F%2Fnews.qq.com%2Fevt_5")));
        Object[] page = MSDKWebView.opened.get(opened);
        Uri url = Uri.parse((String) page[0]);
        assertEquals("news.qq.com", url.getHost());
        assertEquals("open-1", url.getQueryParameter("openid"));
        assertEquals("2", url.getQueryParameter("area"));
        assertEquals(3, page[1]);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("deeplink", 0).getString("url", null));

        // A page outside the allowed domains is not opened; links for other hosts are not deep links.
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://deeplink.example/open?gamedata=JUMPOPEx_1_https%3A%2F%2Fevil.test%2Fx_0")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://other.test/open?gamedata=JUMPOPEx_2_evt")));
        assertEquals(opened + 1, MSDKWebView.opened.size());
        assertNull(ShadowExternalInterface.lastEvent("dispatchDeepLink"));
    }
}
