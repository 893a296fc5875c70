/*
 * Runs OPPO push registration through HeytapPushManager and turns each outcome into an error bean
 * for TIMPushOPPOService.callbackData. register initializes the SDK, checks device support, and
 * then registers with the shared resultCallback. An unsupported device or a thrown exception is
 * reported at once with code -1. The registration result arrives later in onRegister, which passes
 * on either the SDK's response code or, on 0, the registration ID. retryRegister asks the SDK for
 * the registration again.
 */
package com.tencent.timpush.oppo;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

public class TIMPushOPPODataAdapter {
    public static final String TAG = "TIMPushOPPODataAdapter";

    public void register(String appKey, String appSecret, Context context) {
        final TIMPushErrorBean bean = new TIMPushErrorBean();
        try {
            // Initialization comes before isSupportPush and register, so the SDK is set up before
            // it is queried.
            HeytapPushManager.init(context, false);
            if (HeytapPushManager.isSupportPush(context)) {
                HeytapPushManager.register(context, appKey, appSecret, resultCallback);
                // Permission is requested as soon as registration starts; the register outcome
                // comes only through resultCallback, not through a return value here.
                HeytapPushManager.requestNotificationPermission();
            } else {
                TIMPushLog.e(TAG, "not support oppo push");
                bean.setErrorCode(-1);
                bean.setErrorDescription("not support oppo push");
                TIMPushOPPOService.getInstance().callbackData(bean);
            }
        } catch (Exception e) {
            TIMPushLog.e(TAG, "registerPush exception: " + e);
            bean.setErrorCode(-1);
            bean.setErrorDescription("registerPush exception: " + e);
            TIMPushOPPOService.getInstance().callbackData(bean);
        }
    }

    /**
     * Shared listener for every SDK callback; only onRegister forwards a result to the service,
     * and the other methods only log.
     */
    private ICallBackResultService resultCallback = new ICallBackResultService() {
        @Override
        public void onRegister(int responseCode, String registerID, String packageName, String miniProgramPkg) {
            TIMPushLog.i(TAG, "onRegister responseCode: " + responseCode
                    + " registerID: " + registerID
                    + ", packageName: " + packageName
                    + ", miniPackageName" + miniProgramPkg);
            final TIMPushErrorBean bean = new TIMPushErrorBean();
            // A nonzero code passes through unchanged: 5 gives errorCode 5 and the text "oppo
            // error code: 5". On 0 the description holds the registration ID instead of a message.
            if (responseCode != 0) {
                bean.setErrorCode(responseCode);
                bean.setErrorDescription("oppo error code: " + String.valueOf(responseCode));
            } else {
                bean.setErrorCode(0);
                bean.setErrorDescription(registerID);
            }
            TIMPushOPPOService.getInstance().callbackData(bean);
        }

        @Override
        public void onUnRegister(int responseCode, String packageName, String miniProgramPkg) {
            TIMPushLog.i(TAG, "onUnRegister responseCode: " + responseCode
                    + ", packageName: " + packageName
                    + ", miniProgramPkg" + miniProgramPkg);
        }

        @Override
        public void onGetPushStatus(final int code, int status) {
            TIMPushLog.i(TAG, "onGetPushStatus code: " + code + " status: " + status);
        }

        @Override
        public void onGetNotificationStatus(final int code, final int status) {
            TIMPushLog.i(TAG, "onGetNotificationStatus code: " + code + " status: " + status);
        }

        @Override
        public void onError(int errorCode, String message, String packageName, String miniProgramPkg) {
            TIMPushLog.i(TAG, "onError code: " + errorCode
                    + " message: " + message
                    + ", packageName: " + packageName
                    + ", miniProgramPkg" + miniProgramPkg);
        }

        @Override
        public void onSetPushTime(final int code, final String s) {
            TIMPushLog.i(TAG, "onSetPushTime responseCode: " + code + " s: " + s);
        }
    };

    public void retryRegister() {
        TIMPushLog.d(TAG, "retry oppo");
        // Nothing is returned here; any outcome is left to the SDK's callbacks.
        HeytapPushManager.getRegister();
    }
}
