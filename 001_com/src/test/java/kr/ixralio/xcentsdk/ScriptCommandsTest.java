package kr.ixralio.xcentsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriend;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import kr.ixralio.externalinterface.ShadowExternalInterface;
import kr.ixralio.ssr.AndroidHost;
import kr.ixralio.ssr.SuperActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The script commands of BaseActivity and SuperXcent, called the way script calls them, with the game started
 * and the policy agreed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptCommandsTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    private SuperActivity start(Intent intent) {
        return AndroidHost.launchGame(true, intent).get();
    }

    private static JSONObject call(String name, String arg) throws Exception {
        return AndroidHost.script(name, arg);
    }

    private static MSDKLoginRet qqLogin(int retCode) {
        MSDKLoginRet ret = new MSDKLoginRet();
        ret.methodNameID = 112;
        ret.retCode = retCode;
        ret.channel = "QQ";
        ret.channelID = 2;
        ret.openID = "open-1";
        ret.token = "token-1";
        ret.pf = "pf";
        ret.pfKey = "pfkey";
        return ret;
    }

    @Test
    public void baseActivityCommands_answerPathsAndFiles() throws Exception {
        SuperActivity activity = start(null);
        assertEquals(activity.getCacheDir().getAbsolutePath() + "/", call("getTempDir", "").getString("path"));

        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[] {1, 2, 3});
        }
        assertTrue(call("checkCapturedFile", "\"" + shot.getAbsolutePath() + "\"").getBoolean("isExist"));
        File empty = new File(activity.getCacheDir(), "empty.png");
        empty.createNewFile();
        assertFalse(call("checkCapturedFile", empty.getAbsolutePath()).getBoolean("isExist"));
        // Script may send no path at all: answered as not existing.
        assertFalse(call("checkCapturedFile", null).getBoolean("isExist"));
        assertEquals("fail", call("saveImageToLocal", "  ").getString("result"));
    }

    @Test
    public void initialize_setsUpMsdkAndAnswersOk() throws Exception {
        SuperActivity activity = start(null);
        JSONObject answer = call("xcent/initialize", "");
        assertEquals("ok", answer.getString("res"));
        assertFalse(answer.getBoolean("installed_qq"));
        assertFalse(answer.getBoolean("installed_wechat"));
        assertSame(activity, MSDKPlatform.getContext());
        assertEquals(1, MSDKWebViewInterface.initCount);
    }

    @Test
    public void login_oneAuthAtATime_answersWithTheLoginResult_thenLogoutAndUnpaidPurchase() throws Exception {
        start(null);
        call("xcent/initialize", "");
        long loginTicket = ShadowExternalInterface.invoke("xcent/loginQQ", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QQ", MSDKLogin.lastRequest()[1]);
        assertNull(ShadowExternalInterface.answerOf(loginTicket));

        // A second auth command while one is pending is refused.
        JSONObject refused = call("xcent/loginWechat", "");
        assertEquals(-9001, refused.getInt("retCode"));

        MSDKLogin.deliverLoginRet(qqLogin(0));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject login = new JSONObject(ShadowExternalInterface.answerOf(loginTicket));
        assertEquals(0, login.getInt("retCode"));
        assertEquals("open-1", login.getString("openID"));
        assertEquals("token-1", login.getString("token"));

        // A purchase goes to Midas with the login's account and comes back unpaid (cancelled).
        JSONObject purchase = call("xcent/startPurchase",
                "{\"product_id\":\"gem_1\",\"goods_token_url\":\"https://pay.test/v1/r/1450000/buy?out_trade_no=x\",\"token\":\"t-1\"}");
        assertEquals(2, purchase.getInt("return_code"));
        APMidasGoodsRequest request = (APMidasGoodsRequest) APMidasPayAPI.launched.get(APMidasPayAPI.launched.size() - 1);
        assertEquals("open-1", request.openId);
        assertEquals("gem_1", request.prodcutId);

        // Logout: MSDK is asked, and the next base result answers the command and goes to script.
        long logoutTicket = ShadowExternalInterface.invoke("xcent/logout", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("logout", MSDKLogin.lastRequest()[0]);
        MSDKLogin.deliverBaseRet(new MSDKRet(117, 0, "ok"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new JSONObject(ShadowExternalInterface.answerOf(logoutTicket)).getInt("retCode"));
        assertEquals(117, new JSONObject(ShadowExternalInterface.lastEvent("receiveMSDKRet")).getInt("methodNameID"));
    }

    @Test
    public void purchaseBeforeLogin_isRefused() throws Exception {
        start(null);
        JSONObject answer = call("xcent/startPurchase", "{\"product_id\":\"gem_1\",\"goods_token_url\":\"\",\"token\":\"t\"}");
        assertEquals(-1, answer.getInt("return_code"));
        assertTrue(APMidasPayAPI.launched.isEmpty());
        assertEquals(3, call("xcent/startPurchase", "{}").getInt("return_code"));
    }

    @Test
    public void shareAndWebView_reachMsdk() throws Exception {
        start(null);
        JSONObject shared = call("xcent/share",
                "{\"type\":\"Friend_REQ_IMG\",\"channel\":\"wechat\",\"title\":\"t\",\"desc\":\"d\",\"link\":\"https://l.test\",\"imagePath\":\"/x.png\"}");
        assertTrue(shared.toString(), shared.getBoolean("result"));
        MSDKFriend.Sent sent = MSDKFriend.sent.get(MSDKFriend.sent.size() - 1);
        assertEquals("WeChat", sent.channel);
        assertEquals("t", sent.info.title);

        ShadowExternalInterface.invoke("xcent/openWebView", "{\"url\":\"https://news.qq.com/a\",\"screenType\":2}");
        Object[] opened = MSDKWebView.opened.get(MSDKWebView.opened.size() - 1);
        assertEquals("https://news.qq.com/a", opened[0]);
        assertEquals(2, opened[1]);
    }

    @Test
    public void deepLink_isKeptUntilTheLobbyIsReady_thenDispatched() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/open?gamedata=JUMPOPEx_2_event01"));
        intent.setClass(RuntimeEnvironment.getApplication(), SuperActivity.class);
        start(intent);
        assertNull(ShadowExternalInterface.lastEvent("dispatchDeepLink"));
        assertNotNull(RuntimeEnvironment.getApplication().getSharedPreferences("deeplink", 0).getString("url", null));
        ShadowExternalInterface.invoke("xcent/setLobbyReady", "");
        assertEquals("JUMPOPEx_2_event01", ShadowExternalInterface.lastEvent("dispatchDeepLink"));
    }
}
