/*
 * Bridges a Unity game and a native chat view. ShowNativeView builds full-window layout params and
 * hands them, with the game's parameter string, to initApplication. initApplication initialises
 * GRobotApplication and adds a MainView tagged CHAT_VIEW_TAG to the current activity's decor view
 * on the UI thread. CloseNativeView finds that tagged view, calls onClosedView and removes it. The
 * other methods forward events to the Unity object "GRobotBridge" through UnitySendMessage, or
 * pass speech-to-text results to the VoiceService registered with GRobot. GRobotApplication's
 * hasShowMainView flag blocks a second show until setBackground(true) clears it.
 */
package com.tencent.grobot;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.ViewUtils;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.ui.MainView;
import com.tencent.grobot.voice.VoiceService;
import com.unity3d.player.UnityPlayer;

public class AndroidUnityManager
{
	/**
	 * The same tag is set in showXYChatView and looked up in CloseNativeView, so both must use
	 * this constant.
	 */
	private static final String CHAT_VIEW_TAG = "XIAOYUE_CHAT_VIEW_TAG";
	public static void ShowNativeView(String parameters)
	{
		TLog.e("ShowNativeView", "parameters = " + parameters);
		final Activity activity = UnityPlayer.currentActivity;

		// All four margins are fixed at 0 dp; changing them here insets the chat view from the
		// window edges.
		int leftDp = 0;
		int topDp = 0;
		int rightDp = 0;
		int bottomDp = 0;
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(ViewUtils.dip2px(activity, leftDp),
				ViewUtils.dip2px(activity, topDp),
				ViewUtils.dip2px(activity, rightDp),
				ViewUtils.dip2px(activity, bottomDp));

		initApplication(parameters, params);
	}

	public static void CloseNativeView()
	{
		try {
			final Activity activity = UnityPlayer.currentActivity;
			if (activity != null) {
				// The decor view may only be changed on the UI thread, so the lookup and removal
				// are posted there.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
						if (null != decorView) {
							View contentView = decorView.findViewWithTag(CHAT_VIEW_TAG);
							// The type check keeps any other view that happens to carry the same
							// tag from being closed or removed.
							if (null != contentView && contentView instanceof MainView) {
								MainView chatView = (MainView) contentView;
								chatView.onClosedView();
								decorView.removeView(chatView);
							}
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void initApplication(String parameters, final FrameLayout.LayoutParams params)
	{
		try {
			// An empty string, the literal "null" or an already shown view makes this a no-op. The
			// flag is set before init so a repeated call cannot add a second chat view.
			if (!TextUtils.isEmpty(parameters) && !"null".equals(parameters) && !GRobotApplication.getInstance().hasShowMainView) {
				GRobotApplication.getInstance().hasShowMainView = true;
				GRobotApplication.getInstance().init(UnityPlayer.currentActivity, parameters);
				// init runs on the calling thread; only the view creation is posted to the UI
				// thread.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showXYChatView(params);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void showXYChatView(FrameLayout.LayoutParams params) {
		if (null != params) {
			Activity activity = UnityPlayer.currentActivity;
			ViewGroup decorView = activity != null ? (ViewGroup) activity.getWindow().getDecorView() : null;
			// If the activity is gone by the time the posted task runs, nothing is added.
			if (activity != null && decorView != null) {
				MainView mChatView = new MainView(activity);
				mChatView.setLayoutParams(params);
				mChatView.setTag(CHAT_VIEW_TAG);
				decorView.addView(mChatView);
			}
		}
	}

	public static void sendMessageToUnity(String message)
	{
		try {
			// The object and method names must match a receiver in the Unity scene; the message
			// string is passed through unchanged.
			UnityPlayer.UnitySendMessage("GRobotBridge", "OnCallUnityMethod", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onGRobotClose(String message)
	{
		try {
			TLog.d("Voice_SDK", "onGRobotClose");
			UnityPlayer.UnitySendMessage("GRobotBridge", "OnGRobotClose", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void startRecordToUnity(String message)
	{
		try {
			TLog.d("Voice_SDK", "startRecordToUnity");
			UnityPlayer.UnitySendMessage("GRobotBridge", "OnStartRecord", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopRecordToUnity(String message)
	{
		try {
			TLog.d("Voice_SDK", "stopRecordUnity params:" + message);
			UnityPlayer.UnitySendMessage("GRobotBridge", "OnStopRecord", message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onSpeechToText(int completeCode, String fileID, String result)
	{
		TLog.d("Voice_SDK", "onSpeechToText completeCode:" + completeCode +",fileID:" + fileID+",result:"+result);
		// Services are looked up by the simple class name; if no VoiceService is registered, the
		// result is dropped.
		VoiceService voiceService = (VoiceService) GRobot.getInstance().getServices(VoiceService.class.getSimpleName());
		if (null != voiceService) {
			voiceService.onSpeechToText(completeCode, fileID, result);
		}
	}
}
