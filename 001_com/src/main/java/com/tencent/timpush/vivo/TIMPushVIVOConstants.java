/*
 * Holds the fixed name and version string that identify this vivo push plugin.
 */
package com.tencent.timpush.vivo;

public class TIMPushVIVOConstants {
    public static final String TIM_VIVO_PUSH_PLUGIN_VERSION = "8.8.7357";
    public static final String TIM_VIVO_PUSH_PLUGIN_NAME = "tim_vivo_push_plugin";
}
