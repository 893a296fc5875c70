/*
 * Stand-in for the XG (TPNS) push SDK's receiver base (com.tencent.android.tpush.XGPushBaseReceiver). The SDK
 * reaches the app's receiver by broadcast; this stand-in's broadcasts are:
 *   ACTION_PUSH_MESSAGE (extras title, content, custom_content) -> onTextMessage;
 *   ACTION_FEEDBACK with extra "feedback" = register (token), unregister, setTag, queryTags (operateName),
 *   deleteTag, setAccount, deleteAccount, setAttribute, deleteAttribute (value), click / show (msgId, title,
 *   content, custom_content), and errorCode.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.xg.vip.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.xg.vip.action.FEEDBACK";

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);
    public abstract void onUnregisterResult(Context context, int errorCode);
    public abstract void onSetTagResult(Context context, int errorCode, String tag);
    public abstract void onQueryTagsResult(Context context, int errorCode, String taglist, String operateName);
    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);
    public abstract void onSetAccountResult(Context context, int errorCode, String accountName);
    public abstract void onDeleteAccountResult(Context context, int errorCode, String accountName);
    public abstract void onSetAttributeResult(Context context, int errorCode, String attributeName);
    public abstract void onDeleteAttributeResult(Context context, int errorCode, String attributeName);
    public abstract void onTextMessage(Context context, XGPushTextMessage message);
    public abstract void onNotificationClickedResult(Context context, XGPushClickedResult result);
    public abstract void onNotificationShowedResult(Context context, XGPushShowedResult result);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String custom = intent.getStringExtra("custom_content");
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, custom));
            return;
        }
        if (!ACTION_FEEDBACK.equals(intent.getAction()) || intent.getStringExtra("feedback") == null) {
            return;
        }
        int code = intent.getIntExtra("errorCode", 0);
        String value = intent.getStringExtra("value");
        long msgId = intent.getLongExtra("msgId", 0);
        switch (intent.getStringExtra("feedback")) {
            case "register": onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra("token"))); break;
            case "unregister": onUnregisterResult(context, code); break;
            case "setTag": onSetTagResult(context, code, value); break;
            case "queryTags": onQueryTagsResult(context, code, value, intent.getStringExtra("operateName")); break;
            case "deleteTag": onDeleteTagResult(context, code, value); break;
            case "setAccount": onSetAccountResult(context, code, value); break;
            case "deleteAccount": onDeleteAccountResult(context, code, value); break;
            case "setAttribute": onSetAttributeResult(context, code, value); break;
            case "deleteAttribute": onDeleteAttributeResult(context, code, value); break;
            case "click": onNotificationClickedResult(context, new XGPushClickedResult(msgId, title, content, custom)); break;
            case "show": onNotificationShowedResult(context, new XGPushShowedResult(msgId, title, content, custom)); break;
            default: break;
        }
    }
}
