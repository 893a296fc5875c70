/*
 * Hosts the Cocos2d-x game as a shared base activity. It stores itself as the static main
 * activity, writes device and platform values into the engine's environment store with setenv, and
 * passes lifecycle events on to video playback, FMOD, push data and a background download service.
 * Static helpers read that stored activity, so they depend on onCreate having run. Three External
 * Interface handlers registered in onCreate answer script queries with JSON strings tagged by a
 * query id. A save request that needs a storage permission is parked in two fields until the
 * permission result arrives.
 */
package kr.ixralio.ssr;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import kr.ixralio.externalinterface.ExternalInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxPrivacy;
import org.cocos2dx.lib.Cocos2dxVideoHelper;
import org.fmod.FMOD;

/**
 * Activity 공통 기반 클래스
 *
 * 프로젝트별 Activity(SuperActivity 등)가 이 클래스를 상속받아
 * 공통 기능(lifecycle, multi-window, device info 등)을 사용할 수 있도록 한다.
 */
public class BaseActivity extends Cocos2dxActivity implements ActivityCompat.OnRequestPermissionsResultCallback
{
	public static final int	RC_GOOGLE_PLAY_GAME_SERVICES_SIGN_IN = 9001;
	public static final int RC_UNUSED = 5001;
	/**
	 * Only onActivityResult checks this code, and only to log the result code before passing it to
	 * super.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Matched in onRequestPermissionsResult to resume a save request that saveImageToLocal
	 * deferred.
	 */
	private static final int REQID_SAVE_IMAGE_WRITE_EXTERNAL_STORAGE = 9701;
	/**
	 * True between onStart and onStop, so it reflects visibility rather than focus.
	 */
	public static boolean				isActive = false;
	/**
	 * Set in onCreate to the most recently created instance; stays null until then.
	 */
	protected static Activity	 		_mainContext = null;

	/**
	 * Written by the multi-window callbacks and reset in onDestroy; while true,
	 * startBackgroundDownload does nothing.
	 */
	protected static boolean			_isMultiWindowMode = false;

	//Download Service
	private static boolean				_startDownloadService = false;

	private static boolean				isPlayServiceAvailable = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private AutoRotateObserver autoRotateObserver;

	/**
	 * Deferred save request, set and cleared as a pair; only one is held, so a second deferred
	 * request replaces the first.
	 */
	private Long pendingSaveImageQid = null;
	private String pendingSaveImagePath = null;

	static {
		try {
			System.loadLibrary("fmod");
			System.loadLibrary("fmodstudio");
		} catch (UnsatisfiedLinkError e) {
			// FMOD 라이브러리를 지원하지 않는 빌드에서는 무시
			// (FMOD 없어도 앱이 정상 동작하도록)
		}
	}

	/**
	 * Returns null until the first onCreate has run.
	 */
	public static Activity getMainActivity() {
		return _mainContext;
	}

	public static boolean isActivityForeground()
	{
		return isActive;
	}

	public static boolean isMultiWindowMode() {
		return _isMultiWindowMode;
	}

