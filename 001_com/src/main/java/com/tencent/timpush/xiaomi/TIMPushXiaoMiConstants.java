package com.tencent.timpush.xiaomi;

public class TIMPushXiaoMiConstants {
  public static final String TIM_XIAOMI_PUSH_PLUGIN_VERSION = "8.8.7357";

  public static final String TIM_XIAOMI_PUSH_PLUGIN_NAME = "tim_xiaomi_push_plugin";
}
