package com.tencent.apollo.plugin.midas;

import android.app.Activity;
import android.os.Looper;

import com.tencent.ft.FTMain;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasBaseRequest;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APMidasMonthRequest;
import com.tencent.midas.api.request.APMidasNetRequest;
import com.tencent.midas.api.request.APMidasSubscribeRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native pay service's calls on APIHelper; Midas' answers come back through CallbackHelper (shadow). */
@RunWith(RobolectricTestRunner.class)
public class MidasPluginTest {
    private static final byte[] RES = {7};
    private Activity activity;
    private CallbackHelper callback;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(FTMain.class).setup().get();
        callback = new CallbackHelper(0x5eedL);
        ShadowCallbackHelper.received.clear();
        APMidasPayAPI.launched.clear();
    }

    private APMidasBaseRequest lastRequest() {
        return APMidasPayAPI.launched.get(APMidasPayAPI.launched.size() - 1);
    }

    /** The fields every launch method fills the same way (reserv -> saveValue, mpreserv -> reserv). */
    private static void assertShared(APMidasBaseRequest r) {
        assertEquals("offer", r.offerId);
        assertEquals("open", r.openId);
        assertEquals("zone", r.zoneId);
        assertEquals("pfkey", r.pfKey);
        assertEquals("reserv", r.saveValue);
        assertEquals("mpreserv", r.reserv);
        assertFalse(r.isCanChange);
        assertEquals(3, r.resId);
        assertSame(RES, r.resData);
        assertEquals(4, r.mallType);
        assertEquals("h5", r.h5Url);
        assertEquals("channel", r.mpInfo.payChannel);
        assertEquals("discount", r.mpInfo.discoutId);
        assertEquals("unit", r.extendInfo.unit);
        assertFalse(r.extendInfo.isShowNum);
        assertTrue(r.extendInfo.isShowListOtherNum);
    }

    @Test
    public void payIsAnsweredUnpaidToTheNativeService() {
        APIHelper.Init(activity, "test", true, "offer", "init-reserv", "open", "key", "sid", "stype", "pf", "pfkey");
        assertEquals("test", APMidasPayAPI.env);
        assertTrue(APMidasPayAPI.logEnable);
        assertEquals("init-reserv", APMidasPayAPI.initRequest.reserv);
        assertEquals("offer", APMidasPayAPI.initRequest.offerId);

        APIHelper.Pay(activity, callback, "offer", "open", "key", "sid", "stype", "zone", "pf", "pfkey", "reserv",
                false, 3, RES, "acct", "mpreserv", 4, "h5", "channel", "dtype", "durl", "drm", "discount", "extras",
                "unit", false, true, 9);
        APMidasBaseRequest request = lastRequest();
        assertTrue(request instanceof APMidasGameRequest);
        assertShared(request);
        assertEquals(9, request.gameLogo);

        shadowOf(Looper.getMainLooper()).idle();
        Object[] pay = ShadowCallbackHelper.received.get(0);
        assertEquals("pay", pay[0]);
        assertEquals(0x5eedL, pay[1]);
        assertEquals(APMidasResponse.PAYRESULT_CANCEL, pay[2]);
        assertEquals(0, pay[4]); // realSaveNum: nothing bought
    }

    @Test
    public void goodsMonthAndSubscribeRequestsCarryTheirFields() {
        APIHelper.launchPayGoods(activity, callback, "offer", "open", "key", "sid", "stype", "zone", "pf", "pfkey", "reserv",
                false, 3, RES, "acct", "mpreserv", 4, "h5", "channel", "dtype", "durl", "drm", "discount", "extras",
                "unit", false, true, 1, "sword", "https://127.0.0.1/token", 9);
        APMidasGoodsRequest goods = (APMidasGoodsRequest) lastRequest();
        assertShared(goods);
        assertEquals(1, goods.tokenType);
        assertEquals("sword", goods.prodcutId);
        assertEquals("https://127.0.0.1/token", goods.goodsTokenUrl);

        APIHelper.LauncPayMonth(activity, callback, "offer", "open", "key", "sid", "stype", "zone", "pf", "pfkey", "reserv",
                false, 3, RES, "acct", "mpreserv", 4, "h5", "channel", "dtype", "durl", "drm", "discount", "extras",
                "unit", false, true, "vip", "VIP", "monthly", 2, true, 9);
        APMidasMonthRequest month = (APMidasMonthRequest) lastRequest();
        assertShared(month);
        assertEquals("vip", month.serviceCode);
        assertEquals("VIP", month.serviceName);
        assertEquals("monthly", month.remark);
        assertEquals(2, month.serviceType);
        assertTrue(month.autoPay);

        APIHelper.LaunchMC(activity, callback, "offer", "open", "key", "sid", "stype", "zone", "pf", "pfkey", "reserv",
                false, 3, RES, "acct", "mpreserv", 4, "h5", "channel", "dtype", "durl", "drm", "discount", "extras",
                "unit", false, true, "vip", "VIP", "monthly", 2, false, "card", 9);
        APMidasSubscribeRequest subscribe = (APMidasSubscribeRequest) lastRequest();
        assertShared(subscribe);
        assertEquals("card", subscribe.productId);
        assertEquals("vip", subscribe.serviceCode);
        assertFalse(subscribe.autoPay);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ShadowCallbackHelper.received.size());
        for (Object[] pay : ShadowCallbackHelper.received) {
            assertEquals(APMidasResponse.PAYRESULT_CANCEL, pay[2]);
        }
    }

    @Test
    public void netRequestsReachTheNetCallback() {
        APIHelper.LaunchNet(activity, callback, "offer", "open", "key", "sid", "stype", "zone", "pf", "pfkey", "reserv",
                false, 3, RES, "acct", "mpreserv", 4, "h5", "channel", "dtype", "durl", "drm", "discount", "extras",
                "unit", false, true, "mp");
        APMidasNetRequest net = (APMidasNetRequest) lastRequest();
        assertShared(net);
        assertEquals("mp", net.reqType);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {"net", 0x5eedL, 2, "mp", 0, ""}, ShadowCallbackHelper.received.get(0));

        APMidasPayAPI.answerNextNet("{\"ret\":0}", "r1");
        APIHelper.LaunchNet(activity, callback, "offer", "open", "key", "sid", "stype", "zone", "pf", "pfkey", "reserv",
                false, 3, RES, "acct", "mpreserv", 4, "h5", "channel", "dtype", "durl", "drm", "discount", "extras",
                "unit", false, true, "mp");
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] {"net", 0x5eedL, 0, "{\"ret\":0}", 0, "r1"}, ShadowCallbackHelper.received.get(1));

        callback.MidasNetError("mp", -1, "network");
        assertArrayEquals(new Object[] {"net", 0x5eedL, 1, "mp", -1, "network"}, ShadowCallbackHelper.received.get(2));
        callback.PayOpenServiceNeedLogin();
        assertArrayEquals(new Object[] {"needLogin", 0x5eedL}, ShadowCallbackHelper.received.get(3));
    }
}
