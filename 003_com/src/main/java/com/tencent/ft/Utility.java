/*
 * Static helpers around the Unity player activity: a flag recording that video playback finished,
 * ways to quit, restart or kill the app, and writing text to the clipboard. GetActivity lazily
 * caches UnityPlayer.currentActivity in targetActivity, and GetClipboardManager caches the
 * clipboard service on top of that. Activity and clipboard work is posted with runOnUiThread so it
 * runs on the main thread.
 */
package com.tencent.ft;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class Utility {
    /**
     * Only ever set to true, by SetHaveFinishVedioPlay; nothing in this class resets it.
     */
    public static boolean isHaveFinishVedio = false;
    public static boolean isAbleToUnity = false;

    public static void SetHaveFinishVedioPlay() {
        isHaveFinishVedio = true;
        Log.d("ScreenAdapter", "isHaveFinishVedio = true");
    }

    public static boolean GetHaveFinishVedioPlay() {
        if (isHaveFinishVedio) {
            return true;
        } else {
            return false;
        }
    }

    public static void exit() {
        // Finishing is posted to the UI thread. The System.exit right after it ends the whole
        // process, not just the activity.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                UnityPlayer.currentActivity.finish();

                System.exit(0);
            }
        });
    }

    public static void restartActivity() {
        Log.d("unity", "going to restart activity");
        final Activity activity = GetActivity();
        if (activity != null) {
            Log.d("unity", "entering main thread");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("unity", "restart");
                    // Relaunches the same activity class. If an instance still exists in the task,
                    // CLEAR_TOP drops the activities above it.
                    Intent intent = new Intent(activity, activity.getClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    PendingIntent pendingIntent = PendingIntent.getActivity(activity.getApplicationContext(), 0, intent, 0);
                    AlarmManager mgr = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    // The alarm fires 3 s later, after the finish below has closed the current
                    // activity. Unlike exit, this path does not end the process itself.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 3000, pendingIntent);

                    activity.finish();
                }
            });
        }
    }

    public static void killProcess() {
        // Ends this process at once, without finishing any activity first.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void WriteTextToClipboard(final String text) {
        final Activity activity = GetActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final int sdkVersion = Build.VERSION.SDK_INT;
                    // Below API 11 only the older text ClipboardManager exists, so the text is set
                    // through it. Later versions go through ClipData and the cached manager.
                    if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(text);
                    } else {
                        ClipboardManager clipboardManager = GetClipboardManager();
                        if (clipboardManager != null) {
                            // "irc" is only the clip's label; the copied content is the plain
                            // text.
                            ClipData clipData = ClipData.newPlainText("irc", text);
                            clipboardManager.setPrimaryClip(clipData);
                        }
                    }
                }
            });
        }
    }

    private static ClipboardManager GetClipboardManager() {
        Activity activity = GetActivity();
        // Returns null when no activity is found. Otherwise it fetches the clipboard service once
        // and reuses the cached instance on later calls.
        return activity == null ? null : (clipboardManager == null ? (clipboardManager = (ClipboardManager) GetActivity().getSystemService(Context.CLIPBOARD_SERVICE)) : clipboardManager);
    }

    private static Activity GetActivity() {
        if (targetActivity != null)
            return targetActivity;
        // Polls UnityPlayer.currentActivity up to 2048 times in a tight loop with no delay. Once a
        // non-null value is found it is cached, and later calls return it immediately.
        int count = 0;
        while (targetActivity == null && count < 2048) {
            targetActivity = UnityPlayer.currentActivity;
            count++;
        }

        // Reached after all 2048 polls. Callers check the result for null and skip their work when
        // it is null.
        if (count == 2048) {
            Log.d("unity", "failed to get activity after " + count + " retries");
        }

        return targetActivity;
    }

    /**
     * Filled by GetClipboardManager on first use and never cleared.
     */
    private static ClipboardManager clipboardManager = null;

    /**
     * Cached by GetActivity on its first success and never refreshed afterwards.
     */
    private static Activity targetActivity;
}
