/*
 * Routes calls from a game engine into HawkAgent, running most of them on the host Activity's UI
 * thread. The Activity is found by reflection according to sGameType: a Cocos static getContext(),
 * Unity's static currentActivity field, or a class and no-arg static method given through
 * setContextInfo. The first non-null Activity is cached in localActivity and reused from then on,
 * so setGameType or setContextInfo must be called before the first lookup. initHawk derives the
 * application context from that Activity and passes GPU strings, given by the caller or read from
 * GLES20, to HawkAgent.
 */
package com.tencent.hawk.bridge;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TApmAgent {

	/**
	 * Engine classes are named as strings and reached only by reflection, so neither engine is
	 * needed at compile time.
	 */
	private static final String CLASS_UNITY_PLAYER = "com.unity3d.player.UnityPlayer";
	private static final String CLASS_COCOS_ACTIVITY = "org.cocos2dx.lib.Cocos2dxActivity";

	private static Handler sHandler = null;

	/**
	 * Engine selector: 1 Cocos, 2 Unity, 3 custom class/method; with the default of 1, the Cocos
	 * lookup is used when nothing is set.
	 */
	private static int sGameType = 1;
	private static WeakReference<Activity> sContext = null;
	/**
	 * Both of these are set only by setContextInfo and name a class with a static no-arg method
	 * that returns the Activity.
	 */
	private static String sFullClassName = null;
	private static String sMethodName = null;

	/**
	 * Only getActivity writes this cache; the getters below declare locals of the same name and
	 * leave this field alone.
	 */
	private static Activity localActivity = null;

	// 此处反射获取unity的Activity
	public static Activity getUnityActivity() {
		HawkLogger.d("try get unity activity");
		Activity localActivity = null;
		try {
			// Passing null as the instance reads the static field currentActivity; any failure
			// yields null rather than an exception.
			Object localObj = Reflection.getStaticField(
					CLASS_UNITY_PLAYER, "currentActivity", null);
			if (localObj != null && localObj instanceof Activity) {
				localActivity = (Activity) localObj;
			}
		} catch (Exception e) {
			HawkLogger
					.e("Failed to get the current activity from UnityPlayer");
			e.printStackTrace();
		}
		return localActivity;
	}

	// 此处反射获取Cocos的Activity
	public static Activity getCocosActivity() {
		HawkLogger.d("try get cocos activity");
		Activity localActivity = null;
		try {
			// An empty parameter-type array selects the no-arg overload of getContext.
			Object localObj = Reflection.invokeStaticMethod(
					CLASS_COCOS_ACTIVITY, "getContext", null, new Class[0]);
			if (localObj != null && localObj instanceof Activity) {
				localActivity = (Activity) localObj;
			}
		} catch (Exception e) {
			HawkLogger
					.e("Failed to get the current activity from Cocos2Dx");
			e.printStackTrace();
		}
		return localActivity;
	}

	public static Activity getSRDActivity() {
		Activity localActivity = null;
		HawkLogger.e("try get independent RD activity");
		// Without setContextInfo both are null, so type 3 yields no Activity.
		if (sFullClassName == null || sMethodName == null) {
			HawkLogger.e("FullClassName or Method name is null");
			return null;
		}
		try {
			Object localObj = Reflection.invokeStaticMethod(sFullClassName,
					sMethodName, null, new Class[0]);
			if (localObj != null && localObj instanceof Activity) {
				localActivity = (Activity) localObj;
				HawkLogger.e("get independent RD activity successed");
			}
		} catch (Exception e) {
			HawkLogger
					.e("Failed to get the current activity from independent RD engine");
			e.printStackTrace();
		}
		return localActivity;
	}

	// 1: cocos, 2: unity, 3: independent RD engine
	private static Activity getActivity(){
		Activity activity = null;
		// A cached non-null Activity short-circuits the lookup; a null result is also stored, so
		// the next call tries again.
		if(localActivity != null){
			activity = localActivity;
		}
		else
		{
			// For example, setGameType(2) leads here to getUnityActivity; a value such as 4 logs
			// and returns null, and queued tasks then run on new threads.
			switch (sGameType) {
			case 1:
				localActivity = getCocosActivity();
				activity = localActivity;
				break;
			case 2:
				localActivity = getUnityActivity();
				activity = localActivity;
				break;
			case 3:
				localActivity = getSRDActivity();
				activity = localActivity;
				break;
			default:
				HawkLogger.e("unknown game engine...");
				break;
			}
		}
		return activity;
	}
	
	private static Context getApplicationContext() {
		Activity activity = getActivity();
		
		// Returns null when no Activity is found, which initHawk treats as a reason to stop.
		if (activity != null)
			return activity.getApplicationContext();
		else{
			return null;
		}
	}

	/**
	 * Has an effect only while localActivity is still null.
	 */
	public static void setGameType(int type){
		sGameType = type;		
	}

	
	public static void setContextInfo(String fullClassName, String methodName){
		// Also switches the lookup to the custom engine path.
		sGameType = 3;
		sFullClassName = fullClassName;
		sMethodName = methodName;
	}

	public static void initHawk(final String gpuvendor,
								final String gpurenderer,
								final String gpuversion){
		// Initialization proceeds only when an Activity and its application context can be found.
		final Context context = getApplicationContext();
		if (context == null) {
			HawkLogger.e("Context is null. tapm initialize terminated.");
			return;
		}
		sHandler = new Handler(Looper.getMainLooper());
		
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.setBuildEnv(1);
				HawkAgent.hawkInitForCocos(context, gpuvendor,
							gpurenderer, gpuversion);
			}
		});
		
	}
	
	public static void initHawk(){
		final Context context = getApplicationContext();
		if (context == null) {
			HawkLogger.e("Context is null. tapm initialize terminated.");
			return;
		}
		
		// glGetString reads the GL context current on the calling thread, so this overload must
		// run on the engine's render thread.
		final String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
		final String version = GLES20.glGetString(GLES20.GL_VERSION);
		final String vendror = GLES20.glGetString(GLES20.GL_VENDOR);
		
		HawkLogger.d(renderer);
		HawkLogger.d(version);
		HawkLogger.d(vendror);
		
		sHandler = new Handler(Looper.getMainLooper());
		
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.setBuildEnv(1);
				HawkAgent.hawkInitForCocos(context, vendror,
							renderer, version);
			}
		});
	}

	public static void markLevelLoad(final String levelName, final int quality) {
		// A null or empty level name is dropped without logging.
		if (TextUtils.isEmpty(levelName))
			return;
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.markLevelLoad(levelName, quality);
			}
		});
	}

	public static void markLevelLoadCompleted() {
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.markLevelLoadCompleted();
			}
		});
	}

	public static void markLevelFin() {
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.markLevelFin();
			}
		});
	}
	
	public static void setUserId(final String userid) {
		if (TextUtils.isEmpty(userid))
			return;
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.setUserId(userid);
			}
		});
	}

	public static void setAppId(final String appid) {
		if (TextUtils.isEmpty(appid))
			return;
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.setAppId(appid);
			}
		});
	}

	/**
	 * Unlike the posted calls, this and the putKV calls below run on the caller's thread.
	 */
	public static void postNTL(int latency, int serverip) {
		HawkAgent.postNTL(latency, serverip);
	}

	public static void enableDebugMode() {
		HawkAgent.enableDebugMode();
	}
	
	public static void putKVI(String key, int value){
		HawkAgent.putKVI(key, value);
	}
	
	public static void putKVS(String key, String value){
		HawkAgent.putKVS(key, value);
	}
	
	public static void putKVD(String key, double value){
		HawkAgent.putKVD(key, value);
	}
	
	/**
	 * Calls HawkAgent.checkDCLS with a null argument and returns its result.
	 */
	public static int checkDCLS(){
		return HawkAgent.checkDCLS(null);
	}

	/**
	 * beginTag and endTag pairs stay in order only when both go through the Activity's UI thread
	 * queue.
	 */
	public static void beginTag(final String tagName){
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.beginTag(tagName);
			}
		});
	}
	
	public static void endTag(){
		runTaskInUiThread(new Runnable() {
			public void run() {
				HawkAgent.endTag();
			}
		});		
	}
	
	public static void putKVArrI(String key, int[] jarray, int length){
		
	}
	
	public static void putKVArrS(String key, JArrS jarray){
		
	}
	
	public static void putKVArrD(String key, double[] jarray){
		
	}
	
	/**
	 * runOnUiThread runs the task at once if called on the UI thread and queues it otherwise; when
	 * no Activity is found, each task gets its own new thread, with no ordering between tasks.
	 */
	private static void runTaskInUiThread(Runnable task) {

		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(task);
		} else {
			Thread thread = new Thread(task);
			thread.start();
		}
	}
	
	private static class Reflection{

		/**
		 * getDeclaredField sees only fields declared on the named class itself; setAccessible
		 * allows private fields, and a null instance reads a static one.
		 */
		private static Object getStaticField(String className, String fieldName,
				Object paramObject) {
			try {
				Class<?> clazz = Class.forName(className);
				Field localField = clazz.getDeclaredField(fieldName);
				localField.setAccessible(true);
				Object fieldValue = localField.get(paramObject);
				return fieldValue;
			} catch (ClassNotFoundException localClassNotFoundException) {
				localClassNotFoundException.printStackTrace();
			} catch (NoSuchFieldException localNoSuchFieldException) {
				localNoSuchFieldException.printStackTrace();
			} catch (IllegalAccessException localIllegalAccessException) {
				localIllegalAccessException.printStackTrace();
			}
			// Reached after any of the three caught failures.
			return null;

		}
		
		
		/**
		 * Returns the static method's result, or null on any exception, all of which are logged
		 * and swallowed.
		 */
		private static Object invokeStaticMethod(String className,
				String methodName, Object[] args, Class<?>[] parameterTypes) {
			Object localObject = null;
			try {
				Class<?> localClass = Class.forName(className);
				
				Method localMethod = localClass.getDeclaredMethod(methodName,
						parameterTypes);
				if (localMethod == null) {
					HawkLogger.e("localMethod found error");
				} else {
					localMethod.setAccessible(true);
					// The null receiver marks a static call; null args is accepted for a method
					// that takes no parameters.
					localObject = localMethod.invoke(null, args);
				}
			} catch (ClassNotFoundException e) {
				HawkLogger.e(e.getMessage());
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				HawkLogger.e(e.getMessage());
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				HawkLogger.e(e.getMessage());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				HawkLogger.e(e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				HawkLogger.e(e.getMessage());
				e.printStackTrace();
			}
			return localObject;
		}
	}
}
