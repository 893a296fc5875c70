package kr.ixralio.ssr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Surface;

import com.rallaria.gamelet.api.ShadowOpenPlatform;
import com.tencent.gcloud.httpdns.LocalDnsQuery;
import com.tencent.gcloud.httpdns.config.GCloudCoreRemoteConfigProvider;
import com.tencent.gcloud.plugin.PluginUtils;

import kr.ixralio.xcentsdk.SuperXcent;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.UUID;

import stubs.servers.HttpDnsServer;

/** The Java statics the engine calls on BaseActivity, SuperActivity (DNS, Gamelet) and SuperXcent, with the game started. */
@RunWith(RobolectricTestRunner.class)
public class EngineStaticsTest {
    @Before
    public void startHost() throws Exception {
        AndroidHost.startProviders();
    }

    private static ActivityController<SuperActivity> start(boolean agreed) {
        return AndroidHost.launchGame(agreed, null);
    }

    @Test
    public void baseActivityStatics_describeTheRunningGame() throws Exception {
        ActivityController<SuperActivity> controller = start(true);
        SuperActivity activity = controller.get();
        assertSame(activity, BaseActivity.getMainActivity());
        assertTrue(BaseActivity.isActivityForeground());
        controller.pause().stop();
        assertFalse(BaseActivity.isActivityForeground());
        controller.restart().start().resume();

        assertFalse(BaseActivity.isMultiWindowMode());
        activity.onMultiWindowModeChanged(true, new Configuration());
        assertTrue(BaseActivity.isMultiWindowMode());

        assertTrue(BaseActivity.getResourceIdentifier(activity, "ic_small", "drawable") != 0);
        assertEquals("Downloading", BaseActivity.getResourceString(activity, "download_ing"));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(BaseActivity.hasApplicationFlag(activity, ApplicationInfo.FLAG_DEBUGGABLE));
        assertFalse(BaseActivity.hasApplicationFlag(activity, ApplicationInfo.FLAG_SYSTEM));

        // Orientation: locked where it is, unlocked to sensor landscape; only the landscape rotations have names.
        BaseActivity.lockDeviceOrientation(true);
        assertTrue(BaseActivity.isLockDeviceOrientation());
        BaseActivity.lockDeviceOrientation(false);
        assertFalse(BaseActivity.isLockDeviceOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals("landscape_right", BaseActivity.getOrientationName());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals("landscape_left", BaseActivity.getOrientationName());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_0);
        assertEquals("", BaseActivity.getOrientationName());

        String uuid = BaseActivity.getRandomUUID();
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, BaseActivity.getRandomUUID());
        assertEquals(Build.VERSION.SDK_INT, BaseActivity.getOSSDKVersion());
        assertEquals(Build.VERSION.RELEASE, BaseActivity.getOSVersionString());
        Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.KOREA);
            assertEquals("KR", BaseActivity.getOSCountry());
            assertEquals("ko", BaseActivity.getOSLanguage());
        } finally {
            Locale.setDefault(saved);
        }

        BaseActivity.copyToClipboard("invite-123");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A share without a file is a text share through the system chooser.
        BaseActivity.shareContent("Subject", "Come and play", "", "Share with");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void autoRotateSetting_locksOrFreesTheOrientationWhileTheGameRuns() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        ActivityController<SuperActivity> controller = start(true);
        SuperActivity activity = controller.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        controller.pause().stop().destroy();
        assertTrue(shadowOf(resolver).getContentObservers(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
    }

    @Test
    public void superXcentStatics_installApkReportsThroughEnv_pluginsLoad_realMetrics() throws Exception {
        SuperActivity activity = start(true).get();
        SuperXcent.installApk(new File(activity.getCacheDir(), "missing.apk").getAbsolutePath());
        assertEquals("error", Cocos2dxActivity.getenv("dolphin.app_update.status", ""));
        assertEquals("installApk: file not found", Cocos2dxActivity.getenv("dolphin.app_update.error", ""));

        File apk = new File(activity.getCacheDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[] {0x50, 0x4b, 3, 4});
        }
        SuperXcent.installApk(apk.getAbsolutePath());
        assertEquals("install_permission_required", Cocos2dxActivity.getenv("dolphin.app_update.status", ""));
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        SuperXcent.installApk(apk.getAbsolutePath());
        assertEquals("installing", Cocos2dxActivity.getenv("dolphin.app_update.status", ""));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.tencent.czn.fileprovider/cache/update.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        SuperXcent.loadPluginByReflection("GVoice");
        assertEquals("GVoice", PluginUtils.loaded.get(PluginUtils.loaded.size() - 1));

        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealWidth(2400);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(1080);
        DisplayMetrics metrics = SuperXcent.getGameletRealMetrics(activity);
        assertEquals(2400, metrics.widthPixels);
        assertEquals(1080, metrics.heightPixels);
    }

    @Test
    public void dnsAndGameletThunks_wait_forThePolicy_thenResolveThroughHttpDns() throws Exception {
        start(false);
        SuperActivity.DNS_Init("1001", true, 2000);
        assertFalse(SuperActivity.DNS_WGSetDnsOpenId("player-1"));
        assertEquals("", SuperActivity.DNS_GetAddrByName("game.a.test"));
        assertEquals("", SuperActivity.DNS_GetAddrByNameInChannel("game.a.test", "wifi"));
        SuperActivity.AndroidThunkJava_gameletOpenApp("8727", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowOpenPlatform.openApps.isEmpty());

        HttpDnsServer server = new HttpDnsServer(0);
        try {
            GCloudCoreRemoteConfigProvider.set("hdk", server.hdk("1", ""));
            LocalDnsQuery.setResolver(host -> {
                throw new UnknownHostException(host);
            });
            start(true);
            server.answer("game.a.test", "10.1.0.1", "2001:db8::1", 60);
            server.answer("chan.a.test", "10.2.0.1", "", 60);
            SuperActivity.DNS_Init("1001", true, 2000);
            assertTrue(SuperActivity.DNS_WGSetDnsOpenId("player-1"));
            assertEquals("10.1.0.1;2001:db8::1", SuperActivity.DNS_GetAddrByName("game.a.test"));
            assertEquals("10.2.0.1;0", SuperActivity.DNS_GetAddrByNameInChannel("chan.a.test", "wifi"));
            assertTrue(server.requests.get(0).startsWith("dn=game.a.test&"));
        } finally {
            server.stop();
            GCloudCoreRemoteConfigProvider.clear();
            LocalDnsQuery.setResolver(null);
        }
    }
}
