/*
 * Logs to logcat under a "GRobot_" tag prefix, but only when the application reports debug mode or
 * the runtime debugSwitch is on. serverDebug is a separate flag that is only stored and returned
 * here.
 */
package com.tencent.grobot.common;

import android.util.Log;

import com.tencent.grobot.GRobotApplication;

public class TLog {

	public static boolean isDebug = true;
	public static boolean debugSwitch = false;
	private static boolean serverDebug = false;

	public static void e(String TAG, String message) {
		// Either condition is enough, so setDebugSwitch(true) enables logging even when the
		// application is not in debug mode.
		if (GRobotApplication.getInstance().isDebug() || debugSwitch) {
			Log.e("GRobot_" + TAG, message);
		}
	}

	public static void d(String TAG, String message) {
		if (GRobotApplication.getInstance().isDebug() || debugSwitch) {
			Log.d("GRobot_" + TAG, message);
		}
	}
	
	public static void setDebugSwitch(boolean open){
		debugSwitch = open;
	}
	
	public static boolean isServerDebug() {
		return serverDebug;
	}
	
	
	public static void setServerDebug(boolean open) {
		serverDebug = open;
	}
	
}
