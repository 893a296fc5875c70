/*
 * Receives Huawei HMS push callbacks. Delivery, receipt, send and send-error events are only
 * logged. A new token or a token error is wrapped in a TIMPushErrorBean and handed to the shared
 * TIMPushHuaWeiService instance, which forwards it to the registered callback.
 */
package com.tencent.timpush.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class TIMPushHmsMessageService  extends HmsMessageService {
    private static final String TAG = "TIMPushHmsMessageService";

    @Override
    public void onMessageDelivered(String s, Exception e) {
        TIMPushLog.i(TAG, "onMessageDelivered msgId: " + s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        TIMPushLog.i(TAG, "onMessageReceived: " + remoteMessage);
    }

    @Override
    public void onMessageSent(String s) {
        TIMPushLog.i(TAG, "onMessageSent msgId: " + s);
    }

    @Override
    public void onNewToken(String token) {
        TIMPushLog.i(TAG, "onNewToken: " + token);

        // A refreshed token is reported as success: code 0, with the token carried in the message
        // field.
        TIMPushErrorBean data = new TIMPushErrorBean();
        data.setErrorCode(0);
        data.setErrorMessage(token);

        TIMPushHuaWeiService.getInstance().callbackData(data);
    }

    @Override
    public void onSendError(String s, Exception e) {
        TIMPushLog.i(TAG, "onSendError msgId: " + s);
    }

    @Override
    public void onTokenError(Exception e) {
        TIMPushLog.i(TAG, "onTokenError: " + e);

        // A token failure is reported as code -1, with the exception text in the message.
        TIMPushErrorBean data = new TIMPushErrorBean();
        data.setErrorCode(-1);
        data.setErrorMessage("huawei onTokenError: " + e);

        TIMPushHuaWeiService.getInstance().callbackData(data);
    }
}
