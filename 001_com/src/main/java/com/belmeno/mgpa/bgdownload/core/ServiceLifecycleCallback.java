/*
 * Receives a Service's creation, along with a source string, and its destruction.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Service;

public interface ServiceLifecycleCallback {
    void onCreate(Service service, String from);
    void onDestroy(Service service);
}
