/*
 * Stand-in for TUICore (com.tencent.qcloud.tuicore), the Tencent UI kit core that links TUI components: a
 * working service and event registry. See TUICore.
 */
package com.tencent.qcloud.tuicore.interfaces;

import java.util.Map;

public interface ITUINotification {
    void onNotifyEvent(String key, String subKey, Map<String, Object> param);
}
