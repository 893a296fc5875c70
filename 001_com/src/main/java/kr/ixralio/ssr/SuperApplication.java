/*
 * Application entry that runs its parent's setup, then initializes IMPushBridge with this
 * application.
 */
package kr.ixralio.ssr;

import com.ace.gshell.AceApplication;

import kr.ixralio.xcentsdk.IMPushBridge;

public class SuperApplication extends AceApplication {
    @Override public void onCreate() {
        super.onCreate();
        IMPushBridge.init(this);
    }
}
