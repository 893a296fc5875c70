/*
 * Stand-in for Meizu push's receiver base (com.meizu.cloud.pushsdk.MzPushMessageReceiver): Meizu push sends
 * the app a "com.meizu.flyme.push.intent.MESSAGE" broadcast with a register result; onReceive hands it to
 * onRegisterStatus.
 */
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Object status = intent.getSerializableExtra(PushManager.EXTRA_REGISTER_STATUS);
        if (status instanceof RegisterStatus) {
            onRegisterStatus(context, (RegisterStatus) status);
        }
    }

    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
    }
}
