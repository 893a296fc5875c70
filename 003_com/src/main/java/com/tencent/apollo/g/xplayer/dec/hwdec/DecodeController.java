/*
 * Runs a playback pipeline in which a native extractor fills shared direct buffers and the
 * controller feeds the results into a DecodeCore. start allocates three direct buffers and hands
 * them to ExtractJni. The extractor callbacks then copy each chunk out of its buffer: frames go to
 * the core, and SPS, PPS, ESDS and a JSON format description are kept in fields that start later
 * passes to the core. Decoder output and events come back through a second callback and, like
 * every input frame, are passed on to an optional UI listener. stop tears down the extractor, then
 * the core, then the dump writers, skipping any that are null.
 */
package com.tencent.apollo.g.xplayer.dec.hwdec;

import android.os.Environment;

import com.tencent.apollo.utils.FileUtils;
import com.tencent.apollo.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeController {
    private static final String TAG = "DecodeController";
    private final byte[] mLock = new byte[0];
    /**
     * Capacity of the one buffer shared by SPS, PPS, ESDS and the format JSON: 2 * 1024 = 2048
     * bytes, so a length of 2049 or more is logged and dropped.
     */
    private static final int CODEC_SPECIFIC_BUFFER_SIZE = (2 * 1024);
    /**
     * Capacity of the video buffer; an H.264 frame reported longer than this is logged and
     * dropped, not read.
     */
    private static final int VIDEO_BUFFER_SIZE = 9830400;
    /**
     * 8 * 1024 = 8192 bytes; AAC frames reported longer than this are dropped.
     */
    private static final int AUDIO_BUFFER_SIZE = (8 * 1024);
    private ByteBuffer mCodecSpecificBuffer;
    private ByteBuffer mVideoBuffer;
    private ByteBuffer mAudioBuffer;
    /**
     * Dump writers; the frame callbacks write to whichever one is non-null.
     */
    private FileUtils.FileWriter mH264Writer;
    private FileUtils.FileWriter mAACWriter;
    private ExtractJni mExtractJni;
    private DecodeCore mDecodeCore;

    /**
     * Filled by the extractor callbacks and read by start; each stays null if its callback has not
     * fired by then.
     */
    private byte[] mSPS;
    private byte[] mPPS;
    private byte[] mESDS;
    private byte[] mFmtJson;

    /**
     * Format fields stay 0 until onFormatChanged assigns them, and keep their last values when a
     * later JSON omits that stream.
     */
    private int mVFrameRate;
    private int mVWidth;
    private int mVStride;
    private int mVHeight;
    private int mVSliceHeight;
    private int mVBitRate;

    private int mASampleRate;
    private int mAChannels;
    private int mABitDepth;
    private int mAFrameSize;
    private int mABitRate;

    /**
     * Guards every read from a shared buffer: rejects a null buffer, a negative length, or one
     * above capacity; a length of 0 passes and yields an empty array.
     */
    private static boolean isLengthInBuffer(ByteBuffer buffer, int len) {
        return buffer != null && len >= 0 && len <= buffer.capacity();
    }


    /**
     * Every data callback receives only a length, and reads the bytes from the matching direct
     * buffer that start handed to the extractor. Each read follows the same steps: check the
     * length, set limit, copy from position 0, clear.
     */
    private ExtractNdkCallback mExtractNdkCallback = new ExtractNdkCallback() {
        private static final String TAG = "ExtractNdkCallback";
        // These resolve to the bytes 0xFF (-1 when signed) and 0xFC (-4), compared against the
        // first and seventh bytes of each AAC frame.
        private final byte mAacStart = Integer.valueOf("ff", 16).byteValue();
        private final byte mAacEnd = Integer.valueOf("fc", 16).byteValue();

        @Override
        public void onSPS(int len) {
            if (!isLengthInBuffer(mCodecSpecificBuffer, len)) {
                LogUtil.sharedInstance().LOG_E(TAG, "onSPS()", "Error: invalid length: " + len);
                return;
            }
            mSPS = new byte[len];
            // limit(len) makes get copy exactly len bytes from position 0. clear then resets the
            // position to 0 and the limit to capacity. Without it, the position would stay at len,
            // a later shorter limit would leave nothing to read, and get would throw
            // BufferUnderflowException.
            mCodecSpecificBuffer.limit(len);
            mCodecSpecificBuffer.get(mSPS);
            mCodecSpecificBuffer.clear();
        }

        @Override
        public void onPPS(int len) {
            if (!isLengthInBuffer(mCodecSpecificBuffer, len)) {
                LogUtil.sharedInstance().LOG_E(TAG, "onPPS()", "Error: invalid length: " + len);
                return;
            }
            mPPS = new byte[len];
            mCodecSpecificBuffer.limit(len);
            mCodecSpecificBuffer.get(mPPS);
            mCodecSpecificBuffer.clear();
        }

        @Override
        public void onESDS(int len) {
            if (!isLengthInBuffer(mCodecSpecificBuffer, len)) {
                LogUtil.sharedInstance().LOG_E(TAG, "onESDS()", "Error: invalid length: " + len);
                return;
            }
            mESDS = new byte[len];
            mCodecSpecificBuffer.limit(len);
            mCodecSpecificBuffer.get(mESDS);
            mCodecSpecificBuffer.clear();
        }

        @Override
        public void onFormatChanged(int len) {
            if (!isLengthInBuffer(mCodecSpecificBuffer, len)) {
                LogUtil.sharedInstance().LOG_E(TAG, "onFormatChanged()", "Error: invalid length: " + len);
                return;
            }
            mFmtJson = new byte[len];
            mCodecSpecificBuffer.limit(len);
            mCodecSpecificBuffer.get(mFmtJson);
            mCodecSpecificBuffer.clear();

            try {
                // Decoded with the platform default charset.
                String jsonStr = new String(mFmtJson);
                JSONObject jsonParser = new JSONObject(jsonStr);
                // getInt throws JSONException for a missing or non-numeric key; the catch then
                // leaves fields assigned before that key updated and the rest unchanged. Only the
                // value 1 marks a stream as present.
                int haveVideo = jsonParser.getInt("havevideo");
                if (haveVideo == 1) {
                    mVFrameRate = jsonParser.getInt("framerate");
                    mVWidth = jsonParser.getInt("width");
                    mVStride = jsonParser.getInt("stride");
                    mVHeight = jsonParser.getInt("height");
                    mVSliceHeight = jsonParser.getInt("sliceheight");
                    mVBitRate = jsonParser.getInt("vbitrate");
                }

                int haveAudio = jsonParser.getInt("haveaudio");
                if (haveAudio == 1) {
                    mABitDepth = jsonParser.getInt("bitspersample");
                    mASampleRate = jsonParser.getInt("samplerate");
                    mAChannels = jsonParser.getInt("channels");
                    mAFrameSize = jsonParser.getInt("framesize");
                    mABitRate = jsonParser.getInt("abitrate");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onEvent(int event, int param) {
            // Codes 6 to 10 map to dedicated core pushes, and 1001, the error codes and unknown
            // codes go to pushCMD with their param. Code 100 is only logged, yet it still reaches
            // the UI listener below like every other code.
            switch (event) {
                case 6:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: eos");
                    mDecodeCore.pushEOS();
                    break;
                case 7:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: started");
                    mDecodeCore.pushCanOutput();
                    break;
                case 8:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: stopped");
                    mDecodeCore.pushDisableOutput();
                    break;
                case 9:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: paused");
                    mDecodeCore.pushPause();
                    break;
                case 10:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: resumed");
                    mDecodeCore.pushResume();
                    break;

                case 1001:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: interrupted");
                    mDecodeCore.pushCMD(event, param);
                    break;
                case 100:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: speed = " + param);
                    break;
                case 999:
                case 1000:
                case 1002:
                case 1003:
                    LogUtil.sharedInstance().LOG_E(TAG, "onEvent()", "Error: Receive event: " + event);
                    mDecodeCore.pushCMD(event, param);
                    break;
                default:
                    LogUtil.sharedInstance().LOG_E(TAG, "onEvent()", "Error: Receive unhandled event: " + event);
                    mDecodeCore.pushCMD(event, param);
                    break;
            }

            if (mUiListener != null) {
                // error events (999 and above) carry no parameter
                mUiListener.onEvent(event, event < 999 ? param : -1);
            }
        }

        @Override
        public void onH264Frame(int len, long pts, int isKeyFrame) {
            if (!isLengthInBuffer(mVideoBuffer, len)) {
                LogUtil.sharedInstance().LOG_E(TAG, "onH264Frame()", "Error: invalid length: " + len);
                return;
            }
            // The same copy goes to the core, the UI listener and the dump writer; only isKeyFrame
            // == 1 counts as a key frame.
            byte[] h264 = new byte[len];
            mVideoBuffer.limit(len);
            mVideoBuffer.get(h264);
            mVideoBuffer.clear();

            mDecodeCore.pushEncodedVideo(h264, pts, (isKeyFrame == 1));

            if (mUiListener != null) {
                mUiListener.onInputH264(h264, len, (isKeyFrame == 1));
            }

            if (mH264Writer != null) {
                mH264Writer.writeBytes(h264, len);
            }
        }

        @Override
        public void onAACFrame(int len, long pts) {
            if (!isLengthInBuffer(mAudioBuffer, len)) {
                LogUtil.sharedInstance().LOG_E(TAG, "onAACFrame()", "Error: invalid length: " + len);
                return;
            }
            byte[] aac = new byte[len];
            mAudioBuffer.limit(len);
            mAudioBuffer.get(aac);
            mAudioBuffer.clear();

            // Example: a 100-byte frame with 0xFF at index 0 and 0xFC at index 6 reaches the core
            // as its last 93 bytes. A frame shorter than 7 bytes, or lacking either marker, is
            // pushed whole. The listener and the writer still get the full frame.
            if ((aac.length >= 7) && (aac[0] == mAacStart) && (aac[6] == mAacEnd)) {
                // remove ADTS
                byte[] aacRaw = new byte[(aac.length - 7)];
                System.arraycopy(aac, 7, aacRaw, 0, aacRaw.length);
                mDecodeCore.pushEncodedAudio(aacRaw, pts);
            } else {
                mDecodeCore.pushEncodedAudio(aac, pts);
            }

            if (mUiListener != null) {
                mUiListener.onInputAAC(aac, len);
            }

            if (mAACWriter != null) {
                mAACWriter.writeBytes(aac, len);
            }
        }
    };
    /**
     * Relays decoder output to the UI listener. mUiListener is read on each call, so setting or
     * clearing it takes effect at once, and output is dropped while it is null.
     */
    private DecodeCoreCallback mDecodeCoreCallback = new DecodeCoreCallback() {
        private static final String TAG = "DecodeCoreCallback";

        @Override
        public void onVideoFormat(int width, int height, int stride, int sliceHeight, int frameRate) {
            if (mUiListener != null) {
                mUiListener.onVideoFormatChanged(width, height, stride, sliceHeight, frameRate);
            }
        }

        @Override
        public void onVideoData(byte[] yuv, long pts) {
            if (mUiListener != null) {
                mUiListener.onOutputYUV420(yuv, pts);
            }
        }

        @Override
        public void onAudioFormat(int sampleRate, int channels, int bitsPerSample) {
            if (mUiListener != null) {
                mUiListener.onAudioFormatChanged(sampleRate, channels, bitsPerSample);
            }
        }

        @Override
        public void onAudioData(byte[] pcm16, long pts) {
            if (mUiListener != null) {
                mUiListener.onOutputPCM16(pcm16, pts);
            }
        }

        @Override
        public void onEvent(int event, int param) {
            // Codes 2 to 5 are only logged; every code is then forwarded, with param replaced by
            // -1 from 999 upward.
            switch (event) {
                case 2:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: started");
                    break;
                case 3:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: stopped");
                    break;
                case 4:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: paused");
                    break;
                case 5:
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: resumed");
                    break;
                default:
                    LogUtil.sharedInstance().LOG_E(TAG, "onEvent()", "Error: Receive unhandled event:  " + event);
                    break;
            }

            if (mUiListener != null) {
                mUiListener.onEvent(event, event < 999 ? param : -1);
            }
        }
    };

    public DecodeController() {

    }

    /**
     * Returns true only when both the extractor and the core start. Each call assigns fresh
     * buffers, writers, extractor and core without stopping the ones already held.
     */
    public boolean start(String inputURL) {
        boolean fileOpened = false;
        boolean extractStarted = false;
        boolean result = false;
        LogUtil.sharedInstance().LOG_I(TAG, "start()", "...");

        // 0. Create File Dump
        LogUtil.sharedInstance().LOG_I(TAG, "start()", "new FileWriter");
        mH264Writer = new FileUtils.FileWriter();
        mAACWriter = new FileUtils.FileWriter();

        // 1.1 Input
        // 1.1.1 Codec Specific
        LogUtil.sharedInstance().LOG_I(TAG, "start()", "alloc directBuffer");
        // Buffers must exist and be attached to ExtractJni before its start, which passes them to
        // native code.
        mCodecSpecificBuffer = ByteBuffer.allocateDirect(CODEC_SPECIFIC_BUFFER_SIZE);
        mCodecSpecificBuffer.order(ByteOrder.nativeOrder());

        // 1.1.2 Video & Audio
        mVideoBuffer = ByteBuffer.allocateDirect(VIDEO_BUFFER_SIZE);
        mVideoBuffer.order(ByteOrder.LITTLE_ENDIAN);

        mAudioBuffer = ByteBuffer.allocateDirect(AUDIO_BUFFER_SIZE);
        mAudioBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // 1.2 Extract Jni
        LogUtil.sharedInstance().LOG_I(TAG, "start()", "new ExtractJni");
        mExtractJni = new ExtractJni();
        mExtractJni.setCodecSpecificBuffer(mCodecSpecificBuffer);
        mExtractJni.setVideoDirectBuffer(mVideoBuffer);
        mExtractJni.setAudioDirectBuffer(mAudioBuffer);

        // 2.1 Decode Core
        LogUtil.sharedInstance().LOG_I(TAG, "start()", "new DecodeCore");
        // Created before the writer checks, so after an early failure it stays assigned until stop
        // clears it.
        mDecodeCore = new DecodeCore();

        LogUtil.sharedInstance().LOG_I(TAG, "start()", "open FileWriter");
        // Each dump path under external storage is opened and closed at once. The chain goes on
        // only if both opens succeed, and fileOpened then tells the cleanup to close and clear the
        // writers.
        if (mH264Writer.open(Environment.getExternalStorageDirectory().getPath() + "/mmcodec/JavaH264.264") == false) {
            LogUtil.sharedInstance().LOG_E(TAG, "start()", "Error: h264 open failed");
        } else {
            mH264Writer.close();
            if (mAACWriter.open(Environment.getExternalStorageDirectory().getPath() + "/mmcodec/JavaAAC.aac") == false) {
                LogUtil.sharedInstance().LOG_E(TAG, "start()", "Error: aac open failed");
            } else {
                mAACWriter.close();
                fileOpened = true;

                LogUtil.sharedInstance().LOG_I(TAG, "start()", "start ExtractJni");
                // From here extractor callbacks may run, and they call mDecodeCore, which is
                // already constructed.
                if (mExtractJni.start(inputURL, mExtractNdkCallback) == false) {
                    LogUtil.sharedInstance().LOG_E(TAG, "start()", "Error: ExtractJni.start()");
                } else {
                    extractStarted = true;
                    result = true;

                    // The listener gets the format fields as stored so far; they are 0 if no
                    // format JSON with that stream has arrived.
                    if (mUiListener != null) {
                        LogUtil.sharedInstance().LOG_I(TAG, "start()", "do callback onAudioFormatChanged: fs=" + mASampleRate + ",ch=" + mAChannels + ",bits=" + mABitDepth);
                        mUiListener.onAudioFormatChanged(mASampleRate, mAChannels, mABitDepth);
                        LogUtil.sharedInstance().LOG_I(TAG, "start()", "do callback onVideoFormatChanged: w=" + mVWidth + ",h=" + mVHeight + ",s=" + mVStride + ",sh=" + mVSliceHeight + ",fr=" + mVFrameRate);
                        mUiListener.onVideoFormatChanged(mVWidth, mVHeight, mVStride, mVSliceHeight, mVFrameRate);
                    }

                    // 2.2 set decoder
                    LogUtil.sharedInstance().LOG_I(TAG, "start()", "start DecodeCore");
                    // Configuration is set before setListener and start; mSPS, mPPS or mESDS are
                    // null here if their callbacks have not fired.
                    mDecodeCore.setSPSPPS(mSPS, mPPS);
                    mDecodeCore.setESDS(mESDS);
                    mDecodeCore.setVideoFormat(mVWidth, mVHeight, mVStride, mVSliceHeight, mVFrameRate, mVBitRate);
                    mDecodeCore.setAudioFormat(mASampleRate, mAChannels, mABitDepth, mAFrameSize, mABitRate);
                    mDecodeCore.setListener(mDecodeCoreCallback);
                    if (mDecodeCore.start() == false)
                    {
                        LogUtil.sharedInstance().LOG_E(TAG, "start()", "Error: DecodeHelper.start().");
                        result = false;
                    }
                }
            }
        }

        // Cleanup undoes only what the flags record. If a writer failed to open, nothing is
        // stopped, and the extractor and core objects stay assigned for stop to release.
        if (result == false) {
            if (extractStarted) {
                LogUtil.sharedInstance().LOG_I(TAG, "start()", "stop ExtractJni");
                mExtractJni.stop();
                mExtractJni = null;
            }
            if (fileOpened) {
                LogUtil.sharedInstance().LOG_I(TAG, "start()", "close FileWriter");
                mH264Writer.close();
                mH264Writer = null;
                mAACWriter.close();
                mAACWriter = null;
            }
            LogUtil.sharedInstance().LOG_I(TAG, "start()", "...Failed");
            return false;
        } else {
            LogUtil.sharedInstance().LOG_I(TAG, "start()", "...OK");
            return true;
        }
    }

    /**
     * Can be called repeatedly: each part is released only if non-null and then set to null. The
     * extractor goes first because its callbacks call mDecodeCore without a null check. The core
     * receives EOS and then exit before its own stop.
     */
    public void stop() {
        LogUtil.sharedInstance().LOG_I(TAG, "stop()", "...");
        if (mExtractJni != null) {
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "stop extractJni...");
            mExtractJni.stop();
            mExtractJni = null;
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "stop extractJni...OK");
        }
        if (mDecodeCore != null) {
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "stop decodeCore...");
            mDecodeCore.pushEOS();
            mDecodeCore.pushExit();
            mDecodeCore.stop();
            mDecodeCore = null;
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "stop decodeCore...Ok");
        }
        if (mH264Writer != null) {
            mH264Writer.close();
            mH264Writer = null;
        }
        if (mAACWriter != null) {
            mAACWriter.close();
            mAACWriter = null;
        }
        LogUtil.sharedInstance().LOG_I(TAG, "stop()", "...OK");
    }

    /**
     * Pauses the extractor and queues a pause on the core; a null part is skipped, so this does
     * nothing before start or after stop.
     */
    public void pause() {
        if (mExtractJni != null) {
            mExtractJni.pause();
        }
        if (mDecodeCore != null) {
            mDecodeCore.pushPause();
        }
    }

    /**
     * Mirrors pause, with the same null checks.
     */
    public void resume() {
        if (mExtractJni != null) {
            mExtractJni.resume();
        }
        if (mDecodeCore != null) {
            mDecodeCore.pushResume();
        }
    }

    /**
     * Optional and null-checked at every use, so it may be set before or after start.
     */
    private DecodeControllerListener mUiListener;

    public void setUiListener(DecodeControllerListener l) {
        mUiListener = l;
    }


    /**
     * onInputH264 and onInputAAC receive the copied frame with a length equal to the array length,
     * and the AAC frame keeps any ADTS header. onEvent receives -1 as param for codes 999 and
     * above.
     */
    public interface DecodeControllerListener {

        void onVideoFormatChanged(int width, int height, int stride, int sliceHeight, int frameRate);

        void onAudioFormatChanged(int sampleRate, int channels, int bitsPerSample);

        void onInputH264(byte[] buffer, int length, boolean isKeyFrame);

        void onInputAAC(byte[] buffer, int length);

        void onOutputYUV420(byte[] yuv420, long pts);

        void onOutputPCM16(byte[] pcm16, long pts);

        void onEvent(int event, int param);
    }
}
