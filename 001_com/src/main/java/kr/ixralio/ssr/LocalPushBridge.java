/*
 * Holds the notification channel ID used for the download notification, plus push methods whose
 * bodies are empty; notifyPush always returns false.
 */
package kr.ixralio.ssr;

import android.content.Context;

public final class LocalPushBridge {

    /**
     * DownloadService creates its channel and builds its notifications under this ID.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "10001";

    private LocalPushBridge() {}

    public static void addPush(int requestCode, int delaySeconds, String unused1, String message, String unused2) {}

    public static void cancelPushByTag(String tag) {}

    public static boolean notifyPush(final Context context, final String title, final String message, final String unused) {
        return false;
    }

    public static void setPushLocalData(final String data) {}
}
