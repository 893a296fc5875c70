package com.tencent.timpush.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

/**
 * Meizu push's register result for this app: code 0 with the push id, or -1 with the Meizu code
 * and message, handed to TIMPushMeiZuService.callbackData.
 */
public class TIMPushMeiZuMsgReceiver extends MzPushMessageReceiver {
    public static final String TAG = "TIMPushMeiZuMsgReceiver";

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        if (TIMPushMeiZuService.getInstance() == null) {
            return;
        }
        TIMPushErrorBean bean = new TIMPushErrorBean();
        if ("200".equals(registerStatus.getCode()) && !TextUtils.isEmpty(registerStatus.getPushId())) {
            bean.setErrorCode(0);
            bean.setErrorMessage(registerStatus.getPushId());
        } else {
            bean.setErrorCode(-1);
            bean.setErrorMessage("meizu register failed: " + registerStatus.getCode() + " " + registerStatus.getMessage());
        }
        TIMPushLog.d(TAG, "register result code = " + bean.getErrorCode());
        TIMPushMeiZuService.getInstance().callbackData(bean);
    }
}
