package com.tencent.tersafe2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.tencent.tp.InitOptions;
import com.tencent.tp.StringCipher;
import com.tencent.tp.TssSdk;
import com.tencent.tp.TssSdkRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TP2Sdk as the engine calls it, over the TP anti-cheat SDK. */
@RunWith(RobolectricTestRunner.class)
public class TP2SdkTest {
    @Test
    public void initLoginStatusIoctlAndReports() {
        // Nothing is reported before init.
        assertNull(TP2Sdk.getReportData());

        Context app = RuntimeEnvironment.getApplication();
        TP2Sdk.setAppObject(TP2Sdk.APP_OBJECT_CONTEXT, app);
        assertEquals(app.getPackageName(), TssSdkRuntime.getPackageName());
        assertEquals(0, TP2Sdk.initEx(2601, "region=kr"));
        assertEquals(StringCipher.decode("vkk_fzt:") + "region=kr", InitOptions.applied.get(0));
        assertEquals(2601, TssSdk.initInfo.game_id);

        assertEquals(0, TP2Sdk.onUserLogin(3, 12, "player-7", "role-9"));
        assertEquals("player-7", TssSdk.userInfo.uin_str);
        assertEquals(2, TssSdk.userInfo.uin_type);
        assertEquals("", TssSdk.userInfo.app_id_str);
        assertEquals(12, TssSdk.userInfo.world_id);
        assertEquals("role-9", TssSdk.userInfo.role_id);
        assertEquals(0, TP2Sdk.onAppPause());
        assertEquals(2, TssSdk.gameStatus);
        assertEquals(0, TP2Sdk.onAppResume());
        assertEquals(1, TssSdk.gameStatus);

        TP2Sdk.setLocaleId(TP2Sdk.ACE_LOCALE_KR);
        TP2Sdk.enableGameChannel();
        assertEquals("0", TP2Sdk.ioctl("Query"));
        assertEquals(Arrays.asList("SetLocaleId:8", "EnableGameReport", "Query"), TssSdk.ioctls);
        assertEquals(-1, TP2Sdk.setPopupOptions(1));

        String report = new String(TP2Sdk.getReportData(), StandardCharsets.UTF_8);
        assertEquals("game_id=2601;cmd=" + StringCipher.decode("bzo_mzkjmo_yvov") + ";status=1;uin=player-7;ioctls=3", report);
        assertEquals("game_id=2601;cmd=;status=1;uin=player-7;ioctls=3", new String(TP2Sdk.getReportData2(), StandardCharsets.UTF_8));
    }

    @Test
    public void infoReceiverGetsWhatTheSdkPublishes() {
        List<String> got = new ArrayList<>();
        TP2Sdk.registTssInfoReceiver((type, info) -> got.add(type + ":" + TP2Sdk.decTssInfo(info)));
        TssSdk.publish(3, "ban-notice");
        assertEquals(Arrays.asList("3:ban-notice"), got);
    }
}
