/*
 * Acts as a process-wide registry that hands out service objects by name and creates each one on
 * first request. getServices checks the cache, builds a listed class by reflection through
 * createServiceObj when nothing is cached, stores it with addServices and returns the cached
 * object. onDestroy tears the registry down, so the next getInstance starts with an empty cache.
 */
package com.tencent.grobot.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GRobot {

    private HashMap<String, Object> services = new HashMap<String, Object>();
    /**
     * Fixed map from service name to fully qualified class name, filled once in the constructor;
     * only names listed here can be created on demand.
     */
    private Map<String, String> serviceNameMap = new ConcurrentHashMap<String, String>();
    private static volatile GRobot instance = null;

    private GRobot() {
        serviceNameMap.put("NetworkService", "com.tencent.grobot.network.NetworkService");
        serviceNameMap.put("PresenterService", "com.tencent.grobot.presenter.PresenterService");
        serviceNameMap.put("ImageService", "com.tencent.grobot.imageloader.ImageService");
        serviceNameMap.put("VoiceService", "com.tencent.grobot.voice.VoiceService");
        serviceNameMap.put("DBService", "com.tencent.grobot.db.DBService");
        serviceNameMap.put("LogService", "com.tencent.grobot.log.LogService");
    }

    public static GRobot getInstance() {

        if (instance == null) {
            synchronized (GRobot.class) {
                if (instance == null) {
                    instance = new GRobot();
                }
            }
        }

        return instance;
    }

    /**
     * Lets each cached service release its resources, then drops the services and the instance. The next getInstance() starts empty, and services
     * are re-created on demand.
     */
    public static synchronized void onDestroy() {
        if (instance != null) {
            synchronized (instance) {
                for (Object service : instance.services.values()) {
                    if (service instanceof IService) {
                        ((IService) service).onDestroy();
                    }
                }
                instance.services.clear();
            }
            instance = null;
        }
    }

    /**
     * 添加服务
     * 
     */
    public synchronized void addServices(String serviceName, Object serviceObj){
        if (!TextUtils.isEmpty(serviceName) &&  serviceObj != null) {
            services.put(serviceName, serviceObj);
        }
    }

    /**
     * 获取服务
     */
    public synchronized Object getServices(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return null;
        }
        // Names already cached, or absent from serviceNameMap, skip creation; for an unlisted name
        // the final get returns null unless a caller registered it through addServices.
        if (!services.keySet().contains(serviceName) && serviceNameMap.keySet().contains(serviceName)) {
            Object _serviceObj = createServiceObj(serviceNameMap.get(serviceName));
            // If reflection failed the object is null and addServices ignores it, so the next
            // request for that name tries to create it again.
            addServices(serviceName, _serviceObj);

        }
        return services.get(serviceName);
    }

    private Object createServiceObj(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return null;
        }
        IService _serviceObj = null;
        try {
            Class<?> mclass = Class.forName(serviceName);
            // Needs a public no-argument constructor; a class that is not an IService throws
            // ClassCastException, which is caught like any other Exception and yields null.
            _serviceObj = (IService) (mclass.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return _serviceObj;
    }
}
