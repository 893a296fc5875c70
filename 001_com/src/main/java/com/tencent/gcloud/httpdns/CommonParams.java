/*
 * Builds a fresh map of shared report fields: a fixed SDK version string, the app and user IDs
 * from ConfigManager, and the network type and bundle ID read through the stored Context.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.core.config.ConfigManager;

import java.util.HashMap;
import java.util.Map;

public final class CommonParams {
    private Context context;

    public CommonParams(Context context) {
        this.context = context;
    }

    public Map<String, String> getCommonParams() {
        Map<String, String> p = new HashMap<>(6);
        p.put("sdk_Version", "1.3.04.295");
        p.put("appID", ConfigManager.getAppId());
        p.put("userID", ConfigManager.getOpenId());
        p.put("netType", NetworkTypeUtil.getNetType(this.context));
        p.put("bundle_id", AppUtil2.getBundleId(this.context));
        return p;
    }

}
