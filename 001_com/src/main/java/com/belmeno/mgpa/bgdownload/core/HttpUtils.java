package com.belmeno.mgpa.bgdownload.core;

import android.os.SystemClock;
import android.text.TextUtils;

import java.net.URI;

public abstract class HttpUtils {

    public static boolean isHttpUrl(String url) {
        return url != null && url.regionMatches(true, 0, "http://", 0, 7);
    }

    public static boolean isHttpsUrl(String url) {
        return url != null && url.regionMatches(true, 0, "https://", 0, 8);
    }

    public static boolean isRedirect(int httpCode) {
        return httpCode == 301 || httpCode == 302 || httpCode == 303 || httpCode == 307 || httpCode == 308;
    }

    /**
     * The number in the text, or -1 when there is none.
     */
    public static long parseLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return -1L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * A Location resolved against the url it answered; null when there is no Location.
     */
    public static String resolveUrl(String baseUrl, String location) {
        if (TextUtils.isEmpty(location)) {
            return null;
        }
        try {
            return URI.create(baseUrl).resolve(location.trim()).toString();
        } catch (Exception e) {
            return location;
        }
    }

    /**
     * Milliseconds on the monotonic clock.
     */
    public static long currentTime() {
        return SystemClock.elapsedRealtime();
    }
}
