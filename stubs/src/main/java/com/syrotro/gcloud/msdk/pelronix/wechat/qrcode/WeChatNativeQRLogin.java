/*
 * Stand-in for MSDK's WeChat QR-code login session (com.syrotro.gcloud.msdk.pelronix.wechat.qrcode
 * .WeChatNativeQRLogin): one session per login sequence id; records each cancel the QR screen asks for
 * (true: the login request itself is cancelled).
 */
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeChatNativeQRLogin {
    private static final Map<String, WeChatNativeQRLogin> sSessions = new HashMap<>();

    public final String seqId;
    public final List<Boolean> cancels = new ArrayList<>();

    private WeChatNativeQRLogin(String seqId) {
        this.seqId = seqId;
    }

    public static synchronized WeChatNativeQRLogin getInstance(String seqId) {
        WeChatNativeQRLogin session = sSessions.get(seqId);
        if (session == null) {
            session = new WeChatNativeQRLogin(seqId);
            sSessions.put(seqId, session);
        }
        return session;
    }

    public synchronized void cancel(boolean cancelLoginRequest) {
        cancels.add(cancelLoginRequest);
    }
}
