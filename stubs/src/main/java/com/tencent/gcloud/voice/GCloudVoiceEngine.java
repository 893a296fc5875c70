/*
 * Stand-in for the GVoice SDK's engine (com.tencent.gcloud.voice.GCloudVoiceEngine). It records what it is
 * told and records no sound. Results reach the notify on Poll(), as the real engine delivers them: the
 * message key (7 = applied), and after StopRecording the stream speech-to-text of the text a test (or the
 * start) gave with setSpeechText (18 = done), or a failure (19) when none was given; an upload then fails
 * (12), since nothing was recorded. Every call returns 0 (success) unless the engine is not initialised.
 */
package com.tencent.gcloud.voice;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GCloudVoiceEngine {
    private static GCloudVoiceEngine instance;
    private static String speechText;

    /** Calls made, e.g. "StartRecording /path", in order. */
    public final List<String> calls = new ArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private IGCloudVoiceNotify notify;
    private boolean inited = false;
    private String recordingPath;

    public static synchronized GCloudVoiceEngine getInstance() {
        if (instance == null) {
            instance = new GCloudVoiceEngine();
        }
        return instance;
    }

    /** The text that the next recording's speech-to-text gives (null: not recognised). */
    public static synchronized void setSpeechText(String text) {
        speechText = text;
    }

    private synchronized int record(String call) {
        calls.add(call);
        return 0;
    }

    private synchronized void later(Runnable r) {
        pending.add(r);
    }

    public int init(Context context, Activity activity) {
        return record("init");
    }

    public int SetAppInfo(String appID, String appKey, String openID) {
        return record("SetAppInfo " + appID + " " + openID);
    }

    public int Init() {
        inited = true;
        return record("Init");
    }

    public int SetMode(int mode) {
        return record("SetMode " + mode);
    }

    public int SetNotify(IGCloudVoiceNotify notify) {
        this.notify = notify;
        return record("SetNotify");
    }

    public int ApplyMessageKey(int msTimeout) {
        later(() -> notify.OnApplyMessageKey(7));
        return record("ApplyMessageKey");
    }

    public int StartRecording(String filePath) {
        if (!inited) {
            return -1;
        }
        recordingPath = filePath;
        return record("StartRecording " + filePath);
    }

    public int StopRecording() {
        final String text;
        synchronized (GCloudVoiceEngine.class) {
            text = speechText;
        }
        final String path = recordingPath;
        later(() -> {
            if (text != null) {
                notify.OnStreamSpeechToText(18, 0, text, path);
            } else {
                notify.OnStreamSpeechToText(19, 1, "", path);
            }
        });
        return record("StopRecording");
    }

    public int UploadRecordedFile(final String filePath, int msTimeout) {
        later(() -> notify.OnUploadFile(12, filePath, ""));
        return record("UploadRecordedFile " + filePath);
    }

    public int DownloadRecordedFile(final String fileID, final String downloadFilePath, int msTimeout) {
        later(() -> notify.OnDownloadFile(14, downloadFilePath, fileID));
        return record("DownloadRecordedFile " + fileID);
    }

    public int SpeechToText(final String fileID, int msTimeout, int language) {
        later(() -> notify.OnSpeechToText(16, fileID, ""));
        return record("SpeechToText " + fileID);
    }

    /** Delivers what has happened since the last Poll to the notify. */
    public int Poll() {
        List<Runnable> now;
        synchronized (this) {
            now = new ArrayList<>(pending);
            pending.clear();
        }
        if (notify != null) {
            for (Runnable r : now) {
                r.run();
            }
        }
        return 0;
    }
}
