/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib.Cocos2dxHelper). The engine's user default
 * store is a SharedPreferences file, as in the engine; the keyboard natives record what they are told.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.WindowInsets;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Activity sActivity = null;
    public static boolean sUseSensor = false;
    public static boolean sPrivacyAgreed = false;
    public static boolean sKeyboardShown = false;
    /** The keyboard height the last nativeKeyboardShow was told. */
    public static int sKeyboardHeight = 0;
    public static int sInputMaxLength = 0;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getCocos2dxPackageName() {
        return sActivity.getApplicationContext().getPackageName();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void onPrivacyAgreed() {
        sPrivacyAgreed = true;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static DisplayMetrics getDisplayRealMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        sActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /** {top, left, bottom, right} of the display cutout, zeros where there is none. */
    public static int[] getSafeInsets() {
        int[] insets = new int[] {0, 0, 0, 0};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && sActivity != null) {
            WindowInsets windowInsets = sActivity.getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
            if (cutout != null) {
                insets = new int[] {cutout.getSafeInsetTop(), cutout.getSafeInsetLeft(), cutout.getSafeInsetBottom(), cutout.getSafeInsetRight()};
            }
        }
        return insets;
    }

    public static void nativeKeyboardShow(int moveRange, int top) {
        sKeyboardShown = true;
        sKeyboardHeight = moveRange;
    }

    public static void nativeKeyboardHide() {
        sKeyboardShown = false;
    }

    public static int nativeGetInputMaxLength() {
        return sInputMaxLength;
    }
}
