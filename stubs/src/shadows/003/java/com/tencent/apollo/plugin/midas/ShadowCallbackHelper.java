/*
 * Stand-in for the native Apollo pay service behind com.tencent.apollo.plugin.midas.CallbackHelper, as a
 * Robolectric shadow: records what the native side receives, in order - {"pay", ptr, resultCode,
 * resultInnerCode, realSaveNum, payChannel, payState, provideState, resultMsg, extendInfo, payReserve1..3},
 * {"net", ptr, status, responseCode, resultCode, resultMsg}, {"needLogin", ptr}.
 */
package com.tencent.apollo.plugin.midas;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(CallbackHelper.class)
public class ShadowCallbackHelper {
    public static final List<Object[]> received = new ArrayList<>();

    @Implementation
    protected void cbMidasNetCallback(long ptr, int status, String responseCode, int resultCode, String resultMsg) {
        received.add(new Object[] {"net", ptr, status, responseCode, resultCode, resultMsg});
    }

    @Implementation
    protected void cbMidasPayCallback(long ptr, int resultCode, int resultInnerCode, int realSaveNum, int payChannel,
                                      int payState, int provideState, String resultMsg, String extendInfo,
                                      String payReserve1, String payReserve2, String payReserve3) {
        received.add(new Object[] {"pay", ptr, resultCode, resultInnerCode, realSaveNum, payChannel, payState,
                provideState, resultMsg, extendInfo, payReserve1, payReserve2, payReserve3});
    }

    @Implementation
    protected void cbMidasPayNeedLogin(long ptr) {
        received.add(new Object[] {"needLogin", ptr});
    }
}
