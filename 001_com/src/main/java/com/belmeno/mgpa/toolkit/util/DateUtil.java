package com.belmeno.mgpa.toolkit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DateUtil {

    public enum DatePattern {
        PATTERN1("yyyyMMddHHmmss"),
        PATTERN2("yyyy-MM-dd HH:mm:ss");

        private final String format;

        DatePattern(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    public static String getCurrentTime(String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date());
    }

    /**
     * Seconds since the epoch.
     */
    public static long getCurrentTimeStamp() {
        return System.currentTimeMillis() / 1000L;
    }
}
