/*
 * Gives Unity static entry points for a live screen push and, separately, a local screen
 * recording. Options set through pandora_live_set_option collect in s_dataMap and are read only
 * when pandora_live_init_push builds the pusher and its config. pandora_live_start_push then
 * attaches the shared listener instance, applies the config and starts capture and pushing. Push
 * events and status messages return to Unity as "id#text" strings on the object and method named
 * at start. Stopping the push drops the pusher, config, listener and options, so the next start
 * rebuilds them from defaults plus any newly set options.
 */
package com.tencent.pandora.livepusher;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tencent.rtmp1.ITXLivePushListener;
import com.tencent.rtmp1.TXLivePushConfig;
import com.tencent.rtmp1.TXLivePusher;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class LiveVideo implements ITXLivePushListener
{

    /**
     * Maps option names to values; read only during init and reset to null by
     * pandora_live_stop_push.
     */
    private static HashMap<String, Integer> s_dataMap = new HashMap<String, Integer>();

	private static TXLivePusher s_pandoraPusher = null;
	private static TXLivePushConfig s_pushConfig = null;

	private static LiveVideo s_liveVideo = null;
	private static ScreenCapture s_screenCapture = null;

	/**
	 * Empty until pandora_live_start_push sets them, so messages sent earlier target empty names.
	 */
	private static String s_callbackObjectName = "";
	private static String s_callbackMethodName = "";

	public static void pandora_live_init_push()
	{
		// Does nothing once a pusher exists, so options set later only take effect after a stop
		// and a fresh init.
		if(s_pandoraPusher == null)
		{
			// 添加推流配置
			s_pandoraPusher = new TXLivePusher(UnityPlayer.currentActivity);
			s_pushConfig = new TXLivePushConfig();

			if(s_dataMap == null)
			{
				s_dataMap = new HashMap<String, Integer>();
			}

			Integer temp = null;

			// Each option below falls back to the default shown when absent, e.g. with no
			// beautyFilterDepth the beauty level is 5.
			int beautyLvl = 5;
			temp = s_dataMap.get("beautyFilterDepth");
			if(temp == null)
				beautyLvl = 5;
			else
				beautyLvl = temp.intValue();

			int whiteLvl = 5;
			temp = s_dataMap.get("whiteningFilterDepth");
			if(temp == null)
				whiteLvl = 5;
			else
				whiteLvl = temp.intValue();
			s_pushConfig.setBeautyFilter(beautyLvl, whiteLvl, 0);

			int videoFPS = 30;
			temp = s_dataMap.get("videoFPS");
			if(temp == null)
				videoFPS = 30;
			else
				videoFPS = temp.intValue();
			s_pushConfig.setVideoFPS(videoFPS);

			int videoBitratePIN = 1200;
			temp = s_dataMap.get("videoBitratePIN");
			if(temp == null)
				videoBitratePIN = 1200;
			else
				videoBitratePIN = temp.intValue();
			s_pushConfig.setVideoBitrate(videoBitratePIN);

			int videoBitrateMin = 800;
			temp = s_dataMap.get("videoBitrateMin");
			if(temp == null)
				videoBitrateMin = 800;
			else
				videoBitrateMin = temp.intValue();
			s_pushConfig.setMinVideoBitrate(videoBitrateMin);

			int videoBitrateMax = 2000;
			temp = s_dataMap.get("videoBitrateMax");
			if(temp == null)
				videoBitrateMax = 2000;
			else
				videoBitrateMax = temp.intValue();
			s_pushConfig.setMaxVideoBitrate(videoBitrateMax);

			int enableAutoBitrate = 1;
			temp = s_dataMap.get("enableAutoBitrate");
			if(temp == null)
				enableAutoBitrate = 1;
			else
				enableAutoBitrate = temp.intValue();
			// Flags like this one are on for any positive value, so 0 or a negative number turns
			// them off.
			s_pushConfig.setAutoAdjustBitrate((enableAutoBitrate > 0));

			int enableCaptureAutoRotate = 1;
			temp = s_dataMap.get("enableCaptureAutoRotate");
			if(temp == null)
				enableCaptureAutoRotate = 1;
			else
				enableCaptureAutoRotate = temp.intValue();
			s_pushConfig.enableScreenCaptureAutoRotate(enableCaptureAutoRotate > 0);

			int pauseFps = 10;
			temp = s_dataMap.get("pauseFps");
			if(temp == null)
				pauseFps = 10;
			else
				pauseFps = temp.intValue();

			int pauseTime = 300;
			temp = s_dataMap.get("pauseTime");
			if(temp == null)
				pauseTime = 300;
			else
				pauseTime = temp.intValue();

			// Argument order is pauseTime then pauseFps, with defaults 300 and 10.
			s_pushConfig.setPauseImg(pauseTime, pauseFps);

			int videoWidth = 1280;
			temp = s_dataMap.get("videoWidth");
			if(temp == null)
				videoWidth = 1280;
			else
				videoWidth = temp.intValue();

			int videoHeight = 720;
			temp = s_dataMap.get("videoHeight");
			if(temp == null)
				videoHeight = 720;
			else
				videoHeight = temp.intValue();

			// Landscape sizes map by width to presets 3, 4 or 5 at limits 640 and 960; otherwise
			// height picks 0, 1 or 2. The default 1280 by 720 is landscape and wider than 960,
			// giving 5.
			if(videoWidth > videoHeight)
			{
				if(videoWidth <= 640)
					s_pushConfig.setVideoResolution(3);
				else if(videoWidth <= 960)
					s_pushConfig.setVideoResolution(4);
				else
					s_pushConfig.setVideoResolution(5);
			}
			else
			{
				if(videoHeight <= 640)
					s_pushConfig.setVideoResolution(0);
				else if(videoHeight <= 960)
					s_pushConfig.setVideoResolution(1);
				else
					s_pushConfig.setVideoResolution(2);
			}

			int hardwareAcceleration = 2;
			temp = s_dataMap.get("hardwareAcceleration");
			if(temp == null)
				hardwareAcceleration = 2;
			else
				hardwareAcceleration = temp.intValue();

			// Clamped to 0, 1 or 2: a value of 5 gives 2, a negative value gives 0.
			if(hardwareAcceleration > 1)
				s_pushConfig.setHardwareAcceleration(2);
			else if(hardwareAcceleration == 1)
				s_pushConfig.setHardwareAcceleration(1);
			else
				s_pushConfig.setHardwareAcceleration(0);

			int enableAEC = 0;
			temp = s_dataMap.get("enableAEC");
			if(temp == null)
				enableAEC = 0;
			else
				enableAEC = temp.intValue();
			s_pushConfig.enableAEC(enableAEC > 0);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	static public void startCapture(String resultPath, int screenWidth, int screenHeight, int frameRate, int encodingBitRate)
	{
		Log.d("pandora", "startCapture ...");
		Context context = UnityPlayer.currentActivity.getApplicationContext();

		// Configures the shared ScreenCapture instance with context, size and bitrate, then starts
		// writing to resultPath.
		ScreenCapture.getInstance().setContext(context);
		ScreenCapture.getInstance().setVideoSize(screenWidth, screenHeight);
		ScreenCapture.getInstance().setVideoEncodingBitRate(encodingBitRate);
		ScreenCapture.getInstance().startCapture(resultPath);
	}

	static public boolean pandora_live_start_record(String filename, int screenWidth, int screenHeight, int frameRate, int encodingBitRate)
    {
		Log.d("pandora", "pandora_live_start_record:" + filename + " size:(" + screenWidth + "," + screenHeight + "), frameRate:" + frameRate + " encodingBitRate:" + encodingBitRate);
		Log.d("pandora", "android version:" + android.os.Build.VERSION.SDK_INT);
		// Screen recording needs API 21 (Android 5.0); older systems get event 9000 sent to Unity
		// and false returned.
		if(android.os.Build.VERSION.SDK_INT < 21)
		{
			Log.d("pandora", "系统版本低于5.0，不支持录屏功能");
			pandora_send_unity_message(9000, "系统版本低于5.0，不支持录屏功能");
			return false;
		}
		startCapture(filename, screenWidth, screenHeight, frameRate, encodingBitRate);
		return true;
    }

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
    static public void stopCapture(){
        Log.d("pandora", "stopCapture ...");
        ScreenCapture.getInstance().stopCapture();
    }

	static public void pandora_live_stop_record()
    {
		// Below API 21 recording never started, so there is nothing to stop.
		if(android.os.Build.VERSION.SDK_INT < 21)
		{
			return;
		}

		if(android.os.Build.VERSION.SDK_INT >= 21)
		{
			stopCapture();
		}
    }

	static public void pandora_live_start_push(String url, String callbackObjectName, String callbackMethodName)
	{
		Log.d("pandora", "pandora_live_start_push:" + url);
		if(s_pandoraPusher == null)
		{
			pandora_live_init_push();
			if(s_pandoraPusher == null) return;
		}

		// One listener instance serves every push; the callback names are stored before it is
		// attached, so the first event already reaches the chosen object.
		if(s_liveVideo == null)
			s_liveVideo = new LiveVideo();

		s_callbackObjectName = callbackObjectName;
		s_callbackMethodName = callbackMethodName;

		s_pandoraPusher.setPushListener(s_liveVideo);
		// The config is applied before screen capture and pushing start, and the URL is trimmed of
		// surrounding whitespace.
		s_pandoraPusher.setConfig(s_pushConfig);
		s_pandoraPusher.startScreenCapture();
		s_pandoraPusher.startPusher(url.trim());
	}

	static public void pandora_live_set_option(String key, int value)
	{
		if(s_dataMap == null)
		{
			s_dataMap = new HashMap<String, Integer>();
		}
		s_dataMap.put(key, new Integer(value));
	}

	static public void pandora_live_pause_push()
	{
		if(s_pandoraPusher != null)
			s_pandoraPusher.pausePusher();
	}

	static public void pandora_live_resume_push()
	{
		if(s_pandoraPusher != null)
			s_pandoraPusher.resumePusher();
	}

	static public void pandora_live_stop_push()
	{
		if(s_pandoraPusher != null)
		{
			s_pandoraPusher.stopScreenCapture();
			// The listener is detached before the pusher stops, so no further push events reach
			// Unity through it; then all static state, options included, is cleared.
			s_pandoraPusher.setPushListener(null);
			s_pandoraPusher.stopPusher();

			s_pandoraPusher = null;
			s_pushConfig = null;
			s_liveVideo = null;
			s_dataMap = null;
		}
	}

	static public boolean pandora_live_is_publishing()
	{
		// False when no pusher exists; otherwise the pusher reports its own state.
		return s_pandoraPusher == null ? false : s_pandoraPusher.isPushing();
	}

	static public void pandora_set_mic_volume(float volume)
	{
		if(s_pandoraPusher != null)
			s_pandoraPusher.setMicVolume(volume);
	}

	static public void pandora_send_unity_message(int eventID, String msg_content)
	{
		// Format is id#text, e.g. 9000 and "x" give "9000#x".
		String msg = String.valueOf(eventID) +"#"+ msg_content;
		UnityPlayer.UnitySendMessage(s_callbackObjectName, s_callbackMethodName, msg);
		Log.i("pandora", "pandora_send_unity_message:" + msg);
	}

	@Override
	public void onPushEvent(int event, Bundle param)
	{
		// Forwards each push event in the same id#text form, taking the text from the EVT_MSG
		// entry of the bundle.
		String msg = String.valueOf(event) + "#" + param.getString("EVT_MSG");
		UnityPlayer.UnitySendMessage(s_callbackObjectName, s_callbackMethodName, msg);
	}

	@Override
	public void onNetStatus(Bundle status) {
		// Status is only logged, never sent to Unity.
		Log.i("pandora", "Current status, CPU:" + status.getString("CPU_USAGE") +
				", RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT") +
				", SPD:" + status.getInt("NET_SPEED") + "Kbps" +
				", FPS:" + status.getInt("VIDEO_FPS") +
				", ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps" +
				", VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps");
	}

}
