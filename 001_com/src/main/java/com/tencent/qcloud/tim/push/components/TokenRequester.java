/*
 * Runs one token registration against one push channel by calling the matching plugin service
 * through TUICore, then turns its answer, or the lack of one, into a single callback. request
 * picks the service and parameters from the channel id, attaches a fresh ResultCallBack, and
 * starts a TimeoutThread that sleeps for the given milliseconds. The plugin answer and the timeout
 * both run on the main thread through mainHandler. Whichever arrives first reports and then clears
 * callback, so the owner hears once. release clears callback too, so nothing more is reported.
 */
package com.tencent.qcloud.tim.push.components;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qcloud.tim.push.bean.ConfigBean;
import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.util.HashMap;
import java.util.Map;

public class TokenRequester {
    public static final String TAG = TokenRequester.class.getSimpleName();
    private int channelId;
    /**
     * Owner to notify; it is cleared after the first report and by release, which makes any later
     * outcome silent.
     */
    private TUIServiceCallback callback;
    /**
     * Main-thread handler used by both results and timeouts, so their checks of callback run one
     * after the other and never interleave.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultCallBack resultCallBack;
    private TimeoutThread timeoutThread;

    public TokenRequester(int channelId) {
        this.channelId = channelId;
    }

    /**
     * Only silences the timer; a plugin answer can still arrive, and whether it is passed on
     * depends on callback.
     */
    private void cancelPending() {
        resultCallBack = null;
        if (null != timeoutThread) {
            timeoutThread.cancel();
        }
    }

