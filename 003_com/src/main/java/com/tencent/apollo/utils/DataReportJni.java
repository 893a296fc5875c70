/*
 * Java bindings to native reporting functions in the GVideo library, which is loaded once when the
 * class initializes.
 */
package com.tencent.apollo.utils;

import android.util.Log;

public class DataReportJni {

  private static final String TAG = "GVideo";
  static {
    try {
      Log.i(TAG, "load gvideo library");
      // A load failure is swallowed, so later calls to these native methods fail with
      // UnsatisfiedLinkError.
      System.loadLibrary("GVideo");
    } catch (UnsatisfiedLinkError e) {

    }
  }

  public static native int ReportData(int reportType, int value);

  public static native int Init();

  public static native int StartHeartReport();

  public static native int StopHeartReport();

  public static native int SetReportDataString(String key, String value);

  public static native int SetReportInfo(String productionId, String productionName, String guid, String deviceModel, String imei);

  public static native int DataReport();
}
