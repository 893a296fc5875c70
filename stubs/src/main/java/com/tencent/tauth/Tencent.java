/* Stand-in for the QQ connect SDK's entry (com.tencent.tauth.Tencent): keeps the permission-granted flag it is told. */
package com.tencent.tauth;

public class Tencent {
    public static boolean permissionGranted = false;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}
