/*
 * Stand-in for the cocos2d-x engine's privacy switch (org.cocos2dx.lib.Cocos2dxPrivacy): device facts are
 * given only once privacy is agreed; until then they read empty.
 */
package org.cocos2dx.lib;

import android.os.Build;

public class Cocos2dxPrivacy {
    private static boolean sAgreed = false;

    public static boolean isPrivacyAgreed() {
        return sAgreed;
    }

    public static void setPrivacyAgreed(boolean agreed) {
        sAgreed = agreed;
    }

    public static String getDeviceModel() {
        return sAgreed ? Build.MODEL : "";
    }

    public static String getDeviceManufacturer() {
        return sAgreed ? Build.MANUFACTURER : "";
    }

    public static String getDeviceBrand() {
        return sAgreed ? Build.BRAND : "";
    }
}
