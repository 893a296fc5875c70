/*
 * Receives extractor output as byte lengths for data placed in shared buffers, plus timestamps,
 * key-frame flags and events.
 */
package com.tencent.apollo.g.xplayer.dec.hwdec;

public interface ExtractNdkCallback {
    int mNativeInJavaObj = 1;

    void onSPS(int len);

    void onPPS(int len);

    void onESDS(int len);

    void onFormatChanged(int len);

    void onEvent(int event, int param);

    void onH264Frame(int len, long pts, int isKeyFrame);

    void onAACFrame(int len, long pts);
}