    public void release() {
        this.cancelPending();
        this.callback = null;
        this.channelId = 0;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public void setChannelId(int mChannelId) {
        this.channelId = mChannelId;
    }

    /**
     * A null context is only logged and still handed to the plugin in param. The switch uses the
     * argument id; an unknown id falls into the 2002 branch, which rewrites this.channelId and the
     * ResultCallBack's id so that reports name 2002.
     */
    public void request(Context context, int channelId, int timeout, TUIServiceCallback callback) {
        if (context == null) {
            TIMPushLog.e(TAG, "requestPushToken context is null");
        }
        this.channelId = channelId;
        this.callback = callback;

        // Supplies the ids and keys some channels need; channels 2001, 2005 and 2006 receive only
        // the context.
        ConfigBean registerConfigBean = TIMPushConfig.getInstance().getRegisterConfigBean();
        Map<String, Object> param = new HashMap<>();
        param.put("context", context);
        resultCallBack = new ResultCallBack();
        // Set before the service call, so the id is in place when the answer arrives.
        resultCallBack.setChannelId(this.channelId);
        switch (channelId) {
            case 2000: // Xiaomi
                param.put("xiaoMiAppId", registerConfigBean.getXiaomiPushAppId());
                param.put("xiaomiAppKey", registerConfigBean.getXiaomiPushAppKey());
                TUICore.callService("TIMXiaoMiPushPlugin",
                        "registerTIMXiaoMiPush",
                        param,
                        resultCallBack
                );
                break;
            case 2001: // Huawei
                TUICore.callService("TIMHuaWeiPushPlugin",
                        "registerTIMHuaWeiPush", param, resultCallBack);
                break;
            case 2003: // Meizu
                param.put("meiZuAppId", registerConfigBean.getMeizuPushAppId());
                param.put("meiZuAppKey", registerConfigBean.getMeizuPushAppKey());
                TUICore.callService("TIMMeiZuPushPlugin",
                        "registerTIMMeiZuPush",
                        param, resultCallBack
                );
                break;
            case 2004: // OPPO
                param.put("OPPOAppKey", registerConfigBean.getOppoPushAppKey());
                param.put("OPPOAppSecret", registerConfigBean.getOppoPushAppSecret());
                TUICore.callService("TIMOPPOPushPlugin",
                        "registerTIMOPPOPush", param, resultCallBack);
                break;
            case 2005: // vivo
                TUICore.callService("TIMVIVOPushPlugin",
                        "registerTIMVIVOPush", param, resultCallBack);
                break;
            case 2006: // Honor
                TUICore.callService("TIMHonorPushPlugin",
                        "registerTIMHonorPush", param, resultCallBack);
                break;
            case 2002: // FCM
            default:
                this.channelId = 2002;
                resultCallBack.setChannelId(this.channelId);

                param.put("enableFCMPrivateRing", TIMPushConfig.getInstance().getEnableFCMPrivateRing());
                param.put("fcmChannelId", registerConfigBean.getFcmPushChannelId());
                param.put("fcmChannelSoundName", registerConfigBean.getFcmPushChannelSoundName());
                TUICore.callService("TIMFCMPushPlugin",
                        "registerTIMFCMPush", param, resultCallBack);
                break;
        }
        // A second request on the same instance first silences the earlier timer, so only the
        // newest timer can fire.
        if (null != timeoutThread) {
            timeoutThread.cancel();
        }
        // The timer starts after callService returns, so time spent inside that call is not
        // counted.
        timeoutThread = new TimeoutThread(timeout, resultCallBack);
        timeoutThread.start();
    }

    public class ResultCallBack extends TUIServiceCallback {
        /**
         * This default is replaced through setChannelId in request before any service call.
         */
        public int channelId = 2001;

        @Override
        public void onServiceCallback(final int errorCode, final String errorMessage, final Bundle extraData) {
            // Posting to the main thread puts the answer in the same queue as the timeout
            // runnable, so the two are handled in order.
            getHandler(TokenRequester.this).post(new Runnable() {
                @Override
                public void run() {
                    // a successful call without a token is ignored; the token arrives in a later callback
                    if (errorCode == 0 && TextUtils.isEmpty(errorMessage)) {
                        TIMPushLog.d(TAG, "token is null:" + ResultCallBack.this.channelId);
                        return;
                    }

                    // The timer is cancelled before reporting, so its runnable then finds active
                    // false and stays silent.
                    cancelRequest(TokenRequester.this);

                    Bundle bundle = new Bundle();
                    bundle.putInt("TIMPushBrandIdKey", ResultCallBack.this.channelId);
                    // Both branches report once and clear callback, so a repeated plugin answer or
                    // a late timeout finds no one to notify.
                    if (errorCode == 0) {
                        TIMPushLog.d(TAG, "register success: " + ResultCallBack.this.channelId);
                        if (null != getCallback(TokenRequester.this)) {
                            getCallback(TokenRequester.this).onServiceCallback(0, errorMessage, bundle);
                            setCallback(TokenRequester.this, null);
                        }
                    } else {
                        TIMPushLog.e(TAG, "register failed: " + ResultCallBack.this.channelId + ", errorCode = "
                                + errorCode + ", errorMessage" + errorMessage);
                        if (null != getCallback(TokenRequester.this)) {
                            getCallback(TokenRequester.this).onServiceCallback(errorCode, errorMessage, bundle);
                            setCallback(TokenRequester.this, null);
                        }
                    }
                }
            });
        }

        /**
         * Runs on the main thread from TimeoutThread and reports 800008 with a message naming the
         * channel; clearing callback afterwards means a plugin answer that arrives later is
         * dropped.
         */
        public void onTimeout() {
            TIMPushLog.e(TAG, "register time out: " + channelId);
            cancelRequest(TokenRequester.this);
            Bundle bundle = new Bundle();
            bundle.putInt("TIMPushBrandIdKey", channelId);
            if (null != getCallback(TokenRequester.this)) {
                getCallback(TokenRequester.this).onServiceCallback(800008, "register time out: " + channelId, bundle);
                setCallback(TokenRequester.this, null);
            }
        }

        public void setChannelId(int channelId) {
            this.channelId = channelId;
        }
    }

    /**
     * One timer per request: it sleeps on its own thread and then hands the timeout to the main
     * thread.
     */
    public class TimeoutThread extends Thread {
        public int timeout;
        public ResultCallBack callBack;
        /**
         * volatile because cancel runs on the main thread while this thread reads the flag.
         */
        public volatile boolean active = true;

        public TimeoutThread(int timeout, ResultCallBack callBack) {
            this.timeout = timeout;
            this.callBack = callBack;
        }

        public void cancel() {
            active = false;
        }

        @Override
        public void run() {
            try {
                // Example: with DETECT_TIMEOUT of 3000 the thread wakes after about three seconds,
                // and if cancel ran in the meantime nothing is posted.
                Thread.sleep(timeout);
                TIMPushLog.d(TAG, "running =" + active);
                if (active && callBack != null) {
                    getHandler(TokenRequester.this).post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because an answer queued ahead of
                            // this runnable may have cancelled the timer after the first check.
                            if (active) {
                                callBack.onTimeout();
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // An interrupted sleep ends up here; it is only logged, and no timeout is
                // reported.
                TIMPushLog.e(TAG, "timeout exception =" + e);
            }
        }
    }

    public static void cancelRequest(TokenRequester requester) {
        requester.cancelPending();
    }

    public static TUIServiceCallback getCallback(TokenRequester requester) {
        return requester.callback;
    }

    public static TUIServiceCallback setCallback(TokenRequester requester, TUIServiceCallback callback) {
        // Returns the value just assigned; the callers shown ignore it.
        return requester.callback = callback;
    }

    public static Handler getHandler(TokenRequester requester) {
        return requester.mainHandler;
    }
}
