package com.tencent.apollo.utils;

import android.util.Log;

/**
 * Player log: one shared instance; each line is "func: msg" under the caller's tag.
 */
public class LogUtil {
  private static final LogUtil sInstance = new LogUtil();

  public static LogUtil sharedInstance() {
    return sInstance;
  }

  public void LOG_D(String tag, String func, String msg) {
    Log.d(tag, func + ": " + msg);
  }

  public void LOG_I(String tag, String func, String msg) {
    Log.i(tag, func + ": " + msg);
  }

  public void LOG_E(String tag, String func, String msg) {
    Log.e(tag, func + ": " + msg);
  }
}
