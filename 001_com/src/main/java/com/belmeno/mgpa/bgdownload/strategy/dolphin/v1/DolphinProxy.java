/*
 * Wraps an engine singleton found by class name at runtime and calls its methods through jOOR
 * reflection. init runs once, when the lazily created singleton is built. If either lookup fails
 * or throws, initSuccess stays false and every later method returns without touching the engine,
 * with pollDolphin returning false. Each reflective call catches any Throwable and logs it, so
 * engine failures never reach callers.
 */
package com.belmeno.mgpa.bgdownload.strategy.dolphin.v1;

import android.app.Service;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;

class DolphinProxy {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private volatile static DolphinProxy instance;

    /**
     * Stays false unless both lookups in init return non-null values.
     */
    private boolean initSuccess;

    private Object dolphinObject;
    private Class callbackClass;

    private DolphinProxy() {
        init();
    }

    public static DolphinProxy getInstance() {
        if (instance == null) {
            synchronized (DolphinProxy.class) {
                if (instance == null) {
                    instance = new DolphinProxy();
                }
            }
        }
        return instance;
    }

    private void init() {
        try {
            // A missing class or failing getInstance throws here and is caught, leaving
            // initSuccess false.
            dolphinObject = Reflect.onClass("com.elriren.apollo.dolphin4tgpa.Dolphin4TGPA").call("getInstance").get();
            callbackClass = Reflect.onClass("com.elriren.apollo.dolphin4tgpa.DolphinObserver4TGPA").get();
            initSuccess = (dolphinObject != null && callbackClass != null);
        } catch (Throwable t) {
            LogUtil.error("[DolphinDownloaderProxy] init exception!: ", t);
        }
        LogUtil.d("TGPA-DolphinPDProxy", "[checkDolphinDownloader]: mDolphinObject: " + dolphinObject
                + " mDolphinCallback: " + callbackClass + " mInitSuccess: " + initSuccess);
    }

    public boolean isInitSuccess() {
        return initSuccess;
    }

    public void destroyDolphin() {
        if (!initSuccess) {
            return;
        }
        try {
            Reflect.on(dolphinObject).call("onDestroy");
        } catch (Throwable t) {
            LogUtil.error("[DolphinDownloaderProxy] onDestroy invoke exception!", t);
        }
    }

    public boolean pollDolphin() {
        if (!initSuccess) {
            return false;
        }
        try {
            // A null or non-Boolean result fails the cast or unboxing inside the try, so it is
            // logged and false is returned.
            return (Boolean) Reflect.on(dolphinObject).call("pollCallback").get();
        } catch (Throwable t) {
            LogUtil.error("[DolphinDownloaderProxy] pollCallback invoke exception!", t);
        }
        return false;
    }

    public void startDolphin() {
        if (!initSuccess) {
            return;
        }
        try {
            Reflect.on(dolphinObject).call("startDolphin");
        } catch (Throwable t) {
            LogUtil.error("[DolphinDownloaderProxy] startDolphin invoke exception!", t);
        }
    }

    public void stopDolphin() {
        if (!initSuccess) {
            return;
        }
        try {
            Reflect.on(dolphinObject).call("stopDolphin");
        } catch (Throwable t) {
            LogUtil.error("[DolphinDownloaderProxy] startDolphin invoke exception!", t);
        }
    }

    public void attachService(Service service) {
        if (!initSuccess) {
            return;
        }
        try {
            Reflect.on(dolphinObject).call("onCreate", service);
        } catch (Throwable t) {
            LogUtil.error("[DolphinDownloaderProxy] onCreate invoke exception!", t);
        }
    }

    public void setObserver(DolphinObserver4TGPA observer) {
        if (!initSuccess || observer == null) {
            return;
        }
        try {
            // jOOR's as builds a dynamic proxy of the engine's callback interface that forwards
            // each call by method name to the local observer.
            Object callbackProxy = Reflect.on(observer).as(callbackClass);
            Reflect.on(dolphinObject).call("setDolphinObserver", callbackProxy);
        } catch (Throwable throwable) {
            LogUtil.error("[DolphinDownloaderProxy] observer invoke exception!", throwable);
        }
    }

    public void setLogLevel(int level) {
        if (!initSuccess) {
            return;
        }
        try {
            // The level is passed straight through; the constructor uses 0 in debug mode.
            Reflect.on(dolphinObject).call("setLogLevel", level);
        } catch (Throwable throwable) {
            LogUtil.error("[setLogLevel] observer invoke exception!", throwable);
        }
    }
}
