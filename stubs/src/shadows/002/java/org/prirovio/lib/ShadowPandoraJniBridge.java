/*
 * Stand-in for the Pandora SDK's native side of org.prirovio.lib.PandoraJniBridge (onPayCallback and
 * onPayNeedLogin, native methods of the SDK's library), as a Robolectric shadow: it records what Java reports.
 */
package org.prirovio.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(PandoraJniBridge.class)
public class ShadowPandoraJniBridge {
    /** onPayCallback calls in order: {resultCode, resultMsg, realSaveNum, payChannel, payState, provideState, extendInfo}. */
    public static final List<Object[]> payResults = new ArrayList<>();
    public static int needLoginCount = 0;

    @Implementation
    protected void onPayCallback(int resultCode, String resultMsg, int realSaveNum, int payChannel, int payState,
                                 int provideState, String extendInfo) {
        synchronized (ShadowPandoraJniBridge.class) {
            payResults.add(new Object[] {resultCode, resultMsg, realSaveNum, payChannel, payState, provideState, extendInfo});
        }
    }

    @Implementation
    protected void onPayNeedLogin() {
        synchronized (ShadowPandoraJniBridge.class) {
            needLoginCount++;
        }
    }

    @Resetter
    public static synchronized void reset() {
        payResults.clear();
        needLoginCount = 0;
    }
}
