/*
 * Keeps SDK-wide state in a lazily created singleton: the context and parsed GameParameters given
 * to init, the background and main-view flags, and SharedPreferences helpers under XIAOYUE_PREF.
 * Before init has parsed parameters, each game-value getter falls back to an empty string, 0 or
 * false. init stores the context first because parseGameParameters reads and writes the cached
 * parameter string through it. The Bugly tag and X5 setup run only on the first init.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.smtt.sdk.QbSdk;

/**
 * 小悦机器人全局数据
 */
public class GRobotApplication {

    private static final String PREFERENCE_NAME = "XIAOYUE_PREF";
    private static final String GAME_PARAMETERS_KEY = "XIAOYUE_PREF_GAME_PARAMETERS";
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    private volatile static GRobotApplication instance = null;
    private Context context;
    private boolean hasInit = false;
    private GameParameters gameParam;
    private boolean hasBackground = false;
    public boolean hasShowMainView = false;

    private GRobotApplication() {
        hasBackground = false;
    }

    public static GRobotApplication getInstance() {
        if (instance == null) {
            synchronized (GRobotApplication.class) {
                if (instance == null) {
                    instance = new GRobotApplication();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String parameters) {
        // Must be assigned before parsing: the preference helpers do nothing when the context is
        // null, so the cache would be skipped.
        this.context = context;
        // Parsed before initSharedBugly, which writes nothing while gameParam is still null.
        parseGameParameters(parameters);
        if (!hasInit) {
            initSharedBugly(context);
            initTBS(context);
        }
        // Later calls still replace the context and parameters but skip the Bugly and X5 setup.
        hasInit = true;
    }

    /**
     * 小悦机器人SDK全局上下文
     */
    public static Context self() {
        return instance != null ? instance.context : null;
    }

    /**
     * 用户是否从后台返回
     */
    public boolean isBackground() {
        return hasBackground;
    }

    public void setBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
        // The show flag becomes the inverse: setBackground(true) clears it so ShowNativeView can
        // show the chat view again, while false marks it as shown.
        hasShowMainView = !hasBackground;
    }

    /**
     * 初始化bugly-tag信息
     */
    public void initSharedBugly(Context context) {
        if (null != context && null != gameParam) {
            // An Activity is swapped for its Application, so the preferences are opened on the
            // application context.
            context = (context instanceof Activity) ? ((Activity) context).getApplication() : context;
            SharedPreferences sharedPreferences = context.getSharedPreferences("BuglySdkInfos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stores the version name and game id joined by an underscore, e.g. "2.1.2_" followed
            // by gameId; commit writes synchronously.
            editor.putString("ab2a76e3c4", DeviceUtils.getVerName() + "_" + gameParam.gameId);
            editor.commit();
        }
    }

    /**
     * 初始化x5内核
     */
    public void initTBS(Context context) {
        QbSdk.PreInitCallback qbCallback = new QbSdk.PreInitCallback() {
            public void onCoreInitFinished() {
            }

            public void onViewInitFinished(boolean b) {
            }
        };

        context = (context instanceof Activity) ? ((Activity) context).getApplication() : context;
        // Both callback methods are empty, so the outcome of X5 initialisation is not observed
        // here.
        QbSdk.initX5Environment(context, qbCallback);
    }

    /**
     * 解析游戏参数；参数为空时读取缓存，否则写入缓存
     */
    private void parseGameParameters(String parameters) {
        // Empty input falls back to the cached string, and non-empty input overwrites the cache.
        // If both are empty, gameParam keeps whatever value it had before.
        if (TextUtils.isEmpty(parameters)) {
            parameters = getSharedParam(context, GAME_PARAMETERS_KEY, "");
        } else {
            setSharedParam(context, GAME_PARAMETERS_KEY, parameters);
        }
        if (!TextUtils.isEmpty(parameters)) {
            gameParam = new GameParameters(parameters);
        }
    }


    /**
     * 获取游戏端传入的参数
     */
    public GameParameters getGameParam() {
        return gameParam;
    }

    /**
     * 获取游戏端的OpenId；区分不同的用户
     */
    public String getOpenId() {
        return gameParam != null ? gameParam.openid : "";
    }

    /**
     * 获取游戏端的RoleId；区分不同的角色
     */
    public String getRoleId() {
        return gameParam != null ? gameParam.roleId : "";
    }

    /**
     * 获取游戏端的提示语后缀
     */
    public String getTipSuffix() {
        // Example: gameId "g", source "xy_sdk" and openid "o" give
        // "gameId=g&source=xy_sdk&openId=o".
        return gameParam == null ? "" : "gameId=" + gameParam.gameId + "&source=" + gameParam.source + "&openId=" + gameParam.openid;
    }


    /**
     * 是否有分享语音
     */
    public boolean hasGameShareVoice() {
        return gameParam != null ? gameParam.shareVoice == 1 : false;
    }

    /**
     * 服务器环境标识
     */
    public int getServerKey() {
        // Returns 0 when no parameters have been parsed, otherwise the game's debug value.
        return gameParam == null ? 0 : gameParam.debug;
    }

    /**
     * 是否打开调试日志
     */
    public boolean isDebug() {
        return gameParam != null ? gameParam.debugLog == 1 : false;
    }

    /**
     * 获取游戏端打开小悦机器人SDK默认的提示语
     */
    public String getInitQuestion() {
        return gameParam != null ? gameParam.getQuestion() : "";
    }

    /**
     * 获取游戏端传入的用户头像地址
     */
    public String getHeaderUrlStr() {
        return gameParam != null ? gameParam.headerUrlStr : "";
    }

    /**
     * 读取string类型共享参数
     */
    private String getSharedParam(Context context, String key, String defValue) {
        // With a null context this returns null rather than defValue; parseGameParameters treats
        // that as empty and parses nothing.
        String value = null;
        if (context != null) {
            value = defValue;
            SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (pre != null) {
                value = pre.getString(key, defValue);
            }
        }
        return value;
    }

    /**
     * 设置共享参数
     */
    private void setSharedParam(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (pre != null) {
                // apply writes asynchronously, unlike the commit used for the Bugly tag.
                pre.edit().putString(key, value).apply();
            }
        }
    }

    /**
     * 读取引导状态
     */
    public boolean getIntroStatus(Context context, String key, boolean defValue) {
        boolean status = defValue;
        if (context != null) {
            SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (pre != null) {
                status = pre.getBoolean(key, defValue);
            }
        }
        return status;
    }

    /**
     * 设置引导状态
     */
    public void setIntroStatus(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences pre = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            if (pre != null) {
                pre.edit().putBoolean(key, value).apply();
            }
        }
    }
}
