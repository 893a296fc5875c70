/*
 * Launches X5WebViewActivity from a game activity, either with only a URL or with a full set of
 * extras, and passes cache setup on to X5WebViewOfflineCache. The shorter full overloads fill
 * className and webviewBackground with empty strings and finishShouldSendMsgToGame with false,
 * then call the longest one. That overload also asks WGPlatform whether WeChat is installed, which
 * platform the last login used, and for an encoded form of the URL.
 */
package com.tencent.slugsdk.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

public class X5WebViewAdapter {

    /**
     * The cache service is started only when mUrl is non-null.
     */
    public static void initIngameCommunityCache(Context pContext, String mUrl)
    {
        X5WebViewOfflineCache.initX5webViewCacheProcess(pContext, mUrl);
    }

    /**
     * Puts pUrl in the intent unencoded and adds no other extras, unlike the longer overloads,
     * which encode it.
     */
    public static void openIngameCommunityByUrl(Activity pActivity,String pUrl)
	{
        Intent intent = new Intent();
        intent.setClass(pActivity,X5WebViewActivity.class);
        intent.putExtra("url", pUrl);
        pActivity.startActivity(intent);
	}

    public static void openIngameCommunityByUrl(Activity pActivity,String pUrl, int supportedOrientations, String qqAppid, String wxAppid)
    {
        openIngameCommunityByUrl(pActivity, pUrl, supportedOrientations, qqAppid, wxAppid, "", false);
    }

    public static void openIngameCommunityByUrl(Activity pActivity,String pUrl, int supportedOrientations, String qqAppid, String wxAppid, String className, boolean finishShouldSendMsgToGame)
    {
        openIngameCommunityByUrl(pActivity, pUrl, supportedOrientations, qqAppid, wxAppid, className, finishShouldSendMsgToGame, "");
    }

	public static void openIngameCommunityByUrl(Activity pActivity,String pUrl, int supportedOrientations, String qqAppid, String wxAppid, String className, boolean finishShouldSendMsgToGame , String webviewBackground)
	{
		Intent intent = new Intent();
		intent.setClass(pActivity,X5WebViewActivity.class);
		boolean bEnableWX = WGPlatform.WGIsPlatformInstalled(EPlatform.ePlatform_Weixin);
        intent.putExtra("isWXInstalled", bEnableWX);

        // WGGetLoginRecord fills the passed LoginRet in place, and its platform field is read
        // afterwards.
        LoginRet ret = new LoginRet();
        WGPlatform.WGGetLoginRecord(ret);
        intent.putExtra("platform", ret.platform);
        intent.putExtra("supportedOrientations", supportedOrientations);
        intent.putExtra("qqAppid", qqAppid);
        intent.putExtra("wxAppid", wxAppid);
        intent.putExtra("className", className);
        intent.putExtra("finishShouldSendMsgToGame", finishShouldSendMsgToGame);
        intent.putExtra("url", WGPlatform.WGGetEncodeUrl(pUrl));
        intent.putExtra("webviewBackground", webviewBackground);

		pActivity.startActivity(intent);
	}
}
