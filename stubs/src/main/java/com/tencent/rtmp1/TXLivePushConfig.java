/* Stand-in for LiteAV's push settings (com.tencent.rtmp1.TXLivePushConfig): keeps what it is set to. */
package com.tencent.rtmp1;

public class TXLivePushConfig {
    public int beautyLevel, whiteningLevel, ruddyLevel;
    public int videoFPS, videoBitrate, minVideoBitrate, maxVideoBitrate;
    public boolean autoAdjustBitrate, screenCaptureAutoRotate, aec;
    public int pauseTime, pauseFps, videoResolution, hardwareAcceleration;

    public void setBeautyFilter(int beauty, int whitening, int ruddy) {
        beautyLevel = beauty;
        whiteningLevel = whitening;
        ruddyLevel = ruddy;
    }

    public void setVideoFPS(int fps) {
        videoFPS = fps;
    }

    public void setVideoBitrate(int kbps) {
        videoBitrate = kbps;
    }

    public void setMinVideoBitrate(int kbps) {
        minVideoBitrate = kbps;
    }

    public void setMaxVideoBitrate(int kbps) {
        maxVideoBitrate = kbps;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        autoAdjustBitrate = enable;
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
        screenCaptureAutoRotate = enable;
    }

    public void setPauseImg(int time, int fps) {
        pauseTime = time;
        pauseFps = fps;
    }

    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setHardwareAcceleration(int mode) {
        hardwareAcceleration = mode;
    }

    public void enableAEC(boolean enable) {
        aec = enable;
    }
}
