/*
 * Stand-in for Honor Push's message service base (com.hihonor.push.sdk.HonorMessageService), the Service
 * Honor Push calls with new tokens and data messages. The callbacks do nothing unless overridden.
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }
}
