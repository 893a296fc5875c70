package com.tencent.qcloud.tim.push.utils;

import com.tencent.imsdk.common.IMLog;

/**
 * Static wrappers over IMLog that add "TIMPush-" to every tag, so tag "Foo" is logged as
 * "TIMPush-Foo".
 */
public class TIMPushLog extends IMLog {

    private static final String LOG_PREFIX = "TIMPush-";

    private static String prefixTag(String tag) {
        return LOG_PREFIX + tag;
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
