/*
 * Static helpers for the cocos2d-x game layer on Android: storage paths, native library loading
 * with patch files, APK install, app restart, version and manifest lookups, and running Lua calls
 * on the GL thread. Most methods take their Context from Cocos2dxActivity.getContext() and the
 * package name from Cocos2dxHelper, so the activity must exist before they are called.
 * setSysInfoCallback owns the single SysInfoReceiver kept in a static field. The pay and SDK
 * methods do no more than log their arguments.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

import androidx.core.content.FileProvider;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

public class Utils {
	public static final String payOfferId = "PAY_OFFER_ID";

	public static void copyFile(File src, File dst) throws IOException {
		// A missing target gets its parent directories and an empty file first; an existing one is
		// overwritten from the start.
		if ( ! dst.exists()) {
			dst.getParentFile().mkdirs();
			dst.createNewFile();
		}
		FileChannel inChannel = null, outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			// Copies inChannel.size() bytes in one transferFrom call, starting at offset 0.
			outChannel.transferFrom(inChannel, 0, inChannel.size());
		}
		finally {
			if (inChannel != null)
				inChannel.close();
			if (outChannel != null)
				outChannel.close();
		}
	}
	
	public static boolean loadLibrary(Context context, String name) {
		Log.d("cocos2d-x", "loadLibrary " + name);
		// For name "game" this is <filesDir>/libs/libgame.so.
		String filename = context.getFilesDir() + "/libs/lib"+name+".so";
		{
			// A staged "<lib>.so.new" replaces the current file before anything is loaded, so the
			// update is what gets loaded below.
			File newFile = new File(filename + ".new");
			if (newFile.exists()) {
				File lib = new File(filename);
				lib.delete();
				newFile.renameTo(lib);
			}
		}
		File libFile = new File(filename);
		// With no local copy, one from the external patch/libs/armeabi-v7a folder is copied in; a
		// failed copy deletes the partial file, so the library shipped with the APK is used
		// instead.
		if (! libFile.exists()) {
			File patchFile = new File(getExternalFilesDir_(context) + "/patch/libs/armeabi-v7a/lib" + name + ".so");
			if (patchFile.exists()) {
				try {
					copyFile(patchFile, libFile);
				} catch (IOException e) {
					Log.d("cocos2d-x", "IOException");
					libFile.delete();
				}
			}
		}

		try {
			// An existing file is loaded by absolute path; otherwise System.loadLibrary looks the
			// library up among those shipped with the APK.
			if (new File(filename).exists()) {
				System.load(filename);
			}
			else {
				System.loadLibrary(name);
			}
		} catch (UnsatisfiedLinkError e) {
			Log.d("cocos2d-x", "load library " + name + " UnsatisfiedLinkError");
			Log.d("cocos2d-x", "load library " + name + " failed");
			// Only UnsatisfiedLinkError turns into false; any other throwable is not caught here.
			return false;
		}
		return true;
	}
	
	public static void installApk(final String apkPath) {
		File apk = new File(apkPath);
		// A missing file is ignored without notice.
		if (!apk.exists()) {
			return;
		}
		Context context = Cocos2dxActivity.getContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file:// uri throws from Android 7 on, so the installer reads the apk through the FileProvider.
		intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
	
	public static void restartApp() {
		String PackageName = Cocos2dxHelper.getCocos2dxPackageName();
		Context context = Cocos2dxActivity.getContext();
		// Uses the class of the running activity, so the restart reopens that same activity.
		String LauncherActivityName = Utils.getClassName((Cocos2dxActivity) context); 
		Log.d("cocos2d-x", "restartApp " + PackageName + "/" + LauncherActivityName);
		Intent intent = new Intent(Intent.ACTION_MAIN);
		int startMode = Intent.FLAG_ACTIVITY_NEW_TASK;
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent( new ComponentName( PackageName, LauncherActivityName));
		intent.setFlags(startMode);
		// The current time as request code, together with FLAG_CANCEL_CURRENT, gives a fresh
		// PendingIntent each time; FLAG_IMMUTABLE is required from Android 12 on.
		PendingIntent restartIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The alarm has to be scheduled before the process kills itself below, as nothing after
		// the kill runs; an RTC alarm does not wake a sleeping device.
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restartIntent); // 1秒钟后重启应用
		Process.sendSignal(Process.myPid(),Process.SIGNAL_KILL); // 结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
	}
	
	public static String getExternalFilesDir_(Context ctx) {
		String state = Environment.getExternalStorageState();
		// App-specific external storage wins when mounted and writable; getExternalFilesDir can
		// return null.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File f = ctx.getExternalFilesDir(null);
			if (f != null && f.canWrite()) {
				Log.d("cocos2d-x", "getExternalFilesDir external storage " + f.getAbsolutePath());
				return f.getAbsolutePath();
			}
		}
		
		Log.d("cocos2d-x", "getExternalFilesDir external storage state " + state);

		// Fallback roots are tried in order, and the first whose Android/data/<package>/files can
		// be written wins, e.g. "/sdcard/Android/data/<package>/files".
		String[] paths = {
				"/sdcard",
				"/sdcard1",
				"/storage/sdcard1",
				"/storage/extSdCard",
				"/storage/sdcard",
				"/mnt/sdcard-ext",
				"/mnt/ext_sdcard",
				"/sdcard0",
				"/sdcard2",
		};
		String packageName = Cocos2dxHelper.getCocos2dxPackageName();
		
		for (String path : paths) {
			File f = new File(path + "/Android/data/" + packageName + "/files");
			// The mkdirs result is not checked; canWrite alone decides, and directories may be
			// left behind on roots that are passed over.
			f.mkdirs();
			if (f.canWrite()) {
				Log.d("cocos2d-x", "getExternalFilesDir sdcard1 path " + f.getAbsolutePath());
				return f.getAbsolutePath();
			}
		}
		Log.d("cocos2d-x", "getExternalFilesDir Can't find path " + ctx.getFilesDir());
		// Internal storage is the last resort, so the result is never null.
		return ctx.getFilesDir().getAbsolutePath();
	}

	public static String getExternalFilesDir() {
		return getExternalFilesDir_(Cocos2dxActivity.getContext());
	}
	/**
	 * Downloads share the external files directory.
	 */
	public static String getDownloadDir() {
		return getExternalFilesDir();
	}

	public static int getVersionCode() {

		PackageManager manager = Cocos2dxActivity.getContext().getPackageManager();
		String pakgName = Cocos2dxHelper.getCocos2dxPackageName();
		ApplicationInfo info = null;
		try {
			info = manager.getApplicationInfo(pakgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The version is read back from the installed APK file at sourceDir.
		int versionCode = manager.getPackageArchiveInfo(info.sourceDir, PackageManager.GET_META_DATA).versionCode;
		return versionCode;
	}

	public static String getVersionName() {

		PackageManager manager = Cocos2dxActivity.getContext().getPackageManager();
		String pakgName = Cocos2dxHelper.getCocos2dxPackageName();
		ApplicationInfo info = null;
		try {
			info = manager.getApplicationInfo(pakgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionName = manager.getPackageArchiveInfo(info.sourceDir, PackageManager.GET_META_DATA).versionName;
		return versionName;
	}

	public static void openURL(final String url) {
		Uri uri = Uri.parse(url);  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		Cocos2dxActivity.getContext().startActivity(intent);
	}

	public static int getOSBuildSDK() {
		return Build.VERSION.SDK_INT;
	}
	// 通过 name 获取 AndroidManifest 的自定义属性
	public static String getMetaData(String name) {
		
		PackageManager manager = Cocos2dxActivity.getContext().getPackageManager();
		String pakgName = Cocos2dxHelper.getCocos2dxPackageName();
		try {
			ApplicationInfo ai = manager.getApplicationInfo(pakgName, PackageManager.GET_META_DATA);
			// Bundle.getString gives null for a missing key or a non-string value; a failed
			// lookup, including a missing metaData bundle, ends in "".
			return ai.metaData.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("cocos2d-x", "getMetaData NameNotFoundException Exception");
		} catch (Exception e) {
			Log.d("cocos2d-x", "getMetaData Exception");
		}
		
		return "";
	}
	
	public static String getMarketCode() {
		// Channel name from the APPLICATION_CHANNEL meta-data entry, with getMetaData's null and
		// "" cases.
		return getMetaData("APPLICATION_CHANNEL");
	}
	
	public static String getClassName(Activity activity) {

		String LauncherActivityName = "";
		try {
			// ActivityInfo.name is the fully qualified class name; "" is returned when the
			// component can't be found.
			LauncherActivityName = Cocos2dxActivity.getContext().getPackageManager().getActivityInfo(activity.getComponentName(), 0).name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return LauncherActivityName;
	}
	
	/**
	 * Native entry into the engine; callLuaOnGLThread runs it on the GL thread.
	 */
	public static native void callLua(int func, String luafile, int args, String s1, String s2, String s3);
	/**
	 * Posts the call to the GL thread and returns at once, so the Lua function runs later and no
	 * result comes back.
	 */
	public static void callLuaOnGLThread(final int func, final String luafile, final int args, final String s1, final String s2, final String s3) {
		((Cocos2dxActivity) Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Log.d("cocos2d-x", "callLuaOnGLThread " + func + " " + luafile + " " + args + " " + s1 + " " + s2 + " " + s3);
				callLua(func, luafile, args, s1, s2, s3);
			}
		});
	}

	private static SysInfoReceiver sysInfoReceiver = null;
	// Lua hands its callback over here: the receiver is made and registered for its five actions
	// with the app's context, and tells Lua of each change from then on.
	public static void setSysInfoCallback(final int luaFun) {
		Context context = Cocos2dxActivity.getContext().getApplicationContext();
		// The receiver is rebuilt only when the application context is a different object;
		// otherwise the existing one just takes the new Lua function id.
		if (sysInfoReceiver == null || sysInfoReceiver.context != context) {
			sysInfoReceiver = new SysInfoReceiver(context);
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(sysInfoReceiver, filter);
		}
		sysInfoReceiver.setSysInfoCallback(luaFun);
	}

	public static String getClientVersion() {
		// A stored "current-version-code" takes priority; the bundled asset is read only when it
		// is empty.
		String ret = Cocos2dxHelper.getStringForKey("current-version-code", "");
		if (ret.length() == 0) {
			BufferedReader br = null;
			try {
				Cocos2dxActivity context = (Cocos2dxActivity) Cocos2dxActivity.getContext();
				br = new BufferedReader(new InputStreamReader(context.getAssets().open("priteria/version.txt")));//回车读取
				// Only the first line of priteria/version.txt is used; readLine gives null for an
				// empty file.
				ret = br.readLine();
			}catch (Exception e){
				Log.d("cocos2d-x", "read version.txt exception");
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						Log.d("cocos2d-x", "close version.txt exception");
					}
				}
			}
		}
		if (ret == null || ret.length() == 0) {
			ret = "0.0.0.0";
		}
		Log.d("cocos2d-x", "client version " + ret);
		return ret;
	}

	public static void payInit(final String biz, final String settings, final String osver, final String devname, final String devver, final String channel) {
		Log.d("cocos2d-x", "payInit " + biz);
	}
	public static void setPayEnv(final String env) {
		Log.d("cocos2d-x", "setPayEnv " + env);
	}
	public static void setPayLogEnable(final int value) {
		Log.d("cocos2d-x", "setPayLogEnable " + value);
	}

	public static void launchPay(final String access_token, final String uid, final String openid, final String openkey, final String pf, final String pfKey, final String goods, final String params ) {

	}

	public static void launchBuyGoods( final String openId, final String openKey, final String sessionId, final String sessionType, final String zoneId, final String pf, final String pfKey, final String offerId, final String goodsTokenUrl ) {
		Log.d("cocos2d-x", "launchBuyGoods openId " + openId);
		// Keys are logged as "***" when present and as "null" when absent.
		Log.d("cocos2d-x", "launchBuyGoods openKey " + (openKey != null ? "***" : null));
		Log.d("cocos2d-x", "launchBuyGoods sessionId " + sessionId);
		Log.d("cocos2d-x", "launchBuyGoods sessionType " + sessionType);
		Log.d("cocos2d-x", "launchBuyGoods zoneId " + zoneId);
		Log.d("cocos2d-x", "launchBuyGoods pf " + pf);
		Log.d("cocos2d-x", "launchBuyGoods pfKey " + (pfKey != null ? "***" : null));
		Log.d("cocos2d-x", "launchBuyGoods offerId " + offerId);
		Log.d("cocos2d-x", "launchBuyGoods goodsTokenUrl " + goodsTokenUrl);
	}
	public static void launchQQVipPay( final String openId, final String openKey, final String sessionId, final String sessionType, final String zoneId, final String pf, final String pfKey, final String acctType, final String appMetaData, final String playerId, final int month ) {
		Log.d("cocos2d-x", "launchQQVipPay openId " + openId);
		Log.d("cocos2d-x", "launchQQVipPay openKey " + (openKey != null ? "***" : null));
		Log.d("cocos2d-x", "launchQQVipPay sessionId " + sessionId);
		Log.d("cocos2d-x", "launchQQVipPay sessionType " + sessionType);
		Log.d("cocos2d-x", "launchQQVipPay zoneId " + zoneId);
		Log.d("cocos2d-x", "launchQQVipPay pf " + pf);
		Log.d("cocos2d-x", "launchQQVipPay pfKey " + (pfKey != null ? "***" : null));
		Log.d("cocos2d-x", "launchQQVipPay count " + acctType);
	}
	public static void launchNet( final String openId, final String openKey, final String sessionId, final String sessionType, final String zoneId, final String pf, final String pfKey ) {
		Log.d("cocos2d-x", "launchNet openId " + openId);
		Log.d("cocos2d-x", "launchNet openKey " + (openKey != null ? "***" : null));
		Log.d("cocos2d-x", "launchNet sessionId " + sessionId);
		Log.d("cocos2d-x", "launchNet sessionType " + sessionType);
		Log.d("cocos2d-x", "launchNet zoneId " + zoneId);
		Log.d("cocos2d-x", "launchNet pf " + pf);
		Log.d("cocos2d-x", "launchNet pfKey " + (pfKey != null ? "***" : null));
	}

	public static void httpDNSResolve(final String host) {
	}

	public static void sdkOpenUrl( final String url, int args )  {
	}

	public static void buglyLog( final String info ) {
	}

}
