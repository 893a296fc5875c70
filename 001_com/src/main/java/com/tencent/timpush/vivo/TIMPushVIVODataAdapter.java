/*
 * Registers with vivo push through PushClient and reports one outcome to TIMPushVIVOService using
 * the error bean. register initializes the client with the privacy statement agreed, checks
 * support, and then turns push on. When the state callback reports 0, it queries the registration
 * ID and sends either the token with code 0 or the failure code. An unsupported device or an
 * exception gives code -1, and any other state code is passed on as it is.
 */
package com.tencent.timpush.vivo;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.listener.IPushQueryActionListener;

public class TIMPushVIVODataAdapter {
    public static final String TAG = "TIMPushVIVODataAdapter";

    public void register(final Context context) {
        // One bean per call; the nested listeners capture it and fill it on whichever path the
        // call ends.
        final TIMPushErrorBean bean = new TIMPushErrorBean();
        try {
            // Initialization comes before isSupport and turnOnPush, so the client is configured
            // before it is queried.
            PushClient.getInstance(context).initialize(new PushConfig.Builder().agreePrivacyStatement(true).build());
            if (!PushClient.getInstance(context).isSupport()) {
                TIMPushLog.e(TAG, "not support vivo push");
                bean.setErrorCode(-1);
                bean.setErrorDescription("not support vivo push");
                TIMPushVIVOService.getInstance().callbackData(bean);
            } else {
                PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // Only state 0 leads to the registration ID fetch, which is a second
                        // asynchronous step with its own success and failure callbacks.
                        if (state == 0) {
                            PushClient.getInstance(context).getRegId(new IPushQueryActionListener() {
                                @Override
                                public void onSuccess(String token) {
                                    TIMPushLog.i(TAG, "get token success: " + token);
                                    bean.setErrorCode(0);
                                    bean.setErrorDescription(token);
                                    TIMPushVIVOService.getInstance().callbackData(bean);
                                }

                                @Override
                                public void onFail(Integer code) {
                                    TIMPushLog.e(TAG, "get token failed, code: " + code);
                                    // The failure code becomes the bean code: code 10 gives
                                    // errorCode 10 and the text "vivo failed code: 10".
                                    bean.setErrorCode(code.intValue());
                                    bean.setErrorDescription("vivo failed code: " + code);
                                    TIMPushVIVOService.getInstance().callbackData(bean);
                                }
                            });
                        } else {
                            TIMPushLog.e(TAG, "onStateChanged: " + state);
                            bean.setErrorCode(state);
                            bean.setErrorDescription("vivo error code: " + String.valueOf(state));
                            TIMPushVIVOService.getInstance().callbackData(bean);
                        }
                    }
                });
            }
        } catch (Exception e) {
            TIMPushLog.e(TAG, "registerPush exception = " + e);
            bean.setErrorCode(-1);
            bean.setErrorDescription("register vivo exception: " + e);
            TIMPushVIVOService.getInstance().callbackData(bean);
        }
    }
}
