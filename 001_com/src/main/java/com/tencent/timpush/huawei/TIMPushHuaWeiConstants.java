/*
 * Fixed name and version strings that identify the Huawei push plugin.
 */
package com.tencent.timpush.huawei;

public class TIMPushHuaWeiConstants {
    public static final String TIM_HUAWEI_PUSH_PLUGIN_VERSION = "8.8.7357";
    public static final String TIM_HUAWEI_PUSH_PLUGIN_NAME = "tim_huawei_push_plugin";
}