	/**
	 * Does nothing if the service is already flagged or the SDK is below P (28); because P is
	 * above O, the inner O check always passes here. The flag is set even when
	 * startForegroundService throws, so a failed start is not retried until something clears the
	 * flag.
	 */
	private static void startBackgroundDownload() {
		if (_startDownloadService ||
			Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return;
		// The empty default means an unset status never starts the service.
		String patchStatus = Cocos2dxActivity.getenv("patch.status", "");
		if (!_startDownloadService && patchStatus.equals("downloading") && !_isMultiWindowMode) {
			Intent serviceIntent = new Intent(_mainContext, DownloadService.class);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Log.d("SuperActivity", "Start Download Service !!!");
					_mainContext.startForegroundService(serviceIntent);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			_startDownloadService = true;
		}
	}

	/**
	 * Mirrors startBackgroundDownload with the same SDK guard and clears the flag even if
	 * stopService throws.
	 */
	private static void stopBackgroundDownload() {
		if (!_startDownloadService ||
			Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return;
		Intent serviceIntent = new Intent(_mainContext, DownloadService.class);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				_mainContext.stopService(serviceIntent);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		_startDownloadService = false;
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists.
	 */
	public static int getResourceIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	/**
	 * For an unknown name the id is 0 and getString throws Resources.NotFoundException; args fill
	 * format placeholders in the string.
	 */
	public static String getResourceString(Context context, String name, Object... args) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return context.getResources().getString(id, args);
	}

	/**
	 * Tests the given bits against ApplicationInfo.flags (for example FLAG_DEBUGGABLE) and returns
	 * true if any of them is set; if the package lookup fails it returns false.
	 */
	public static boolean hasApplicationFlag(Context context, int flag) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai =  pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if ((ai.flags & flag) != 0) {
				return true;
			}
		} catch(PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	protected String getPackageEnvironment(String var, String defaultVal) {
		defaultVal = Cocos2dxActivity.getenv(var, defaultVal);
		return defaultVal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate so static helpers reached during engine setup already see
		// this instance.
		_mainContext = this;
		Log.d("SuperActivity", "onCreate()");
		Log.d("applicationId: ", getPackageName()) ;
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// 28 (Android P) 이상에서만 cutout 모드를 지정한다.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}

		FMOD.init(this);

		// A launch intent may carry a push payload; onNewIntent repeats this for intents delivered
		// later.
		Intent intentFromPush = getIntent();
		String pushLocalJson = intentFromPush.getStringExtra("push_local_data");
		if (pushLocalJson != null)
		{
			PushLocal.setPushLocalData(pushLocalJson);
		}

		publishPrivacyBoundDeviceInfoEnv();
		Cocos2dxActivity.setenv("platform.version", String.valueOf(Build.VERSION.SDK_INT));

		// 공유 기능 초기화
		ShareHelper.init(getApplicationContext());

		// External Interface 핸들러 등록
		setupInterface();

		// The observer runs on the main looper; notifyForDescendants is false, so only this one
		// settings URI is watched.
		autoRotateObserver = new AutoRotateObserver(new Handler(Looper.getMainLooper()), this);
		getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, autoRotateObserver);
	}

	/**
	 * Without privacy consent, fills every key with an empty or zero value so the engine still
	 * finds each one. With consent, the MCC is the first three digits of the operator code, e.g.
	 * "31026" gives mcc 310 and mcc_name "31026". If those digits do not parse, mcc stays 0 but
	 * mcc_name still holds the raw operator string.
	 */
	protected void publishPrivacyBoundDeviceInfoEnv() {
		if (!Cocos2dxPrivacy.isPrivacyAgreed()) {
			Cocos2dxActivity.setenv("mcc_name", "");
			Cocos2dxActivity.setenv("mcc", "0");
			Cocos2dxActivity.setenv("android.device_id", "");
			Cocos2dxActivity.setenv("android.device_manufacturer", "");
			return;
		}

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = "";
		if (telephonyManager != null) {
			networkOperator = telephonyManager.getNetworkOperator();
		}

		int mcc = 0;
		if (networkOperator != null && !networkOperator.isEmpty()) {
			try {
				mcc = Integer.parseInt(networkOperator.substring(0, 3));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			Cocos2dxActivity.setenv("mcc_name", networkOperator);
		} else {
			Cocos2dxActivity.setenv("mcc_name", "");
		}
		Cocos2dxActivity.setenv("mcc", String.valueOf(mcc));

		// The android.device_id key receives the device model from Cocos2dxPrivacy.
		Cocos2dxActivity.setenv("android.device_id", Cocos2dxPrivacy.getDeviceModel());
		Cocos2dxActivity.setenv("android.device_manufacturer", Cocos2dxPrivacy.getDeviceManufacturer());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// setIntent makes getIntent return this newest intent instead of the one that started the
		// activity.
		this.setIntent(intent);
		Intent intentFromPush = getIntent();
		String pushLocalJson = intentFromPush.getStringExtra("push_local_data");
		if (pushLocalJson != null)
		{
			PushLocal.setPushLocalData(pushLocalJson);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Every request code goes to the engine helper; the save-image code is also handled here.
		Cocos2dxHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == REQID_SAVE_IMAGE_WRITE_EXTERNAL_STORAGE) {
			handleSaveImagePermissionResult(grantResults);
		}
	}

	@Override
	protected void onDestroy()
	{
		Log.d("SuperActivity", "onDestroy()");
		super.onDestroy();
		// Unregistered after super.onDestroy, using the observer created in onCreate.
		getContentResolver().unregisterContentObserver(autoRotateObserver);
		Cocos2dxVideoHelper.stopVideo(-1);
		_isMultiWindowMode = false;

		// Stops the service directly, so unlike stopBackgroundDownload there is no SDK check here.
		if (_startDownloadService) {
			Intent serviceIntent = new Intent(_mainContext, DownloadService.class);
			stopService(serviceIntent);
			_startDownloadService = false;
		}
	}

	@Override
	protected void onStart() {
		Log.d("SuperActivity", "onStart()");
		super.onStart();
		isActive = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		Log.d("SuperActivity", "onResume()");
		Cocos2dxVideoHelper.resumeVideo(-1);
		super.onResume();

		// Switching to sensor landscape and straight back to locked re-applies the lock on each
		// resume.
		if (isLockDeviceOrientation()) {
			lockDeviceOrientation(false);
			lockDeviceOrientation(true);
		}
		
		// The defaults "0" and "1" give progress 0 when nothing is set, so the service keeps
		// running; "5" and "5" give exactly 1.0 and stop it. A total of "0" with complete "0"
		// yields NaN, which never equals 1.0.
		String downloadCompleteString = Cocos2dxActivity.getenv("patch.download_complete", "0");
		String downloadTotalString = Cocos2dxActivity.getenv("patch.download_total", "1");
		long downloadComplete = Long.parseLong(downloadCompleteString);
		long downloadTotal = Long.parseLong(downloadTotalString);
		double progress = (double)downloadComplete / (double)downloadTotal;
		if (_startDownloadService && progress == 1.0) {
			Intent serviceIntent = new Intent(_mainContext, DownloadService.class);
			stopService(serviceIntent);
			_startDownloadService = false;
		}

		// Cancels any local push scheduled under this tag each time the activity returns to the
		// foreground.
		PushLocal.cancelPushByTag(Integer.toString(7002));
	}

	@Override
	protected void onPause()
	{
		Log.d("SuperActivity", "onPause()");
		Cocos2dxVideoHelper.pauseVideo(-1);
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d("SuperActivity", "onStop()");
		super.onStop();
		isActive = false;
		// Clears the stored push payload once the activity is no longer visible.
		PushLocal.setPushLocalData("");

		startBackgroundDownload();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		// This single-argument callback acts only below O, and the two-argument one only on O and
		// above, so each change is applied once.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			super.onMultiWindowModeChanged(isInMultiWindowMode);

			Cocos2dxGLSurfaceView.getInstance().setMultiWindowMode(isInMultiWindowMode);
			_isMultiWindowMode = isInMultiWindowMode;
		}
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Log.d("BaseAppActivity", "onMultiWindowModeChanged() " + isInMultiWindowMode + ", newState : " + newState.screenLayout);
			super.onMultiWindowModeChanged(isInMultiWindowMode, newState);

			Cocos2dxGLSurfaceView.getInstance().setMultiWindowMode(isInMultiWindowMode);
			_isMultiWindowMode = isInMultiWindowMode;
		}
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig)	{
		super.onConfigurationChanged(newConfig);

		// Only logs; nothing is reconfigured here.
		Log.d("BaseAppActivity", "onConfigurationChanged() " + newConfig.screenLayout);	}

