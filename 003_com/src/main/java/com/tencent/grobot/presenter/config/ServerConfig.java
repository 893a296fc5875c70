/*
 * Builds the full URL for a request from the class of its first JCE struct. A fixed table maps
 * each request class to a path, and that path is appended to a domain chosen at call time.
 * getApiInterface joins the two lookups.
 */
package com.tencent.grobot.presenter.config;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.presenter.jce.AskReq;
import com.tencent.grobot.presenter.jce.FilterReq;
import com.tencent.grobot.presenter.jce.GiftRequest;
import com.tencent.grobot.presenter.jce.InitReq;
import com.tencent.grobot.presenter.jce.LikesReq;
import com.tencent.grobot.presenter.jce.LogReq;
import com.tencent.grobot.presenter.jce.QueryHotQuestionReq;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerConfig {

    /**
     * Keys are matched by exact runtime class, so only the seven request types registered below
     * resolve to a path.
     */
    private static Map<Class<? extends JceStruct>, String> cmdMap = new ConcurrentHashMap<Class<? extends JceStruct>, String>();

    static {
        cmdMap.put(InitReq.class, "/api/xiaoyue/init");
        cmdMap.put(AskReq.class, "/api/xiaoyue/ask");
        cmdMap.put(FilterReq.class, "/api/xiaoyue/helper/filter");
        cmdMap.put(LogReq.class, "/api/xiaoyue/helper/log");
        cmdMap.put(GiftRequest.class, "/api/xiaoyue/gift/get");
        cmdMap.put(LikesReq.class, "/api/xiaoyue/likes");
        cmdMap.put(QueryHotQuestionReq.class, "/api/xiaoyue/question/hot");
    }

    /**
     * A null class gives an empty string, but a class that is not in the table gives null from the
     * map.
     */
    public static String getServerInterface(Class<? extends JceStruct> cmd) {
        return cmd != null ? cmdMap.get(cmd) : "";
    }

    /**
     * The domain is chosen on every call, so a change to the server key or debug flag applies to
     * the next request. Key 1 or server debug selects the first domain. The system property
     * grobot.server, when set, names the server instead.
     */
    public static String getServerDomain() {
        String server = System.getProperty("grobot.server");
        if (server != null && server.length() > 0) {
            return server;
        }
        String url = "https://pre.sdk.service.example";
        if(GRobotApplication.getInstance().getServerKey() != 1 && !TLog.isServerDebug()) {
            url = "https://sdk.service.example";
        }
        return url;
    }

    /**
     * For a list whose first element is a LogReq, this returns the domain followed by the log path
     * from the table. An empty list, or a null first element, returns the domain alone.
     */
    public static String getApiInterface(List<JceStruct> requestList) {
        Class serverName = getApiInterfaceName(requestList);
        return serverName != null ? getServerDomain() + getServerInterface(serverName) : getServerDomain();
    }

    /**
     * Only the first element decides the path, and later elements are not checked.
     */
    public static Class getApiInterfaceName(List<? extends JceStruct> requestList) {
        if(null != requestList && requestList.size() > 0) {
            JceStruct server = requestList.get(0);
            if(null != server) {
                return server.getClass();
            }
        }

        return null;
    }
}
