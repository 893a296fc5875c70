/*
 * Stand-in for the TP anti-cheat SDK's bridge to its native library (com.tencent.tp.NativeBridge). What Java
 * sends to the native side is kept in order; the rootkit tip texts that the native side hands out are the
 * ones a test (or the SDK's stand-in) sets with setRootkitTipStr.
 */
package com.tencent.tp;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class NativeBridge {
    private static final List<String> sMessages = new ArrayList<>();
    private static int sRootkitStarts = 0;
    private static TssSdkRootkitTipStr sRootkitTip = new TssSdkRootkitTipStr();

    /** The native side takes the message as UTF-8 bytes. */
    public static synchronized void sendToNative(String message) throws UnsupportedEncodingException {
        sMessages.add(new String(message.getBytes("UTF-8"), "UTF-8"));
    }

    public static synchronized List<String> getSentMessages() {
        return new ArrayList<>(sMessages);
    }

    public static synchronized void onRootkitStarted() {
        sRootkitStarts++;
    }

    public static synchronized int getRootkitStartCount() {
        return sRootkitStarts;
    }

    /** Copies the native side's rootkit tip texts and flags into tipStr. */
    public static synchronized void loadRootkitTipStr(TssSdkRootkitTipStr tipStr) {
        tipStr.m_title_5 = sRootkitTip.m_title_5;
        tipStr.m_msg_5 = sRootkitTip.m_msg_5;
        tipStr.m_left_5 = sRootkitTip.m_left_5;
        tipStr.m_right_5 = sRootkitTip.m_right_5;
        tipStr.m_force_update = sRootkitTip.m_force_update;
        tipStr.m_update_canceled = sRootkitTip.m_update_canceled;
    }

    public static synchronized void setRootkitTipStr(TssSdkRootkitTipStr tipStr) {
        sRootkitTip = tipStr;
    }

    /** Back to a fresh native library: nothing sent, no tip texts. */
    public static synchronized void reset() {
        sMessages.clear();
        sRootkitStarts = 0;
        sRootkitTip = new TssSdkRootkitTipStr();
    }
}
