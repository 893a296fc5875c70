package com.tencent.slugsdk.webview;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the offline-cache update (X5WebViewOfflineCacheCore) for the config URL that
 * X5WebViewOfflineCache passes as "configUrl". The core stops the service when it is done, and ends
 * the process when the service runs in its own ":ingame_inner_webview_cache" process.
 */
public class X5WebViewCacheService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        X5WebViewOfflineCacheCore.initX5WebViewCache(this, this, intent.getStringExtra("configUrl"));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
