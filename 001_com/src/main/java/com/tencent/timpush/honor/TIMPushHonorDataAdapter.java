/*
 * Asks the Honor push SDK for a push token and turns the result into a TIMPushErrorBean that it
 * hands to TIMPushHonorService.callbackData. A token counts as success with code 0, with the token
 * as its description; the unsupported-device, empty-token, SDK-failure and exception paths send an
 * error code with a message. The support check and init run on the caller's thread, while the
 * token request runs on a new thread. The result therefore reaches the caller only through the
 * service's callback.
 */
package com.tencent.timpush.honor;

import android.content.Context;
import android.text.TextUtils;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;

public class TIMPushHonorDataAdapter {

    public static final String TAG = "TIMPushHonorDataAdapter";

    public void requestPushToken(Context ctx) {
        // All the paths below share this one bean, including the SDK callbacks, and each path sets
        // both fields before it passes the bean on.
        TIMPushErrorBean errorBean = new TIMPushErrorBean();

        try {
            // On a device without Honor push support the caller still gets a callback, with code
            // -1, and init is never reached.
            if (!HonorPushClient.getInstance().checkSupportHonorPush(ctx)) {
                TIMPushLog.e(TAG, "not support HonorPush");
                errorBean.setErrorCode(-1);
                errorBean.setErrorDescription("not support HonorPush");
                TIMPushHonorService.getInstance().callbackData(errorBean);
                return;
            }

            HonorPushClient.getInstance().init(ctx, true);

            // The token request runs on a new thread, so requestPushToken returns before any
            // result arrives.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HonorPushClient.getInstance().getPushToken(
                        new HonorPushCallback<String>() {
                            @Override
                            public void onSuccess(String s) {
                                TIMPushLog.i(TAG, "get token success:" + s);
                                // A null or empty token is reported as an error with code -1
                                // rather than as success.
                                if (!TextUtils.isEmpty(s)) {
                                    errorBean.setErrorCode(0);
                                    errorBean.setErrorDescription(s);
                                } else {
                                    TIMPushLog.e(TAG, "token is null");
                                    errorBean.setErrorCode(-1);
                                    errorBean.setErrorDescription("get honor token is null");
                                }
                                TIMPushHonorService.getInstance().callbackData(errorBean);
                            }

                            @Override
                            public void onFailure(int i, String s) {
                                TIMPushLog.e(TAG, "get token failed, code:" + i + ", desc:" + s);
                                // The SDK's own failure code and text go to the caller unchanged.
                                errorBean.setErrorCode(i);
                                errorBean.setErrorDescription(s);
                                TIMPushHonorService.getInstance().callbackData(errorBean);
                            }
                        });
                }
            }).start();
        } catch (Exception e) {
            // This catch covers the support check, init and starting the thread; by the rules of
            // Java, exceptions thrown inside run() on the new thread do not reach it.
            TIMPushLog.e(TAG, "registerPush exception: " + e);
            errorBean.setErrorCode(-1);
            errorBean.setErrorDescription("registerHonor exception: " + e);
            TIMPushHonorService.getInstance().callbackData(errorBean);
        }
    }

}
