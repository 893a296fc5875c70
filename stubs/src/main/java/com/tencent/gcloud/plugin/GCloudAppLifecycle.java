/*
 * Stand-in for GCloud's life-cycle dispatcher (com.tencent.gcloud.plugin.GCloudAppLifecycle): plug-ins are
 * added by class name (a name whose class is absent is skipped, as when that plug-in is not packaged) and
 * every life-cycle call is forwarded to them in the order they were added. `calls` records the steps.
 */
package com.tencent.gcloud.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GCloudAppLifecycle {
    public static final GCloudAppLifecycle Instance = new GCloudAppLifecycle();

    public final List<GCloudAppLifecycleObserver> observers = new ArrayList<>();
    public final List<String> calls = new ArrayList<>();

    public boolean addObserverByName(String className) {
        try {
            Object o = Class.forName(className).getDeclaredConstructor().newInstance();
            if (o instanceof GCloudAppLifecycleObserver) {
                observers.add((GCloudAppLifecycleObserver) o);
                return true;
            }
        } catch (ReflectiveOperationException e) {
            Log.w("GCloudAppLifecycle", "observer not available: " + className);
        }
        return false;
    }

    public void addObserver(GCloudAppLifecycleObserver observer) {
        observers.add(observer);
    }

    public void onCreate(Activity activity, Bundle bundle) {
        calls.add("onCreate");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onCreate(activity, bundle);
    }

    public void onStart() {
        calls.add("onStart");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onStart();
    }

    public void onRestart() {
        calls.add("onRestart");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onRestart();
    }

    public void onResume() {
        calls.add("onResume");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onResume();
    }

    public void onPause() {
        calls.add("onPause");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onPause();
    }

    public void onStop() {
        calls.add("onStop");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onStop();
    }

    public void onDestroy() {
        calls.add("onDestroy");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        calls.add("onRequestPermissionsResult");
        for (GCloudAppLifecycleObserver o : new ArrayList<>(observers)) o.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
