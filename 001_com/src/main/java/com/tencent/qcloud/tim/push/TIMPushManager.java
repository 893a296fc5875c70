package com.tencent.qcloud.tim.push;

import android.content.Context;

import com.tencent.qcloud.tim.push.impl.TIMPushManagerImpl;

/**
 * The push API. getInstance() hands on the one TIMPushManagerImpl.
 */
public abstract class TIMPushManager {
    public static TIMPushManager getInstance() {
        return TIMPushManagerImpl.getSharedInstance();
    }

    public abstract void addPushListener(TIMPushListener listener);

    public abstract void removePushListener(TIMPushListener listener);

    public abstract void callExperimentalAPI(String api, Object param, TIMPushCallback callback);

    public abstract void disablePostNotificationInForeground(boolean disable);

    public abstract void forceUseFCMPushChannel(boolean enable);

    public abstract void getRegistrationID(TIMPushCallback callback);

    public abstract void setRegistrationID(String registrationID, TIMPushCallback callback);

    public abstract void registerPush(Context context, int sdkAppId, String appKey, TIMPushCallback callback);

    public abstract void unRegisterPush(TIMPushCallback callback);
}
