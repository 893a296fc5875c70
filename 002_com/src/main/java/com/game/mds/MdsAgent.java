/*
 * Collects game, user, device and session data and posts it as JSON to server URLs kept in
 * MdsConstants, holding all of its state in static fields shared by every call. onCreate,
 * onCreateT or onResumeT fill GameStaticInfo and store a Context in tempContext, which the
 * overloads without a Context parameter need, so one of them must run first. onResumeT fetches
 * online config, installs the crash handler, sets the cache directory, sends device data once and
 * opens a session, which onPause later closes and posts. Most network work runs as
 * ThreadPoolManager tasks. When the send policy forbids reporting or a post fails, the JSON goes
 * to saveInfoToFile for local caching.
 */
package com.game.mds;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.game.mds.common.AssembJSONObj;
import com.game.mds.common.CommonUtil;
import com.game.mds.common.CompressionUtil;
import com.game.mds.common.MD5Utility;
import com.game.mds.common.MdsConstants;
import com.game.mds.common.MyCrashHandler;
import com.game.mds.common.NetworkUitlity;
import com.game.mds.common.SharedPreferencesLoader;
import com.game.mds.common.ThreadPoolManager;
import com.game.mds.controller.EventController;
import com.game.mds.dao.GetInfoFromFile;
import com.game.mds.dao.SaveInfo;
import com.game.mds.objects.HttpReturnStatus;
import com.game.mds.objects.PostObjEvent;
import com.game.mds.objects.SCell;
import com.game.model.ActivityUsingTime;
import com.game.model.Cocox2dActivity;
import com.game.model.GameStaticInfo;
import com.game.model.SendUserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 采集游戏的版本信息，用户信息和各种统计信息，这些数据包括内核版本app_version，游戏的SO版本， 玩家id,玩家等级，世界id等，采集到的数据打包成json格式发送给服务器。
 *
 */
public class MdsAgent {

	/**
	 * Eager singleton returned by getMdsAgent. Every other member is static, so this instance is
	 * needed only to call SetVersion.
	 */
	private static final MdsAgent instance = new MdsAgent();
	/**
	 * Starts true. setUpdateOnlyWifi clears it when online config sends updateonlywifi with any
	 * value other than "1".
	 */
	private static boolean updateOnlyWifi = true;
	/**
	 * Lets postonResume schedule GetInfoFromFile at most once per process, on the first resume
	 * that finds the network available.
	 */
	public static boolean isPostFile = true;
	/**
	 * Guards postClientData. It is cleared once an attempt finishes without an exception, whether
	 * the data was posted or cached, so device data goes out once per process. A thrown exception
	 * leaves it true, and the next resume tries again.
	 */
	public static boolean isFirst = true;
	public static String phoneNumer = "";
	public static String appkey = "";
	public static String deviceID ;
	public static String os_version ;
	/**
	 * startTime, endTime, duration, resumeTimeMillis and endTimeMillis describe the current
	 * session. postonResume sets the start values, onPause sets the end values, and
	 * buildSessionJson reads them all.
	 */
	private static String startTime;
	private static String endTime;
	private static String duration;
	private static long resumeTimeMillis;
	private static long endTimeMillis;
	/**
	 * Written only by generateSessionId. It stays null until a resume or startTracePage creates an
	 * id, and each new id replaces it for every later payload.
	 */
	private static String sessionId;
	/**
	 * Set from CommonUtil.getActivityName on each postonResume and reported as "activity" in the
	 * session JSON.
	 */
	private static String activityName;
	/**
	 * Filled by the helper thread in getAdapter and kept for later calls.
	 */
	private static BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Looper of getAdapter's helper thread, kept so getAdapter can quit that thread's loop.
	 */
	private static Looper looper;
	/**
	 * Target of the ping in genNetworklatency. doPing replaces it before each measurement.
	 */
	private static String host="8.8.8.8";
	/**
	 * Last loss percentage parsed by setnetworkLossPackate. It keeps its previous value when no
	 * output line matches.
	 */
	private static int packetLoss = 0;
	/**
	 * Context from the latest onCreate, onCreateT or onResumeT. postEvent, doJniEvent,
	 * getDeviceInfo and the two-argument bindGameVariable and getGameVariable all read it.
	 */
	public static Context tempContext=null;
	//设置渠道号的功能
	public static String channel_id=null;
	 /**
	  * Keyed by page name. startTracePage puts an entry and endTracePage reads it without removing
	  * it.
	  */
	 public static final Map<String, ActivityUsingTime> jniForTraceMap = new ConcurrentHashMap<String, ActivityUsingTime>();
	 /**
	  * Last delay parsed by setLatency from ping output. It starts at 0 and only changes when a
	  * line matches.
	  */
	 private static double latency=0;
	//用来保存临时的key值
	public static final Map<String, Object> TEMP_KEY = new ConcurrentHashMap<String, Object>();

