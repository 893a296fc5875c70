package kr.ixralio.ssr;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import kr.ixralio.externalinterface.ShadowExternalInterface;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the system does for the app at process start and Robolectric does not: it creates every provider of the
 * manifest with its ProviderInfo (androidx.startup's InitializationProvider sets up WorkManager, the TIMPush
 * providers their services, FileProvider its paths). The start and the tests that launch the game call it first.
 */
public final class AndroidHost {
    private AndroidHost() {}

    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo p : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(p.name)).create(p);
        }
    }

    /** Launches the game as the launcher does, with the policy stored as agreed or not, and runs the main looper. */
    public static ActivityController<SuperActivity> launchGame(boolean agreed, Intent intent) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MSDK_POLICY_PREFERENCES", 0)
                .edit().putBoolean("MSDK_POLICY_ALLOWED", agreed).commit();
        ActivityController<SuperActivity> controller = Robolectric.buildActivity(SuperActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Calls a script command as script does and returns its answer, or null when it sent none. */
    public static JSONObject script(String name, String arg) throws Exception {
        long ticket = ShadowExternalInterface.invoke(name, arg);
        shadowOf(Looper.getMainLooper()).idle();
        String answer = ShadowExternalInterface.answerOf(ticket);
        return answer == null || answer.isEmpty() ? null : new JSONObject(answer);
    }
}
