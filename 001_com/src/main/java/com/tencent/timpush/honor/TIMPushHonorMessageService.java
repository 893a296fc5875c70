/*
 * Receives token refreshes and data messages from the Honor push SDK. A non-empty new token is
 * forwarded through TIMPushHonorService.callbackData with code 0, and data messages are only
 * logged.
 */
package com.tencent.timpush.honor;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;

public class TIMPushHonorMessageService extends HonorMessageService {
    private static final String TAG = "TIMPushHonorMessageService";

    @Override
    public void onNewToken(String token) {
        TIMPushLog.i(TAG, "onNewToken: " + token);

        // Null or empty tokens are dropped without any callback.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        TIMPushErrorBean errorBean = new TIMPushErrorBean();
        errorBean.setErrorCode(0);
        errorBean.setErrorDescription(token);
        TIMPushHonorService.getInstance().callbackData(errorBean);
    }

    @Override
    public void onMessageReceived(HonorPushDataMsg dataMsg) {
        TIMPushLog.i(TAG, "onMessageReceived: " + dataMsg);
    }
}
