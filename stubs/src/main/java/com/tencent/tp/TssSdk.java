/*
 * Stand-in for the TP anti-cheat SDK's Java front (com.tencent.tp.TssSdk) over its native library: keeps what
 * the game tells it (init, app object, game status, user, ioctl commands, info receivers). Anti-cheat data is
 * what was collected since init, as text bytes; nothing is collected before init. The protocol cipher is not
 * reproduced: decTssInfo hands its input back unchanged. publish plays the SDK sending info to the receivers.
 */
package com.tencent.tp;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TssSdk {
    public static TssSdkInitInfo initInfo;
    public static Object appObject;
    public static int gameStatus;
    public static TssSdkUserInfoEx userInfo;
    public static final List<String> ioctls = new ArrayList<>();
    private static final List<TssInfoPublisher.TssInfoReceiver> sReceivers = new ArrayList<>();

    public static synchronized void init(TssSdkInitInfo info) {
        initInfo = info;
    }

    public static synchronized void setAppObject(int objectType, Object object) {
        appObject = object;
        if (object instanceof Context) {
            TssSdkRuntime.setAppContext((Context) object);
        }
    }

    public static synchronized void setgamestatus(TssSdkGameStatusInfo info) {
        gameStatus = info.game_status;
    }

    public static synchronized void setuserinfoex(TssSdkUserInfoEx info) {
        userInfo = info;
    }

    /** "0" when the SDK took the command; "-1" before init. */
    public static synchronized String ioctl(String command) {
        if (initInfo == null) {
            return "-1";
        }
        ioctls.add(command);
        return "0";
    }

    /** 0 with result.data filled; -1 before init. */
    public static synchronized int getsdkantidata(TssIOCtlResult result) {
        if (initInfo == null) {
            return -1;
        }
        String report = "game_id=" + initInfo.game_id + ";cmd=" + result.cmd + ";status=" + gameStatus
                + ";uin=" + (userInfo == null ? "" : userInfo.uin_str) + ";ioctls=" + ioctls.size();
        result.data = report.getBytes(StandardCharsets.UTF_8);
        return 0;
    }

    public static String decTssInfo(String info) {
        return info;
    }

    public static synchronized void registTssInfoReceiver(TssInfoPublisher.TssInfoReceiver receiver) {
        sReceivers.add(receiver);
    }

    /** Test hook: the SDK publishes info to every registered receiver. */
    public static void publish(int type, String info) {
        List<TssInfoPublisher.TssInfoReceiver> receivers;
        synchronized (TssSdk.class) {
            receivers = new ArrayList<>(sReceivers);
        }
        for (TssInfoPublisher.TssInfoReceiver r : receivers) {
            r.onReceive(type, info);
        }
    }
}
