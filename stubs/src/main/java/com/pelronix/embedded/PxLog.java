/*
 * Stand-in for the Pelronix embedded engine's log (com.pelronix.embedded.PxLog): writes to android.util.Log and
 * hands every line to the listeners added with AddLogListener, as the engine does.
 */
package com.pelronix.embedded;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PxLog {
    private static final List<IPxLogListener> sListeners = new CopyOnWriteArrayList<>();

    public static void AddLogListener(IPxLogListener listener) {
        sListeners.add(listener);
    }

    /** Engine side: a line from a log group at a level. */
    public static void Output(EPxLogGroupType group, EPxLogLevelType level, String line) {
        for (IPxLogListener l : sListeners) {
            l.LogOutPut(group, level, line);
        }
    }

    public static void Debug(String line) {
        Log.d("PxEmbed", line);
        Output(EPxLogGroupType.EPxLogGroupEngine, EPxLogLevelType.EPxLogLevelDebug, line);
    }

    public static void Warn(String line) {
        Log.w("PxEmbed", line);
        Output(EPxLogGroupType.EPxLogGroupEngine, EPxLogLevelType.EPxLogLevelWarn, line);
    }

    public static void Error(String line) {
        Log.e("PxEmbed", line);
        Output(EPxLogGroupType.EPxLogGroupEngine, EPxLogLevelType.EPxLogLevelError, line);
    }
}