	/**
	 * 设置游戏so的版本号
	 * @param so_version
	 */
	public static void  setSoVersion(String so_version){
		try {
			GameStaticInfo.getInstance().setGameso_version(so_version);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e.getMessage());
		}
	}
	/**
	 * apk版本号
	 * @param version
	 */
	public static void setAppVersion(String version){
		try {
			GameStaticInfo.getInstance().setApp_version(version);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e.getMessage());
		}
	}
	/**
	 * Keys accepted by getHardwareInfo. Their values equal the string literals that method
	 * compares against, so a caller may pass either.
	 */
	public interface HardwareConstants {
		/**
		 * platform
		 */
		String PLATFORM = "platform";

		/**
		 * resolution
		 */
		String RESOLUTION = "resolution";

		/**
		 * device_id
		 */
		String DEVICE_ID = "device_id";

		/**
		 * os_version
		 */
		String OS_VERSION = "os_version";

		/**
		 * device_name
		 */
		String DEVICE_NAME = "device_name";

		/**
		 * manufacturer
		 */
		String MANUFACTURER = "manufacturer";

		/**
		 * module name
		 */
		String MODULE_NAME = "module_name";

		/**
		 * imsi
		 */
		String IMSI = "imsi";

		/**
		 * network_type
		 */
		String NETWORK_TYPE = "network_type";

		/**
		 * wifi_mac
		 */
		String WIFI_MAC = "wifi_mac";

		/**
		 * mccmnc
		 */
		String MCCMNC = "mccmnc";

		/**
		 * app_version
		 */
		String APP_VERSION = "app_version";

		/**
		 * ip 地址
		 */
		String IP="ip";

		/**
		 * 是否为移动设备
		 */
		String IS_MOBLIE_DEVICE="is_mobile_device";
	}

	/**
	 * 将游戏的自定义变量保存到SharedPreferences中。
	 * @param context Activity 或者Application
	 */
	public static void bindGameVariable(Context context, String key,
			String variableValue) {
		try {
			// loadPreferences is called before commit so the write goes to the
			// _mds_agent_reference_string preferences that getGameVariable reads.
			SharedPreferencesLoader mdsSpl = new SharedPreferencesLoader();
			mdsSpl.loadPreferences(context, "_mds_agent_reference_string",
					null);
			mdsSpl.commit(key, variableValue);
			// Drops the cached copy so the next getGameVariable reads the new value from
			// preferences instead of returning the old one.
			TEMP_KEY.remove(key);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}
	/**
	 * 将游戏的自定义变量保存到SharedPreferences中。
	 *  @param key
	 *  @param variableValue
	 */
	public static void bindGameVariable(String key,
			String variableValue) {
		try {
			// Same write as the overload above, but through tempContext, so onCreate, onCreateT or
			// onResumeT must have run first.
			SharedPreferencesLoader mdsSpl = new SharedPreferencesLoader();
			mdsSpl.loadPreferences(tempContext, "_mds_agent_reference_string",
					null);
			mdsSpl.commit(key, variableValue);
			TEMP_KEY.remove(key);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}


	/**
	 * 从SharedPreferences中获得用户的充值等自定义数据变量
	 * @param key
	 * @return 返回自定义的变量
	 */
	public static String getGameVariable(Context context, String key) {
		try {
			String value = "";
			//先从缓存中获取值，如果获取不到再从SharedPreferences中获取用户变量值，然后才放到缓存中
			boolean b=TEMP_KEY.containsKey(key);
			if(b){
				value=TEMP_KEY.get(key).toString();
				return value;
			}
			SharedPreferencesLoader spl = new SharedPreferencesLoader();
			// get() yields the loaded SharedPreferences. postonResume catches InterruptedException
			// and ExecutionException around the same call, so the loader returns a Future-like
			// result.
			SharedPreferences	pref =(SharedPreferences)spl.loadPreferences(
					context, "_mds_agent_reference_string", null).get();
			// "-1" marks a missing key. It is never cached, so an absent key costs a preferences
			// read on every call, and a value that really is "-1" looks the same as a missing one.
			value=pref.getString(key, "-1");
			if(!"-1".equals(value)){
				TEMP_KEY.put(key, value);
			}
			return value;
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
		// Any exception also yields the "-1" marker.
		return "-1";
	}
		/**
		 *  从SharedPreferences中获得用户的充值等自定义数据变量
		 * @param key
		 * @return String
		 */
	public static String getGameVariable(String key) {
		try {
			String value = "";
			// Same cache-first lookup as the Context overload, but preferences are read through
			// tempContext.
			boolean b=TEMP_KEY.containsKey(key);
			if(b){
				value=TEMP_KEY.get(key).toString();
				return value;
			}
			SharedPreferencesLoader spl = new SharedPreferencesLoader();
			SharedPreferences pref = (SharedPreferences) spl.loadPreferences(
					tempContext, "_mds_agent_reference_string", null).get();
			value=pref.getString(key, "-1");
			if(!"-1".equals(value)){
				TEMP_KEY.put(key, value);
			}
			return value;
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
		return "-1";
	}

	/**
	 * 获取设置的测试ip
	 * @return 返回host值
	 */
	public static String getHost() {
		return host;
	}

	/**
	 * 设置测试的ip地址
	 * @param host
	 */
	public static void setHost(String host) {
		MdsAgent.host = host;
	}
	/**
	 * 设置请求服务器的地址前缀
	 */
	public static void setBaseURL(String baseURL){
		// onResumeT calls this with MdsConstants.preUrl itself, which leaves the prefix unchanged.
		// Only an outside call changes where requests go.
		MdsConstants.preUrl = baseURL;
	}

	/*
	 * 用来设置检测缓存数据的目录必须设置此项
	 */
	public static void setBaseCacheURI(Context context){
		try {
			// The check is on tempContext, not on the parameter. Before any onCreate or onResume
			// the cache path is reset to null, and uploadLog then fails to build its File and
			// returns.
			if(tempContext==null){
				MdsConstants.baseCacheURIString = null;
				return;
			}
			// For external storage "/storage/emulated/0" and package "com.example.game" this gives
			// "/storage/emulated/0/com.example.game". mkdir creates only that last directory, and
			// the path then becomes ".../com.example.game/mobilek_agent_cached".
			MdsConstants.baseCacheURIString = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+context.getPackageName();
			File cacheFile = new File(MdsConstants.baseCacheURIString);
			if(!cacheFile.exists()){
				cacheFile.mkdir();
			}
			MdsConstants.baseCacheURIString = MdsConstants.baseCacheURIString+"/mobilek_agent_cached";
			CommonUtil.printLog("cache_url",MdsConstants.baseCacheURIString);
		} catch (NullPointerException e) {
			CommonUtil.printLog("warn", e.getMessage());
		}catch (Exception e) {
			CommonUtil.printLog("warn", e.getMessage());
		}
	}

	/**
	 * 用来设置客户端session持续时间。
	 * @param millis 以秒为单位，必须为正整数
	 */
	public static void setSessionContinueMillis(long millis){
		// The input is in seconds and non-positive values are ignored. For example, 30 becomes
		// 30000 ms, which postonResume compares with the gap since the last saved session time.
		if(millis>0){
			try {
				MdsConstants.kContinueSessionMillis = millis*1000l;
			} catch (Exception e) {
				CommonUtil.printLog("warn", e);
			}
		}
	}

	/**
	 * 开始记录页面的使用时间，与endTracePage配合使用
	 *@param activityName 页面名称
	 */
	public static void startTracePage(final String activityName) {
		// Runs on the caller's thread and creates the session id lazily if no resume has made one yet. A
		// second start for the same name replaces the earlier entry.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					ActivityUsingTime activityUsingTime = new ActivityUsingTime();
					// The start date recorded here is what endTracePage later measures the page's
					// duration against.
					activityUsingTime.setStart_time(new Date());
					try {
						if (sessionId == null)
							sessionId = generateSessionId(tempContext);
					} catch (Exception e) {
						CommonUtil.printLog("warn", e.getMessage());
					}
					activityUsingTime.setSession_id(sessionId);
					// The entry carries the session id current at start, but endTracePage reports
					// the sessionId current at end.
					jniForTraceMap.put(activityName, activityUsingTime);
				} catch (Exception e) {
				}

			}
		};
		run.run();

	}

	public static void endTracePage(final String activityName) {
		// Unlike most senders in this class, this uses a fresh Thread per call rather than the
		// pool.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					Cocox2dActivity entity = new Cocox2dActivity();
					// With no matching startTracePage nothing is sent. Because the entry is left
					// in the map, a second end for the same page measures again from the same
					// start.
					if (jniForTraceMap.containsKey(activityName)) {
						try {
							ActivityUsingTime activityUsingTime1 = jniForTraceMap
									.get(activityName);
							entity.setActivity(activityName);
							activityUsingTime1.setEnd_Time(new Date());
							entity.setDuration(activityUsingTime1
									.getDurationTime());
							// start_time is formatted here as "yyyy-MM-dd HH:mm:ss", while
							// end_time comes from CommonUtil.getTime.
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String startTime = format
									.format(activityUsingTime1.getStart_time());
							entity.setStart_time(startTime);
							entity.setEnd_time(CommonUtil.getTime());
							entity.setSession_id(sessionId);
							// Game static info and user info are merged into the entity before its
							// JSON is built.
							GameStaticInfo.getInstance().appendTo(entity);
							SendUserInfo.getInstance().appendTo(entity);
							Log.i("endtrace_data", entity.toString());
							// Posted URL-encoded to the same activityUrl as onPause sessions. The
							// return status is ignored, so a failed post is not cached.
							NetworkUitlity
									.asyncHttpStatus(
											MdsConstants.Send.activityUrl,
											CommonUtil.urlEncodeParam(
													entity.getJson()).toString());
							Log.i("JNI使用追踪数据为", CommonUtil
									.urlEncodeParam(entity.getJson()).toString());

						} catch (JSONException e) {
							CommonUtil.printLog("endtracepageage",
									e.getMessage());
						} catch (NullPointerException e) {
							CommonUtil.printLog("nullp", e.getMessage());
						}
					}
				} catch (Exception e) {
					CommonUtil.printLog("warn", e);
				}
			}

		};
		new Thread(run).start();
	}
	

	/**
	 * 使用此方法设置app的版本号
	 * @param version
	 */
	public void SetVersion(String version){
		try {
			// Same effect as the static setAppVersion, reached through the singleton.
			GameStaticInfo.getInstance().setApp_version(version);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}

	/**
	 * 接口的调用
	 * @param context
	 */
	public static void onCreate(Context context) {
		try {
			Log.i("test", "调用了oncreate");
			// Stored before the GameStaticInfo fields are filled so later calls without a Context
			// have one to use.
			tempContext=context;
			// Fills the shared GameStaticInfo once so every payload it is appended to carries the
			// app key, version, channel, device id and OS version.
			GameStaticInfo gameInfo = GameStaticInfo.getInstance();
			gameInfo.setApp_key(CommonUtil.getAppKey(context));
			gameInfo.setApp_version(CommonUtil.getVersion(context));
			gameInfo.setChannel_id(CommonUtil.getChannalID(context));
			gameInfo.setDevice_id(CommonUtil.getDeviceID(context));
			gameInfo.setOs_version(CommonUtil.getOsVersion(context));
 		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}
	
	public static void onCreateT(Object ob) {
		Log.i("warn", "oncreatet 已经被调用了。");
		try {
			// Accepts any Object and does onCreate's work only when it is a Context. Otherwise it
			// logs and returns without changing state.
			if(ob instanceof Context){
				Log.i("warn", "已经完成 ,从jni处调用1");
				Context context=(Context)ob;
				tempContext = context;
				GameStaticInfo gameInfo = GameStaticInfo.getInstance();
				gameInfo.setApp_key(CommonUtil.getAppKey(context));
				gameInfo.setApp_version(CommonUtil.getVersion(context));
				gameInfo.setChannel_id(CommonUtil.getChannalID(context));
				gameInfo.setDevice_id(CommonUtil.getDeviceID(context));
				gameInfo.setOs_version(CommonUtil.getOsVersion(context));
				Log.i("warn", "已经完成 ,从jni处调用");
			}else{
				Log.i("warn", "传入的对像并不是context对象");
				return;
			}	
 		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}


	/**
	 * 用户获取游戏角色的标识信息
	 *@param gameId 游戏代码
	 *@param areaId 游戏区服
	 *@param groupId 游戏角色组别
	 *@param ptId 平台标识
	 *@param mobile 移动设备号码
	 *@param userId 游戏角色标识 ,用来区分不同的用户
	 */
	public static void setUserInfo(long gameId, int areaId,int groupId,
									String ptId, String mobile, String userId){
		// Passes null for every optional field, and the 11-argument overload skips null fields.
		setUserInfo(gameId, areaId, groupId, ptId, mobile, userId, null, null, null, null, null);
	}

	/**
	 * 用户获取游戏角色的标识信息
	 */
	public static void setUserInfo(long gameId, int areaId,int groupId,
		    String ptId, String mobile, String userId,String authType, String userJop, String userLevel,String extKey){
		// Passes null as gender, so any gender set earlier is kept.
		setUserInfo(gameId, areaId, groupId, ptId, mobile, userId, authType, userJop, userLevel, null, extKey);
	}

	/**
	 * 判断string 是否为空，如果为空返回true，否则返回false
	 * @param str
	 * @return Boolean类型
	 */
	public static Boolean stringIsEmpty(String str){
		try {
			// Both null and "" count as empty, so setUserInfo treats an empty string like an
			// omitted value.
			if(str==null||"".equals(str)){
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		return true;
	}


	/**
     * 用来获取游戏角色的标识信息
     */
    public static void setUserInfo(long gameId, int areaId,int groupId,
			String ptId, String mobile, String userId,String authType, String userJop, String userLevel,String gender,String extKey){
		try {
			// Writes into the shared SendUserInfo singleton, so these values stay in every later
			// payload built from it until the next call.
			final SendUserInfo sendUserInfo = SendUserInfo.getInstance();
			sendUserInfo.setArea_id(areaId);
			sendUserInfo.setGame_id(gameId);
			sendUserInfo.setGroup_id(groupId);
			sendUserInfo.setMobile(mobile);
			sendUserInfo.setPt_id(ptId);
			sendUserInfo.setUser_id(userId);
			// Optional fields are set only when non-empty. An empty or null argument keeps the
			// value from an earlier call rather than clearing it.
			if(!stringIsEmpty(userJop)){
				sendUserInfo.setUser_job(userJop);
			}
			if(!stringIsEmpty(authType)){
				sendUserInfo.setAuth_type(authType);
			}
			if(!stringIsEmpty(extKey)){
				sendUserInfo.setExt_key(extKey);
			}
			if(!stringIsEmpty(userLevel)){
				sendUserInfo.setUser_level(userLevel);
			}
			if(!stringIsEmpty(gender)){
				sendUserInfo.setUser_gender(gender);
			}

			CommonUtil.printLog("set userinfo is ",sendUserInfo.getJson().toString());
			GameStaticInfo staticInfo = GameStaticInfo.getInstance();
			CommonUtil.printLog("set game staticinfo is ",staticInfo.getJson().toString());
			// Game static info is copied into the user JSON before the send task is scheduled.
			staticInfo.appendTo(sendUserInfo.getJson());
			// The post runs on the pool, and the caller returns without waiting for it.
			ThreadPoolManager.execute(new Runnable() {

				@Override
				public void run() {
					try {
						CommonUtil.printLog("userinfo", sendUserInfo.getJson().toString());

						// This body is compressed with CompressionUtil, while most other posts in
						// this class send URL-encoded JSON.
						HttpReturnStatus status = NetworkUitlity.asyncHttpStatus(
								MdsConstants.Send.UserInfo, CompressionUtil.compress(sendUserInfo
										.getJson().toString()));
						if (status.isFlag()) {

						} else {
							// A failed post is cached under the UserInfo save key using
							// tempContext.
							MdsAgent.saveInfoToFile(
									MdsConstants.SaveKey.UserInfo
											.toString(), sendUserInfo
											.getJson(), tempContext);
							CommonUtil.printLog("errorLog", status.getMsg());
						}

					} catch (IOException e) {
						CommonUtil.printLog("warn",e.getMessage());
					} catch (Exception e) {
						CommonUtil.printLog("warn",e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			CommonUtil.printLog("warn",e.getMessage());
		}
    }
    
    private MdsAgent() {
    }
    
    public static MdsAgent getMdsAgent() {
		return instance;
    }


	/**
	 *绑定用户的标识符，是玩家玩游戏用的id，用来区别用户,用来分析用户
	 */
	public static String bindUserIdentifier(Context context, String identifier) {
		try {
			// Stored under the key "identifier" in the same preferences as the game variables. The
			// input is returned on success and "" on any exception.
			SharedPreferencesLoader spl = new SharedPreferencesLoader();
			spl.loadPreferences(context,"_mds_agent_reference_string", null);
			spl.commit("identifier", identifier);
			return identifier;
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
		return "";
	}


	/**
	 * onResumeT calls this on every resume, so the crash handler is initialised and installed
	 * again each time, replacing whatever default handler was set before.
	 */
	public static void onError(final Context context) {
		// Crashes from here on are reported by MyCrashHandler.
		MyCrashHandler.getInstance().init(context);
		Thread.setDefaultUncaughtExceptionHandler(MyCrashHandler.getInstance());
	}

	public static void onError(final Context context, final String errorInfo) {
		// Without a Context the error text is dropped and nothing is sent or cached.
		if (context == null) {
			return;
		}

		try {
		// The outer pool task only submits a second pool task, so the report is built and posted
		// on another pool thread.
		ThreadPoolManager.execute(new Runnable() {

			@Override
			public void run() {
				try {
					ThreadPoolManager.execute(new Runnable() {

						@Override
						public void run() {

							try {
								// 发送异常
								if (context != null) {

									// The JSON is built from the error text, then gets static and
									// user info, network type and platform.
									JSONObject json = AssembJSONObj
											.getErrorInfoJSONObj(errorInfo, context);
									GameStaticInfo.getInstance().appendTo(json);
									SendUserInfo.getInstance().appendTo(json);
									json.put("network_type",
											CommonUtil.getNetworkType(context));
									json.put("platform", "Android");
									// When the send policy forbids reporting, the JSON is cached
									// under the ErrorLog save key and no post is made.
									boolean isReport = CommonUtil.checkSendPolicy(context);
									if (!isReport) {
										// 缓存数据
										MdsAgent.saveInfoToFile(
												MdsConstants.SaveKey.ErrorLog
														.toString(), json, context);
										return;
									}
									HttpReturnStatus status = NetworkUitlity
											.asyncHttpStatus(
													MdsConstants.Send.errorUrl,
													CommonUtil.urlEncodeParam(
															json).toString());
									CommonUtil.printLog("errorlog", json.toString());
									// A failed post is cached under the same ErrorLog key as the
									// policy case.
									if (status.isFlag()) {

									} else {
										// 缓存数据
										MdsAgent.saveInfoToFile(
												MdsConstants.SaveKey.ErrorLog
														.toString(), json, context);
										CommonUtil
												.printLog(
														"errorLog",
														status.getMsg());
									}
								}
							} catch (JSONException e) {
								CommonUtil.printLog("warn",e.getMessage());
							} catch (NullPointerException e) {
								CommonUtil.printLog("warn",e.getMessage());
							} catch (Exception e) {
								CommonUtil.printLog("warn",e.getMessage());
							}

						}
					});

				} catch (Exception e) {
					CommonUtil.printLog("warn", e);
				}
			}
		});
		} catch (Exception e) {
			CommonUtil.printLog("warn",e);
		}
	}


	public static void saveInfoToFile(String key, JSONObject saveObj, Context context) {
		try {
			// Wraps the object as {key: [saveObj]}, so each call saves a one-element array under
			// its key.
			JSONArray dataArr = new JSONArray();
			try {
				dataArr.put(0, saveObj);
				JSONObject saveJSON = new JSONObject();
				saveJSON.put(key, dataArr);
				// SaveInfo runs on the pool, so the write happens after this method returns.
				ThreadPoolManager.execute(new SaveInfo(context, saveJSON));
			} catch (JSONException e) {
				CommonUtil.printLog("warn", e);
			} catch (Exception e) {
				if (e instanceof NullPointerException)
					CommonUtil.printLog("null p", e.getMessage());
				CommonUtil.printLog("exception", e);
			}
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}

	/**
	 * 用户自定义事件统计，需要传递事件的id，用来区分发生的事件
	 *@param eventId String 事件ID
	 */
	public static void postEvent(String eventId) {
		try {
			// Every postEvent overload forwards to onEvent with tempContext. While tempContext is
			// null, onEvent returns without sending anything.
			MdsAgent.onEvent(MdsAgent.tempContext, eventId);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}
	/**
	 * 用户自定义事件统计，需要传递事件的id
	 *@param eventId String 事件ID
	 *@param duration Integer 事件的数值
	 */
	public static void postEvent(String eventId, int duration) {
		try {
			MdsAgent.onEvent(MdsAgent.tempContext, eventId, duration);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}
	/**
	 * 用户自定义事件统计，需要传递事件的id
	 *@param eventId String 事件ID
	 *@param label String 事件的标签
	 */
	public static void postEvent(String eventId, String label) {
		try {
			// The label variant reports a value of 0.
			MdsAgent.onEvent(MdsAgent.tempContext, eventId, label, 0);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}
	/**
	 * 用户自定义事件统计，需要传递事件的id
	 *@param eventId String 事件ID
	 *@param label String 事件的标签
	 *@param duration Integer 事件的数值
	 */
	public static void postEvent(String eventId, String label, int duration) {
		try {
			MdsAgent.onEvent(MdsAgent.tempContext, eventId, label,
					duration);
		} catch (Exception e) {
			Log.w("w", "onEvent failed", e);
		}
	}


	/*
	 * 上传自定义事件统计，事件的数值默认为1
	 */
	public static void onEvent(final Context context, final String eventId) {
		// A null context drops the event. Otherwise one pool task calls the three-argument
		// overload, which schedules another task, with a value of 1.
		if(context==null) return;
		ThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				try {
					MdsAgent.onEvent(context, eventId, 1);
				} catch (Exception e) {
					CommonUtil.printLog("warn", e);
				}
			}
		});

	}

	public static void onEvent(final Context context, final String eventId,
			final String label, final int duration) {
		if(context == null) return;
		ThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// 构建自定义事件的参数
					PostObjEvent postObj = new PostObjEvent(eventId, label,
							duration + "", context);
					EventController.postEventInfo(context, postObj);
				} catch (Exception e) {
					CommonUtil.printLog("warn", e.getMessage());
				}
			}
		});
	}

	/**
	 * 用户自定义事件统计，不需要传递事件发生的标签label
	 *
	 * @param context
	 * @param eventId
	 * @param duration
	 */
	public static void onEvent(final Context context, final String eventId,
			final int duration) {

		if(context == null) return;
		ThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// 构建自定义事件的参数
					PostObjEvent postObj = new PostObjEvent(eventId, null,
							duration + "", context);
					EventController.postEventInfo(context, postObj);
				} catch (Exception e) {
					CommonUtil.printLog("warn", e.getMessage());
				}
			}
		});
	}

	/**
	 * 在Activity的onPause()中调用，结束本次session的计时并上传session信息。
	 */
	public static void onPause(final Context context){
		// A null context ends the session without recording or sending anything.
		if (context == null) {
			return;
		}
		ThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The pause time is saved first so the next postonResume measures the gap from
					// this pause against kContinueSessionMillis.
					saveSessionTime(context);
					endTime = CommonUtil.getTime();
					endTimeMillis = Long.valueOf(System.currentTimeMillis());
					// Integer division truncates before rounding. A resume at 1,000,000 ms and a
					// pause at 1,012,345 ms give a duration of "12".
					duration = String.valueOf(Math.round((endTimeMillis - resumeTimeMillis) / 1000));

					appkey = CommonUtil.getAppKey(context);
					// Reads the static fields postonResume set. org.json's put drops a key whose
					// value is null, so before any resume start_time and session_id are missing.
					final JSONObject sessionJSON = buildSessionJson(context);
					try {
						 // Replaces the mobile from buildSessionJson with the one held in
						 // SendUserInfo.
						 sessionJSON.put("mobile", SendUserInfo.getInstance().getMobile());
						sessionJSON.put("device_id", GameStaticInfo.getInstance().getDevice_id());
						GameStaticInfo.getInstance().appendTo(sessionJSON);
						SendUserInfo.getInstance().appendTo(sessionJSON);
						CommonUtil.printLog("mdsAgent activity", String.valueOf(sessionJSON));
						boolean isReport = CommonUtil.checkSendPolicy(context);
						// When the policy forbids reporting, the raw sessionJSON is cached and
						// nothing is posted.
						if (!isReport) {
							// 缓存数据
							MdsAgent.saveInfoToFile(MdsConstants.SaveKey.ActivityLog.toString(),
									sessionJSON, context);
							return;
						}
						HttpReturnStatus status;
						JSONObject result = CommonUtil.urlEncodeParam(sessionJSON);
						CommonUtil.printLog("activityLog", result.toString());
						status = NetworkUitlity.asyncHttpStatus(MdsConstants.Send.activityUrl,
								result.toString());
						if (status.isFlag()) {

						} else {
							// 缓存数据
							MdsAgent.saveInfoToFile(MdsConstants.SaveKey.ActivityLog
									.toString(), result, context);
							CommonUtil.printLog("error", status.getMsg());
							return;
						}
					} catch (JSONException e) {
						// JSON errors here are reported through postErrorLogForColumn instead of
						// only being logged.
						CommonUtil.postErrorLogForColumn(context, e);
					}
				} catch (Exception e) {
					CommonUtil.printLog("warn", e);
				}
			}
		});
	}

	/**
	 * Runs the callable on a new single-thread executor and blocks the caller until it finishes.
	 * The executor is shut down in finally, and any failure, including one thrown by the callable,
	 * returns "".
	 */
	public static String asyncJob(Callable<String> er) {
		try {
			ExecutorService single = Executors.newSingleThreadExecutor();
			Future<String> topList = single.submit(er);

			try {
				return topList.get();
			} finally {
				single.shutdown();
			}
		} catch (Exception e) {

			CommonUtil.printLog("warn", e.getMessage());
		}
		return "";
	}

	/**
	 * Fields that are still null are left out of the result because org.json's put drops null
	 * values.
	 */
	private static JSONObject buildSessionJson(Context context) {

		JSONObject json = new JSONObject();
		try {
			json.put("session_id", sessionId);
			json.put("start_time", startTime);
			json.put("end_time", endTime);
			json.put("duration", duration);
			json.put("app_version", CommonUtil.getVersion(context));
			json.put("activity", activityName);
			json.put("app_key", appkey);
			json.put("mobile", CommonUtil.getPhoneNumber(context));
		} catch (JSONException e) {
			CommonUtil.printLog("warn", e);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
		return json;
	}

	/**
	 * 在Activity的onResume()中调用，更新在线配置、收集客户端信息并开始session统计。
	 */
	public static void onResumeT(Context context) {
		// Set on the caller's thread before scheduling, so calls without a Context parameter work
		// as soon as this returns.
		tempContext = context;
		ThreadPoolManager.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The steps run in order on one pool thread. updateOnlineConfig blocks for up
					// to 5 s so config values such as report policy and session length can apply
					// before the session starts, and the cache directory is set before client data
					// may be cached.
					appkey = CommonUtil.getAppKey(tempContext);
					channel_id=CommonUtil.getChannalID(tempContext);
					//设置服务器地址
					setBaseURL(MdsConstants.preUrl);
					// 检查配置信息
					updateOnlineConfig(context);
					onError(context);
					//设置检测目录
					setBaseCacheURI(context);
					// 客户端数据收集
					postClientData(context);
					// 客户端session信息收集
					postonResume(context);
				} catch (Exception e) {
					CommonUtil.printLog("warn",e.getMessage());
				}
			}
		});
	}
	/**
	 * Returns true only when the argument is a Context and the resume work has been scheduled.
	 */
	public static boolean onResume(Object ob) {
		try {
			Log.i("test", "调用了oncreate");
		   if(ob instanceof Context ){
			   Context context =(Context)ob;
			   onResumeT(context);
			   return true;
		   }
		   return false;
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
		return false;
	}


	public static void postonResume(Context context) {
		try {

			// When offline, report policy 0 is stored. When online, GetInfoFromFile is scheduled
			// at most once per process to handle cached files.
			boolean isOpen = CommonUtil.isNetworkAvailable(context);
			if (!isOpen) {

				setDefaultReportPolicy(context,0);
			} else {

				if (isPostFile) {
					// 发送本地缓存文件的数据
					ThreadPoolManager.execute(new GetInfoFromFile(context));
					isPostFile = false;
				}
			}
			long nowTime = System.currentTimeMillis();
			try {
				// Reads the last saved session time. When none is saved it defaults to now, so the
				// gap is 0 and this check creates no new id.
				long sussionTime = ((SharedPreferences) new SharedPreferencesLoader()
						.loadPreferences(context,
								"_mds_agent_session_reference_string", null).get())
						.getLong("_mds_save_sessiontime", nowTime);
				// With kContinueSessionMillis at 30000, a pause saved at 1,000,000 ms and a resume
				// at 1,045,000 ms give a 45000 ms gap, so a new session id is made.
				if (nowTime - sussionTime > MdsConstants.kContinueSessionMillis) {
					try {
						generateSessionId(context);
					} catch (ParseException e) {
						CommonUtil.printLog("warn", e);
					}
				}
			} catch (InterruptedException | ExecutionException e) {
				 CommonUtil.printLog("warn", e);
			}
			activityName = CommonUtil.getActivityName(context);
			try {
				// Fallback that creates an id when none exists yet in this process.
				if (sessionId == null)
					generateSessionId(context);
			} catch (Exception e) {
				CommonUtil.printLog("warn", e.getMessage());
			}
			// Start time and millis read later by onPause and buildSessionJson.
			startTime = CommonUtil.getTime();
			resumeTimeMillis = Long.valueOf(System.currentTimeMillis());
		} catch (Exception e) {
			CommonUtil.printLog("warn",e);
		}
	}

	/**
	 * The config request runs on a new thread, and the caller waits on done for at most 5000 ms.
	 * After a timeout the caller continues while the worker may still apply config later.
	 */
	public static void updateOnlineConfig(final Context context) {
		try {
			final boolean[] done = new boolean[1];
			Runnable run = new Runnable() {

				@Override
				public void run() {
					try {
						appkey = CommonUtil.getAppKey(context);
						JSONObject jsonObj = new JSONObject();
						try {
							jsonObj.put("app_key",GameStaticInfo.getInstance().getApp_key());
						} catch (JSONException e) {
							CommonUtil.printLog("warn", e);
						}
						HttpReturnStatus status;
						String params = jsonObj.toString();
						SharedPreferencesLoader spl = new SharedPreferencesLoader();
						spl.loadPreferences(context,"_mds_agent_reference_string",null);
						try {
							 if(CommonUtil.isNetworkAvailable(context)){
								 Object o = null;
								 try {
									 // The last status is cached under "onlineconfig" in TEMP_KEY,
									 // the same map that caches game variables.
									 o = TEMP_KEY.get("onlineconfig");
									 if(o == null){
										 status = NetworkUitlity.asyncHttpStatus(
												 MdsConstants.Send.onlineConfigUrl, params);
										 TEMP_KEY.put("onlineconfig", status);
									 }else{
										 status = (HttpReturnStatus)TEMP_KEY.get("onlineconfig");
										 long time = status.getCreateDate().getTime();
										 // 600000 ms is ten minutes. An older cached answer
										 // triggers a new request for this call, but TEMP_KEY is
										 // written only when no entry exists.
										 if((System.currentTimeMillis() - time) > 600000L ) {//十分钟
											 status = NetworkUitlity.asyncHttpStatus(
													 MdsConstants.Send.onlineConfigUrl, params);
										 }
									 }
									 if (status.isFlag()) {

										 JSONObject jsonMsg = new JSONObject(
												 status.getMsg());

										 if (MdsConstants.DebugMode) {
										 CommonUtil.printLog("uploadJSON",jsonMsg.toString());

										 }

										 // Each key is committed to preferences and its TEMP_KEY
										 // entry removed, then known keys change settings. For
										 // example, {"reportpolicy":"1","sessionmillis":"60"}
										 // stores policy 1 and sets a 60000 ms session window.
										 Iterator<String> itor = jsonMsg.keys();
										 String key = null;
										 String value = null;
										 while (itor.hasNext()) {
											 key = itor.next();
											 value = jsonMsg.getString(key);
											 spl.commit(key, value);
											 TEMP_KEY.remove(key);

											 if (key.equals("autogetlocation")) {
												 if (!value.equals("1")) {
													 MdsAgent.setAutoLocation(false);
												 }
											 }

											 if (key.equals("updateonlywifi")) {
												 if (!value.equals("1")) {
													 MdsAgent.setUpdateOnlyWifi(false);
												 }
											 }

											 if (key.equals("reportpolicy")) {
												 // Only "1" is applied here. Any other reportpolicy
												 // value leaves the stored policy unchanged.
												 if (value.equals("1")) {
													 setDefaultReportPolicy(context,
															 1);
												 }
											 }

											 if (key.equals("sessionmillis")) {
												 // A non-numeric value throws NumberFormatException,
												 // which the outer catch sends to
												 // postErrorLogForColumn. Keys after it are not
												 // processed.
												 setSessionContinueMillis(Integer
														 .valueOf(value));
											 }

											 if (key.equals("postonlywifi")) {
												 boolean isOnlyWifi = false;
												 // Any non-zero number turns the flag on, so "0" is
												 // false and "2" is true.
												 isOnlyWifi = Integer.valueOf(value) != 0 ? true
														 : false;
												 MdsConstants.ispostonlywifi = isOnlyWifi;
											}
										}
									} else {
										CommonUtil.printLog("error", status.getMsg());
									}
								} catch (JSONException e) {
									CommonUtil.printLog("warn", e);
								} catch (Exception e) {
									CommonUtil.postErrorLogForColumn(context, e);
								 }
							 }else{
								 CommonUtil.printLog("UMSAgent"," updateOnlineConfig network error");
							 }
						} catch (Exception e) {
							 CommonUtil.printLog("warn", e);
						}
						// done[0] is set and notified under the lock. The caller checks done[0]
						// before waiting, so a finish before the wait starts is not missed.
						synchronized (done) {
							try {
								done[0] = true;
							} finally {
								try{
									done.notify();
								}catch (Exception e) {
									 CommonUtil.printLog("warn", e);
								}
							}
						}
					} catch (Exception e) {
                         CommonUtil.printLog("warn", e);
					}

				}
			};

			new Thread(run).start();
			synchronized (done) {
				if (!done[0]) {
					try {
						done.wait(5000);

					} catch (InterruptedException ignore) {
					}
				}
			}
		} catch (Exception e) {
			 CommonUtil.printLog("warn", e);
		}
	}


	/**
	 * Makes the config request on the caller's thread without the TEMP_KEY cache. It returns the
	 * value for keyParam, or "" when offline, on a failed request or when the key is absent.
	 */
	public static String getConfigParams(Context context,String keyParam){
		appkey = CommonUtil.getAppKey(context);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("app_key", appkey);
		} catch (JSONException e) {
			 CommonUtil.printLog("warn", e);
		}
		HttpReturnStatus status;
		try {
			String params = jsonObj.toString();
			if(CommonUtil.isNetworkAvailable(context)){
				status = NetworkUitlity.asyncHttpStatus(
						MdsConstants.Send.onlineConfigUrl, params);
				if(status.isFlag()){
					try {
						JSONObject jsonObject = new JSONObject(status.getMsg());
						 return jsonObject.getString(keyParam);
					} catch (JSONException e) {
						e.printStackTrace();
						return "";
					}
				}else{
					CommonUtil.printLog("error", "getConfigParams error");
				}

			}else{
				CommonUtil.printLog("NetworkError", "Network, not work");
			}
		} catch (Exception e) {
			 CommonUtil.printLog("warn", e);
		}
		return "";
	}

	public static void setUpdateOnlyWifi(boolean isLocalInfo) {

		updateOnlyWifi = isLocalInfo;

		CommonUtil.printLog("mUpdateOnlyWifi value", updateOnlyWifi);
	}

	public static void setDefaultReportPolicy(final Context context,
			final int policy) {

		CommonUtil.printLog("reportType", policy+"");

		// Only 0 and 1 are stored, and any other policy is ignored after logging.
		if (policy != 0
				&& policy != 1)
			return;
		try {
			SharedPreferencesLoader spl = new SharedPreferencesLoader();
			spl.loadPreferences(context, "_mds_agent_reference_string", null);
			// The commit runs while holding MdsConstants.saveOnlineConfigMutex.
			synchronized (MdsConstants.saveOnlineConfigMutex) {
				try {
					spl.commit("mds_local_report_policy", policy);
				} catch (Exception e) {
					CommonUtil.printLog("warn", e);
				}
			}
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}

	}

	/**
	 * 生成sessionID并保存，同时记录session时间。
	 *
	 * @param context
	 * @return sessionID
	 * @throws ParseException
	 */
	private static String generateSessionId(Context context)
			throws ParseException {

		String ret = "";
		try {
			String appID = CommonUtil.getAppKey(context);
			// Seeded with the current time so ids made in different milliseconds draw different
			// random parts.
			Random rand = new Random(System.currentTimeMillis());
			String deviceID = GameStaticInfo.getInstance().getDevice_id();
			// With a null app key nothing is saved, "" is returned and sessionId keeps its old
			// value.
			if (appID != null) {

				String time = CommonUtil.getTime();
				// The id is the hash of app key, time, a random long and the device id, with ""
				// used for a null device id.
				ret = MD5Utility.md5Appkey(appID + time + rand.nextLong()
						+ (deviceID == null ? "" : deviceID));
				SharedPreferencesLoader spl = new SharedPreferencesLoader();
				// The id goes to the "MDS_sessionID" preferences, and the session time is
				// refreshed so the continuation window starts now.
				spl.loadPreferences(context, "MDS_sessionID", null);
				spl.commit("session_id", ret);
				saveSessionTime(context);
				sessionId = ret;
			}
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);

		}
		return ret;
	}

	private static void saveSessionTime(Context context) {

		try {
			// The time is written to the same preferences and key that postonResume reads.
			SharedPreferencesLoader spl = new SharedPreferencesLoader();
			spl.loadPreferences(context, "_mds_agent_session_reference_string", null);
			try {
				spl.commit("_mds_save_sessiontime", System.currentTimeMillis());
			} catch (Exception e) {
				CommonUtil.printLog("warn", e);
			}
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
	}

	public static void uploadLog(final Context context) {

		ThreadPoolManager.execute(new Runnable() {

			@Override
			public void run() {

				File uploadFile;

				try {
					// The single cache file at baseCacheURIString is the whole upload. A null path
					// throws here and is logged, and a missing file ends the task.
					uploadFile = new File(MdsConstants.baseCacheURIString);
					if (!uploadFile.exists())
						return;
				} catch (Exception e1) {

					CommonUtil.printLog("warn","缓存路径没有被初始化");
					return;
				}

				try {
					byte[] content = SaveInfo
							.readFileWithFixedSizeBuffer(uploadFile);
					if (content.length == 0)
						return;

					if (CommonUtil.isNetworkAvailable(context)) {
						// The file contents are decompressed before posting, and the file is
						// deleted only after a successful post, so offline runs and failures leave
						// it in place.
						boolean result = NetworkUitlity.asyncHttpStatus(MdsConstants.Send.uploadUrl,
								CompressionUtil.decompress(content)).isFlag();

						if (!result) {
							CommonUtil.printLog("uploadError", "uploadLog Error");
							return;
						}

						File uploadFileLoc = new File(MdsConstants.baseCacheURIString);
						uploadFileLoc.delete();

					} else {
						CommonUtil.printLog("NetworkError", "Network, not work");
					}

				} catch (Exception e) {
					try {
						CommonUtil.printLog("warn", e);

					} catch (Exception e1) {
						CommonUtil.printLog("warn", e1);
					}
					return;
				}
			}
		});
	}

	public static void postClientData(final Context context) {
		try {
			ThreadPoolManager.execute(new Runnable() {

				@Override
				public void run() {
					if (isFirst) {
						try {
							// Client data is built on the pool thread. getAdapter inside it can
							// block for up to a second.
							JSONObject json = buildClientData(context);
							boolean isReport = CommonUtil.checkSendPolicy(context);
							// When reporting is allowed the data is posted and a failure is only
							// logged. Otherwise it is cached under ClientData.
							if (isReport) {
								HttpReturnStatus status = NetworkUitlity.asyncHttpStatus(
										MdsConstants.Send.clientDataUrl, CommonUtil.urlEncodeParam(json)
										.toString());
								if (status.isFlag()) {

								} else {
									CommonUtil
											.printLog("clientdata", status.getMsg());
								}// 发送客户端信息
							} else {
								MdsAgent.saveInfoToFile(
										MdsConstants.SaveKey.ClientData
												.toString(), json, context);
							}
							isFirst = false;
						} catch (Exception e) {
                             CommonUtil.printLog("warn", e);
						}
					}
				}
			});

		} catch (Exception e) {
             CommonUtil.printLog("warn", e);
		}
	}

	public static void doPing(final Context context,String ip) {
		// The host is set before scheduling, so a later doPing can change the target before this
		// ping runs.
		MdsAgent.setHost(ip);
		ThreadPoolManager.execute(new Runnable() {

			@Override
			public void run() {
				try {
					TelephonyManager mTelephone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					JSONObject json = new JSONObject();
				     if(CommonUtil.isNetworkAvailable(context))
				     {
				    	 // Blocks this pool thread until the five-echo ping ends, then reads the
				    	 // latency and packetLoss it set.
				    	 MdsAgent.genNetworklatency();
				    	 json.put("app_key", CommonUtil.getAppKey(context));
			    		 json.put("netlat", latency);
						 json.put("netloss",packetLoss);
						 // Time in seconds, so 1,700,000,000,000 ms becomes 1,700,000,000.
						 json.put("time",Math.round(System.currentTimeMillis()/1000));
						 json.put("network_type", CommonUtil.isNetworkTypeWifi(context) ? "WIFI" : CommonUtil.getNetworkType(context));
						String deviceCd =mTelephone.getDeviceId()==null? "" : mTelephone.getDeviceId();
						json.put("device_id", deviceCd);
						json.put("dest",MdsAgent.getHost());
						json.put("address", CommonUtil.getRealIp());
   				     }
				   // Posted even when the network check failed, in which case the JSON is empty.
				   NetworkUitlity.asyncHttpStatus(
				     					  MdsConstants.Send.networkData, CommonUtil.urlEncodeParam(json).toString());
			   } catch (Exception e) {
				    CommonUtil.printLog("warn", e);
			   }
		}
	 });
   }

	/**
	 * Sends plain JSON, not URL-encoded, to clientDataUrl with app key, time, activity, event id
	 * and version. tempContext is needed for the app key.
	 */
	public static void doJniEvent(final String activityName,final String eventId,final String version) {

		ThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("app_key",
							CommonUtil.getAppKey(MdsAgent.tempContext));
					json.put("time", CommonUtil.getTime());
					json.put("activity", activityName);
					json.put("event_id", eventId);
					json.put("app_version", version);
					NetworkUitlity.asyncHttpStatus(
							MdsConstants.Send.clientDataUrl, json.toString());
				} catch (JSONException e) {
					CommonUtil.printLog("warn", e);
				} catch (Exception e) {
					CommonUtil.printLog("warn", e);
				}

			}
		});
	}

	public static void doJniPostData(final String url,final JSONObject json) {

		// Posts the given JSON URL-encoded to any URL on the pool, and the result is ignored.
		ThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				try {
					NetworkUitlity.asyncHttpStatus(url,
							CommonUtil.urlEncodeParam(json).toString());
				} catch (Exception e) {
					CommonUtil.printLog("warn", e);
				}
			}
		});
	}

	/**
	 * 采用正则表达式，匹配数在linux中的丢包率
	 */
	public static void  setnetworkLossPackate(String log){
		// Skips two numbers and captures the digits before "%". For "5 packets transmitted, 5
		// received, 0% packet loss" the capture is 0, and lines without "%" leave the value
		// unchanged.
		String pacPattern=".*?\\d+.*?\\d+.*?(\\d+)\\%";
		Pattern pattern=Pattern.compile(pacPattern,Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
		Matcher matchers = pattern.matcher(log);
		try {
			if(matchers.find()){
				packetLoss=Integer.valueOf(matchers.group(1));
			}
		} catch (Exception e) {
			CommonUtil.printLog("setLatency",e);
		}
	}

	/**
	 * 采用正则表达式，匹配数在linux中的延时值
	 */
	public static void setLatency(String log){
		// Captures the second decimal number on a line. For "rtt min/avg/max/mdev =
		// 10.1/20.2/30.3/1.5 ms" latency becomes 20.2, and each matching line overwrites the
		// previous value.
		String pattern=".*?[+-]?\\d*\\.\\d+(?![-+0-9\\.]).*?([+-]?\\d*\\.\\d+)(?![-+0-9\\.])";
		Pattern patternLat=Pattern.compile(pattern,Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
		Matcher matcherLat=patternLat.matcher(log);
		try {
			if(matcherLat.find()){
				latency=Double.valueOf(matcherLat.group(1));
			}
		} catch (Exception e) {
			CommonUtil.printLog("setLatency",e);
		}
	}


	public static void genNetworklatency() {
		try {
			// 目标地址作为单独的参数传给ping
			Process p =Runtime.getRuntime().exec(new String[] { "ping", "-c", "5", host });   //ping5次，返回丢包率和延时值
			 // Waits for ping to exit before reading its output, then parses each line in order.
			 p.waitFor();
			 InputStream input = p.getInputStream();
			 InputStreamReader inStream = new InputStreamReader(input);
			 BufferedReader buffreader = new BufferedReader(inStream);
			 String line = null;
			 try {
				while((line=buffreader.readLine())!=null)
				 {
					 CommonUtil.printLog("networkdelay",line);//获取到的值
					 setLatency(line);  //设置延时
					 setnetworkLossPackate(line);  //设置丢包率
				 }
			} catch (IOException e) {
				CommonUtil.printLog("warn",e);
			}finally{
				if(p!=null){
					// The process is destroyed after reading, and the three readers are closed
					// through CommonUtil.closeIO.
					p.destroy();
				}
				CommonUtil.closeIO(input);
				CommonUtil.closeIO(inStream);
				CommonUtil.closeIO(buffreader);
			}
		} catch (InterruptedException e) {
			CommonUtil.printLog("warn", e.getMessage());
		} catch (IOException e) {
			CommonUtil.printLog("warn", e.getMessage());
		}
	}

	/**
	 * 用户获取bluetoothadapter设备
	 *
	 * @return bluetoothadapter
	 */
	public static synchronized BluetoothAdapter getAdapter() {
		// The adapter is fetched on a daemon thread that prepares its own Looper and then loops.
		// The method is synchronized, so concurrent first calls do not start two helper threads.
		if (bluetoothAdapter == null) {

		    final boolean[] done= new boolean[1];
			Thread th = new Thread() {

				@Override
				public void run() {
					Looper.prepare();
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					synchronized (done) {
						looper = Looper.myLooper();
						try {
							done[0] = true;
						} finally {
							done.notify();
						}
						// The helper thread sets its own interrupt flag after notifying and then
						// enters Looper.loop.
						Thread.currentThread().interrupt();
					}
					Looper.loop();
				}
			};
			th.setDaemon(true);
			th.setName("bt adapter");
			th.start();

			synchronized (done) {
				if (!done[0]) {
					try {
						// Waits at most 1000 ms. If the helper has not finished, the method
						// returns null, and a later call returns the adapter once the helper has
						// stored it.
						done.wait(1000);

					} catch (InterruptedException ignore) {
					}
				}
			}
		}
		// Quits the helper's loop on every call once a looper is known, which ends that thread.
		if (looper != null) {
			looper.quit();
		}
		return bluetoothAdapter;
	}

	/**
	 * 获得设备的厂商 String
	 */
	public static String getManufacturer() {

		try {
			return Build.MANUFACTURER;
		} catch (Exception e) {
			return "null";
		}
	}

	/**
	 *获得分辨率 也可以不采
	 */
	public static String getScreenPix(DisplayMetrics dm) {
		try {

			// Width before height, for example "1080x1920". Any exception gives "null".
			return dm.widthPixels + "x" + dm.heightPixels;
		} catch (Exception e) {

			return "null";
		}
	}

	public static boolean isTablet(Context context) {
		int xlarge = 4;

		try {
			// Masking with 15 keeps the screen-size bits. Values 3 (large) and 4 (xlarge) count as
			// tablet, and the default 4 makes an exception return true.
			xlarge = context.getResources().getConfiguration().screenLayout & 15;

		} catch (Exception e) {

		}
		return xlarge >= 3;
	}

	private static String getMobileDeviceType()

	{
		String type = "unknown";

		try {
			// Output that mentions eth0 gives "emulator" and other output gives "phone". A failed
			// command throws from execCommand and leaves "unknown".
			String info = execCommand("/system/bin/ifconfig eth0");
			if (info != null) {
				if (info.contains("eth0"))
					type = "emulator";
				else
					type = "phone";
			}
		} catch (Exception e) {
		}

		return type;
	}

	private static String execCommand(String command) {
		try {
			// IO and interruption errors are rethrown as RuntimeException for the caller to
			// handle.
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					process.getInputStream()));

			char[] bytes = new char[4096];
			StringBuffer result = new StringBuffer();
			// Reads 4096-char chunks until read returns -1, then waits for the process to exit.
			for (int readbytes = 0; (readbytes = in.read(bytes)) > 0;) {
				result.append(bytes, 0, readbytes);
			}

			in.close();
			process.waitFor();
			return result.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static JSONObject buildClientData(Context context) {

		JSONObject json = new JSONObject();
		TelephonyManager mTelephone = null;
		LocationManager locationManager = null;
		try {
			// A null context throws below, is logged, and an empty JSON is returned.
			if (context != null) {

				WindowManager mWM = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				mWM.getDefaultDisplay().getMetrics(dm);

				try {
					// 获取telephone相关的信息
					mTelephone = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					locationManager = (LocationManager) context
							.getSystemService(Context.LOCATION_SERVICE);
				} catch (SecurityException se) {
					CommonUtil.printLog("promission", se.toString());
				}
				final GameStaticInfo gs = GameStaticInfo.getInstance();
				gs.setApp_key(CommonUtil.getAppKey(context));
				if(gs.getApp_version()==null){
					gs.setApp_version((CommonUtil.getVersion(context)));
				}
				// The version is set again here no matter what the null check above did.
				gs.setApp_version(CommonUtil.getVersion(context));
				gs.setChannel_id(CommonUtil.getChannalID(context));
				gs.setDevice_id(CommonUtil.getDeviceID(context));
				gs.setOs_version(CommonUtil.getOsVersion(context));
				// User info is appended here and again with static info at the end.
				SendUserInfo.getInstance().appendTo(json);
				json.put("os_version",gs.getOs_version());
				json.put("platform", "Android");
				if(mTelephone!=null){
				// imsi is added only when the telephony service lookup succeeded.
				json.put("imsi",mTelephone.getSubscriberId());
				}
				json.put("mds_version", "3.7.1");
				json.put("device_id", CommonUtil.getDeviceID(context));
				json.put("app_key", CommonUtil.getAppKey(context));
				json.put("resolution", getScreenPix(dm));
				json.put("is_mobile_device", getMobileDeviceType());
				json.put("network_type", CommonUtil.getNetworkType(context) == null ? ""
								: CommonUtil.getNetworkType(context));
				json.put("app_version", CommonUtil.getVersion(context));

				SCell cellInfo = CommonUtil.getCellInfo(context);
				json.put("mccmnc", cellInfo != null ? "" + cellInfo.getMCCMNC()
						: "");

				json.put("module_name", getModule_name());
				json.put("device_name", getDevice_name());

				// getAdapter may block here for up to a second on first use.
				json.put("have_bluetooth", getAdapter()!=null);
				json.put("have_wifi",       CommonUtil.isWiFiActive(context));
				// have_gps reports only that the location service was obtained, not whether GPS is
				// enabled.
				json.put("have_gps",        locationManager!=null);
				json.put("have_gravity",    CommonUtil.isHaveGravity(context));
				json.put("wifi_mac",        CommonUtil.getMobilePhoneNetworkMac(context));
				json.put("avaliablememory", CommonUtil.getAvailMemory(context));
				json.put("cpuinfo",         CommonUtil.getCpuInfo());
				json.put("sdcardsize",      CommonUtil.getSDCardMemory());
				json.put("rom",         	CommonUtil.getTotaRomMemorySize());
				json.put("ram",         	CommonUtil.getTotalMemory());
				json.put("manufacturer",    getManufacturer());
				json.put("channel_id",CommonUtil.getChannalID(context));
				GameStaticInfo.getInstance().appendTo(json);
				SendUserInfo.getInstance().appendTo(json);
				CommonUtil.printLog("clientData---------->",
						CommonUtil.urlEncodeParam(json).toString());
			} else {
				throw new NullPointerException("无法取得context对象");
			}
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
		return json;
	}

	public static String getModule_name() {
		try {
			return Build.PRODUCT;
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
			return "null";
		}
	}

	public static String getDevice_name() {
		try {
			return android.os.Build.MODEL;
		} catch (Exception e) {
			return "null";
		}
	}

	/**
	 * 获取局域网ip地址
	 *
	 * @param context
	 * @return
	 */
	public static String getLocalIpAddress(Context context) {
		try {

			WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			// The int holds the address low byte first, so 0x0100A8C0 gives 192.168.0.1. Any
			// exception returns "".
			String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
					+ "." + ((ipAddress >> 16) & 0xFF) + "."
					+ (ipAddress >>> 24);
			return ip;
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * 获取设备相关信息
	 *
	 * @return
	 */
	public static String getDeviceInfo() {
		JSONObject body = new JSONObject();
		try {
			body.put("os_type", "Android");

			// The OS version is read through tempContext.
			body.put("os_version", CommonUtil.getOsVersion(MdsAgent.tempContext));
			// 设备的型号

			body.put("device_name", getDevice_name());
		} catch (JSONException e) {
			CommonUtil.printLog("warn", e);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		}
		return body.toString();
	}

	/**
	 * 判断用户变量user_id是否为空字符串
	 *
	 * @param context
	 * @return true 表示用户变量是空的 false 表示的是用户变量非空的
	 */
	public static boolean isGameVariableIsNull(Context context) {
		// True only for a stored empty string. A missing user_id gives "-1" from getGameVariable,
		// so this returns false.
		return "".equals(getGameVariable(context, "user_id"));
	}

	/**
	 * 获取手机等硬件设备相关的信息
	 *
	 * @param context
	 * @param params
	 *            参数字符串
	 * @return
	 */
	public static String getHardwareInfo(Context context, String params) {
		if ("platform".equals(params)) {
			return "Android";
		} else if ("resolution".equals(params)) {
			DisplayMetrics dm = new DisplayMetrics();

			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getMetrics(dm);
			return getScreenPix(dm);
		} else if ("device_id".equals(params)) {
			return CommonUtil.getDeviceID(context);
		} else if ("os_version".equals(params)) {
			try {
				return CommonUtil.getOsVersion(context);
			} catch (Exception e) {
				return "";
			}
		} else if ("device_name".equals(params)) {
			return getDevice_name();
		} else if ("manufacturer".equals(params)) {
			return getManufacturer();
		} else if ("module_name".equals(params)) {
			return getModule_name();
		} else if ("imsi".equals(params)) {

			TelephonyManager tm;
			try {
				tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// For "imsi", a null service or a SecurityException falls through to the final "".
				if (tm != null)
					return tm.getSubscriberId();
			} catch (SecurityException e) {
				CommonUtil.printLog("promission", e.toString());
			}
		} else if ("network_type".equals(params)) {
			return CommonUtil.getNetworkType(context) == null ? ""
					: CommonUtil.getNetworkType(context);
		} else if ("wifi_mac".equals(params)) {

			return CommonUtil.getMobilePhoneNetworkMac(context);
		} else if ("mccmnc".equals(params)) {
			SCell cellInfo = CommonUtil.getCellInfo(context);
			return cellInfo != null ? "" + cellInfo.getMCCMNC() : "";
		} else if ("app_version".equals(params)) {
			return CommonUtil.getVersion(context);
		} else if (HardwareConstants.IP.equals(params)) {
			return getLocalIpAddress(context);
		} else if (HardwareConstants.IS_MOBLIE_DEVICE.equals(params)) {
			return getMobileDeviceType();
		}
		// Unknown keys return "".
		return "";
	}

	public static void setAutoLocation(boolean b){

	}

}
