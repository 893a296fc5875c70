/*
 * Starts X5WebViewCacheService with the config URL in the 'configUrl' extra when a URL is given. A
 * null URL does nothing, and a failure to start the service is logged and reported through
 * X5WebViewCommonUtil.reportFn.
 */
package com.tencent.slugsdk.webview;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class X5WebViewOfflineCache {

    public static void initX5webViewCacheProcess(Context pContext, String mUrl)
    {
        try{
            Log.d("initCacheTime1","curTime-start: "+System.currentTimeMillis());
            if(mUrl != null){
                Intent intent = new Intent(pContext, X5WebViewCacheService.class);
                intent.putExtra("configUrl", mUrl);
                pContext.startService(intent);
            }
        } catch (Exception e){
            Log.d("--Exception--:","initX5webViewCacheProcess : " + e.getMessage());
            X5WebViewCommonUtil.reportFn("initX5webViewCacheProcess exception","","");
        }
	}
}
