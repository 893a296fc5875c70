/*
 * Lets launcher shortcuts choose which verinfo.api and app.ns pair the Cocos game starts with,
 * accepting only pairs configured in the env slots xcent.server.shortcut.N.*. A shortcut intent is
 * checked against those slots and stored as a pending selection in shared preferences.
 * resolveSelection merges the intent extras with that pending state, and the result is handed to
 * Cocos either as a launch command line or as frozen env values. The last pair handed over is kept
 * in static fields so the startup banner can show it. restartApplication relaunches SuperActivity
 * with the same extras through an alarm and then kills the process.
 */
package kr.ixralio.ssr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

final class XcentServerShortcut {
    // Shortcut intent:
    // action=kr.ixralio.ssr.action.XCENT_VERINFO
    // extras=verinfo.api, app.ns
    static final String ACTION_VERINFO_API = "kr.ixralio.ssr.action.XCENT_VERINFO";

    private static final String TAG = "XcentServerShortcut";

    private static final String EXTRA_VERINFO_API = "verinfo.api";
    private static final String EXTRA_APP_NS = "app.ns";

    private static final String PREFS_NAME = "xcent_server_shortcut";
    private static final String PREF_VERINFO_API = "pending.verinfo.api";
    private static final String PREF_APP_NS = "pending.app.ns";
    private static final String PREF_PENDING = "pending";

    private static final String SHORTCUT_ENABLE_KEY = "xcent.server.shortcut.enable";
    private static final String SHORTCUT_PREFIX = "xcent.server.shortcut.";
    /**
     * Only slots 1 through 8 are scanned, so keys for a ninth slot are never read.
     */
    private static final int MAX_SHORTCUT_COUNT = 8;

    private static final long LAUNCH_BANNER_DURATION_MS = 10_000L;
    /**
     * With three repeats, toasts are posted at 0, 3500 and 7000 ms after showShortcutIntentToast
     * runs.
     */
    private static final long LAUNCH_TOAST_INTERVAL_MS = 3_500L;
    private static final int LAUNCH_TOAST_REPEAT_COUNT = 3;

    /**
     * Fixed request code, so a later restart request matches and replaces an earlier one through
     * FLAG_CANCEL_CURRENT.
     */
    private static final int RESTART_REQUEST_CODE = 13001;

    /**
     * These hold the pair most recently passed to Cocos in this process; they start empty and are
     * lost when restartApplication kills the process.
     */
    private static String sAppliedVerinfoApi = "";
    private static String sAppliedAppNs = "";

    private XcentServerShortcut() {
    }

    // Stores the shortcut intent extras as a pending selection.
    static boolean captureSelection(Context context, Intent intent) {
        if (!isShortcutIntent(intent)) {
            return false;
        }

        String verinfoApi = getExtraString(intent, EXTRA_VERINFO_API);
        String appNs = getExtraString(intent, EXTRA_APP_NS);
        // Values are trimmed by getExtraString, so whitespace-only extras count as absent here.
        if (verinfoApi.isEmpty() && appNs.isEmpty()) {
            return false;
        }
        // The pair must equal one configured slot in both fields, empty ones included: an intent
        // carrying only verinfo.api=v1 matches only a slot whose app.ns is empty.
        if (!isPublishedSelection(verinfoApi, appNs)) {
            Log.w(TAG, "ignored shortcut selection that matches no configured shortcut");
            return false;
        }

        SharedPreferences.Editor editor = preferences(context).edit();
        editor.putBoolean(PREF_PENDING, true);
        // Empty values are removed rather than stored, so a field left over from an earlier
        // capture cannot be merged into the next resolve.
        putOrRemove(editor, PREF_VERINFO_API, verinfoApi);
        putOrRemove(editor, PREF_APP_NS, appNs);

        // commit writes synchronously and reports success, and that result becomes the return
        // value.
        boolean saved = editor.commit();
        Log.d(TAG, "captured shortcut verinfo.api=" + verinfoApi
                + " app.ns=" + appNs
                + " saved=" + saved);
        return saved;
    }

