package com.tencent.pandora.livepusher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.ft.FTMain;
import com.tencent.rtmp1.TXLivePushConfig;
import com.tencent.rtmp1.TXLivePusher;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Unity's live push and screen recording calls on LiveVideo, over the LiteAV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    @Before
    public void launch() {
        Robolectric.buildActivity(FTMain.class).setup();
        LiveVideo.pandora_live_stop_push(); // a new process has no pusher
    }

    @Test
    public void pushStartsPausesAndStopsWithEventsToUnity() {
        LiveVideo.pandora_live_start_push(" rtmp://127.0.0.1/live/room1 ", "LiveRoom", "OnPushEvent");
        TXLivePusher pusher = TXLivePusher.last;
        assertEquals("rtmp://127.0.0.1/live/room1", pusher.url);
        assertTrue(pusher.screenCapture);
        assertTrue(LiveVideo.pandora_live_is_publishing());

        LiveVideo.pandora_live_pause_push();
        assertTrue(pusher.paused);
        LiveVideo.pandora_live_resume_push();
        assertFalse(pusher.paused);
        LiveVideo.pandora_set_mic_volume(0.5f);
        assertEquals(0.5f, pusher.micVolume, 0f);

        pusher.sendPushEvent(1002, "push begin");
        assertEquals("1002#push begin", UnityPlayer.lastMessage("LiveRoom", "OnPushEvent"));

        LiveVideo.pandora_live_stop_push();
        assertFalse(pusher.pushing);
        assertFalse(pusher.screenCapture);
        assertNull(pusher.listener);
        assertFalse(LiveVideo.pandora_live_is_publishing());
    }

    @Test
    public void optionsAreMappedIntoThePushConfig() {
        LiveVideo.pandora_live_set_option("videoWidth", 960);
        LiveVideo.pandora_live_set_option("videoHeight", 540);
        LiveVideo.pandora_live_set_option("hardwareAcceleration", 5);
        LiveVideo.pandora_live_set_option("enableAEC", 1);
        LiveVideo.pandora_live_set_option("pauseFps", 5);
        LiveVideo.pandora_live_set_option("enableAutoBitrate", 0);
        LiveVideo.pandora_live_start_push("rtmp://127.0.0.1/live/a", "LiveRoom", "OnPushEvent");
        TXLivePushConfig config = TXLivePusher.last.config;
        assertEquals(4, config.videoResolution);
        assertEquals(2, config.hardwareAcceleration);
        assertTrue(config.aec);
        assertEquals(5, config.pauseFps);
        assertEquals(300, config.pauseTime);
        assertFalse(config.autoAdjustBitrate);
        assertEquals(5, config.beautyLevel);
        assertEquals(1200, config.videoBitrate);

        // stop clears the options: the next pusher has the defaults, portrait sizes map to 0..2
        LiveVideo.pandora_live_stop_push();
        LiveVideo.pandora_live_set_option("videoWidth", 720);
        LiveVideo.pandora_live_set_option("hardwareAcceleration", -3);
        LiveVideo.pandora_live_start_push("rtmp://127.0.0.1/live/a", "LiveRoom", "OnPushEvent");
        assertEquals(1, TXLivePusher.last.config.videoResolution);
        assertEquals(0, TXLivePusher.last.config.hardwareAcceleration);
        assertFalse(TXLivePusher.last.config.aec);
        assertTrue(TXLivePusher.last.config.autoAdjustBitrate);
    }

    @Test
    public void recordAsksForConsentAndReportsARefusal() {
        Application app = RuntimeEnvironment.getApplication();
        File video = new File(app.getCacheDir(), "rec.mp4");
        LiveVideo.pandora_live_start_push("rtmp://127.0.0.1/live/a", "LiveRoom", "OnPushEvent");
        assertTrue(LiveVideo.pandora_live_start_record(video.getPath(), 1280, 720, 30, 4000000));

        Intent consent = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCapture.PermissionActivity.class.getName(), consent.getComponent().getClassName());
        Intent systemDialog = consent.getParcelableExtra(ScreenCapture.SCREEN_CAPTURE_INTENT);
        ScreenCapture.PermissionActivity activity = Robolectric.buildActivity(ScreenCapture.PermissionActivity.class, consent).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenCapture.REQUEST_CODE, asked.requestCode);
        assertEquals(systemDialog.getComponent(), asked.intent.getComponent());

        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("9000#录屏失败", UnityPlayer.lastMessage("LiveRoom", "OnPushEvent"));

        // granted, but the host gives no projection token: reported, nothing records
        UnityPlayer.messages.clear();
        assertTrue(LiveVideo.pandora_live_start_record(video.getPath(), 1280, 720, 30, 4000000));
        consent = shadowOf(app).getNextStartedActivity();
        activity = Robolectric.buildActivity(ScreenCapture.PermissionActivity.class, consent).setup().get();
        asked = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("9000#获取MediaProjection失败！", UnityPlayer.lastMessage("LiveRoom", "OnPushEvent"));

        LiveVideo.pandora_live_stop_record();
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertFalse(video.exists());
    }
}
