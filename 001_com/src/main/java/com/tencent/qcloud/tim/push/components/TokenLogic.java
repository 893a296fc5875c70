/*
 * Obtains a push token by trying channels in an escalating order and hands the first token found
 * to every waiting caller. requestToken queues a callback and, if no round is running, starts a
 * RequestTask for the configured channel id; each task wraps its own TokenRequester and routes its
 * single result into onChannelResult. That method either delivers the token or picks the next
 * attempt. The next attempt is the device's detected channel, then either parallel detection of
 * the remaining known ids or a 2002 request, and finally a failure code to the callbacks.
 * requestTasks, callbacks, requesting and errorInfo are the state of one round; deliverToken,
 * notifyCallbacks and reset each end a round by clearing callbacks and resetting requesting.
 */
package com.tencent.qcloud.tim.push.components;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.qcloud.tim.push.config.TIMPushConfig;
import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TokenLogic {
    public static final String TAG = TokenLogic.class.getSimpleName();
    /**
     * Milliseconds that each single-channel request (types 1, 2 and 4) may run before its
     * TokenRequester reports a timeout.
     */
    public static final int REQUEST_TIMEOUT = 10000;
    /**
     * Shorter limit, in milliseconds, for each of the parallel requests started by detectChannels.
     */
    public static final int DETECT_TIMEOUT = 3000;
    private Context context;
    /**
     * Last delivered token: null before the first delivery and an empty string after reset.
     */
    private String token;
    /**
     * True while a round is in flight; later requestToken calls then only add their callback and
     * wait for that round's outcome.
     */
    private boolean requesting = false;
    /**
     * Failure text of the latest built-in channel attempt; it is appended to later failure
     * messages and sent with the event on a later success that is not type 2.
     */
    private String errorInfo = "";
    /**
     * Running tasks keyed by the channel id they were created for, so each result can find and
     * stop its own task.
     */
    private Map<Integer, RequestTask> requestTasks = new ConcurrentHashMap<>();
    /**
     * Callers waiting on the current round; each is called once and the list is then emptied.
     */
    private List<OnRequestTokenComplete> callbacks = new CopyOnWriteArrayList<>();

    public TokenLogic() {

    }

    /**
     * Set before requestToken: RequestTask.start passes this context on, and
     * TokenRequester.request only logs when it is null.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public String getToken() {
        return token;
    }

    /**
     * A token supplied from outside the request flow is credited to the configured channel id and
     * ends any running round like a successful request.
     */
    public void onTokenReceived(String token) {
        int channelId = TIMPushConfig.getInstance().getPushChannelId();
        deliverToken(channelId, token);
    }

    /**
     * A callback already in the list is ignored, so one object gets one notification. Example:
     * configured 2004 and detected 2004 start a type 2 task, whose failure goes straight to the
     * backup or 2002 stage; configured 2004 and detected 2001 start type 1, whose failure retries
     * 2001.
     */
    public void requestToken(OnRequestTokenComplete callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
            if (!requesting) {
                requesting = true;

                int channelId = TIMPushConfig.getInstance().getPushChannelId();
                // 1: the configured channel, 2: the channel built into the device
                int channelType = 1;
                // When the configured and detected ids match, the type 1 step is skipped so the
                // same channel is not asked twice.
                if (channelId == TIMPushUtils.detectPushChannelId()) {
                    channelType = 2;
                }

                TIMPushLog.d(TAG, "requestPushToken channelId = " + channelId + ", channelType = " + channelType);
                RequestTask requestTask = new RequestTask(channelId, REQUEST_TIMEOUT, channelType);
                requestTasks.put(channelId, requestTask);
                requestTask.start();
            }
        }
    }

    /**
     * Every running task is stopped and dropped before any caller is notified, so late results
     * from parallel detections reach a released requester and are not reported. Each callback gets
     * code 0, the token as the message and a Bundle holding the winning channel id.
     */
    private void deliverToken(int channelId, String token) {
        this.token = token;
        for (Integer key : requestTasks.keySet()) {
            RequestTask requestTask = requestTasks.get(key);
            if (null != requestTask) {
                requestTask.stop();
            }
        }
        requestTasks.clear();

        for (OnRequestTokenComplete callback : callbacks) {
            // A new Bundle per callback, so a change one receiver makes is not seen by the next.
            Bundle bundle = new Bundle();
            bundle.putInt("TIMPushBrandIdKey", channelId);
            callback.onComplete(0, token, bundle);
        }
        callbacks.clear();
        this.requesting = false;
    }

    /**
     * Failure ending of a round; unlike deliverToken it leaves requestTasks and token as they are.
     */
    private void notifyCallbacks(int errorCode, String message, Object data) {
        for (OnRequestTokenComplete callback : callbacks) {
            callback.onComplete(errorCode, message, data);
        }
        callbacks.clear();
        this.requesting = false;
    }

    /**
     * Starts every known id not in excludes at once as type 3 tasks with DETECT_TIMEOUT; the first
     * success wins through deliverToken, and each failure shrinks requestTasks until
     * onChannelResult finds it empty.
     */
    private void detectChannels(Set<Integer> excludes) {
        TIMPushLog.d(TAG, "detectChannels");
        Set<Integer> detects = new HashSet<>();
        detects.add(2002); // FCM
        detects.add(2000); // Xiaomi
        detects.add(2001); // Huawei
        detects.add(2006); // Honor
        detects.add(2003); // Meizu
        detects.add(2004); // OPPO
        detects.add(2005); // vivo

        for (Integer id : excludes) {
            detects.remove(id);
        }

        // Every task is put in the map before any starts, so no result can find the map empty
        // while later tasks are still unstarted.
        for (Integer channelId : detects) {
            RequestTask requester = new RequestTask(channelId, DETECT_TIMEOUT, 3);
            requestTasks.put(channelId, requester);
        }

        for (Integer channelId : detects) {
            RequestTask requester = requestTasks.get(channelId);
            if (null != requester) {
                requester.start();
            }
        }
    }

    /**
     * Single dispatch point for all task results, where errorMessage carries the token on success.
     * The finished task is removed first, so the empty-map check below counts only tasks still
     * running.
     */
    private void onChannelResult(int channelType, int channelId, int errorCode, String errorMessage, Bundle bundle) {
        RequestTask requester = requestTasks.get(channelId);
        if (null != requester) {
            requester.stop();
            requestTasks.remove(channelId);
        }

        // Success needs both code 0 and a non-empty token; the channel that succeeded becomes the
        // configured channel id for later rounds.
        if (errorCode == 0 && !TextUtils.isEmpty(errorMessage)) {
            TIMPushLog.d(TAG, "request success, channelId = " + channelId + ",token =" + errorMessage);
            TIMPushConfig.getInstance().setPushChannelId(channelId);
            // reportEvent gets 12L for a type 2 success; types 1, 3 and 4 all take the 13L branch.
            if (channelType == 2) {
                errorInfo = "";
                TIMPushManagerImpl.getSharedInstance().reportEvent(2L, channelId, 12L, errorInfo,
                        TIMPushUtils.getModel(), TIMPushUtils.getUserAgent(), null);
            } else {
                TIMPushManagerImpl.getSharedInstance().reportEvent(2L, channelId, 13L, errorInfo,
                        TIMPushUtils.getModel(), TIMPushUtils.getUserAgent(), null);
            }
            deliverToken(channelId, errorMessage);
            return;
        }

        // A type 1 failure retries with the device's detected channel as type 2, using the full
        // REQUEST_TIMEOUT.
        if (channelType == 1) {
            TIMPushLog.d(TAG, "request built after specified failed");
            int builtChannelId = TIMPushUtils.detectPushChannelId();
            RequestTask builtTask = new RequestTask(builtChannelId, REQUEST_TIMEOUT, 2);
            requestTasks.put(builtChannelId, builtTask);
            builtTask.start();
            return;
        }

        if (channelType == 2) {
            // Example: channel 2001 failing with code 5 and message x gives
            // "orginChannel:2001|errorCode:5|errorMsg:x", which later failure messages reuse.
            errorInfo = "orginChannel:" + channelId + "|errorCode:" + errorCode + "|errorMsg:" + errorMessage;
            TIMPushLog.d(TAG, "request failed, " + errorInfo);

            TIMPushManagerImpl.getSharedInstance().reportEvent(2L, 0L, 11L,
                    errorInfo, TIMPushUtils.getModel(), TIMPushUtils.getUserAgent(), null);

            // The configured and detected ids are both excluded because this round already tried
            // them; from here the round ends only through detection results.
            if (TIMPushConfig.getInstance().isBackupChannelsEnabled()) {
                Set<Integer> excludes = new HashSet<>();
                excludes.add(TIMPushConfig.getInstance().getPushChannelId());
                excludes.add(TIMPushUtils.detectPushChannelId());
                detectChannels(excludes);
                return;
            }

            // Without backup detection, 2002 is tried as type 4 unless the failed channel already
            // was 2002, in which case the round fails with 800005.
            if (2002 != channelId) {
                TIMPushLog.d(TAG, "request fcm after built failed");
                RequestTask fcmTask = new RequestTask(2002, REQUEST_TIMEOUT, 4);
                requestTasks.put(2002, fcmTask);
                fcmTask.start();
            } else {
                this.notifyCallbacks(800005, "request failed. " + errorInfo, null);
            }
            return;
        }

        // Type 4 is the last step, so its failure ends the round.
        if (channelType == 4) {
            TIMPushLog.d(TAG, "request fcm failed");
            this.notifyCallbacks(800006, "request fcm failed. " + errorInfo, null);
            return;
        }

        // Only type 3 results get this far, and each one removed its task above, so an empty map
        // means every detection failed.
        if (requestTasks.isEmpty()) {
            TIMPushLog.d(TAG, "detectChannels all failed");
            this.notifyCallbacks(800007, "detectChannels failed. " + errorInfo, null);
            return;
        }

        // Other detections are still running, so the round waits for them.
        TIMPushLog.e(TAG, "notifyRequestTokenFailed channelId = " + channelId);
    }

    /**
     * Stops and discards every task and waiting callback without calling them, so those callers
     * never hear from this round.
     */
    public void reset() {
        token = "";
        requesting = false;
        errorInfo = "";

        for (Integer key : requestTasks.keySet()) {
            RequestTask requestTask = requestTasks.get(key);
            if (null != requestTask) {
                requestTask.stop();
            }
        }
        requestTasks.clear();
        callbacks.clear();
    }

    /**
     * Channel types: 1 configured channel, 2 built-in channel, 3 backup detection, 4 FCM fallback.
     */
    public class RequestTask extends TUIServiceCallback {
        /**
         * Key of this task in requestTasks and the id given to onChannelResult, even when the
         * requester itself switches an unknown id to 2002.
         */
        public int channelId;
        public TokenRequester requester;
        public int timeout;
        /**
         * One of 1 to 4 as listed above; it selects the fallback that onChannelResult takes on
         * failure.
         */
        public int channelType;

        public RequestTask(int channelId, int timeout, int channelType) {
            this.channelId = channelId;
            this.timeout = timeout;
            this.channelType = channelType;
            // Each task owns its own TokenRequester, so parallel detections keep separate
            // callbacks and timers.
            requester = new TokenRequester(channelId);
        }

        public void start() {
            // Passing this task as the callback routes every outcome, a timeout included, into
            // onChannelResult.
            requester.request(context, channelId, timeout, this);
        }

        public void stop() {
            // Releasing detaches this task from the requester, so a later plugin answer or timeout
            // is not passed on.
            requester.release();
            requester = null;
        }

        @Override
        public void onServiceCallback(int errorCode, String errorMessage, Bundle bundle) {
            onChannelResult(channelType, channelId, errorCode, errorMessage, bundle);
        }
    }

    /**
     * Called with code 0, the token and a Bundle holding the channel id on success, or with a
     * failure code, a message and null data.
     */
    public interface OnRequestTokenComplete {
        void onComplete(int errorCode, String message, Object data);
    }
}
