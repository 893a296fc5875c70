/*
 * Implements IHttpDnsService on top of the HttpDnsResolver singleton. Constructing it installs the
 * platform message channel, with a Unity object name and a JNI class, and adds three log nodes.
 * Either init then initialises the resolver and attaches a GCloudCoreRemoteConfigProvider. The
 * lookup methods that take an open ID return "0;0" for a null or empty one, and the recursive
 * variants build HttpUrlConfigs from a token stored through setRecursiveToken. All fields are
 * static, so every instance shares them.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;

import com.tencent.gcloud.httpdns.base.log.AndroidLogNode;
import com.tencent.gcloud.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.IRemoteConfigProvider;
import com.tencent.gcloud.httpdns.log.GCloudLogNode;
import com.tencent.gcloud.httpdns.platform.IMessageChannelConfig;
import com.tencent.gcloud.httpdns.platform.Platform;
import com.tencent.gcloud.httpdns.plugin.HttpUrlConfigsCreator;
import com.tencent.gcloud.httpdns.test.JniWrapper;
import com.tencent.gcloud.httpdns.test.TestLogPublisher;

public final class HttpDnsService implements IHttpDnsService {
    /*********************************************************************************************
     *                                                                                           *
     * Static fields                                                                             *
     *                                                                                           *
     ********************************************************************************************/
    private static String sRecursiveTokenFromUser = "";
    /**
     * Shared by every instance and attached on each init call, after the resolver itself has been
     * initialised.
     */
    private static IRemoteConfigProvider sRemoteConfigProvider = new GCloudCoreRemoteConfigProvider();
    /**
     * Set by either init overload and never cleared; getState reports it.
     */
    private static boolean sIsInit = false;

    /*********************************************************************************************
     *                                                                                           *
     * Public methods                                                                            *
     *                                                                                           *
     ********************************************************************************************/
    public HttpDnsService() {
        // Init platform
        Platform.install(new IMessageChannelConfig() {
            @Override
            public String getUnityGameObjectName() {
                return "HTTPDNSCallbackGameObj";
            }

            @Override
            public Class<?> getJniClass() {
                return JniWrapper.class;
            }
        });

        // Init java layer log
        HttpDnsResolver.getInstance().addLogNode(new AndroidLogNode());
        // Because nodes are added here, HttpDnsResolver.init later finds a non-empty node list and
        // does not add its own Android logger.
        HttpDnsResolver.getInstance().addLogNode(new GCloudLogNode());
        HttpDnsResolver.getInstance().addLogNode(new TestLogPublisher());
    }

    @Override
    public void init(Context context, String openId, boolean isLog, int netType) {
        HttpDnsResolver.getInstance().init(context, openId, isLog, netType);
        HttpDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
        // Marked as initialised only after the resolver init returns, so an exception from it
        // leaves the flag false.
        sIsInit = true;
    }

    @Override
    public void init(Context context, String openId, String appKey, String channelID, boolean isLog, int netType) {
        HttpDnsResolver.getInstance().init(context, openId, appKey, channelID, isLog, netType);
        HttpDnsResolver.getInstance().setRemoteConfigProvider(sRemoteConfigProvider);
        sIsInit = true;
    }

    @Override
    public boolean setOpenId(String openId) {
        return HttpDnsResolver.getInstance().WGSetDnsOpenId(openId);
    }

    @Override
    public String getAddrByName(String domain) {
        // Unlike the methods that take an open ID, this path has no empty check, and the resolver
        // receives an empty open ID.
        return getAddrByName(domain, "");
    }

    @Override
    public String getAddrByName(String domain, String networkType) {
        return HttpDnsResolver.getInstance().getAddrByName(domain, networkType);
    }

    @Override
    public String getHostByName(String openID, String domain, int netType) {
        // Delegates with an empty channel.
        return getHostByNameInChannel(openID, domain, "", netType);
    }

    @Override
    public String getHostByNameInChannel(String openID, String domain, String channel, int netType) {
        if (openID == null || openID.isEmpty()) {
            return "0;0";
        }

        // The channel argument is passed on as the resolver's networkType.
        return HttpDnsResolver.getInstance().getHostByName(openID, domain, channel, netType);
    }

    @Override
    public String getHostByNameForAll(String openID, String domain, int netType) {
        if (openID == null || openID.isEmpty()) {
            return "0;0";
        }

        return HttpDnsResolver.getInstance().getHostByNameForAll(openID, domain, "", netType);
    }

    @Override
    public boolean getState() {
        return sIsInit;
    }

    @Override
    public String getHostByNameRecursive(String openID, String domain, int netType) {
        if (openID == null || openID.isEmpty()) {
            return "0;0";
        }

        //创建自定义的HttpUrlConfigs
        HttpUrlConfigs configs = HttpUrlConfigsCreator.createRecursiveConfigs(sRecursiveTokenFromUser);

        //调用解析接口，以指定的HttpUrlConfigs解析域名
        return HttpDnsResolver.getInstance().getHostByNameRecursive(openID, domain, "", netType, configs);
    }

    @Override
    public String getHostByNameForAllRecursive(String openID, String domain, int netType) {
        if (openID == null || openID.isEmpty()) {
            return "0;0";
        }

        //创建自定义的HttpUrlConfigs
        HttpUrlConfigs configs = HttpUrlConfigsCreator.createRecursiveConfigs(sRecursiveTokenFromUser);

        //调用解析接口，以指定的HttpUrlConfigs解析域名
        return HttpDnsResolver.getInstance().getHostByNameForAllRecursive(openID, domain, "", netType, configs);
    }

    @Override
    public int setRecursiveToken(String token) {
        // Stored without any check, null included, and 0 is returned in every case.
        sRecursiveTokenFromUser = token;

        return 0;
    }
}
