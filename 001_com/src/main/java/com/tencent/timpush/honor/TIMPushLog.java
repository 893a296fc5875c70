/*
 * Wraps IMLog's five static levels (v, d, i, w, e), each adding the prefix "TIMPush-" to the tag.
 * For example, the tag "TIMPushHonorService" is logged as "TIMPush-TIMPushHonorService".
 */
package com.tencent.timpush.honor;

import com.tencent.imsdk.common.IMLog;

public class TIMPushLog extends IMLog {
    private static final String TAG_PREFIX = "TIMPush-";

    private static String addPrefix(String strTag) {
        return TAG_PREFIX + strTag;
    }

    public static void v(String strTag, String strInfo) {
        IMLog.v(addPrefix(strTag), strInfo);
    }

    public static void d(String strTag, String strInfo) {
        IMLog.d(addPrefix(strTag), strInfo);
    }

    public static void i(String strTag, String strInfo) {
        IMLog.i(addPrefix(strTag), strInfo);
    }

    public static void w(String strTag, String strInfo) {
        IMLog.w(addPrefix(strTag), strInfo);
    }

    public static void e(String strTag, String strInfo) {
        IMLog.e(addPrefix(strTag), strInfo);
    }

}
