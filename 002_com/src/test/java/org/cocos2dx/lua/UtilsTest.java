package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The statics that Lua calls on org.cocos2dx.lua.Utils, with the engine's activity running. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	private Activity activity;

	@Before
	public void startTheEngine() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
	}

	@Test
	public void clientVersionComesFromThePreferenceThenTheAssetThenTheDefault() throws Exception {
		assertEquals("0.0.0.0", Utils.getClientVersion());
		// The game's asset package, added as the engine's patch loader would.
		File apk = new File(activity.getFilesDir(), "assets.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("assets/priteria/version.txt"));
			zip.write("2.3.4.5\n".getBytes());
			zip.closeEntry();
		}
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getAssets(), apk.getPath());
		assertEquals("2.3.4.5", Utils.getClientVersion());
		Cocos2dxHelper.setStringForKey("current-version-code", "3.0.0.1");
		assertEquals("3.0.0.1", Utils.getClientVersion());
	}

	@Test
	public void metaDataAndMarketCodeComeFromTheManifest() {
		assertEquals("mds-app-key", Utils.getMetaData("MDS_APPKEY"));
		assertEquals("channel-0", Utils.getMarketCode());
		assertEquals(null, Utils.getMetaData("NO_SUCH_KEY"));
	}

	@Test
	public void callLuaOnGLThreadIsQueuedThenRun() {
		Utils.callLuaOnGLThread(12, "main.lua", 3, "a", "b", "c");
		assertTrue(ShadowUtils.luaCalls.isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowUtils.luaCalls.size());
		assertArrayEquals(new Object[] {12, "main.lua", 3, "a", "b", "c"}, ShadowUtils.luaCalls.get(0));
	}

	@Test
	public void batteryAndNetworkChangesReachTheLuaCallback() {
		final List<String> heard = new ArrayList<>();
		int luaFun = Cocos2dxLuaJavaBridge.registerLuaFunction(new Cocos2dxLuaJavaBridge.LuaFunction() {
			@Override
			public void call(String value) {
				heard.add(value);
			}
		});
		Utils.setSysInfoCallback(luaFun);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		ShadowLooper.idleMainLooper();
		assertTrue(heard.toString(), heard.get(heard.size() - 1).matches("energy:80\\*\\*\\*\\*chargeType:7\\*\\*\\*\\*netType:\\d\\*\\*\\*\\*net_level:\\d+"));
	}

	@Test
	public void loadLibraryTakesTheNewFileOrThePatchBeforeLoading() throws Exception {
		File patch = new File(Utils.getExternalFilesDir() + "/patch/libs/armeabi-v7a/libgame.so");
		patch.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(patch)) {
			out.write("patched".getBytes());
		}
		File lib = new File(activity.getFilesDir() + "/libs/libgame.so");
		// Neither file is a real library, so the load itself fails.
		assertFalse(Utils.loadLibrary(activity, "game"));
		assertEquals(7, lib.length());
		File newer = new File(lib.getPath() + ".new");
		try (FileOutputStream out = new FileOutputStream(newer)) {
			out.write("new".getBytes());
		}
		assertFalse(Utils.loadLibrary(activity, "game"));
		assertEquals(3, lib.length());
		assertFalse(newer.exists());
	}

	@Test
	public void packageQueriesAnswerFromTheInstalledApp() {
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), Utils.getDownloadDir());
		assertEquals(35, Utils.getOSBuildSDK());
		assertEquals(Cocos2dxActivity.class.getName(), Utils.getClassName(activity));
		assertEquals("1.0.0", Utils.getVersionName());
		assertEquals(1, Utils.getVersionCode());
	}

	@Test
	public void openUrlInstallApkAndRestartStartTheirIntents() throws Exception {
		Utils.openURL("https://example.invalid/notice");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.invalid/notice", view.getDataString());

		File apk = new File(activity.getFilesDir(), "update.apk");
		apk.createNewFile();
		Utils.installApk(apk.getPath());
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// a file:// uri would throw on Android 7 and later
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		Utils.restartApp();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertNotNull(restart);
		assertEquals(Cocos2dxActivity.class.getName(), restart.getComponent().getClassName());
	}
}
