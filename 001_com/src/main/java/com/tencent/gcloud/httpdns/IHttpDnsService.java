/*
 * Contract for the HttpDNS service. It covers two init forms, an open ID setter, and domain
 * lookups in plain, per-channel, ForAll and recursive forms, each returning a String. It also has
 * an initialisation state query and a setter for the recursive token.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

public interface IHttpDnsService {
    void init(Context context, String openId, boolean isLog, int netType);
    void init(Context context, String openId, String appKey, String channelID, boolean isLog, int netType);
    boolean setOpenId(String openId);
    String getAddrByName(String domain);
    String getAddrByName(String domain, String networkType);
    String getHostByName(String openID, String domain, int netType);
    String getHostByNameInChannel(String openID, String domain, String channel, int netType);
    String getHostByNameForAll(String openID, String domain, int netType);
    boolean getState();
    String getHostByNameRecursive(String openID, String domain, int netType);
    String getHostByNameForAllRecursive(String openID, String domain, int netType);
    int setRecursiveToken(String token);
}
