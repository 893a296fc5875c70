package com.elriren.apollo.plugin.msdk;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ft.FTMain;
import com.tencent.msdk.api.WGPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The GCloud host's life-cycle calls on the MSDK plug-in, forwarded to WGPlatform. */
@RunWith(RobolectricTestRunner.class)
public class ApolloPluginMsdkTest {
    private Activity activity;
    private final ApolloPluginMsdk plugin = ApolloPluginMsdk.instance;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(FTMain.class).setup().get();
        WGPlatform.onDestory(WGPlatform.activity); // a new process: MSDK not initialised
        WGPlatform.lifecycle.clear();
        WGPlatform.callbacks.clear();
    }

    private static ApolloPlatformInfo info(String qqAppId) {
        ApolloPlatformInfo info = new ApolloPlatformInfo();
        info.useMSDK = true;
        info.qqAppId = qqAppId;
        info.qqAppKey = "qqkey";
        info.wxAppId = "wx123";
        info.msdkKey = "msdkkey";
        info.offerId = "offer";
        return info;
    }

    @Test
    public void completeInfoInitialisesMsdkAndForwardsTheLifeCycle() {
        ApolloPlatformInfo info = info("1001");
        plugin.setMSDKInfo(info);
        plugin.onCreate(activity, null);
        assertSame(activity, WGPlatform.activity);
        assertEquals("1001", WGPlatform.baseInfo.qqAppId);
        assertEquals("wx123", WGPlatform.baseInfo.wxAppId);
        assertEquals(0xFFFFFF, WGPlatform.permission);
        assertSame(activity.getIntent(), WGPlatform.callbacks.get(0));
        assertSame(info, ShadowApolloPluginMsdk.platformInfos.get(ShadowApolloPluginMsdk.platformInfos.size() - 1));

        plugin.onResume();
        plugin.onPause();
        plugin.onActivityResult(10, Activity.RESULT_OK, null);
        int woken = ShadowApolloPluginMsdk.wokenUp;
        Intent wake = new Intent().putExtra("platform", "wechat");
        plugin.onNewIntent(wake);
        assertEquals(woken + 1, ShadowApolloPluginMsdk.wokenUp);
        assertSame(wake, WGPlatform.callbacks.get(1));
        plugin.onDestroy();
        assertEquals(Arrays.asList("onResume", "onPause", "onActivityResult 10 -1", "onDestory"), WGPlatform.lifecycle);
        assertNull(WGPlatform.activity);
    }

    @Test
    public void placeholderIdsLeaveMsdkUninitialised() {
        plugin.setMSDKInfo(info("0"));
        plugin.onCreate(activity, null);
        assertNull(WGPlatform.activity);
        assertTrue(WGPlatform.callbacks.isEmpty());
    }
}
