/*
 * Thin static wrappers over the JVM nanosecond clock and Android's boot-relative elapsed realtime.
 */
package org.cocos2dx.lib;

import android.os.SystemClock;

class ClockUtils {
    public static long nanoTime() {
        return System.nanoTime();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

}
