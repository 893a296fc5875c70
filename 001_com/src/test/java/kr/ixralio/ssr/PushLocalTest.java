package kr.ixralio.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Local push as the engine schedules it (PushLocal statics) with the game started: WorkManager runs
 * PushLocalWorker when the delay has passed; the notification is posted only while the game is in the
 * background, and its tap brings the game back with the push data.
 */
@RunWith(RobolectricTestRunner.class)
public class PushLocalTest {
    private Context app;

    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MSDK_POLICY_PREFERENCES", 0).edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
    }

    private WorkInfo.State stateOf(String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag(tag).get();
        return infos.isEmpty() ? null : infos.get(0).getState();
    }

    /**
     * Lets time pass until the condition holds: WorkManager times the delay by the wall clock and its
     * scheduler waits on the main looper, so both move on.
     */
    private static void passTimeUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 60_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
    }

    private static BooleanSupplier stateIs(PushLocalTest t, String tag, WorkInfo.State state) {
        return () -> {
            try {
                return t.stateOf(tag) == state;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }

    @Test
    public void addPush_notifiesOnlyInBackground_tapCarriesTheData_cancelPushDropsIt() throws Exception {
        ActivityController<SuperActivity> game = Robolectric.buildActivity(SuperActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // In the foreground the worker posts nothing and the work fails.
        PushLocal.addPush(4, 1, "Early", "while playing", "{\"id\":4}");
        passTimeUntil(stateIs(this, "4", WorkInfo.State.FAILED));
        assertEquals(0, notifications.size());

        game.pause().stop();
        PushLocal.addPush(5, 2, "Energy", "Your energy is full", "{\"id\":5}");
        PushLocal.addPush(6, 2, "Other", "never shown", "{\"id\":6}");
        assertEquals(1, PushLocal.cancelPush(6));
        passTimeUntil(stateIs(this, "5", WorkInfo.State.SUCCEEDED));
        assertEquals(WorkInfo.State.CANCELLED, stateOf("6"));

        assertEquals(1, notifications.size());
        Notification shown = notifications.getNotification(1);
        assertEquals("Energy", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SuperActivity.class.getName(), tap.getComponent().getClassName());

        // The tap reaches the running game, which keeps the data for the engine until it leaves the front.
        game.newIntent(tap).restart().start().resume();
        assertEquals("{\"id\":5}", PushLocal.getPushData());
        game.pause().stop();
        assertEquals("", PushLocal.getPushData());
    }
}
