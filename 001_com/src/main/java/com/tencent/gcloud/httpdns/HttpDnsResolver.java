/*
 * Process-wide entry point for HttpDNS lookups. Each getHostByName variant funnels into
 * getHostByNameImpl and differs only in the forAll flag and in whether default or caller-supplied
 * HttpUrlConfigs are used. getHostByNameImpl answers literal IPv4 or IPv6 input itself and
 * otherwise asks HttpDnsManager, returning two parts joined by a semicolon, with 0 standing for a
 * missing part. The init overloads register an Android log node only when none exists, then hand
 * over to HttpDnsManager. Logging, the open ID and the remote config provider are likewise passed
 * straight through.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.AndroidLogNode;
import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.base.log.ILogNode;
import com.tencent.gcloud.httpdns.core.HttpDnsManager;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;
import com.tencent.gcloud.httpdns.core.config.UrlBuilder;

/**
 * Facade for HttpDNS public API
 */
public class HttpDnsResolver {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance. The second null check inside the lock stops two threads that both saw null from
     * creating two objects.
     */
    private static volatile HttpDnsResolver sInstance;

    public static final String TEST_LOG_PREFIX = "[Test]";

    public static HttpDnsResolver getInstance() {
        if (sInstance == null) {
            synchronized (HttpDnsResolver.class) {
                if (sInstance == null) {
                    sInstance = new HttpDnsResolver();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置OPEN ID
     */
    public boolean WGSetDnsOpenId(String openId) {
        DnsLog.d("MSDKDnsResolver.WGSetDnsOpenId() called.");

        HttpDnsManager.setOpenId(openId);

        return true;
    }

    public void addLogNode(ILogNode node) {
        DnsLog.addLogNode(node);
    }

    /**
     * 解析域名
     * 
     */
    public String getAddrByName(String domain) {

        // Equivalent to getHostByName with an empty open ID, an empty network type and a netType
        // of -1.
        return getAddrByName(domain, "");
    }

    /**
     * 解析域名
     * 
     */
    public String getHostByName(String openID, String domain, String networkType, int netType) {
        DnsLog.d("MSDKDnsResolver.getAddrByName() called. networkTpe = " + networkType);

        // build configs
        HttpUrlConfigs defConfigs = UrlBuilder.buildDefaultConfigs();
        // buildDefaultConfigs is called again on every lookup.
        return getHostByNameImpl(openID, domain, networkType, netType, false/*forALl*/, defConfigs);
    }

    /**
     * 解析域名
     */
    public String getHostByNameForAll(String openID, String domain, String networkType, int netType) {

        DnsLog.d("MSDKDnsResolver.getAddrByNameForAll() called. networkTpe = " + networkType);

        //build configs
        HttpUrlConfigs defConfigs = UrlBuilder.buildDefaultConfigs();
        return getHostByNameImpl(openID, domain, networkType, netType, true/*forALl*/, defConfigs);
    }

    /**
     * 解析域名,使用指定的HttpUrlConfigs
     */
    public String getHostByNameForAllRecursive(String openID, String domain, String networkType, int netType,
                                               HttpUrlConfigs configs) {
        DnsLog.d("MSDKDnsResolver.getAddrByNameForAll() called. networkTpe = " + networkType);

        return getHostByNameImpl(openID, domain, networkType, netType, true/*forALl*/, configs);
    }

    /**
     * 解析域名,使用指定的HttpUrlConfigs
     */
    public String getHostByNameRecursive(String openID, String domain, String networkType, int netType,
                                         HttpUrlConfigs configs) {
        DnsLog.d("MSDKDnsResolver.getAddrByName() called. networkTpe = " + networkType);

        return getHostByNameImpl(openID, domain, networkType, netType, false/*forALl*/, configs);
    }

    /**
     * 取得日志目标节点个数
     */
    public int getLogNodeListSize() {
        return DnsLog.getLogNodeListSize();
    }

    /**
     * 全局初始化
     */
    public void init(Context context, String openId, boolean isLog, int netType) {
        // default add android logger
        if (getLogNodeListSize() <= 0){
            // Skipped when any node is already registered, for example by the HttpDnsService
            // constructor, so this init does not add a second Android logger.
            addLogNode(new AndroidLogNode());
            DnsLog.d("MSDKDnsResolver.init(4) add AndroidLogNode.");
        }

        DnsLog.d("MSDKDnsResolver.init(4) called.");

        HttpDnsManager.init(context, openId, isLog, netType);
    }

    /**
     * 设置 remote config provider.
     */
    public void setRemoteConfigProvider(IRemoteConfigProvider configProvider) {
        HttpDnsManager.setRemoteConfigProvider(configProvider);
    }
    
    /**
     * 解析域名
     * 参数：
     * domain : 需要解析的域名或ip地址
     * networkType : 当前的网络类型
     * 
     */
    public String getAddrByName(String domain, String networkType) {

        return getHostByName("", domain, networkType, -1);
    }
    
    /**
     * 全局初始化
     * 参数：
     * context : android.content.Context对象
     * openID : 用户的openid
     * appkey : APP对应的appkey
     * channelID : 游戏/产品对应的渠道ID
     * isLog : 是否打印log
     * 
     */
    public void init(Context context, String openID, String appKey, String channelID, boolean isLog, int netType) {
        // default add android logger
        if (getLogNodeListSize() <= 0){
            addLogNode(new AndroidLogNode());
            DnsLog.d("MSDKDnsResolver.init(6) add AndroidLogNode.");
        }

        DnsLog.d("MSDKDnsResolver.init(6) called.");

        // Unlike the four-argument init, this one also forwards appKey and channelID to
        // HttpDnsManager.
        HttpDnsManager.init(context, openID, appKey, channelID, isLog, netType);
    }

    private String getHostByNameImpl(String openID,
                                     String domain, String networkType, int netType,
                                     boolean forAll,
                                     HttpUrlConfigs configs) {
        DnsLog.d("MSDKDnsResolver.getAddrByNameImpl() called. networkTpe = " + networkType);

        if (TextUtils.isEmpty(domain)) {
            DnsLog.d("domain is empty, just return 0;0");
            return "0;0";
        }

        // trim domain str
        domain = domain.trim();
        // Checked again after trimming, so input made only of whitespace, such as "   ", also
        // yields "0;0".
        if (TextUtils.isEmpty(domain)) {
            DnsLog.d("domain is empty, just return 0;0");
            return "0;0";
        }

        //if domain is an v4 ip, just return it
        if (AppUtil2.isIpv4Address(domain)) {
            DnsLog.d("domain %s is an v4 ip, just return it", domain);
            return domain + ";0";
        }

        //if domain is an v6 ip, just return it
        if (AppUtil2.isIpv6Address(domain)) {
            DnsLog.d("domain %s is an v6 ip, just return it", domain);
            return "0;" + domain;
        }

        // call ip manager to get http dns ips
        String[] domainArray = HttpDnsManager.getAddrByName(openID, domain, networkType, netType, forAll, configs);
        // Anything other than exactly two entries, null included, counts as a failed lookup.
        // Otherwise the two entries are joined with a semicolon, so {"a", "b"} gives "a;b".
        if (null == domainArray || 2 != domainArray.length) {
            return  "0;0";
        } else {
            return domainArray[0] + ";" + domainArray[1];
        }        
    }

}
