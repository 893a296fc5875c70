/*
 * Looks up the updater class by name through jOOR reflection and forwards lifecycle, start, stop,
 * poll, observer and log-level calls to its getInstance() object. The lazily created singleton
 * runs init once. Every forwarding method returns at once (pollDolphin returns false) unless both
 * the instance and the observer interface were found. Each reflective call catches any Throwable
 * and logs it instead of throwing.
 */
package com.belmeno.mgpa.bgdownload.strategy.dolphin.v2;

import android.app.Service;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;

class DolphinProxy {
    private static volatile DolphinProxy instance;
    /**
     * True only when both lookups produced non-null values; it stays false if init threw.
     */
    private boolean initSuccess;
    private Object dolphinObject;
    private Class callbackClass;

    private DolphinProxy() {
        init();
    }

    private void init() {
        try {
            dolphinObject = Reflect.onClass("com.elriren.apollo.dolphin4tgpa.Dolphin4TGPA")
                    .call("getInstance").get();
            callbackClass = Reflect.onClass("com.elriren.apollo.dolphin4tgpa.DolphinObserver4TGPA_V2").get();
            initSuccess = dolphinObject != null && callbackClass != null;
        } catch (Throwable throwable) {
            LogUtil.error("[DolphinDownloaderProxy] init exception!: ", throwable);
        }
        LogUtil.d("TGPA-DolphinPDProxy_V2", "[checkDolphinDownloader]: mDolphinObject: " + dolphinObject + " " + "mDolphinCallback: " + callbackClass + " " + "mInitSuccess: " + initSuccess);
    }

    public static DolphinProxy getInstance() {
        // Double-checked locking; the volatile field makes a fully constructed proxy visible to
        // other threads.
        if (instance == null) {
            synchronized (DolphinProxy.class) {
                if (instance == null) {
                    instance = new DolphinProxy();
                }
            }
        }
        return instance;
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
        } catch (Throwable throwable) {
            LogUtil.error("[DolphinDownloaderProxy] onDestroy invoke exception!", throwable);
        }
    }

    public boolean pollDolphin() {
        if (initSuccess) {
            try {
                // The reflected result is read as a boolean; a failure here yields false, which
                // stops the poll loop.
                return Reflect.on(dolphinObject).call("pollCallback").get();
            } catch (Throwable throwable) {
                LogUtil.error("[DolphinDownloaderProxy] pollCallback invoke exception!",
                        throwable);
            }
        }
        return false;
    }

    public void startDolphinTask() {
        if (!initSuccess) {
            return;
        }
        try {
            Reflect.on(dolphinObject).call("startDolphin");
        } catch (Throwable throwable) {
            LogUtil.error("[DolphinDownloaderProxy] startDolphin invoke exception!", throwable);
        }
    }

    public void stopDolphinTask() {
        if (!initSuccess) {
            return;
        }
        try {
            Reflect.on(dolphinObject).call("stopDolphin");
        } catch (Throwable throwable) {
            LogUtil.error("[DolphinDownloaderProxy] startDolphin invoke exception!", throwable);
        }
    }

    public void create(Service service) {
        if (!initSuccess) {
            return;
        }
        try {
            Reflect.on(dolphinObject).call("onCreate", service);
        } catch (Throwable throwable) {
            LogUtil.error("[DolphinDownloaderProxy] onCreate invoke exception!", throwable);
        }
    }

    public void setObserver(DolphinObserver4TGPA_V2 callback) {
        // A null observer is ignored, and the existing registration, if any, stays in place.
        if (!initSuccess || callback == null) {
            return;
        }
        try {
            // jOOR builds a dynamic proxy of the updater's observer interface, which forwards each
            // call by method name to callback.
            Object obj = Reflect.on(callback).as(callbackClass);
            Reflect.on(dolphinObject).call("setDolphinObserver", obj);
        } catch (Throwable throwable) {
            LogUtil.error("[DolphinDownloaderProxy] observer invoke exception!", throwable);
        }
    }

    public void setLogLevel(int level) {
        if (!initSuccess) {
            return;
        }
        try {
            Reflect.on(dolphinObject).call("setLogLevel", level);
        } catch (Throwable throwable) {
            LogUtil.error("[setLogLevel] observer invoke exception!", throwable);
        }
    }
}
