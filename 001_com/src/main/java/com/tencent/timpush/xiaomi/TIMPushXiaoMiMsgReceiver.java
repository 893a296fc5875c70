package com.tencent.timpush.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.tencent.qcloud.tuicore.TUICore;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MiPush's callbacks for this app: the register result goes to TIMPushXiaoMiService.callbackData
 * (code 0 with the reg id, else the MiPush code and reason); a tapped notification goes to the
 * TIMPushService "xiaomiClickIntent" call, with the message under "key_message".
 */
public class TIMPushXiaoMiMsgReceiver extends PushMessageReceiver {
    public static final String TAG = "TIMPushXiaoMiMsgReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (!MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) || TIMPushXiaoMiService.getInstance() == null) {
            return;
        }
        TIMPushErrorBean bean = new TIMPushErrorBean();
        List<String> arguments = message.getCommandArguments();
        if (message.getResultCode() == 0 && arguments != null && !arguments.isEmpty()) {
            bean.setErrorCode(0);
            bean.setErrorDescription(arguments.get(0));
        } else {
            bean.setErrorCode(message.getResultCode());
            bean.setErrorDescription("xiaomi register failed: " + message.getReason());
        }
        TIMPushLog.d(TAG, "register result code = " + bean.getErrorCode());
        TIMPushXiaoMiService.getInstance().callbackData(bean);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        TIMPushLog.d(TAG, "notification clicked " + message.getMessageId());
        Intent intent = new Intent();
        intent.putExtra("key_message", message);
        Map<String, Object> param = new HashMap<>();
        param.put("xiaomiClickIntentKey", intent);
        TUICore.callService("TIMPushService", "xiaomiClickIntent", param);
    }
}
