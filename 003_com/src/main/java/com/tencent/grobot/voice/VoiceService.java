/*
 * Chooses between the local GVoiceManager and an outside recorder reached through
 * AndroidUnityManager, based on hasGameShareVoice, which is checked on every call. In shared mode
 * recording is delegated and results return through onSpeechToText, which forwards them to the
 * callback stored by startRecode.
 */
package com.tencent.grobot.voice;

import android.content.Context;

import com.tencent.grobot.AndroidUnityManager;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.VoiceCallback;

public class VoiceService implements IService {
	GVoiceManager voiceManager = new GVoiceManager();
	/**
	 * 初始化语音（游戏未共享语音时才初始化）
	 * @param context
	 * @param openid
	 */
	public void initVoice(Context context, String openid) {
		if(!GRobotApplication.getInstance().hasGameShareVoice()){
			voiceManager.initVoice(context, openid);
		}
		
	}
	
	public boolean startRecode(VoiceCallback cb) {
		if(!GRobotApplication.getInstance().hasGameShareVoice()){
			return voiceManager.startRecode(cb);
		}else{
			voiceManager.setVoiceCallback(cb);
			
			// Reports success at once; the outcome arrives later through onSpeechToText, with no
			// code translation.
			AndroidUnityManager.startRecordToUnity("");
			return true;
		}

	}
	
	public boolean stopRecode(int resultCode) {
		if(!GRobotApplication.getInstance().hasGameShareVoice()){
			return voiceManager.stopRecode(resultCode);
		}else{
			// The result code is sent as its decimal string; for example, 0 becomes "0".
			AndroidUnityManager.stopRecordToUnity(String.valueOf(resultCode));
			
			return true;
		}
	}
	
	public void pollVoice() {
		if(!GRobotApplication.getInstance().hasGameShareVoice()){
			voiceManager.pollVoice();
		}
	}
	
	// 将语音识别结果转发给回调
	public void onSpeechToText(int completeCode, String fileID, String result){
		voiceManager.onSpeechToText(completeCode, fileID, result);
	}
}