	/**
	 * Schedules the package's launch intent with AlarmManager 100 ms ahead and then ends the
	 * process with System.exit(0), so the alarm starts the app again. FLAG_CANCEL_CURRENT replaces
	 * any earlier pending intent with the same request id. If any step fails, the failure is only
	 * logged and the app keeps running.
	 */
	public void _restart_app()
	{
		Context self = getContext();
		try {
			if (self != null) {
				PackageManager packageManager = self.getPackageManager();
				if (packageManager != null) {
					String packageName = self.getPackageName();

					Intent startActivity = packageManager.getLaunchIntentForPackage(packageName);
					if (startActivity != null) {
						int mPendingIntentId = 223344;
						int flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
						startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						PendingIntent mPendingIntent = PendingIntent.getActivity(self, mPendingIntentId, startActivity, flag);
						AlarmManager mgr = (AlarmManager) self.getSystemService(Context.ALARM_SERVICE);
						mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
						System.exit(0);
					}
					else
						Log.e("RestartAPP","Was not able to restart application, mStartActivity null");
				}
				else
					Log.e("RestartAPP","Was not able to restart application, PM null");
			}
			else
				Log.e("RestartAPP","Was not able to restart application, Context null");
		}
		catch(Exception ex)
		{
			Log.e("RestartAPP", "Was not able to restart application");
		}
	}

