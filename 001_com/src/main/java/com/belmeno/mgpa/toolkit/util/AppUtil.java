package com.belmeno.mgpa.toolkit.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import java.io.File;

/**
 * Holds the application context; init must run before the other calls.
 */
public abstract class AppUtil {
    private static Context sContext;

    public static void init(Context context) {
        if (context != null) {
            sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getAppContext() {
        return sContext;
    }

    /**
     * The app's external files dir, or its internal files dir when there is no external storage.
     */
    public static String getAppExFilesDir() {
        File dir = sContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = sContext.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getGamePackageName() {
        return sContext == null ? "" : sContext.getPackageName();
    }

    public static long getAPPVersionCode() {
        try {
            PackageInfo info = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            return info.getLongVersionCode();
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * True when the calling process is the app's main process (its name is the package name).
     */
    public static boolean isMainProcess() {
        String processName = Application.getProcessName();
        if (processName == null) {
            ActivityManager manager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null && manager.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        processName = info.processName;
                    }
                }
            }
        }
        return processName == null || processName.equals(sContext.getPackageName());
    }
}
