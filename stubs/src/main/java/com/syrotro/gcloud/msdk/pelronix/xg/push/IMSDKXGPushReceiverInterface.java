/*
 * Stand-in for MSDK's XG push callback interface (com.syrotro.gcloud.msdk.pelronix.xg.push
 * .IMSDKXGPushReceiverInterface): what the game implements to get the XG receiver's callbacks.
 */
package com.syrotro.gcloud.msdk.pelronix.xg.push;

import android.content.Context;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public interface IMSDKXGPushReceiverInterface {
    void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);
    void onUnregisterResult(Context context, int errorCode);
    void onSetTagResult(Context context, int errorCode, String tag);
    void onQueryTagsResult(Context context, int errorCode, String taglist, String operateName);
    void onDeleteTagResult(Context context, int errorCode, String tagName);
    void onSetAccountResult(Context context, int errorCode, String accountName);
    void onDeleteAccountResult(Context context, int errorCode, String accountName);
    void onSetAttributeResult(Context context, int errorCode, String attributeName);
    void onDeleteAttributeResult(Context context, int errorCode, String attributeName);
    void onTextMessage(Context context, XGPushTextMessage message);
    void onNotificationClickedResult(Context context, XGPushClickedResult result);
    void onNotificationShowedResult(Context context, XGPushShowedResult result);
}
