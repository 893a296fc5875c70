/*
 * Receives decoder output: format announcements, YUV and PCM frames with timestamps, and numeric
 * events.
 */
package com.tencent.apollo.g.xplayer.dec.hwdec;

public interface DecodeCoreCallback {
    void onVideoFormat(int width, int height, int stride, int sliceheight, int framerate);
    void onVideoData(byte[] yuv, long pts);

    void onAudioFormat(int sampleRate, int channels, int bitsPerSample);
    void onAudioData(byte[] pcm16, long pts);

    void onEvent(int event, int param);
}
