/* Stand-in for the native JNI set-up of the Gamelet SDK (libGameletAPI behind com.rallaria.gamelet.api.GameletAPI), as a Robolectric shadow. */
package com.rallaria.gamelet.api;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameletAPI.class)
public class ShadowGameletAPI {
    public static boolean jniReady = false;

    @Implementation
    protected static int NativeInitializeJNIEnvironment() {
        jniReady = true;
        return 0;
    }

    @Implementation
    protected static int NativeDeinitializeJNIEnvironment() {
        jniReady = false;
        return 0;
    }
}
