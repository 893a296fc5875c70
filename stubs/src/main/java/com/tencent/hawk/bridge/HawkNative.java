/*
 * Stand-in for the APM SDK's native bridge (com.tencent.hawk.bridge.HawkNative): records each event that
 * Java posts to the native side, {msgId, msg} in order.
 */
package com.tencent.hawk.bridge;

import java.util.ArrayList;
import java.util.List;

public class HawkNative {
    public static final List<Object[]> events = new ArrayList<>();

    public static synchronized void postEvent(int msgId, String msg) {
        events.add(new Object[] {msgId, msg});
    }
}
