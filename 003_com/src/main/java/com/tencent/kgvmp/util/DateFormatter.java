package com.tencent.kgvmp.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter
{
    public enum DateFormatType
    {
        PATTERN2("yyyy-MM-dd HH:mm:ss.SSS");

        private final String pattern;

        DateFormatType(String pattern)
        {
            this.pattern = pattern;
        }

        public String getPattern()
        {
            return pattern;
        }
    }

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String format(String pattern)
    {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
