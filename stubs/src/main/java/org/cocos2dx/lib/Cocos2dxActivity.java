/*
 * Stand-in for the cocos2d-x engine's Java activity (org.cocos2dx.lib.Cocos2dxActivity), which ships with
 * the engine and is not in this repository. It keeps the engine's process-wide environment (an in-memory
 * key/value store where frozen keys ignore later setenv), the launch command line, the live activity for
 * getContext(), and runs "GL thread" work on the main looper. No rendering.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Cocos2dxActivity extends Activity {
    private static final Map<String, String> sEnv = new HashMap<>();
    private static final Set<String> sFrozen = new HashSet<>();
    private static Cocos2dxActivity sContext = null;
    public static boolean useSensor = false;

    protected FrameLayout mFrameLayout = null;
    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;

    public static Context getContext() {
        return sContext;
    }

    public static synchronized String getenv(String key, String defaultValue) {
        String value = sEnv.get(key);
        return value != null ? value : defaultValue;
    }

    public static synchronized void setenv(String key, String value) {
        if (!sFrozen.contains(key)) {
            sEnv.put(key, value);
        }
    }

    public static synchronized void setenvfrozen(String key, String value) {
        sEnv.put(key, value);
        sFrozen.add(key);
    }

    /** Turns the "-key=value" words of a launch command line into env values. */
    public static synchronized void setLaunchCommandLineEnv(String commandLine) {
        sEnv.put("launch.command_line", commandLine);
        for (String word : commandLine.trim().split("\\s+")) {
            int eq = word.indexOf('=');
            if (word.startsWith("-") && eq > 1) {
                setenv(word.substring(1, eq), word.substring(eq + 1));
            }
        }
    }

    /** Clears the environment, as a new process would start with. */
    public static synchronized void resetEnv() {
        sEnv.clear();
        sFrozen.clear();
    }

    protected void onNativeLibrariesLoadedBeforeCocosInit() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        onNativeLibrariesLoadedBeforeCocosInit();
        Cocos2dxHelper.init(this);
        mFrameLayout = new FrameLayout(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sContext == this) {
            sContext = null;
        }
    }

    public void runOnGLThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void registerSenserListener() {
        Cocos2dxHelper.sUseSensor = useSensor;
    }

    public int getCurrentDisplayRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }
}
