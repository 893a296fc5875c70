/*
 * Activity with no layout of its own: onCreate passes the launching intent and the application
 * context to the manager's notification-click handler, then finishes at once.
 */
package com.tencent.qcloud.tim.push;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;

public class TIMPushOpenActivity extends Activity {
    private static final String TAG = TIMPushOpenActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TIMPushLog.d(TAG, "onCreate" + getIntent());
        TIMPushManagerImpl.getSharedInstance().handleNotificationClick(getIntent(), getApplicationContext());
        finish();
    }
}
