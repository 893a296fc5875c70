/*
 * Stand-in for MSDK's WeChat callback activity (com.tencent.msdk.weixin.BaseWXEntryActivity): WeChat opens
 * <package>.wxapi.WXEntryActivity with its result; the activity hands the intent to MSDK and closes.
 */
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.msdk.api.WGPlatform;

public class BaseWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WGPlatform.handleCallback(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WGPlatform.handleCallback(intent);
        finish();
    }
}
