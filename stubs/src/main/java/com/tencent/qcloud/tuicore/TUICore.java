/*
 * Stand-in for TUICore (com.tencent.qcloud.tuicore.TUICore), the Tencent UI kit core that links TUI
 * components: a working registry of services (by name) and event listeners (by key and sub-key).
 * callService(name, method, param) calls the service's two-argument onCall, whose default hands on to the
 * three-argument one with no callback, so a service that answers only with a callback is reached too.
 * Unknown services answer null (and never call back).
 */
package com.tencent.qcloud.tuicore;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUICore {
    private static final Map<String, ITUIService> services = new ConcurrentHashMap<>();
    private static final Map<String, List<ITUINotification>> events = new ConcurrentHashMap<>();

    public static void registerService(String serviceName, ITUIService service) {
        if (serviceName != null && service != null) {
            services.put(serviceName, service);
        }
    }

    public static void unregisterService(String serviceName) {
        services.remove(serviceName);
    }

    public static ITUIService getService(String serviceName) {
        return services.get(serviceName);
    }

    public static Object callService(String serviceName, String method, Map<String, Object> param) {
        ITUIService service = services.get(serviceName);
        return service == null ? null : service.onCall(method, param);
    }

    public static Object callService(String serviceName, String method, Map<String, Object> param, TUIServiceCallback callback) {
        ITUIService service = services.get(serviceName);
        return service == null ? null : service.onCall(method, param, callback);
    }

    private static String key(String key, String subKey) {
        return key + "\u0000" + subKey;
    }

    public static void registerEvent(String key, String subKey, ITUINotification notification) {
        if (notification == null) {
            return;
        }
        List<ITUINotification> list = events.computeIfAbsent(key(key, subKey), k -> new CopyOnWriteArrayList<>());
        if (!list.contains(notification)) {
            list.add(notification);
        }
    }

    public static void unRegisterEvent(String key, String subKey, ITUINotification notification) {
        List<ITUINotification> list = events.get(key(key, subKey));
        if (list != null) {
            list.remove(notification);
        }
    }

    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        List<ITUINotification> list = events.get(key(key, subKey));
        if (list != null) {
            for (ITUINotification n : list) {
                n.onNotifyEvent(key, subKey, param);
            }
        }
    }

    /** Test hook: how many listeners an event has. */
    public static int listenerCount(String key, String subKey) {
        List<ITUINotification> list = events.get(key(key, subKey));
        return list == null ? 0 : list.size();
    }
}
