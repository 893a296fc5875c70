/*
 * Works out how many pixels at the top and bottom of the screen a cutout covers, and stores the
 * results in the static topPadding and bottomPadding. Setup is the entry point. On API 28+ it
 * reads the platform DisplayCutout first; if that gives nothing, it runs the reflection and
 * feature probes in a fixed order, then matches Build.MODEL against the screen.txt asset. Each
 * probe after the first returns at once when either padding is already non-zero, so the first
 * probe that finds a value wins. The fields are not cleared at the start, so values left by an
 * earlier call make the later probes skip.
 */
package com.tencent.ft.screenadapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ScreenAdapterUtility {
    /**
     * Pixels to keep clear at the top. A value of 0 means nothing was found yet, which is what
     * lets the next probe run.
     */
    public static int topPadding = 0;
    public static int bottomPadding = 0;
    /**
     * Filled once by ReadList from screen.txt, one entry per line.
     */
    public static ArrayList<String> ModelList = new ArrayList<String>();
    public static final int VIVO_FILLET = 8;
    /**
     * The argument CheckVivo passes to FtFeature.isFeatureSupport.
     */
    public static final int VIVO_NOTCH = 32;

    public static void Setup(Activity _activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            // True whenever a DisplayCutout object exists, even if all its insets are 0, so the
            // later probes are skipped in that case.
            boolean isOk = CheckPie(_activity);
            if (isOk) return;
        }
        CheckHuawei(_activity);
        CheckOppo(_activity);
        CheckVivo(_activity);
        CheckXiaomi(_activity);
        CheckMeizu(_activity);
        CheckList(_activity);
    }

    @TargetApi(28)
    public static boolean CheckPie(Activity _activity) {
        DisplayCutout displayCutout = null;
        // getRootWindowInsets is null until the decor view is attached to a window, so calling
        // Setup too early falls through to the other probes.
        WindowInsets rootWindowInsets = _activity.getWindow().getDecorView().getRootWindowInsets();
        if (rootWindowInsets != null) {
            displayCutout = rootWindowInsets.getDisplayCutout();
            if (displayCutout == null) return false;
            topPadding = displayCutout.getSafeInsetTop();
            // A cutout on a side edge gives a top inset of 0, so the left inset is used instead;
            // the right inset likewise stands in for bottom. For example, top 0 and left 84 gives
            // topPadding 84.
            if (topPadding == 0) topPadding = displayCutout.getSafeInsetLeft();
            bottomPadding = displayCutout.getSafeInsetBottom();
            if (bottomPadding == 0) bottomPadding = displayCutout.getSafeInsetRight();
            return true;
        } else {
            Log.w("ScreenAdapter", "CheckPie:insets=null ");
        }

        return false;
    }

    public static void CheckHuawei(Context _activity) {
        // Guard shared by every probe after CheckPie: skip once either padding is known.
        if (topPadding != 0 || bottomPadding != 0) return;

        Log.d("ScreenAdapter", "Uses Huawei");
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = _activity.getClassLoader();
            // The class is loaded by reflection. Any failure, such as the class being absent, is
            // swallowed and leaves both paddings at 0.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            Method has = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            boolean isHuaweiScreen = (boolean) has.invoke(HwNotchSizeUtil);
            if (isHuaweiScreen) {
                ret = (int[]) get.invoke(HwNotchSizeUtil);
                // getNotchSize returns an int array, and its second entry becomes topPadding.
                topPadding = ret[1];
            }
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        }
    }

    public static void CheckOppo(Context _activity) {
        if (topPadding != 0 || bottomPadding != 0) return;

        Log.d("ScreenAdapter", "Uses Oppo");
        // A device that reports this system feature gets a fixed 80 px top padding; the actual
        // cutout size is not queried.
        boolean result = _activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        if (result) {
            topPadding = 80;
        }
    }

    public static void CheckVivo(Context _activity) {
        if (topPadding != 0 || bottomPadding != 0) return;

        Log.d("ScreenAdapter", "Uses Vivo");
        boolean ret = false;
        try {
            ClassLoader cl = _activity.getClassLoader();
            Class FtFeature = cl.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // isFeatureSupport is called as a static method, so the receiver passed to invoke is
            // ignored. Any reflection failure leaves ret false.
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        }

        if (ret) {
            topPadding = 80;
        }
    }

    public static void CheckXiaomi(Context _activity) {
        if (topPadding != 0 || bottomPadding != 0) return;

        Log.d("ScreenAdapter", "Uses Xiaomi");
        Integer ret = 0;
        try {
            ClassLoader cl = _activity.getClassLoader();
            // SystemProperties is a hidden platform class, so it is reached by reflection. getInt
            // returns the passed default of 0 when ro.miui.notch is unset.
            Class<?> SystemProperties = cl.loadClass("android.os.SystemProperties");
            Class<?>[] paramTypes = {String.class, int.class};
            Method get = SystemProperties.getMethod("getInt", paramTypes);
            Object[] params = {new String("ro.miui.notch"), new Integer(0)};
            ret = (Integer) get.invoke(SystemProperties, params);
            // Only a value of 1 triggers the resource lookup. getMIUINotchSize can still return 0,
            // and then the later probes stay free to run.
            if (ret == 1) {
                topPadding = getMIUINotchSize(_activity);
            }
        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }

    }

    public static void CheckMeizu(Context _activity) {
        if (topPadding != 0 || bottomPadding != 0) return;

        // Only logs; this method never sets either padding.
        Log.d("ScreenAdapter", "Uses Meizu");
    }

    public static void CheckList(Context _activity) {
        if (topPadding != 0 || bottomPadding != 0) return;

        // The model list is read only on first use.
        ReadList(_activity);
        Log.d("ScreenAdapter", "Model Name: " + Build.MODEL);
        for (String name : ModelList) {
            // Compares each entry with Build.MODEL, ignoring case. On a match it uses the status
            // bar height, falling back to 90 px when that dimension is missing, and stops at the
            // first match.
            if (name.equalsIgnoreCase(Build.MODEL)) {
                topPadding = getStatusBarHeight(_activity);
                if (topPadding == 0) topPadding = 90;
                Log.d("ScreenAdapter", "Uses List " + Build.MODEL);
                break;
            }
        }
    }

    public static void ReadList(Context _activity) {
        // A non-empty list means it was already read. A missing or empty asset leaves the list
        // empty, so every later call tries to open it again.
        if (ModelList.size() > 0) return;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(_activity.getAssets().open("screen.txt"), "UTF-8"));
            String temp;
            // Every line becomes an entry as read, blank lines and surrounding spaces included,
            // and those spaces take part in the model comparison.
            while ((temp = br.readLine()) != null) {
                ModelList.add(temp);
            }
        } catch (IOException e) {
            Log.d("ScreenAdapter", "Exception... " + e.getMessage() + ", " + e.getStackTrace());
        } finally {
            if (br != null) {
                try {
                    // A failure to close is ignored; the list already holds every line that was
                    // read.
                    br.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework dimen by name. getIdentifier returns 0 when it is absent, and the
        // method then returns 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getMIUINotchSize(Context context) {
        int res = 0;
        // The same lookup for a notch_height dimen; returns 0 when the framework defines no such
        // resource.
        int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
        if (resourceId > 0) {
            res = context.getResources().getDimensionPixelSize(resourceId);
        }
        return res;
    }

}
