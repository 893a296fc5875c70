/*
 * Info codes for buffering start (1), buffering end (2), buffering error (3) and URL open error
 * (4).
 */
package com.tencent.apollo.g.xplayer.sdk;

public class LiveMsg {
    public static final int PLAYER_INFO_ENDOF_BUFFERING = 2;
    public static final int PLAYER_INFO_ERROR_BUFFERING = 3;
    public static final int PLAYER_INFO_ERROR_OPENURL = 4;
    public static final int PLAYER_INFO_START_BUFFERING = 1;
}
