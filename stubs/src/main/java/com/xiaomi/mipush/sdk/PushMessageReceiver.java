/*
 * Stand-in for MiPush's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver): MiPush sends the app a
 * "com.xiaomi.mipush.RECEIVE_MESSAGE" broadcast carrying a command result ("mipush_command") or a tapped
 * notification ("mipush_message"); onReceive hands each to its callback.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(MiPushClient.EXTRA_COMMAND);
        Object message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (command instanceof MiPushCommandMessage) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) command);
        } else if (message instanceof MiPushMessage) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