    // Passes the resolved selection to Cocos as a launch command line.
    static boolean prepareLaunchCommandLineEnv(Context context, Intent intent) {
        ShortcutSelection selection = resolveSelection(context, intent);
        if (selection.isEmpty()) {
            // An empty selection still sets the command-line env, to an empty string, rather than
            // leaving it untouched.
            Cocos2dxActivity.setLaunchCommandLineEnv("");
            return false;
        }

        // For verinfo.api=v1 and app.ns="a b" this yields: ssr-xcent-shortcut -verinfo.api=v1
        // -app.ns="a b".
        String commandLine = buildLaunchCommandLine(selection.verinfoApi, selection.appNs);
        Cocos2dxActivity.setLaunchCommandLineEnv(commandLine);
        // Unlike applyPendingEnv, this leaves the pending preferences in place.
        rememberAppliedSelection(selection.verinfoApi, selection.appNs);
        Log.d(TAG, "prepared launch command line env: " + commandLine);
        return true;
    }

    // Applies the shortcut selection to Cocos frozen env and clears any pending selection.
    static boolean applyPendingEnv(Context context, Intent intent) {
        ShortcutSelection selection = resolveSelection(context, intent);
        boolean applied = false;
        // The non-short-circuit |= makes sure both keys are applied; the result is true if either
        // value was non-empty.
        applied |= applyEnv(EXTRA_VERINFO_API, selection.verinfoApi);
        applied |= applyEnv(EXTRA_APP_NS, selection.appNs);
        if (applied) {
            rememberAppliedSelection(selection.verinfoApi, selection.appNs);
        }

        // Pending preferences are cleared whenever they were set, even if the pair was rejected or
        // nothing was applied, so one pending selection serves at most one call.
        if (selection.pending) {
            preferences(context).edit().clear().commit();
        }

        return applied;
    }

    // Publishes shortcuts from xcent.server.shortcut.* env values into launcher shortcuts.
    static void publishDynamicShortcutsIfEnabled(Context context) {
        // ShortcutManager exists only from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }

        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return;
        }

        List<ServerShortcutConfig> configs = loadShortcutConfigs();
        // When shortcuts are disabled or no slot is filled, every dynamic shortcut of the app is
        // removed.
        if (configs.isEmpty()) {
            shortcutManager.removeAllDynamicShortcuts();
            return;
        }

        // One icon, taken from the application's launcher icon, is shared by all published
        // shortcuts.
        Icon icon = Icon.createWithResource(context, context.getApplicationInfo().icon);
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (ServerShortcutConfig config : configs) {
            shortcuts.add(createShortcut(context, icon, config));
        }

