/*
 * Gathers device, storage, network and app metadata for an analytics agent, and decides whether
 * collected data may be sent now. Most getters catch their own failures, log through printLog and
 * return a fallback such as "", 0, null or false, so callers must check for those values instead
 * of exceptions. Several results are cached in static fields of MdsAgent or in MdsAgent.TEMP_KEY,
 * so a non-empty cached value skips the system lookup on later calls. Error reports and saved
 * records are handed to ThreadPoolManager, and manifest meta-data is read through
 * MdsAgent.asyncJob. checkSendPolicy combines the stored report policy, network availability and
 * the wifi-only flag into one send decision.
 */
package com.game.mds.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.game.mds.MdsAgent;
import com.game.mds.dao.SaveInfo;
import com.game.mds.objects.SCell;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.Flushable;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共工具类
 * 
 */
public class CommonUtil {
	/**
	 * Filled by the first successful getAndroidId read; while it is still null, each call queries
	 * Settings.Secure again.
	 */
	private static String androidIdCache;

	/**
	 * 获取IMEI
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getImei(final Context ctx) {
		// Returns whatever TelephonyManager reports, which may be null; any exception, such as a
		// permission denial, is reported through postErrorLogForColumn and becomes "".
		try {
			String devId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return devId;
		} catch (Exception e) {
			postErrorLogForColumn(ctx, e);
			return "";
		}
	}

	/**
	 * 错误日志
	 * 
	 * @param context
	 * @param throwable
	 */
	public static boolean postErrorLogForColumn(final Context context, final Throwable throwable) {
		// A null context queues nothing and returns false; true means only that the report task
		// was submitted, not that it was delivered.
		if (context == null) {
			return false;
		}

		ThreadPoolManager.execute(new Runnable() {
			public final void run() {
				// The stack trace, causes included, is rendered into memory so it can go to
				// MdsAgent.onError as one string; the PrintStream and new String both use the
				// platform default charset, so the bytes round-trip.
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					final PrintStream printStream = new PrintStream(baos);
					throwable.printStackTrace(printStream);
					final byte[] data = baos.toByteArray();
					final String usercrash = new String(data);
					MdsAgent.onError(context, usercrash);
				} catch (final Exception e) {
					printLog("warn", e.getMessage());
				} finally {
					// closeIO flushes and closes the buffer and swallows any error, so cleanup
					// cannot mask the report.
					closeIO(baos);
				}
			}
		});

