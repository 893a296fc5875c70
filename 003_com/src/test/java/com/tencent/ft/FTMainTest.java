package com.tencent.ft;

import android.app.AlarmManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;
import android.view.View;

import com.tencent.ft.screenadapter.ScreenAdapterUtility;
import com.tencent.ft.wxapi.WXEntryActivity;
import com.tencent.msdk.api.WGPlatform;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The launcher and the statics that Unity's C# calls on com.tencent.ft. */
@RunWith(RobolectricTestRunner.class)
public class FTMainTest {
    private FTMain main;

    @Before
    public void launch() throws Exception {
        // Utility keeps the first activity it finds; a new test is a new process.
        for (String name : new String[] {"targetActivity", "clipboardManager"}) {
            Field f = Utility.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FTMain.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(FTMain.class, launch).setup().get();
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void launcherIsTheUnityPlayerAndTheMainActivity() {
        assertSame(main, UnityPlayer.currentActivity);
        assertSame(main, SettingsAndroidImpl.mainActivity);
        assertTrue(((android.view.ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
    }

    @Test
    public void writeTextToClipboard() {
        Utility.WriteTextToClipboard("room 4711");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("room 4711", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void setBrightnessDarkensAndRestores() {
        SettingsAndroidImpl.SetBrightness(true);
        assertEquals(0f, main.getWindow().getAttributes().screenBrightness, 0f);
        SettingsAndroidImpl.SetBrightness(false);
        assertEquals(-1f, main.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void videoPlayedFlagIsReadBack() {
        Utility.isHaveFinishVedio = false;
        assertFalse(Utility.GetHaveFinishVedioPlay());
        Utility.SetHaveFinishVedioPlay();
        assertTrue(Utility.GetHaveFinishVedioPlay());
    }

    @Test
    public void setupWithoutCutoutFallsBackToTheModelList() {
        ScreenAdapterUtility.topPadding = ScreenAdapterUtility.bottomPadding = 0;
        ScreenAdapterUtility.Setup(main);
        assertEquals(0, ScreenAdapterUtility.topPadding);
        assertEquals(0, ScreenAdapterUtility.bottomPadding);

        ScreenAdapterUtility.ModelList.add(Build.MODEL);
        try {
            ScreenAdapterUtility.Setup(main);
            int statusBar = ScreenAdapterUtility.getStatusBarHeight(main);
            assertEquals(statusBar == 0 ? 90 : statusBar, ScreenAdapterUtility.topPadding);
        } finally {
            ScreenAdapterUtility.ModelList.clear();
            ScreenAdapterUtility.topPadding = 0;
        }
    }

    @Test
    public void setupTakesTheCutoutInsets() {
        View decor = main.getWindow().getDecorView();
        InsetsController controller = decor.getViewRootImpl().getInsetsController();
        InsetsState state = new InsetsState(controller.getState(), true);
        state.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 24), null, null, null, null));
        controller.onStateChanged(state);
        shadowOf(Looper.getMainLooper()).idle();

        ScreenAdapterUtility.topPadding = ScreenAdapterUtility.bottomPadding = 0;
        ScreenAdapterUtility.Setup(main);
        assertEquals(80, ScreenAdapterUtility.topPadding);
        assertEquals(24, ScreenAdapterUtility.bottomPadding);
        ScreenAdapterUtility.topPadding = ScreenAdapterUtility.bottomPadding = 0;
    }

    @Test
    public void restartActivitySchedulesTheSameActivityAndFinishes() {
        Utility.restartActivity();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FTMain.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void reStartMainActivitySchedulesFTMainThenExits() {
        forbidExit();
        try {
            SettingsAndroidImpl.ReStartMainActivity();
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        Intent restart = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FTMain.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void exitFinishesThenExits() {
        forbidExit();
        try {
            Utility.exit(); // called on the UI thread, the finish and exit run at once
            fail("no exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void killProcessKillsOwnProcess() {
        Utility.killProcess();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void weChatCallbackGoesToMsdk() {
        Intent callback = new Intent().putExtra("wx_callback", "onResp");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        assertSame(callback, WGPlatform.callbacks.get(WGPlatform.callbacks.size() - 1));
        assertTrue(entry.isFinishing());
    }

    private static void forbidExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }
}
