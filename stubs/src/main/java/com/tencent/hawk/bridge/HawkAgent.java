/*
 * Stand-in for the APM SDK's agent (com.tencent.hawk.bridge.HawkAgent), which is not in this repository.
 * It records every call it gets, in order, as "name arg1 arg2 ..." in `calls`; checkDCLS answers the
 * state a test sets in `dclsState`. Nothing is sent anywhere.
 */
package com.tencent.hawk.bridge;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HawkAgent {
    public static final List<String> calls = new ArrayList<>();
    public static int dclsState = 0;
    public static Context context;

    private static synchronized void record(String call) {
        calls.add(call);
    }

    public static void setBuildEnv(int env) {
        record("setBuildEnv " + env);
    }

    public static void hawkInitForCocos(Context ctx, String vendor, String renderer, String version) {
        context = ctx;
        record("hawkInitForCocos " + vendor + " " + renderer + " " + version);
    }

    public static void markLevelLoad(String levelName, int quality) {
        record("markLevelLoad " + levelName + " " + quality);
    }

    public static void markLevelLoadCompleted() {
        record("markLevelLoadCompleted");
    }

    public static void markLevelFin() {
        record("markLevelFin");
    }

    public static void setUserId(String userId) {
        record("setUserId " + userId);
    }

    public static void setAppId(String appId) {
        record("setAppId " + appId);
    }

    public static void postNTL(int latency, int serverIp) {
        record("postNTL " + latency + " " + serverIp);
    }

    public static void enableDebugMode() {
        record("enableDebugMode");
    }

    public static void putKVI(String key, int value) {
        record("putKVI " + key + " " + value);
    }

    public static void putKVS(String key, String value) {
        record("putKVS " + key + " " + value);
    }

    public static void putKVD(String key, double value) {
        record("putKVD " + key + " " + value);
    }

    public static int checkDCLS(Object unused) {
        record("checkDCLS");
        return dclsState;
    }

    public static void beginTag(String tagName) {
        record("beginTag " + tagName);
    }

    public static void endTag() {
        record("endTag");
    }
}
