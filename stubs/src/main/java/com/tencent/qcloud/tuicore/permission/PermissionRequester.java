/*
 * Stand-in for TUICore (com.tencent.qcloud.tuicore), the Tencent UI kit core that links TUI components: a
 * working service and event registry. See TUICore.
 */
package com.tencent.qcloud.tuicore.permission;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tencent.qcloud.tuicore.ServiceInitializer;

/**
 * Checks one special permission for the app: "PermissionOverlayWindows" (draw over other apps) or
 * "PermissionStartActivityFromBackground" (before Android 10 always; since then only with the overlay grant).
 */
public class PermissionRequester {
    private final String permission;

    private PermissionRequester(String permission) {
        this.permission = permission;
    }

    public static PermissionRequester newInstance(String permission) {
        return new PermissionRequester(permission);
    }

    public boolean has() {
        Context context = ServiceInitializer.getAppContext();
        if ("PermissionStartActivityFromBackground".equals(permission)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return true;
        }
        if (context == null) {
            return false;
        }
        return Settings.canDrawOverlays(context);
    }
}
