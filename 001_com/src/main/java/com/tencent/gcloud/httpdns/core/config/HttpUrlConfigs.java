/*
 * Holds DNS server configs together with their origin, one of the FROM_ constants, and a hash
 * string. fromJson fills the list from a JSON array of strings, each parsed by
 * DnsServerConfig.parse.
 */
package com.tencent.gcloud.httpdns.core.config;

import android.text.TextUtils;

import com.tencent.gcloud.httpdns.DnsServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * http dns配置
 */
public final class HttpUrlConfigs {
    /**
     * 1 => 使用本地默认
     * 2 => 使用用户指定
     * 3 => 使用后台动态下发
     * 0 => 未初始化
     */
    public static final int FROM_NONE = 0;
    public static final int FROM_LOCAL = 1;
    public static final int FROM_USER = 2;
    public static final int FROM_CLOUD = 3;

    public int mFrom;
    public String mHash;
    public List<DnsServerConfig> mConfigs;

    public HttpUrlConfigs(int from, String hash) {
        // These defaults are overwritten at once by the arguments, so a null hash stays null.
        mHash = "";
        mFrom = FROM_NONE;
        mConfigs = new ArrayList<>();
        mFrom = from;
        mHash = hash;
    }

    public static HttpUrlConfigs fromJson(int from, String hash, String jsonStr) {
        HttpUrlConfigs ret = new HttpUrlConfigs(from, hash);
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A null parse result is skipped. An exception while reading or parsing ends
                    // the loop silently, keeping the configs already added: if the second of three
                    // entries throws, one config remains.
                    DnsServerConfig config = DnsServerConfig.parse(jsonArray.getString(i));
                    if (config != null) {
                        ret.mConfigs.add(config);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return ret;
    }
}
