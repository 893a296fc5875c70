/*
 * Records speech through a GCloudVoiceEngine and turns it into text, reporting each outcome to one
 * VoiceCallback. initVoice must run first: it sets up the engine, registers the notify listener
 * and fixes the recording and download file paths. startRecode stores the callback and starts
 * recording, and stopRecode marks whether a usable file was produced before stopping. pollVoice
 * drives the engine's Poll. Streaming recognition is used if it succeeded; otherwise the file is
 * uploaded, downloaded by its ID and converted, each step started from the previous step's
 * callback.
 */
package com.tencent.grobot.voice;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tencent.gcloud.voice.IGCloudVoiceNotify;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.VoiceCallback;

import java.io.File;

public class GVoiceManager {

	private static final String TAG = "voice.manager";
	
	// GVoice 公共参数
	private static final String appID = "YOUR_APP_ID";
	private static final String appKey = "YOUR_APP_KEY";
	/**
	 * Static, so the ID chosen by the first initVoice is shared by all instances; it becomes a
	 * time-based string when the caller passes none.
	 */
	private static String openID = "";
	
	private static final int GVOICE_TIME_OUT = 10000;
	
	private GCloudVoiceEngine voiceEngine;
	private IGCloudVoiceNotify voiceNotify;
	private static String recordingPath; // 录音文件路径
	private static String downloadPath; // 下载文件路径
	
	private boolean hasInit = false;		// 是否已经初始化
	private boolean isRecoding = false;		// 是否正在录音
	
	/**
	 * Set by stopRecode; while it is false, OnStreamSpeechToText ignores every report it gets.
	 */
	private boolean isAvailableFile = false; // 录音是否结束并生成可用文件
	
	private VoiceCallback callback;
	
	/**
	 * Codes handed to VoiceCallback.onSpeechToText; every failure along the chain is collapsed to
	 * VOICE_NOT_RECOGNIZED.
	 */
	public interface VoiceResult {
		int VOICE_SUCCEED = 0;
		int VOICE_NOT_RECOGNIZED = -1;
	}
	
	public GVoiceManager() {
		voiceNotify = new IGCloudVoiceNotify() {

			@Override
			public void OnApplyMessageKey(int completeCode) {
				// Only completion code 7 counts as success; the result is logged and nothing else
				// depends on it.
				boolean isSucceed = completeCode == 7;
				TLog.d(TAG, "OnApplyMessageKey isSucceed:" + isSucceed);
			}

			@Override
			public void OnStatusUpdate(int status, String room, int error) {
				
			}

			@Override
			public void OnJoinRoom(int completeCode, String room, int memberID) {
				
			}

			@Override
			public void OnQuitRoom(int completeCode, String room) {
				
			}

			@Override
			public void OnMemberVoice(int[] members, int count) {
				
			}

			@Override
			public void OnMemberVoice(String room, int memberID, int status) {
				
			}

			public void onEvent(int type, String msg){
				
			}

			@Override
			public void OnUploadFile(int completeCode, String filePath,
					String fileID) {
				TLog.d(TAG, "OnUploadFile completeCode:" + completeCode + ",filePath:" + filePath + ",fileID:" + fileID);
				// A failed upload is reported at once. On success the chain goes on, and a failed
				// download request is reported as well.
				if (completeCode == 11) {
					// 上传成功后下载文件
					if (!downloadVoice(fileID) && callback != null) {
						callback.onSpeechToText(VoiceResult.VOICE_NOT_RECOGNIZED, fileID, "");
					}
				} else {
					if(callback != null){
						callback.onSpeechToText(VoiceResult.VOICE_NOT_RECOGNIZED, fileID, "");
					}
				}
			}

			@Override
			public void OnDownloadFile(int completeCode, String filePath,
					String fileID) {
				TLog.d(TAG, "OnDownloadFile completeCode:" + completeCode + ",filePath:" + filePath + ",fileID:" + fileID);
				// Code 13 is success, but an empty file ID or a refused SpeechToText request still
				// ends in a failure report, so the callback hears of each dead end.
				if (completeCode == 13) {
					// 下载成功后开始进行语音转换
					if ((TextUtils.isEmpty(fileID) || !speechToText(fileID)) && callback != null) {
						callback.onSpeechToText(VoiceResult.VOICE_NOT_RECOGNIZED, fileID, "");
					}
				} else {
					if(callback != null){
						callback.onSpeechToText(VoiceResult.VOICE_NOT_RECOGNIZED, fileID, "");
					}
				}
			}

			@Override
			public void OnSpeechToText(int completeCode, String fileID,
					String result) {
				TLog.d(TAG, "OnSpeechToText completeCode:" + completeCode + ",fileID:" + fileID + ",result:" + result);
				
				if(callback != null){
					// Only code 15 maps to VOICE_SUCCEED; the engine's text is passed on even when
					// it failed.
					int voiceResult = completeCode == 15 ? VoiceResult.VOICE_SUCCEED : VoiceResult.VOICE_NOT_RECOGNIZED;
					callback.onSpeechToText(voiceResult, fileID, result);
				}
			}

			@Override
			public void OnPlayRecordedFile(int completeCode, String filePath) {
				
			}
			
			/**
			 * 流式语音识别回调
			 */
			@Override 
			public void OnStreamSpeechToText(int code, int error, String result, String filePath) {
				TLog.d(TAG, "OnStreamSpeechToText code:" + code + ",error:" + error + ",result:" + result + ",voicePath:" + filePath + ",isAvailableFile:" + isAvailableFile);
				if (isAvailableFile) { // 录音结束生成可用文件以后
					if (code == 18) { // 流式语音识别成功，直接返回识别结果
						if(callback != null){
							callback.onSpeechToText(VoiceResult.VOICE_SUCCEED, "", result);
						}
					} else { // 流式语音识别失败，改为上传文件识别
						// uploadVoice returns false only when the request itself is refused; the
						// upload outcome arrives later in OnUploadFile.
						if (!uploadVoice(filePath) && callback != null) {
							callback.onSpeechToText(VoiceResult.VOICE_NOT_RECOGNIZED, "", "");
						}
					}
				}
			}

			@Override
			public void OnRecording(char[] data, int length) {
				
			}

			@Override
			public void OnRoleChanged(int completeCode, String room, int memberID, int role) {
				
			}
		};
	}
	
