/*
 * Stand-in for libLivePlayer, the native side of com.tencent.pandora.player.LivePlayer, as a Robolectric
 * shadow: records each event Java posts to it, {evt, arg1, arg2, text} in order.
 */
package com.tencent.pandora.player;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(LivePlayer.class)
public class ShadowLivePlayer {
    public static final List<Object[]> events = new ArrayList<>();

    @Implementation
    protected static synchronized void nativePostEvent(int evt, int arg1, int arg2, String url) {
        events.add(new Object[] {evt, arg1, arg2, url});
    }
}
