package com.tencent.hawk.bridge;

import android.os.Looper;

import com.tencent.ft.FTMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The engine's APM calls: TApmAgent finds the Unity activity and hands each call to HawkAgent. */
@RunWith(RobolectricTestRunner.class)
public class TApmAgentTest {
    @Test
    public void unityCallsReachHawkAgent() {
        FTMain main = Robolectric.buildActivity(FTMain.class).setup().get();
        HawkAgent.calls.clear();
        TApmAgent.setGameType(2);
        TApmAgent.initHawk("ARM", "Mali-G76", "OpenGL ES 3.2");
        TApmAgent.markLevelLoad("", 1); // ignored
        TApmAgent.markLevelLoad("town", 2);
        TApmAgent.beginTag("battle");
        TApmAgent.endTag();
        TApmAgent.setUserId("u1");
        TApmAgent.putKVI("fps", 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(main.getApplicationContext(), HawkAgent.context);
        assertEquals(Arrays.asList("setBuildEnv 1", "hawkInitForCocos ARM Mali-G76 OpenGL ES 3.2",
                "markLevelLoad town 2", "beginTag battle", "endTag", "setUserId u1", "putKVI fps 60"), HawkAgent.calls);

        HawkAgent.dclsState = 3;
        assertEquals(3, TApmAgent.checkDCLS());
        HawkAgent.dclsState = 0;
    }

    @Test
    public void eventsGoToTheNativeSide() {
        HawkNative.events.clear();
        EventDispatcher.dispatchEvent(101, "fence");
        assertArrayEquals(new Object[] {101, "fence"}, HawkNative.events.get(0));
    }
}
