/*
 * Stand-in for TUICore (com.tencent.qcloud.tuicore), the Tencent UI kit core that links TUI components: a
 * working service and event registry. See TUICore.
 */
package com.tencent.qcloud.tuicore.interfaces;

import java.util.Map;

public interface ITUIService {
    default Object onCall(String method, Map<String, Object> param) {
        return onCall(method, param, null);
    }

    default Object onCall(String method, Map<String, Object> param, TUIServiceCallback callback) {
        return null;
    }
}
