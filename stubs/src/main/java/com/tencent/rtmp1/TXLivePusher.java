/*
 * Stand-in for LiteAV's live pusher (com.tencent.rtmp1.TXLivePusher, a renamed LiteAV package). No media:
 * it keeps its config, listener, url and state (screen capture, pushing, paused, mic volume), refuses a
 * url that is not rtmp:// as the SDK does (-1), and sends a push event to its listener only when a test
 * asks (sendPushEvent). The last one made is in `last`.
 */
package com.tencent.rtmp1;

import android.content.Context;
import android.os.Bundle;

public class TXLivePusher {
    public static TXLivePusher last;

    public final Context context;
    public ITXLivePushListener listener;
    public TXLivePushConfig config;
    public String url;
    public boolean screenCapture, pushing, paused;
    public float micVolume = 1f;

    public TXLivePusher(Context context) {
        this.context = context;
        last = this;
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        this.config = config;
    }

    public void startScreenCapture() {
        screenCapture = true;
    }

    public void stopScreenCapture() {
        screenCapture = false;
    }

    public int startPusher(String url) {
        if (url == null || !url.startsWith("rtmp://")) {
            return -1;
        }
        this.url = url;
        pushing = true;
        paused = false;
        return 0;
    }

    public void stopPusher() {
        pushing = false;
        paused = false;
    }

    public void pausePusher() {
        paused = pushing;
    }

    public void resumePusher() {
        paused = false;
    }

    public boolean isPushing() {
        return pushing;
    }

    public void setMicVolume(float volume) {
        micVolume = volume;
    }

    /** Test hook: the SDK reports a push event (EVT_MSG carries msg). */
    public void sendPushEvent(int event, String msg) {
        Bundle param = new Bundle();
        param.putString("EVT_MSG", msg);
        if (listener != null) {
            listener.onPushEvent(event, param);
        }
    }
}
