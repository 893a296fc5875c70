/*
 * Java half of a JNI bridge to the Midas payment API. The constructor publishes the activity and
 * the bridge in static fields. launchPay builds a goods request on the UI thread and starts
 * payment with this object as the callback. The SDK then calls MidasPayCallBack or
 * MidasPayNeedLogin, which log and forward to the native methods onPayCallback and onPayNeedLogin.
 */
package org.prirovio.lib;

import android.app.Activity;
import android.util.Log;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.midas.comm.APLog;

public class PandoraJniBridge implements IAPMidasPayCallBack {
	public static Activity mActivity = null;
	public static PandoraJniBridge currentBridge = null;

	/**
	 * Every construction overwrites both static fields, so launchPay always uses the most recently
	 * supplied activity.
	 */
	PandoraJniBridge(Activity _activity)
	{
		mActivity = _activity;
		currentBridge = this;
	}

	public void MidasPayCallBack(APMidasResponse response) {
		APLog.i("MidasPayCallBack", "resultCode:"+response.resultCode);	
		APLog.i("MidasPayCallBack", "resultMsg:"+response.resultMsg);
		APLog.i("MidasPayCallBack", "realSaveNum:"+response.realSaveNum);
		APLog.i("MidasPayCallBack", "payChannel:"+response.payChannel);
		APLog.i("MidasPayCallBack", "payState:"+response.payState);
		APLog.i("MidasPayCallBack", "provideState:"+response.provideState);
		// 根据道具发货结果进行游戏内处理		
		try {
			// The switch only logs: code 0 logs success, 2 logs cancel, and any other code logs
			// default.
			switch (response.resultCode) {
				case 0: {
					Log.d("PandoraMidasAndroidPay", "MidasPayCallBack PAYRESULT_SUCC");		
				}
				break;
				case 2: {
					Log.d("PandoraMidasAndroidPay", "MidasPayCallBack PAYRESULT_CANCEL");
				}
				break;
				default: {
					Log.d("PandoraMidasAndroidPay", "MidasPayCallBack default");	
				}
				break;
			}
		} catch (Exception ex) {
			Log.e("PandoraMidasAndroidPay", ex.getStackTrace().toString());
		}

		// Every result code, including cancel and failure, is forwarded unchanged to native code
		// on the thread the SDK uses for the callback.
		this.onPayCallback(response.resultCode,
			response.resultMsg,
			response.realSaveNum,
			response.payChannel,
			response.payState,
			response.provideState,
			response.extendInfo);
	}

	

	public void MidasPayNeedLogin() {		
		APLog.i("PandoraMidasAndroidPay", "NeedLogin");
		this.onPayNeedLogin();
	}




	
	
	
	
	
	/**
	 * Implemented in native code; calling it requires the library that registers it to be loaded.
	 */
	public native void onPayCallback(int resultCode, String resultMsg, int realSaveNum, int payChannel, int payState, int provideState, String extendInfo);
	
	public native void onPayNeedLogin();

	
	/**
	 * The parameters are final so the Runnable can capture them. payToken is sent as openKey and
	 * the others map to the request field of the same name.
	 */
	public void launchPay(final String env,
		final String offerId,
		final String openId,
		final String payToken,
		final String sessionId,
		final String sessionType,
		final String zoneId,
		final String pf,
		final String pfKey,
		final String goodsTokenUrl
	) {
		//启动支付
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// 米大师初始化 
				APMidasPayAPI.init(mActivity);
				APMidasPayAPI.setEnv(env);
				
				APMidasGoodsRequest request = new APMidasGoodsRequest();
				{ 
					request.offerId = offerId;          // 应用标识
					request.openId = openId;           // 用户ID						

					request.openKey = payToken;         // 会话Token 		
					request.sessionId = sessionId;
					request.sessionType = sessionType;
					
					request.zoneId = zoneId;           // 分区ID
					request.pf = pf;                // 平台标识
					request.pfKey = pfKey;             // 平台支付token	
					request.goodsTokenUrl = goodsTokenUrl;
					
					request.tokenType = 1;
				}

				// tokens are masked so they never reach the log
				Log.d("PandoraMidasAndroidPay",
				"\"offerId\":\""+request.offerId+"\""+
				",\"openId\":\""+request.openId+"\""+
				",\"openKey\":\""+"***"+"\""+
				",\"sessionId\":\""+request.sessionId+"\""+
				",\"sessionType\":\""+request.sessionType+"\""+
				",\"zoneId\":\""+request.zoneId+"\""+
				",\"pf\":\""+request.pf+"\""+
				",\"pfKey\":\""+"***"+"\""+
				",\"goodsTokenUrl\":\""+request.goodsTokenUrl+"\""+
				",\"tokenType\":\""+Integer.toString( request.tokenType)+"\""+
				"");

				// 发起支付
				APMidasPayAPI.launchPay(mActivity, request, PandoraJniBridge.this);
			}
		});
	}
	
}
