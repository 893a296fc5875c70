/*
 * Wraps an embedded script runtime and an open platform layer behind one static entry point for an
 * Android host. The host calls setActivity, then initialize or initializeStandalone, which set up
 * logging, user settings, cache paths, the embed manager and the JSON config, and only then mark
 * the SDK initialized. open starts a script VM that loads a core bundle and returns at once;
 * readiness arrives later as a JSON message in OnMessageToEntryDelegate, which sets the second JS
 * SDK flag and passes on the stored environment and user data. Calls that need the JS SDK pass
 * through preCheck, which also enforces the main thread, a live activity and non-null arguments.
 * State lives in static fields shared by every method, and close and deinitialize clear it.
 */
package com.rallaria.gamelet.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;
import com.pelronix.embedded.EPxSystemFontLoadType;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxLogListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxView;
import com.pelronix.embedded.PxVm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GameletAPI {
    /**
     * Used as the folder name under both the external files and cache directories, and as the
     * logger tag.
     */
    private static final String SDK_TAG = "GameletSDK";
    private static final int gAsyncWaitMs = 0;
    /**
     * Prefixes that getFilePath strips from a path after it drops any query string.
     */
    private static final String[] prefixesToDelete = {"file://"};
    /**
     * Held weakly so these static fields do not keep the activity alive; getActivity returns null
     * once it has been collected.
     */
    private static WeakReference<Activity> gActivity = null;
    private static WeakReference<Context> gApplicationContext = null;
    /**
     * The "general.serverConfig" object from the config JSON, keyed by the environment value as a
     * string; set during initialization and cleared by deinitialize.
     */
    private static JSONObject gServerConfig = null;
    private static PxVm gJsSdkVM = null;
    private static boolean gIsInitialized = false;
    /**
     * Set by open when the VM is created, which happens before the script side is ready.
     */
    private static boolean gIsJsSdkOpened = false;
    /**
     * Set only when the S2E_SDK_INITIALIZED message arrives, so it trails gIsJsSdkOpened.
     */
    private static boolean gIsJsSdkInitialized = false;
    /**
     * Decides whether internalInitialize pushes the config to OpenPlatform and whether the
     * standalone view, URL and message calls are allowed.
     */
    private static EGameletMode gMode = EGameletMode.Gamelet;
    /**
     * Raw config JSON text; setConfig or initializeStandalone can set it before initialization,
     * otherwise internalInitialize reads it from assets.
     */
    private static String gConfig = null;

    /**
     * Names of fonts that addFont registered; null before initialization and after deinitialize.
     */
    private static List<String> gFontNameList = null;

    static {
        // Runs when the class loads, so the native JNI methods are bound before any public call.
        System.loadLibrary("GameletAPI");
    }

    /**
     * Both flags must be set: the VM exists and the script side has reported that it is ready.
     */
    static boolean canCallJsSDK() {
        return gIsJsSdkOpened && gIsJsSdkInitialized;
    }

    /**
     * Checks run in a fixed order and the first failure is returned: main thread, then
     * initialized, then JS SDK ready, then a live activity, then each vararg. For example,
     * open(env, null) fails on the last check, logs "arg 1 is null" and returns InvalidArgs.
     */
    private static EGameletErrorCode preCheck(
            String funcName, boolean requireInitialized, boolean requireOpened, boolean requireActivity, Object... args) {
        Logger.debug("[Entry Trace] call %s", funcName);
        if (!GameletUtil.isInMainThread()) {
            Logger.critical("call in non-main thread");
            return EGameletErrorCode.NotInMainThread;
        }
        if (requireInitialized && !gIsInitialized) {
            Logger.critical("not initialized");
            return EGameletErrorCode.NotInitialized;
        }
        if (requireOpened && (!gIsJsSdkOpened || !gIsJsSdkInitialized)) {
            Logger.critical("JS SDK is not opened or initialized");
            return EGameletErrorCode.NotOpened;
        }
        if (requireActivity) {
            if (gActivity == null || gActivity.get() == null) {
                Logger.critical("gActivity is null");
                return EGameletErrorCode.ContextIsNull;
            }
        }
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                Logger.critical("arg %d is null", i);
                return EGameletErrorCode.InvalidArgs;
            }
        }
        return EGameletErrorCode.Success;
    }

    /**
     * Looks up serverConfig[String.valueOf(env value)].isProductEnv, so an environment with value
     * 2 reads key "2". A missing key or field returns false, and open then treats the environment
     * as non-production and uses debug logging.
     */
    private static boolean isProductEnv(EGameletEnvironment environment) {
        try {
            return gServerConfig.getJSONObject(Integer.toString(environment.getValue())).getBoolean("isProductEnv");
        } catch (JSONException e) {
            Logger.critical("isProductEnv failed, error: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Same lookup as isProductEnv but reads "name"; the empty fallback is only ever logged.
     */
    private static String getEnvName(EGameletEnvironment environment) {
        try {
            return gServerConfig.getJSONObject(Integer.toString(environment.getValue())).getString("name");
        } catch (JSONException e) {
            Logger.critical("getEnvName failed, error: %s", e.getMessage());
            return "";
        }
    }

    /**
     * Steps run in order: logger, settings, cache path, embed manager start, log bridge, config,
     * entry info, server config, then the OpenPlatform, GameDelegate and ViewManager setup.
     * gIsInitialized is set only at the end, so any early error return leaves it false and a later
     * call runs the sequence again.
     */
    public static int internalInitialize(GameletInitArgs args) {
        // Initialize must be called after setActivity
        EGameletErrorCode rst = preCheck("internalInitialize", false, false, true);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        if (gIsInitialized) {
            return EGameletErrorCode.Success.getValue();
        }

        // initialize logger
        String filesDir = GameletUtil.getExternalFilesDir(getApplicationContext());
        String cacheDir = GameletUtil.getExternalCacheDir(getApplicationContext());
        File logsDir = new File(new File(filesDir, SDK_TAG), "logs");
        File vfsDir = new File(cacheDir, SDK_TAG);
        Logger.initialize(logsDir.getAbsolutePath(), 3.0f, SDK_TAG);

        // initialize user settings
        File settingsDir = new File(new File(filesDir, SDK_TAG), "settings");
        UserSettings.loadFromFile(new File(settingsDir, "settings.txt").getAbsolutePath());

        // initialize open platform
        OpenPlatform.SetCachePath(vfsDir.getAbsolutePath());

        // initialize Embeded
        Logger.debug("[Entry Trace] call %s", "initialize");
        // These feature switches are set before StartUp.
        PxEmbedMgr.SetEnableKeyboardOverlay(true);
        PxEmbedMgr.NativeFontAbility(true);
        PxEmbedMgr.SystemFontAbility(true, EPxSystemFontLoadType.EPxSystemFontLoadEmpty,true);
        int ret = PxEmbedMgr.StartUp(GameletAPI.getActivity(), 0, "GAMELET");
        // A non-zero StartUp result is returned as is, not mapped to an EGameletErrorCode.
        if (ret != 0) {
            Logger.critical("PxEmbedMgr.StartUp failed, ret: %d", ret);
            return ret;
        }
        // Forwards embed manager logs into Logger by level; a level not listed in the switch is
        // not logged here.
        PxLog.AddLogListener(new IPxLogListener() {
            @Override
            public void LogOutPut(EPxLogGroupType eLogGroup, EPxLogLevelType eLogLevel, String strLog) {
                switch (eLogLevel) {
                    case EPxLogLevelLog:
                    case EPxLogLevelDebug:
                        Logger.debug("PxEmbdMgr, LogGroup: %d: %s", eLogGroup.ordinal(), strLog);
                        break;
                    case EPxLogLevelWarn:
                        Logger.warning("PxEmbdMgr, LogGroup: %d: %s", eLogGroup.ordinal(), strLog);
                        break;
                    case EPxLogLevelError:
                        Logger.error("PxEmbdMgr, LogGroup: %d: %s", eLogGroup.ordinal(), strLog);
                        break;
                }
                // Script-group errors are also reported to the platform. The report is posted to
                // the main thread, and canCallJsSDK is checked when it runs, so errors that come
                // before the JS SDK is ready, or after close, are dropped.
                if (eLogGroup == EPxLogGroupType.EPxLogGroupScript && eLogLevel == EPxLogLevelType.EPxLogLevelError) {
                    GameletUtil.callInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (canCallJsSDK()) {
                                OpenPlatform.ReportScriptError(strLog);
                            }
                        }
                    });
                }
            }
        });

        // initialize Config
        if (gConfig == null) {
            // A config set earlier by setConfig or initializeStandalone is kept; the bundled asset
            // is read only when none was supplied.
            gConfig = GameletUtil.readAssetFile(GameletAPI.getApplicationContext(), "openplatform/config.json");
            if (gConfig == null) {
                Logger.critical("read gamelet config failed");
                return EGameletErrorCode.ConfigFileNotFound.getValue();
            }
        }

        // set config to open platform for gamelet mode
        if (gMode == EGameletMode.Gamelet) {
            int ret2 = OpenPlatform.SetConfig(gConfig);
            if (ret2 != 0) {
                Logger.critical("OPLAT_SetConfig error: %d", ret2);
                return EGameletErrorCode.SetConfigFileError.getValue();
            }
        }

        // set entry info
        try {
            // Describes the host as an Android app with its OS release string; failure here is
            // only logged and does not stop initialization.
            JSONObject entryInfo = new JSONObject();
            entryInfo.put("entryType", "AndroidApp");
            entryInfo.put("entryVersion", Build.VERSION.RELEASE);
            OpenPlatform.SetEntryInfo(entryInfo.toString());
        } catch (JSONException e) {
            Logger.critical("set entry info failed, error: %s", e.getMessage());
        }

        // get server config
        try {
            // The config text is parsed again here; a missing "general.serverConfig" is fatal
            // because isProductEnv and getEnvName depend on it.
            JSONObject configJSON = new JSONObject(gConfig);
            gServerConfig = configJSON.getJSONObject("general").getJSONObject("serverConfig");
        } catch (JSONException e) {
            Logger.critical("decode gamelet config error: %s", e.getMessage());
            return EGameletErrorCode.ConfigFileDecodeError.getValue();
        }
        try {
            // Reads gameName only to log it, so a missing "info" section just logs a warning.
            JSONObject configJSON = new JSONObject(gConfig);
            JSONObject infoJSON = configJSON.getJSONObject("info");
            String gameName = infoJSON.getString("gameName");
            Logger.debug("gamaName in config.json: %s", gameName);
        } catch (JSONException e) {
            Logger.warning("get gameName from config.json failed, error: %s", e.getMessage());
        }
        // Starts an empty font list for this session.
        gFontNameList = new ArrayList<>();

        // The platform, delegate and view manager are started only after the config checks above
        // have passed.
        OpenPlatform.Initialize();
        GameDelegate.initialize(args);
        ViewManager.initialize(getActivity());
        Logger.debug("[Entry Trace] Gamelet SDK initialized");
        gIsInitialized = true;
        return EGameletErrorCode.Success.getValue();
    }

    /**
     * Must run before initialize, since initialization requires a live activity and reads the
     * application context stored here. Each call replaces both references and passes the activity
     * on to the embed manager.
     */
    public static int setActivity(Activity activity) {
        EGameletErrorCode rst = preCheck("setActivity", false, false, false);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        GameletAPI.gActivity = new WeakReference<Activity>(activity);
        GameletAPI.gApplicationContext = new WeakReference<Context>(activity.getApplicationContext());
        PxEmbedMgr.SetActivity(activity);
        return EGameletErrorCode.Success.getValue();
    }

    /**
     * Forces gamelet mode and prepares the native JNI environment before the shared initialization
     * steps.
     */
    public static int initialize(GameletInitArgs args) {
        EGameletErrorCode rst = preCheck("initialize", false, false, true, args);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        gMode = EGameletMode.Gamelet;
        NativeInitializeJNIEnvironment();
        return internalInitialize(args);
    }

    /**
     * Closes the JS SDK first, so views and the VM are released before the embed manager shuts
     * down and the platform, views, delegate and logger are torn down.
     */
    public static int deinitialize() {
        EGameletErrorCode rst = preCheck("deinitialize", false, false, false);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        if (gIsJsSdkOpened) {
            GameletAPI.close();
        }
        if (PxEmbedMgr.IsStartUp()) {
            gIsInitialized = false;
            PxEmbedMgr.ShutDown();
        }
        OpenPlatform.Deinitialize();
        ViewManager.deinitialize();
        GameDelegate.deinitialize();
        Logger.deinitialize();

        // Clearing gConfig means a config passed earlier to setConfig must be supplied again
        // before the next initialize, otherwise the asset is reread.
        gServerConfig = null;
        gConfig = null;
        gFontNameList = null;
        NativeDeinitializeJNIEnvironment();
        return EGameletErrorCode.Success.getValue();
    }

    /**
     * Needs prior initialization, a live activity and non-null environment and user data. A repeat
     * call while open returns Success and changes nothing. Success means only that the VM was
     * started; the platform open call happens later in OnMessageToEntryDelegate.
     */
    public static int open(EGameletEnvironment environment, String userData) {
        EGameletErrorCode rst = preCheck("open", true, false, true, environment, userData);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }

        if (gIsJsSdkOpened) {
            return EGameletErrorCode.Success.getValue();
        }

        // A production environment drops logging to errors; any other, including one missing from
        // the server config, logs at debug.
        if (isProductEnv(environment)) {
            Logger.setLogLevel(Logger.LogLevel.Error);
        } else {
            Logger.setLogLevel(Logger.LogLevel.Debug);
        }
        Logger.debug("[Entry Trace] open JS SDK, env: %d, name: %s, userData: %s",
                environment.getValue(), getEnvName(environment), userData);

        // Stored because OpenJsSdk is called only when S2E_SDK_INITIALIZED arrives, outside this
        // call.
        gUserData = userData;
        gEnvironment = environment;
        gJsSdkVM = new PxVm();
        // Messages are only logged; the other callbacks do nothing, and OnExternalOpen returns 0.
        gJsSdkVM.SetPxVmListener(new IPxVmListener() {
            @Override
            public void OnMessage(String strMessage) {
                Logger.debug("JsSdkVM OnMessage: %s", strMessage);
            }

            @Override
            public void OnDestroy() {
            }

            @Override
            public void OnExternalClose() {
            }

            @Override
            public int OnExternalOpen(String strUrl, String strTarget, String strArgs,
                                      boolean bTransparent, IPxExternOpenListener listener) {
                return 0;
            }

            @Override
            public void OnInternalError(int arg0, String arg1) {
            }

            @Override
            public void OnLoadComplete(String arg0, int arg1) {
            }
        });
        // The opened flag is set after DoFile regardless of its result, since that return value is
        // not checked.
        gJsSdkVM.Init(true, 0);
        gJsSdkVM.DoFile("asset://openplatform/gameletcore.bin", 0);
        gIsJsSdkOpened = true;
        return EGameletErrorCode.Success.getValue();
    }

    /**
     * The opened flag is cleared before CloseJsSdk, so a late S2E_SDK_INITIALIZED sees it closed
     * and reports NotOpened. CloseJsSdk is called only if the script side had reported readiness.
     * An exception returns InternalError after some flags may already be cleared.
     */
    public static int close() {
        EGameletErrorCode rst = preCheck("close", false, false, false);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        if (!gIsJsSdkOpened) {
            return EGameletErrorCode.Success.getValue();
        }

        try {
            ViewManager.closeAll();
            gIsJsSdkOpened = false;
            if (gIsJsSdkInitialized) {
                OpenPlatform.CloseJsSdk();
                gIsJsSdkInitialized = false;
            }
            gJsSdkVM.Destroy(0);
            gJsSdkVM = null;
        } catch (Exception e) {
            Logger.critical("close gamelet sdk failed: %s", e.getMessage());
            return EGameletErrorCode.InternalError.getValue();
        }
        return EGameletErrorCode.Success.getValue();
    }

    /**
     * Needs initialization but not an open JS SDK, and returns null rather than an error code when
     * a check fails.
     */
    public static View createPxView(int width, int height) {
        EGameletErrorCode rst = preCheck("createPxView", true, false, true);
        if (rst != EGameletErrorCode.Success) {
            return null;
        }
        Logger.debug("[Entry Trace] width: %d, height:%d", width, height);
        return ViewManager.createPxView(GameletAPI.getActivity(), width, height);
    }

    /**
     * Binds a view the caller supplies to the app page. The page key comes from openArgs: blank
     * gives "index", JSON without "appPage" gives "index", and {"appPage":"shop"} gives "shop";
     * malformed JSON returns InvalidArgs. If the page is already bound, a hidden app is shown
     * again and a visible one returns AppAlreadyLoaded.
     */
    public static int openApp(View pxView, String fromAppID, String openArgs) {
        EGameletErrorCode rst =
                preCheck("openApp", true, true, true, pxView, fromAppID, openArgs);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        Logger.debug("[Entry Trace] appId: %s, openArgs: %s", fromAppID, openArgs);

        String appPageKey = "index";
        try {
            if (openArgs.trim().isEmpty()) {
                appPageKey = "index";
            } else {
                JSONObject openArgsJson = new JSONObject(openArgs);
                if (openArgsJson.has("appPage")) {
                    appPageKey = openArgsJson.getString("appPage");
                }
            }
        } catch (JSONException e) {
            return EGameletErrorCode.InvalidArgs.getValue();
        }

        if (ViewManager.isAppPageExist(fromAppID, appPageKey)) {
            boolean isAppVisible = ViewManager.isAppVisible(fromAppID);
            if (!isAppVisible) {
                return setAppVisibility(fromAppID, true);
            } else {
                return EGameletErrorCode.AppAlreadyLoaded.getValue();
            }
        }

        ViewManager.bindAppIdAndPage(fromAppID, appPageKey, pxView);
        return  OpenPlatform.OpenApp(fromAppID, openArgs);
    }

    /**
     * Same page-key rules and already-loaded handling as the other overload, but ViewManager
     * builds the view wrapper from the position and size in info instead of taking a view.
     */
    public static int openApp(String fromAppID, String args, ViewInfo info) {
        EGameletErrorCode rst =
                preCheck("openApp", true, true, true, fromAppID, args);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }

        Logger.debug("[Entry Trace] appId: %s, openArgs: %s, x: %d, y: %d, width: %d, height: %d",
                fromAppID, args, info.x, info.y, info.width, info.height);

        String appPageKey = "index";
        try {
            if (args.trim().isEmpty()) {
                appPageKey = "index";
            } else {
                JSONObject openArgsJson = new JSONObject(args);
                if (openArgsJson.has("appPage")) {
                    appPageKey = openArgsJson.getString("appPage");
                }
            }
        } catch (JSONException e) {
            return EGameletErrorCode.InvalidArgs.getValue();
        }
        if (ViewManager.isAppPageExist(fromAppID, appPageKey)) {
            boolean isAppVisible = ViewManager.isAppVisible(fromAppID);;
            if (!isAppVisible) {
                return setAppVisibility(fromAppID, true);
            } else {
                return EGameletErrorCode.AppAlreadyLoaded.getValue();
            }
        }
        ViewManager.generatePxViewWrapper(fromAppID, appPageKey, info.x, info.y, info.width, info.height, true);
        return OpenPlatform.OpenApp(fromAppID, args);
    }

    /**
     * After ViewManager changes visibility, the app is told with
     * {"type":"onSetVisibility","content":"1"} (or "0" when hiding). If that notification fails it
     * is only logged, and ViewManager's result is still returned.
     */
    public static int setAppVisibility(String fromAppId, boolean visible) {
        EGameletErrorCode rst =
                preCheck("setAppVisibility", true, true, true, fromAppId);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }

        Logger.debug("[Entry Trace] appId: %s, visible: %b", fromAppId, visible);
        int ret = ViewManager.setAppVisibility(fromAppId, visible);
        if (ret == EGameletErrorCode.Success.getValue()) {
            try {
                JSONObject msgJson = new JSONObject();
                msgJson.put("type", "onSetVisibility");
                msgJson.put("content", visible ? "1" : "0");
                sendMessageToApp(fromAppId, msgJson.toString());
            } catch (Exception e) {
                Logger.error("setAppVisibility sendMessageToApp %s exception, error %s", fromAppId, e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Needs the JS SDK ready and then hands the close straight to the platform, returning its
     * code.
     */
    public static int closeApp(String fromAppID) {
        EGameletErrorCode rst =
                preCheck("closeApp", true, true, true, fromAppID);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }

        Logger.debug("[Entry Trace] appId: %s", fromAppID);
        return OpenPlatform.CloseApp(fromAppID);
    }

    /**
     * Wraps the message as {"cmd":<G_SEND_MESSAGE_TO_APP>,"toAppID":appId,"args":args}; args is
     * placed as a string, not parsed as JSON.
     */
    public static int sendMessageToApp(String appId, String args) {
        EGameletErrorCode rst =
                preCheck("sendMessageToApp", true, true, true, appId, args);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }

        Logger.debug("[Entry Trace] appId: %s, msg: %s", appId, args);
        try {
            JSONObject msgJson = new JSONObject();
            msgJson.put("cmd", EGameletCMD.G_SEND_MESSAGE_TO_APP.getValue());
            msgJson.put("toAppID", appId);
            msgJson.put("args", args);
            OpenPlatform.SendMessageToApp(msgJson.toString());
        } catch (Exception e) {
            Logger.error("sendMessageToApp %s failed, error %s", appId, e.getMessage());
            return EGameletErrorCode.InternalError.getValue();
        }
        return EGameletErrorCode.Success.getValue();
    }

    /**
     * Needs the JS SDK ready; the platform result is not checked, so this returns Success once the
     * checks pass.
     */
    public static int refreshUserData(String userData) {
        EGameletErrorCode rst =
                preCheck("refreshUserData", true, true, true, userData);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        Logger.debug("[Entry Trace] userData: %s", userData);
        OpenPlatform.RefreshUserData(userData);
        return EGameletErrorCode.Success.getValue();
    }

    public static int addFont(String fontName, String fontPath) {
        EGameletErrorCode rst =
                preCheck("addFont", true, false, true, fontName, fontPath);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }

        int ret = PxEmbedMgr.AddFontByPath(fontName, "asset://" + fontPath, true);
        if (ret == 0) {
            gFontNameList.add(fontName);
        }

        Logger.debug("[Entry Trace] addFont, fontName: %s, fontPath: %s, ret: %d", fontName, fontPath, ret);
        return ret;
    }

    /**
     * Sets the same family for both the native and system font paths; no result is checked, so
     * Success follows the checks.
     */
    public static int setDefaultFont(String fontName) {
        EGameletErrorCode rst =
                preCheck("setDefaultFont", true, false, true, fontName);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }

        PxEmbedMgr.SetNativeFontDefaultFontFamily(fontName);
        PxEmbedMgr.SetSystemFontDefaultFontFamily(fontName);
        Logger.debug("[Entry Trace] setDefaultFont, fontName: %s", fontName);
        return EGameletErrorCode.Success.getValue();
    }

    /**
     * Needs only a live activity, so it can run before initialize. A null config rereads the
     * bundled asset. Before initialization the text is only stored and 0 is returned; afterwards
     * it is also pushed to OpenPlatform in either mode.
     */
    public static int setConfig(String config) {
        int ret = 0;
        EGameletErrorCode rst =
                preCheck("setConfig", false, false, true);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }

        if (config == null) {
            config = GameletUtil.readAssetFile(GameletAPI.getApplicationContext(), "openplatform/config.json");
        }
        gConfig = config;
        if (gIsInitialized) {
            ret = OpenPlatform.SetConfig(gConfig);
        }
        Logger.debug("[Entry Trace] setConfig, config: %s, ret: %d", config, ret);
        return ret;
    }

    /**
     * Returns a read-only view of the live list, so fonts added later show through it; before
     * initialization it is an empty list.
     */
    public static List<String> getFontNameList() {
        if (gFontNameList == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(gFontNameList);
    }

    /**
     * initialize and initializeStandalone each set gMode themselves, so a value set here before
     * them is replaced.
     */
    public static int setMode(EGameletMode mode) {
        EGameletErrorCode rst =
                preCheck("setMode", false, false, false);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        gMode = mode;
        return EGameletErrorCode.Success.getValue();
    }

    public static EGameletMode getMode() {
        return gMode;
    }

    /**
     * A null config fails preCheck. The initialized check comes before the mode change, so calling
     * this after a gamelet initialize keeps gamelet mode and the new config is not stored.
     */
    public static int initializeStandalone(String config) {
        EGameletErrorCode rst = preCheck("initialize", false, false, true, config);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        if (gIsInitialized) {
            return EGameletErrorCode.Success.getValue();
        }
        gMode = EGameletMode.Standalone;
        gConfig = config;
        NativeInitializeJNIEnvironment();

        return internalInitialize(null);
    }

    /**
     * Returns null unless the SDK is initialized in standalone mode. The view is sized with the
     * given layout parameters, and only close, destroy, load-complete and message events reach
     * eventListener; confirm and prompt return null.
     */
    public static View createStandalonePxView(int width, int height, PxViewEventListener eventListener) {
        EGameletErrorCode rst = preCheck("createStandalonePxView", true, false, true);
        if (rst != EGameletErrorCode.Success) {
            return null;
        }
        Logger.debug("[Entry Trace] width: %d, height:%d", width, height);
        if (gMode != EGameletMode.Standalone) {
            Logger.critical("createStandalonePxView failed, invalid mode");
            return null;
        }

        PxView pxView = new PxView(getActivity());
        pxView.InitPxView(false, false);
        pxView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        pxView.SetPxViewListener(new IPxViewListener() {
            @Override
            public void OnExternalClose() {
                eventListener.OnEventClose();
            }

            @Override
            public void OnViewDestroy() {
                eventListener.OnViewDestroy();
            }

            @Override
            public void OnLoadComplete(String strUrl, int eResult) {
                eventListener.OnLoadComplete(strUrl, eResult);
            }

            @Override
            public void OnMessage(String strMessage) {
                eventListener.OnMessage(strMessage);
            }

            @Override
            public void OnEventTransform(EPxTransformType eType, int nX, int nY) {
            }
            @Override
            public void OnSetWindowPass(boolean bPass) {
            }

            @Override
            public void OnExternalOpen(String strUrl, String strTarget, String strArgs,
                                       boolean bTransparent, IPxExternOpenListener listener) {
            }

            @Override
            public void OnViewLoaded(int eResult, String strUrl) {
            }

            @Override
            public void OnSetWindowPriority(int nPriority) {
            }

            @Override
            public void OnInternalError(int nType, String strDescription) {
            }

            @Override
            public Boolean OnEventConfirm(String strDescription) {
                return null;
            }

            @Override
            public String OnEventPrompt(String strDescription, String strInitValue) {
                return null;
            }
        });
        return pxView;
    }

    /**
     * Requires a PxView and standalone mode, and returns the view's own LoadUrl result.
     */
    public static int openUrl(View pxView, String url) {
        EGameletErrorCode rst = preCheck("openUrl", true, false, true, pxView, url);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        Logger.debug("[Entry Trace] url: %s", url);
        if (!(pxView instanceof PxView)) {
            return EGameletErrorCode.InvalidArgs.getValue();
        }
        if (gMode != EGameletMode.Standalone) {
            Logger.critical("openUrl failed, invalid mode");
            return EGameletErrorCode.InvalidMode.getValue();
        }
        return  ((PxView) pxView).LoadUrl(url);
    }

    /**
     * Same view and mode checks as openUrl, and returns Success once the message has been handed
     * to the view.
     */
    public static int sendMessageToView(View pxView, String message) {
        EGameletErrorCode rst = preCheck("openUrl", true, false, true, pxView, message);
        if (rst != EGameletErrorCode.Success) {
            return rst.getValue();
        }
        Logger.debug("[Entry Trace] msg: %s", message);
        if (!(pxView instanceof PxView)) {
            return EGameletErrorCode.InvalidArgs.getValue();
        }
        if (gMode != EGameletMode.Standalone) {
            Logger.critical("sendMessageToView failed, invalid mode");
            return EGameletErrorCode.InvalidMode.getValue();
        }
        ((PxView) pxView).SendMessage(message);
        return EGameletErrorCode.Success.getValue();
    }

    /**
     * These VFS and unzip helpers call OpenPlatform directly without preCheck, so no thread,
     * initialization or argument checks apply.
     */
    public static boolean VFSFileExist(String path) {
        return OpenPlatform.VFSFileExist(path);
    }

    public static long VFSGetFileSize(String path) {
        return OpenPlatform.VFSGetFileSize(path);
    }

    public static byte[] VFSReadFile(String path) {
        return  OpenPlatform.VFSReadFile(path);
    }

    public static int UnzipFileToPath(String zipPath, String targetPath) {
        return OpenPlatform.UnzipFileToPath(zipPath, targetPath);
    }

    private static String getFilePath(String filePath) {
        if (filePath == null) {
            return null;
        }
        int queryIndex = filePath.indexOf('?');
        String fileName = queryIndex != -1 ? filePath.substring(0, queryIndex) : filePath;
        for (String prefix : prefixesToDelete) {
            if (fileName.startsWith(prefix)) {
                return fileName.substring(prefix.length());
            }
        }
        return fileName;
    }

    /**
     * Reports an async operation's outcome to GameDelegate as an SDKOperationAsyncResultFeedback
     * JSON message; a failure while building it is only logged.
     */
    private static void AsyncResultFeedback(EAsyncResultType resultType, EGameletErrorCode errCode, String msg) {
        JSONObject msgJson = new JSONObject();
        try {
            msgJson.put("type", "SDKOperationAsyncResultFeedback");
            msgJson.put("resultType", resultType.getValue());
            msgJson.put("ret", errCode.getValue());
            msgJson.put("msg", msg);
            GameDelegate.OnSDKMessage(msgJson.toString());
        } catch (Exception e) {
            Logger.critical("AsyncResultFeedback error: %s", e.getMessage());
        }
    }

    private static native int NativeInitializeJNIEnvironment();
    private static native int NativeDeinitializeJNIEnvironment();

    /**
     * Handles JSON commands sent to the entry side. It returns 0 when handled, -1 for malformed
     * JSON or missing fields, -2 when the CGI result is not ok, and -3 for other commands.
     * Readiness is applied on the main thread and may happen after this method has returned 0.
     */
    private static int OnMessageToEntryDelegate(String msg) {
        Logger.debug("[Entry Trace] OnMessageToEntry: %s", msg);

        try {
            JSONObject msgJson = new JSONObject(msg);
            int cmdInt = msgJson.getInt("cmd");
            EGameletCMD cmd = EGameletCMD.fromValue(cmdInt);
            switch (cmd) {
                case S2E_SDK_INITIALIZED: // handled on the main thread
                    GameletUtil.callInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // close may have run since open, in which case the open is reported as
                            // failed instead of marking the script side ready.
                            if (!gIsJsSdkOpened) {
                                Logger.error("receive S2E_SDK_INITIALIZED but JsSdk is already closed");
                                AsyncResultFeedback(EAsyncResultType.ASYNC_OPEN,
                                        EGameletErrorCode.NotOpened, "JSSDK is already closed");
                                return;
                            }
                            gIsJsSdkInitialized = true;
                            // The null checks guard the environment and user data that open
                            // stores; both flags are set here, so canCallJsSDK passes.
                            if (canCallJsSDK() && gEnvironment != null && gUserData != null) {
                                OpenPlatform.OpenJsSdk(gEnvironment.getValue(), gUserData);
                                Logger.debug("[Entry Trace] Call JsSdk Open, env: %s userdata: %s", gEnvironment, gUserData);
                            }
                        }
                    });
                    break;
                case S2E_ON_CGI_PROCESS_COMPLETE: {
                    JSONObject argsJson = msgJson.getJSONObject("args");
                    if (!argsJson.getBoolean("isOk")) {
                        Logger.error("OnMessageToEntry Error, arg isOk is false, msg: %s", msg);
                        AsyncResultFeedback(EAsyncResultType.ASYNC_OPEN, EGameletErrorCode.NotOpened,
                                "arg isOk is false errCode: " + argsJson.optInt("errCode", -2));
                        return -2;
                    }
                    // The platform's isLogEnable overrides the log level open chose from the
                    // environment.
                    if (argsJson.getBoolean("isLogEnable")) {
                        Logger.setLogLevel(Logger.LogLevel.Debug);
                        Logger.setLogEnabled(true);
                    } else {
                        Logger.setLogLevel(Logger.LogLevel.Error);
                        Logger.setLogEnabled(false);
                    }
                    AsyncResultFeedback(EAsyncResultType.ASYNC_OPEN, EGameletErrorCode.Success,
                            "CGI process complete");
                    break;
                }
                default:
                    Logger.error("OnMessageToEntry Error, invalid cmd: %d, msg: %s", cmdInt, msg);
                    return -3;
            }
        } catch (JSONException e) {
            Logger.error("OnMessageToEntry Error, message: %s, err: %s", msg, e.getMessage());
            return -1;
        }

        return 0;
    }

    /**
     * Written by open and read when S2E_SDK_INITIALIZED arrives; close leaves them set, and the
     * next open overwrites them.
     */
    private static String gUserData = null;
    private static EGameletEnvironment gEnvironment = null;

    /**
     * setActivity must have run first, since this reference field starts null; the result is null
     * once the context has been collected.
     */
    static Context getApplicationContext() {
        return gApplicationContext.get();
    }

    static Activity getActivity() {
        return gActivity.get();
    }
}
