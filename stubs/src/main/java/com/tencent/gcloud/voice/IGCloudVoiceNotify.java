/*
 * Stand-in for the GVoice SDK's notification interface (com.tencent.gcloud.voice.IGCloudVoiceNotify): the
 * engine calls these from Poll().
 */
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {
    void OnApplyMessageKey(int completeCode);

    void OnStatusUpdate(int status, String roomName, int memberID);

    void OnJoinRoom(int completeCode, String roomName, int memberID);

    void OnQuitRoom(int completeCode, String roomName);

    void OnMemberVoice(int[] members, int count);

    void OnMemberVoice(String roomName, int member, int status);

    void OnUploadFile(int completeCode, String filePath, String fileID);

    void OnDownloadFile(int completeCode, String filePath, String fileID);

    void OnSpeechToText(int completeCode, String fileID, String result);

    void OnPlayRecordedFile(int completeCode, String filePath);

    void OnStreamSpeechToText(int completeCode, int error, String result, String voicePath);

    void OnRecording(char[] pAudioData, int nDataLength);

    void OnRoleChanged(int completeCode, String roomName, int memberID, int role);
}
