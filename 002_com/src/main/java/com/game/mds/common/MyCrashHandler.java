/*
 * Turns an uncaught exception into a JSON error report and then ends the process. A single
 * instance, given a Context through init, gathers the stack trace, activity, time, device and game
 * details into one object. It posts the report to the error endpoint when the report policy is 1
 * and a network is available, and saves it to file otherwise or when that post fails. It then
 * waits five seconds and kills the process.
 */
package com.game.mds.common;

import android.content.Context;

import com.game.mds.MdsAgent;
import com.game.mds.objects.HttpReturnStatus;
import com.game.model.GameStaticInfo;
import com.game.model.SendUserInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler {

	private Context context;
	private String time;
	private String activityName;
	private Object stackTrace;
	/**
	 * Created lazily by the synchronized getInstance, so all callers share one handler and the
	 * context it holds.
	 */
	private static MyCrashHandler instance = null;

	private MyCrashHandler() {
	}

	public synchronized static MyCrashHandler getInstance() {
		if (null != instance) {
			return instance;
		}
		instance = new MyCrashHandler();
		return instance;
	}

	/**
	 * Must run before a crash is handled, because the CommonUtil and MdsAgent calls in
	 * uncaughtException read this context.
	 */
	public void init(Context ctx) {
		this.context = ctx;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// stackTrace, activityName and time go into fields first because buildReportJson reads
			// them from the fields, not from parameters.
			stackTrace = stackTraceToString(ex);
			activityName = CommonUtil.getActivityName(context);
			time = CommonUtil.getTime();
			CommonUtil.getAppKey(context);
			CommonUtil.getOsVersion(context);
			JSONObject jsonObject = buildReportJson(context);
			GameStaticInfo.getInstance().appendTo(jsonObject);
			SendUserInfo.getInstance().appendTo(jsonObject);

			CommonUtil.printLog("MdsAgent", jsonObject.toString());

			if (1 == CommonUtil.getReportPolicyMode(context)
					&& CommonUtil.isNetworkAvailable(context)) {

				// With an empty stack trace nothing is posted or saved on this branch.
				if (!stackTrace.equals("")) {
					HttpReturnStatus AT = NetworkUitlity
							.post(MdsConstants.Send.errorUrl, CommonUtil
									.urlEncodeParam(jsonObject).toString());
					CommonUtil.printLog("error log", AT.getMsg());
					if (!AT.isFlag()) {
						MdsAgent.saveInfoToFile(
								MdsConstants.SaveKey.ErrorLog.toString(),
								jsonObject, context);
						CommonUtil.printLog("error", AT.getMsg());
					}

				}
			} else {
				MdsAgent.saveInfoToFile(
						MdsConstants.SaveKey.ErrorLog.toString(), jsonObject,
						context);
			}

			Thread.sleep(5000);
			// 退出程序
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (IOException e) {
			CommonUtil.printLog("warn", e);
		} catch (JSONException e) {
			CommonUtil.printLog("warn", e);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e);
		} finally {
			// Runs even when reporting throws, so the process ends whether or not the report was
			// sent or saved.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private JSONObject buildReportJson(Context context) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("platform", MdsConstants.PlatForm);
			jsonObject.put("network_type", CommonUtil.getNetworkType(context));
			jsonObject.put("stacktrace", stackTrace);
			jsonObject.put("time", time);
			jsonObject.put("app_version", CommonUtil.getVersion(context));
			jsonObject.put("channel_id", CommonUtil.getChannalID(context));
			jsonObject.put("activity", activityName);

			SendUserInfo.getInstance().appendTo(jsonObject);
			GameStaticInfo.getInstance().appendTo(jsonObject);
			jsonObject.put("device_name", MdsAgent.getDevice_name());

		} catch (JSONException e) {
			CommonUtil.printLog("warn", e);
		}
		return jsonObject;
	}

	/**
	 * 将堆栈信息写入字符串.
	 */
	private static String stackTraceToString(Throwable tr) throws IOException {
		// The PrintWriter is closed before the string is read, which flushes its buffered trace
		// text into the StringWriter.
		StringWriter mStringWriter = new StringWriter();
		PrintWriter mPrintWriter = null;
		try {
			mPrintWriter = new PrintWriter(mStringWriter);
			tr.printStackTrace(mPrintWriter);
		} finally {
			CommonUtil.closeIO(mPrintWriter);
		}
		try {
			return mStringWriter.toString();
		} finally {
			CommonUtil.closeIO(mStringWriter);
		}
	}
}
