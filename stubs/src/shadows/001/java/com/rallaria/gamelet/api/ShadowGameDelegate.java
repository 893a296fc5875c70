/*
 * Stand-in for the game's native Gamelet handlers (behind com.rallaria.gamelet.api.GameDelegate), as a Robolectric
 * shadow: what reaches the native side when no GameletInitArgs are set is recorded as {name, args...}.
 */
package com.rallaria.gamelet.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(GameDelegate.class)
public class ShadowGameDelegate {
    public static final List<String[]> nativeCalls = new ArrayList<>();

    @Implementation protected static void NativeInitialize() { nativeCalls.add(new String[] {"Initialize"}); }
    @Implementation protected static void NativeDeinitialize() { nativeCalls.add(new String[] {"Deinitialize"}); }
    @Implementation protected static int NativeOnSDKMessage(String msg) { nativeCalls.add(new String[] {"OnSDKMessage", msg}); return 0; }
    @Implementation protected static int NativeOnRefreshUserData() { nativeCalls.add(new String[] {"OnRefreshUserData"}); return 0; }
    @Implementation protected static int NativeOnViewCreated(String appId, String windowInfo) { nativeCalls.add(new String[] {"OnViewCreated", appId, windowInfo}); return 0; }
    @Implementation protected static int NativeOnViewAboutToDestroy(String appId, String windowInfo) { nativeCalls.add(new String[] {"OnViewAboutToDestroy", appId, windowInfo}); return 0; }

    @Resetter
    public static void reset() {
        nativeCalls.clear();
    }
}
