package com.tencent.timpush.meizu;

import android.content.Context;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

/**
 * Meizu push calls: the device check, and registration, whose result comes back through
 * TIMPushMeiZuMsgReceiver to TIMPushMeiZuService.callbackData.
 */
public class TIMPushMeiZuDataAdapter {
    public static final String TAG = "TIMPushMeiZuDataAdapter";

    public boolean isMeiZuDevice(Context context) {
        return MzSystemUtils.isBrandMeizu(context);
    }

    public void registerPush(String appId, String appKey, Context context) {
        try {
            PushManager.register(context, appId, appKey);
        } catch (Exception e) {
            TIMPushLog.e(TAG, "registerPush exception = " + e);
            TIMPushErrorBean bean = new TIMPushErrorBean();
            bean.setErrorCode(-1);
            bean.setErrorMessage("register meizu exception: " + e);
            TIMPushMeiZuService.getInstance().callbackData(bean);
        }
    }
}
