/*
 * Stand-in for TUICore (com.tencent.qcloud.tuicore), the Tencent UI kit core that links TUI components: a
 * working service and event registry. See TUICore.
 */
package com.tencent.qcloud.tuicore.push;

/**
 * The push ext JSON as Gson reads it: {"timPushFeatures":{"fcmPushType":..,"fcmNotificationType":..}}.
 * fcmNotificationType is -1 when the ext doesn't set it.
 */
public class OfflinePushExtInfo {
    public static class OfflinePushExtConfigInfo {
        private int fcmPushType = 0;
        private int fcmNotificationType = -1;

        public int getFCMPushType() {
            return fcmPushType;
        }

        public int getFCMNotificationType() {
            return fcmNotificationType;
        }
    }

    private OfflinePushExtConfigInfo timPushFeatures = new OfflinePushExtConfigInfo();

    public OfflinePushExtConfigInfo getConfigInfo() {
        return timPushFeatures;
    }
}
