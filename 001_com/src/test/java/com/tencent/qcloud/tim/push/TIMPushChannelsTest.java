package com.tencent.qcloud.tim.push;

import static kr.ixralio.xcentsdk.IMPushBridgeTest.call;
import static kr.ixralio.xcentsdk.IMPushBridgeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.hms.aaid.HmsInstanceId;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMOfflinePushInfo;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;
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
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.ixralio.externalinterface.ShadowExternalInterface;
import kr.ixralio.xcentsdk.IMPushBridge;
import kr.ixralio.ssr.AndroidHost;
import kr.ixralio.xcentsdk.IMPushBridgeTest;
import stubs.servers.PushReportServer;

/**
 * Push tokens by device brand (the vendor plug-ins through TUICore, with the FCM fallback), online
 * messages shown as notifications, and a tap on one going back to the report and to script.
 */
@RunWith(RobolectricTestRunner.class)
public class TIMPushChannelsTest {
    private static final String REGISTER = "{\"sdkAppId\":1400000001,\"appKey\":\"app-key\",\"registrationID\":\"player-5\"}";

    @Before
    public void setUp() throws Exception {
        Field installed = IMPushBridge.class.getDeclaredField("sInstalled");
        installed.setAccessible(true);
        installed.set(null, false);
        AndroidHost.startProviders();
        IMPushBridge.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMPushBridge.install(activity);
    }

    @After
    public void tearDown() {
        V2TIMManager.reset();
        TIMPushUtils.cachedPushChannelId = 0;
        HmsInstanceId.setToken(null);
        HmsInstanceId.fail(null, null);
        HonorPushClient.fail(null, null);
        TIMPushFCMService.setToken(null);
    }

    /** A device of that make; the push channel is detected again, as the ForceUseFCM(false) command does. */
    private static void useDevice(String maker) throws Exception {
        ShadowBuild.setManufacturer(maker);
        ShadowBuild.setBrand(maker);
        TIMPushUtils.cachedPushChannelId = 0;
        assertEquals(0, call("xcent/imPushForceUseFCM", "{\"enable\":false}").getInt("return_code"));
    }

    @Test
    public void huaweiDeviceRegistersWithTheHmsToken() throws Exception {
        useDevice("HUAWEI");
        HmsInstanceId.setToken("hms-token-1");
        JSONObject reg = call("xcent/imPushRegister", REGISTER);
        assertEquals(reg.toString(), "hms-token-1", reg.getString("data"));
        assertEquals(10001L, V2TIMManager.getOfflinePushManager().getConfig().getBusinessID());
        assertEquals(2001, call("xcent/imPushCallExperimentalAPI", "{\"api\":\"getPushChannelId\"}").getInt("data"));
    }

    @Test
    public void meizuDeviceIsFoundThroughItsPluginAndRegistersWithItsPushId() throws Exception {
        // Only the build fingerprint says Meizu, so only the plug-in's isMeiZuDeviceMethod (a call without
        // callback to a service that answers with one) can tell.
        ShadowBuild.setFingerprint("Meizu/meizu_16th/16th:8.1.0/OPM1/1:user/release-keys");
        useDevice("OEM");
        JSONObject reg = call("xcent/imPushRegister", REGISTER);
        assertTrue(reg.toString(), reg.getString("data").startsWith("mz:"));
        assertEquals(2003, call("xcent/imPushCallExperimentalAPI", "{\"api\":\"getPushChannelId\"}").getInt("data"));
        assertEquals(10003L, V2TIMManager.getOfflinePushManager().getConfig().getBusinessID());
    }

    @Test
    public void vendorErrorFallsBackToFcm() throws Exception {
        useDevice("HONOR");
        HonorPushClient.fail(8001, "push service unavailable");
        TIMPushFCMService.setToken("fcm-token-9");
        JSONObject reg = call("xcent/imPushRegister", REGISTER);
        assertEquals(reg.toString(), "fcm-token-9", reg.getString("data"));
        assertEquals(10005L, V2TIMManager.getOfflinePushManager().getConfig().getBusinessID());
        List<String> events = V2TIMManager.callsTo("reportPushSDKEvent");
        assertTrue(events.toString(), events.toString().contains("orginChannel:2006|errorCode:8001"));
    }

    @Test
    public void onlineMessageIsShownAndItsTapGoesToReportAndScript() throws Exception {
        TIMPushFCMService.setToken("fcm-token-3");
        assertEquals(0, call("xcent/imPushRegister", REGISTER).getInt("return_code"));
        assertEquals(0, call("xcent/imPushDisablePostNotificationInForeground", "{\"disable\":false}").getInt("return_code"));

        V2TIMOfflinePushInfo info = new V2TIMOfflinePushInfo();
        info.setTitle("Guild");
        info.setDesc("Raid at 9");
        info.setExt("{\"go\":\"raid\"}".getBytes(StandardCharsets.UTF_8));
        V2TIMManager.deliverMessage(new V2TIMMessage("msg-5", "friend", info).setPushMessageID("push-5"));
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Guild", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Raid at 9", n.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(TIMPushOpenActivity.class, tap).create();
        waitFor(() -> ShadowExternalInterface.lastEvent("xcent/imPushNotificationClicked") != null);
        assertEquals("{\"go\":\"raid\"}", new JSONObject(ShadowExternalInterface.lastEvent("xcent/imPushNotificationClicked")).getString("ext"));
        waitFor(() -> !V2TIMManager.callsTo("reportOfflinePushEvent").isEmpty());
        String report = V2TIMManager.callsTo("reportOfflinePushEvent").get(0);
        assertTrue(report, report.contains("\"pushId\":\"push-5\"") && report.contains("\"type\":2"));
        JSONObject ext = call("xcent/imPushCallExperimentalAPI", "{\"api\":\"getNotificationExtInfo\"}");
        assertEquals("{\"go\":\"raid\"}", ext.getString("data"));

        // a pushed message whose picture can't be fetched is still shown, without the picture
        Map<String, String> data = new HashMap<>();
        data.put("IMTitle", "Shop");
        data.put("IMDesc", "New skin");
        data.put("IMBigPicture", "http://127.0.0.1:1/skin.jpg");
        Map<String, Object> push = new HashMap<>();
        push.put("pushMessageDataKey", data);
        TUICore.callService("TIMPushService", "setPushMessageData", push);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
    }

    @Test
    public void pushMessageReportGoesToTheReportServer() throws Exception {
        PushReportServer server = new PushReportServer(0);
        try {
            final int[] code = {-1};
            Map<String, Object> param = new HashMap<>();
            param.put("url", server.url("/report"));
            param.put("pushId", "push-8");
            param.put("time", 1700000100L);
            param.put("type", 0);
            TUICore.callService("TIMPushService", "reportPushMessageData", param, new TUIServiceCallback() {
                @Override
                public void onServiceCallback(int errorCode, String errorMessage, Bundle bundle) {
                    code[0] = errorCode;
                }
            });
            waitFor(() -> code[0] != -1);
            assertEquals(0, code[0]);
            JSONObject event = new JSONObject(server.bodies.get(0)).getJSONArray("eventList").getJSONObject(0);
            assertEquals("push-8", event.getString("pushId"));
            assertEquals(1700000100L, event.getLong("time"));
        } finally {
            server.stop();
        }
    }
}
