/*
 * Stand-in for LiteAV's VOD player (com.tencent.rtmp1.TXVodPlayer, a renamed LiteAV package). No media:
 * it keeps its surface, listener, config, url and state, and sends a play event to its listener only
 * when a test asks (sendPlayEvent). The last one made is in `last`.
 */
package com.tencent.rtmp1;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;

public class TXVodPlayer {
    public static TXVodPlayer last;

    public final Context context;
    public Surface surface;
    public ITXLivePlayListener listener;
    public TXVodPlayConfig config;
    public boolean hardwareDecode, playing, paused;
    public String url;

    public TXVodPlayer(Context context) {
        this.context = context;
        last = this;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public int startPlay(String url) {
        this.url = url;
        playing = true;
        return 0;
    }

    public void pause() {
        paused = playing;
    }

    public void resume() {
        paused = false;
    }

    public int stopPlay(boolean clearLastFrame) {
        playing = false;
        paused = false;
        return 0;
    }

    /** Test hook: the SDK reports a play event. */
    public void sendPlayEvent(int event, Bundle param) {
        if (listener != null) {
            listener.onPlayEvent(event, param);
        }
    }
}
