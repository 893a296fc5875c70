package com.game.mds.controller;

import android.content.Context;

import com.game.mds.MdsAgent;
import com.game.mds.common.CommonUtil;
import com.game.mds.common.MdsConstants;
import com.game.mds.common.NetworkUitlity;
import com.game.mds.objects.HttpReturnStatus;
import com.game.mds.objects.PostObjEvent;
import com.game.model.GameStaticInfo;
import com.game.model.SendUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EventController {

	/**
	 * Sends the event to the event URL when the report policy allows it; otherwise, or when the
	 * send fails, the event waits in the offline cache under EventData. Returns true if it was sent.
	 */
	public static boolean postEventInfo(Context context, PostObjEvent event) throws JSONException {
		JSONObject json = event.toJSON();
		GameStaticInfo.getInstance().appendTo(json);
		SendUserInfo.getInstance().appendTo(json);
		if (!CommonUtil.checkSendPolicy(context)) {
			MdsAgent.saveInfoToFile(MdsConstants.SaveKey.EventData.toString(), json, context);
			return false;
		}
		HttpReturnStatus status = NetworkUitlity.asyncHttpStatus(MdsConstants.Send.eventUrl,
				CommonUtil.urlEncodeParam(json).toString());
		if (!status.isFlag()) {
			MdsAgent.saveInfoToFile(MdsConstants.SaveKey.EventData.toString(), json, context);
			CommonUtil.printLog("eventLog", status.getMsg());
			return false;
		}
		return true;
	}
}