		return true;
	}

	private static String placeholderCache;

	/**
	 * A cached value is returned without touching the resolver; an exception returns "" and leaves
	 * the cache unset, so the read is tried again next time.
	 */
	public static String getAndroidId(Context ctx) {
		if (androidIdCache != null) {
			return androidIdCache;
		}
		try {
			androidIdCache = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
			return androidIdCache;
		} catch (Exception e) {
			printLog("log", e);
			return "";
		}
	}

	/**
	 * 获取手机内存情况
	 */
	public static long getTotaRomMemorySize() {
		// Total size of the data partition in MB: block count times block size, both long, then
		// integer-divided by 1024 twice; e.g. 3,000,000 blocks of 4096 bytes = 12,288,000,000
		// bytes, giving 11718 MB.
		try {
			File path = Environment.getDataDirectory();

			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize / 1024 / 1024;
		} catch (Exception e) {
			printLog("warn", e.getMessage());
			return 0;
		}
	}

	/**
	 * 获取当前CPU信息
	 */
	public static String getCpuInfo() {
		return Build.CPU_ABI;
	}

	/**
	 * get sdcard totalMemory size by MB
	 */
	public static long getSDCardMemory() {
		// Returns total external storage in MB from slot 0; when storage is not mounted the array
		// keeps its zero defaults, so the result is 0.
		try {
			long[] sdCardInfo = new long[2];
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File sdcardDir = Environment.getExternalStorageDirectory();
				StatFs sf = new StatFs(sdcardDir.getPath());
				long blockSize = sf.getBlockSize();
				long blockCount = sf.getBlockCount();
				long availCount = sf.getAvailableBlocks();
				sdCardInfo[0] = blockCount * blockSize;
				sdCardInfo[1] = availCount * blockSize;
			}
			return sdCardInfo[0] / 1024 / 1024;
		} catch (Exception e) {
			printLog("warn", e.getMessage());
			return 0;
		}
	}

	/**
	 * Encodes the string with oldCharset and decodes those bytes as newCharset; null input gives
	 * null, and an unknown charset name throws UnsupportedEncodingException to the caller.
	 */
	public String changeCharset(String str, String oldCharset, String newCharset) throws UnsupportedEncodingException {
		if (str != null) {
			// Used old codec to get byte
			byte[] bs = str.getBytes(oldCharset);

			return new String(bs, newCharset);
		}
		return null;
	}

	/**
	 * 获取可用内存
	 * 
	 * @param context
	 * @return
	 */
	public static long getAvailMemory(Context context) {

		// availMem is in bytes and is returned in whole MB; a SecurityException or any other
		// failure gives 0.
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			return mi.availMem / 1024 / 1024;
		} catch (SecurityException se) {
			printLog("权限出错", se.toString());
		} catch (Exception e) {
			printLog("warn", e.getMessage());
		}
		return 0;
	}

	/**
	 * 获取总内存
	 * 
	 * @return
	 * @throws IOException
	 */
	public static long getTotalMemory() throws IOException {
		// A value cached under "total_memory" is read back through toString and Long.valueOf, so
		// any numeric type stored there works.
		if (MdsAgent.TEMP_KEY.get("total_memory") != null) {
			return Long.valueOf(MdsAgent.TEMP_KEY.get("total_memory").toString());
		}
		FileReader localFileReader = null;
		BufferedReader localBufferedReader = null;
		long totalSize = 0;
		try {
			localFileReader = new FileReader("/proc/meminfo");
			localBufferedReader = new BufferedReader(localFileReader, 8192);
			String str2;
			while ((str2 = localBufferedReader.readLine()) != null) {
				if (!str2.toLowerCase().contains("memtotal"))
					continue;
				// /proc/meminfo reports kB, so e.g. "MemTotal:   3882064 kB" splits to "3882064",
				// and 3882064 / 1024 gives 3791 MB, which is cached before returning.
				totalSize = Long.valueOf(str2.split(":")[1].trim().split(" ")[0]) / 1024;
				MdsAgent.TEMP_KEY.put("total_memory", totalSize);
				return totalSize;
			}
		} catch (IOException e) {
			// A read failure is only logged and the result stays 0; the close calls in finally can
			// still throw IOException, which is why the method declares it.
			printLog("CommonUtil", e);
		} finally {
			if (localBufferedReader != null) {
				localBufferedReader.close();
			}
			if (localFileReader != null) {
				localFileReader.close();
			}
		}
		// Reached when no MemTotal line exists or reading failed; 0 is returned and nothing is
		// cached, so the next call reads the file again.
		return totalSize;
	}

	/**
	 * save info to file
	 * 
	 * @param key
	 * @param info
	 * @param context
	 */
	public static void saveInfoToFile(String key, JSONObject info, Context context) {
		// Wraps the record as {key: [info]} and hands a SaveInfo task to the pool, so the actual
		// write happens off the calling thread.
		try {
			final JSONArray jsonArray = new JSONArray();

			jsonArray.put(0, info);

			JSONObject jsonObject = new JSONObject();

			jsonObject.put(key, jsonArray);

			SaveInfo postEvent = new SaveInfo(context, jsonObject);

			ThreadPoolManager.execute(postEvent);
		} catch (JSONException e) {
			postErrorLogForColumn(context, e);
			e.printStackTrace();
		} catch (Exception e) {
			postErrorLogForColumn(context, e);
			printLog("warn", e.getMessage());
		}
	}

	/**
	 * 检查权限
	 * 
	 * @param context
	 * @param permission
	 * @return
	 */
	public static boolean checkPermissions(Context context, String permission) throws NullPointerException {
		// A null context or permission gives false; otherwise the grant is checked for this app's
		// own package, and any exception also gives false.
		if (context == null || permission == null) {
			return false;
		}
		boolean targetSdkPreGB = false;
		try {
			targetSdkPreGB = context.getPackageManager().checkPermission(permission,
			        context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
		} catch (Exception ex) {
			printLog("warn", ex);
			return false;
		}
		return targetSdkPreGB;
	}

	/**
	 * 检测当前网络类型
	 * 
	 * @return
	 */
	public static boolean currentNoteworkTypeIsWIFI(Context context) {
		if (context != null) {
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// With no active network, getActiveNetworkInfo returns null; the resulting
				// exception is caught below and reported as false, as is a SecurityException.
				int network_type = connectivityManager.getActiveNetworkInfo().getType();
				switch (network_type) {
					case ConnectivityManager.TYPE_WIFI:
						return true;
					default:
						return false;
				}
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Flushes first when the object is Flushable, then closes it; every failure, including a null
	 * argument, is swallowed.
	 */
	public static void closeIO(Closeable closeable) {
		try {
			if (closeable instanceof Flushable) {
				try {
					((Flushable) closeable).flush();
				} catch (Exception e) {
					// ignore
				}
			}
			closeable.close();
		} catch (Exception e) {
			// ignore
		}
	}

	public static String getMobilePhoneNetworkMac(Context context) {
		// Returns the MAC address reported by WifiInfo; null on a SecurityException or any other
		// failure.
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			return info.getMacAddress();
		} catch (SecurityException se) {
			printLog("WIFI权限不足", se);
		} catch (Exception e) {
			printLog("warn", e.getMessage());
		}
		return null;
	}

	/**
	 * 获取_user_identifier
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserIdentifier(Context context) {
		String identifier = "";
		// Blocks on the future until the preferences file "_mds_agent_reference_string" is loaded;
		// a missing key or an interrupted or failed load gives "", while other exceptions are not
		// caught here.
		try {
			SharedPreferencesLoader loader = new SharedPreferencesLoader();
			Future<SharedPreferences> sp_future = loader.loadPreferences(context, "_mds_agent_reference_string", null);
			SharedPreferences sp = sp_future.get();
			identifier = sp.getString("identifier", "");
		} catch (InterruptedException e) {
			printLog("warn", e);
		} catch (ExecutionException e) {
			printLog("warn", e);
		}

		return identifier;
	}

	/**
	 * @param pContext
	 * @return 判断WIFI是否处于激活状态
	 */
	public static boolean isWiFiActive(Context pContext) {
		try {
			// Needs ACCESS_WIFI_STATE, then scans every network for one whose type name is "WIFI"
			// and which is connected.
			if (pContext == null || !(checkPermissions(pContext, "android.permission.ACCESS_WIFI_STATE"))) {
				if (MdsConstants.DebugMode) {
					Log.e("lost permission", "lost--->android.permission.ACCESS_WIFI_STATE");
				}
				return false;
			}
			ConnectivityManager vConnectivityManager = (ConnectivityManager) pContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (vConnectivityManager == null) {
				return false;
			}
			NetworkInfo[] networkInfos = vConnectivityManager.getAllNetworkInfo();
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {
					if (networkInfos[i].getTypeName().equals("WIFI") && networkInfos[i].isConnected()) {
						return true;
					}
				}
			} else {
				return false;
			}
			return false;
		} catch (Exception e) {
			printLog("warn", e);
			return false;

		}
	}

	/**
	 * @param pContext
	 * @return 判断网络（包括有线， 无线）是否处于激活状态
	 */
	public static boolean isNetworkAvailable(Context pContext) {
		try {
			// Needs the INTERNET permission; true only when an active network exists and reports
			// isAvailable.
			if (checkPermissions(pContext, "android.permission.INTERNET")) {
				ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo == null || !networkInfo.isAvailable()) {
					if (MdsConstants.DebugMode) {
						Log.e("error", "Network error");
					}
					return false;
				} else {
					return true;
				}
			} else {
				if (MdsConstants.DebugMode) {
					Log.e(" lost  permission", "lost----> android.permission.INTERNET");

				}
			}
		} catch (SecurityException se) {
			Log.v("e", se.toString());
		} catch (Exception e) {
			printLog("warn", e.getMessage());
		}
		// Reached when the permission is missing or an exception was caught.
		return false;
	}

	/**
	 * 是否只在wifi的情况下传递消息
	 * 
	 * @param context
	 * @return
	 */
	public static boolean postDataWifiOnly(Context context) {
		// Ignores the context and returns the global wifi-only flag.
		return MdsConstants.ispostonlywifi;
	}

	public static boolean checkSendPolicy(Context context) {
		if (context == null)
			return false;

		// The single & evaluates isNetworkAvailable even when the policy is not 1. Only policy 1
		// allows sending, and getReportPolicyMode returns 1 when nothing is stored; e.g. policy 1
		// on a mobile network sends when wifi-only is off and refuses when it is on.
		if ((1 == getReportPolicyMode(context)) & isNetworkAvailable(context)) {
			if (postDataWifiOnly(context)) {
				if (isNetworkTypeWifi(context)) {
					return true;
				}
			} else {
				return true;
			}
		}

		return false;
	}

	/**
	 * @return 获取当前时间，String类型
	 */
	public static String getTime() {
		Date date = new Date();
		String sql = "yyyy-MM-dd HH:mm:ss";
		// A new formatter per call, because SimpleDateFormat is not thread-safe; it uses the
		// default locale and time zone with a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat(sql);
		return sdf.format(date);
	}

	/**
	 * 获取应用上下文的APPKEY;
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getAppKey(final Context ctx) {
		// A non-empty cached key is returned at once; otherwise the manifest meta-data
		// "MDS_APPKEY" is read through asyncJob, and any exception thrown from asyncJob becomes
		// "".
		if (MdsAgent.appkey != null && !"".equals(MdsAgent.appkey)) {
			return MdsAgent.appkey;
		}
		if (ctx == null) {
			return "";
		}

		try {
			return MdsAgent.asyncJob(new Callable<String>() {

				@Override
				public String call() throws Exception {
					return loadAppKey();
				}

				private String loadAppKey() throws Exception {
					try {
						final PackageManager pm = ctx.getPackageManager();
						ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
						if (ai != null) {
							// When the manifest has no meta-data, metaData is null, the lookup
							// throws, and the catch below makes the callable return null.
							final Object APPKEY_METADATA = ai.metaData.get("MDS_APPKEY");
							if (APPKEY_METADATA != null) {
								MdsAgent.appkey = new String(APPKEY_METADATA.toString());
							}
							// Returns the current MdsAgent.appkey even when "MDS_APPKEY" is
							// absent, so the caller gets whatever the field already held.
							return MdsAgent.appkey;
						}
					} catch (Exception e) {
						if (MdsConstants.DebugMode) {
							Log.e("MdsAgent", "Could not read Mds_APPKEY meta-data from AndroidManifest.xml.");
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取应用上下文的CHANNELID;
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getChannalID(final Context ctx) {
		// Same caching and lookup as getAppKey, using the meta-data key "APPLICATION_CHANNEL";
		// here the callable returns "" on every failure instead of null.
		if (MdsAgent.channel_id != null && !"".equals(MdsAgent.channel_id)) {
			return MdsAgent.channel_id;
		}
		if (ctx == null) {
			return "";
		}

		try {
			String channelID = MdsAgent.asyncJob(new Callable<String>() {
				@Override
				public String call() throws Exception {
					return loadChannelId();
				}

				private String loadChannelId() throws Exception {
					try {
						final PackageManager pm = ctx.getPackageManager();
						ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
						if (ai != null) {
							final Object MDS_CHANNEL_ID = ai.metaData.get("APPLICATION_CHANNEL");
							if (MDS_CHANNEL_ID != null) {
								// String.valueOf also accepts numeric meta-data, which the
								// manifest stores as a number, not a string.
								MdsAgent.channel_id = String.valueOf(MDS_CHANNEL_ID);
								return MdsAgent.channel_id;
							}

							if (MdsConstants.DebugMode) {
								Log.e("MdsAgent", "Could not read channal_ID meta-data from AndroidManifest.xml.");
							}
						}

					} catch (Exception e) {
						if (MdsConstants.DebugMode) {
							Log.e("MdsAgent", "Could not read CHANNAN_ID meta-data from AndroidManifest.xml.");
						}
					}
					return "";

				}

			});

			return channelID;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取当前Activity的名字;
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getActivityName(Context ctx) {
		if (ctx == null) {
			return "";
		}

		try {
			// Gives the runtime class name of the context, so it names an Activity only when an
			// Activity is passed in.
			String currentActivityName = ctx.getClass().getName();
			return currentActivityName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取当前程序包名
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getPackageName(Context ctx) {
		// Requires a non-null context; there is no guard here.
		return ctx.getPackageName();
	}

	/**
	 * 获取Android操作系统的版本号
	 */
	public static String getOsVersion(Context ctx) {
		// A null context gives "". Build.VERSION.RELEASE is cached in MdsAgent.os_version only
		// when READ_PHONE_STATE is granted; otherwise null is returned and nothing is cached.
		if (ctx == null) {
			return "";
		}

		if (MdsAgent.os_version != null && !"".equals(MdsAgent.os_version)) {
			return MdsAgent.os_version;
		}
		if (checkPhoneState(ctx)) {
			MdsAgent.os_version = Build.VERSION.RELEASE;
			if (MdsConstants.DebugMode) {
				CommonUtil.printLog("android_osVersion", "OsVerson" + MdsAgent.os_version);
			}
			return MdsAgent.os_version;
		} else {
			if (MdsConstants.DebugMode) {
				Log.e("android_osVersion", "OsVerson get failed");
			}
			return null;
		}
	}

	/**
	 * 获取当前手机号
	 * 
	 * @return
	 */
	public static String getPhoneNumber(Context context) {
		// The cache counts only values longer than one character, so an empty result is fetched
		// again next time. A missing service stores "", and a null from getLine1Number is stored
		// and returned as is.
		if (MdsAgent.phoneNumer != null && MdsAgent.phoneNumer.length() > 1) {
			return MdsAgent.phoneNumer;
		}
		try {
			TelephonyManager ts = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			MdsAgent.phoneNumer = (ts == null) ? "" : ts.getLine1Number();
			return MdsAgent.phoneNumer;
		} catch (SecurityException se) {
			printLog("warn", se);
		} catch (Exception e) {
			printLog("warn", e);
		}
		return "";
	}

	/**
	 * 获取当前设备的ID
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getDeviceID(final Context ctx) {

		try {

			if (MdsAgent.deviceID != null && !"".equals(MdsAgent.deviceID)) {
				return MdsAgent.deviceID;
			}
			if (ctx == null) {
				return "";
			}
			if (checkPermissions(ctx, "android.permission.READ_PHONE_STATE")) {
				// Joins IMEI and Android ID with "-"; getImei returns "" on failure, giving "-"
				// plus the Android ID, and a null IMEI turns into the text "null". The result is
				// cached and bound as the game variable "device_id".
				MdsAgent.deviceID = new String(getImei(ctx) + "-" + getAndroidId(ctx));
				MdsAgent.bindGameVariable(ctx, "device_id", MdsAgent.deviceID);
				return MdsAgent.deviceID;
			}
			if (MdsConstants.DebugMode) {
				Log.e("commonUtil", "deviceId is null");
			}
			// Without READ_PHONE_STATE, "" is returned and nothing is cached, so a later call
			// retries after the permission is granted.
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 验证READ_PHONE_STATE权限问题
	 * 
	 * @param pContext
	 * @return
	 */
	public static boolean checkPhoneState(Context pContext) {
		// Unlike checkPermissions there is no try/catch, so a PackageManager exception reaches the
		// caller.
		if (pContext == null)
			return false;
		else
			return pContext.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE",
			        pContext.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 获取当前SDK的版本号
	 * 
	 * @return
	 */
	public static String getSdkVersion(Context context) {
		if (context == null) {
			return "";
		}
		try {
			// Returns the same release string as getOsVersion without caching it, still gated on
			// READ_PHONE_STATE, and null when that permission is denied.
			if (checkPhoneState(context)) {
				String osVerson = Build.VERSION.RELEASE;
				if (MdsConstants.DebugMode) {
					Log.e("android_osVersion", "OsVerson" + osVerson);
				}
				return osVerson;

			} else {
				if (MdsConstants.DebugMode) {
					Log.e("android_osVersion", "OsVerson get failed");
				}
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取当前游戏版本号
	 * 
	 * @param context
	 * @return
	 */

	public static String getCurVersion(final Context context) {
		if (context == null) {
			return "";
		}
		String curVersion = "";
		try {
			// versionName of this app's own package; a null or empty name and any lookup failure
			// all give "".
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);// 解析特定安装包的指定元素;
			curVersion = pi.versionName;
			if (curVersion != null && curVersion.length() > 0) {
				return curVersion;
			}
			return "";
		} catch (Exception e) {
			if (MdsConstants.DebugMode) {
				Log.e("VersionInfo", "Exception", e);
			}
		}
		return curVersion;
	}

	/**
	 * 读取 mds_local_report_policy；读取成功时返回所存值（默认1），ExecutionException 时返回1，其他异常返回0
	 * 
	 * @param context
	 * @return
	 */
	public static int getReportPolicyMode(Context context) {
		// Only 1 permits sending in checkSendPolicy, so the 0 returned on interruption or other
		// errors blocks uploads until a later read succeeds.
		if (context == null) {
			return 1;
		}
		try {
			SharedPreferencesLoader loader = new SharedPreferencesLoader();
			Future<SharedPreferences> sp_future;
			sp_future = loader.loadPreferences(context, "_mds_agent_reference_string", null);
			SharedPreferences sp = sp_future.get();
			return sp.getInt("mds_local_report_policy", 1);
		} catch (InterruptedException e) {
			printLog("warn", e);
			return 0;
		} catch (ExecutionException e) {
			printLog("warn", e);
		} catch (Exception e) {
			printLog("wran", e);
			return 0;
		}
		return 1;
	}

	/**
	 * 获取当前网络的地址信息
	 * 
	 * @return
	 * 
	 */
	public static SCell getCellInfo(Context context) {
		if (context == null)
			return null;
		SCell cell = new SCell();
		try {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The operator string holds MCC then MNC digits; e.g. "12345" gives MCC 123, MNC 45
			// and MCCMNC 12345.
			String networkCIT = tManager.getNetworkOperator();
			int mccDef = 0;
			int mncDef = 0;
			try {
				mccDef = Integer.parseInt(networkCIT.substring(0, 3));
				mncDef = Integer.parseInt(networkCIT.substring(3));
			} catch (StringIndexOutOfBoundsException ste) {
			}
			cell.MCC = mccDef;
			cell.MCCMNC = Integer.parseInt(networkCIT);
			cell.MNC = mncDef;
		} catch (StringIndexOutOfBoundsException ste) {
			printLog("warn", ste);
		} catch (Exception e) {
			printLog("WARN", e.getMessage());
		}
		return cell;
	}

	/**
	 * 是否有重力感应功能
	 */
	public static boolean isHaveGravity(Context context) {
		try {
			// Checks only that the sensor service exists, not a particular sensor; only
			// SecurityException is caught, so a null context throws.
			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if (sensorManager == null) {
				return false;
			}
		} catch (SecurityException se) {
			return false;
		}
		return true;
	}

	/**
	 * 获取网络类型
	 * 
	 * @return
	 */
	public static String getNetworkType(Context context) {
		String typeName = "UNKNOWN";
		if (context == null) {
			return typeName;
		} else if (currentNoteworkTypeIsWIFI(context)) {
			typeName = "wifi";
			return typeName;
		} else {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				int type = telephonyManager.getNetworkType();
				if (type == TelephonyManager.NETWORK_TYPE_CDMA) {
					typeName = "CDMA";
				}
				if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
					typeName = "EDGE";
				}
				if (type == TelephonyManager.NETWORK_TYPE_EVDO_0) {
					typeName = "EVDO_0";
				}
				if (type == TelephonyManager.NETWORK_TYPE_EVDO_A) {
					typeName = "EVDO_A";
				}
				if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
					typeName = "GPRS";
				}
				if (type == TelephonyManager.NETWORK_TYPE_HSDPA) {
					typeName = "HSDPA";
				}
				if (type == TelephonyManager.NETWORK_TYPE_HSPA) {
					typeName = "HSPA";
				}
				if (type == TelephonyManager.NETWORK_TYPE_HSUPA) {
					typeName = "HSUPA";
				}
				if (type == TelephonyManager.NETWORK_TYPE_UMTS) {
					typeName = "UMTS";
				}
				if (type == TelephonyManager.NETWORK_TYPE_EHRPD) {
					typeName = "eHRPD";
				}
				if (type == TelephonyManager.NETWORK_TYPE_1xRTT) {
					typeName = "1xRTT";
				}
				if (type == TelephonyManager.NETWORK_TYPE_EVDO_B) {
					typeName = "EVDO_B";
				}
				if (type == TelephonyManager.NETWORK_TYPE_HSPAP) {
					typeName = "HSPA+";
				}
				if (type == TelephonyManager.NETWORK_TYPE_IDEN) {
					typeName = "iDen";
				}
				if (type == TelephonyManager.NETWORK_TYPE_LTE) {
					typeName = "LTE";
				}
				// In this branch a wifi check can still produce "WIFI", spelled differently from
				// the lowercase "wifi" above.
				if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
					if (isNetworkTypeWifi(context))
						typeName = "WIFI";
					else
						typeName = "UNKNOWN";
				}
			} catch (SecurityException se) {
				se.printStackTrace();
				printLog("warn", se.toString());
				// A SecurityException from TelephonyManager gives null, not "UNKNOWN".
				return null;
			}
		}
		return typeName;
	}

	/**
	 * 判断当前网络类型是否为 wifi
	 * 
	 * @param pContext
	 * @return
	 */
	public static boolean isNetworkTypeWifi(Context pContext) {
		// Differs from currentNoteworkTypeIsWIFI by requiring the INTERNET permission and an
		// isAvailable network whose type name is "WIFI".
		if (pContext != null && checkPermissions(pContext, "android.permission.INTERNET")) {
			try {
				ConnectivityManager cm = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = cm.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getTypeName().equals("WIFI")) {
					return true;
				} else {
					if (MdsConstants.DebugMode) {
						Log.e("error", "Network not wifi");
					}
					return false;
				}
			} catch (Exception e) {
				printLog("warn", e.getMessage());
			}
		} else {
			if (MdsConstants.DebugMode) {
				Log.e(" lost  permission", "lost----> android.permission.INTERNET");

			}
		}

		return false;
	}

	/**
	 * 获取当前应用版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersion(final Context context) {
		// Same lookup as getCurVersion, but a failure is also reported through
		// postErrorLogForColumn.
		if (context == null) {
			return "";
		}
		String curVersion = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			curVersion = pi.versionName;
			if (curVersion != null && curVersion.length() > 0) {
				return curVersion;
			}
			return "";
		} catch (Exception e) {
			if (MdsConstants.DebugMode) {
				Log.e("MdsAgent", "Exception", e);
			}
			postErrorLogForColumn(context, e);
		}
		return curVersion;
	}

	/**
	 * 获取用户的真实IP
	 * 
	 * @return
	 * 
	 */
	public static String getRealIp() {
		// Synchronous HTTP GET to MdsConstants.Send.getip that blocks the calling thread; on
		// status 200 the JSON body's "address" is returned, and any other status or error gives
		// "unknow".
		HttpGet request = new HttpGet(MdsConstants.Send.getip);
		HttpClient client = new DefaultHttpClient();
		String host = "unknow";
		try {
			HttpResponse response = client.execute(request);
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				HttpEntity entity = response.getEntity();
				String string = EntityUtils.toString(entity);
				printLog("getRealip", string);
				JSONObject jsonObject = new JSONObject(string);
				host = jsonObject.getString("address");
			}
		} catch (Exception e) {
			printLog("warn", e.toString());
		} finally {
			// Shutting down the connection manager releases this call's client whether the request
			// succeeded or failed.
			client.getConnectionManager().shutdown();
		}
		return host;
	}

	/**
	 * Logs at debug level only in DebugMode and skips null arguments; logging errors are
	 * swallowed.
	 */
	public static void printLog(String message, Boolean message2) {
		try {
			if (MdsConstants.DebugMode) {
				if (message != null && message2 != null)
					Log.d(message, message2.toString());
			}
		} catch (Exception e) {

		}
	}

	public static void printLog(String message, String message2) {
		try {
			if (MdsConstants.DebugMode) {
				if (message != null && message2 != null)
					Log.d(message, message2);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Unlike the other overloads this one is not gated by DebugMode; it prints the stack trace
	 * when both arguments are set, and exceptions raised by null arguments are swallowed.
	 */
	public static void printLog(String message, Exception message2) {
		try {
			if (message2 != null && message != null) {
				message2.printStackTrace();
			}
			Log.d(message, message2.getMessage());
		} catch (Exception e) {

		}
	}

	/**
	 * Builds a new object with every value as a string; values containing "%" count as already
	 * encoded and are copied as is, while others go through URLEncoder.encode, so "a b" becomes
	 * "a+b" and "50%" stays "50%".
	 */
	public static JSONObject urlEncodeParam(final JSONObject params) throws JSONException {
		Iterator iterator = params.keys();
		JSONObject jsonObject = new JSONObject();
		while (iterator.hasNext()) {
			String nextElement = iterator.next().toString();
			String str = (params.getString(nextElement).contains("%")) ? params.getString(nextElement) : URLEncoder.encode(params.getString(nextElement));
			jsonObject.put(nextElement, str);
		}
		return jsonObject;
	}
}
