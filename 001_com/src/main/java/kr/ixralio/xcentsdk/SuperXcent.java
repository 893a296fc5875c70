/*
 * Connects a Cocos2d-x Android activity to several native SDKs. It loads their native libraries,
 * forwards activity lifecycle events, and registers script-callable handlers through
 * ExternalInterface; most handlers answer by posting a JSON string back under the caller's qid.
 * Login, logout and account switching allow one auth request at a time, held in pendingLoginCmd or
 * switch_account_qid until the MSDK login observer installed by initialize completes and clears
 * it. The Gamelet SDK is initialized on the main thread at startup and turns SDK messages into
 * process env values through Cocos2dxActivity.setenv; before each logout or switch it is closed
 * and that env state is reset. Purchases and flushes go through APMidasPayAPI after initSession
 * refreshes credentials from the current login result, and pendingPurchaseQids lets only one
 * purchase run at a time.
 */
package kr.ixralio.xcentsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriend;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.api.login.MSDKLogin;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginObserver;
import com.syrotro.gcloud.msdk.api.login.MSDKLoginRet;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebView;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive;
import com.tdatamaster.tdm.TDataMaster;
import com.tencent.gcloud.plugin.GCloudAppLifecycle;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.IMidasSoCallback;
import com.tencent.midas.api.request.APIabResult;
import com.tencent.midas.api.request.APInventory;
import com.tencent.midas.api.request.APMidasGameRequest;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.api.request.APPurchase;
import com.tencent.midas.api.request.APQueryInventoryFinishedListener;
import com.tencent.midas.api.request.OnAPConsumeFinishedListener;
import com.tencent.midas.comm.APLog;
import com.tencent.tauth.Tencent;
import com.uqm.crashsight.crashreport.CrashReport;
import com.rallaria.gamelet.api.EGameletEnvironment;
import com.rallaria.gamelet.api.GameletAPI;
import com.rallaria.gamelet.api.GameletInitArgs;
import com.rallaria.gamelet.api.ViewInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kr.ixralio.externalinterface.ExternalInterface;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxPrivacy;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes per-instance state (the pending auth command, the Midas session fields and the write-off
 * payload) with static state that the static helpers and SDK callbacks share. sContext, debuggable
 * and xcent_enable are written in onCreate and read by nearly every other path.
 */
public class SuperXcent
{
    private final int PermissionRequestCode = 100;
    /**
     * Log tag for purchase, flush and Midas release traces. These lines go through
     * android.util.Log directly rather than XcentLog, so they are printed even when debuggable is
     * false.
     */
    private static final String XCENT_IAP_TRACE_TAG = "XcentIAPTrace";
    /**
     * Custom event name sent to script in two places: by dispatchWriteOffLogoutEvent after a
     * write-off logout completes, and as the same literal string when onLoginRetNotify forces a
     * logout.
     */
    private static final String XCENT_WRITE_OFF_LOGOUT_EVENT = "msdkHopeLogOut";
    /**
     * isWriteOffSuccessPayload accepts a logout parameter only when its "type" equals this value
     * and its "MsdkMethod" equals XCENT_WRITE_OFF_JS_METHOD. The value is also echoed as "event"
     * in the dispatched payload.
     */
    private static final String XCENT_WRITE_OFF_SUCCESS_TYPE = "gacc:write_off_success";
    private static final String XCENT_WRITE_OFF_JS_METHOD = "jsCallNative";
    /**
     * Only a BaseRet whose methodNameID equals this constant triggers the write-off logout event.
     * Any other BaseRet still completes the pending logout command, just without that event.
     */
    private static final int XCENT_MSDK_METHOD_LOGOUT = 117;
    /**
     * Returned as retCode by rejectAuthIfPending when a login, logout or switchAccount request
     * arrives while another one is still waiting for its MSDK callback.
     */
    private static final int XCENT_AUTH_PENDING_RETCODE = -9001;

    /**
     * Gamelet result codes that change tracking. A closeApp that reports app-id-not-found,
     * not-opened or view-not-found still untracks the app. An SDK close or deinitialize that
     * reports not-initialized or not-opened still clears the whole tracked set.
     */
    private static final int GAMELET_ERROR_APP_ID_NOT_FOUND = 12288;
    private static final int GAMELET_ERROR_NOT_INITIALIZED = 4097;
    private static final int GAMELET_ERROR_NOT_OPENED = 4098;
    private static final int GAMELET_ERROR_VIEW_NOT_FOUND = 16386;
    
    /**
     * Loads a native library through PluginUtils.loadLibrary, which is found by reflection. It
     * falls back to System.loadLibrary when the class or method is missing or the call throws; a
     * throw inside the call arrives wrapped as an InvocationTargetException, which is an
     * Exception. An UnsatisfiedLinkError from the fallback is an Error, so the inner catch does
     * not stop it and it reaches the caller.
     */
    public static void loadPluginByReflection(String pluginName) {
        try {
            // 使用反射获取 PluginUtils 类
            Class<?> pluginUtilsClass = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            // 获取 loadLibrary 方法
            Method loadLibraryMethod = pluginUtilsClass.getDeclaredMethod("loadLibrary", String.class);

            // 调用 loadLibrary 方法
            loadLibraryMethod.invoke(pluginUtilsClass, pluginName);
        } catch (Exception e) {
            // 捕获并打印异常信息
            e.printStackTrace();
            try {
                System.loadLibrary(pluginName);
            } catch (Exception e2) {
                // 捕获并打印异常信息
                e2.printStackTrace();
            }
        }
    }

    static {
        // Libraries are loaded in this order during class initialization. An UnsatisfiedLinkError
        // that escapes loadPluginByReflection lands in this catch, so every library after the
        // failing one is skipped. Ordinary exceptions are caught inside loadPluginByReflection,
        // and loading continues with the next name.
        try {
            loadPluginByReflection("PluginCrosCurl");
            loadPluginByReflection("TDataMaster");
            loadPluginByReflection("GPelroNix");
            loadPluginByReflection("MSDKPIXCore");
            loadPluginByReflection("itophttpdns");
            loadPluginByReflection("gcloud");
            loadPluginByReflection("tersafe");
            loadPluginByReflection("CrashSight");
            loadPluginByReflection("GPM");
            loadPluginByReflection("GameletAPI");
            loadPluginByReflection("tgpa");
        } catch (UnsatisfiedLinkError e) {
            XcentLog("loadLibrary Failed: " + e.toString());
        }
    }
    
    /**
     * Env key holding the appId from the latest panameraNotifyNewMaterial message.
     * clearPersistentGameletEnvState sets it back to an empty string on logout and account switch.
     */
    private static final String GAMELET_NEW_MATERIAL_APP_ID_ENV = "xcent.gamelet.new_material_app_id";

    /**
     * Copied from onCreate's enable argument. It gates script handler registration and the
     * forwarding in onDestroy, onRestart, onStart, onResume, onPause, onStop, onActivityResult and
     * onRequestPermissionsResult. onNewIntent checks its own enable argument instead.
     */
    private static boolean xcent_enable = false;
    /**
     * Set in onCreate from the manifest debuggable flag. XcentLog prints only while it is true,
     * and the same value is passed to CrashReport.initCrashReport.
     */
    private static boolean debuggable = false;
    /**
     * Becomes true once CrashSight is initialized. It blocks a second initialization from a later
     * onCreate and keeps reportException a no-op until then.
     */
    private static boolean crashSightInitialized = false;
    /**
     * Activity passed to onCreate. Several methods, such as pandoraStatePrefs, openBrowser and
     * handleDeepLink, use it directly, so onCreate must have run before they are called.
     */
    private static Activity sContext = null;
    /**
     * The single Midas debug overlay on screen. Each new box replaces it, and it is cleared when
     * that box removes itself after fading out.
     */
    private static View sMidasDebugMessageView = null;
    /**
     * Main-thread handler that orders Gamelet init, teardown and account resets, and schedules the
     * dismissal of debug overlays.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Gamelet app ids believed to be open. Ids are added on an openApp result of 0 or on
     * OnViewCreatedDelegate, and removed by a qualifying close result or
     * OnViewAboutToDestroyDelegate. The whole set is emptied after a qualifying SDK close. It is a
     * concurrent set, so iterating it while entries are removed does not throw.
     */
    private static final Set<String> sOpenedGameletAppIds = ConcurrentHashMap.newKeySet();
    /**
     * WebView user agent filled by a main-thread post in initialize. The login callback copies it
     * into the xcent.user_agent env value, which stays empty if that post has not run yet or the
     * fetch failed.
     */
    private static volatile String sCachedWebViewUserAgent = "";
    private static final Log log = LogFactory.getLog(SuperXcent.class);
    /**
     * JSON of the last MSDK BaseRet, written by both login observers. xcent/getLastBaseRet returns
     * it and clears it. Auth resets, switchAccount and a completed switch set it to null so an
     * older result is not handed out.
     */
    private static volatile String lastBaseRetJson = null;
        /**
         * Copy of the launch intent, kept from onCreate until initialize installs the full login
         * observer. It is then replayed once to MSDKPlatform.onNewIntent.
         */
        private static volatile Intent pendingColdStartIntent = null;
        /**
         * Ensures the early login observer is installed at most once per process.
         */
        private static volatile boolean earlyMSDKWakeupObserverRegistered = false;


        enum IAPType {
                QCard,
                WechatPay,
                QQWallet,
                Token
        }

    private static IAPType iap_type = IAPType.Token;
    /**
     * Set by setLobbyReady and never reset here. Until it is true, deep links arriving on new
     * intents are only saved, not handled.
     */
    private static boolean lobby_ready = false;
    /**
     * Guard so the GCloudAppLifecycle observers are added only once, even if onCreate runs again
     * on a new activity.
     */
    private static boolean lifecycleObserversAdded = false;
    private static boolean use_qr = false;
    /**
     * Raw write-off callback payload for the logout in progress, or null. onBaseRetNotify passes
     * it to the write-off event and then clears it, and clearPendingAuthCommands drops it together
     * with the logout command.
     */
    private String pendingWriteOffLogoutPayload = null;
    
    
    
    /**
     * Case-insensitive match of the host itself or any subdomain of it. For example, host
     * "Sub.Domain" against domain "domain" becomes "sub.domain", which ends with ".domain", so it
     * returns true. "xdomain" returns false because the required dot is missing. A null host or
     * domain returns false.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (host == null || domain == null) {
            return false;
        }
        String normalizedHost = host.toLowerCase(Locale.ROOT);
        String normalizedDomain = domain.toLowerCase(Locale.ROOT);
        return normalizedHost.equals(normalizedDomain) || normalizedHost.endsWith("." + normalizedDomain);
    }

    /**
     * Accepts only http or https URLs, with the scheme compared case-insensitively, whose host is
     * one of the listed domains or a subdomain of one. A missing scheme or host, any other scheme,
     * a host outside the list, or an exception while reading the URI rejects it, and each
     * rejection is logged with its reason.
     */
    private static boolean isAllowedPandoraOpenUrl(String rawUrl) {
        try {
            Uri uri = Uri.parse(rawUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null || host.isEmpty()) {
                android.util.Log.e("Gamelet", "pandoraOpenUrl blocked: missing scheme/host url=" + rawUrl);
                return false;
            }

            String normalizedScheme = scheme.toLowerCase(Locale.ROOT);
            if (!"http".equals(normalizedScheme) && !"https".equals(normalizedScheme)) {
                android.util.Log.e("Gamelet", "pandoraOpenUrl blocked: unsupported scheme url=" + rawUrl);
                return false;
            }

            boolean allowed = isHostInDomain(host, "qq.com")
                    || isHostInDomain(host, "tencent.com")
                    || isHostInDomain(host, "gamesafe.qq.com");
            if (!allowed) {
                android.util.Log.e("Gamelet", "pandoraOpenUrl blocked: host not allowed host=" + host + " url=" + rawUrl);
            }
            return allowed;
        } catch (Exception e) {
            android.util.Log.e("Gamelet", "pandoraOpenUrl blocked: invalid url=" + rawUrl + " error=" + e.getMessage());
            return false;
        }
    }

    /**
     * Maps the adaptation string to an MSDK WebView screen type: "2" gives 3, "3" gives 2, and
     * anything else, including null or "1", gives 1.
     */
    private static int getPandoraOpenUrlScreenType(String adaptation) {
        if ("2".equals(adaptation)) {
            return 3;
        }
        if ("3".equals(adaptation)) {
            return 2;
        }
        return 1;
    }

