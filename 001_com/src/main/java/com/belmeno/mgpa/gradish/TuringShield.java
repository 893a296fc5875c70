/*
 * Drives an external touch-sampling service entirely through jOOR reflection, so the SDK's classes
 * are looked up by name at run time. Each start variant builds a StartConfig through chained
 * builder calls, naming the scene, a unique id, the touch source, the data usage type and the
 * gesture type. The touch source is either an Activity or a touch wrapper from the caller. It then
 * starts the service with a data callback. report uploads samples for a scene, and stop stops
 * without keeping samples. Every public method does nothing while enabled is false and logs, not
 * rethrows, exceptions from the reflective calls.
 */
package com.belmeno.mgpa.gradish;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.reflectinterface.ITuringDataCallback;
import com.belmeno.mgpa.reflectinterface.ITuringTouchEventWrapper;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import org.joor.Reflect;
import com.tencent.turingsmi.sdk.IDataCallBack;
import com.tencent.turingsmi.sdk.ITuringTouchWrapper;

public abstract class TuringShield {
    private static final String TAG = SdkConstants.TAG_PREFIX + "_TuringShield";
    /**
     * The gate checked first by every public method.
     */
    private static boolean enabled = false;

    public static void stop() {
        if (!enabled) {
            return;
        }
        try {
            stopInternal();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "turing shield sdk stop run exception!");
        }
    }

    private static void stopInternal() {
        // Builds a StopConfig with setNeedSamples(false) and passes it to the service's static
        // stop. Each call in the chain runs on the previous call's result, so build and the setter
        // must return the builder.
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                .call("stop", Reflect.onClass("com.tencent.turingsmi.sdk.StopConfig")
                        .call("build")
                        .call("setNeedSamples", false)
                        .get());
    }

    public static void startWithActivity(
            final String fileNamePrefix,
            final int eventCode,
            final Activity mActivity) {
        if (!enabled) {
            return;
        }
        try {
            startWithActivityInternal(fileNamePrefix, eventCode, mActivity);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "turing shield sdk startWithActivity run exception!");
        }
    }

    private static void startWithActivityInternal(
            final String fileNamePrefix,
            final int eventCode,
            final Activity mActivity) {
        // onDataCallBack only logs and returns false. onUploadResult reads the mRetCode field by
        // reflection, because the result's type is known only at run time.
        ITuringDataCallback dataCallback = new ITuringDataCallback() {
            @Override
            public boolean onDataCallBack(boolean isCyberCheating) {
                LogUtil.d(TAG, "turing shield onDataCallBack " + isCyberCheating + ", "
                        + Thread.currentThread().getName());
                return false;
            }

            @Override
            public void onUploadResult(Object uploadResult) {
                try {
                    int mRetCode = (Integer) Reflect.on(uploadResult).field("mRetCode").get();
                    LogUtil.d(TAG, "turing shield onResultCallBack " + mRetCode + ", "
                            + Thread.currentThread().getName());
                } catch (Exception e) {
                    LogUtil.e(TAG, "turing shield onResultCallBack exception!");
                }
            }
        };
        // The chain relies on each setter returning the builder, and the final get unwraps the
        // built object from the Reflect wrapper. The data usage and gesture values are read by
        // name as static fields.
        Object startConfig = Reflect.onClass("com.tencent.turingsmi.sdk.StartConfig")
                .call("build")
                .call("setScenes", eventCode)
                .call("setUniqueId", fileNamePrefix)
                .call("setMonitorActivity", mActivity)
                .call("setDataUsageType",
                        Reflect.onClass("com.tencent.turingsmi.sdk.DataUsageType")
                                .field("DATA_USAGE_TYPE_IDENTIFY_TRAIN")
                                .get())
                .call("setGestureType",
                        Reflect.onClass("com.tencent.turingsmi.sdk.GestureType")
                                .field("GESTURETYPE_MULTI")
                                .get())
                .get();
        // Reflect.as wraps the local callback in a dynamic proxy typed as the SDK's IDataCallBack,
        // which forwards calls by method name. The local interface's method names and signatures
        // must therefore keep matching the SDK's.
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                .call("start", startConfig, Reflect.on(dataCallback)
                        .as(IDataCallBack.class));

    }

    public static void startWithWrapper(
            final String fileNamePrefix,
            final int eventCode,
            final IMGPAService.TouchEventWrapper touchEventWrapper) {
        if (!enabled) {
            return;
        }
        try {
            startWithWrapperInternal(fileNamePrefix, eventCode, touchEventWrapper);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "turing shield sdk startWithWrapper run exception!");
        }
    }

    /**
     * Uploads collected data for the given scene code.
     */
    public static void report(final int eventCode) {
        if (!enabled) {
            return;
        }
        try {
            uploadInternal(eventCode);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "turing shield sdk report run exception!");
        }
    }

    private static void startWithWrapperInternal(
            final String fileNamePrefix,
            final int eventCode,
            final IMGPAService.TouchEventWrapper touchEventWrapper) {
        ITuringDataCallback dataCallback = new ITuringDataCallback() {
            @Override
            public boolean onDataCallBack(boolean isCyberCheating) {
                LogUtil.d(TAG, "turing shield onDataCallBack " + isCyberCheating + ", "
                        + Thread.currentThread().getName());
                return false;
            }

            @Override
            public void onUploadResult(Object uploadResult) {
                try {
                    int mRetCode = (Integer) Reflect.on(uploadResult).field("mRetCode").get();
                    LogUtil.d(TAG, "turing shield onUploadResult " + mRetCode + ", "
                            + Thread.currentThread().getName());
                } catch (Exception e) {
                    LogUtil.e(TAG, "turing shield onUploadResult exception!");
                }
            }
        };
        // Bridges the two touch APIs. When the SDK hands over its touch listener, a
        // TouchEventListener is registered on the caller's wrapper. That listener forwards each
        // view and MotionEvent to the SDK listener's onTouch, with this callback proxied as
        // ITuringTouchWrapper. Both the forwarded touch and the registration report true.
        ITuringTouchEventWrapper touchEventWrapperCallback = new ITuringTouchEventWrapper() {
            @Override
            public boolean onTuringTouchListener(final Object touchListener) {
                try {
                    // The proxy is built once per registration and reused for every forwarded
                    // touch.
                    final ITuringTouchWrapper turingTouchWrapper = Reflect.on(this).as(ITuringTouchWrapper.class);
                    touchEventWrapper.onTuringTouchListener(new IMGPAService.TouchEventListener() {
                        @Override
                        public boolean onTouch(IMGPAService.TouchEventWrapper wrapper,
                                               View view, MotionEvent motionEvent) {
                            Reflect.on(touchListener).call("onTouch", turingTouchWrapper, view, motionEvent);
                            return true;
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e(TAG, "turing shield onTuringTouchListener exception!");
                }
                return true;
            }
        };
        // Same chain as the Activity variant, except touches come from the proxied wrapper through
        // setMonitorTouchWrapper instead of setMonitorActivity.
        Object startConfig = Reflect.onClass("com.tencent.turingsmi.sdk.StartConfig")
                .call("build")
                .call("setScenes", eventCode)
                .call("setUniqueId", fileNamePrefix)
                .call("setMonitorTouchWrapper", Reflect.on(touchEventWrapperCallback)
                        .as(ITuringTouchWrapper.class))
                .call("setDataUsageType",
                        Reflect.onClass("com.tencent.turingsmi.sdk.DataUsageType")
                                .field("DATA_USAGE_TYPE_IDENTIFY_TRAIN")
                                .get())
                .call("setGestureType",
                        Reflect.onClass("com.tencent.turingsmi.sdk.GestureType")
                                .field("GESTURETYPE_MULTI")
                                .get())
                .get();
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                .call("start", startConfig, Reflect.on(dataCallback)
                        .as(IDataCallBack.class));
    }

    private static void uploadInternal(final int eventCode) {
        // The upload config carries only the scene code.
        Object uploadConfig = Reflect.onClass("com.tencent.turingsmi.sdk.UploadConfig")
                .call("build")
                .call("setScenes", eventCode)
                .get();
        Reflect.onClass("com.tencent.turingsmi.sdk.TuringSMIService")
                .call("upload", uploadConfig);
    }
}
