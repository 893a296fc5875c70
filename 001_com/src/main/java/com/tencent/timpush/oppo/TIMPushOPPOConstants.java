/*
 * Holds the fixed name and version string that identify this OPPO push plugin.
 */
package com.tencent.timpush.oppo;

public class TIMPushOPPOConstants {
    public static final String TIM_OPPO_PUSH_PLUGIN_VERSION = "8.8.7357";
    public static final String TIM_OPPO_PUSH_PLUGIN_NAME = "tim_oppo_push_plugin";
}
