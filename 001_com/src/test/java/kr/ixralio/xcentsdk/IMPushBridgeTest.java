package kr.ixralio.xcentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;
import com.tencent.timpush.fcm.TIMPushFCMService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.ixralio.externalinterface.ShadowExternalInterface;
import kr.ixralio.ssr.AndroidHost;
import stubs.servers.PushReportServer;

/**
 * TIMPush as the game drives it: the script commands IMPushBridge installs (through the script
 * stand-in), the events it sends back, and the TIMPushService that TIMPushEntry registers with TUICore.
 * The app's providers (TIMPushEntry, the FCM plug-in stand-in) start with the app, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class IMPushBridgeTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The script engine's handlers are dropped after each test, so the bridge installs them again.
        Field installed = IMPushBridge.class.getDeclaredField("sInstalled");
        installed.setAccessible(true);
        installed.set(null, false);
        AndroidHost.startProviders();
        IMPushBridge.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMPushBridge.install(activity);
    }

    @After
    public void tearDown() {
        V2TIMManager.reset();
        TIMPushFCMService.setToken(null);
    }

    @Test
    public void registerThenQueryThenUnregisterFromScript() throws Exception {
        TIMPushFCMService.setToken("fcm-token-1");

        JSONObject reg = call("xcent/imPushRegister",
                "{\"sdkAppId\":1400000001,\"appKey\":\"app-key\",\"registrationID\":\"player-9\"}");
        assertEquals(reg.toString(), 0, reg.getInt("return_code"));
        assertEquals("fcm-token-1", reg.getString("data"));
        V2TIMOfflinePushConfig config = V2TIMManager.getOfflinePushManager().getConfig();
        assertEquals("fcm-token-1", config.getToken());
        assertEquals(10005L, config.getBusinessID()); // the FCM business id of timpush-configs.json
        assertTrue(V2TIMManager.callsTo("pushLogin").get(0).contains("\"userID\":\"player-9\""));

        JSONObject id = call("xcent/impushGetRegistrationID", "");
        assertEquals("player-9", id.getString("data"));

        JSONObject channel = call("xcent/imPushCallExperimentalAPI", "{\"api\":\"getPushChannelId\"}");
        assertEquals(2002, channel.getInt("data"));
        JSONObject unknown = call("xcent/imPushCallExperimentalAPI", "{\"api\":\"noSuchApi\"}");
        assertEquals(800015, unknown.getInt("return_code"));

        JSONObject unreg = call("xcent/imPushUnregister", "");
        assertEquals(0, unreg.getInt("return_code"));
        assertTrue(V2TIMManager.getOfflinePushManager().isConfigSet());
        assertNull(V2TIMManager.getOfflinePushManager().getConfig());
        assertNull("appKey registration logs out of push", V2TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void loginRegistersAndLogoutUnregistersFromEnvSettings() throws Exception {
        org.cocos2dx.lib.Cocos2dxActivity.resetEnv(); // an earlier registration left its id in the env, which would win over the login user
        org.cocos2dx.lib.Cocos2dxActivity.setenv("xcent.impush.sdk_app_id", "1400000001");
        org.cocos2dx.lib.Cocos2dxActivity.setenv("xcent.impush.app_key", "app-key");
        TIMPushFCMService.setToken("fcm-token-4");
        IMPushBridge.registerForLoggedInUser("open-1");
        waitFor(() -> "complete".equals(org.cocos2dx.lib.Cocos2dxActivity.getenv("xcent.impush.register.status", "")));
        assertEquals("fcm-token-4", org.cocos2dx.lib.Cocos2dxActivity.getenv("xcent.impush.register.result", ""));
        waitFor(() -> "open-1".equals(org.cocos2dx.lib.Cocos2dxActivity.getenv("xcent.impush.registration_id", "")));

        // The app's own background call (TUICore "TIMPushService") hands the unread count to the IM service.
        final int[] code = {-1};
        Map<String, Object> param = new HashMap<>();
        param.put("appUnreadCountKey", 3);
        TUICore.callService("TIMPushService", "doBackground", param, new TUIServiceCallback() {
            @Override
            public void onServiceCallback(int errorCode, String errorMessage, Bundle bundle) {
                code[0] = errorCode;
            }
        });
        waitFor(() -> code[0] != -1);
        assertEquals(0, code[0]);
        assertEquals(Boolean.FALSE, V2TIMManager.getOfflinePushManager().getForeground());
        assertEquals(3, V2TIMManager.getOfflinePushManager().getBackgroundUnread());

        IMPushBridge.unregisterForLogout();
        waitFor(() -> "unregistered".equals(org.cocos2dx.lib.Cocos2dxActivity.getenv("xcent.impush.register.status", "")));
        assertNull(V2TIMManager.getOfflinePushManager().getConfig());
    }

    @Test
    public void registerNeedsSdkAppIdAndAppKey() throws Exception {
        assertEquals("sdkAppId is required", call("xcent/imPushRegister", "{\"appKey\":\"k\"}").getString("return_message"));
        assertEquals("appKey is required", call("xcent/imPushRegister", "{\"sdkAppId\":14}").getString("return_message"));
    }

    @Test
    public void incomingMessageAndRevokeReachScript() throws Exception {
        V2TIMManager.login("me");
        V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
        info.setTitle("Guild");
        info.setDesc("Raid at 9");
        info.setExt("{\"k\":1}".getBytes(StandardCharsets.UTF_8));
        V2TIMManager.deliverMessage(new V2TIMMessage("msg-1", "friend", info));
        waitFor(() -> ShadowExternalInterface.lastEvent("xcent/imPushMessage") != null);
        JSONObject msg = new JSONObject(ShadowExternalInterface.lastEvent("xcent/imPushMessage"));
        assertEquals("Guild", msg.getString("title"));
        assertEquals("Raid at 9", msg.getString("desc"));
        assertEquals("{\"k\":1}", msg.getString("ext"));
        assertEquals("msg-1", msg.getString("message_id"));

        V2TIMManager.revokeMessage("msg-1", "friend");
        waitFor(() -> ShadowExternalInterface.lastEvent("xcent/imPushRevoke") != null);
        assertEquals("msg-1", new JSONObject(ShadowExternalInterface.lastEvent("xcent/imPushRevoke")).getString("messageID"));
    }

    @Test
    public void failedReportIsKeptAndSentAgainAtTheNextRegistration() throws Exception {
        PushReportServer server = new PushReportServer(0).answerCode(500);
        try {
            final int[] code = {-1};
            Map<String, Object> param = new HashMap<>();
            param.put("url", server.url("/report"));
            param.put("pushId", "push-77");
            param.put("time", 1700000000L);
            param.put("type", 1);
            TUICore.callService("TIMPushService", "reportPushMessageData", param, new TUIServiceCallback() {
                @Override
                public void onServiceCallback(int errorCode, String errorMessage, Bundle bundle) {
                    code[0] = errorCode;
                }
            });
            waitFor(() -> code[0] != -1);
            assertEquals(500, code[0]);
            assertTrue(server.bodies.get(0).contains("\"pushId\":\"push-77\""));

            // The next registration logs in and reports what was kept.
            TIMPushFCMService.setToken("fcm-token-2");
            assertEquals(0, call("xcent/imPushRegister", "{\"sdkAppId\":1400000001,\"appKey\":\"app-key\"}").getInt("return_code"));
            waitFor(() -> !V2TIMManager.callsTo("reportOfflinePushEvent").isEmpty());
            assertTrue(V2TIMManager.callsTo("reportOfflinePushEvent").get(0).contains("\"pushId\":\"push-77\""));
        } finally {
            server.stop();
        }
    }

    /** Calls a script command and waits for its result JSON. */
    public static JSONObject call(String command, String argument) throws Exception {
        final long ticket = ShadowExternalInterface.invoke(command, argument);
        waitFor(() -> ShadowExternalInterface.results.containsKey(ticket));
        return new JSONObject(ShadowExternalInterface.results.get(ticket)[1]);
    }

    /** Runs the main looper (and lets worker threads finish) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
