/*
 * Connects Android activity lifecycle events to the WGPlatform SDK and to a native layer whose
 * libraries load when the class is first used. The static block loads those libraries and creates
 * the shared instance. Callers set the config with setMSDKInfo before onCreate(Activity, Bundle),
 * which stores the activity and runs onInitialize. onInitialize skips SDK setup when the config is
 * disabled or any required id is null or "0". Later intents go through HandleCallback, which
 * notifies the native side when the extras carry a platform id and then forwards the intent to
 * WGPlatform.
 */
package com.elriren.apollo.plugin.msdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.tools.Logger;

public class ApolloPluginMsdk extends GCloudAppLifecycleObserver {
    private final static String TAG = "ApolloPluginMsdk";
    private Activity mActivity = null;
	/**
	 * Created once in the static block, after the native libraries are loaded.
	 */
	public  static ApolloPluginMsdk instance;
	/**
	 * onInitialize casts and reads this object, so it must be set before onCreate(Activity,
	 * Bundle) runs.
	 */
	private ApolloPlatformInfo mMSDKInfo;

	public void setActivity(Activity obj){
        mActivity = obj;
    }
	
	public void setMSDKInfo(ApolloPlatformInfo obj){
        mMSDKInfo = obj;
    }

	static{
		// The libraries load before the instance exists, so the native methods declared at the end
		// can bind.
		System.loadLibrary("gcloudcore");
		System.loadLibrary("apollo");
		System.loadLibrary("MSDKSystem");
		System.loadLibrary("MsdkAdapter");
		instance = new ApolloPluginMsdk();
	}

	/**
	 * Returns false only when WGPlatform reports a different activity; skipping setup for missing
	 * configuration still returns true.
	 */
	private boolean onInitialize(Activity activity, Object object){
		Log.i(TAG, "OnInitialize");
		boolean ret = true;
		if (WGPlatform.IsDifferentActivity(activity)) { 
            return false; 
        } else{
			ApolloPlatformInfo info = (ApolloPlatformInfo)object;
			// 未接入MSDK不进行初始化
			if (!info.useMSDK || info.qqAppId == null || info.qqAppKey == null || info.wxAppId == null 
					|| info.msdkKey == null || info.offerId == null 
					|| "0".equals(info.qqAppId) || "0".equals(info.qqAppKey) 
					|| "0".equals(info.wxAppId) || "0".equals(info.msdkKey) 
					|| "0".equals(info.offerId)
					){
				Log.i("Apollo.Initialize", "MSDK Attached to Apollo not init");
				return ret;
			}

			Log.i("Apollo.Initialize", "MSDK Attached to Apollo init");

			// qqAppKey is checked above but is not copied into baseinfo.
			MsdkBaseInfo baseinfo = new MsdkBaseInfo();
			baseinfo.qqAppId = info.qqAppId;
			baseinfo.wxAppId = info.wxAppId;
			baseinfo.msdkKey = info.msdkKey;
			baseinfo.offerId = info.offerId;

			WGPlatform.Initialized(activity, baseinfo);
			// request every permission bit (0xFFFFFF)
			WGPlatform.WGSetPermission(16777215);
			Logger.d(activity.getIntent());
			// Passes the launch intent right after setup, so a callback that started the activity
			// is handled.
			WGPlatform.handleCallback(activity.getIntent());

			try {
				// Errors from the native call are printed and dropped, so initialization still
				// returns true.
				nativeSetPlatformInfo(info);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		return ret;
	}

	
	public void onCreate(Activity activity, Bundle savedInstance) {
		mActivity = activity;	
		onInitialize(mActivity, mMSDKInfo);
	}

	private boolean IsEmtpy(String field) {
	    return field == null || field.length() == 0;
	}

	/**
	 * Tries five extra keys in order and keeps the first non-empty value. For example, an empty
	 * "platformId" and a "platform" of "wx" yield "wx". If every key is empty, the last lookup's
	 * value is returned, which may be null.
	 */
	private String getPlatformId(Bundle bundle) {
	    if (bundle == null) {
	      return "";
	    }
	    String id = bundle.getString("platformId");
	    if (IsEmtpy(id))
	      id = bundle.getString("platform");
	    if (IsEmtpy(id))
	      id = bundle.getString("current_uin");
	    if (IsEmtpy(id))
	      id = bundle.getString("wx_callback");
	    if (IsEmtpy(id))
	      id = bundle.getString("KEY_REPORT_CHID");

	    Log.i("MsdkAdapter", "getPlatformId:" + id);
	    return id;
	}

	public void HandleCallback(Intent paramIntent){
		Bundle localBundle = paramIntent.getExtras();
	      if (localBundle != null)
	      {
	        String id = getPlatformId(localBundle);
	        // The native side is notified only when an id is found, but the intent reaches
	        // WGPlatform either way.
	        if (!IsEmtpy(id)) {
	          hasBeenWokenup();
	        }
	      }
		WGPlatform.handleCallback(paramIntent);
	}

	public void onCreate( Bundle savedInstance){
	} 

	public void onStart(){
		Log.i("MsdkAdapter", "Apollo onStart");
	}

	public void onResume(){
		Log.i("MsdkAdapter", "Apollo onResume");
		WGPlatform.onResume();
	}

	public void onPause(){
		Log.i("MsdkAdapter", "Apollo onPause");
		WGPlatform.onPause();
	}
	
	public void onStop(){
		Log.i("MsdkAdapter", "Apollo OnRestart");
		WGPlatform.onStop();
	}
	
	public void onDestroy(){
		Log.i("MsdkAdapter", "Apollo onDestroy");
		
		if (mActivity != null){
			WGPlatform.onDestory(mActivity);
		}
		mActivity = null;
	}
	
	public void onRestart(){
		Log.i("MsdkAdapter", "Apollo OnRestart");
		WGPlatform.onRestart();
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
	}
	
	/**
	 * Re-delivered intents follow the same path as intents from other apps.
	 */
	public void onNewIntent(Intent paramIntent){
		HandleCallback(paramIntent);
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent intent){
		Log.i("MsdkAdapter", "OnActivityResult");
		WGPlatform.onActivityResult(requestCode, resultCode, intent);
	}

	private native void nativeSetPlatformInfo(Object info);
	private native void hasBeenWokenup();
}
