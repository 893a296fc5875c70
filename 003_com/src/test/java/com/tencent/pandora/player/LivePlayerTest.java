package com.tencent.pandora.player;

import android.graphics.SurfaceTexture;
import android.os.Bundle;

import com.tencent.ft.FTMain;
import com.tencent.rtmp1.TXLivePlayer;
import com.tencent.rtmp1.TXVodPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Unity's player calls on LivePlayer, over the LiteAV stand-in; events go to the native side (shadow). */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    @Before
    public void launch() {
        Robolectric.buildActivity(FTMain.class).setup();
        LivePlayer.pandora_player_close(); // a new process has no player
        ShadowLivePlayer.events.clear();
    }

    @Test
    public void liveStreamPlaysIntoATextureAndPostsEvents() {
        LivePlayer.pandora_player_start("rtmp://127.0.0.1/live/room1");
        TXLivePlayer player = TXLivePlayer.last;
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_RTMP, player.playType);
        assertEquals("rtmp://127.0.0.1/live/room1", player.url);
        assertNotNull(player.surface);
        assertTrue(player.hardwareDecode);

        Bundle size = new Bundle();
        size.putInt("EVT_PARAM1", 640);
        size.putInt("EVT_PARAM2", 360);
        player.sendPlayEvent(2009, size);
        Bundle begin = new Bundle();
        begin.putString("EVT_MSG", "play begin");
        player.sendPlayEvent(2004, begin);
        assertArrayEquals(new Object[] {2009, 640, 360, "PLAY_EVT_CHANGE_RESOLUTION"}, ShadowLivePlayer.events.get(0));
        assertArrayEquals(new Object[] {2004, 0, 0, "play begin"}, ShadowLivePlayer.events.get(1));

        assertEquals(-1, LivePlayer.pandora_player_get_texture());
        ((SurfaceTexture.OnFrameAvailableListener) player.listener).onFrameAvailable(null);
        LivePlayer.pandora_player_update_textures();
        assertTrue(LivePlayer.pandora_player_get_texture() != -1);

        LivePlayer.pandora_player_pause();
        assertTrue(player.paused);
        LivePlayer.pandora_player_resume();
        assertFalse(player.paused);

        LivePlayer.pandora_player_close();
        assertFalse(player.playing);
        assertNull(player.listener);
        assertEquals(-1, LivePlayer.pandora_player_get_texture());
    }

    @Test
    public void urlPicksThePlayer() {
        LivePlayer.pandora_player_start("http://127.0.0.1/live/room1.flv");
        assertEquals(TXLivePlayer.PLAY_TYPE_LIVE_FLV, TXLivePlayer.last.playType);
        LivePlayer.pandora_player_close();

        TXLivePlayer live = TXLivePlayer.last;
        LivePlayer.pandora_player_start("/sdcard/replay.mp4");
        assertEquals("/sdcard/replay.mp4", TXVodPlayer.last.url);
        assertTrue(TXVodPlayer.last.playing);
        assertSame(live, TXLivePlayer.last);
        LivePlayer.pandora_player_close();
        assertFalse(TXVodPlayer.last.playing);

        TXVodPlayer vod = TXVodPlayer.last;
        LivePlayer.pandora_player_start("http://127.0.0.1/page.html");
        assertSame(vod, TXVodPlayer.last);
        assertSame(live, TXLivePlayer.last);

        // a replay started straight after a live stream, with no close between, replaces it
        LivePlayer.pandora_player_start("rtmp://127.0.0.1/live/room1");
        live = TXLivePlayer.last;
        LivePlayer.pandora_player_start("/sdcard/replay.mp4");
        assertFalse(live.playing);
        assertTrue(TXVodPlayer.last.playing);
        LivePlayer.pandora_player_close();
    }
}
