package kr.ixralio.ssr;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