	/**
	 * 初始化Gvoice
	 * @param context
	 * @param openid
	 */
	public void initVoice(Context context, String openid){
		// A second call or a null context is ignored; hasInit is set before the engine work, so no
		// later call repeats it even if a step below throws.
		if(context == null || hasInit){
			return;
		}
		
		hasInit = true;
		// Example: a null or empty openid becomes the current time in milliseconds as a decimal
		// string.
		openID = TextUtils.isEmpty(openid) ? String.valueOf(System.currentTimeMillis()) : openid;
		
		voiceEngine = GCloudVoiceEngine.getInstance();
        voiceEngine.init(context.getApplicationContext(), null);
        voiceEngine.SetAppInfo(appID, appKey, openID);
        voiceEngine.Init();
        voiceEngine.SetMode(3);
        voiceEngine.ApplyMessageKey(GVOICE_TIME_OUT);
        
        voiceEngine.SetNotify(voiceNotify);
        
        File cacheDir = context.getExternalCacheDir();
        
        File filePath = new File(cacheDir, "recording.dat");
        File downFilepath = new File(cacheDir, "download.dat");
        
        // Files left from an earlier session are removed, so the new recording and download begin
        // at empty paths.
        if (filePath.exists()) {
			filePath.delete();
		}
        
        if (downFilepath.exists()) {
        	downFilepath.delete();
		}
        
        recordingPath = filePath.getAbsolutePath();
        downloadPath = downFilepath.getAbsolutePath();
	}
	
	
	/**
	 * 开始录音
	 */
	public boolean startRecode(VoiceCallback cb){		
		// The callback is replaced even when StartRecording fails, so later reports go to the
		// newest caller.
		callback = cb;
		
		TLog.d(TAG, "startRecode");
		int code = voiceEngine.StartRecording(recordingPath);
		// Only return code 0 counts as started; stopRecode checks this flag before calling
		// StopRecording.
		isRecoding = (code == 0);
		return isRecoding;
	}
	
	public void setVoiceCallback(VoiceCallback cb){
		this.callback = cb;
	}
	
	/**
	 * 停止语音 开始处理语音转文字
	 * @param code 录音是否已经生成可用文件
	 * @return true 停止录音成功
	 */
	public boolean stopRecode(int code){
		TLog.d(TAG, "stopRecode code:" + code);
		
		// 如果成功生成可用文件
		isAvailableFile = (code == 0);
		
		boolean bStop = false;
		if(isRecoding){
			isRecoding = false;
			// True only when the engine stops with code 0; when not recording, the result is false
			// and the engine is not touched.
			bStop = (0 == voiceEngine.StopRecording());
		}
		
		return bStop;
	}
	
	/**
	 * 轮询 回调数据 sdk需要
	 */
	public void pollVoice(){
		if (voiceEngine != null) {
			voiceEngine.Poll();
		}
	}

	/**
	 * The three request helpers share one shape: false when the engine is absent or the call
	 * returns nonzero, true when the request is accepted; the real outcome arrives later in the
	 * matching listener method.
	 */
	private boolean speechToText(String fileID) {
		boolean bOK = false;

		if (voiceEngine != null) {
			int ret = voiceEngine.SpeechToText(fileID, GVOICE_TIME_OUT, 0);
			if (ret == 0) {
				bOK = true;
			}
		}
		return bOK;
	}

	private boolean uploadVoice(String filePath) {
		boolean bOK = false;

		if (voiceEngine != null) {
			int ret = voiceEngine.UploadRecordedFile(filePath, GVOICE_TIME_OUT);
			if (ret == 0) {
				bOK = true;
			}
		}

		return bOK;
	}

	private boolean downloadVoice(String fileID) {
		boolean bOK = false;

		if (voiceEngine != null) {
			// Always writes to the fixed downloadPath, so each download overwrites the previous
			// one.
			int ret = voiceEngine.DownloadRecordedFile(fileID, downloadPath,
					GVOICE_TIME_OUT);
			if (ret == 0) {
				bOK = true;
			} 
		}

		return bOK;
	}
	
	/**
	 * Passes an outside result straight to the current callback with no code translation.
	 */
	public void onSpeechToText(int completeCode, String fileID, String result){
		TLog.d(TAG, "onSpeechToText completeCode:" + completeCode + ",fileID:" + fileID + ",result:" + result);
		if(callback != null){
			callback.onSpeechToText(completeCode, fileID, result);
		}
	}
}
