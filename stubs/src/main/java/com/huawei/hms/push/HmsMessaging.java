/* Stand-in for HMS push switches (com.huawei.hms.push.HmsMessaging): turnOnPush answers a finished task. */
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static volatile boolean sPushOn;

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging();
    }

    public Task<Void> turnOnPush() {
        sPushOn = true;
        return new Task<Void>(null);
    }

    public static boolean isPushOn() {
        return sPushOn;
    }
}