	/**
	 * Casts the engine context to SuperActivity and runs the restart on the UI thread.
	 */
	public static void restartApp() {
		final SuperActivity activityContext = (SuperActivity)SuperActivity.getContext();
		activityContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activityContext._restart_app();
			}
		});
	}

	/**
	 * Each handler ignores the method argument; every handler sends its reply through
	 * ExternalInterface.onInvocationResult with the qid it received.
	 */
	private void setupInterface()
	{
		ExternalInterface.setHandler("getTempDir",
				(qid, method, data) -> getTempDir(qid));
		ExternalInterface.setHandler("checkCapturedFile",
				(qid, method, data) -> checkCapturedFile(qid, data));
		ExternalInterface.setHandler("saveImageToLocal",
				(qid, method, data) -> saveImageToLocal(qid, data));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches call super; the resolution request only adds a log line.
		switch (requestCode)
		{
			case PLAY_SERVICES_RESOLUTION_REQUEST :
			{
				Log.e("GoogleApiAvailability", "resultCode : " + resultCode);
				super.onActivityResult(requestCode, resultCode, data);
			} break;

			default :
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static boolean isLockDeviceOrientation() {
		SuperActivity mainActivity = (SuperActivity) SuperActivity.getContext();

		if(mainActivity == null)
			return false;

		// Counts as locked only when the requested orientation is exactly
		// SCREEN_ORIENTATION_LOCKED.
		return (mainActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LOCKED);
	}

	public static void lockDeviceOrientation(boolean flag) {
		SuperActivity mainActivity = (SuperActivity) SuperActivity.getContext();

		if(mainActivity == null)
			return;

		// Unlocking goes to sensor landscape, so the screen still cannot turn to portrait.
		mainActivity.setRequestedOrientation(flag ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public static String getOrientationName() {
		SuperActivity mainActivity = (SuperActivity) SuperActivity.getContext();

		if(mainActivity == null)
			return "";

		// ROTATION_90 maps to "landscape_right" and ROTATION_270 to "landscape_left"; 0, 180 and
		// no activity all give "".
		switch (mainActivity.getCurrentDisplayRotation()) {
		case Surface.ROTATION_90: return "landscape_right";
		case Surface.ROTATION_270: return "landscape_left";
		default:
			return "";
		}
	}	

	public static String getRandomUUID()
	{
		// randomUUID gives a random type 4 UUID in the 36-character hyphenated form.
		return UUID.randomUUID().toString();
	}

	public static String getOSVersionString()
	{
		// The user-visible release string, e.g. "13", not the API level.
		String versionString = android.os.Build.VERSION.RELEASE;
		return versionString;
	}
	
	public static int getOSSDKVersion()
	{
	    int SDKVersion = android.os.Build.VERSION.SDK_INT;
	    return SDKVersion;
	}
	
	public static String getOSCountry()
	{
		// An ISO country code, which can be empty when the default locale has no region.
		String country = Locale.getDefault().getCountry();
		return country;
	}
	
	public static String getOSLanguage()
	{
		String secondCode = Locale.getDefault().getLanguage();
		return secondCode;
	}

	public static void copyToClipboard(final String message)
	{
		SuperActivity mainActivity = (SuperActivity)getMainActivity();
		// The clip is set on the UI thread; "clip_board" is only the clip's label.
		mainActivity.runOnUiThread(()->{
			String label = "clip_board";
			ClipboardManager clipboard = (ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText(label, message);
			clipboard.setPrimaryClip(clip);
		});
	}

	public static void shareContent(String title, String message, String fileFullpath, String menuTitle) {
		// Null and empty paths both pass null, so the helper shares text only; the fourth argument
		// is null in both calls.
		if(fileFullpath==null || fileFullpath.isEmpty()) {
			ShareHelper.shareContent(title,message,null,null,menuTitle);
		} else {
			ShareHelper.shareContent(title, message, fileFullpath, null, menuTitle);
		}
	}

	// === External Interface 핸들러 ===

	/**
	 * 캐시 디렉터리 경로를 돌려준다. 응답은 {"path":"..."} 형태.
	 */
	public void getTempDir(long qid) {
		// Reads the cache directory of the stored main activity, not necessarily of this instance.
		SuperActivity mainActivity = (SuperActivity)getMainActivity();
		String cachePath = mainActivity.getCacheDir().getAbsolutePath();
		// 경로 말단에는 항상 "/" 를 붙인다.
		if(!cachePath.endsWith("/"))
		{
			cachePath += "/";
		}
		// For example, "/data/user/0/pkg/cache" is answered as {"path":
		// "/data/user/0/pkg/cache/"}.
		String json = String.format("{\"path\": \"%s\"}", cachePath);
		ExternalInterface.onInvocationResult(qid, "getTempDir", json);
	}

	/**
	 * payload 는 파일 경로 문자열 또는 이를 따옴표로 감싼 값(예: "\"/tmp/a.png\""). 응답은 {"isExist":true|false} 형태.
	 */
	public void checkCapturedFile(long qid, String data) {
		boolean isExist = false;
		String filePath = "";
		if (data != null) {
			filePath = data.trim();
			// Removes matched outer quotes repeatedly, e.g. "\"/tmp/a.png\"" becomes /tmp/a.png.
			// The length check stops a lone quote character from reaching substring(1, 0), which
			// would throw.
			while (filePath.length() >= 2 && filePath.startsWith("\"") && filePath.endsWith("\"")) {
				filePath = filePath.substring(1, filePath.length() - 1).trim();
			}
		}

		File file = new File(filePath);
		// Null input becomes the empty path, which does not exist; a zero-length file also reports
		// false.
		if (file.exists()) {
			if (file.length() > 0) {
				isExist = true;
			}
		}

		String log = String.format("path: %s isExist: %s", filePath, isExist);
		Log.d("ScreenCapture", log);
		ExternalInterface.onInvocationResult(qid, "checkCapturedFile", String.format("{\"isExist\":%s}", isExist));
	}

	/**
	 * 캡처된 이미지를 사진 폴더에 저장한다. 응답은 {"result":"success"|"fail"} 형태.
	 */
	public void saveImageToLocal(long qid, String data) {
		String imagePath = normalizeCapturedFilePath(data);
		// An empty path after unquoting fails at once without touching storage.
		if (imagePath.length() == 0) {
			sendSaveImageResult(qid, false);
			return;
		}

		// Only versions below Q need WRITE_EXTERNAL_STORAGE; Q and later write through MediaStore
		// without it. The reply for a deferred request comes later from
		// handleSaveImagePermissionResult.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED) {
			pendingSaveImageQid = qid;
			pendingSaveImagePath = imagePath;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ActivityCompat.requestPermissions(BaseActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							REQID_SAVE_IMAGE_WRITE_EXTERNAL_STORAGE);
				}
			});
			return;
		}

		sendSaveImageResult(qid, saveImageFile(imagePath));
	}

	private void handleSaveImagePermissionResult(int[] grantResults) {
		// The pending pair is read and cleared before the null check, so a repeated or stray
		// result sends no reply.
		Long qid = pendingSaveImageQid;
		String imagePath = pendingSaveImagePath;
		pendingSaveImageQid = null;
		pendingSaveImagePath = null;
		if (qid == null || imagePath == null) {
			return;
		}

		// An empty grantResults array, as from a dismissed dialog, counts as denied; && skips the
		// save when permission was denied.
		boolean granted = grantResults.length > 0 &&
				grantResults[0] == PackageManager.PERMISSION_GRANTED;
		sendSaveImageResult(qid, granted && saveImageFile(imagePath));
	}

	private String normalizeCapturedFilePath(String data) {
		String filePath = data == null ? "" : data.trim();
		while (filePath.length() >= 2 && filePath.startsWith("\"") && filePath.endsWith("\"")) {
			filePath = filePath.substring(1, filePath.length() - 1).trim();
		}
		return filePath;
	}

	private boolean saveImageFile(String imagePath) {
		// Q is API 29, the level from which the MediaStore path with RELATIVE_PATH and IS_PENDING
		// is used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return saveImageFileToMediaStore(imagePath);
		}
		return saveImageFileLegacy(imagePath);
	}

	private boolean saveImageFileToMediaStore(String imagePath) {
		SuperActivity mainActivity = (SuperActivity)getMainActivity();
		ContentResolver resolver = mainActivity.getContentResolver();
		Uri imageUri = null;
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, createScreenshotDisplayName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/CZN");
			// IS_PENDING 1 hides the new row from other apps until the copy is finished and the
			// flag is set back to 0.
			values.put(MediaStore.Images.Media.IS_PENDING, 1);

			imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (imageUri == null) {
				return false;
			}

			try (InputStream inputStream = new FileInputStream(new File(imagePath));
				 OutputStream outputStream = resolver.openOutputStream(imageUri)) {
				// openOutputStream may return null; turning that into an IOException sends it
				// through the same delete-and-fail path.
				if (outputStream == null) {
					throw new IOException("failed to open image output stream");
				}
				copyStream(inputStream, outputStream);
			}

			ContentValues updateValues = new ContentValues();
			updateValues.put(MediaStore.Images.Media.IS_PENDING, 0);
			resolver.update(imageUri, updateValues, null, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the half-written row so no empty entry is left in the gallery.
			if (imageUri != null) {
				try {
					resolver.delete(imageUri, null, null);
				} catch (Exception ignored) {
				}
			}
			return false;
		}
	}

	private boolean saveImageFileLegacy(String imagePath) {
		try {
			SuperActivity mainActivity = (SuperActivity)getMainActivity();
			File publicDirectory = new File(Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES), "CZN");
			// Fails only if the folder is missing and cannot be created.
			if (!publicDirectory.exists() && !publicDirectory.mkdirs()) {
				return false;
			}

			// Names are unique only to the second, and FileOutputStream truncates, so two saves
			// within one second overwrite each other here.
			File outputFile = new File(publicDirectory, createScreenshotDisplayName());
			try (InputStream inputStream = new FileInputStream(new File(imagePath));
				 OutputStream outputStream = new FileOutputStream(outputFile)) {
				copyStream(inputStream, outputStream);
			}

			// Asks the media scanner to index the new file so it appears in gallery apps; the call
			// does not wait for the scan.
			MediaScannerConnection.scanFile(mainActivity, new String[]{outputFile.getAbsolutePath()},
					new String[]{"image/png"}, null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
		// Copies in 32 KiB chunks until read returns -1. Closing both streams is left to the
		// caller's try-with-resources.
		byte[] buffer = new byte[32 * 1024];
		int length;
		while ((length = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
		}
		outputStream.flush();
	}

	private String createScreenshotDisplayName() {
		// Gives "czn_" plus yyyyMMdd_HHmmss in the device time zone plus ".png"; Locale.US keeps
		// the digits ASCII on any device locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		return "czn_" + dateFormat.format(new Date()) + ".png";
	}

	private void sendSaveImageResult(long qid, boolean success) {
		// Both replies are fixed JSON strings, so nothing needs escaping.
		ExternalInterface.onInvocationResult(qid, "saveImageToLocal", success ? "{\"result\":\"success\"}" : "{\"result\":\"fail\"}");
	}

}