    /**
     * Opens an already checked URL on the UI thread. urlType "2" sends an ACTION_VIEW intent in a
     * new task so another app handles it; any other urlType opens the MSDK WebView with the screen
     * type derived from adaptation. The activity is captured before posting. Any exception, such
     * as no app being able to handle the intent, is logged rather than thrown.
     */
    private static void openPandoraUrl(final String url, final String urlType, final String adaptation) {
        final Activity activity = sContext;
        if (activity == null) {
            android.util.Log.e("Gamelet", "pandoraOpenUrl ignored: activity is null");
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                if ("2".equals(urlType)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    android.util.Log.d("Gamelet", "pandoraOpenUrl system browser: url=" + url);
                    return;
                }

                int screenType = getPandoraOpenUrlScreenType(adaptation);
                MSDKWebView.openUrl(url, screenType, false, true, "", false);
                android.util.Log.d("Gamelet", "pandoraOpenUrl MSDK WebView: url=" + url + ", screenType=" + screenType
                        + ", isFullScreen=false");
            } catch (Exception e) {
                android.util.Log.e("Gamelet", "pandoraOpenUrl failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Builds an env key by appending the value with every character outside letters, digits, '_',
     * '-' and '.' replaced by '_'. For example, prefix "p." and value "Notice Box!" give
     * "p.Notice_Box_". Each non-ASCII UTF-16 unit also becomes one '_'. A null or empty value
     * returns an empty string, which callers treat as "no key to write".
     */
    private static String buildPandoraRedpointEnvKey(String prefix, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder(prefix);
        for (int index = 0; index < value.length(); index++) {
            char ch = value.charAt(index);
            boolean isSafe = (ch >= 'a' && ch <= 'z')
                    || (ch >= 'A' && ch <= 'Z')
                    || (ch >= '0' && ch <= '9')
                    || ch == '_'
                    || ch == '-'
                    || ch == '.';
            builder.append(isSafe ? ch : '_');
        }
        return builder.toString();
    }

    /**
     * Redpoint and ready flags for two specific appIds, written by cachePandoraRedpointState and
     * pandoraShowEntrance. Both reset paths set all four back to "0".
     */
    private static final String PANDORA_COUPON_9071_REDPOINT_ENV = "xcent.pandora.coupon_9071_redpoint";
    private static final String PANDORA_NOTICE_8727_REDPOINT_ENV = "xcent.pandora.notice_8727_redpoint";

    private static final String PANDORA_COUPON_9071_READY_ENV = "xcent.pandora.coupon_9071_ready";
    private static final String PANDORA_NOTICE_8727_READY_ENV = "xcent.pandora.notice_8727_ready";
    /**
     * The last redpoint message received for any app: its "1"/"0" value plus the appId and appName
     * it carried.
     */
    private static final String PANDORA_REDPOINT_LAST_ENV = "xcent.pandora.redpoint.last";
    private static final String PANDORA_REDPOINT_LAST_APPID_ENV = "xcent.pandora.redpoint.last_appid";
    private static final String PANDORA_REDPOINT_LAST_APPNAME_ENV = "xcent.pandora.redpoint.last_appname";
    /**
     * SharedPreferences file consulted by the two reset paths. They remove the fixed keys and
     * every listed persisted key from it before committing.
     */
    private static final String PANDORA_STATE_PREFS = "xcent_pandora_state";
    /**
     * Preference holding a newline-separated list of extra env keys. Only the listed keys that
     * start with "xcent.pandora." are reset, and the list itself is removed after each reset.
     */
    private static final String PANDORA_PERSISTED_ENV_KEYS = "xcent.pandora.persisted_env_keys";

    /**
     * Integer-style flags that the init reset and the account reset both set to "0".
     */
    private static final String[] PANDORA_FIXED_INT_ENV_KEYS = {
            PANDORA_NOTICE_8727_READY_ENV,
            PANDORA_NOTICE_8727_REDPOINT_ENV,
            PANDORA_COUPON_9071_READY_ENV,
            PANDORA_COUPON_9071_REDPOINT_ENV,
            PANDORA_REDPOINT_LAST_ENV,
    };

    /**
     * String-valued keys that the resets set to an empty string instead of "0".
     */
    private static final String[] PANDORA_FIXED_STRING_ENV_KEYS = {
            PANDORA_REDPOINT_LAST_APPID_ENV,
            PANDORA_REDPOINT_LAST_APPNAME_ENV,
    };

    /**
     * Requires sContext to be non-null; both callers check it before calling.
     */
    private static SharedPreferences pandoraStatePrefs() {
        return sContext.getSharedPreferences(PANDORA_STATE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns the full physical display size from getRealMetrics, which includes areas covered by
     * system bars. If that throws or yields a zero width or height, it falls back to the resource
     * display metrics. pandoraGoPandora uses the result to size an opened app to the whole screen.
     */
    public static DisplayMetrics getGameletRealMetrics(Context ctx) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
            if (dm.widthPixels > 0 && dm.heightPixels > 0) {
                return dm;
            }
        } catch (Exception e) {
            XcentLog("getGameletRealMetrics fallback: " + e.getMessage());
        }
        return ctx.getResources().getDisplayMetrics();
    }

    /**
     * Records an openApp outcome. Only result 0 adds the appId to the tracked set. Any other code
     * is only logged with its source, so the log shows why the app is not tracked.
     */
    public static void markGameletOpenAppResult(String appId, int ret, String source) {
        if (!shouldTrackGameletOpenAppResult(ret)) {
            XcentLog("Gamelet openApp not tracked reason=" + source
                    + ", appId=" + appId + ", result=" + ret);
            return;
        }
        markGameletAppOpened(appId);
        XcentLog("Gamelet openApp tracked reason=" + source
                + ", appId=" + appId + ", result=" + ret
                + ", openedAppCount=" + sOpenedGameletAppIds.size());
    }

    /**
     * Records a closeApp outcome. Success and the not-opened, app-id-not-found and view-not-found
     * codes all remove the appId. Any other error code keeps it tracked, so the next
     * account-change close tries it again. The log line carries the tracked count after the
     * decision.
     */
    public static void markGameletCloseAppResult(String appId, int ret, String source) {
        if (!shouldUntrackGameletCloseAppResult(ret)) {
            XcentLog("Gamelet closeApp keep tracked reason=" + source
                    + ", appId=" + appId + ", result=" + ret
                    + ", openedAppCount=" + sOpenedGameletAppIds.size());
            return;
        }
        markGameletAppClosed(appId);
        XcentLog("Gamelet closeApp untracked reason=" + source
                + ", appId=" + appId + ", result=" + ret
                + ", openedAppCount=" + sOpenedGameletAppIds.size());
    }

    /**
     * After a whole-SDK close or deinitialize, empties the tracked set when the result is 0,
     * not-initialized or not-opened; any other result keeps the set. The clear is logged only when
     * at least one id was removed.
     */
    private static void clearTrackedGameletAppsAfterSdkClose(String source, int ret) {
        if (!shouldClearTrackedGameletAppsAfterSdkCloseResult(ret)) {
            XcentLog("Gamelet tracked apps kept after SDK close failure reason=" + source
                    + ", result=" + ret
                    + ", openedAppCount=" + sOpenedGameletAppIds.size());
            return;
        }
        int count = sOpenedGameletAppIds.size();
        sOpenedGameletAppIds.clear();
        if (count > 0) {
            XcentLog("Gamelet tracked apps cleared after SDK close reason=" + source
                    + ", result=" + ret
                    + ", count=" + count);
        }
    }

    /**
     * Splits on newlines, drops empty entries, and keeps first-seen order without duplicates. For
     * example, "a\n\nb\na" gives [a, b]. A null or empty string gives an empty set.
     */
    private static Set<String> parsePersistedGameletEnvKeys(String value) {
        Set<String> keys = new LinkedHashSet<>();
        if (value == null || value.isEmpty()) {
            return keys;
        }
        for (String item : value.split("\\n")) {
            if (!item.isEmpty()) {
                keys.add(item);
            }
        }
        return keys;
    }

    /**
     * Writes a process env value through Cocos2dxActivity, mapping null to an empty string. It
     * does not touch SharedPreferences.
     */
    private static void setPersistentGameletEnv(String name, String value) {
        Cocos2dxActivity.setenv(name, value == null ? "" : value);
    }

    /**
     * Runs at each Gamelet init, before setActivity. Every value it touches is reset rather than
     * reloaded: fixed int keys become "0", fixed string keys become "", and listed persisted keys
     * with the pandora prefix become "0". Each of these keys is also removed from preferences.
     * commit writes synchronously, so the preferences are already cleared when initialize runs.
     */
    private static void restorePersistentGameletEnvState() {
        if (sContext == null) {
            return;
        }
        SharedPreferences prefs = pandoraStatePrefs();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : PANDORA_FIXED_INT_ENV_KEYS) {
            Cocos2dxActivity.setenv(key, "0");
            editor.remove(key);
        }
        for (String key : PANDORA_FIXED_STRING_ENV_KEYS) {
            Cocos2dxActivity.setenv(key, "");
            editor.remove(key);
        }
        String persistedKeysStr = prefs.getString(PANDORA_PERSISTED_ENV_KEYS, "");
        for (String key : parsePersistedGameletEnvKeys(persistedKeysStr)) {
            if (key.startsWith("xcent.pandora.")) {
                Cocos2dxActivity.setenv(key, "0");
                editor.remove(key);
            }
        }
        editor.remove(PANDORA_PERSISTED_ENV_KEYS);
        editor.commit();
    }

    /**
     * Resets Gamelet env state for a logout or account switch. With an activity, it reads the
     * persisted key list, resets the prefixed keys from it and the fixed keys, removes all of them
     * and the list from preferences, and commits. Without an activity, it can only reset the fixed
     * env values. The new-material appId is cleared in both cases. The logged count is the size of
     * the persisted list, including keys skipped for lacking the prefix.
     */
    private static void clearPersistentGameletEnvState(String reason) {
        Set<String> keys = new LinkedHashSet<>();
        if (sContext != null) {
            SharedPreferences prefs = pandoraStatePrefs();
            keys.addAll(parsePersistedGameletEnvKeys(prefs.getString(PANDORA_PERSISTED_ENV_KEYS, "")));
            SharedPreferences.Editor editor = prefs.edit();
            for (String key : keys) {
                if (key.startsWith("xcent.pandora.")) {
                    Cocos2dxActivity.setenv(key, "0");
                    editor.remove(key);
                }
            }
            for (String key : PANDORA_FIXED_INT_ENV_KEYS) {
                Cocos2dxActivity.setenv(key, "0");
                editor.remove(key);
            }
            for (String key : PANDORA_FIXED_STRING_ENV_KEYS) {
                Cocos2dxActivity.setenv(key, "");
                editor.remove(key);
            }
            editor.remove(PANDORA_PERSISTED_ENV_KEYS);
            editor.commit();
        } else {
            for (String key : PANDORA_FIXED_INT_ENV_KEYS) {
                Cocos2dxActivity.setenv(key, "0");
            }
            for (String key : PANDORA_FIXED_STRING_ENV_KEYS) {
                Cocos2dxActivity.setenv(key, "");
            }
        }
        Cocos2dxActivity.setenv(GAMELET_NEW_MATERIAL_APP_ID_ENV, "");
        XcentLog("Gamelet env reset for account change reason=" + reason
                + ", clearedPersistedKeys=" + keys.size());
    }

    /**
     * Null or empty ids are ignored; adding an id that is already present leaves the set
     * unchanged.
     */
    public static void markGameletAppOpened(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        sOpenedGameletAppIds.add(appId);
    }

    /**
     * Null or empty ids are ignored; removing an id that is absent does nothing.
     */
    public static void markGameletAppClosed(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        sOpenedGameletAppIds.remove(appId);
    }

    private static boolean shouldTrackGameletOpenAppResult(int ret) {
        return ret == 0;
    }

    private static boolean shouldUntrackGameletCloseAppResult(int ret) {
        switch (ret) {
            case 0:
            case GAMELET_ERROR_NOT_OPENED:
            case GAMELET_ERROR_APP_ID_NOT_FOUND:
            case GAMELET_ERROR_VIEW_NOT_FOUND:
                return true;
            default:
                return false;
        }
    }

    /**
     * Works on a snapshot because markGameletCloseAppResult removes entries during the loop, and
     * the snapshot size lets the log compare requested closes with what is still tracked. Each
     * closeApp sits in its own try, so one throwing app does not stop the others from being
     * closed.
     */
    private static void closeTrackedGameletAppsForAccountChange(String reason) {
        List<String> appIds = new ArrayList<>(sOpenedGameletAppIds);
        for (String appId : appIds) {
            if (TextUtils.isEmpty(appId)) {
                continue;
            }
            try {
                int ret = GameletAPI.closeApp(appId);
                XcentLog("GameletAPI.closeApp for account change reason=" + reason
                        + ", appId=" + appId + ", result=" + ret);
                markGameletCloseAppResult(appId, ret, "account_change:" + reason);
            } catch (Throwable t) {
                android.util.Log.e("Gamelet", "GameletAPI.closeApp for account change failed: reason="
                        + reason + ", appId=" + appId + ", error=" + t.getMessage(), t);
            }
        }
        if (!appIds.isEmpty()) {
            XcentLog("Gamelet tracked apps close requested for account change reason=" + reason
                    + ", count=" + appIds.size() + ", remainingTracked=" + sOpenedGameletAppIds.size());
        }
    }

    /**
     * Posts the reset to the main thread: close each tracked app, close the SDK, then clear
     * tracking according to the SDK result. The finally block always resets the env state and then
     * runs afterReset, which performs the MSDK logout or switch. So the MSDK call happens after
     * Gamelet teardown even if teardown throws. afterReset is run without a null check, so callers
     * must pass one.
     */
    private void resetGameletForAccountChange(final String reason, final Runnable afterReset) {
        sMainHandler.post(() -> {
            try {
                closeTrackedGameletAppsForAccountChange(reason);
                int closeResult = GameletAPI.close();
                clearTrackedGameletAppsAfterSdkClose(reason, closeResult);
                XcentLog("GameletAPI.close for account change reason=" + reason + ", result=" + closeResult);
            } catch (Throwable t) {
                android.util.Log.e("Gamelet", "GameletAPI.close for account change failed: reason="
                        + reason + ", error=" + t.getMessage(), t);
            } finally {
                clearPersistentGameletEnvState(reason);
                afterReset.run();
            }
        });
    }

    /**
     * Shared by the close and deinitialize steps: 0, not-initialized and not-opened mean nothing
     * is left open, so the tracked set can be emptied.
     */
    private static boolean shouldClearTrackedGameletAppsAfterSdkCloseResult(int ret) {
        return ret == 0
                || ret == GAMELET_ERROR_NOT_INITIALIZED
                || ret == GAMELET_ERROR_NOT_OPENED;
    }

    /**
     * Posts a full Gamelet teardown to the main thread. It is skipped when there is no activity,
     * or when requireFinishing is set and the activity is not finishing. Otherwise it closes
     * tracked apps and the SDK, then deinitializes; each stage has its own try, so a throw in
     * close still lets deinitialize run. afterDeinit runs in the finally block, so it runs even
     * when the teardown was skipped.
     */
    private static void deinitGamelet(final String reason, final boolean requireFinishing, final Runnable afterDeinit) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (sContext == null) {
                        XcentLog("Gamelet deinit skipped: activity is null reason=" + reason);
                        return;
                    }
                    if (requireFinishing && !sContext.isFinishing()) {
                        XcentLog("Gamelet deinit skipped: activity is not finishing reason=" + reason);
                        return;
                    }
                    try {
                        closeTrackedGameletAppsForAccountChange(reason);
                        int closeResult = GameletAPI.close();
                        clearTrackedGameletAppsAfterSdkClose(reason, closeResult);
                        XcentLog("GameletAPI.close reason=" + reason + " result=" + closeResult);
                    } catch (Throwable t) {
                        android.util.Log.e("Gamelet", "GameletAPI.close failed: reason="
                                + reason + ", error=" + t.getMessage(), t);
                    }
                    try {
                        int deinitResult = GameletAPI.deinitialize();
                        clearTrackedGameletAppsAfterSdkClose(reason, deinitResult);
                        XcentLog("GameletAPI.deinitialize reason=" + reason + " result=" + deinitResult);
                    } catch (Throwable t) {
                        android.util.Log.e("Gamelet", "GameletAPI.deinitialize failed: reason="
                                + reason + ", error=" + t.getMessage(), t);
                    }
                } finally {
                    if (afterDeinit != null) {
                        afterDeinit.run();
                    }
                }
            }
        });
    }

    /**
     * Writes one redpoint state to several env keys. For appId "9071", appName "Coupon" and show
     * false, it sets the last value to "0", last_appid to "9071", last_appname to "Coupon", the
     * key ending in "appid.9071" and the key ending in "appname.Coupon" to "0", and the coupon
     * redpoint flag to "0". The per-app keys are not fixed keys, so the resets clear them only if
     * they appear in the persisted key list.
     */
    private static void cachePandoraRedpointState(String appId, String appName, boolean show) {
        String value = show ? "1" : "0";
        setPersistentGameletEnv(PANDORA_REDPOINT_LAST_ENV, value);
        setPersistentGameletEnv(PANDORA_REDPOINT_LAST_APPID_ENV, appId != null ? appId : "");
        setPersistentGameletEnv(PANDORA_REDPOINT_LAST_APPNAME_ENV, appName != null ? appName : "");

        String appIdKey = buildPandoraRedpointEnvKey("xcent.pandora.redpoint.appid.", appId);
        if (!appIdKey.isEmpty()) {
            setPersistentGameletEnv(appIdKey, value);
        }

        String appNameKey = buildPandoraRedpointEnvKey("xcent.pandora.redpoint.appname.", appName);
        if (!appNameKey.isEmpty()) {
            setPersistentGameletEnv(appNameKey, value);
        }

        if ("8727".equals(appId)) {
            setPersistentGameletEnv(PANDORA_NOTICE_8727_REDPOINT_ENV, value);
        } else if ("9071".equals(appId)) {
            setPersistentGameletEnv(PANDORA_COUPON_9071_REDPOINT_ENV, value);
        }
    }

    /**
     * Forwards the full raw SDK message to script through the gamelet/onMessage handler. The type
     * argument is used only in the log, and a null message is sent as an empty string.
     */
    private static void dispatchGameletMessageToScript(String type, String message) {
        ExternalInterface.handlerCall("gamelet/onMessage", message != null ? message : "");
        android.util.Log.d("Gamelet", "Gamelet message forwarded to script: type=" + type);
    }
    
    /**
     * Instance entry used by onCreate; the actual work is posted to the main thread.
     */
    void initGamelet() {
        initGameletOnMainThread("startup");
    }

    /**
     * Calls addFont and setDefaultFont by reflection, so a GameletAPI without them only logs an
     * error. All addFont calls share one try, so a throw on one font skips the fonts after it. The
     * default font is set in a separate try, so it is still attempted when font registration
     * failed.
     */
    private static void registerGameletFonts() {
        String[][] fonts = new String[][]{
                new String[]{"SourceHanSansCN-Regular", "fonts/SourceHanSansCN-Regular.ttf"},
                new String[]{"TenctentSans-W3", "fonts/TencentSans-W3.ttf"},
                new String[]{"unifontdianzhenhei", "fonts/unifontdianzhenhei.ttf"},
                new String[]{"SegoeUISL", "fonts/SEGOEUISL.TTF"},
                new String[]{"msyh", "fonts/msyh.ttc"},
                new String[]{"造字工房创际黑体", "fonts/造字工房创际黑体.otf"}
        };
        try {
            Method addFontMethod = GameletAPI.class.getMethod("addFont", String.class, String.class);
            for (String[] font : fonts) {
                Object result = addFontMethod.invoke(null, font[0], font[1]);
                android.util.Log.d("Gamelet", "addFont name:" + font[0] + " path:" + font[1] + " result:" + result);
            }
        } catch (Exception e) {
            android.util.Log.e("Gamelet", "Failed to register Gamelet fonts: " + e.getMessage(), e);
        }
        try {
            Method setDefaultFontMethod = GameletAPI.class.getMethod("setDefaultFont", String.class);
            Object result = setDefaultFontMethod.invoke(null, "msyh");
            android.util.Log.d("Gamelet", "setDefaultFont name:msyh result:" + result);
        } catch (Exception e) {
            android.util.Log.e("Gamelet", "Failed to set Gamelet default font: " + e.getMessage(), e);
        }
    }

    /**
     * Posts Gamelet init to the main thread. It does nothing without an activity. Otherwise it
     * resets the Gamelet env state, hands the activity to GameletAPI, builds the delegate set
     * below, and initializes. Fonts are registered only when initialize returns 0; a throw or a
     * nonzero result is logged and stops here.
     */
    private static void initGameletOnMainThread(String reason) {
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sContext == null) {
                    XcentLog("Gamelet init skipped: activity is null reason=" + reason);
                    return;
                }
                restorePersistentGameletEnvState();
                GameletAPI.setActivity(sContext);

                GameletInitArgs initArgs = new GameletInitArgs() {
                    @Override
                    public int OnSDKMessageDelegate(String msg) {
                        android.util.Log.d("Gamelet", "Message received: " + msg);
                        try {
                            JSONObject msgObj = new JSONObject(msg);
                            String type = msgObj.optString("type", "");
                            
                            // The SDK asks for an app to be closed. The result of closeApp updates
                            // tracking through the same rules as account-change closes, and an
                            // empty appId is ignored.
                            if ("pandoraNotifyAppClose".equals(type)) {
                                String appId = msgObj.optString("appId", "");
                                if (!appId.isEmpty()) {
                                    android.util.Log.d("Gamelet", "Received pandoraNotifyAppClose for appId: " + appId);
                                    int closeRet = GameletAPI.closeApp(appId);
                                    markGameletCloseAppResult(appId, closeRet, "pandoraNotifyAppClose");
                                    android.util.Log.d("Gamelet", "GameletAPI.closeApp via pandoraNotifyAppClose: appId=" + appId + ", result=" + closeRet);
                                }
                            } else if ("pandoraOpenUrl".equals(type)) {
                                // Requires a non-empty content URL that passes
                                // isAllowedPandoraOpenUrl; otherwise the message is dropped after
                                // logging. urlType and adaptation default to "1", which means the
                                // MSDK WebView with screen type 1.
                                String content = msgObj.optString("content", "");
                                String urlType = msgObj.optString("urlType", "1");
                                String adaptation = msgObj.optString("adaptation", "1");
                                String appId = msgObj.optString("appId", "");
                                String appName = msgObj.optString("appName", "");

                                if (content.isEmpty()) {
                                    android.util.Log.e("Gamelet", "pandoraOpenUrl ignored: missing content appId=" + appId + " appName=" + appName);
                                    return 0;
                                }

                                if (!isAllowedPandoraOpenUrl(content)) {
                                    return 0;
                                }

                                android.util.Log.d("Gamelet", "Received pandoraOpenUrl: url=" + content
                                        + ", urlType=" + urlType
                                        + ", adaptation=" + adaptation
                                        + ", appId=" + appId
                                        + ", appName=" + appName);
                                openPandoraUrl(content, urlType, adaptation);
                            } else if ("pandoraShowRedpoint".equals(type)) {
                                // appId is read from "appId" or, when that key is absent, from
                                // "appid". content must be exactly "0" or "1", and at least one of
                                // appId and appName must be present; otherwise the message is
                                // dropped.
                                String appId = msgObj.optString("appId", msgObj.optString("appid", ""));
                                String appName = msgObj.optString("appName", "");
                                String content = msgObj.optString("content", "");

                                if (!"0".equals(content) && !"1".equals(content)) {
                                    android.util.Log.e("Gamelet", "pandoraShowRedpoint ignored: invalid content=" + content
                                            + " appId=" + appId + " appName=" + appName);
                                    return 0;
                                }

                                if (appId.isEmpty() && appName.isEmpty()) {
                                    android.util.Log.e("Gamelet", "pandoraShowRedpoint ignored: missing appId/appName");
                                    return 0;
                                }

                                boolean show = "1".equals(content);
                                android.util.Log.d("Gamelet", "Received pandoraShowRedpoint: appId=" + appId
                                        + ", appName=" + appName + ", show=" + show);
                                cachePandoraRedpointState(appId, appName, show);
                            } else if ("pandoraShowEntrance".equals(type)) {
                                String appId = msgObj.optString("appId", msgObj.optString("appid", ""));
                                String appName = msgObj.optString("appName", "");

                                // Only the two known appIds set a ready flag, and only to "1".
                                // Nothing here sets them back, so they stay "1" until the next
                                // init or account reset clears them.
                                if ("8727".equals(appId)) {
                                    setPersistentGameletEnv(PANDORA_NOTICE_8727_READY_ENV, "1");
                                    android.util.Log.d("Gamelet", "pandoraShowEntrance enabled notice entrance: appId=" + appId
                                            + ", appName=" + appName + ", env=" + PANDORA_NOTICE_8727_READY_ENV);
                                } else if ("9071".equals(appId)) {
                                    setPersistentGameletEnv(PANDORA_COUPON_9071_READY_ENV, "1");
                                    android.util.Log.d("Gamelet", "pandoraShowEntrance enabled coupon entrance: appId=" + appId
                                            + ", appName=" + appName + ", env=" + PANDORA_COUPON_9071_READY_ENV);
                                } else {
                                    android.util.Log.d("Gamelet", "pandoraShowEntrance ignored: appId=" + appId
                                            + ", appName=" + appName);
                                }
                            } else if ("pandoraGoSystem".equals(type)) {
                                dispatchGameletMessageToScript(type, msg);
                            } else if ("panameraNotifyNewMaterial".equals(type)) {
                                // Caches the appId for script before forwarding the raw message.
                                // An empty appId skips the cache but still forwards the message.
                                String appId = msgObj.optString("appId", msgObj.optString("appid", ""));
                                if (!appId.isEmpty()) {
                                    Cocos2dxActivity.setenv(GAMELET_NEW_MATERIAL_APP_ID_ENV, appId);
                                    android.util.Log.d("Gamelet", "panameraNotifyNewMaterial cached: appId=" + appId
                                            + ", env=" + GAMELET_NEW_MATERIAL_APP_ID_ENV);
                                }
                                dispatchGameletMessageToScript(type, msg);
                            } else if ("pandoraGoPandora".equals(type)) {
                                // Opens another Gamelet app full screen. For targetAppId "X" with
                                // no page and jumpParams "{\"a\":1}", openArgs becomes
                                // {"appPage":"index","jumpParams":"{\"a\":1}"}, with jumpParams
                                // kept as a string rather than nested JSON. A missing targetAppId
                                // drops the message; an empty jumpParams is left out.
                                String targetAppId = msgObj.optString("targetAppId", "");
                                String targetAppPage = msgObj.optString("targetAppPage", "index");
                                String jumpParams = msgObj.optString("jumpParams", "");
                                if (targetAppId.isEmpty()) {
                                    return 0;
                                }
                                android.util.Log.d("Gamelet", "Received pandoraGoPandora: targetAppId=" + targetAppId
                                        + ", targetAppPage=" + targetAppPage);
                                JSONObject openArgsJson = new JSONObject();
                                openArgsJson.put("appPage", targetAppPage);
                                if (!jumpParams.isEmpty()) {
                                    openArgsJson.put("jumpParams", jumpParams);
                                }
                                String openArgs = openArgsJson.toString();
                                android.util.Log.d("Gamelet", "GMLT_OpenApp via pandoraGoPandora: appid=" + targetAppId
                                        + ", openargs=" + openArgs);
                                // The view starts at 0,0 and spans the full real display size
                                // returned by getGameletRealMetrics.
                                DisplayMetrics targetDm = getGameletRealMetrics(sContext);
                                int targetW = targetDm.widthPixels;
                                int targetH = targetDm.heightPixels;
                                int openAppRet = GameletAPI.openApp(targetAppId, openArgs, new ViewInfo(0, 0, targetW, targetH));
                                markGameletOpenAppResult(targetAppId, openAppRet, "pandoraGoPandora");
                            }
                        } catch (Exception e) {
                            android.util.Log.e("Gamelet", "Failed to parse Gamelet SDK message: " + e.getMessage());
                        }
                        return 0;
                    }

                    @Override
                    public int OnRefreshUserDataDelegate() {
                        android.util.Log.d("Gamelet", "Refresh UserData");
                        return 0;
                    }

                    @Override
                    public int OnViewCreatedDelegate(final String appId, final String viewInfo) {
                        android.util.Log.d("Gamelet", "ViewCreated appId=" + appId + ", windowInfo=" + viewInfo);
                        // Marks the app as open when its view appears, which covers apps opened
                        // outside pandoraGoPandora.
                        markGameletAppOpened(appId);
                        return 0;
                    }

                    @Override
                    public int OnViewAboutToDestroyDelegate(final String appId, final String viewInfo) {
                        android.util.Log.d("Gamelet", "ViewAboutToDestroy appId=" + appId + ", windowInfo=" + viewInfo);
                        // Untracks the app before its view goes away, whatever close path led
                        // here.
                        markGameletAppClosed(appId);
                        return 0;
                    }
                };
                int ret;
                try {
                    // A throw from initialize is logged with the reason and ends the run; fonts
                    // are not registered.
                    ret = GameletAPI.initialize(initArgs);
                } catch (Throwable t) {
                    android.util.Log.e("Gamelet", "GameletAPI.initialize failed: reason="
                            + reason + ", error=" + t.getMessage(), t);
                    return;
                }
                if (ret != 0) {
                    XcentLog("Error: GameletAPI.initialize reason=" + reason + " result=" + ret);
                    return;
                }

                XcentLog("GameletAPI.initialize Success reason=" + reason);
                registerGameletFonts();
            }
        });
    }

    /**
     * Registers three lifecycle observers by class name, once per process. onCreate calls this
     * before forwarding GCloudAppLifecycle.onCreate, so the observers are in place for that call.
     */
    private void registerLifecycleObservers() {
        if (lifecycleObserversAdded) {
            return;
        }

        GCloudAppLifecycle.Instance.addObserverByName("com.syrotro.gcloud.msdk.core.lifecycle.PluginMSDKLifecycle");
        GCloudAppLifecycle.Instance.addObserverByName("com.tencent.gcloud.GCloudAppLifecycleListener");
        GCloudAppLifecycle.Instance.addObserverByName("com.tdatamaster.tdm.gcloud.lifecycle.PluginReportLifecycle");
        lifecycleObserversAdded = true;
    }

    /**
     * Keeps a copy made with the Intent copy constructor, so later changes to the activity's
     * intent do not affect the replay. A null intent clears any earlier copy.
     */
    private static void rememberColdStartIntent(Intent intent) {
        if (intent == null) {
            pendingColdStartIntent = null;
            return;
        }
        pendingColdStartIntent = new Intent(intent);
        XcentLog("Remember cold-start intent for MSDK replay: " + pendingColdStartIntent);
    }

    /**
     * Reads and clears the field before replaying, so the intent goes to MSDKPlatform at most
     * once. initialize calls this right after installing its full login observer.
     */
    private static void dispatchPendingColdStartIntent() {
        Intent intent = pendingColdStartIntent;
        if (intent == null) {
            return;
        }
        pendingColdStartIntent = null;
        XcentLog("Replay cold-start intent after MSDK observer ready: " + intent);
        MSDKPlatform.onNewIntent(intent);
    }

    /**
     * Installs a minimal observer from onCreate so results that arrive before initialize are not
     * lost. It stores BaseRet JSON for xcent/getLastBaseRet and logs a sanitized login result; it
     * does not complete any pending command. initialize later installs the full observer.
     */
    private static void registerEarlyMSDKWakeupObserver() {
        if (earlyMSDKWakeupObserverRegistered) {
            return;
        }
        earlyMSDKWakeupObserverRegistered = true;
        MSDKLogin.setLoginObserver(new MSDKLoginObserver() {
            @Override
            public void onBaseRetNotify(MSDKRet ret) {
                XcentLog("----- early onBaseRetNotify -----");
                XcentLog(ret.toString());
                lastBaseRetJson = msdkRetToJson(ret);
            }

            @Override
            public void onLoginRetNotify(MSDKLoginRet loginRet) {
                XcentLog("----- early onLoginRetNotify -----");
                XcentLog(buildMSDKLoginRetLog(loginRet));
            }
        });
    }

    /**
     * Must run before any handler. It records the activity and enable flag, starts CrashSight if
     * privacy is agreed, accepts cookies, installs observers, forwards onCreate, records the
     * launch deep link and intent, starts Gamelet init, and registers script handlers when
     * enabled.
     */
    public void onCreate(Bundle bundle, Activity context, boolean enable)
    {
        // Debug Flag
        debuggable = hasApplicationFlag(context, ApplicationInfo.FLAG_DEBUGGABLE);
        android.util.Log.d("SuperXcent Debug : ", debuggable ? "true" : "false");
        XcentLog("android.os.Build.MANUFACTURER: " + Cocos2dxPrivacy.getDeviceManufacturer());

        sContext = context;
        xcent_enable = enable;

        initCrashSight(context);

        CookieManager.getInstance().setAcceptCookie(true);

        registerLifecycleObservers();
        registerEarlyMSDKWakeupObserver();
        GCloudAppLifecycle.Instance.onCreate(context, bundle);

        Intent intent = context.getIntent();
        android.util.Log.d("XcentDeepLink", "onCreate -> intent :" + intent.getData());
        // setDeepLinkData reads sContext, so sContext must be assigned earlier in this method. The
        // intent is then kept so initialize can replay it to MSDKPlatform.
        setDeepLinkData(intent, false);
        rememberColdStartIntent(intent);
        
        // Initialize Gamelet SDK
        initGamelet();

        // Enable Xcent Interface
        if (xcent_enable) {
            setupXcentInterface();
        }
    }

    /**
     * Runs once, and only after privacy is agreed. It sets the version and server URL before
     * initCrashReport. The crash callback never hands back a null map, and it attaches a fixed
     * byte string as extra data.
     */
    private void initCrashSight(Activity context) {
        if (crashSightInitialized) {
            return;
        }
        if (!Cocos2dxPrivacy.isPrivacyAgreed()) {
            XcentLog("CrashSight Init skipped before privacy agreement");
            return;
        }

        XcentLog("CrashSight Init");
        String appVersion = Cocos2dxActivity.getenv("app.version.one", "1") + "."
                + Cocos2dxActivity.getenv("app.version.two", "0") + ".0."
                + Cocos2dxActivity.getenv("build.number", "0");
        CrashReport.setAppVersion(context.getApplicationContext(), appVersion);
        CrashReport.setServerUrl("https://android.crashsight.qq.com/pb/async");
        // CrashReport 초기화
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context.getApplicationContext());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Uses the base map when it has one and an empty map otherwise, so the reporter
                // always receives a non-null map.
                Map<String, String> map = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (map == null) {
                    map = new HashMap<String, String>();
                }
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
                return "CZN onCrashHandleStart2GetExtraDatas".getBytes();
            }
        });
        CrashReport.initCrashReport(context.getApplicationContext(), "YOUR_CRASHSIGHT_APP_ID", debuggable, strategy);
        crashSightInitialized = true;
    }

    /**
     * Instance teardown used by onDestroy. It is skipped unless the activity is finishing, and it
     * runs no follow-up.
     */
    void deinitGamelet() {
        deinitGamelet("deinitGamelet", true, null);
    }

    /**
     * Tears Gamelet down without requiring the activity to be finishing, then posts a fresh init
     * from afterDeinit. The re-init therefore runs in a later main-loop turn, after close and
     * deinitialize have finished or been skipped.
     */
    public static void restartGameletForContentRestart() {
        deinitGamelet("content_restart", false, new Runnable() {
            @Override
            public void run() {
                initGameletOnMainThread("content_restart");
            }
        });
    }
    
    public void onDestroy()
    {
        // Gamelet teardown is only posted here and runs later on the main thread;
        // GCloudAppLifecycle.onDestroy is forwarded immediately when enabled.
        deinitGamelet();
        
        if (xcent_enable) {
            GCloudAppLifecycle.Instance.onDestroy();
        }
    }

    public void onRestart()
    {
        if (xcent_enable) {
            GCloudAppLifecycle.Instance.onRestart();
        }
    }

    public void onStart()
    {
        if (xcent_enable) {
            GCloudAppLifecycle.Instance.onStart();
        }
    }

    /**
     * Besides forwarding onResume, it arms timeouts for callbacks that may never arrive. A pending
     * WeChat login that is still the same LoginCmd object after 5000 ms is force-cancelled;
     * comparing identity means a newer login started in the meantime is left alone.
     */
    public void onResume()
    {
        if (xcent_enable) {
            GCloudAppLifecycle.Instance.onResume();
        }

        final LoginCmd cmd = pendingLoginCmd;
        if (cmd != null && isWeChatLoginCommand(cmd.cmd)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (pendingLoginCmd == cmd) {
                    XcentLog("wechat resp missing after resume grace, force cancel qid=" + cmd.qid);
                    forceCancelWechatCmd(cmd);
                }
            }, WECHAT_LOGIN_RESUME_CANCEL_GRACE_MS);
        }

        // Each purchase qid still pending 3000 ms after this resume is answered with return_code 2
        // and the Midas API is released. remove returning true means the purchase callback has not
        // removed the qid yet. Every resume schedules its own timers over a snapshot of the qids.
        ArrayList<Long> qids = new ArrayList<>(pendingPurchaseQids);
        for (Long qid : qids) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (pendingPurchaseQids.remove(qid)) {
                    XcentLog("purchase callback missing after resume, force cancel qid=" + qid);
                    ExternalInterface.onInvocationResult(qid, "xcent/startPurchase",
                            "{\"return_code\":2,\"return_message\":\"purchase_callback_missing_after_resume\"}");
                    releaseMidasPayApi("missing callback after resume qid=" + qid);
                }
            }, MIDAS_PURCHASE_RESUME_CANCEL_GRACE_MS);
        }
    }

    /**
     * Re-checks identity so a timer firing after the command completed or was replaced does
     * nothing. The reply has the same shape as a cancelled login: retCode 2 with cancelled set to
     * true.
     */
    private void forceCancelWechatCmd(LoginCmd cmd) {
        if (pendingLoginCmd != cmd) {
            XcentLog("skip stale wechat force cancel qid=" + cmd.qid);
            return;
        }
        pendingLoginCmd = null;
        JSONObject retJson = new JSONObject();
        try {
            retJson.put("res", "ok");
            retJson.put("retCode", 2);
            retJson.put("retMsg", "wechat process killed before response");
            retJson.put("channel", "wechat");
            retJson.put("cancelled", true);
        } catch (JSONException e) {
            XcentLog("forceCancelWechatCmd json failed: " + e.getMessage());
        }
        ExternalInterface.onInvocationResult(cmd.qid, cmd.cmd, retJson.toString());
    }

    public void onPause()
    {
        if (xcent_enable) {
            GCloudAppLifecycle.Instance.onPause();
        }
    }

    public void onStop()
    {
        if (xcent_enable) {
            GCloudAppLifecycle.Instance.onStop();
        }
    }

    /**
     * Only the enable argument decides forwarding here, not xcent_enable. The deep link is saved,
     * and it is handled right away only if the lobby is already ready.
     */
    public void onNewIntent(Activity context, Intent intent, boolean enable)
    {
        android.util.Log.d("SuperXcent", "onNewIntent: " + intent.toString() + " enable: " + enable);
        if (enable) {
            GCloudAppLifecycle.Instance.onNewIntent(intent);
            MSDKPlatform.onNewIntent(intent);
            setDeepLinkData(intent, true);
        }
    }

    /**
     * Activity results are forwarded to GCloudAppLifecycle and then MSDKPlatform, and only when
     * enabled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (xcent_enable) {
            GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, data);
            MSDKPlatform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (xcent_enable) {
            GCloudAppLifecycle.Instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
            MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Answers xcent/initialize. Without privacy agreement it replies "privacy_not_agreed" and does
     * nothing else. Otherwise it starts TDataMaster, queues a user-agent fetch, and initializes
     * MSDK; on failure it replies "err" and returns before the login observer is installed. On
     * success it sets device info, channel flags and the full login observer, replays the
     * cold-start intent, and replies with the installed apps and flags.
     */
    public void initialize(long qid) {
        if (!Cocos2dxPrivacy.isPrivacyAgreed()) {
            ExternalInterface.onInvocationResult(qid, "xcent/initialize",
                    String.format("{\"res\":%s}", "\"privacy_not_agreed\""));
            return;
        }

        // Captured once so the posted user-agent fetch and the MSDK init use the same activity.
        final Activity context = sContext;

        TDataMaster.getInstance().initialize();
        TDataMaster.getInstance().enableDeviceInfo(true);
        TDataMaster.getInstance().enableReport(true);

        // 캐시 미리 채우기 — login 성공 전에 호출되어도 빈 값 send 안 하도록.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    // The fetch runs on the main thread through this post. A null or empty result
                    // leaves the cache as it was, and any throw is only logged.
                    String ua = WebSettings.getDefaultUserAgent(context);
                    if (ua != null && !ua.isEmpty()) {
                        sCachedWebViewUserAgent = ua;
                        TDataMaster.getInstance().setDeviceInfo("UserAgent", ua);
                        XcentLog(String.format("[XcentTDM] setDeviceInfo(UserAgent) length=%d",
                                ua.length()));
                    } else {
                        XcentLog("[XcentTDM] WebView UA empty");
                    }
                } catch (Throwable t) {
                    XcentLog("[XcentTDM] WebView UA fetch error: " + t.getMessage());
                }
            }
        });

        if (!MSDKPlatform.initialize(context)) {
            XcentLog("MSDKPlatform initialize failed");
            ExternalInterface.onInvocationResult(qid, "xcent/initialize",
                    String.format("{\"res\":%s}", "\"err\""));
            return;
        }

        XcentLog("MSDKPlatform initialize successes");
        
        // Device model, manufacturer and brand are passed to MSDK as one JSON string after
        // allowing sensitive collection. A JSON failure only skips setSensitiveInfo.
        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        try {
            JSONObject json = new JSONObject();
            json.put("Model", Cocos2dxPrivacy.getDeviceModel());
            json.put("Manufacturer", Cocos2dxPrivacy.getDeviceManufacturer());
            json.put("Brand", Cocos2dxPrivacy.getDeviceBrand());
            MSDKSensitive.setSensitiveInfo(json.toString());
            XcentLog("setSensitiveInfo: " + json.toString());
        } catch (JSONException e) {
            XcentLog("setSensitiveInfo failed: " + e.getMessage());
        }

        // The external-channel decision is written to env by applyExternalChannelFeatureFlags and
        // echoed in this call's reply as three fields that all carry the same boolean.
        String configChannelId = getConfigChannelId();
        boolean externalChannelEnabled = isExternalChannelPackage(configChannelId);
        applyExternalChannelFeatureFlags(configChannelId, externalChannelEnabled);
        XcentLog(String.format(
                "[XcentExternalChannel][AOS] config_channel_id=%s external_channel_enabled=%s configured_ids=%s force=%s",
                configChannelId,
                externalChannelEnabled,
                Cocos2dxActivity.getenv("xcent.external_channel.channel_ids", ""),
                Cocos2dxActivity.getenv("xcent.external_channel.force", "")
        ));

        // The TGPA ChannelID comes from env, not from MSDK, and is empty when unset.
        String tgpaChannelID = Cocos2dxActivity.getenv("xcent.dolphin.channelId", "");
        TGPAInterface.getInstance().UpdateGameInfo("ChannelID", tgpaChannelID);
        XcentLog("TGPA ChannelID: " + tgpaChannelID);

        // Initialize Login Observer at start time.
        MSDKLogin.setLoginObserver(new MSDKLoginObserver() {
            @Override
            public void onBaseRetNotify(MSDKRet ret) {
                XcentLog("----- onBaseRetNotify -----");
                XcentLog(ret.toString());
                if (pendingLoginCmd != null && isExternalLoginAuthCommand(pendingLoginCmd.cmd)) {
                    XcentLog(String.format(
                            "Keep pending external login on BaseRet retCode=%d methodNameID=%d while waiting for %s",
                            ret.retCode,
                            ret.methodNameID,
                            pendingLoginCmd.cmd));
                    return;
                }
                String baseRetJson = msdkRetToJson(ret);
                lastBaseRetJson = baseRetJson;
                ExternalInterface.runCustomEvent("receiveMSDKRet", baseRetJson);

                if (pendingLoginCmd != null) {
                    LoginCmd cmd = pendingLoginCmd;
                    // The write-off flag is computed before the reply is sent, and the payload is
                    // cleared together with the pending command afterward. The event itself is
                    // sent only for a logout started with a write-off payload.
                    boolean asyncWriteOffLogout = "xcent/logout".equals(cmd.cmd) && pendingWriteOffLogoutPayload != null;
                    String sourcePayload = pendingWriteOffLogoutPayload;
                    JSONObject retJson = new JSONObject();
                    try {
                        retJson.put("res", "ok");
                        retJson.put("retCode", ret.retCode);
                    }
                    catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    
                    ExternalInterface.onInvocationResult(cmd.qid, cmd.cmd, retJson.toString());

                    if (asyncWriteOffLogout) {
                        dispatchWriteOffLogoutEvent(ret, sourcePayload);
                    }
                    
                    pendingWriteOffLogoutPayload = null;
                    pendingLoginCmd = null;
                } 
            }

            @Override
            public void onLoginRetNotify(MSDKLoginRet loginRet) {
                XcentLog("----- onLoginRetNotify -----");
                XcentLog(String.format("[Login] methodNameID=%d channel=%s retCode=%d retMsg=%s",
                        loginRet.methodNameID, loginRet.channel, loginRet.retCode, loginRet.retMsg));

                if (loginRet.methodNameID == 138 && loginRet.retCode != 0) {
                    MSDKLogin.logout("", "", false);
                    ExternalInterface.runCustomEvent("msdkHopeLogOut", loginRet.toString());
                    return;
                }

                XcentLog(buildMSDKLoginRetLog(loginRet));
                // Runs before the stale-callback filter, so a pending switchAccount is completed
                // even when a login command is also waiting.
                SuperXcent.this.onLoginRetEvent(loginRet);

                final LoginCmd cmd = pendingLoginCmd;
                // Each check passes every command of the other kind, so this rejects only QQ
                // callbacks that fail the QQ criteria and WeChat callbacks that fail the WeChat
                // criteria. For example, with loginQQ pending, a methodNameID 112 callback on
                // channel "WeChat" with channelID 1 is ignored and the command stays pending.
                if (cmd != null
                        && (!shouldHandleQQLoginCallback(cmd, loginRet)
                        || !shouldHandleWeChatLoginCallback(cmd, loginRet)))
                {
                    XcentLog(String.format(
                            "Ignore stale/irrelevant login callback methodNameID=%d channel=%s channelID=%d retCode=%d while waiting for %s",
                            loginRet.methodNameID,
                            loginRet.channel,
                            loginRet.channelID,
                            loginRet.retCode,
                            cmd.cmd));
                    return;
                }

                // Past the filter, these env updates and initSession run even when no command is
                // pending, so every accepted login result refreshes XID, OAID, session
                // credentials, login channel, user agent and network info.
                String xid = TGPAInterface.getInstance().getDataFromTGPA("XID", "");
                String oaid = TGPAInterface.getInstance().getDataFromTGPA("OAID", "");
                Cocos2dxActivity.setenv("xcent.xid", xid);
                Cocos2dxActivity.setenv("xcent.oaid", oaid);

                initSession();

                String resolvedLoginChannelId = resolveLoginChannelValue(loginRet.channel, loginRet.channelID);
                Cocos2dxActivity.setenv("xcent.login_channelid", resolvedLoginChannelId);

                String cachedUA = (sCachedWebViewUserAgent != null) ? sCachedWebViewUserAgent : "";
                Cocos2dxActivity.setenv("xcent.user_agent", cachedUA);
                XcentLog(String.format("[XcentTDM] cached WebView UserAgent length=%d", cachedUA.length()));

                syncXcentMobileNetworkInfo(sContext);

                XcentLog(String.format("[XcentLoginChannel][AOS] channel=%s channelID=%d resolved_login_channel=%s",
                    String.valueOf(loginRet.channel),
                    loginRet.channelID,
                    resolvedLoginChannelId));

                if (pendingLoginCmd != null) {
                    // A retCode of 20 leaves the command pending for a later callback, and nothing
                    // is replied yet.
                    if (loginRet.retCode == 20) {
                        return;
                    }

                    final LoginCmd currentCmd = pendingLoginCmd;
                    JSONObject retJson = new JSONObject();
                    // cancelled is true only for a QQ or WeChat command whose matching callback
                    // has retCode 2; autoLogin results are never flagged as cancelled.
                    boolean cancelled = isQQLoginCancelled(currentCmd, loginRet) || isWeChatLoginCancelled(currentCmd, loginRet);
                    try {
                        retJson.put("res", "ok");
                        retJson.put("retCode", loginRet.retCode);
                        retJson.put("retMsg", loginRet.retMsg);
                        retJson.put("openID", loginRet.openID);
                        retJson.put("token", loginRet.token);
                        retJson.put("channelID", loginRet.channelID);
                        retJson.put("channel", loginRet.channel);
                        retJson.put("methodNameID", loginRet.methodNameID);
                        retJson.put("realNameAuth", loginRet.realNameAuth);
                        retJson.put("openKey", SuperXcent.this.openKey);
                        retJson.put("pf", loginRet.pf);
                        retJson.put("pfKey", loginRet.pfKey);
                        retJson.put("cancelled", cancelled);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    String appVersion = null;
                    try {
                        appVersion = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        android.util.Log.e("AppVersion", "Package name not found", e);
                        appVersion = "0.0.0.0";
                    }
                    
                    // Only a successful login with a non-empty openID registers push, opens
                    // Gamelet and sends the device bind. Failed logins still reach the reply and
                    // the post-login reporting below.
                    if (loginRet.retCode == 0 && !loginRet.openID.isEmpty()) {
                        IMPushBridge.registerForLoggedInUser(loginRet.openID);
                        // All three values follow the channel name first and then channelID, with
                        // QQ as the fallback. For channel "WeChat" and channelID 1, they give the
                        // WeChat game app id, area "1" unless xcent.area_id overrides it, and
                        // account type "wx".
                        final String resolvedAppId = getGameAppIdForLoginChannel(loginRet.channel, loginRet.channelID);
                        final String resolvedAreaId = getXcentAreaIdForLoginChannel(String.valueOf(loginRet.channel).toLowerCase(), loginRet.channelID);
                        final String resolvedAccountType = getAccountType(String.valueOf(loginRet.channel).toLowerCase(), loginRet.channelID);
                        logGameAppIdSelection("login_success", loginRet.channel, loginRet.channelID, resolvedAppId);

                        JSONObject gameletOpenJson = new JSONObject();
                        // Gamelet open parameters: sPartition carries channelID as a string,
                        // sRoleId is empty, and both platform ids are fixed to "1".
                        try {
                            gameletOpenJson.put("sOpenId", loginRet.openID);
                            gameletOpenJson.put("sAppId", resolvedAppId);
                            gameletOpenJson.put("sRoleId", "");
                            gameletOpenJson.put("sPlatID", "1");
                            gameletOpenJson.put("sServerPlatID", "1");
                            gameletOpenJson.put("sAccountType", resolvedAccountType);
                            gameletOpenJson.put("sArea", resolvedAreaId);
                            gameletOpenJson.put("sPartition", String.valueOf(loginRet.channelID));
                            gameletOpenJson.put("sAccessToken", loginRet.token);
                            gameletOpenJson.put("sGameVer", appVersion);
                            gameletOpenJson.put("sServiceType", "czn");
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }

                        EGameletEnvironment gameletEnvironment = getXcentGameletEnvironment();
                        XcentLog(String.format("[XcentGameAppId][AOS] GameletOpen channel=%s channelID=%d sAppId=%s sAccountType=%s sArea=%s open_type=%s gameVer=%s",
                                String.valueOf(loginRet.channel),
                                loginRet.channelID,
                                resolvedAppId,
                                resolvedAccountType,
                                resolvedAreaId,
                                gameletEnvironment.name(),
                                appVersion));

                        // A nonzero open result is only logged; the login reply is still sent as a
                        // success.
                        int initRet = GameletAPI.open(gameletEnvironment, gameletOpenJson.toString());
                        if (initRet != 0) {
                            XcentLog("Error: GameletAPI.open " + initRet);
                        } else {
                            XcentLog("GameletAPI.open Success");
                        }

                        // TDataMasterDeviceBindData
                        Map <String, String> map = new HashMap <String, String>();
                        // roleid, subversion and gopenid are sent empty; platid carries the
                        // channel name, not the numeric id.
                        map.put("openid", loginRet.openID);
                        map.put("roleid", "");
                        map.put("areaid", resolvedAreaId);
                        map.put("appid", resolvedAppId);
                        map.put("platid", loginRet.channel);
                        map.put("mainversion", appVersion);
                        map.put("subversion", "");
                        map.put("gopenid", "");

                        XcentLog(String.format(
                            "[XcentGameAppId][AOS] DeviceBind channel=%s channelID=%d appid=%s areaid=%s mainversion=%s",
                            String.valueOf(loginRet.channel),
                            loginRet.channelID,
                            resolvedAppId,
                            resolvedAreaId,
                            appVersion
                        ));

                        TGPAInterface.getInstance().UpdateGameInfo("DeviceBind", map);
                    }

                    // These run for every completed login, successful or not, so a failed login
                    // passes its openID, possibly empty, to GPM, CrashReport and TGPA. The pending
                    // command is cleared only after the reply and reporting.
                    GPMInterface.getInstance().setOpenId(loginRet.openID);

                    ExternalInterface.onInvocationResult(currentCmd.qid, currentCmd.cmd, retJson.toString());

                    CrashReport.setUserId(loginRet.openID);

                    TGPAInterface.getInstance().UpdateGameInfo(1, appVersion);
                    TGPAInterface.getInstance().UpdateGameInfo("OpenID", loginRet.openID);

                    // report PreDownload stats (one-time after login)
                    reportPredownloadStats();

                    pendingLoginCmd = null;
                }
                else {
                    XcentLog("Error: PendingEmpty-onLoginRetNotify");
                }
            }
        });
        // Runs only after the full observer is installed, so results triggered by the replayed
        // intent reach the handler that completes commands.
        dispatchPendingColdStartIntent();

        // Installed-app checks are reported to script so it can choose between app and QR login.
        boolean installedQQ = MSDKTools.isAppInstalled("com.tencent.mobileqq");
        boolean installedWeChat = MSDKTools.isAppInstalled("com.tencent.mm");
        JSONObject retJson = new JSONObject();
        try {
            retJson.put("res", "ok");
            retJson.put("installed_qq", installedQQ);
            retJson.put("installed_wechat", installedWeChat);
            retJson.put("config_channel_id", configChannelId);
            retJson.put("external_channel_enabled", externalChannelEnabled);
            retJson.put("feature_off_privilege", externalChannelEnabled);
            retJson.put("feature_off_platform_community", externalChannelEnabled);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }
        ExternalInterface.onInvocationResult(qid, "xcent/initialize", retJson.toString());

        // MSDK WebView 초기화
        MSDKWebViewInterface.Init();
    }

    /**
     * Sends predownload stats only when the ready flag is "1", then sets it to "0", so each ready
     * signal is reported once. OpenPatch is "1" exactly when the stored error code is "0", and
     * FindPatchfile repeats the enable flag.
     */
    private void reportPredownloadStats() {
        boolean ready = "1".equals(Cocos2dxActivity.getenv("xcent.tgpa.pd.ready", "0"));
        if (!ready) {
            return;
        }
        HashMap <String, String> pdMap = new HashMap <String, String>();
        pdMap.put("BusinessID", "YOUR_TGPA_BUSINESS_ID");
        pdMap.put("EnablePredownload", Cocos2dxActivity.getenv("xcent.tgpa.pd.enable", "0"));
        pdMap.put("ErrCode", Cocos2dxActivity.getenv("xcent.tgpa.pd.errcode", "0"));
        pdMap.put("ErrStage", "99");
        pdMap.put("ExtractFilecount", "1");
        pdMap.put("FindPatchfile", Cocos2dxActivity.getenv("xcent.tgpa.pd.enable", "0"));
        pdMap.put("OpenPatch", "0".equals(Cocos2dxActivity.getenv("xcent.tgpa.pd.errcode", "0")) ? "1" : "0");
        pdMap.put("Patchfile", "");
        pdMap.put("PatchfileMd5", "");
        pdMap.put("PredownloadType", "1");
        pdMap.put("PatchMatchMd5", "1");
        pdMap.put("sdcard", Cocos2dxActivity.getenv("xcent.tgpa.pd.sdcard", ""));
        TGPAInterface.getInstance().UpdateGameInfo("PreDownload", pdMap);
        Cocos2dxActivity.setenv("xcent.tgpa.pd.ready", "0");
        XcentLog("TGPA PreDownload stats reported");
    }

    /**
     * Completes a pending switchAccount when any login result with methodNameID 112 arrives,
     * replying with the full login JSON and clearing the stored BaseRet. When no switch is
     * pending, the result is only logged.
     */
    void onLoginRetEvent(MSDKLoginRet loginRet) {
        android.util.Log.d("MSDKLogin", "onLoginRetEvent: loginRet.methodNameID" + loginRet.methodNameID);
        if (loginRet.methodNameID == 112) {
            if (switch_account_qid != -1) {
                lastBaseRetJson = null;
                ExternalInterface.onInvocationResult(switch_account_qid,
                    "xcent/switchAccount", msdkLoginRetToJson(loginRet));
                switch_account_qid = -1;
            } else {
                android.util.Log.d("MSDKLogin", "[onLoginRetEvent] switchAccount failed");
            }
        }
    }

    // Deep Link

    private static Uri deepLinkUri = null;

    /**
     * A URI whose host is outside the deep-link domain is ignored entirely. An intent with no data
     * still calls parseXcentLink, which then works on any URI kept from an earlier intent.
     */
    public final void setDeepLinkData(Intent intent, boolean isNewIntent) {
        if (intent == null)
            return ;

        Uri uri = intent.getData();
        if (uri != null) {
            // Check game deep link host
            if (!isHostInDomain(uri.getHost(), "deeplink.example")) {
                // not a game deep link
                return ;
            }

            deepLinkUri = uri;
            android.util.Log.d("XcentDeepLink", "setDeepLinkData -> uri : " + deepLinkUri.toString());
        }

        parseXcentLink(sContext, isNewIntent);
    }

    /**
     * Saves the query part of the stored deep link under "url" in the "deeplink" preferences and
     * clears the stored URI so it is not processed twice.
     */
    public final void parseXcentLink(Activity context, boolean isNewIntent) {
        if (context != null) {
            Uri uri = deepLinkUri;
            if (uri == null) {
                android.util.Log.d("XcentDeepLink", "DeepLinkUrl is null");
                return ;
            }

            String authority = uri.getAuthority();
            if (authority == null) {
                android.util.Log.d("XcentDeepLink", "authority is null");
                return ;
            }

            String path = uri.toString().substring(uri.toString().indexOf("?") + 1);
            if (path == null) {
                android.util.Log.d("XcentDeepLink", "path is null");
                return ;
            }

            android.util.Log.d("XcentDeepLink", "parseXcentLink : path(\"" + path + "\")");
            
            deepLinkUri = null;
            SharedPreferences preferences = sContext.getSharedPreferences("deeplink", Context.MODE_PRIVATE);
            preferences.edit().putString("url", path).apply();

            // A cold-start link waits until setLobbyReady reads it; a link from a new intent is
            // handled at once only when the lobby is already ready.
            if (isNewIntent && lobby_ready) {
                handleDeepLink();
            }
        }
    }

    // Login
    long switch_account_qid = -1;
    /**
     * Midas purchase qids still waiting for their callback. startPurchase rejects new purchases
     * while it is non-empty, and onResume arms timeouts for its entries.
     */
    private final Set<Long> pendingPurchaseQids = ConcurrentHashMap.newKeySet();

    /**
     * At most 1, because only one login command is held at a time.
     */
    private int pendingLoginCommandCount() {
        int count = 0;
        if (pendingLoginCmd != null) {
            count += 1;
        }
        return count;
    }

    private boolean hasPendingAuthCommand() {
        return pendingLoginCommandCount() > 0 || switch_account_qid != -1;
    }

    /**
     * Enforces one auth operation at a time and returns true after replying. For example, loginQQ
     * during a switch gets {"res":"error","retCode":-9001,"retMsg":"auth
     * pending","cmd":"xcent/loginQQ","pendingLoginCount":0,"switchPending":true}.
     */
    private boolean rejectAuthIfPending(long qid, String cmd) {
        if (!hasPendingAuthCommand()) {
            return false;
        }

        JSONObject retJson = new JSONObject();
        try {
            retJson.put("res", "error");
            retJson.put("retCode", XCENT_AUTH_PENDING_RETCODE);
            retJson.put("retMsg", "auth pending");
            retJson.put("cmd", cmd);
            retJson.put("pendingLoginCount", pendingLoginCommandCount());
            retJson.put("switchPending", switch_account_qid != -1);
        } catch (JSONException e) {
            XcentLog("rejectAuthIfPending json failed: " + e.getMessage());
        }

        XcentLog(String.format("Reject duplicate auth cmd=%s qid=%d pendingLoginCount=%d switchPending=%s",
                cmd, qid, pendingLoginCommandCount(), switch_account_qid != -1));
        ExternalInterface.onInvocationResult(qid, cmd, retJson.toString());
        return true;
    }

    /**
     * Drops the pending login command and switch without replying to their qids, along with any
     * write-off payload and the stored BaseRet. It returns how many of the two were cleared, from
     * 0 to 2. Later MSDK callbacks then find nothing pending.
     */
    private int clearPendingAuthCommands(String reason) {
        int cleared = 0;
        if (pendingLoginCmd != null) {
            LoginCmd cmd = pendingLoginCmd;
            pendingLoginCmd = null;
            if ("xcent/logout".equals(cmd.cmd) && pendingWriteOffLogoutPayload != null) {
                XcentLog("Clear pending write-off logout payload reason=" + reason);
                pendingWriteOffLogoutPayload = null;
            }
            cleared += 1;
            XcentLog(String.format("Clear pending auth cmd=%s qid=%d reason=%s", cmd.cmd, cmd.qid, reason));
        }
        if (switch_account_qid != -1) {
            long qid = switch_account_qid;
            switch_account_qid = -1;
            cleared += 1;
            XcentLog(String.format("Clear pending switchAccount qid=%d reason=%s", qid, reason));
        }
        lastBaseRetJson = null;
        return cleared;
    }

    /**
     * Only the cancel request itself gets a reply; the requests it dropped never receive one.
     */
    private void cancelPendingLogin(long qid) {
        int cleared = clearPendingAuthCommands("js cancelPendingLogin");
        JSONObject retJson = new JSONObject();
        try {
            retJson.put("res", "ok");
            retJson.put("retCode", 0);
            retJson.put("cleared", cleared);
        } catch (JSONException e) {
            XcentLog("cancelPendingLogin json failed: " + e.getMessage());
        }
        ExternalInterface.onInvocationResult(qid, "xcent/cancelPendingLogin", retJson.toString());
    }

    public void loginAuto(long qid) {
        XcentLog("loginAuto -> " + qid);
        if (rejectAuthIfPending(qid, "xcent/loginAuto")) {
            return;
        }
        // The result comes through the login observer: onBaseRetNotify or onLoginRetNotify
        // completes and clears this command.
        pendingLoginCmd = new LoginCmd(qid, "xcent/loginAuto");
        MSDKLogin.autoLogin();
    }

    /**
     * Channel ids 2 and 1 are matched against both numeric channelIDs and channel strings. The two
     * grace periods set how long onResume waits before cancelling a login or purchase that got no
     * callback.
     */
    private static final int XCENT_QQ_CHANNEL_ID = 2;
    private static final int XCENT_WECHAT_CHANNEL_ID = 1;
    private static final int XCENT_FRIEND_REQ_IMG = 10002;
    private static final int XCENT_FRIEND_REQ_INVITE = 10003;
    private static final long WECHAT_LOGIN_RESUME_CANCEL_GRACE_MS = 5000L;
    private static final long MIDAS_PURCHASE_RESUME_CANCEL_GRACE_MS = 3000L;
    private static final String XCENT_WECHAT_GAME_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String XCENT_QQ_GAME_APP_ID = "YOUR_QQ_APP_ID";

    private boolean isQQLoginCommand(String cmdName) {
        return "xcent/loginQQ".equals(cmdName) || "xcent/loginQQbyQR".equals(cmdName);
    }

    /**
     * Accepts "qq" in any case with surrounding spaces, or the string "2". For example, " QQ " and
     * "2" match, while "qqplus" does not.
     */
    private boolean isQQChannel(String channel) {
        if (channel == null) {
            return false;
        }
        String normalized = channel.trim().toLowerCase(Locale.ROOT);
        return "qq".equals(normalized) || String.valueOf(XCENT_QQ_CHANNEL_ID).equals(normalized);
    }

    private boolean isQQChannelId(int channelID) {
        return channelID == XCENT_QQ_CHANNEL_ID;
    }

    /**
     * Non-QQ commands always pass. For a QQ command, only a callback with methodNameID 112 whose
     * channel is unspecified, named QQ, or has channelID 2 is handled; anything else is treated as
     * stale.
     */
    private boolean shouldHandleQQLoginCallback(LoginCmd cmd, MSDKLoginRet loginRet) {
        if (!isQQLoginCommand(cmd.cmd)) {
            return true;
        }
        return loginRet.methodNameID == 112
                && (isUnspecifiedLoginChannel(loginRet.channel, loginRet.channelID) || isQQChannel(loginRet.channel) || isQQChannelId(loginRet.channelID));
    }

    /**
     * A QQ command counts as cancelled only when the callback passes the QQ filter and has retCode
     * 2.
     */
    private boolean isQQLoginCancelled(LoginCmd cmd, MSDKLoginRet loginRet) {
        return shouldHandleQQLoginCallback(cmd, loginRet) && loginRet.retCode == 2;
    }

    private static int safeStringLength(String value) {
        return value == null ? 0 : value.length();
    }

    /**
     * Logs the lengths of openID, token, pf, pfKey and extraJson instead of their values, so
     * credentials stay out of the log.
     */
    private static String buildMSDKLoginRetLog(MSDKLoginRet loginRet) {
        JSONObject logJson = new JSONObject();
        try {
            logJson.put("retCode", loginRet.retCode);
            logJson.put("retMsg", loginRet.retMsg);
            logJson.put("methodNameID", loginRet.methodNameID);
            logJson.put("channel", loginRet.channel);
            logJson.put("channelID", loginRet.channelID);
            logJson.put("realNameAuth", loginRet.realNameAuth);
            logJson.put("openIDLength", safeStringLength(loginRet.openID));
            logJson.put("tokenLength", safeStringLength(loginRet.token));
            logJson.put("pfLength", safeStringLength(loginRet.pf));
            logJson.put("pfKeyLength", safeStringLength(loginRet.pfKey));
            logJson.put("extraJsonLength", safeStringLength(loginRet.extraJson));
        } catch (JSONException e) {
            return "MSDKLoginRet(sanitized) json failed: " + e.getMessage();
        }
        return "MSDKLoginRet(sanitized)=" + logJson.toString();
    }

    /**
     * Keeps only retCode, methodNameID and extraJson. A JSON failure is logged and returns
     * whatever fields were already added.
     */
    private static String msdkRetToJson(MSDKRet msdkRet) {
        JSONObject json = new JSONObject();
        try {
            json.put("retCode", msdkRet.retCode);
            json.put("methodNameID", msdkRet.methodNameID);
            json.put("extraJson", msdkRet.extraJson);
        } catch (JSONException e) {
            XcentLog("msdkRetToJson failed: " + e.getMessage());
        }
        return json.toString();
    }

    /**
     * Full login JSON for the switchAccount reply. openKey is filled with the token, matching how
     * initSession sets openKey.
     */
    private static String msdkLoginRetToJson(MSDKLoginRet loginRet) {
        JSONObject json = new JSONObject();
        try {
            json.put("res", "ok");
            json.put("retCode", loginRet.retCode);
            json.put("retMsg", loginRet.retMsg);
            json.put("methodNameID", loginRet.methodNameID);
            json.put("openID", loginRet.openID);
            json.put("token", loginRet.token);
            json.put("openKey", loginRet.token);
            json.put("channel", loginRet.channel);
            json.put("channelID", loginRet.channelID);
            json.put("realNameAuth", loginRet.realNameAuth);
            json.put("pf", loginRet.pf);
            json.put("pfKey", loginRet.pfKey);
            json.put("extraJson", loginRet.extraJson);
        } catch (JSONException e) {
            XcentLog("msdkLoginRetToJson failed: " + e.getMessage());
        }
        return json.toString();
    }

    private boolean isWeChatLoginCommand(String cmdName) {
        return "xcent/loginWechat".equals(cmdName) || "xcent/loginWechatbyQR".equals(cmdName);
    }

    private boolean isWeChatChannel(String channel) {
        if (channel == null) {
            return false;
        }
        String normalized = channel.trim().toLowerCase(Locale.ROOT);
        return "wechat".equals(normalized) || String.valueOf(XCENT_WECHAT_CHANNEL_ID).equals(normalized);
    }

    private boolean isWeChatChannelId(int channelID) {
        return channelID == XCENT_WECHAT_CHANNEL_ID;
    }

    /**
     * True for the four QQ and WeChat login commands; their pending state makes onBaseRetNotify
     * skip BaseRet results.
     */
    private boolean isExternalLoginAuthCommand(String cmdName) {
        return isQQLoginCommand(cmdName) || isWeChatLoginCommand(cmdName);
    }

    /**
     * True only when the channel is null or blank and channelID is 0 or negative. The login
     * filters accept such callbacks for either channel.
     */
    private boolean isUnspecifiedLoginChannel(String channel, int channelID) {
        return (channel == null || channel.trim().isEmpty()) && channelID <= 0;
    }

    private String trimAreaId(String value) {
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    /**
     * The default area is "1" for WeChat and "2" otherwise. An empty xcent.area_id gives the
     * default, and a value with no comma applies to every channel. A comma list is read as
     * name,value pairs: "wechat,11,qq,22" gives "22" for qq, while channel "guest" finds no pair
     * and gets "2". An odd trailing name is ignored.
     */
    private String getXcentAreaIdForLoginChannel(String normalizedChannel, int channelID) {
        String defaultAreaId;
        String canonicalChannel;
        if (isWeChatChannel(normalizedChannel) || isWeChatChannelId(channelID)) {
            canonicalChannel = "wechat";
            defaultAreaId = "1";
        } else if (isQQChannel(normalizedChannel) || isQQChannelId(channelID)) {
            canonicalChannel = "qq";
            defaultAreaId = "2";
        } else {
            canonicalChannel = trimAreaId(normalizedChannel).toLowerCase(Locale.ROOT);
            defaultAreaId = "2";
        }

        String rawAreaId = trimAreaId(Cocos2dxActivity.getenv("xcent.area_id", ""));
        if (TextUtils.isEmpty(rawAreaId)) {
            return defaultAreaId;
        }

        if (!rawAreaId.contains(",")) {
            return rawAreaId;
        }

        String[] parts = rawAreaId.split(",", -1);
        for (int i = 0; i + 1 < parts.length; i += 2) {
            String key = trimAreaId(parts[i]).toLowerCase(Locale.ROOT);
            String value = trimAreaId(parts[i + 1]);
            if (!TextUtils.isEmpty(key) && key.equals(canonicalChannel) && !TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return defaultAreaId;
    }

    /**
     * Accepts "1", or "true" and "yes" in any case; anything else, including unset, means the
     * product environment.
     */
    private static boolean isXcentGameletSandboxEnabled() {
        String raw = Cocos2dxActivity.getenv("xcent.gamelet.sandbox", "0");
        return "1".equals(raw) || "true".equalsIgnoreCase(raw) || "yes".equalsIgnoreCase(raw);
    }

    private static EGameletEnvironment getXcentGameletEnvironment() {
        return isXcentGameletSandboxEnabled()
                ? EGameletEnvironment.Test
                : EGameletEnvironment.Product;
    }

    /**
     * A positive channelID wins. Otherwise the channel name maps to 1 for WeChat or 2 for QQ, and
     * anything else gives an empty string. For example, channel "WeChat" with channelID 0 gives
     * "1".
     */
    private String resolveLoginChannelValue(String channel, int channelID) {
        if (channelID > 0) {
            return String.valueOf(channelID);
        }
        if (isWeChatChannel(channel)) {
            return String.valueOf(XCENT_WECHAT_CHANNEL_ID);
        }
        if (isQQChannel(channel)) {
            return String.valueOf(XCENT_QQ_CHANNEL_ID);
        }
        return "";
    }

    /** SIM operator name, empty when unavailable. */
    private static String getXcentTelecomOperator(Context ctx) {
        if (ctx == null) return "";
        // Any Throwable from the telephony lookup is logged and yields an empty string.
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return "";
            String name = tm.getSimOperatorName();
            return name != null ? name : "";
        } catch (Throwable t) {
            XcentLog("[XcentMobileInfo] getTelecomOperator error: " + t.getMessage());
            return "";
        }
    }

    /**
     * Reports only "WiFi" or "Cellular" for the active network, checking Wi-Fi first. Any other
     * transport, no active network, or a failed lookup gives an empty string.
     */
    private static String getXcentNetworkType(Context ctx) {
        if (ctx == null) return "";
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return "";
            Network net = cm.getActiveNetwork();
            if (net == null) return "";
            NetworkCapabilities caps = cm.getNetworkCapabilities(net);
            if (caps == null) return "";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "WiFi";
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "Cellular";
            return "";
        } catch (Throwable t) {
            XcentLog("[XcentMobileInfo] getNetworkType error: " + t.getMessage());
            return "";
        }
    }

    /** First non-loopback, non-link-local IPv6 on any up interface. Empty when NA. */
    private static String getXcentClientIPv6() {
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces == null) return "";
            while (ifaces.hasMoreElements()) {
                NetworkInterface iface = ifaces.nextElement();
                if (iface.isLoopback() || !iface.isUp()) continue;
                Enumeration<InetAddress> addrs = iface.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!(addr instanceof Inet6Address)) continue;
                    if (addr.isLoopbackAddress() || addr.isLinkLocalAddress()) continue;
                    String host = addr.getHostAddress();
                    if (host == null || host.isEmpty()) continue;
                    // Cuts the scope suffix after '%', so "addr%wlan0" becomes "addr". Interfaces
                    // are scanned in the order the platform lists them.
                    int pct = host.indexOf('%');
                    return pct > 0 ? host.substring(0, pct) : host;
                }
            }
        } catch (Throwable t) {
            XcentLog("[XcentMobileInfo] getClientIPv6 error: " + t.getMessage());
        }
        return "";
    }

    /** Env keys written: telecom_oper / network / client_ipv6. */
    private static void syncXcentMobileNetworkInfo(Context ctx) {
        // Called from the login callback. Operator and IPv6 values are logged only as lengths,
        // while the network type is logged as is.
        String oper = getXcentTelecomOperator(ctx);
        Cocos2dxActivity.setenv("xcent.telecom_oper", oper);
        XcentLog(String.format("[XcentMobileInfo] telecom_oper length=%d", oper.length()));

        String net = getXcentNetworkType(ctx);
        Cocos2dxActivity.setenv("xcent.network", net);
        XcentLog(String.format("[XcentMobileInfo] network=%s", net));

        String ipv6 = getXcentClientIPv6();
        Cocos2dxActivity.setenv("xcent.client_ipv6", ipv6);
        XcentLog(String.format("[XcentMobileInfo] client_ipv6 length=%d", ipv6.length()));
    }

    /**
     * The WeChat checks run first, so channel "qq" with channelID 1 selects the WeChat app id.
     * Unknown channels fall back to the QQ app id, which logGameAppIdSelection reports as
     * defaulted.
     */
    private String getGameAppIdForLoginChannel(String channel, int channelID) {
        if (isWeChatChannel(channel) || isWeChatChannelId(channelID)) {
            return XCENT_WECHAT_GAME_APP_ID;
        }
        if (isQQChannel(channel) || isQQChannelId(channelID)) {
            return XCENT_QQ_GAME_APP_ID;
        }
        return XCENT_QQ_GAME_APP_ID;
    }

    /**
     * Same order as the game app id: "wx" for WeChat by name or id, and "qq" for everything else.
     */
    private String getAccountType(String normalizedChannel, int channelID) {
        if (isWeChatChannel(normalizedChannel) || isWeChatChannelId(channelID)) {
            return "wx";
        }
        if (isQQChannel(normalizedChannel) || isQQChannelId(channelID)) {
            return "qq";
        }
        return "qq";
    }

    /**
     * Only logs. A QQ name with a WeChat id, or the reverse, is logged as a mismatch; no match at
     * all is logged as defaulted to QQ; anything else is logged plainly.
     */
    private void logGameAppIdSelection(String stage, String channel, int channelID, String selectedGameAppId) {
        boolean qqPrimary = isQQChannel(channel);
        boolean wechatPrimary = isWeChatChannel(channel);
        boolean qqSecondary = isQQChannelId(channelID);
        boolean wechatSecondary = isWeChatChannelId(channelID);

        if ((qqPrimary && wechatSecondary) || (wechatPrimary && qqSecondary)) {
            XcentLog(String.format(
                    "[XcentGameAppId][AOS] %s channel/channelID mismatch channel=%s channelID=%d selected_game_app_id=%s expected_wechat=%s expected_qq=%s",
                    stage,
                    String.valueOf(channel),
                    channelID,
                    selectedGameAppId,
                    XCENT_WECHAT_GAME_APP_ID,
                    XCENT_QQ_GAME_APP_ID
            ));
            return;
        }

        if (!(qqPrimary || wechatPrimary || qqSecondary || wechatSecondary)) {
            XcentLog(String.format(
                    "[XcentGameAppId][AOS] %s unknown channel=%s channelID=%d selected_game_app_id=%s defaulted_to_qq expected_wechat=%s expected_qq=%s",
                    stage,
                    String.valueOf(channel),
                    channelID,
                    selectedGameAppId,
                    XCENT_WECHAT_GAME_APP_ID,
                    XCENT_QQ_GAME_APP_ID
            ));
            return;
        }

        XcentLog(String.format(
                "[XcentGameAppId][AOS] %s channel=%s channelID=%d selected_game_app_id=%s expected_wechat=%s expected_qq=%s",
                stage,
                String.valueOf(channel),
                channelID,
                selectedGameAppId,
                XCENT_WECHAT_GAME_APP_ID,
                XCENT_QQ_GAME_APP_ID
        ));
    }

    /**
     * The configured channel id, trimmed, or an empty string when MSDK returns null or throws.
     */
    private String getConfigChannelId() {
        try {
            String channelId = MSDKTools.getConfigChannelID();
            return channelId == null ? "" : channelId.trim();
        } catch (Throwable t) {
            XcentLog("GetConfigChannelID failed: " + t.getMessage());
            return "";
        }
    }

    /**
     * Tri-state parse: "1", "true", "yes" and "on" give true; "0", "false", "no" and "off" give
     * false, in any case and with spaces trimmed. Null, blank or anything else, such as "maybe",
     * gives null, which lets the caller fall back to the next source.
     */
    private Boolean parseBooleanLike(String value) {
        if (value == null) {
            return null;
        }

        String trimmed = value.trim().toLowerCase();
        if (trimmed.isEmpty()) {
            return null;
        }

        if ("1".equals(trimmed)
                || "true".equals(trimmed)
                || "yes".equals(trimmed)
                || "on".equals(trimmed)) {
            return true;
        }
        if ("0".equals(trimmed)
                || "false".equals(trimmed)
                || "no".equals(trimmed)
                || "off".equals(trimmed)) {
            return false;
        }
        return null;
    }

    /**
     * Splits on runs of commas, semicolons, pipes and whitespace. For example, "100, 200|300"
     * contains "200". An empty config id never matches.
     */
    private boolean isListedChannelId(String channelIds, String configChannelId) {
        if (configChannelId.isEmpty()) {
            return false;
        }

        String[] tokens = channelIds.split("[,;|\\s]+");
        for (String token : tokens) {
            String trimmed = token.trim();
            if (configChannelId.equals(trimmed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A recognized force value decides first. Next, a non-empty id list decides by membership.
     * With neither set, the package counts as internal.
     */
    private boolean isExternalChannelPackage(String configChannelId) {
        Boolean forced = parseBooleanLike(Cocos2dxActivity.getenv("xcent.external_channel.force", ""));
        if (forced != null) {
            return forced;
        }

        String channelIds = Cocos2dxActivity.getenv("xcent.external_channel.channel_ids", "").trim();
        if (!channelIds.isEmpty()) {
            return isListedChannelId(channelIds, configChannelId);
        }

        // default to internal when nothing is configured.
        XcentLog("[XcentExternalChannel] channel_ids not configured, defaulting to internal. configChannelId=" + configChannelId
                + " (set xcent.external_channel.channel_ids or xcent.external_channel.force to override)");
        return false;
    }

    /**
     * Writes the config id and one flag to three env keys, so enabling the external channel also
     * turns off privilege and platform community features.
     */
    private void applyExternalChannelFeatureFlags(String configChannelId, boolean externalChannelEnabled) {
        String flag = externalChannelEnabled ? "1" : "0";
        Cocos2dxActivity.setenv("xcent.config_channelid", configChannelId);
        Cocos2dxActivity.setenv("xcent.external_channel.enabled", flag);
        Cocos2dxActivity.setenv("xcent.feature_off.privilege", flag);
        Cocos2dxActivity.setenv("xcent.feature_off.platform_community", flag);
    }

    /**
     * Mirror of the QQ filter: WeChat commands accept only methodNameID 112 callbacks whose
     * channel is unspecified, named WeChat, or has channelID 1.
     */
    private boolean shouldHandleWeChatLoginCallback(LoginCmd cmd, MSDKLoginRet loginRet) {
        if (!isWeChatLoginCommand(cmd.cmd)) {
            return true;
        }
        return loginRet.methodNameID == 112
                && (isUnspecifiedLoginChannel(loginRet.channel, loginRet.channelID) || isWeChatChannel(loginRet.channel) || isWeChatChannelId(loginRet.channelID));
    }

    private boolean isWeChatLoginCancelled(LoginCmd cmd, MSDKLoginRet loginRet) {
        return shouldHandleWeChatLoginCallback(cmd, loginRet) && loginRet.retCode == 2;
    }

// StartFriend
    public void shareArk(long qid, String jsonStr) {
        XcentLog("shareArk: " + jsonStr);
        try {
            String extraJson = "";
            String friendName = "";
            String title = "";
            String imagePath = "";
            String link = "";
            String targetUser = "";

            if (jsonStr != null && jsonStr.startsWith("{")) {
                JSONObject jo = new JSONObject(jsonStr);
                extraJson = jo.optString("extraJson", "");
                friendName = jo.optString("friend_name", "");
                title = jo.optString("title", "");
                imagePath = jo.optString("imagePath", "");
                link = jo.optString("link", "");
                targetUser = jo.has("target_user_id") ? String.valueOf(jo.opt("target_user_id")) : "";
            }

            if (extraJson.isEmpty()) {
                XcentLog("shareArk: extraJson is empty, abort");
                ExternalInterface.onInvocationResult(qid, "xcent/shareArk", "{\"result\":false,\"reason\":\"empty_extraJson\"}");
                return;
            }

            MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
            reqInfo.type = 10008;
            reqInfo.title = title;
            reqInfo.desc = friendName;
            reqInfo.imagePath = imagePath;
            reqInfo.thumbPath = imagePath;
            reqInfo.link = link;
            reqInfo.user = targetUser;
            reqInfo.extraJson = extraJson;

            MSDKFriend.share(reqInfo, "QQ");
            // result true only means share was called without throwing; any later share outcome
            // does not reach this qid.
            ExternalInterface.onInvocationResult(qid, "xcent/shareArk", "{\"result\":true}");
        } catch (Exception e) {
            XcentLog("shareArk error: " + e.getMessage());
            ExternalInterface.onInvocationResult(qid, "xcent/shareArk", "{\"result\":false,\"reason\":\"exception\"}");
        }
    }

    /**
     * Only the two named request types are accepted; any other string gives -1, which share
     * rejects as invalid_type.
     */
    private int resolveFriendReqType(String typeStr) {
        if ("Friend_REQ_IMG".equals(typeStr)) {
            return XCENT_FRIEND_REQ_IMG;
        }
        if ("Friend_REQ_INVITE".equals(typeStr)) {
            return XCENT_FRIEND_REQ_INVITE;
        }
        return -1;
    }

    /**
     * Maps "qq" or "2" to "QQ" and "wechat" or "1" to "WeChat", the names MSDKFriend is called
     * with. Anything else gives an empty string, which share rejects.
     */
    private String normalizeShareChannel(String channel) {
        if (isQQChannel(channel)) {
            return "QQ";
        }
        if (isWeChatChannel(channel)) {
            return "WeChat";
        }
        return "";
    }

    /**
     * Checks in order: type, then channel, then an image path for image messages only. The first
     * failure is returned as its reason. On success it calls sendMessage and reports true, which
     * means only that the call did not throw.
     */
    public void share(long qid, String jsonStr) {
        XcentLog("share: " + jsonStr);
        try {
            JSONObject jo = (jsonStr != null && jsonStr.startsWith("{")) ? new JSONObject(jsonStr) : new JSONObject();
            String typeStr = jo.optString("type", "");
            String channel = normalizeShareChannel(jo.optString("channel", ""));
            String imagePath = jo.optString("imagePath", "");
            String thumbPath = jo.optString("thumbPath", "");
            String user = jo.optString("user", "");
            String title = jo.optString("title", "");
            String desc = jo.optString("desc", "");
            String link = jo.optString("link", "");
            String extraJson = jo.optString("extraJson", "");

            int type = resolveFriendReqType(typeStr);
            if (type < 0) {
                ExternalInterface.onInvocationResult(qid, "xcent/share", "{\"result\":false,\"reason\":\"invalid_type\"}");
                return;
            }
            if (channel.isEmpty()) {
                ExternalInterface.onInvocationResult(qid, "xcent/share", "{\"result\":false,\"reason\":\"invalid_channel\"}");
                return;
            }
            if (imagePath.isEmpty() && type == XCENT_FRIEND_REQ_IMG) {
                ExternalInterface.onInvocationResult(qid, "xcent/share", "{\"result\":false,\"reason\":\"empty_imagePath\"}");
                return;
            }

            MSDKFriendReqInfo reqInfo = new MSDKFriendReqInfo();
            reqInfo.type = type;
            reqInfo.title = title;
            reqInfo.desc = desc;
            reqInfo.imagePath = imagePath;
            reqInfo.thumbPath = thumbPath;
            reqInfo.link = link;
            reqInfo.user = user;
            reqInfo.extraJson = extraJson;

            MSDKFriend.sendMessage(reqInfo, channel);
            ExternalInterface.onInvocationResult(qid, "xcent/share", "{\"result\":true}");
        } catch (Exception e) {
            XcentLog("share error: " + e.getMessage());
            ExternalInterface.onInvocationResult(qid, "xcent/share", "{\"result\":false,\"reason\":\"exception\"}");
        }
    }
// EndFriend

    // StartWEB    
    public void openWebView(long qid, String jsonStr) {
        
        if(jsonStr == null)
        {
            return ;
        }

        // Strips spaces and any leading or trailing quote characters, so a script string like
        // "\"url\"" becomes url. The result is used either as a raw URL or as JSON holding url,
        // screenType and isFullScreen.
        String trimmed = jsonStr.trim().replaceAll("^[\"']+", "").replaceAll("[\"']+$", "").trim();
        String url = trimmed;
        int screenType = 1;
        boolean isFullScreen = false;

        try {
            
            if (trimmed.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(trimmed);
                // A JSON object without "url" yields null and ends the call. Malformed JSON falls
                // back to the stripped text as the URL. No result is ever sent to this qid.
                url = jsonObject.optString("url", null);
                screenType = jsonObject.optInt("screenType", 1);
                isFullScreen = jsonObject.optBoolean("isFullScreen", false);
            }
        } catch (Exception e) {
            // fallback: treat raw string as URL
            url = trimmed;
        }

        if (url == null || url.isEmpty()) {
            return ;
        }

        Uri resultUri = Uri.parse(url);

        url = MSDKWebView.getEncodeUrl(resultUri.toString());
        android.util.Log.d("XcentWebView", "openWebView: url=" + url
                + ", screenType=" + screenType
                + ", requestedFullScreen=" + isFullScreen
                + ", isFullScreen=false"
                + ", raw=" + trimmed);
        // Opened through getEncodeUrl with the fixed argument list. The requested fullscreen flag
        // appears only in the log above.
        MSDKWebView.openUrl(url, screenType, false, true, "", false);
    }    
    
    /**
     * Strips quotes the same way as openWebView and starts an ACTION_VIEW intent in a new task. No
     * host check is applied and no result is sent to the qid.
     */
    public void openBrowser(long qid, String uriString) {
        if (uriString == null) { return; }

        uriString = uriString.trim().replaceAll("^[\"']+", "").replaceAll("[\"']+$", "").trim();
        Uri url = Uri.parse(uriString);

        Intent i = new Intent(Intent.ACTION_VIEW, url);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        sContext.startActivity(i);
    }
    
    // End WEB

    // Toast Callback
    private void showToast(long qid, String jsonString) {
        Activity context = sContext;
        if (context == null) {
            ExternalInterface.onInvocationResult(qid, "xcent/showToast",
                    "{\"result\":false,\"reason\":\"activity is null\"}");
            return;
        }

        try {
            JSONObject options = (jsonString != null && !jsonString.trim().isEmpty())
                    ? new JSONObject(jsonString)
                    : new JSONObject();
            String message = options.optString("message", "").trim();
            if (message.isEmpty()) {
                ExternalInterface.onInvocationResult(qid, "xcent/showToast",
                        "{\"result\":false,\"reason\":\"message is empty\"}");
                return;
            }

            String duration = options.optString("duration", "short");
            String iconName = options.optString("icon", "");
            int toastDuration = "long".equalsIgnoreCase(duration) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            final int iconResource = resolveToastIconResource(context, iconName);
            XcentLog(String.format("[XcentToast][AOS] showToast message=%s duration=%s icon=%s iconResId=%d",
                    message,
                    duration,
                    iconName,
                    iconResource));

            context.runOnUiThread(() -> {
                if (iconResource != 0) {
                    showIconToast(context, message, toastDuration, iconResource);
                    return;
                }

                Toast.makeText(context.getApplicationContext(), message, toastDuration).show();
            });
            ExternalInterface.onInvocationResult(qid, "xcent/showToast", "{\"result\":true}");
        } catch (JSONException e) {
            ExternalInterface.onInvocationResult(qid, "xcent/showToast",
                    "{\"result\":false,\"reason\":\"invalid json\"}");
        }
    }

    /**
     * Only "wechat", in any case, maps to a drawable, looked up by name. getIdentifier returns 0
     * when it is missing, and 0 makes showToast fall back to a plain text toast.
     */
    private static int resolveToastIconResource(Activity context, String iconName) {
        if ("wechat".equalsIgnoreCase(iconName)) {
            return context.getResources().getIdentifier(
                    "msdk_webview_share_wechat",
                    "drawable",
                    context.getPackageName());
        }
        return 0;
    }

    /**
     * Builds a custom toast view: a rounded dark background with a 24dp icon and white 14sp text,
     * sized through dp so it scales with screen density.
     */
    private static void showIconToast(Activity context, String message, int duration, int iconResource) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(dp(14), dp(9), dp(16), dp(9));

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6000000);
        background.setCornerRadius(dp(22));
        layout.setBackground(background);

        ImageView icon = new ImageView(context);
        icon.setImageResource(iconResource);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(24), dp(24));
        iconParams.rightMargin = dp(8);
        layout.addView(icon, iconParams);

        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(text, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Toast toast = new Toast(context.getApplicationContext());
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    // Register Xcent Interface
    private void setupXcentInterface()
    {
    	// Registers one ExternalInterface handler per script command name; each handler only
    	// passes qid and param to the matching method. Nothing is registered when disabled, and
    	// push bridging is installed last with the current activity.
    	if (!xcent_enable) {
    		return;
    	}
    	
        ExternalInterface.setHandler("xcent/initialize", (qid, name, param) ->
        {
            initialize(qid);
        });

        ExternalInterface.setHandler("xcent/getLastBaseRet", (qid, name, param) ->
        {
            // Read-and-clear: the first call after a BaseRet returns it, and later calls return
            // "{}" until another BaseRet arrives.
            String result = (lastBaseRetJson != null && !lastBaseRetJson.isEmpty()) ? lastBaseRetJson : "{}";
            lastBaseRetJson = null;
            ExternalInterface.onInvocationResult(qid, "xcent/getLastBaseRet", result);
        });

        ExternalInterface.setHandler("xcent/showToast", (qid, name, param) ->
        {
            showToast(qid, param);
        });

        ExternalInterface.setHandler("xcent/loginAuto", (qid, name, param) ->
        {
            loginAuto(qid);
        });

        ExternalInterface.setHandler("xcent/loginQQ", (qid, name, param) ->
        {
            loginQQ(qid);
        });

        ExternalInterface.setHandler("xcent/loginWechat", (qid, name, param) -> 
        {
            loginWechat(qid);
        });

                ExternalInterface.setHandler("xcent/loginQQbyQR", (qid, name, param) ->
                {
                        loginQQbyQR(qid);
                });

                ExternalInterface.setHandler("xcent/loginWechatbyQR", (qid, name, param) ->
                {
                        loginWechatbyQR(qid);
                });

                ExternalInterface.setHandler("xcent/cancelPendingLogin", (qid, name, param) ->
                {
                        cancelPendingLogin(qid);
                });

        ExternalInterface.setHandler("xcent/logout", (qid, name, param) -> 
        {
            logout(qid, param);
        });

        ExternalInterface.setHandler("xcent/useQRLogin", (qid, name, param) ->
        {
            // Replies true without checking the parameter; setUseQRLogin treats anything other
            // than "on" as off.
            setUseQRLogin(param);
            ExternalInterface.onInvocationResult(qid, name, String.format("{\"result\": true}"));
        });

        ExternalInterface.setHandler("xcent/reportException", (qid, name, param) ->
        {
            reportException();
            ExternalInterface.onInvocationResult(qid, name, String.format("{\"result\": true}"));
        });
        
        ExternalInterface.setHandler("xcent/setLobbyReady", (qid, name, param) -> {
            setLobbyReady(qid);
        });

        ExternalInterface.setHandler("xcent/startPurchase", (qid, name, param) -> {
            startPurchase(qid, param);
        });

        ExternalInterface.setHandler("xcent/flush", (qid, name, param) -> {
            flushIAP(qid, param);
        });

        ExternalInterface.setHandler("xcent/prepareMidasReprovide", (qid, name, param) -> {
            prepareMidasReprovide(qid);
        });

        ExternalInterface.setHandler("xcent/getLastMidasReprovide", (qid, name, param) -> {
            getLastMidasReprovide(qid);
        });
        
        ExternalInterface.setHandler("xcent/openBrowser", (qid, name, param) -> {
            openBrowser(qid, param);
        });

        ExternalInterface.setHandler("xcent/openWebView", (qid, name, param) -> {
            openWebView(qid, param);
        });
        ExternalInterface.setHandler("xcent/switchAccount", (qid, name, param) -> {
            switchAccount(qid);
        });
        ExternalInterface.setHandler("xcent/shareArk", (qid, name, param) -> {
            shareArk(qid, param);
        });
        ExternalInterface.setHandler("xcent/share", (qid, name, param) -> {
            share(qid, param);
        });
        IMPushBridge.install(sContext);

    }

    public void dispatchDeepLink(String path) {
        android.util.Log.d("XcentDeepLink", "dispatchDeepLink: path(\"" + path + "\")");
        ExternalInterface.runCustomEvent("dispatchDeepLink", path);
    }

    /**
     * Consumes the saved query string, so each link is handled once. Only a "gamedata" value that
     * starts with "JUMPOPEx" does anything. A malformed value returns at once, skipping any pairs
     * after it.
     */
    public void handleDeepLink() {
        SharedPreferences preferences = sContext.getSharedPreferences("deeplink", Context.MODE_PRIVATE);
        String path = preferences.getString("url", null);
        
        if (path == null || path.isEmpty()) {
            return ;
        }
        
        preferences.edit().remove("url").apply();
        android.util.Log.d("XcentDeepLink", "handleDeepLink: path(\"" + path + "\")");
        
        String[] pairs = path.split("&");
        for (String pair : pairs) {
            // Pairs without a value are skipped: "a=" splits to just ["a"]. A value containing '='
            // keeps only the text up to the next '=', so encoded values must escape it.
            String[] keyValue = pair.split("=");
            if (keyValue.length < 2) {
                continue;
            }
            String key = keyValue[0];
            String value = keyValue[1];
            
            if ("gamedata".equals(key) && value.startsWith("JUMPOPEx")) {
                // Splits on '_' and keeps empty trailing parts. Part 1 selects the action: "1"
                // opens a WebView with the URL in part 2 and optional flags in part 3, and "2"
                // sends the whole value to script.
                String[] parts = value.split("_", -1);
                if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
                    android.util.Log.w("XcentDeepLink", "Invalid value format (need type & url): value=" + value);
                    return ;
                }

                if ("1".equals(parts[1])) {
                    if (parts.length < 3) {
                        android.util.Log.w("XcentDeepLink", "Invalid value format (need type & url): value=" + value);
                        return ;
                    }
                    // The URL is URL-decoded and must pass the same allowlist as Gamelet URLs
                    // before anything opens.
                    String url = URLDecoder.decode(parts[2], StandardCharsets.UTF_8);
                    if (!isAllowedPandoraOpenUrl(url)) {
                        android.util.Log.w("XcentDeepLink", "openWebView ignored: host not allowed url=" + url);
                        return ;
                    }
                    boolean isFullScreen = false;
                    int screenType = 1;
                    // Flags are a decimal bit field: bit 4 is the fullscreen request, which is
                    // only logged, and the low two bits choose the screen type. For example, flags
                    // 5 sets fullscreen and mode 1, which gives screen type 3; mode 2 gives 2; 0
                    // or 3 gives 1.
                    if (parts.length > 3 && !parts[3].isEmpty()) {
                        int flags = Integer.parseInt(parts[3]);
                        isFullScreen = (flags & 4) != 0;
                        int mode = flags & 0x03;
                        if (mode == 1) {
                            screenType = 3;
                        } else if (mode == 2) {
                            screenType = 2;
                        } else {    
                            screenType = 1;
                        }
                    }
                    
                    // Adds the current login's openid, area and roleid before opening, so the page
                    // receives account context.
                    url = appendCommonParams(url);
                    MSDKWebView.openUrl(url, screenType, false, true, "", false);
                    android.util.Log.d("XcentDeepLink", 
                        "openWebView: url(\"" + url + "\"), "
                        + "screenType=" + screenType
                        + " requestedFullScreen=" + isFullScreen
                        + " isFullScreen=false");
                    
                } else if ("2".equals(parts[1])) {
                    // The whole JUMPOPEx value is passed to script unchanged as the
                    // dispatchDeepLink event.
                    dispatchDeepLink(value);
                }
            }
        }
    }

    // Other Callback
    public void setLobbyReady(long qid) {
        // Marks the lobby ready, handles any deep link saved before this point, and replies with
        // an empty string.
        android.util.Log.d("XcentDeepLink", "setLobbyReady");
        
        lobby_ready = true;
        handleDeepLink();

        ExternalInterface.onInvocationResult(qid, "xcent/setLobbyReady", "");
    }

    /**
     * Appends three query parameters from the current MSDK login. For example, "...?x=1" becomes
     * "...?x=1&openid=O&area=2&roleid=O", with roleid repeating the openID and area resolved like
     * at login.
     */
    public String appendCommonParams(String url) {
        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        String userOpenId = loginRet.openID;
        String areaId = getXcentAreaIdForLoginChannel(loginRet.channel, loginRet.channelID);
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("openid", userOpenId)
                .appendQueryParameter("area", areaId)
                .appendQueryParameter("roleid", userOpenId)
                .build()
                .toString();
    }
 
    /**
     * Sets the pending command before calling MSDK so the callback can find it. Without mobile QQ
     * installed, it requests QR login instead, through the same command name.
     */
    public void loginQQ(long qid)
    {
        XcentLog("loginQQ");
        if (rejectAuthIfPending(qid, "xcent/loginQQ")) {
            return;
        }
        pendingLoginCmd = new LoginCmd(qid, "xcent/loginQQ");

        // 모바일 QQ가 설치되어 있는지 확인
        if (MSDKTools.isAppInstalled("com.tencent.mobileqq")) {
            MSDKLogin.login("QQ", "", "all", "{}");
        } else {
            // 설치되어 있지 않으면 QR 코드 로그인으로 넘어감
            XcentLog("loginQQ -> mobile QQ not installed, fallback to QR login");
            MSDKLogin.login("QQ", "", "all", "{\"QRCode\":true}");
        }
    }

    /**
     * Same flow as loginQQ, but always requests QR login; the command name lets the callback
     * filters treat it as a QQ login.
     */
    public void loginQQbyQR(long qid) {
        XcentLog("loginQQbyQR");
        if (rejectAuthIfPending(qid, "xcent/loginQQbyQR")) {
            return;
        }
        pendingLoginCmd = new LoginCmd(qid, "xcent/loginQQbyQR");
        MSDKLogin.login("QQ", "", "all", "{\"QRCode\":true}");
    }
    
    /**
     * The WeChat command name makes onResume arm a timeout that cancels this login if no response
     * arrives after the app resumes.
     */
    public void loginWechat(long qid) {
        XcentLog("loginWechat");
        if (rejectAuthIfPending(qid, "xcent/loginWechat")) {
            return;
        }
        pendingLoginCmd = new LoginCmd(qid, "xcent/loginWechat");
        MSDKLogin.login("WeChat", "", "", "{}");
    }
    
    private static boolean isUseQR() {
        return use_qr;
    }

    /**
     * QR variant of WeChat login; it uses the same WeChat callback filter and resume timeout as
     * loginWechat.
     */
    public void loginWechatbyQR(long qid) {
        XcentLog("loginWechatbyQR");
        if (rejectAuthIfPending(qid, "xcent/loginWechatbyQR")) {
            return;
        }
        pendingLoginCmd = new LoginCmd(qid, "xcent/loginWechatbyQR");
        MSDKLogin.login("WeChat", "", "", "{\"QRCode\":true}");
    }

        /**
         * True only for a JSON object whose "MsdkMethod" and "type" both match the write-off
         * constants exactly. Empty or non-JSON payloads return false.
         */
        private boolean isWriteOffSuccessPayload(String payload) {
                if (TextUtils.isEmpty(payload)) {
                        return false;
                }
                try {
                        JSONObject obj = new JSONObject(payload);
                        return XCENT_WRITE_OFF_JS_METHOD.equals(obj.optString("MsdkMethod", ""))
                                        && XCENT_WRITE_OFF_SUCCESS_TYPE.equals(obj.optString("type", ""));
                } catch (JSONException e) {
                        return false;
                }
        }

        /**
         * Event payload combining the logout BaseRet fields with the original write-off callback
         * text, which becomes an empty string when absent.
         */
        private String buildWriteOffLogoutEventPayload(MSDKRet msdkRet, String sourcePayload) {
                JSONObject json = new JSONObject();
                try {
                        json.put("reason", "write_off_success");
                        json.put("source", "msdk_webview");
                        json.put("event", XCENT_WRITE_OFF_SUCCESS_TYPE);
                        json.put("retCode", msdkRet.retCode);
                        json.put("retMsg", msdkRet.retMsg);
                        json.put("methodNameID", msdkRet.methodNameID);
                        json.put("extraJson", msdkRet.extraJson);
                        json.put("writeOffCallback", sourcePayload == null ? "" : sourcePayload);
                } catch (JSONException e) {
                        XcentLog("buildWriteOffLogoutEventPayload failed: " + e.getMessage());
                }
                return json.toString();
        }

        /**
         * Sends the write-off event only for a BaseRet with the logout methodNameID; any other
         * BaseRet that completed the logout is only logged.
         */
        private void dispatchWriteOffLogoutEvent(MSDKRet msdkRet, String sourcePayload) {
                if (msdkRet.methodNameID != XCENT_MSDK_METHOD_LOGOUT) {
                        XcentLog(String.format("[XcentWriteOff] skip logout event for non-logout BaseRet methodNameID=%d retCode=%d",
                                        msdkRet.methodNameID,
                                        msdkRet.retCode));
                        return;
                }
                String eventPayload = buildWriteOffLogoutEventPayload(msdkRet, sourcePayload);
                XcentLog(String.format("[XcentWriteOff] dispatch %s after MSDK logout retCode=%d",
                                XCENT_WRITE_OFF_LOGOUT_EVENT,
                                msdkRet.retCode));
                ExternalInterface.runCustomEvent(XCENT_WRITE_OFF_LOGOUT_EVENT, eventPayload);
        }

    /**
     * Holds the logout as the pending command and keeps the parameter only if it is a write-off
     * success payload. It unregisters push, then runs the MSDK logout on the main thread after
     * Gamelet is reset. The reply comes through onBaseRetNotify.
     */
    private void logout(long qid, String param)
    {
        if (rejectAuthIfPending(qid, "xcent/logout")) {
            return;
        }
        pendingLoginCmd = new LoginCmd(qid, "xcent/logout");
        pendingWriteOffLogoutPayload = isWriteOffSuccessPayload(param) ? param : null;
        if (pendingWriteOffLogoutPayload != null) {
            XcentLog("[XcentWriteOff] MSDK logout requested by write-off success callback");
        }
        IMPushBridge.unregisterForLogout();
        resetGameletForAccountChange("logout", () -> MSDKLogin.logout("", "", false));
    }

    /**
     * Uses switch_account_qid instead of pendingLoginCmd, clears the stored BaseRet, and calls
     * switchUser after the Gamelet reset. onLoginRetEvent replies when a methodNameID 112 result
     * arrives.
     */
    public void switchAccount(long qid)
    {
        if (rejectAuthIfPending(qid, "xcent/switchAccount")) {
            return;
        }
        switch_account_qid = qid;
        lastBaseRetJson = null;
        resetGameletForAccountChange("switchAccount", () -> {
            MSDKLogin.switchUser(true, "");
            android.util.Log.d("MSDKLogin", "[SuperXcent] switchAccount");
        });
    }

    /**
     * Pending auth request. Object identity matters: onResume and forceCancelWechatCmd compare
     * instances with == to tell the same request from a newer one.
     */
    public class LoginCmd {
        public LoginCmd(long q, String c) {
            qid = q;
            cmd = c;
        }

        long qid;
        String cmd;
    }
    private LoginCmd pendingLoginCmd = null;

    /**
     * Does nothing until CrashSight is initialized; after that it posts a fixed test exception
     * with empty extra data.
     */
    public void reportException() {
        if (!crashSightInitialized) {
            return;
        }
        HashMap<String, String> extraData = new HashMap<String, String>();
        CrashReport.postException(8,"test Report", "test Exception", "test3", extraData);
    }

    // Other Util
    private boolean hasApplicationFlag(Context context, int flag)
    {
        // True when the given ApplicationInfo flag bit is set; a failed package lookup counts as
        // not set.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return (info.flags & flag) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void XcentLog(String in) {
        // Debug-only logging: nothing is printed unless the app is debuggable.
        if (debuggable) {
            android.util.Log.d("SuperXcent", in);
        }
    }

    /**
     * Removes every double quote before comparing, so "\"on\"" from script counts as on. Any other
     * value turns QR mode off.
     */
    public static void setUseQRLogin(String param) {
        String rawVal = param.replace("\"", "");

        if ("on".equals(rawVal)) {
            use_qr = true;
        }
        else {
            use_qr = false;
        }
        XcentLog("setUseQRLogin -> " + isUseQR());
    }

    // Env
    public String env;
    /**
     * Midas session fields, refreshed by initSession from the current MSDK login and env values,
     * then copied into each Midas request and debug message.
     */
    public String offerId;
    public String sessionId;
    public String sessionType;
    public String openId;
    public String openKey;
    public String pf;
    public String pfKey;
    public String zoneId;

    /**
     * Reads the current login result, so it must run after login for openId and openKey to be set.
     * Session id, session type, offer id and zone id come from env, with defaults. openKey is the
     * login token.
     */
    public void initSession()
    {
        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        openId = loginRet.openID;
        openKey = loginRet.token;
        sessionId = Cocos2dxActivity.getenv("midas.aos.session_id", "itopid");
        sessionType = Cocos2dxActivity.getenv("midas.aos.session_type", "itop");
        offerId = Cocos2dxActivity.getenv("midas.aos.offer_id", "YOUR_MIDAS_OFFER_ID");
        pf = loginRet.pf;
        pfKey = loginRet.pfKey;
        zoneId = Cocos2dxActivity.getenv("midas.aos.zone_id", "991");
        env = "release";
        // Only the exact string "1" selects the test environment, unlike the debug box check,
        // which also accepts "true" and "yes".
        boolean useSandbox = Cocos2dxActivity.getenv("xcent.midas.sandbox", "0").equals("1");
        if (useSandbox) env = "test";
    }

    private void ensureTencentPermissionGranted() {
        Tencent.setIsPermissionGranted(true);
    }

    /**
     * Purchases and flushes need both openId and openKey non-empty; initMidasPay checks this right
     * after initSession.
     */
    private boolean hasMidasLoginInfo() {
        return openId != null && !openId.isEmpty()
                && openKey != null && !openKey.isEmpty();
    }

    /**
     * Converts dp to pixels with rounding: 14dp at density 2.75 gives 38.5 + 0.5 = 39. Without an
     * activity, density 1 is assumed.
     */
    private static int dp(float dpValue) {
        Activity context = sContext;
        float density = context == null ? 1.0f : context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Debug overlays appear only when both verbose errors and the Midas sandbox are on, each given
     * as "1" or as "true" or "yes" in any case.
     */
    private static boolean shouldShowMidasDebugMessageBox() {
        String verboseErrors = Cocos2dxActivity.getenv("xcent.midas.verbose_errors", "false");
        String sandbox = Cocos2dxActivity.getenv("xcent.midas.sandbox", "0");
        boolean verboseEnabled = "true".equalsIgnoreCase(verboseErrors)
                || "1".equals(verboseErrors)
                || "yes".equalsIgnoreCase(verboseErrors);
        boolean sandboxEnabled = "true".equalsIgnoreCase(sandbox)
                || "1".equals(sandbox)
                || "yes".equalsIgnoreCase(sandbox);
        return verboseEnabled && sandboxEnabled;
    }

    /**
     * Checked both before posting and inside the post, because the activity can finish in between.
     */
    private static boolean isActivityAlive(Activity ctx) {
        return ctx != null && !ctx.isFinishing() && !ctx.isDestroyed();
    }

    /**
     * Re-indents a JSON object with two spaces. Null gives an empty string, and anything that is
     * not a JSON object, including an array, is returned unchanged.
     */
    private static String prettyPrintJsonForPopup(String raw) {
        if (raw == null) {
            return "";
        }
        try {
            return new JSONObject(raw).toString(2);
        } catch (JSONException e) {
            return raw;
        }
    }

    /**
     * Builds a selectable monospace dialog showing the environment and formatted open args. The
     * dialog is created on the main handler, and any failure is only logged.
     */
    private static void showGameletOpenArgsPopup(String openArgs, EGameletEnvironment env) {
        final Activity ctx = sContext;
        if (!isActivityAlive(ctx)) {
            return;
        }
        final String title = "GameletAPI.open args (AOS)";
        final String body = "env: " + env.name() + "\nargs:\n" + prettyPrintJsonForPopup(openArgs);
        sMainHandler.post(() -> {
            if (!isActivityAlive(ctx)) {
                return;
            }
            try {
                TextView tv = new TextView(ctx);
                tv.setText(body);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTypeface(Typeface.MONOSPACE);
                tv.setTextIsSelectable(true);
                int pad = dp(16);
                tv.setPadding(pad, dp(12), pad, dp(12));
                ScrollView sv = new ScrollView(ctx);
                sv.addView(tv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                new AlertDialog.Builder(ctx)
                        .setTitle(title)
                        .setView(sv)
                        .setPositiveButton("OK", null)
                        .show();
            } catch (Exception e) {
                XcentLog("GameletAPI.open args popup failed: " + e.getMessage());
            }
        });
    }

    /**
     * Same dialog layout for openApp, listing the appId, a 0,0,width,height view rectangle and the
     * formatted args; null args show as empty.
     */
    public static void showGameletOpenAppArgsPopup(String appId, String openArgs, int width, int height) {
        final Activity ctx = sContext;
        if (!isActivityAlive(ctx)) {
            return;
        }
        final String title = "GameletAPI.openApp args (AOS)";
        final String body = "appId: " + appId
                + "\nviewInfo: 0,0," + width + "," + height
                + "\nargs:\n" + prettyPrintJsonForPopup(openArgs != null ? openArgs : "");
        sMainHandler.post(() -> {
            if (!isActivityAlive(ctx)) {
                return;
            }
            try {
                TextView tv = new TextView(ctx);
                tv.setText(body);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTypeface(Typeface.MONOSPACE);
                tv.setTextIsSelectable(true);
                int pad = dp(16);
                tv.setPadding(pad, dp(12), pad, dp(12));
                ScrollView sv = new ScrollView(ctx);
                sv.addView(tv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                new AlertDialog.Builder(ctx)
                        .setTitle(title)
                        .setView(sv)
                        .setPositiveButton("OK", null)
                        .show();
            } catch (Exception e) {
                XcentLog("GameletAPI.openApp args popup failed: " + e.getMessage());
            }
        });
    }

    /**
     * Same dialog layout for a raw Gamelet SDK message, formatted when it is a JSON object.
     */
    private static void showGameletSDKMessagePopup(String rawMessage) {
        final Activity ctx = sContext;
        if (!isActivityAlive(ctx)) {
            return;
        }
        final String title = "Gamelet OnSDKMessage (AOS)";
        final String body = "message:\n" + prettyPrintJsonForPopup(rawMessage != null ? rawMessage : "");
        sMainHandler.post(() -> {
            if (!isActivityAlive(ctx)) {
                return;
            }
            try {
                TextView tv = new TextView(ctx);
                tv.setText(body);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTypeface(Typeface.MONOSPACE);
                tv.setTextIsSelectable(true);
                int pad = dp(16);
                tv.setPadding(pad, dp(12), pad, dp(12));
                ScrollView sv = new ScrollView(ctx);
                sv.addView(tv, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
                new AlertDialog.Builder(ctx)
                        .setTitle(title)
                        .setView(sv)
                        .setPositiveButton("OK", null)
                        .show();
            } catch (Exception e) {
                XcentLog("Gamelet OnSDKMessage popup failed: " + e.getMessage());
            }
        });
    }

    /**
     * Picks the text to show: the JSON "message" if it is non-empty, then "return_message", else
     * the trimmed raw text. For example, {"return_code":2,"return_message":"x"} gives "x", and
     * plain text is shown as is.
     */
    private static String parseMidasDebugMessage(String resultMessage) {
        if (resultMessage == null) {
            return "";
        }
        String trimmed = resultMessage.trim();
        if (trimmed.isEmpty()) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(trimmed);
            String message = json.optString("message", "").trim();
            if (!message.isEmpty()) {
                return message;
            }
            String returnMessage = json.optString("return_message", "").trim();
            if (!returnMessage.isEmpty()) {
                return returnMessage;
            }
        } catch (JSONException ignored) {
        }
        return trimmed;
    }

    /**
     * Detaches the view from its parent and clears the static reference only if it still points at
     * this view, so removing an old box does not forget a newer one.
     */
    private static void removeMidasDebugMessageView(View view) {
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (sMidasDebugMessageView == view) {
            sMidasDebugMessageView = null;
        }
    }

    /**
     * Shows at most one overlay at a time: any existing box is removed first. The new box fades in
     * over 160 ms, stays for 10000 ms, then fades out over 180 ms and removes itself. It is
     * skipped when overlays are disabled, there is no activity, or the parsed message is empty.
     */
    private static void showMidasDebugMessageBox(String resultMessage) {
        Activity context = sContext;
        String message = parseMidasDebugMessage(resultMessage);
        if (!shouldShowMidasDebugMessageBox() || context == null || message.isEmpty()) {
            return;
        }

        context.runOnUiThread(() -> {
            removeMidasDebugMessageView(sMidasDebugMessageView);

            TextView box = new TextView(context);
            box.setText("[Debug] Midias Message\n" + "10秒后自动关闭" + "\n" + message);
            box.setTextColor(Color.WHITE);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            box.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            box.setGravity(Gravity.START);
            box.setMaxLines(16);
            box.setEllipsize(TextUtils.TruncateAt.END);
            box.setPadding(dp(14), dp(12), dp(14), dp(12));
            box.setAlpha(0f);
            box.setClickable(false);
            box.setFocusable(false);

            GradientDrawable background = new GradientDrawable();
            background.setColor(0x5C000000);
            background.setCornerRadius(dp(7));
            box.setBackground(background);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.leftMargin = dp(12);
            params.rightMargin = dp(12);
            params.topMargin = dp(24);

            context.addContentView(box, params);
            sMidasDebugMessageView = box;
            box.animate().alpha(1f).setDuration(160).start();
            sMainHandler.postDelayed(() -> {
                box.animate()
                        .alpha(0f)
                        .setDuration(180)
                        .withEndAction(() -> removeMidasDebugMessageView(box))
                        .start();
            }, 10000L);
        });
    }

    /**
     * Skips null or blank values and puts a newline before every line except the first. For
     * example, keys a=1 and b="" followed by c=2 give "a=1\nc=2".
     */
    private static void appendMidasDebugLine(StringBuilder debugMessage, String key, String value) {
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        if (debugMessage.length() > 0) {
            debugMessage.append('\n');
        }
        debugMessage.append(key).append('=').append(value.trim());
    }

    private static void appendMidasDebugLine(StringBuilder debugMessage, String key, int value) {
        appendMidasDebugLine(debugMessage, key, String.valueOf(value));
    }

    /**
     * One debug line per field; empty values are dropped. pay_mode is "shopping_cart" when a goods
     * token URL was given and "direct_iap" otherwise.
     */
    private String buildMidasPurchaseDebugMessage(APMidasResponse response, int returnCode, String productID, String goodsTokenUrl, String transactionId) {
        StringBuilder debugMessage = new StringBuilder();
        appendMidasDebugLine(debugMessage, "message", response.resultMsg == null ? "" : response.resultMsg);
        appendMidasDebugLine(debugMessage, "product_id", productID);
        appendMidasDebugLine(debugMessage, "return_code", returnCode);
        appendMidasDebugLine(debugMessage, "midas_result_code", response.getResultCode());
        appendMidasDebugLine(debugMessage, "midas_result_inner_code", String.valueOf(response.getResultInerCode()));
        appendMidasDebugLine(debugMessage, "midas_callback_message", response.resultMsg == null ? "" : response.resultMsg);
        appendMidasDebugLine(debugMessage, "transaction_id", transactionId);
        appendMidasDebugLine(debugMessage, "pay_mode", goodsTokenUrl != null && !goodsTokenUrl.isEmpty() ? "shopping_cart" : "direct_iap");
        appendMidasDebugLine(debugMessage, "pay_state", response.getPayState());
        appendMidasDebugLine(debugMessage, "provide_state", response.getProvideState());
        appendMidasDebugLine(debugMessage, "offer_id", offerId);
        appendMidasDebugLine(debugMessage, "zone_id", zoneId);
        appendMidasDebugLine(debugMessage, "session_type", sessionType);
        appendMidasDebugLine(debugMessage, "midas_env", env);
        appendMidasDebugLine(debugMessage, "order_summary", summarizeMidasGoodsTokenUrl(goodsTokenUrl));
        return debugMessage.toString();
    }

    private String buildMidasPurchaseInProgressDebugMessage(long qid, String productID, String transactionId) {
        StringBuilder debugMessage = new StringBuilder();
        appendMidasDebugLine(debugMessage, "message", "purchase_already_in_progress");
        appendMidasDebugLine(debugMessage, "result_name", "purchase_already_in_progress");
        appendMidasDebugLine(debugMessage, "return_code", -1);
        appendMidasDebugLine(debugMessage, "requested_qid", String.valueOf(qid));
        appendMidasDebugLine(debugMessage, "product_id", productID);
        appendMidasDebugLine(debugMessage, "transaction_id", transactionId);
        appendMidasDebugLine(debugMessage, "pending_qid_count", String.valueOf(pendingPurchaseQids.size()));
        return debugMessage.toString();
    }

    /**
     * Reports only the lengths of openID and token so the failure can be diagnosed without logging
     * credentials.
     */
    private String buildMidasMissingLoginResult() {
        return "{\"return_code\":-1,\"return_message\":\"Midas init failed: missing openID/openKey from MSDKLogin.getLoginRet (openID_len="
                + (openId == null ? 0 : openId.length())
                + ", token_len="
                + (openKey == null ? 0 : openKey.length())
                + "). login before purchase.\"}";
    }

    /**
     * Falls back to a fixed minimal JSON if building the detailed one fails.
     */
    private String buildMidasPurchaseInProgressResult(long qid) {
        try {
            JSONObject retJson = new JSONObject();
            retJson.put("return_code", -1);
            retJson.put("return_message", "purchase_already_in_progress");
            retJson.put("requested_qid", qid);
            retJson.put("pending_qid_count", pendingPurchaseQids.size());
            JSONObject error = new JSONObject();
            error.put("mapped_code", -1);
            error.put("result_msg", "purchase_already_in_progress");
            error.put("result_name", "purchase_already_in_progress");
            retJson.put("midas_error", error);
            return retJson.toString();
        } catch (JSONException e) {
            return "{\"return_code\":-1,\"return_message\":\"purchase_already_in_progress\"}";
        }
    }

    /**
     * Releases the Midas API for the current activity. Any Throwable is only logged, so callers
     * can release unconditionally.
     */
    private static void releaseMidasPayApi(String reason) {
        try {
            Activity context = sContext;
            if (context != null) {
                APMidasPayAPI.release(context);
                android.util.Log.i(XCENT_IAP_TRACE_TAG, "[Android] APMidasPayAPI.release reason=" + reason);
            }
        } catch (Throwable t) {
            XcentLog("APMidasPayAPI.release failed reason=" + reason + ", error=" + t.getMessage());
        }
    }

    /**
     * Refreshes the session, then stops with false when openId or openKey is missing. Otherwise it
     * sets the Midas environment, enables logging and calls init. True means init was called, not
     * that it has completed.
     */
    public boolean initMidasPay(final long qid)
    {
        initSession();
        if (!hasMidasLoginInfo()) {
            String missingLoginResult = buildMidasMissingLoginResult();
            android.util.Log.e("Midas", "initMidasPay guard failed: " + missingLoginResult);
            return false;
        }

        ensureTencentPermissionGranted();
        APMidasGameRequest request = new APMidasGameRequest();
        request.offerId = offerId;
        request.openId = openId;
        request.openKey = openKey;
        request.sessionId = sessionId;
        request.sessionType = sessionType;
        request.pf = pf;
        request.pfKey = pfKey;
        APMidasPayAPI.setEnv(env);        // 'release' or 'test'
        APMidasPayAPI.setLogEnable(true);
        APMidasPayAPI.init(sContext, request, new ResultReceiver(new Handler(Looper.getMainLooper()))
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {                    
                    android.util.Log.d("Midas", "ResultReceiver: " + resultCode);
                    
                    try {
                        JSONObject result = new JSONObject();
                        result.put("errorCode", 0);
                        result.put("errorMessage", "");
                        result.put("domain", "");
                        result.put("return_code", 0);
                        result.put("return_message", "");
                        result.toString();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            
        APMidasPayAPI.setSoMonitorCallback(new IMidasSoCallback() {
                @Override
                public void onLoadPath(String path) {
                    android.util.Log.d("Midas", "setSoMonitorCallback: " + path);
                }
            });
        return true;
    }

    /**
     * Runs Midas init on the main thread and replies with its outcome and empty purchase lists.
     * When init fails, return_message carries the whole missing-login JSON as a string.
     */
    public void prepareMidasReprovide(final long qid) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    boolean initialized = initMidasPay(qid);
                    try {
                        JSONObject retJson = new JSONObject();
                        retJson.put("return_code", initialized ? 0 : -1);
                        retJson.put("return_message", initialized ? "" : buildMidasMissingLoginResult());
                        retJson.put("initialized", initialized);
                        retJson.put("purchase_list", new JSONArray());
                        retJson.put("reprovide_purchase_list", new JSONArray());
                        retJson.put("reprovide_product_ids", new JSONArray());
                        ExternalInterface.onInvocationResult(qid, "xcent/prepareMidasReprovide", retJson.toString());
                    } catch (Exception e) {
                        ExternalInterface.onInvocationResult(qid, "xcent/prepareMidasReprovide",
                                String.format("{\"return_code\":-1,\"return_message\":\"%s\"}", e.getMessage()));
                    }
                }
            });
    }

    /**
     * Summarizes a goods token URL without exposing the trade number. For path "/a/b/OFFER/c",
     * splitting gives ["", "a", "b", "OFFER", "c"], so index 3 is "OFFER". out_trade_no is
     * reported only as "set" or "empty".
     */
    private String summarizeMidasGoodsTokenUrl(String goodsTokenUrl) {
        if (goodsTokenUrl == null || goodsTokenUrl.isEmpty()) {
            return "order_path=, order_offer_id=, offer_type=, out_trade_no=empty";
        }
        Uri uri = Uri.parse(goodsTokenUrl);
        String orderPath = uri.getPath() == null ? "" : uri.getPath();
        String[] pathSegments = orderPath.split("/");
        String orderOfferId = pathSegments.length > 3 ? pathSegments[3] : "";
        String offerType = uri.getQueryParameter("offer_type");
        String outTradeNo = uri.getQueryParameter("out_trade_no");
        return "order_path=" + orderPath
                + ", order_offer_id=" + orderOfferId
                + ", offer_type=" + (offerType == null ? "" : offerType)
                + ", out_trade_no=" + ((outTradeNo == null || outTradeNo.isEmpty()) ? "empty" : "set");
    }

    /**
     * Uses the Midas result message when present and a fixed failure text otherwise.
     */
    private String buildMidasPurchaseMessage(APMidasResponse response, String productID, String goodsTokenUrl, String transactionId) {
        if (response.resultMsg != null && !response.resultMsg.isEmpty()) {
            return response.resultMsg;
        }
        return "Midas payment failed";
    }

    /**
     * Runs on the main thread. It requires product_id, goods_token_url and token, and a missing
     * key returns code 3. It then initializes Midas and rejects the purchase while another is
     * pending. It marks the qid pending, launches the pay UI, and replies from the Midas callback.
     */
    public void startPurchase(final long qid, final String param)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String productID;
                String goodsTokenUrl;
                String transactionId;
                try {
                    JSONObject json = new JSONObject(param);
                    productID = json.getString("product_id");
                    goodsTokenUrl = json.getString("goods_token_url");
                    transactionId = json.getString("token");
                    android.util.Log.i(XCENT_IAP_TRACE_TAG,
                            "[Android] startPurchase request product_id=" + productID
                                    + ", token=" + transactionId
                                    + ", has_goods_token_url=" + !goodsTokenUrl.isEmpty()
                                    + ", offer_id=" + offerId
                                    + ", zone_id=" + zoneId
                                    + ", session_type=" + sessionType
                                    + ", midas_env=" + env);
                }
                catch (JSONException e) {
                    android.util.Log.w(XCENT_IAP_TRACE_TAG, "[Android] startPurchase invalid params: " + param);
                    ExternalInterface.onInvocationResult(qid, "xcent/startPurchase",
                        "{\"return_code\":3,\"return_message\":\"invalid json params: expected product_id, goods_token_url, token\"}");
                    return;
                }

                boolean initialized = initMidasPay(qid);
                if (!initialized) {
                    android.util.Log.w(XCENT_IAP_TRACE_TAG,
                            "[Android] startPurchase init failed product_id=" + productID + ", token=" + transactionId);
                    String result = buildMidasMissingLoginResult();
                    showMidasDebugMessageBox(result);
                    ExternalInterface.onInvocationResult(qid, "xcent/startPurchase", result);
                    return;
                }

                 // Request built from the session fields refreshed by initMidasPay, with the
                 // product and goods token URL from this call.
                 APMidasGoodsRequest request = new APMidasGoodsRequest();
                request.offerId = offerId;
                request.openId = openId;
                request.openKey = openKey;
                request.sessionId = sessionId;
                request.sessionType = sessionType;
                request.zoneId = zoneId;
                request.pf = pf;
                request.pfKey = pfKey;
                request.acctType = "common";
                request.goodsTokenUrl = goodsTokenUrl;
                APLog.d("Test","goodsTokenUrl = "+ goodsTokenUrl);
                request.extendInfo.isShowNum = true;
                request.extendInfo.isShowListOtherNum = true;
                request.tokenType = 1;
                request.prodcutId = productID;
                request.saveValue = "1";

                // The single-purchase check comes after init, so a rejected duplicate still
                // refreshes the session and re-initializes Midas.
                if (!pendingPurchaseQids.isEmpty()) {
                    android.util.Log.w(XCENT_IAP_TRACE_TAG,
                            "[Android] startPurchase ignored duplicate product_id=" + productID
                                    + ", token=" + transactionId
                                    + ", pending_qid_count=" + pendingPurchaseQids.size());
                    showMidasDebugMessageBox(buildMidasPurchaseInProgressDebugMessage(qid, productID, transactionId));
                    ExternalInterface.onInvocationResult(qid, "xcent/startPurchase", buildMidasPurchaseInProgressResult(qid));
                    return;
                }

                // The qid is added before launchPay, so an onResume during the pay UI can time it
                // out if no callback arrives.
                pendingPurchaseQids.add(qid);
                android.util.Log.i(XCENT_IAP_TRACE_TAG,
                        "[Android] launchPay product_id=" + productID
                                + ", token=" + transactionId
                                + ", offer_id=" + offerId
                                + ", zone_id=" + zoneId
                                + ", pending_qid_count=" + pendingPurchaseQids.size());
                ensureTencentPermissionGranted();
                APMidasPayAPI.launchPay(sContext, request, new IAPMidasPayCallBack() {
                    @Override
                    public void MidasPayNeedLogin() {
                        android.util.Log.d("TencentPay", "로그인 토큰 기한 만료됨. 다시 로그인해 주십시오.");
                    }
    
                    @Override
                    public void MidasPayCallBack(APMidasResponse response) {
                        android.util.Log.d("TencentPay", response.resultCode + ":" + response.resultMsg);
                        android.util.Log.i(XCENT_IAP_TRACE_TAG,
                                "[Android] startPurchase callback product_id=" + productID
                                        + ", token=" + transactionId
                                        + ", result_code=" + response.resultCode
                                        + ", result_msg=" + response.resultMsg
                                        + ", pay_state=" + response.getPayState()
                                        + ", provide_state=" + response.getProvideState());

                        boolean shouldReleaseMidas = true;
                        try {
                            int returnCode = response.resultCode;
                            String returnMessage = buildMidasPurchaseMessage(response, productID, goodsTokenUrl, transactionId);

                            // Result codes 0 and 2 skip the debug overlay; every other code shows
                            // it when overlays are enabled.
                            if (returnCode != 0 && returnCode != 2) {
                                showMidasDebugMessageBox(buildMidasPurchaseDebugMessage(response, returnCode, productID, goodsTokenUrl, transactionId));
                            }

                            String purchaseMode = goodsTokenUrl == null || goodsTokenUrl.isEmpty()
                                    ? "direct_iap"
                                    : "shopping_cart";

                            JSONObject purchaseDetail = new JSONObject();
                            purchaseDetail.put("transaction_id", transactionId);
                            purchaseDetail.put("product_id", productID);
                            purchaseDetail.put("pay_mode", purchaseMode);
                            purchaseDetail.put("offer_id", offerId);
                            purchaseDetail.put("zone_id", zoneId);
                            purchaseDetail.put("midas_env", env);
                            purchaseDetail.put("order_summary", summarizeMidasGoodsTokenUrl(goodsTokenUrl));
                            purchaseDetail.put("pay_result", response.getResultCode());
                            purchaseDetail.put("pay_state", response.getPayState());
                            purchaseDetail.put("pay_channel", response.getPayChannel());
                            purchaseDetail.put("provide_state", response.getProvideState());

                            JSONObject retJson = new JSONObject();
                            retJson.put("return_code", returnCode);
                            retJson.put("return_message", returnMessage);
                            retJson.put("purchase_detail", purchaseDetail);

                            JSONObject midasError = new JSONObject();
                            midasError.put("result_code", response.getResultCode());
                            midasError.put("mapped_code", returnCode);
                            midasError.put("result_inner_code", String.valueOf(response.getResultInerCode()));
                            midasError.put("result_msg", response.resultMsg == null ? "" : response.resultMsg);
                            midasError.put("pay_state", response.getPayState());
                            midasError.put("provide_state", response.getProvideState());
                            retJson.put("midas_error", midasError);

                            // The JSON is built first. The qid is then removed from pending and
                            // Midas released, and shouldReleaseMidas is cleared so the catch block
                            // does not release a second time if the reply throws.
                            String resultStr = retJson.toString();
                            pendingPurchaseQids.remove(qid);
                            releaseMidasPayApi("purchase callback qid=" + qid + ", result_code=" + returnCode);
                            shouldReleaseMidas = false;
                            ExternalInterface.onInvocationResult(qid, "xcent/startPurchase", resultStr);
                        }
                        catch (Exception e) {
                            // On a failure before release, the pending qid and Midas API are still
                            // cleaned up before the exception is rethrown.
                            if (shouldReleaseMidas) {
                                pendingPurchaseQids.remove(qid);
                                releaseMidasPayApi("purchase callback exception qid=" + qid);
                            }
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Accepts the purchase id under purchase_id, transaction_id or tid, in that order of
     * preference; none of them gives an empty string.
     */
    private String normalizeMidasFlushPurchaseId(JSONObject requestJson) {
        String purchaseId = requestJson.optString("purchase_id", "");
        if (purchaseId.isEmpty()) {
            purchaseId = requestJson.optString("transaction_id", "");
        }
        if (purchaseId.isEmpty()) {
            purchaseId = requestJson.optString("tid", "");
        }
        return purchaseId;
    }

    /**
     * Copies the requested id into all three id keys, and adds the SDK's sku, original JSON and
     * signature when a purchase object is present.
     */
    private JSONObject buildMidasFlushPurchaseInfo(String requestedProductId, String requestedPurchaseId, APPurchase purchase) throws JSONException {
        JSONObject purchaseJson = new JSONObject();
        purchaseJson.put("product_id", requestedProductId);
        purchaseJson.put("purchase_id", requestedPurchaseId);
        purchaseJson.put("transaction_id", requestedPurchaseId);
        purchaseJson.put("tid", requestedPurchaseId);
        if (purchase != null) {
            purchaseJson.put("sdk_sku", purchase.getSku());
            purchaseJson.put("original_json", purchase.getOriginalJson());
            purchaseJson.put("signature", purchase.getSignature());
        }
        return purchaseJson;
    }

    /**
     * Finishes one product's unconsumed purchase. It validates that product_id is present,
     * initializes Midas, and queries inventory for that single sku. With no purchase found it
     * replies code 0 with empty lists; otherwise it consumes the purchase and replies with it
     * listed for reprovision.
     */
    public void flushIAP(final long qid, final String param) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    String requestedProductId;
                    String requestedPurchaseId;
                    try {
                        // A null or empty parameter is parsed as "{}" and then fails the
                        // product_id check with code 3.
                        JSONObject requestJson = new JSONObject(param == null || param.isEmpty() ? "{}" : param);
                        requestedProductId = requestJson.optString("product_id", "");
                        requestedPurchaseId = normalizeMidasFlushPurchaseId(requestJson);
                        android.util.Log.i(XCENT_IAP_TRACE_TAG,
                                "[Android] flush request product_id=" + requestedProductId
                                        + ", purchase_id=" + requestedPurchaseId);
                    } catch (JSONException e) {
                        android.util.Log.w(XCENT_IAP_TRACE_TAG, "[Android] flush invalid params: " + param);
                        ExternalInterface.onInvocationResult(qid, "xcent/flush",
                            "{\"return_code\":3,\"return_message\":\"invalid json params: expected product_id\"}");
                        return;
                    }

                    if (requestedProductId.isEmpty()) {
                        android.util.Log.w(XCENT_IAP_TRACE_TAG,
                                "[Android] flush missing product_id purchase_id=" + requestedPurchaseId);
                        ExternalInterface.onInvocationResult(qid, "xcent/flush",
                            "{\"return_code\":3,\"return_message\":\"invalid json params: expected product_id for product-specific flush\"}");
                        return;
                    }

                    boolean initialized = initMidasPay(qid);
                    if (!initialized) {
                        android.util.Log.w(XCENT_IAP_TRACE_TAG,
                                "[Android] flush init failed product_id=" + requestedProductId
                                        + ", purchase_id=" + requestedPurchaseId);
                        ExternalInterface.onInvocationResult(qid, "xcent/flush", buildMidasMissingLoginResult());
                        return;
                    }

                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(requestedProductId);

                    android.util.Log.i(XCENT_IAP_TRACE_TAG,
                            "[Android] queryInventoryAsync product_id=" + requestedProductId
                                    + ", purchase_id=" + requestedPurchaseId);
                    APMidasPayAPI.queryInventoryAsync(sContext, false, skuList, new APQueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(APIabResult result, APInventory inv) {
                            try {
                                // A failed or missing query result is replied with the SDK
                                // response code and message, or -1 when there is no result object.
                                if (result == null || !result.isSuccess()) {
                                    android.util.Log.w(XCENT_IAP_TRACE_TAG,
                                            "[Android] queryInventory failed product_id=" + requestedProductId
                                                    + ", purchase_id=" + requestedPurchaseId
                                                    + ", response=" + (result == null ? -1 : result.getResponse())
                                                    + ", message=" + (result == null ? "query inventory failed" : result.getMessage()));
                                    JSONObject failJson = new JSONObject();
                                    failJson.put("return_code", result == null ? -1 : result.getResponse());
                                    failJson.put("return_message", result == null ? "query inventory failed" : result.getMessage());
                                    failJson.put("requested_product_id", requestedProductId);
                                    failJson.put("requested_transaction_id", requestedPurchaseId);
                                    ExternalInterface.onInvocationResult(qid, "xcent/flush", failJson.toString());
                                    return;
                                }

                                APPurchase purchase = inv == null ? null : inv.getPurchase(requestedProductId);
                                if (purchase == null) {
                                    android.util.Log.i(XCENT_IAP_TRACE_TAG,
                                            "[Android] no pending purchase product_id=" + requestedProductId
                                                    + ", purchase_id=" + requestedPurchaseId);
                                    JSONObject noop = new JSONObject();
                                    noop.put("return_code", 0);
                                    noop.put("return_message", "no pending purchase for product_id");
                                    noop.put("requested_product_id", requestedProductId);
                                    noop.put("requested_transaction_id", requestedPurchaseId);
                                    noop.put("purchase_list", new JSONArray());
                                    noop.put("reprovide_purchase_list", new JSONArray());
                                    ExternalInterface.onInvocationResult(qid, "xcent/flush", noop.toString());
                                    return;
                                }

                                List<APPurchase> purchaseList = new ArrayList<>();
                                purchaseList.add(purchase);

                                android.util.Log.i(XCENT_IAP_TRACE_TAG,
                                        "[Android] consumeAsync product_id=" + requestedProductId
                                                + ", purchase_id=" + requestedPurchaseId
                                                + ", sku=" + purchase.getSku());
                                APMidasPayAPI.consumeAsync(sContext, purchaseList, new OnAPConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(List<APPurchase> purchases) {
                                            try {
                                                JSONArray purchaseJsonList = new JSONArray();
                                                // When the consume listener returns no list, the
                                                // submitted list is reported instead. Success is
                                                // replied whenever the listener fires, with the same
                                                // list under both purchase_list and
                                                // reprovide_purchase_list.
                                                List<APPurchase> finishedPurchases = purchases == null || purchases.isEmpty()
                                                        ? purchaseList
                                                        : purchases;
                                                for (APPurchase item : finishedPurchases) {
                                                    purchaseJsonList.put(buildMidasFlushPurchaseInfo(requestedProductId, requestedPurchaseId, item));
                                                }

                                                JSONArray reprovideProductIds = new JSONArray();
                                                reprovideProductIds.put(requestedProductId);

                                                android.util.Log.i(XCENT_IAP_TRACE_TAG,
                                                        "[Android] consume complete product_id=" + requestedProductId
                                                                + ", purchase_id=" + requestedPurchaseId
                                                                + ", result_purchase_count=" + finishedPurchases.size());

                                                JSONObject successJson = new JSONObject();
                                                successJson.put("return_code", 0);
                                                successJson.put("return_message", "success");
                                                successJson.put("requested_product_id", requestedProductId);
                                                successJson.put("requested_transaction_id", requestedPurchaseId);
                                                successJson.put("reprovide_product_ids", reprovideProductIds);
                                                successJson.put("purchase_list", purchaseJsonList);
                                                successJson.put("reprovide_purchase_list", purchaseJsonList);
                                                ExternalInterface.onInvocationResult(qid, "xcent/flush", successJson.toString());
                                            } catch (JSONException e) {
                                                ExternalInterface.onInvocationResult(qid, "xcent/flush",
                                                    "{\"return_code\":-1,\"return_message\":\"consume result json failed\"}");
                                            }
                                        }
                                    });
                            } catch (Exception e) {
                                try {
                                    JSONObject errorJson = new JSONObject();
                                    errorJson.put("return_code", -1);
                                    errorJson.put("return_message", "query inventory failed: " + e.getMessage());
                                    errorJson.put("requested_product_id", requestedProductId);
                                    errorJson.put("requested_transaction_id", requestedPurchaseId);
                                    ExternalInterface.onInvocationResult(qid, "xcent/flush", errorJson.toString());
                                } catch (JSONException jsonException) {
                                    ExternalInterface.onInvocationResult(qid, "xcent/flush",
                                        "{\"return_code\":-1,\"return_message\":\"query inventory failed\"}");
                                }
                            }
                        }
                    });
                }
            });
    }

    /**
     * Always returns a fixed, already-consumed empty result; no Midas state is read.
     */
    public void getLastMidasReprovide(final long qid) {
        try {
            JSONObject retJson = new JSONObject();
            retJson.put("return_code", 0);
            retJson.put("return_message", "ok");
            retJson.put("callback_sequence", 0);
            retJson.put("callback_at_ms", 0);
            retJson.put("purchase_list", new JSONArray());
            retJson.put("reprovide_purchase_list", new JSONArray());
            retJson.put("reprovide_product_ids", new JSONArray());
            retJson.put("consumed", true);
            ExternalInterface.onInvocationResult(qid, "xcent/getLastMidasReprovide", retJson.toString());
        } catch (JSONException e) {
            ExternalInterface.onInvocationResult(qid, "xcent/getLastMidasReprovide",
                "{\"return_code\":-1,\"return_message\":\"get last midas reprovide json failed\"}");
        }
    }

    /**
     * Reports progress through dolphin.app_update.* env values rather than a reply. It fails with
     * "error" when there is no activity or the file is missing. When unknown-source installs are
     * not permitted, it opens the settings screen instead. Otherwise it starts the package
     * installer through a FileProvider URI.
     */
    public static void installApk(final String apkPath) {
        XcentLog("installApk: " + apkPath);
        final Activity context = sContext;
        if (context == null) {
            XcentLog("installApk: activity is null");
            Cocos2dxActivity.setenv("dolphin.app_update.status", "error");
            Cocos2dxActivity.setenv("dolphin.app_update.error", "installApk: activity is null");
            return;
        }

        context.runOnUiThread(() -> {
            try {
                File apkFile = new File(apkPath);
                if (!apkFile.exists()) {
                    XcentLog("installApk: file not found: " + apkPath);
                    Cocos2dxActivity.setenv("dolphin.app_update.status", "error");
                    Cocos2dxActivity.setenv("dolphin.app_update.error", "installApk: file not found");
                    return;
                }

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Unknown-source installs need the user to grant permission first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
                    // Opens the per-app unknown-sources settings and stops with status
                    // install_permission_required. Nothing retries here, so the install must be
                    // requested again after the user grants permission.
                    Intent settingsIntent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                            Uri.parse("package:" + context.getPackageName()));
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(settingsIntent);
                    XcentLog("installApk: unknown app sources permission required");
                    Cocos2dxActivity.setenv("dolphin.app_update.status", "install_permission_required");
                    Cocos2dxActivity.setenv("dolphin.app_update.error_code", "install_permission_required");
                    Cocos2dxActivity.setenv("dolphin.app_update.error",
                            "installApk: unknown app sources permission required");
                    return;
                }

                // The FileProvider authority is the package name plus ".fileprovider"; the
                // read-permission flag lets the installer open the content URI.
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Status becomes "installing" before startActivity; if that call throws, the catch
                // block sets it to "error" with the message.
                Cocos2dxActivity.setenv("dolphin.app_update.status", "installing");
                context.startActivity(intent);
                XcentLog("installApk: install intent started");
            } catch (Exception e) {
                XcentLog("installApk error: " + e.getMessage());
                Cocos2dxActivity.setenv("dolphin.app_update.status", "error");
                Cocos2dxActivity.setenv("dolphin.app_update.error", "installApk error: " + e.getMessage());
            }
        });
    }

}
