package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * HTTP DNS lookup of one family: GET on each configured server in turn, the whole round repeated up
 * to retryCount times (at least once), until a server answers with an address.
 */
public final class HttpDnsQuery implements TimedResult.Query<HttpDnsResult> {
    private final int retryCount;
    private final int timeoutMs;
    private final boolean inet6;
    private final HttpUrlConfigs configs;
    private volatile boolean cancelled = false;
    private volatile HttpURLConnection current;
    private volatile int tries = 0;

    public HttpDnsQuery(Context context, int netTypeId, int retryCount, int timeoutMs, boolean inet6, HttpUrlConfigs configs)
            throws DnsException {
        if (configs == null) {
            throw new DnsException("no http dns server configs");
        }
        this.retryCount = retryCount;
        this.timeoutMs = timeoutMs;
        this.inet6 = inet6;
        this.configs = configs;
    }

    @Override
    public HttpDnsResult query(String domain) {
        for (int round = 0; round < Math.max(1, retryCount) && !cancelled; round++) {
            for (DnsServerConfig config : configs.mConfigs) {
                if (cancelled) {
                    break;
                }
                String url = inet6 ? ConfigManager.getHttpDnsInet6Url(config, domain)
                        : ConfigManager.getHttpDnsUrl(config, domain);
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                tries++;
                HttpDnsResult r = get(url, config.key);
                if (HttpDnsResult.isValid(r)) {
                    return r;
                }
            }
        }
        return HttpDnsResult.empty();
    }

    private HttpDnsResult get(String url, String key) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            current = conn;
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setUseCaches(false);
            if (conn.getResponseCode() != 200) {
                return HttpDnsResult.empty();
            }
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    HttpDnsResult r = HttpDnsResult.parse(DomainCodec.decode(line.trim(), key));
                    if (HttpDnsResult.isValid(r)) {
                        return r;
                    }
                }
            }
        } catch (Exception e) {
            DnsLog.d("HttpDns request failed: %s", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            current = null;
        }
        return HttpDnsResult.empty();
    }

    @Override
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = current;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * Requests sent beyond the first.
     */
    @Override
    public int getRetryCount() {
        return Math.max(0, tries - 1);
    }
}
