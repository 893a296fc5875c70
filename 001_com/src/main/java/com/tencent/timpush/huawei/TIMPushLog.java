/*
 * Wraps IMLog so that every plugin log call gets its tag prefixed with "TIMPush-". For example,
 * tag "TIMPushHuaWeiService" becomes "TIMPush-TIMPushHuaWeiService". Each level method forwards to
 * the IMLog method of the same level.
 */
package com.tencent.timpush.huawei;

import com.tencent.imsdk.common.IMLog;

public class TIMPushLog extends IMLog {
    private static final String TAG_PREFIX = "TIMPush-";

    private static String prefixTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void d(String strTag, String strInfo) {
        IMLog.d(prefixTag(strTag), strInfo);
    }

    public static void e(String strTag, String strInfo) {
        IMLog.e(prefixTag(strTag), strInfo);
    }

    public static void i(String strTag, String strInfo) {
        IMLog.i(prefixTag(strTag), strInfo);
    }

    public static void v(String strTag, String strInfo) {
        IMLog.v(prefixTag(strTag), strInfo);
    }

    public static void w(String strTag, String strInfo) {
        IMLog.w(prefixTag(strTag), strInfo);
    }
}
