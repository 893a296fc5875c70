package com.rallaria.gamelet.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

class GameletUtil {
    private static final Handler gMainHandler = new Handler(Looper.getMainLooper());

    static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once on the main thread; from any other thread it is posted there.
     */
    static void callInMainThread(Runnable runnable) {
        if (isInMainThread()) {
            runnable.run();
        } else {
            gMainHandler.post(runnable);
        }
    }

    /**
     * The app's external files directory, or its internal one when no external storage is mounted.
     */
    static String getExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }

    /**
     * The asset's text as UTF-8, or null when it cannot be read.
     */
    static String readAssetFile(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("readAssetFile %s failed, error: %s", path, e.getMessage());
            return null;
        }
    }
}
