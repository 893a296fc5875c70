/*
 * Wraps a native extractor from the GVideo library. The setters store three direct buffers, and
 * start registers them with native code before starting extraction from a URL, with a callback
 * object. stop, pause and resume forward to native calls. Each call catches UnsatisfiedLinkError,
 * so a missing library shows up as a logged error and a false result, or a plain return for stop.
 */
package com.tencent.apollo.g.xplayer.dec.hwdec;

import com.tencent.apollo.utils.LogUtil;

import java.nio.ByteBuffer;

public class ExtractJni {
    final static String MODULE_NAME = "GVideo";
    final static String TAG = "ExtractJni";

    static {
        // A load failure is logged, not rethrown, so the class still initialises and each later
        // native call throws UnsatisfiedLinkError, which the wrappers catch.
        try {
            System.loadLibrary(MODULE_NAME);
        } catch (UnsatisfiedLinkError e) {
            LogUtil.sharedInstance().LOG_E(TAG, "staticBlock", e.getMessage());
        }
    }

    /**
     * The setters only store the buffer, which reaches native code on the next start, so they must
     * run before start; a null buffer is passed through as it is.
     */
    void setVideoDirectBuffer(ByteBuffer videoBuf) {
        this.mVideoDirectBuffer = videoBuf;
    }

    void setAudioDirectBuffer(ByteBuffer audioBuf) {
        this.mAudioDirectBuffer = audioBuf;
    }

    void setCodecSpecificBuffer(ByteBuffer spsPpsBuffer) {
        this.mCodecSpecificBuffer = spsPpsBuffer;
    }

    private ByteBuffer mCodecSpecificBuffer = null;
    private ByteBuffer mVideoDirectBuffer = null;
    private ByteBuffer mAudioDirectBuffer = null;

    /**
     * Buffers are registered in the order video, audio, codec-specific, then extraction starts.
     * Returns the native result, or false if any of these native methods is unresolved.
     */
    boolean start(String inputURL, ExtractNdkCallback extractNdkCB) {
        try {
            LogUtil.sharedInstance().LOG_I(TAG, "native_start()", "setVideoDirectBuffer");
            native_flv_extract_set_video_direct_buffer(mVideoDirectBuffer);

            LogUtil.sharedInstance().LOG_I(TAG, "native_start()", "setAudioDirectBuffer");
            native_flv_extract_set_audio_direct_buffer(mAudioDirectBuffer);

            LogUtil.sharedInstance().LOG_I(TAG, "native_start()", "setCodecSpecificBuffer");
            native_flv_extract_set_codec_specific_buffer(mCodecSpecificBuffer);

            LogUtil.sharedInstance().LOG_I(TAG, "native_start()", "native_start...");
            return native_flv_extract_start(inputURL, extractNdkCB);
        } catch (UnsatisfiedLinkError e) {
            LogUtil.sharedInstance().LOG_E(TAG, "native_start()", "Error: " + e.getMessage());
            return false;
        }
    }

    void stop() {
        LogUtil.sharedInstance().LOG_I(TAG, "native_stop()", "...");
        try {
            native_flv_extract_stop();
            LogUtil.sharedInstance().LOG_I(TAG, "native_stop()", "...Ok");
        } catch (UnsatisfiedLinkError e) {
            LogUtil.sharedInstance().LOG_E(TAG, "native_stop()", "Error: " + e.getMessage());
        }
    }

    /**
     * Returns the native result, or false when the library is not linked.
     */
    boolean pause() {
        try {
            return native_flv_extract_pause();
        } catch (UnsatisfiedLinkError e) {
            LogUtil.sharedInstance().LOG_E(TAG, "native_pause()", "Error: " + e.getMessage());
            return false;
        }
    }

    boolean resume() {
        try {
            return native_flv_extract_resume();
        } catch (UnsatisfiedLinkError e) {
            LogUtil.sharedInstance().LOG_E(TAG, "native_resume()", "Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Receives the callback object that the native side invokes with data lengths and event codes.
     */
    private native boolean native_flv_extract_start(String strURL, ExtractNdkCallback extractNdkCB);

    private native void native_flv_extract_stop();

    private native boolean native_flv_extract_pause();

    private native boolean native_flv_extract_resume();

    private native void native_flv_extract_set_video_direct_buffer(ByteBuffer videoBuf);

    private native void native_flv_extract_set_audio_direct_buffer(ByteBuffer audioBuf);

    private native void native_flv_extract_set_codec_specific_buffer(ByteBuffer spsPpsBuffer);
}
