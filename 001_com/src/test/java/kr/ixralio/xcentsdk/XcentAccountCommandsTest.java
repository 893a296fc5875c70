package kr.ixralio.xcentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.uqm.crashsight.crashreport.CrashReport;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * SuperXcent's account and utility commands (getLastBaseRet, cancelPendingLogin, switchAccount, the WeChat resume
 * grace, useQRLogin, reportException, showToast) and the logout events, called the way script calls them with the
 * game started and the policy agreed.
 */
@RunWith(RobolectricTestRunner.class)
public class XcentAccountCommandsTest {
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
        long ticket = ShadowExternalInterface.invoke(name, arg);
        idle();
        return answer(ticket);
    }

    private static JSONObject answer(long ticket) throws Exception {
        String answer = ShadowExternalInterface.answerOf(ticket);
        return answer == null ? null : new JSONObject(answer);
    }

    private static MSDKLoginRet loginRet(int methodNameID, int retCode, String channel, int channelID, String openID) {
        MSDKLoginRet ret = new MSDKLoginRet();
        ret.methodNameID = methodNameID;
        ret.retCode = retCode;
        ret.channel = channel;
        ret.channelID = channelID;
        ret.openID = openID;
        ret.token = "token-" + openID;
        return ret;
    }

    @Test
    public void baseRetIsReadOnce_pendingLoginCanBeCancelled_switchAccountAnsweredByTheNextLogin() throws Exception {
        start();
        assertEquals(0, call("xcent/getLastBaseRet", "").length());

        // A base result outside a login goes to script at once and is kept for one read.
        MSDKLogin.deliverBaseRet(new MSDKRet(109, 0, "wake"));
        assertEquals(109, new JSONObject(ShadowExternalInterface.lastEvent("receiveMSDKRet")).getInt("methodNameID"));
        assertEquals(109, call("xcent/getLastBaseRet", "").getInt("methodNameID"));
        assertEquals(0, call("xcent/getLastBaseRet", "").length());

        // A pending login is dropped by cancelPendingLogin, after which a new auth command is accepted.
        long qqTicket = ShadowExternalInterface.invoke("xcent/loginQQ", "");
        assertEquals(1, call("xcent/cancelPendingLogin", "").getInt("cleared"));
        assertNull(ShadowExternalInterface.answerOf(qqTicket));

        long switchTicket = ShadowExternalInterface.invoke("xcent/switchAccount", "");
        idle();
        assertEquals("switchUser", MSDKLogin.lastRequest()[0]);
        JSONObject refused = call("xcent/loginQQ", "");
        assertEquals(-9001, refused.getInt("retCode"));
        assertTrue(refused.getBoolean("switchPending"));

        MSDKLogin.deliverLoginRet(loginRet(112, 0, "WeChat", 1, "open-2"));
        idle();
        JSONObject switched = answer(switchTicket);
        assertEquals("open-2", switched.getString("openID"));
        assertEquals("token-open-2", switched.getString("openKey"));
        assertEquals("1", Cocos2dxActivity.getenv("xcent.login_channelid", ""));
    }

    @Test
    public void weChatLoginWithoutAnswerIsCancelledFiveSecondsAfterResume() throws Exception {
        ActivityController<SuperActivity> controller = start();
        long ticket = ShadowExternalInterface.invoke("xcent/loginWechat", "");
        assertEquals("WeChat", MSDKLogin.lastRequest()[1]);
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(ShadowExternalInterface.answerOf(ticket));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        JSONObject cancelled = answer(ticket);
        assertEquals(2, cancelled.getInt("retCode"));
        assertTrue(cancelled.getBoolean("cancelled"));
        // The slot is free again.
        ShadowExternalInterface.invoke("xcent/loginQQbyQR", "");
        assertEquals("{\"QRCode\":true}", MSDKLogin.lastRequest()[4]);
    }

    @Test
    public void logoutEvents_writeOffLogoutAndFailedTokenCheck() throws Exception {
        start();
        String writeOff = "{\"MsdkMethod\":\"jsCallNative\",\"type\":\"gacc:write_off_success\"}";
        long ticket = ShadowExternalInterface.invoke("xcent/logout", writeOff);
        idle();
        assertEquals("logout", MSDKLogin.lastRequest()[0]);
        MSDKLogin.deliverBaseRet(new MSDKRet(117, 0, "ok"));
        assertEquals(0, answer(ticket).getInt("retCode"));
        JSONObject event = new JSONObject(ShadowExternalInterface.lastEvent("msdkHopeLogOut"));
        assertEquals("write_off_success", event.getString("reason"));
        assertEquals(writeOff, event.getString("writeOffCallback"));

        // A failed token check (methodNameID 138) logs the player out and tells script.
        int before = MSDKLogin.requests.size();
        MSDKLogin.deliverLoginRet(loginRet(138, 1004, "QQ", 2, "open-3"));
        assertEquals("logout", MSDKLogin.requests.get(before)[0]);
        assertTrue(ShadowExternalInterface.lastEvent("msdkHopeLogOut").contains("methodNameID=138"));
    }

    @Test
    public void utilityCommands_qrSwitch_exceptionReport_andToast() throws Exception {
        start();
        assertTrue(call("xcent/useQRLogin", "\"on\"").getBoolean("result"));
        assertTrue(call("xcent/reportException", "").getBoolean("result"));
        assertEquals("test Exception", CrashReport.exceptions.get(CrashReport.exceptions.size() - 1)[2]);

        assertEquals("message is empty", call("xcent/showToast", "{\"message\":\" \"}").getString("reason"));
        assertEquals("invalid json", call("xcent/showToast", "not json").getString("reason"));
        assertTrue(call("xcent/showToast", "{\"message\":\"Saved\",\"duration\":\"LONG\"}").getBoolean("result"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // The wechat icon gives the icon toast: the message beside the share icon.
        assertTrue(call("xcent/showToast", "{\"message\":\"Shared\",\"icon\":\"wechat\"}").getBoolean("result"));
        LinearLayout view = (LinearLayout) ShadowToast.getLatestToast().getView();
        assertEquals("Shared", ((TextView) view.getChildAt(1)).getText().toString());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }
}
