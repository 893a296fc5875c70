package com.tencent.apollo.g.xplayer.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.tencent.apollo.g.xplayer.dec.hwdec.ShadowExtractJni;
import com.tencent.apollo.g.xplayer.dec.swdec.ShadowPlayerCore;
import com.tencent.apollo.g.xplayer.render.GLSemaphore;
import com.tencent.apollo.g.xplayer.render.VideoRender;
import com.tencent.apollo.utils.ShadowDataReportJni;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LiveSDKPlayerTest {
    private static final String PARAMS = "{\"islive\":1,\"duration\":0,\"start\":0,\"havevideo\":1,\"haveaudio\":1,"
            + "\"width\":4,\"height\":8,\"framerate\":25,\"channels\":1,\"bitspersample\":16,\"samplerate\":8000}";

    private LiveSDKPlayer player;
    private Thread display;
    private final List<Integer> infos = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final List<Boolean> videoInfos = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final ShadowAudioTrack.OnAudioDataWrittenListener audioListener = (track, data, format) -> {
        synchronized (played) {
            played.write(data, 0, data.length);
        }
    };

    @Before
    public void setUp() {
        ShadowPlayerCore.reset();
        ShadowDataReportJni.reset();
        ShadowExtractJni.reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new LiveSDKPlayer(activity);
        activity.setContentView(player);
        player.setOnInfoListener((what, extra) -> infos.add(what));
        player.setOnErrorListener(errors::add);
        player.setOnVideoListener(videoInfos::add);
        player.onResume();
        ShadowAudioTrack.addAudioDataListener(audioListener);
    }

    /**
     * Plays the GL thread, which Robolectric does not run: each frame the player hands over (taking the
     * buffer permit) is drawn, which gives the permit back.
     */
    private void startDisplay() throws Exception {
        final VideoRender renderer = (VideoRender) field(player, "mRenderer");
        final GLSemaphore sem = (GLSemaphore) field(player, "mBufFreeSem");
        display = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                if (sem.sem_getValue() == 0) {
                    renderer.onDrawFrame(null);
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        display.start();
    }

    @After
    public void tearDown() {
        if (display != null) {
            display.interrupt();
        }
        // back in the foreground first: a stop while paused would leave the player's timer running
        player.onResume();
        player.onStop();
        ShadowAudioTrack.removeAudioDataListener(audioListener);
    }

    private static void await(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A 4x8 picture stream of the given frame count, 40 ms apart, with a PCM block per frame. */
    private static ShadowPlayerCore.Stream stream(int frames, int openResult) {
        ShadowPlayerCore.Stream s = new ShadowPlayerCore.Stream(PARAMS, openResult);
        for (int i = 0; i < frames; i++) {
            byte[] pcm = new byte[64];
            pcm[0] = (byte) (i + 1);
            s.audio(pcm, i * 40000L);
            byte[] y = new byte[32];
            y[0] = (byte) (i + 1);
            s.video(y, new byte[8], new byte[8], 4, 8, i * 40000L);
        }
        return s;
    }

    @Test
    public void softwareStreamPlaysReportsAndStops() throws Exception {
        ShadowPlayerCore.Stream s = stream(12, 0);
        ShadowPlayerCore.serve("rtmp://live.test/room", s);
        player.setReportInfo("app1", "room1", "open1");
        startDisplay();

        long t0 = System.currentTimeMillis();
        player.onStart("rtmp://live.test/room");
        // open -> params -> formats -> start: the portrait picture is reported, frames reach the renderer
        // and the samples reach the audio track; the timer reports playing, then buffering once they stop.
        await(() -> infos.contains(2), 3000);
        assertEquals(List.of(false), videoInfos);
        await(() -> infos.contains(1), 3000);
        Object renderData = field(field(player, "mRenderer"), "mRenderData");
        assertEquals(12, ((byte[]) field(renderData, "_ydatas"))[0]);
        synchronized (played) {
            assertEquals(12 * 64, played.size());
            assertEquals(12, played.toByteArray()[11 * 64]);
        }
        assertEquals(List.of("init", "open rtmp://live.test/room", "start 0"), ShadowPlayerCore.calls);

        ShadowDataReportJni.Report start = ShadowDataReportJni.reports.get(0);
        assertEquals(1, start.type);
        assertEquals("room1", start.data.get("ROOMID"));
        assertEquals("1_2_1_162127", start.data.get("VERSION"));
        // the periodic report comes on the 11th tick of the 500 ms timer, with the measured frame rate
        await(() -> ShadowDataReportJni.reports.size() > 1, 8000);
        ShadowDataReportJni.Report periodic = ShadowDataReportJni.reports.get(1);
        assertEquals(2, periodic.type);
        assertTrue(periodic.data.get("FPS"), Integer.parseInt(periodic.data.get("FPS")) > 0);

        player.onStop();
        assertTrue(ShadowPlayerCore.calls.contains("stop 0"));
        ShadowDataReportJni.Report stop = ShadowDataReportJni.reports.get(2);
        assertEquals(3, stop.type);
        long lastTime = Long.parseLong(stop.data.get("LASTTIME"));
        assertTrue(lastTime > 4000 && lastTime <= System.currentTimeMillis() - t0);
        assertFalse(ShadowDataReportJni.heartbeat);
        int infoCount = infos.size();
        Thread.sleep(1200);
        assertEquals(infoCount, infos.size());
        assertEquals(3, ShadowDataReportJni.reports.size());

        // a stop while paused keeps the session until the player is destroyed
        player.onStart("rtmp://live.test/room");
        player.onPause();
        player.onStop();
        assertFalse(ShadowPlayerCore.calls.contains("stop 1"));
        player.onDestry();
        assertTrue(ShadowPlayerCore.calls.contains("stop 1"));
    }

    @Test
    public void streamErrorThenNewUrlRestartsAndUnopenableUrlIsAnError() throws Exception {
        startDisplay();
        ShadowPlayerCore.serve("rtmp://live.test/a", stream(10, 0).event(1000, 0));
        ShadowPlayerCore.serve("rtmp://live.test/b", stream(3, 0));
        player.onStart("rtmp://live.test/a");
        // the game goes to the background and back while the stream plays: a stop while paused
        // keeps the player running
        player.onPause();
        player.onStop();
        player.onResume();
        await(() -> infos.contains(3), 3000);

        // after the stream error a new url replaces the old player, and the next stop stops it
        player.onStart("rtmp://live.test/b");
        assertEquals(List.of("init", "open rtmp://live.test/a", "start 0", "stop 0", "open rtmp://live.test/b"),
                ShadowPlayerCore.calls.subList(0, 5));
        await(() -> ShadowPlayerCore.calls.contains("start 1"), 3000);
        player.onStop();
        assertTrue(ShadowPlayerCore.calls.contains("stop 1"));
        assertEquals(3, ShadowDataReportJni.reports.get(ShadowDataReportJni.reports.size() - 1).type);

        player.onStart("rtmp://live.test/none");
        assertEquals(List.of(0), errors);

        // a stream error, then a stop and a new url while in the background: the stop kept the
        // session, so the new url's start cancels its timer instead of leaving it beside its own
        player.onStop();
        ShadowPlayerCore.serve("rtmp://live.test/c", stream(10, 0).event(1000, 0));
        infos.clear();
        player.onStart("rtmp://live.test/c");
        await(() -> infos.contains(3), 3000);
        player.onPause();
        player.onStop();
        Timer kept = (Timer) field(player, "mTimer");
        player.onStart("rtmp://live.test/b");
        assertThrows(IllegalStateException.class, () -> kept.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void burstOfFramesAfterBufferingKeepsPlaying() throws Exception {
        // the display is idle: every frame of the burst is taken at once
        GLSemaphore sem = (GLSemaphore) field(player, "mBufFreeSem");
        for (int i = 0; i < 20; i++) {
            sem.sem_realse();
        }
        ShadowPlayerCore.Stream s = new ShadowPlayerCore.Stream(PARAMS, 0);
        for (int i = 0; i < 11; i++) {
            s.video(new byte[32], new byte[8], new byte[8], 4, 8, 0);
        }
        s.audio(new byte[64], 0);
        ShadowPlayerCore.serve("rtmp://live.test/burst", s);
        player.onStart("rtmp://live.test/burst");
        await(() -> {
            synchronized (played) {
                return played.size() == 64;
            }
        }, 3000);
    }

    /**
     * A hardware H.264 decoder as the test's MediaCodec: each frame becomes a 4x8 NV12 picture padded to
     * stride 8 and slice height 12 (padding 0xEE), luma row r = the frame's second byte + r, chroma U 0x40 and
     * V 0x60; like a device decoder it reports the stride and slice height in its output format.
     */
    private static final ShadowMediaCodec.CodecConfig.Codec PADDED_NV12 = new ShadowMediaCodec.CodecConfig.Codec() {
        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            format.setInteger(MediaFormat.KEY_STRIDE, 8);
            format.setInteger(MediaFormat.KEY_SLICE_HEIGHT, 12);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            byte v = in.get(in.position() + 1);
            for (int row = 0; row < 18; row++) {
                for (int col = 0; col < 8; col++) {
                    boolean chroma = row >= 12 && row < 16 && col < 4;
                    out.put(row < 8 && col < 4 ? (byte) (v + row) : chroma ? (byte) (col % 2 == 0 ? 0x40 : 0x60) : (byte) 0xEE);
                }
            }
        }
    };

    @Test
    public void hardwareStreamIsDecodedToTheRenderer() throws Exception {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.vendor.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 4, 8))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                .build());
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("OMX.vendor.aac.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1)).build())
                .build());
        // the video decoder is made by name, the audio one by type
        ShadowMediaCodec.addDecoder("OMX.vendor.avc.decoder", new ShadowMediaCodec.CodecConfig(64, 8 * 12 * 3 / 2, PADDED_NV12));
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        String format = "{\"havevideo\":1,\"framerate\":25,\"width\":4,\"stride\":4,\"height\":8,\"sliceheight\":8,"
                + "\"vbitrate\":1000,\"haveaudio\":1,\"bitspersample\":16,\"samplerate\":8000,\"channels\":1,"
                + "\"framesize\":1024,\"abitrate\":32000}";
        byte[] adts = {(byte) 0xff, (byte) 0xf1, 0x50, (byte) 0x80, 0x01, 0x1f, (byte) 0xfc, 0x21, 0x00};
        // started, then three frames
        ShadowExtractJni.serve("http://live.test/room.flv", new ShadowExtractJni.Stream(new byte[] {0x67, 1, 2},
                new byte[] {0x68, 3}, new byte[] {0x15, (byte) 0x88}, format)
                .event(7, 0).h264(new byte[] {0x65, 10}, 0, true).aac(adts, 0)
                .h264(new byte[] {0x41, 20}, 40000, false).h264(new byte[] {0x41, 30}, 80000, false));
        startDisplay();

        player.setHardDecode(true);
        player.onStart("http://live.test/room.flv");
        // the demuxer's format reaches the player (portrait picture) before any frame
        assertEquals(false, videoInfos.get(0));
        assertEquals(List.of("start http://live.test/room.flv"), ShadowExtractJni.calls);
        Object core = field(field(field(player, "mDecoder"), "mHwDecoder"), "mDecodeCore");
        assertArrayEquals(new byte[] {0x67, 1, 2}, (byte[]) field(core, "mSPS"));
        assertArrayEquals(new byte[] {0x15, (byte) 0x88}, (byte[]) field(core, "mESDS"));

        // the last frame reaches the renderer as I420 planes without the decoder's padding
        Object renderer = field(player, "mRenderer");
        await(() -> {
            try {
                Object data = field(renderer, "mRenderData");
                return data != null && ((byte[]) field(data, "_ydatas"))[0] == 30;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 3000);
        Object data = field(renderer, "mRenderData");
        byte[] y = new byte[32];
        for (int i = 0; i < 32; i++) {
            y[i] = (byte) (30 + i / 4);
        }
        assertArrayEquals(y, (byte[]) field(data, "_ydatas"));
        assertArrayEquals(new byte[] {0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40, 0x40}, (byte[]) field(data, "_udatas"));
        assertArrayEquals(new byte[] {0x60, 0x60, 0x60, 0x60, 0x60, 0x60, 0x60, 0x60}, (byte[]) field(data, "_vdatas"));

        player.onStop();
        assertEquals(List.of("start http://live.test/room.flv", "stop"), ShadowExtractJni.calls);
        assertEquals(3, ShadowDataReportJni.reports.get(1).type);
    }
}
