/* Stand-in for the native window bookkeeping behind com.rallaria.gamelet.api.ViewManager, as a Robolectric shadow. */
package com.rallaria.gamelet.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ViewManager.class)
public class ShadowViewManager {
    public static boolean initialized = false;

    @Implementation protected static void NativeInitialize() { initialized = true; }
    @Implementation protected static void NativeDeinitialize() { initialized = false; }
}
