/*
 * Player status codes for buffering, not buffering, and an FLV stream error.
 */
package com.tencent.apollo.g.xplayer.sdk;

public class LivSDKPlayerState {
    public static final int PLAYER_BUFFER = 1;
    public static final int PLAYER_NO_BUFFER = 2;
    public static final int PLAYER_FLV_ERROR = 3;
}
