package kr.ixralio.xcentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelronix.embedded.PxEmbedMgr;
import com.rallaria.gamelet.api.EGameletCMD;
import com.rallaria.gamelet.api.EGameletEnvironment;
import com.rallaria.gamelet.api.ShadowGameDelegate;
import com.rallaria.gamelet.api.ShadowOpenPlatform;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The Gamelet glue of SuperXcent as the game runs it: the SDK initialised at start, opened after a login, its
 * messages turned into env values, pages and script calls, apps opened and closed by the engine's thunks, and
 * everything closed again on logout, account switch, content restart and destroy.
 */
@RunWith(RobolectricTestRunner.class)
public class GameletGlueTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    private static final String NOTICE_READY = "xcent.pandora.notice_8727_ready";
    private static final String NOTICE_REDPOINT = "xcent.pandora.notice_8727_redpoint";
    private static final String NEW_MATERIAL = "xcent.gamelet.new_material_app_id";

    private ActivityController<SuperActivity> controller;

    private SuperActivity start() throws Exception {
        controller = AndroidHost.launchGame(true, null);
        ShadowExternalInterface.invoke("xcent/initialize", "");
        idle();
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with QQ and lets the JS SDK report itself initialised, as the native side does. */
    private static void logInAndOpen() {
        ShadowExternalInterface.invoke("xcent/loginQQ", "");
        MSDKLoginRet ret = new MSDKLoginRet();
        ret.methodNameID = 112;
        ret.channel = "QQ";
        ret.channelID = 2;
        ret.openID = "open-1";
        ret.token = "token-1";
        MSDKLogin.deliverLoginRet(ret);
        idle();
        assertEquals(0, ShadowOpenPlatform.deliverToEntry("{\"cmd\":" + EGameletCMD.S2E_SDK_INITIALIZED.getValue() + "}"));
        idle();
    }

    /** The SDK's native side sends the game a message (GameDelegate.OnSDKMessage). */
    private static void sdkMessage(String msg) throws Exception {
        ReflectionHelpers.callStaticMethod(Class.forName("com.rallaria.gamelet.api.GameDelegate"), "OnSDKMessage",
                ClassParameter.from(String.class, msg));
        idle();
    }

    @Test
    public void startInitialises_loginOpens_sdkMessagesReachEnvPagesAndScript_logoutCloses() throws Exception {
        Cocos2dxActivity.setenv(NOTICE_READY, "1");
        SuperActivity activity = start();
        // A new session starts without the entrance state of the last one.
        assertEquals("0", Cocos2dxActivity.getenv(NOTICE_READY, ""));
        assertTrue(ShadowOpenPlatform.initialized);
        assertEquals("Initialize", ShadowGameDelegate.nativeCalls.get(0)[0]);
        assertEquals("asset://fonts/msyh.ttc", PxEmbedMgr.fonts.get("msyh"));
        assertEquals("msyh", PxEmbedMgr.defaultFontFamily);

        logInAndOpen();
        assertEquals(String.valueOf(EGameletEnvironment.Product.getValue()), ShadowOpenPlatform.jsSdk[0]);
        JSONObject user = new JSONObject(ShadowOpenPlatform.jsSdk[1]);
        assertEquals("open-1", user.getString("sOpenId"));
        assertEquals("qq", user.getString("sAccountType"));
        assertEquals("2", user.getString("sArea"));
        assertEquals("token-1", user.getString("sAccessToken"));
        assertEquals("1.0.0", user.getString("sGameVer"));

        sdkMessage("{\"type\":\"pandoraShowEntrance\",\"appId\":\"8727\"}");
        sdkMessage("{\"type\":\"pandoraShowRedpoint\",\"appId\":\"8727\",\"appName\":\"Notice Board\",\"content\":\"1\"}");
        sdkMessage("{\"type\":\"pandoraShowRedpoint\",\"appId\":\"9071\",\"content\":\"yes\"}");
        assertEquals("1", Cocos2dxActivity.getenv(NOTICE_READY, ""));
        assertEquals("1", Cocos2dxActivity.getenv(NOTICE_REDPOINT, ""));
        assertEquals("8727", Cocos2dxActivity.getenv("xcent.pandora.redpoint.last_appid", ""));
        assertEquals("1", Cocos2dxActivity.getenv("xcent.pandora.redpoint.appname.Notice_Board", ""));
        assertEquals("", Cocos2dxActivity.getenv("xcent.pandora.redpoint.appid.9071", ""));

        String goSystem = "{\"type\":\"pandoraGoSystem\",\"content\":\"mail\"}";
        sdkMessage(goSystem);
        String[] toScript = ShadowExternalInterface.handlerCalls.get(ShadowExternalInterface.handlerCalls.size() - 1);
        assertEquals("gamelet/onMessage", toScript[0]);
        assertEquals(goSystem, toScript[1]);
        sdkMessage("{\"type\":\"panameraNotifyNewMaterial\",\"appid\":\"5500\"}");
        assertEquals("5500", Cocos2dxActivity.getenv(NEW_MATERIAL, ""));

        // Pages: the MSDK web view (adaptation 2 -> screen type 3), the browser for urlType 2, nothing off the list.
        shadowOf(activity).clearNextStartedActivities();
        int opened = MSDKWebView.opened.size();
        sdkMessage("{\"type\":\"pandoraOpenUrl\",\"content\":\"https://game.qq.com/act\",\"adaptation\":\"2\"}");
        assertEquals("https://game.qq.com/act", MSDKWebView.opened.get(opened)[0]);
        assertEquals(3, MSDKWebView.opened.get(opened)[1]);
        sdkMessage("{\"type\":\"pandoraOpenUrl\",\"content\":\"https://www.tencent.com/x\",\"urlType\":\"2\"}");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://www.tencent.com/x", browser.getDataString());
        sdkMessage("{\"type\":\"pandoraOpenUrl\",\"content\":\"https://qq.com.evil.test/x\"}");
        assertEquals(opened + 1, MSDKWebView.opened.size());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // One app opened by the SDK and closed by it, one opened by the engine and left open.
        sdkMessage("{\"type\":\"pandoraGoPandora\",\"targetAppId\":\"9071\",\"targetAppPage\":\"shop\",\"jumpParams\":\"a=1\"}");
        assertEquals("{\"appPage\":\"shop\",\"jumpParams\":\"a=1\"}", ShadowOpenPlatform.openApps.get("9071"));
        sdkMessage("{\"type\":\"pandoraNotifyAppClose\",\"appId\":\"9071\"}");
        assertFalse(ShadowOpenPlatform.openApps.containsKey("9071"));
        SuperActivity.AndroidThunkJava_gameletOpenApp("8727", "{\"appPage\":\"index\"}");
        idle();
        assertTrue(ShadowOpenPlatform.openApps.containsKey("8727"));

        // Logout closes the apps still open and the SDK, clears the Gamelet env, then asks MSDK.
        long ticket = ShadowExternalInterface.invoke("xcent/logout", "");
        idle();
        assertTrue(ShadowOpenPlatform.openApps.isEmpty());
        assertNull(ShadowOpenPlatform.jsSdk);
        assertEquals("0", Cocos2dxActivity.getenv(NOTICE_REDPOINT, ""));
        assertEquals("", Cocos2dxActivity.getenv(NEW_MATERIAL, "x"));
        assertEquals("logout", MSDKLogin.lastRequest()[0]);
        MSDKLogin.deliverBaseRet(new MSDKRet(117, 0, "ok"));
        assertEquals(0, new JSONObject(ShadowExternalInterface.answerOf(ticket)).getInt("retCode"));
    }

    @Test
    public void engineThunks_openRefreshCloseRestart_thenSwitchAndDestroyCloseTheSdk() throws Exception {
        SuperActivity activity = start();
        logInAndOpen();
        SuperActivity.AndroidThunkJava_gameletOpenApp("8727", "");
        SuperActivity.AndroidThunkJava_gameletRefreshUserData("{\"level\":3}");
        idle();
        assertTrue(ShadowOpenPlatform.openApps.containsKey("8727"));
        String[] last = ShadowOpenPlatform.calls.get(ShadowOpenPlatform.calls.size() - 1);
        assertEquals("RefreshUserData", last[0]);
        assertEquals("{\"level\":3}", last[1]);
        SuperActivity.AndroidThunkJava_gameletCloseApp("8727");
        idle();
        assertFalse(ShadowOpenPlatform.openApps.containsKey("8727"));

        // A content restart takes the SDK down and starts it again.
        int calls = ShadowGameDelegate.nativeCalls.size();
        SuperActivity.AndroidThunkJava_restartGameletForContentRestart();
        idle();
        assertEquals("Deinitialize", ShadowGameDelegate.nativeCalls.get(calls)[0]);
        assertEquals("Initialize", ShadowGameDelegate.nativeCalls.get(calls + 1)[0]);
        assertTrue(ShadowOpenPlatform.initialized);

        // Switching accounts closes the opened SDK before MSDK switches the user.
        logInAndOpen();
        ShadowExternalInterface.invoke("xcent/switchAccount", "");
        idle();
        assertNull(ShadowOpenPlatform.jsSdk);
        assertEquals("switchUser", MSDKLogin.lastRequest()[0]);

        // Destroying a finishing activity deinitialises the SDK.
        activity.finish();
        controller.pause().stop().destroy();
        idle();
        assertFalse(ShadowOpenPlatform.initialized);
    }
}