        // setDynamicShortcuts replaces the whole set, so a slot removed from the env loses its
        // shortcut on the next publish.
        shortcutManager.setDynamicShortcuts(shortcuts);
        Log.d(TAG, "published xcent server shortcuts count=" + shortcuts.size());
    }

    // Shows the applied startup verinfo.api and app.ns in a temporary native banner.
    static void showLaunchVerinfoBanner(Activity activity) {
        // Gated by the same enable flag that controls shortcut publishing.
        if (activity == null || !isEnabledConfig(getEnvString(SHORTCUT_ENABLE_KEY))) {
            return;
        }

        String text = buildLaunchVerinfoText();
        if (text.isEmpty()) {
            return;
        }

        // The view must be built and attached on the UI thread, because callers may be on another
        // thread.
        activity.runOnUiThread(() -> {
            TextView banner = new TextView(activity);
            banner.setText(text);
            banner.setTextColor(Color.WHITE);
            banner.setTextSize(12f);
            banner.setGravity(Gravity.START);
            banner.setPadding(dp(activity, 14), dp(activity, 10), dp(activity, 14), dp(activity, 10));
            banner.setBackgroundColor(0xCC000000);
            banner.setSingleLine(false);
            banner.setMaxLines(10);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            params.setMargins(dp(activity, 12), dp(activity, 32), dp(activity, 12), 0);
            // addContentView lays the banner over the existing content instead of replacing it.
            activity.addContentView(banner, params);

            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // The parent is checked because the banner may already be detached when the
                // delayed removal runs.
                ViewGroup parent = (ViewGroup) banner.getParent();
                if (parent != null) {
                    parent.removeView(banner);
                }
            }, LAUNCH_BANNER_DURATION_MS);
        });
    }

    // Shows the shortcut-specific verinfo.api and app.ns as a repeating toast.
    static void showShortcutIntentToast(Context context, Intent intent) {
        if (context == null || !isShortcutIntent(intent)) {
            return;
        }

        String text = buildIntentVerinfoText(intent);
        if (text.isEmpty()) {
            return;
        }

        // The application context keeps the delayed toasts from holding the caller's activity for
        // the seven seconds they span.
        Context appContext = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        for (int i = 0; i < LAUNCH_TOAST_REPEAT_COUNT; i++) {
            handler.postDelayed(() -> Toast.makeText(appContext, text, Toast.LENGTH_LONG).show(),
                    i * LAUNCH_TOAST_INTERVAL_MS);
        }
    }

    // Schedules a relaunch carrying the shortcut extras, then kills the current process.
    static void restartApplication(Activity activity, Intent intent) {
        // The restart intent uses the shortcut action, so isShortcutIntent also recognises the
        // relaunch intent.
        Intent restartIntent = new Intent(activity, SuperActivity.class);
        restartIntent.setAction(ACTION_VERINFO_API);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        copyShortcutExtras(intent, restartIntent);

        // FLAG_IMMUTABLE is required for PendingIntents on API 31 and later; FLAG_CANCEL_CURRENT
        // drops any earlier restart so the new extras are used.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                activity,
                RESTART_REQUEST_CODE,
                restartIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC alarms use wall-clock time and do not wake the device; the relaunch fires about
            // 250 ms after scheduling.
            alarmManager.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 250L,
                    pendingIntent);
        } else {
            // Without an AlarmManager the activity is started directly, before the process is
            // killed below.
            activity.startActivity(restartIntent);
        }

        Log.d(TAG, "restart requested for xcent server shortcut");
        activity.finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
        // exit(0) runs only if killProcess has not already ended the process.
        Runtime.getRuntime().exit(0);
    }

    private static boolean isShortcutIntent(Intent intent) {
        // The action alone qualifies an intent, even without extras; captureSelection then rejects
        // it because both extras are empty.
        return intent != null
                && (ACTION_VERINFO_API.equals(intent.getAction())
                || intent.hasExtra(EXTRA_VERINFO_API)
                || intent.hasExtra(EXTRA_APP_NS));
    }

    private static void copyShortcutExtras(Intent source, Intent target) {
        if (source == null) {
            return;
        }

        // Only non-empty trimmed values are copied, so the relaunch intent never carries blank
        // extras.
        String verinfoApi = getExtraString(source, EXTRA_VERINFO_API);
        if (!verinfoApi.isEmpty()) {
            target.putExtra(EXTRA_VERINFO_API, verinfoApi);
        }

        String appNs = getExtraString(source, EXTRA_APP_NS);
        if (!appNs.isEmpty()) {
            target.putExtra(EXTRA_APP_NS, appNs);
        }
    }

    private static boolean applyEnv(String key, String value) {
        // Empty values are skipped, so they never overwrite an existing frozen value with an empty
        // one.
        if (key == null || key.isEmpty() || value == null || value.isEmpty()) {
            return false;
        }

        Cocos2dxActivity.setenvfrozen(key, value);
        Log.d(TAG, "applied frozen " + key + "=" + value);
        return true;
    }

    private static ShortcutSelection resolveSelection(Context context, Intent intent) {
        SharedPreferences prefs = preferences(context);
        boolean pending = prefs.getBoolean(PREF_PENDING, false);
        String verinfoApi = getExtraString(intent, EXTRA_VERINFO_API);
        String appNs = getExtraString(intent, EXTRA_APP_NS);

        // Intent extras win field by field, and pending values fill only the blanks: intent v2
        // with pending v1 and nsA resolves to v2 and nsA, which is then checked as a pair.
        if (pending) {
            if (verinfoApi.isEmpty()) {
                verinfoApi = prefs.getString(PREF_VERINFO_API, "");
            }
            if (appNs.isEmpty()) {
                appNs = prefs.getString(PREF_APP_NS, "");
            }
        }

        if ((!verinfoApi.isEmpty() || !appNs.isEmpty()) && !isPublishedSelection(verinfoApi, appNs)) {
            Log.w(TAG, "ignored shortcut selection that matches no configured shortcut");
            // A rejected pair keeps the pending flag, so applyPendingEnv still clears the stored
            // selection.
            return new ShortcutSelection("", "", pending);
        }

        return new ShortcutSelection(verinfoApi, appNs, pending);
    }

    // Accepts only the verinfo.api and app.ns pairs configured under xcent.server.shortcut.*.
    private static boolean isPublishedSelection(String verinfoApi, String appNs) {
        // Null is treated as empty so it can match a slot whose field is empty.
        String api = verinfoApi == null ? "" : verinfoApi;
        String ns = appNs == null ? "" : appNs;
        // Slots are reloaded from env on every check; nothing is cached.
        for (ServerShortcutConfig config : loadShortcutConfigs()) {
            if (config.verinfoApi.equals(api) && config.appNs.equals(ns)) {
                return true;
            }
        }
        return false;
    }

    private static void rememberAppliedSelection(String verinfoApi, String appNs) {
        sAppliedVerinfoApi = verinfoApi == null ? "" : verinfoApi;
        sAppliedAppNs = appNs == null ? "" : appNs;
    }

    private static String buildLaunchCommandLine(String verinfoApi, String appNs) {
        StringBuilder builder = new StringBuilder();
        // The fixed first token is always present; each non-empty value then adds a " -key=value"
        // pair.
        builder.append("ssr-xcent-shortcut");

        appendCommandLineEnv(builder, EXTRA_VERINFO_API, verinfoApi);
        appendCommandLineEnv(builder, EXTRA_APP_NS, appNs);
        return builder.toString();
    }

    private static void appendCommandLineEnv(StringBuilder builder, String key, String value) {
        if (builder == null || key == null || key.isEmpty() || value == null || value.isEmpty()) {
            return;
        }

        builder.append(" -").append(key).append('=').append(quoteCommandLineValue(value));
    }

    // Quotes the value only when it contains whitespace, quotes or backslashes.
    private static String quoteCommandLineValue(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }

        boolean needsQuote = false;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // The first scan only decides whether quoting is needed: abc stays abc, while a b
            // becomes "a b".
            if (Character.isWhitespace(ch) || ch == '"' || ch == '\\') {
                needsQuote = true;
                break;
            }
        }
        if (!needsQuote) {
            return value;
        }

        StringBuilder builder = new StringBuilder();
        builder.append('"');
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // Quotes and backslashes are escaped with a backslash, so c"d becomes "c\"d".
            if (ch == '"' || ch == '\\') {
                builder.append('\\');
            }
            builder.append(ch);
        }
        builder.append('"');
        return builder.toString();
    }

    private static ShortcutInfo createShortcut(Context context, Icon icon, ServerShortcutConfig config) {
        // The id comes from the slot number, such as xcent_server_shortcut_3, so republishing the
        // same slot reuses its id.
        return new ShortcutInfo.Builder(context, "xcent_server_shortcut_" + config.index)
                .setShortLabel(config.label)
                .setLongLabel(config.label)
                .setIcon(icon)
                .setIntent(createShortcutIntent(context, config.verinfoApi, config.appNs))
                .build();
    }

    private static List<ServerShortcutConfig> loadShortcutConfigs() {
        List<ServerShortcutConfig> configs = new ArrayList<>();
        // A disabled flag yields an empty list, so isPublishedSelection rejects every pair and
        // publishing removes all shortcuts.
        if (!isEnabledConfig(getEnvString(SHORTCUT_ENABLE_KEY))) {
            return configs;
        }

        for (int i = 1; i <= MAX_SHORTCUT_COUNT; i++) {
            String baseKey = SHORTCUT_PREFIX + i + ".";
            String verinfoApi = getEnvString(baseKey + EXTRA_VERINFO_API);
            String appNs = getEnvString(baseKey + EXTRA_APP_NS);
            // A slot with only app.ns set is still published; its intent then carries an empty
            // verinfo.api extra.
            if (verinfoApi.isEmpty() && appNs.isEmpty()) {
                continue;
            }

            String label = getEnvString(baseKey + "label");
            // Label fallback order: slot label, then the slot's app.ns, then the global app.ns,
            // then app.id, and finally "Server N".
            if (label.isEmpty()) {
                label = appNs;
            }
            if (label.isEmpty()) {
                label = getEnvString(EXTRA_APP_NS);
            }
            if (label.isEmpty()) {
                label = getEnvString("app.id");
            }
            if (label.isEmpty()) {
                label = "Server " + i;
            }

            configs.add(new ServerShortcutConfig(i, label, verinfoApi, appNs));
        }
        return configs;
    }

    private static String buildLaunchVerinfoText() {
        StringBuilder builder = new StringBuilder();
        // Pairs applied in this process take precedence per field; otherwise the current env
        // values are shown.
        String verinfoApi = sAppliedVerinfoApi.isEmpty() ? getEnvString(EXTRA_VERINFO_API) : sAppliedVerinfoApi;
        String appNs = sAppliedAppNs.isEmpty() ? getEnvString(EXTRA_APP_NS) : sAppliedAppNs;
        appendLine(builder, EXTRA_VERINFO_API, verinfoApi);
        appendLine(builder, EXTRA_APP_NS, appNs);
        return builder.toString();
    }

    private static String buildIntentVerinfoText(Intent intent) {
        StringBuilder builder = new StringBuilder();
        appendLine(builder, EXTRA_VERINFO_API, getExtraString(intent, EXTRA_VERINFO_API));
        appendLine(builder, EXTRA_APP_NS, getExtraString(intent, EXTRA_APP_NS));
        return builder.toString();
    }

    private static void appendLine(StringBuilder builder, String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // Lines are joined with newlines and empty values are left out; if both are empty the
        // result is "", and callers then show nothing.
        appendRawLine(builder, key + "=" + value);
    }

    private static void appendRawLine(StringBuilder builder, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (builder.length() > 0) {
            builder.append('\n');
        }
        builder.append(value);
    }

    private static boolean isEnabledConfig(String value) {
        // Values arrive trimmed; true and yes match in any case, 1 must match exactly, and
        // anything else, including empty, means disabled.
        return "true".equalsIgnoreCase(value)
                || "1".equals(value)
                || "yes".equalsIgnoreCase(value);
    }

    private static String getEnvString(String key) {
        String value = Cocos2dxActivity.getenv(key, "");
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    private static Intent createShortcutIntent(Context context, String verinfoApi, String appNs) {
        Intent intent = new Intent(context, SuperActivity.class);
        intent.setAction(ACTION_VERINFO_API);
        // verinfo.api is always put, even when empty, while app.ns is added only when non-empty;
        // both read back as "" through getExtraString.
        intent.putExtra(EXTRA_VERINFO_API, verinfoApi);
        if (appNs != null && !appNs.isEmpty()) {
            intent.putExtra(EXTRA_APP_NS, appNs);
        }
        return intent;
    }

    private static String getExtraString(Intent intent, String key) {
        if (intent == null || key == null) {
            return "";
        }
        // getStringExtra returns null when the extra is missing.
        String value = intent.getStringExtra(key);
        if (value == null) {
            return "";
        }
        return value.trim();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static int dp(Context context, int value) {
        // Rounds to whole pixels: 14 dp at density 2.75 is 38.5, which becomes 39 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    private static void putOrRemove(SharedPreferences.Editor editor, String key, String value) {
        if (value != null && !value.isEmpty()) {
            editor.putString(key, value);
        } else {
            editor.remove(key);
        }
    }

    /**
     * pending records whether the preferences held a pending selection at resolve time, whether or
     * not any field came from them.
     */
    private static final class ShortcutSelection {
        final String verinfoApi;
        final String appNs;
        final boolean pending;

        ShortcutSelection(String verinfoApi, String appNs, boolean pending) {
            this.verinfoApi = verinfoApi == null ? "" : verinfoApi;
            this.appNs = appNs == null ? "" : appNs;
            this.pending = pending;
        }

        boolean isEmpty() {
            return verinfoApi.isEmpty() && appNs.isEmpty();
        }
    }

    /**
     * index is the slot number, from 1 to 8, and is used to build the shortcut id.
     */
    private static final class ServerShortcutConfig {
        final int index;
        final String label;
        final String verinfoApi;
        final String appNs;

        ServerShortcutConfig(int index, String label, String verinfoApi, String appNs) {
            this.index = index;
            this.label = label;
            this.verinfoApi = verinfoApi;
            this.appNs = appNs;
        }
    }
}
