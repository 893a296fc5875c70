package com.tencent.timpush.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

public class TIMPushXiaoMiDataAdapter {
  public static final String TAG = "TIMPushXiaoMiDataAdapter";

  public void register(Context context, String xiaoMiAppId, String xiaoMiAppKey) {
    try {
      MiPushClient.registerPush(context, xiaoMiAppId, xiaoMiAppKey);
    } catch (Exception e) {
      TIMPushLog.e(TAG, "registerPush exception = " + e);
      TIMPushErrorBean resultBean = new TIMPushErrorBean();
      resultBean.setErrorCode(-1);
      resultBean.setErrorDescription("register xiaomi exception: " + e);
      TIMPushXiaoMiService.getInstance().callbackData(resultBean);
    }
  }
  public void setRegion(int region) {}
}
