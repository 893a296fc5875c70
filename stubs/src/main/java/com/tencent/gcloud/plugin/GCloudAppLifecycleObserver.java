/*
 * Stand-in for the GCloud plug-in base (com.tencent.gcloud.plugin.GCloudAppLifecycleObserver): a plug-in that
 * GCloudAppLifecycle forwards the activity's life cycle to. Every step does nothing unless overridden.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class GCloudAppLifecycleObserver {
    public void onCreate(Activity activity, Bundle savedInstanceState) {}
    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
