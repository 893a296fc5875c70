/*
 * Groups the callback interfaces a player client can implement: start and stop actions, error
 * codes, info events with an untyped payload, speed, and whether video is present.
 */
package com.tencent.apollo.g.xplayer.sdk;

public interface LiveSDKListener {
    public interface OnActionListener {
        void onPlayerStart(int code);

        void onPlayerStop(int code);
    }

    public interface OnErrorListener {
        void error(int errorCode);
    }

    public interface OnInfoListener {
        void onInfo(int what, Object extra);
    }

    public interface OnSpeeDListener {
        void onSpeed(int speed);
    }

    public interface OnVideoListener {
        void onInfo(boolean hasVideo);
    }
}
