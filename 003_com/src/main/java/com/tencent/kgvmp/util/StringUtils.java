/*
 * Static string helpers: join turns a string list or a float array into one string with a
 * delimiter between items, and contains tests whether an array holds a string.
 */
package com.tencent.kgvmp.util;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StringUtils
{
    /**
     * With no required integer digit, 0.5f formats as ".50" and 3.14159f as "3.14".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat(".00");

    public static String join(ArrayList<String> ar, String delimiter)
    {
        // A null input and an empty input both give "".
        String s = "";
        if (ar == null) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        // The delimiter goes only between items, so ["a","b"] with "," gives "a,b"; a null item is
        // added as "null".
        boolean first = true;
        for (String str : ar)
        {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(str);
        }
        return sb.toString();
    }

    public static String join(float[] ar, String delimiter)
    {
        String s = "";
        if (ar == null) {
            return s;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (float str : ar)
        {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(decimalFormat.format(str));
        }
        return sb.toString();
    }

    public static boolean contains(String[] arr, String str)
    {
        boolean ret = false;
        // arr must not be null; the comparison is exact and case-sensitive.
        for (String s : arr) {
            if (s.equals(str))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }
}
