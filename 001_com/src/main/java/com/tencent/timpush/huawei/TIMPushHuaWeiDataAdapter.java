/*
 * Drives the HMS SDK for TIMPushHuaWeiService. loadConfig lays the app's bundled
 * agconnect-services.json over the AGConnect config. registerPush turns push on, then fetches a
 * token on a background thread. The token result is sent back through
 * TIMPushHuaWeiService.getInstance().callbackData as a TIMPushErrorBean: code 0 with the token, or
 * -1 with an error text.
 */
package com.tencent.timpush.huawei;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;

import java.io.IOException;
import java.io.InputStream;

public class TIMPushHuaWeiDataAdapter {
    public static final String TAG = "TIMPushHuaWeiDataAdapter";

    public void loadConfig(Context context) {
        AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
        // The asset is opened only when the config asks for it. A missing asset is logged and
        // yields null.
        config.overlayWith(new LazyInputStream(context) {
            public InputStream get(Context context) {
                try {
                    return context.getAssets().open("agconnect-services.json");
                } catch (IOException e) {
                    Log.d(TAG, "initPush exception: " + e);
                }
                return null;
            }
        });
    }

    public void registerPush(final Context context) {
        final TIMPushErrorBean bean = new TIMPushErrorBean();
        try {
            // The turnOnPush result is only logged. Token fetching starts at once without waiting
            // for it.
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        TIMPushLog.i(TAG, "huawei turnOnPush Complete");
                    } else {
                        TIMPushLog.e(TAG, "huawei turnOnPush failed: " + task.getException().getMessage());
                    }
                }
            });

            // getToken blocks, so it runs on a new thread and the caller returns immediately.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The app id comes from the client/app_id key of the AGConnect config.
                        String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                        String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                        TIMPushLog.i(TAG, "get token success: " + token);
                        // An empty token leaves the bean at its default values, and those are
                        // still passed to callbackData below.
                        if (!TextUtils.isEmpty(token)) {
                            bean.setErrorCode(0);
                            bean.setErrorMessage(token);
                        } else {
                            TIMPushLog.e(TAG, "token is null");
                        }
                    } catch (ApiException e) {
                        TIMPushLog.e(TAG, "huawei get token failed: " + e);

                        bean.setErrorCode(-1);
                        bean.setErrorMessage("huawei ApiException: " + e);
                    }

                    TIMPushHuaWeiService.getInstance().callbackData(bean);
                }
            }.start();

        } catch (Exception e1) {
            // Only exceptions thrown while starting push land here. Exceptions inside the token
            // thread are not caught by this block.
            TIMPushLog.e(TAG, "registerPush exception = " + e1);

            TIMPushErrorBean data = new TIMPushErrorBean();
            data.setErrorCode(-1);
            data.setErrorMessage("register huawei exception: " + e1);

            TIMPushHuaWeiService.getInstance().callbackData(data);
        }
    }
}
