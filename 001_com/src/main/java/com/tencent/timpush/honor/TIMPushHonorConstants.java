/*
 * Plugin name and version string for the Honor push plugin.
 */
package com.tencent.timpush.honor;

public class TIMPushHonorConstants {
    public static final String TIM_HONOR_PUSH_PLUGIN_VERSION = "8.8.7357";

    public static final String TIM_HONOR_PUSH_PLUGIN_NAME = "tim_honor_push_plugin";
}
