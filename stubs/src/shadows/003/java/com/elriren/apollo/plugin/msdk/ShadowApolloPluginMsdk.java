/*
 * Stand-in for the MSDK adapter's native side (libMsdkAdapter with gcloudcore, apollo, MSDKSystem) behind
 * com.elriren.apollo.plugin.msdk.ApolloPluginMsdk, as a Robolectric shadow: records the platform info it is
 * given and each wake-up.
 */
package com.elriren.apollo.plugin.msdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(ApolloPluginMsdk.class)
public class ShadowApolloPluginMsdk {
    public static final List<Object> platformInfos = new ArrayList<>();
    public static int wokenUp = 0;

    @Implementation
    protected void nativeSetPlatformInfo(Object info) {
        platformInfos.add(info);
    }

    @Implementation
    protected void hasBeenWokenup() {
        wokenUp++;
    }
}
