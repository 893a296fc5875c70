package com.game.mds.common;

import android.content.Context;

import com.game.mds.MdsAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the reports.
 */
public class AssembJSONObj {

	/**
	 * The error report for a stack trace or message, with the same fields as a crash report.
	 */
	public static JSONObject getErrorInfoJSONObj(String errorInfo, Context context) throws JSONException {
		JSONObject errorInfoJSON = new JSONObject();
		errorInfoJSON.put("stacktrace", errorInfo);
		errorInfoJSON.put("time", CommonUtil.getTime());
		errorInfoJSON.put("activity", CommonUtil.getActivityName(context));
		errorInfoJSON.put("app_key", CommonUtil.getAppKey(context));
		errorInfoJSON.put("app_version", CommonUtil.getVersion(context));
		errorInfoJSON.put("channel_id", CommonUtil.getChannalID(context));
		errorInfoJSON.put("os_version", CommonUtil.getOsVersion(context));
		errorInfoJSON.put("device_name", MdsAgent.getDevice_name());
		return errorInfoJSON;
	}
}
