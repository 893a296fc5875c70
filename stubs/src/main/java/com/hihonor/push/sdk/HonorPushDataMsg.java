/* Stand-in for a Honor Push data message (com.hihonor.push.sdk.HonorPushDataMsg): its data payload. */
package com.hihonor.push.sdk;

public class HonorPushDataMsg {
    private final String data;

    public HonorPushDataMsg(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "HonorPushDataMsg{" + data + "}";
    }
}
