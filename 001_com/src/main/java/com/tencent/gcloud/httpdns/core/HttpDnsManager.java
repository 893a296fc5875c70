/*
 * Static entry point for HTTP DNS lookups. init registers one connectivity receiver on the
 * application context, stores app id, dns id, key and timeout in ConfigManager, and then sets
 * sInited. getAddrByName runs a DnsResolveTask synchronously on the caller's thread and reports
 * the outcome as an event and as a monitor record. It then returns the task's IPs. Until init has
 * stored a context, lookups return {"0","0"} and reports are dropped, so init must come first.
 */
package com.tencent.gcloud.httpdns.core;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.gcloud.httpdns.CommonParams;
import com.tencent.gcloud.httpdns.DnsResolveTask;
import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.base.report.ReportManager;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;

import java.util.HashMap;
import java.util.Map;

public final class HttpDnsManager {
    public static final String WIFI = "wifi";
    public static final String CELLULAR = "cellular";
    /**
     * Set to true only at the end of an init that threw nothing; if an exception occurs it stays
     * false.
     */
    public static volatile boolean sInited = false;
    private static ConnectivityChangeReceiver sReceiver;
    private static Context sAppContext;

    /**
     * A listener passed in before init has created the receiver is silently ignored.
     */
    public static synchronized void addConnectivityChangeCallback(NetworkChangeListener listener) {
        if (null != sReceiver) {
            sReceiver.addListener(listener);
        }
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static synchronized void initConnectivityChangeReceiver(Context context) {
        // Registration happens once: after the first non-null context, later calls do nothing,
        // even with another context. sAppContext is only assigned here.
        if (null != context && null == sReceiver) {
            DnsLog.i("initConnectivityChangeReceiver");
            sAppContext = context.getApplicationContext();
            stopConnectivityChangeListener();

            sReceiver = new ConnectivityChangeReceiver();
            // Listens for the platform connectivity-change broadcast on the application context,
            // not the caller's context.
            sAppContext.registerReceiver(sReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    /**
     * Passes null dns id and key, which the ConfigManager setters ignore, so values set earlier
     * are kept.
     */
    public static void init(Context context, String appId, boolean isDebug, int timeout) {
        init(context, appId, null, null, isDebug, timeout);
    }

    /**
     * sReceiver is cleared only if unregistering succeeds; an exception leaves it set.
     */
    private static void stopConnectivityChangeListener() {
        if (null != sReceiver && null != sAppContext) {
            try {
                sAppContext.unregisterReceiver(sReceiver);
                sReceiver = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A timeout of zero or less leaves the stored timeout unchanged. Any exception is logged and
     * leaves sInited false.
     */
    public static synchronized void init(Context context, String appId, String dnsId, String dnsKey, boolean isDebug, int timeout) {
        try {
            initConnectivityChangeReceiver(context);
            // A false isDebug does not lower a level that was already set.
            if (isDebug) {
                DnsLog.setLogLevel(Log.DEBUG);
            }

            ConfigManager.setAppId(appId);
            ConfigManager.setDnsId(dnsId);
            ConfigManager.setDnsKey(dnsKey);
            ConfigManager.setTimeout(timeout);

            DnsLog.i("GCloudDns init(%s, %s) called, timeout:%d, ver:%s, revision:%s",
                    context, appId, timeout, "1.3.04.295", "e566817");

            sInited = true;
        } catch (Exception e) {
            DnsLog.e("HttpDNS init error:" + e);
        }
    }

    /**
     * Adds the common params into the caller's map, overwriting equal keys. It skips cache hits
     * and tags the plugin name, then sends the event report and afterwards the monitor report.
     */
    private static void reportDns(String domain, String ips, long useTimeMills, Map<String, String> resultParams, String pluginName) {
        if (null == sAppContext) {
            return;
        }

        if (null == resultParams) {
            resultParams = new HashMap<>();
        }
        DnsLog.d("Report::: GCloudDns version: %s(%s), Try to report %s",
                "1.3.04.295", "e566817",
                "HDNSGetHostByName");

        CommonParams commonParams = new CommonParams(sAppContext);
        resultParams.putAll(commonParams.getCommonParams());
        for (Map.Entry<String, String> entry : resultParams.entrySet()) {
            DnsLog.d("Report::: %s: %s", entry.getKey(), entry.getValue());
        }

        // The early return for a cache hit skips the monitor report as well.
        if (resultParams.containsKey("isCache")) {
            String isCache = resultParams.get("isCache");
            if ("1".equals(isCache) || "true".equals(isCache)) {
                DnsLog.d("Report::: not report for is cache");
                return;
            }
        }

        if (pluginName != null && !pluginName.isEmpty()) {
            resultParams.put("plugin_name", pluginName);
        }

        DnsLog.d("Report::: do report domain: %s, addrs: %s, useTimeMills: %d", domain, ips, useTimeMills);
        ReportManager.report(2, 3,
                "HDNSGetHostByName",
                resultParams);

        reportMonitor(domain, ips, useTimeMills);
    }

    private static void reportMonitor(String domain, String ips, long useTimeMills) {
        Map<String, String> map = new HashMap<>();
        map.put("componentName", "HTTPDNS");
        map.put("componentVersion", "1.3.04.295");
        map.put("methodName", "getAddrByName");
        map.put("methodParams", domain);
        // Only the exact string "0;0" gives resultCode "0"; any other value, null included, gives
        // "1".
        if ("0;0".equals(ips)) {
            map.put("resultCode", "0");
        } else {
            map.put("resultCode", "1");
        }
        map.put("resultData", ips);
        map.put("methodType", "1");
        map.put("duration", String.valueOf(useTimeMills));

        ReportManager.report(2, 3,
                "monitor", map);
    }

    /**
     * 获取域名的IP
     *
     * @param domain   域名
     * @param useIpStr 超时时间
     * @return 解析后的IP数组
     */
    public static String[] getAddrByName(String pluginName, String domain, String ctl, int useIpStr, boolean event, HttpUrlConfigs configs) {
        // This default is returned when there is no context, the domain is empty, or anything
        // throws.
        String[] ipArray = {"0", "0"};

        if (null == sAppContext || TextUtils.isEmpty(domain)) {
            return ipArray;
        }

        try {
            domain = domain.trim();
            // useIpStr acts as the timeout here. A positive value is used as is, while 0 or -1
            // falls back to ConfigManager.getTimeout(), which is 2000 unless init set another
            // value.
            int timeOut = (useIpStr > 0) ? useIpStr : ConfigManager.getTimeout();

            DnsResolveTask task = new DnsResolveTask(sAppContext,
                    ConfigManager.getDnsChannel(), domain, ctl, timeOut, event, configs);
            // run() is called directly, so the caller blocks for the whole resolution.
            task.run();
            // Reporting happens before the IPs are read. If it throws, the catch leaves ipArray at
            // {"0","0"}.
            reportDns(domain, task.getTotalResult(), task.getTotalTime(), task.getResultParams(), pluginName);

            ipArray = task.getIps();
        } catch (final Throwable e) {
            DnsLog.w(e, "GetAddrByName failed");
        }

        return ipArray;
    }

    public static void setRemoteConfigProvider(IRemoteConfigProvider provider) {
        ConfigManager.setRemoteConfigProvider(provider);
    }

    /**
     * 设置openId
     */
    public static void setOpenId(String openId) {
        ConfigManager.setOpenId(openId);
    }
}
