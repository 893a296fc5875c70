/*
 * Dims the main activity's window to zero brightness or hands brightness back to the system
 * setting. It also restarts the app by scheduling a launch of FTMain through AlarmManager and then
 * exiting the process. Both methods rely on mainActivity being assigned before they are called.
 */
package com.tencent.ft;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.WindowManager;

public class SettingsAndroidImpl {
    /**
     * Must be set before use. SetBrightness does nothing while this is null, but
     * ReStartMainActivity dereferences it directly.
     */
    public static Activity mainActivity = null;

    static final float darkBrightnessValue = 0f;
    static final float originBrightness = -1f;//亮度不设置时为亮度的默认初始值-1

    public static void SetBrightness(boolean isDarkOrResetScreen) {
        if (mainActivity != null) {
            WindowManager.LayoutParams lp = mainActivity.getWindow()
                    .getAttributes();
            if (isDarkOrResetScreen) {
                // A value of 0 makes the window fully dark. The -1 in the else branch lets the
                // window follow the system brightness again.
                lp.screenBrightness = darkBrightnessValue;
            } else {
                lp.screenBrightness = originBrightness;
            }
            Log.i("com.qq.ft", "set brightness " + lp.screenBrightness);
            mainActivity.getWindow().setAttributes(lp);
        }
    }

    public static boolean ReStartMainActivity() {
        // 启动主Activity的意图
        Intent mStartActivity = new Intent(mainActivity.getApplicationContext(), FTMain.class);
        // 创建一个 PendingIntent 对象来启动这个意图
        int mPendingIntentId = 11122211;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same id, so only the
        // newest restart request is kept.
        PendingIntent mPendingIntent = PendingIntent.getActivity(mainActivity, mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // 设置闹铃的触发时间，并添加pending intent触发应用启动
        AlarmManager mgr = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
        // The launch fires 100 ms from now. System.exit must come after scheduling it so a fresh
        // process starts, which also means the return is never reached.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        Log.i("com.qq.ft", "will reopen app");
        System.exit(0);
        return true;
    }
}
