package org.prirovio.lib;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.request.APMidasGoodsRequest;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Pandora's goods payment, launched by its native side through the Midas stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PandoraJniBridgeTest {
	@Test
	public void launchPayIsAnsweredUnpaidToTheNativeSide() {
		Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		PandoraJniBridge bridge = new PandoraJniBridge(activity);
		bridge.launchPay("test", "offer-1", "open-1", "pay-token", "openid", "kp_actoken", "2", "pf-1", "pf-key", "https://goods.invalid/token");
		ShadowLooper.idleMainLooper();

		assertEquals("test", APMidasPayAPI.env);
		APMidasGoodsRequest request = (APMidasGoodsRequest) APMidasPayAPI.launched.get(APMidasPayAPI.launched.size() - 1);
		assertEquals("offer-1", request.offerId);
		assertEquals("pay-token", request.openKey);
		assertEquals("2", request.zoneId);
		assertEquals("https://goods.invalid/token", request.goodsTokenUrl);
		assertEquals(1, request.tokenType);
		assertEquals(1, ShadowPandoraJniBridge.payResults.size());
		Object[] result = ShadowPandoraJniBridge.payResults.get(0);
		assertEquals(APMidasResponse.PAYRESULT_CANCEL, result[0]);
		assertEquals(APMidasResponse.PAYSTATE_PAYCANCEL, result[4]);

		bridge.MidasPayNeedLogin();
		assertEquals(1, ShadowPandoraJniBridge.needLoginCount);
	}
}
