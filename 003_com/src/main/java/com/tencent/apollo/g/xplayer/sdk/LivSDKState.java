/*
 * Holds one process-wide playback state, from 0 (not initialized) to 4 (ended), through a static
 * setter and getter.
 */
package com.tencent.apollo.g.xplayer.sdk;

public class LivSDKState {
    public static final int PLAY_STATE_NOINTIAL = 0;
    public static final int PLAY_STATE_INITIAL = 1;
    public static final int PLAY_STATE_PLAYING = 2;
    public static final int PLAY_STATE_PAUSING = 3;
    public static final int PLAY_STATE_END = 4;
    private static volatile int state = 0;
    private static final byte[] locker = new byte[0];

    public static void setState(int newState) {
        // Both accessors lock on the same private array, and setState stores any int without
        // checking it against the five constants.
        synchronized (locker) {
            state = newState;
        }
    }

    public static int getState() {
        int current;
        synchronized (locker) {
            current = state;
        }
        return current;
    }
}
