/*
 * A screen-less activity opened from an FCM notification. It logs its launching intent, hands that
 * intent with the application context to the shared push manager's click handler, then finishes.
 */
package com.tencent.qcloud.tim.push.components;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;

public class FCMLinkActivity extends Activity {
    private static final String TAG = FCMLinkActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TIMPushLog.d(TAG, "onCreate" + getIntent());
        // The application context is passed rather than the activity itself, because the activity
        // is finished right after this line.
        TIMPushManagerImpl.getSharedInstance().handleNotificationClick(getIntent(), getApplicationContext());
        finish();
    }
}
