package com.tencent.grobot.core;

/**
 * 语音识别结果回调
 */
public interface VoiceCallback extends IServiceCallback {

    void onSpeechToText(int errCode, String fileId, String content);
}
