package kr.ixralio.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.Permission;
import java.util.List;

/**
 * The server-shortcut switch: configured shortcuts are published, a picked one is stored and the app
 * restarts; on the next start the selection is the launch command line and frozen env.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerShortcutTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    /** Turns the process exit at the end of a restart into an exception the test can see. */
    static final class ExitBlocked extends SecurityException {
    }

    @After
    public void allowExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void pickedShortcut_isStored_restarts_andIsAppliedOnTheNextStart() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MSDK_POLICY_PREFERENCES", 0).edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        Cocos2dxActivity.setenv("xcent.server.shortcut.enable", "true");
        Cocos2dxActivity.setenv("xcent.server.shortcut.1.verinfo.api", "https://a.test/verinfo");
        Cocos2dxActivity.setenv("xcent.server.shortcut.1.app.ns", "alpha");
        Cocos2dxActivity.setenv("xcent.server.shortcut.1.label", "Alpha");
        Cocos2dxActivity.setenv("xcent.server.shortcut.2.verinfo.api", "https://b.test/verinfo");
        Cocos2dxActivity.setenv("xcent.server.shortcut.2.app.ns", "beta");

        ActivityController<SuperActivity> main = Robolectric.buildActivity(SuperActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<ShortcutInfo> shortcuts = app.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(2, shortcuts.size());
        Intent picked = shortcuts.get(1).getIntent();
        assertEquals("beta", picked.getStringExtra("app.ns"));

        // The launcher delivers the picked shortcut to the running game.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new ExitBlocked(); }
        });
        try {
            main.newIntent(picked);
            fail("restart did not end the process");
        } catch (RuntimeException e) {
            Throwable t = e;
            while (t != null && !(t instanceof ExitBlocked)) t = t.getCause();
            assertNotNull("ended by " + e, t);
        }
        System.setSecurityManager(null);
        assertEquals("beta", app.getSharedPreferences("xcent_server_shortcut", 0).getString("pending.app.ns", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent relaunch = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(XcentServerShortcut.ACTION_VERINFO_API, relaunch.getAction());
        assertTrue(main.get().isFinishing());

        // Next start (a new process: empty engine env but the same config), from the alarm's intent.
        Cocos2dxActivity.resetEnv();
        Cocos2dxActivity.setenv("xcent.server.shortcut.enable", "true");
        Cocos2dxActivity.setenv("xcent.server.shortcut.1.verinfo.api", "https://a.test/verinfo");
        Cocos2dxActivity.setenv("xcent.server.shortcut.1.app.ns", "alpha");
        Cocos2dxActivity.setenv("xcent.server.shortcut.2.verinfo.api", "https://b.test/verinfo");
        Cocos2dxActivity.setenv("xcent.server.shortcut.2.app.ns", "beta");
        Robolectric.buildActivity(SuperActivity.class, new Intent(app, SuperActivity.class)).setup();
        assertEquals("ssr-xcent-shortcut -verinfo.api=https://b.test/verinfo -app.ns=beta",
                Cocos2dxActivity.getenv("launch.command_line", null));
        assertEquals("beta", Cocos2dxActivity.getenv("app.ns", null));
        Cocos2dxActivity.setenv("app.ns", "other");
        assertEquals("beta", Cocos2dxActivity.getenv("app.ns", null));
        assertTrue(app.getSharedPreferences("xcent_server_shortcut", 0).getAll().isEmpty());
    }
}
