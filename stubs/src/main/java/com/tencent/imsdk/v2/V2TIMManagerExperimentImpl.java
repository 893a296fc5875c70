/*
 * Stand-in for the Tencent IM SDK's experimental message APIs (see V2TIMManager): getMessageSource answers
 * the message's source, getPushMessageID its push id (an error when it has none).
 */
package com.tencent.imsdk.v2;

public class V2TIMManagerExperimentImpl {
    private static final V2TIMManagerExperimentImpl INSTANCE = new V2TIMManagerExperimentImpl();

    public static V2TIMManagerExperimentImpl getInstance() {
        return INSTANCE;
    }

    public void callExperimentalAPI(String api, Object param, final V2TIMValueCallback<Object> callback) {
        if (!(param instanceof V2TIMMessage)) {
            V2TIMManager.getInstance().post(() -> callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "param is not a message"));
            return;
        }
        final V2TIMMessage msg = (V2TIMMessage) param;
        if ("getMessageSource".equals(api)) {
            V2TIMManager.getInstance().post(() -> callback.onSuccess(msg.source));
        } else if ("getPushMessageID".equals(api) && msg.pushMessageID != null && !msg.pushMessageID.isEmpty()) {
            V2TIMManager.getInstance().post(() -> callback.onSuccess(msg.pushMessageID));
        } else {
            V2TIMManager.getInstance().post(() -> callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "no " + api));
        }
    }
}
