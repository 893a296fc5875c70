/*
 * A stateless static front over TssSdk: each method fills the matching request object or command
 * string and forwards it. The request object is init info, game status, user info or an ioctl
 * result. The lifecycle and login calls return 0 whatever TssSdk does, while the report getters
 * turn a nonzero status from TssSdk into null. setLocaleId and enableGameChannel are thin wrappers
 * that build an ioctl command string.
 */
package com.tencent.tersafe2;

import com.tencent.tp.InitOptions;
import com.tencent.tp.StringCipher;
import com.tencent.tp.TssIOCtlResult;
import com.tencent.tp.TssInfoPublisher;
import com.tencent.tp.TssSdk;
import com.tencent.tp.TssSdkGameStatusInfo;
import com.tencent.tp.TssSdkInitInfo;
import com.tencent.tp.TssSdkUserInfoEx;

public class TP2Sdk {
    public static final int ACE_LOCALE_CN = 1;
    public static final int ACE_LOCALE_EN = 2;
    public static final int ACE_LOCALE_EU = 5;
    public static final int ACE_LOCALE_IN = 6;
    public static final int ACE_LOCALE_JP = 7;
    public static final int ACE_LOCALE_KR = 8;
    public static final int ACE_LOCALE_RU = 3;
    public static final int ACE_LOCALE_TW = 9;
    public static final int ACE_LOCALE_US = 4;
    public static final int ACE_LOCALE_VN = 10;
    public static final int ACE_LOCAL_GLOBAL = 998;
    public static final int ACE_LOCAL_OTHERS = 999;
    public static final int APP_OBJECT_ACTIVITY = 1;
    public static final int APP_OBJECT_CONTEXT = 2;

    public static String decTssInfo(String info) {
        return TssSdk.decTssInfo(info);
    }

    public static void enableGameChannel() {
        // Same as calling ioctl with the EnableGameReport command, except that the string TssSdk
        // returns is dropped.
        ioctl("EnableGameReport");
    }

    /**
     * TssSdk writes the data into the same result object; it is returned only when getsdkantidata
     * reports 0, and any other status yields null.
     */
    public static byte[] getReportData() {
        TssIOCtlResult tssIOCtlResult = new TssIOCtlResult();
        tssIOCtlResult.cmd = StringCipher.decode("bzo_mzkjmo_yvov");
        if (TssSdk.getsdkantidata(tssIOCtlResult) != 0) {
            return null;
        }
        return tssIOCtlResult.data;
    }

    /**
     * Follows the same steps as getReportData, with an empty command and the same null on a
     * nonzero status.
     */
    public static byte[] getReportData2() {
        TssIOCtlResult tssIOCtlResult = new TssIOCtlResult();
        tssIOCtlResult.cmd = "";
        if (TssSdk.getsdkantidata(tssIOCtlResult) != 0) {
            return null;
        }
        return tssIOCtlResult.data;
    }

    public static int init(int game_id) {
        TssSdkInitInfo tssSdkInitInfo = new TssSdkInitInfo();
        tssSdkInitInfo.game_id = game_id;
        // The result of TssSdk.init is not checked; 0 is returned in every case.
        TssSdk.init(tssSdkInitInfo);
        return 0;
    }

    public static int initEx(int game_id, String options) {
        // The options text is appended to a fixed prefix and applied before init runs, so it is in
        // place when TssSdk.init reads its settings.
        InitOptions.apply(StringCipher.decode("vkk_fzt:") + options);
        return init(game_id);
    }

    public static String ioctl(String command) {
        return TssSdk.ioctl(command);
    }

    public static int onAppPause() {
        TssSdkGameStatusInfo tssSdkGameStatusInfo = new TssSdkGameStatusInfo();
        // Pause sends status 2, while onAppResume sends status 1.
        tssSdkGameStatusInfo.game_status = 2;
        TssSdk.setgamestatus(tssSdkGameStatusInfo);
        return 0;
    }

    public static int onAppResume() {
        TssSdkGameStatusInfo tssSdkGameStatusInfo = new TssSdkGameStatusInfo();
        tssSdkGameStatusInfo.game_status = 1;
        TssSdk.setgamestatus(tssSdkGameStatusInfo);
        return 0;
    }

    public static int onUserLogin(int entry_id, int world_id, String uin_str, String role_id) {
        TssSdkUserInfoEx tssSdkUserInfoEx = new TssSdkUserInfoEx();
        tssSdkUserInfoEx.entry_id = entry_id;
        // Both id type fields are set to 2 with their numeric parts at 0, so the user id travels
        // only as uin_str. Entry, world and role come straight from the arguments.
        tssSdkUserInfoEx.uin_type = 2;
        tssSdkUserInfoEx.uin_int = 0;
        tssSdkUserInfoEx.uin_str = uin_str;
        tssSdkUserInfoEx.app_id_type = 2;
        tssSdkUserInfoEx.app_id_int = 0;
        tssSdkUserInfoEx.app_id_str = "";
        tssSdkUserInfoEx.world_id = world_id;
        tssSdkUserInfoEx.role_id = role_id;
        TssSdk.setuserinfoex(tssSdkUserInfoEx);
        return 0;
    }

    public static void registTssInfoReceiver(TssInfoPublisher.TssInfoReceiver tssInfoReceiver) {
        TssSdk.registTssInfoReceiver(tssInfoReceiver);
    }

    public static void setAppObject(int objectType, Object appObject) {
        TssSdk.setAppObject(objectType, appObject);
    }

    public static void setLocaleId(int localeId) {
        // The number is sent as text; for example setLocaleId(4) sends the command
        // "SetLocaleId:4".
        ioctl("SetLocaleId:" + localeId);
    }

    public static int setPopupOptions(int options) {
        return -1;
    }
}
