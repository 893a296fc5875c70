/*
 * Stand-in for MSDK's platform entry (com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform): keeps the context
 * it is initialised with and records the intents, activity results and permission results handed to it.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class MSDKPlatform {
    private static Context sContext = null;
    public static final List<Intent> newIntents = new ArrayList<>();
    public static final List<int[]> activityResults = new ArrayList<>();
    public static final List<Integer> permissionResults = new ArrayList<>();

    /** false without a context. */
    public static boolean initialize(Context context) {
        if (context == null) {
            return false;
        }
        sContext = context;
        return true;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void onNewIntent(Intent intent) {
        newIntents.add(intent);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResults.add(new int[] {requestCode, resultCode});
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionResults.add(requestCode);
    }
}
