/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), which is a native library with a server behind it.
 * See V2TIMManager for the in-memory IM service these types belong to.
 */
package com.tencent.imsdk.v2;

/** A device's push token and the business id of its vendor channel. */
public class V2TIMOfflinePushConfig {
    private final long businessID;
    private final String token;

    public V2TIMOfflinePushConfig(long businessID, String token) {
        this.businessID = businessID;
        this.token = token;
    }

    public long getBusinessID() { return businessID; }
    public String getToken() { return token; }
}
