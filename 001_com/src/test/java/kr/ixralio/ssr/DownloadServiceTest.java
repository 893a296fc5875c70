package kr.ixralio.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The background patch download: the game hands a running download to DownloadService when it leaves the
 * front; the service shows the extraction progress from the engine's env, and when it ends in the background
 * the "done" notice and the follow-up push; coming back stops the service and drops that push.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private Application app;

    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MSDK_POLICY_PREFERENCES", 0).edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        // Normal permissions of the manifest, granted at install.
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static String textOf(ShadowNotificationManager nm, int id) {
        Notification n = nm.getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadInBackground_progressThenDoneNoticeAndPush_resumeStopsAndCancels() throws Exception {
        ActivityController<SuperActivity> game = Robolectric.buildActivity(SuperActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // No download running: leaving the front starts nothing.
        game.pause().stop();
        assertNull(shadowOf(app).getNextStartedService());
        game.restart().start().resume();

        Cocos2dxActivity.setenv("patch.status", "downloading");
        Cocos2dxActivity.setenv("patch.extract_complete", "250");
        Cocos2dxActivity.setenv("patch.extract_total", "1000");
        Cocos2dxActivity.setenv("app.download.push.secs", "3600");
        game.pause().stop();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());

        // The system runs the foreground service.
        DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        assertEquals(DownloadService.DOWNLOADING_PUSH_ID, shadowOf(service).getLastForegroundNotificationId());
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        idleUntil(() -> "Downloading 25.0%".equals(textOf(nm, DownloadService.DOWNLOADING_PUSH_ID)));
        assertEquals(25, nm.getNotification(DownloadService.DOWNLOADING_PUSH_ID).extras.getInt(Notification.EXTRA_PROGRESS));

        // The network goes away: the notice says so.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onLost(null);
        }
        idleUntil(() -> "Connection failed".equals(textOf(nm, DownloadService.DOWNLOADING_PUSH_ID)));

        // Extraction ends while the game is in the background: "done" and the follow-up push.
        Cocos2dxActivity.setenv("patch.extract_complete", "1000");
        idleUntil(() -> "Download complete".equals(textOf(nm, DownloadService.DOWNLOADING_PUSH_ID)));
        // Its work done, the service stops itself and leaves the notice on screen.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        WorkManager wm = WorkManager.getInstance(app);
        idleUntil(() -> stateOf(wm, "7002") == WorkInfo.State.ENQUEUED);

        // Back to the front with the download complete: the service is stopped and the push dropped.
        Cocos2dxActivity.setenv("patch.download_complete", "1000");
        Cocos2dxActivity.setenv("patch.download_total", "1000");
        game.restart().start().resume();
        assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        idleUntil(() -> stateOf(wm, "7002") == WorkInfo.State.CANCELLED);
    }

    private static WorkInfo.State stateOf(WorkManager wm, String tag) {
        try {
            List<WorkInfo> infos = wm.getWorkInfosByTag(tag).get();
            return infos.isEmpty() ? null : infos.get(0).getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
