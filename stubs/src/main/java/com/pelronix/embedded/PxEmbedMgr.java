/*
 * Stand-in for the Pelronix embedded engine's manager (com.pelronix.embedded.PxEmbedMgr): keeps the activity
 * and the start-up state, and records the settings and fonts it is given. No rendering.
 */
package com.pelronix.embedded;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class PxEmbedMgr {
    private static Activity sActivity = null;
    private static boolean sStartedUp = false;
    public static boolean keyboardOverlay = false;
    public static boolean nativeFont = false;
    public static boolean systemFont = false;
    public static String defaultFontFamily = null;
    public static final Map<String, String> fonts = new LinkedHashMap<>();
    public static int mainVmId = 0;

    public static void SetActivity(Activity activity) {
        sActivity = activity;
    }

    public static Activity GetActivity() {
        return sActivity;
    }

    public static Context GetMainContext() {
        return sActivity;
    }

    /** 0 when started; -1 without an activity. */
    public static int StartUp(Activity activity, int flag, String name) {
        if (activity == null) {
            return -1;
        }
        sActivity = activity;
        sStartedUp = true;
        return 0;
    }

    public static boolean IsStartUp() {
        return sStartedUp;
    }

    public static void ShutDown() {
        sStartedUp = false;
        mainVmId = 0;
    }

    public static void SetEnableKeyboardOverlay(boolean enable) {
        keyboardOverlay = enable;
    }

    public static void NativeFontAbility(boolean enable) {
        nativeFont = enable;
    }

    public static void SystemFontAbility(boolean enable, EPxSystemFontLoadType loadType, boolean fallback) {
        systemFont = enable;
    }

    /** 0 when added; -1 for an empty name or path. */
    public static int AddFontByPath(String fontName, String path, boolean preload) {
        if (fontName == null || fontName.isEmpty() || path == null || path.isEmpty()) {
            return -1;
        }
        fonts.put(fontName, path);
        return 0;
    }

    public static void SetNativeFontDefaultFontFamily(String fontName) {
        defaultFontFamily = fontName;
    }

    public static void SetSystemFontDefaultFontFamily(String fontName) {
        defaultFontFamily = fontName;
    }

    public static void OnMainVmCreated(int vmId) {
        mainVmId = vmId;
    }

    public static void OnMainVmDestroyed(int vmId) {
        if (mainVmId == vmId) {
            mainVmId = 0;
        }
    }
}
