/*
 * Plays one stream URL through either a hardware DecodeController or a software PlayerCore, chosen
 * at setup, and passes decoded YUV and PCM frames, format changes and events to a single
 * UnifyDecoderListener. Calls must come in the order setup, start, stop, and after a hardware
 * stop, setup must run again before the next start. In software mode, PlayerCoreCallbackImpl paces
 * each frame against the wall clock from a base taken on the first frame, and counts late audio
 * drops for getAudioSkipRate. Separate video, audio and event locks serialize those callbacks, and
 * stop takes all three before clearing shared state. In hardware mode, DecodeControlCallbackImpl
 * splits output buffers into Y, U and V planes sized by the last video format it reported.
 */
package com.tencent.apollo.g.xplayer.dec;

import com.tencent.apollo.g.xplayer.dec.hwdec.AVSyncEx;
import com.tencent.apollo.g.xplayer.dec.hwdec.DecodeController;
import com.tencent.apollo.g.xplayer.dec.swdec.IPlayerCallback;
import com.tencent.apollo.g.xplayer.dec.swdec.PlayerCore;
import com.tencent.apollo.g.xplayer.render.StreamInfo;
import com.tencent.apollo.utils.I420Convertor;
import com.tencent.apollo.utils.LogUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/*************************************************************************
 * 统一解码控制器
 * 功能:  1.根据设置选择硬解或软解对拉流地址进行解码 ；<br>
 *       2.解码后的音视频数据通过回调返回
 *************************************************************************/

public class UnifyDecoder {
    /**
     * The inner PlayerCoreCallbackImpl declares its own TAG, which hides this one inside that
     * class.
     */
    private static final String TAG = "UnifyDecoder";

    /**
     * Passed to setTimeStamp to pick which previous-timestamp field is checked and updated.
     */
    static final private int VIDEO = 0;
    static final private int AUDIO = 1;
    ////////////////////Private Data//////////////////////

    private UnifyDecoderListener mListener;
    /**
     * Created by setup in hardware mode and set to null by stop, so start in hardware mode returns
     * -1 until setup runs again.
     */
    private DecodeController mHwDecoder;
    /**
     * Gets its StreamInfo from the OpenURL event. It is recreated by setup or start, and stop
     * nulls it while holding all three callback locks.
     */
    private AVSyncEx mSwAVsync;
    private AVSyncEx mHwAVSync;
    /**
     * Null until the first hardware video format callback, which builds it from that format's
     * stride and slice height.
     */
    private I420Convertor mHwI420Convertor;

    private String mUrl;
    /**
     * Last hardware video format: written by onVideoFormatChanged and read by onOutputYUV420 for
     * each frame it splits.
     */
    private int mVOutputWidth;
    private int mVOutputHeight;
    private int mVOutputStride; //yuv格式的size
    private int mVOutputSliceHeight;
    private int mVOutputFrameRate;
    /**
     * Last hardware audio format. It reaches the hardware AVSync only when a later video format
     * change calls setupAVSync.
     */
    private int mAOutputSampleRate;
    private int mAOutputChannels;
    private int mAOutputBitsPerSample;
    /**
     * Zero means unset. Because of that, a first frame with timestamp 0 leaves the base unset, and
     * the next frame sets it.
     */
    private long mBaseTimeStamp = 0;//每次start后，第一帧数据的时间戳作为baseTimeStamp
    private long mBaseSystemTime = 0;//每次start后，第一帧数据的系统时间戳
    private long mPreVideoTimeStamp = 0;//视频数据的前一帧时间戳
    private long mPreAudioTimeStamp = 0;//音频数据的前一帧时间戳
    /**
     * True from a successful start until stop. While it is true, setup and a second start are
     * refused.
     */
    private boolean mStart = false;
    /**
     * Set by the software stopped event (3) while holding the mSwDecoder monitor.
     */
    private boolean mExit = false;
    private final byte[] mLock = new byte[0]; //同步锁对象

    /**
     * Fixed by setup. It decides which branch start, stop, pause and resume take.
     */
    private boolean mIsHardDecode = false;

    private PlayerCore mSwDecoder = null;
    /**
     * Id returned by OpenURL. onEvent ignores OpenURL results whose playerID differs, and Stop is
     * called with it.
     */
    private int mSwDecoderId;
    /**
     * Raised first thing in stop and cleared in start. Each software callback checks it after
     * taking its lock, so frames that arrive after stop never reach the listener.
     */
    private boolean mbStop = false;

    /**
     * Each lock is held for a whole callback, including its sleep. stop takes the audio, video and
     * event locks in that order.
     */
    private Lock rwlVideo = new ReentrantLock();
    private Lock rwlAudio = new ReentrantLock();
    private Lock rwlEvent = new ReentrantLock();

    /**
     * One instance is kept for the object's life and handed to PlayerCore.Init on every software
     * setup.
     */
    private PlayerCoreCallbackImpl mCoreCallbackImpl = new PlayerCoreCallbackImpl();

    /**
     * 设置拉流地址
     *
     * @param url 拉流地址
     * @return 成功返回true，失败返回false
     */
    public synchronized boolean setup(String url, UnifyDecoderListener listener, boolean useHwDecode) {

        LogUtil.sharedInstance().LOG_I(TAG, "setup()", "...");

        //运行状态下不允许再次setup
        if (mStart) {
            LogUtil.sharedInstance().LOG_I(TAG, "setup()", "Error: Already started");
            return false; //直接返回
        }

        // Setup may be repeated while stopped to change the URL, the listener or the mode.
        mUrl = url;
        mListener = listener;

        mIsHardDecode = useHwDecode;

        // Software mode reuses any existing PlayerCore and only calls Init again, while hardware
        // mode builds a new DecodeController and AVSync. Fields of the mode not chosen are left as
        // they are.
        if (!mIsHardDecode) {
            mSwAVsync = new AVSyncEx();
            if (null == mSwDecoder)
                mSwDecoder = new PlayerCore();
            mSwDecoder.Init(mCoreCallbackImpl);
            LogUtil.sharedInstance().LOG_I(TAG, "setup()", "Note: use soft decode");
        } else {
            mHwAVSync = new AVSyncEx();
            mHwDecoder = new DecodeController();
            mHwDecoder.setUiListener(new DecodeControlCallbackImpl());
            LogUtil.sharedInstance().LOG_I(TAG, "setup()", "Note: use hard decode");
        }

        LogUtil.sharedInstance().LOG_I(TAG, "setup()", "...OK");

        return true;
    }

    /**
     * 开始拉流播放
     *
     * @return 成功 >=0，失败 <0
     */
    public synchronized int start() {
        // The audio callback updates these counters on its own thread, so they are reset under the
        // same lock getAudioSkipRate uses.
        audioSkipLock.lock();
        mAudioSkipCount = 0;
        mAudioTotalCount = 0;
        audioSkipLock.unlock();
        // Each early rejection below returns this -1.
        int ret = -1;
        LogUtil.sharedInstance().LOG_E(TAG, "start()", "...");

        //不允许多次调用
        if (mStart) {
            LogUtil.sharedInstance().LOG_I(TAG, "start()", "Ignored.");
            return ret;
        }

        //如果前置操作没有完成(setup()没有被调用)，也不允许调用start()
        if (mIsHardDecode && null == mHwDecoder) {
            LogUtil.sharedInstance().LOG_E(TAG, "start()", "Error: Encounter null pointer in Hw mode");
            return ret;
        }

        if (!mIsHardDecode && null == mSwDecoder) {
            LogUtil.sharedInstance().LOG_E(TAG, "start()", "Error: Encounter null pointer in Sw mode");
            return ret;
        }

        // Cleared before the decoder starts so the first callbacks are not dropped.
        mbStop = false;
        //尝试硬解码
        if (mIsHardDecode) {
            // The boolean result is mapped to 0 on success and -1 on failure.
            boolean hwStart = mHwDecoder.start(mUrl);
            if (!hwStart) {
                LogUtil.sharedInstance().LOG_E(TAG, "start()", "Error: error occurred while calling start() Hw decoder");
                return ret;
            }
            ret = 0;
        } else {
            // A negative OpenURL result is failure and is returned as is. A non-negative one is
            // kept as mSwDecoderId under the event lock, so an OpenURL result that the player
            // reports at once is not taken for another player's.
            rwlEvent.lock();
            // An earlier software stop nulled mSwAVsync. It must exist again before the OpenURL
            // event hands it stream info.
            if (null == mSwAVsync) {
                mSwAVsync = new AVSyncEx();
            }
            ret = mSwDecoder.OpenURL(mUrl);
            if (ret >= 0) {
                mSwDecoderId = ret;
            }
            rwlEvent.unlock();
            if (ret < 0) {
                LogUtil.sharedInstance().LOG_E(TAG, "start()", "Error: error occurred while calling openURL() Sw decoder. ret = " + ret);
                return ret;
            }
        }

        LogUtil.sharedInstance().LOG_I(TAG, "start()", "...OK");
        // Set only after the decoder started, so a failed start leaves the object able to try
        // start again.
        mStart = true;

        // The timing base is zeroed so that the first frame of this run sets a new base in
        // setTimeStamp.
        mBaseSystemTime = 0;
        mBaseTimeStamp = 0;
        mPreVideoTimeStamp = 0;
        mPreAudioTimeStamp = 0;
        // In software mode this is the OpenURL id; in hardware mode it is 0.
        mSwDecoderId = ret;
        return ret;
    }


    /**
     * 停止拉流
     */
    public synchronized void stop() {
        // Set before the mStart check, so even an ignored stop makes callbacks drop frames until
        // the next start.
        mbStop = true;

        LogUtil.sharedInstance().LOG_I(TAG, "stop()", "...");
        if (!mStart) {
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "Ignored.");
            return;
        }

        // Stops sync and decoder, then drops the hardware objects, including the convertor built
        // by the format callback.
        if (mIsHardDecode) {
            mStart = false;
            mHwAVSync.stop();
            mHwDecoder.stop();
            mHwDecoder = null;
            mHwAVSync = null;
            mHwI420Convertor = null;
        } else {
            mStart = false;
            // Asks the player to stop the instance opened by start.
            mSwDecoder.Stop(mSwDecoderId);
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "Now wait exit. ");

            // Taking each lock waits for any video, audio or event callback in progress to finish.
            // Because mbStop is already true, later callbacks return at once, so mSwAVsync can be
            // nulled without a callback still using it.
            rwlAudio.lock();
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "enter audio lock. ");
            rwlVideo.lock();
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "enter video lock. ");
            rwlEvent.lock();
            LogUtil.sharedInstance().LOG_I(TAG, "stop()", "enter event lock. ");
            mSwAVsync = null;
            rwlAudio.unlock();
            rwlVideo.unlock();
            rwlEvent.unlock();
        }

        // Cleared so that stale values do not pace frames after a later start.
        mBaseSystemTime = 0;
        mBaseTimeStamp = 0;
        mPreVideoTimeStamp = 0;
        mPreAudioTimeStamp = 0;

        LogUtil.sharedInstance().LOG_I(TAG, "stop()", "...OK");
    }

    /**
     * 拉流状态改变回调
     */
    public interface UnifyDecoderListener {
        /**
         * 收到事件
         *
         * @param nID     事件ID
         * @param subCode 事件参数
         */
        void onEvent(int nID, int subCode);

        /**
         * 硬解-输出h264通知
         *
         * @param size    h264数据的长度
         * @param isIFame 是否是I帧
         */
        void onH264Obtained(int size, boolean isIFame);

        /**
         * 硬解-输出aac通知
         *
         * @param size aac数据的长度
         */
        void onAACObtained(int size);

        /**
         * set audio params
         */
        void onAudioFormatChanged(int sampleRate, int channels, int bitsDepth);

        /**
         * yuv render callback
         *
         * @param srcLength yuv格式的长度
         * @param ptsUs     时间戳（us）
         */
        void onRenderYUV(byte[] Y,byte[] U, byte[] V, int srcWidth, int srcHeight,
                         int dstWidth, int dstHeight, long ptsUs, int srcLength);

        /**
         * pcm render callback
         */
        void onRenderPCM(byte[] outBuffer, long ptsUs);

        /**
         * video format callback
         *
         * @param outWidth       real width
         * @param outHeight      real height
         * @param outStride      stride
         * @param outSliceHeight slice height
         */
        void onVideoFormatChanged(int outWidth, int outHeight, int outStride, int outSliceHeight);

    }

    /**
     * Receives software player callbacks on the player's threads. Video, audio and events each run
     * under their own lock from the outer class.
     */
    private class PlayerCoreCallbackImpl implements IPlayerCallback {
        private static final String TAG = "SWDecoder";
        /**
         * Last speed reported by event 100. The listener hears of a speed only when it differs
         * from this.
         */
        private int mLastSpeed = 0;
        private boolean mbOnVideoDataUsed = false;
        private boolean mbOnAudioDataUsed = false;
        private boolean mbEvent = false;

        public void onVideoData(int playerID, byte[] videoData, byte[] U, byte[] V,
                                int width, int height, int dstWidth, int dstHeight, double pts, int size) {
            // Held across the sleep and the render call, so stop can wait up to about one second
            // plus render time.
            rwlVideo.lock();

            if (mbStop) {
                rwlVideo.unlock();
                return;
            }
            mbOnVideoDataUsed = true;
            // pts is divided by 1000 to get the millisecond timestamp setTimeStamp expects, while
            // the listener gets pts unchanged as ptsUs.
            setTimeStamp((long) pts / 1000, VIDEO);

            // Example: base 10000 ms and pts 10500000 give 500 ms into the stream; if 400 ms of
            // wall time has passed since the base, delay is 100 and the thread sleeps 100 ms. A
            // delay of 3000 sleeps only 1000.
            long currentVideoTimeStampTmp = (long) pts / 1000 - mBaseTimeStamp;
            long currentSystemTimeStampTmp = System.currentTimeMillis() - mBaseSystemTime;
            long delay = currentVideoTimeStampTmp - currentSystemTimeStampTmp;
            //视频超前于系统时间时等待，最多1秒
            if (delay > -50 && delay > 0) {
                try {
                    if (delay > 1000) {
                        Thread.sleep(1000);
                    } else {
                        Thread.sleep(delay);
                    }
                } catch (InterruptedException e) {
                    LogUtil.sharedInstance().LOG_I(TAG, "mVideoRunnable", "InterruptedException " + e.toString());
                }
            }
            // Checked again because stop can set mbStop during the sleep above.
            if (mListener != null && !mbStop) {
                mListener.onRenderYUV(videoData, U, V, width, height, dstWidth, dstHeight,
                        (long) pts, size);
            }

            mbOnVideoDataUsed = false;
            rwlVideo.unlock();
        }


        public void onAudioData(int playerID, byte[] audioData, int size, double pts) {
            rwlAudio.lock();

            if (mbStop) {
                rwlAudio.unlock();
                return;
            }
            mbOnAudioDataUsed = true;
            setTimeStamp((long) pts / 1000, AUDIO);

            // Same pacing as video. Example: delay -200 drops the frame and counts it as skipped;
            // delay -100 renders it at once; delay 300 sleeps 300 ms first.
            long currentAudioTimeStampTmp = (long) pts / 1000 - mBaseTimeStamp;
            long currentSystemTimeStampTmp = System.currentTimeMillis() - mBaseSystemTime;
            long delay = currentAudioTimeStampTmp - currentSystemTimeStampTmp;
            //落后超过150ms的音频帧直接丢弃并计入跳帧数
            if (delay > -150) {
                if (delay > 0) {
                    try {
                        if (delay > 1000) {
                            Thread.sleep(1000);
                        } else {
                            Thread.sleep(delay);
                        }
                    } catch (InterruptedException e) {
                        LogUtil.sharedInstance().LOG_I(TAG, "mAudioRunnable", "InterruptedException " + e.toString());
                    }
                }

                if (mListener != null && !mbStop) {
                    mListener.onRenderPCM(audioData, (long) pts);
                }
                // Both rendered and dropped frames add to the total that getAudioSkipRate divides
                // by.
                audioSkipLock.lock();
                mAudioTotalCount++;
                audioSkipLock.unlock();
            } else {
                audioSkipLock.lock();
                mAudioSkipCount++;
                mAudioTotalCount++;
                audioSkipLock.unlock();
            }

            mbOnAudioDataUsed = false;
            rwlAudio.unlock();
        }

        /**
         * Subtitle data is ignored.
         */
        public void onSubtitleData(int playerID, byte[] subData, int length) {
        }

        public void onEvent(int playerID, int event, int param1, int param2) {
            // start also holds this lock around OpenURL, so an OpenURL event waits until
            // mSwDecoderId is stored.
            rwlEvent.lock();

            if (mbStop) {
                rwlEvent.unlock();
                return;
            }

            mbEvent = true;
            // Event 1 carries the OpenURL result in param1, and 0 means success.
            if (event == 1) {
                LogUtil.sharedInstance().LOG_E(TAG, "onEvent()", "Receive event: OpenURL " + param1);
                if (mSwDecoderId != playerID) {
                    LogUtil.sharedInstance().LOG_E(TAG, "onEvent()", "Error: [Not Me]: My:" + mSwDecoderId + ",Other:" + playerID);
                    mbEvent = false;
                    rwlEvent.unlock();
                    return;
                }

                StreamInfo streamInfo = null;
                // A nonzero result goes to the listener unchanged as event 1.
                if (param1 != 0) {
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Error: event OpenURL with param1 = " + param1);
                    if (mListener != null) {
                        mListener.onEvent(event, param1);
                    }
                    mbEvent = false;
                    rwlEvent.unlock();
                    return; // error
                }

                if (param1 == 0) {
                    // The player's AV parameter string is parsed into StreamInfo. If parsing
                    // fails, the listener gets event 1 with -1.
                    String strAVParams = mSwDecoder.GetAVParams(playerID);
                    streamInfo = new StreamInfo();

                    if (!streamInfo.setAVParams(strAVParams)) {
                        LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Error: event OpenURL with setAVParams() failed");
                        if (mListener != null) {
                            mListener.onEvent(event, -1);//自定义错误码
                        }
                        mbEvent = false;
                        rwlEvent.unlock();
                        return; // error
                    }
                }

                // Stride and slice height are taken as width and height, so 1280x720 gives stride
                // 1280 and slice height 720.
                int outWidth = streamInfo.getWidth();
                int outHeight = streamInfo.getHeight();
                int outStride = streamInfo.getWidth(); // todo:considered align coding
                int outSliceHeight = streamInfo.getHeight(); // todo:considered align coding

                int sampleRate = streamInfo.getSamplerate();
                int bitsDepth = streamInfo.getBitspersample();
                int channels = streamInfo.getChannels();
                boolean haveAudio = streamInfo.getHaveaudio();

                // Video format is always reported; audio format only when the stream says it has
                // audio.
                if (mListener != null) {
                    mListener.onVideoFormatChanged(outWidth, outHeight, outStride, outSliceHeight);
                    if (haveAudio) {
                        mListener.onAudioFormatChanged(sampleRate, channels, bitsDepth);
                    }
                }

                // Start on the player is issued only after the listener has the formats and
                // mSwAVsync has the stream info.
                mSwAVsync.setmStreamInfo(streamInfo);

                mSwDecoder.Start(playerID);
            } else if (event == 2) {
                LogUtil.sharedInstance().LOG_E(TAG, "onEvent()", "Receive event: started");
                if (mListener != null) {
                    mListener.onEvent(event, param1);
                }
            } else if (event == 3) {
                LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: stopped");
                // notify requires holding mSwDecoder's monitor; it wakes any thread waiting on
                // that object.
                synchronized (mSwDecoder) {
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "post mSwDecoder.notify");
                    mExit = true;
                    mSwDecoder.notify();
                }

                if (mListener != null) {
                    mListener.onEvent(event, param1);
                }
            } else if (event == 100) {
                // Repeated reports of the same speed are filtered out.
                if (mListener != null && mLastSpeed != param1) {
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: speed = " + param1);
                    mLastSpeed = param1;
                    mListener.onEvent(event, param1);
                }
            } else if (event == 1000) {
                if (mListener != null) {
                    LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Receive event: eos");
                    mListener.onEvent(event, param1);
                }
            } else if (event == 2000) {
                if (mListener != null) {
                    mListener.onEvent(event, param1);
                }
            } else {
                LogUtil.sharedInstance().LOG_I(TAG, "onEvent()", "Error: Receive unhandled event = " + event);
            }
            mbEvent = false;
            rwlEvent.unlock();
        }
    }

    /**
     * 解码事件时的回调类,包括事件回报,输入AAC格式音频，输入H264格式视频，获取实际视频的宽高用于渲染等
     */
    private class DecodeControlCallbackImpl implements DecodeController.DecodeControllerListener {

        /**
         * Plane buffers allocated on each video format change. The same arrays go to the listener
         * for every frame and are overwritten by the next split.
         */
        byte[] mYColumn;
        byte[] mUColumn;
        byte[] mVColumn;

        @Override
        public void onEvent(int event, int param) {
            if (mListener != null) {
                mListener.onEvent(event, param);
            }
        }

        /**
         * 收取到视频H264节点后由DeCodeController回调到次
         *
         * @param data    H264类型NALU的buffer
         * @param argDataSize buffer的长度
         * @param isIFrame    是否是I帧
         */
        @Override
        public void onInputH264(byte[] data, int argDataSize, boolean isIFrame) {
            // Only the size and I-frame flag go to the listener, not the bytes. A size that does
            // not match the array length is logged and not forwarded.
            int dataLength = data.length;
            if (dataLength != argDataSize) {
                String err = String.format("Error: H264 data length not matched. dataLength:%d,argLength:%d", dataLength, argDataSize);
                LogUtil.sharedInstance().LOG_E(TAG, "onInputH264()", err);
            } else {
                if (mListener != null) {
                    mListener.onH264Obtained(argDataSize, isIFrame);
                }
            }
        }

        /**
         * 收取到音频的AAC节点后由DeCodeController回调到次
         *
         * @param data    AAC类型节点的buffer
         * @param argDataSize buffer的长度
         */
        @Override
        public void onInputAAC(byte[] data, int argDataSize) {
            int dataLength = data.length;
            if (dataLength != argDataSize) {
                String err = String.format("Error: AAC data length not matched. dataLength:%d,argLength:%d", dataLength, argDataSize);
                LogUtil.sharedInstance().LOG_E(TAG, "onInputAAC()", err);
            } else {
                if (mListener != null) {
                    mListener.onAACObtained(argDataSize);
                }
            }
        }

        /**
         * 硬件解码输出的YUV420数据回调到次后（YUV数据被转换为YUV420平面格式）
         *
         * @param yuvBuffer YUV420类型数据的buffer
         * @param timeStamp buffer的时间戳
         */
        @Override
        public void onOutputYUV420(byte[] yuvBuffer, long timeStamp) {
            // Uses the format last set by onVideoFormatChanged; before that, these fields are 0
            // and the convertor is null.
            int dstWidth = mVOutputWidth;
            int dstHeight = mVOutputHeight;
            int stride = mVOutputStride;
            // 按颜色格式19拆分为Y、U、V三个平面
            boolean isSuc = mHwI420Convertor.deinterleave(yuvBuffer, 19,
                    mYColumn, mUColumn, mVColumn, dstWidth, dstHeight, stride, dstHeight);
            // If the split fails, the frame is dropped and the listener is not called.
            if (!isSuc) {
                LogUtil.sharedInstance().LOG_E(TAG, "onOutputYUV420()", "Error: deinterleave() with color = 19");
                return;
            }

            if (null != mListener) {
                // Source and destination sizes are both the output size, and the length is that of
                // the interleaved input buffer.
                mListener.onRenderYUV(mYColumn, mUColumn, mVColumn, dstWidth, dstHeight, dstWidth, dstHeight,
                        timeStamp, yuvBuffer.length);
            }
        }

        @Override
        public void onOutputPCM16(byte[] outBuffer, long ptsUs) {
            // The audio pts is recorded in the hardware AVSync before the PCM is forwarded.
            mHwAVSync.setmAudioPts(ptsUs);

            if (null != mListener) {
                mListener.onRenderPCM(outBuffer, ptsUs);
            }
        }

        @Override
        public void onVideoFormatChanged(int outWidth, int outHeight, int outStride, int outSliceHeight, int outFrameRate) {

            // Logs each field as old->new before the fields are replaced.
            String info1 = String.format("Video: { w:%d->%d,h:%d->%d,s:%d->%d,sh:%d->%d,fr:%d->%d }",
                    mVOutputWidth, outWidth,
                    mVOutputHeight, outHeight,
                    mVOutputStride, outStride,
                    mVOutputSliceHeight, outSliceHeight,
                    mVOutputFrameRate, outFrameRate);
            LogUtil.sharedInstance().LOG_I(TAG, "onVideoFormatChanged()", info1);
            //TODO 格式真正影响到时应处理格式切换时的情况

            mVOutputWidth = outWidth;
            mVOutputHeight = outHeight;
            mVOutputStride = outStride;
            mVOutputSliceHeight = outSliceHeight;
            mVOutputFrameRate = outFrameRate;

            // setupYuvArray only fills null arrays, so releasing first makes the buffers match the
            // new size. Example: stride 1280, slice 720 give Y 921600 bytes and U and V 230400
            // each.
            releaseYuvArray();
            setupYuvArray(outStride, outSliceHeight);
            // The convertor is rebuilt for each format, since the first one may still be 0x0.
            // stop() clears it.
            mHwI420Convertor = new I420Convertor(mVOutputStride, mVOutputSliceHeight);
            //设置AVSync
            setupAVSync(outWidth, outHeight, outFrameRate, mAOutputChannels, mAOutputSampleRate, mAOutputBitsPerSample);
            if (null != mListener) {
                mListener.onVideoFormatChanged(outWidth, outHeight, outStride, outSliceHeight);
            }
        }

        @Override
        public void onAudioFormatChanged(int outSampleRate, int outChannelCount, int outBitsPerSample) {
            String info1 = String.format("Audio: { fs:%d->%d,ch:%d->%d,bits:%d->%d }",
                    mAOutputSampleRate, outSampleRate,
                    mAOutputChannels, outChannelCount,
                    mAOutputBitsPerSample, outBitsPerSample);
            LogUtil.sharedInstance().LOG_I(TAG, "onAudioFormatChanged()", info1);

            mAOutputChannels = outChannelCount;
            mAOutputBitsPerSample = outBitsPerSample;
            mAOutputSampleRate = outSampleRate;

            if (null != mListener) {
                mListener.onAudioFormatChanged(outSampleRate, outChannelCount, outBitsPerSample);
            }
        }

        /**
         * Sizes fit 4:2:0 planes: each chroma plane is a quarter of the luma plane. It always
         * returns true.
         */
        private final boolean setupYuvArray(int stride, int sliceHeight) {
            if (null == mYColumn) {
                mYColumn = new byte[stride * sliceHeight];
            }
            if (null == mUColumn) {
                mUColumn = new byte[stride * sliceHeight / 4];
            }
            if (null == mVColumn) {
                mVColumn = new byte[stride * sliceHeight / 4];
            }

            return true;
        }

        private void releaseYuvArray() {
            mYColumn = null;
            mUColumn = null;
            mVColumn = null;
        }

        /**
         * Builds a parameter string with fixed live, start and has-audio/video flags plus the
         * given format, and lets StreamInfo parse it. Only a JSONException gives false; the result
         * of setAVParams is not checked.
         */
        private boolean setupAVSync(int width, int height, int framerate, int channels, int samplerate, int bitspersample) {
            try {
                JSONObject json = new JSONObject();
                json.put("islive", 1);
                json.put("duration", 0);
                json.put("start", 1);
                json.put("havevideo", 1);
                json.put("haveaudio", 1);
                json.put("width", width);
                json.put("height", height);
                json.put("framerate", framerate);
                json.put("channels", channels);
                json.put("bitspersample", bitspersample);
                json.put("samplerate", samplerate);

                //设置AVSync
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.setAVParams(json.toString());
                mHwAVSync.setmStreamInfo(streamInfo);

            } catch (JSONException e) {
                LogUtil.sharedInstance().LOG_E(TAG, "setupAVSync()", "Error: " + e.getMessage());
                return false;
            }

            return true;
        }
    }


    /**
     * Written by the audio callback and read and reset by getAudioSkipRate and start, always under
     * audioSkipLock.
     */
    private int mAudioSkipCount = 0;
    private int mAudioTotalCount = 0;
    private Lock audioSkipLock = new ReentrantLock();

    /**
     * Integer percent of audio frames dropped since the last call or start; example: 3 skipped of
     * 40 gives 300/40 = 7. It returns 0 when nothing was counted, and each call resets both
     * counters.
     */
    public synchronized int getAudioSkipRate() {
        int rate = 0;
        audioSkipLock.lock();
        if (mAudioTotalCount != 0) {
            rate = mAudioSkipCount * 100 / mAudioTotalCount;
        }
        mAudioSkipCount = 0;
        mAudioTotalCount = 0;
        audioSkipLock.unlock();
        return rate;
    }

    /**
     * 校对基础时间戳与系统时间戳，如果timeStamp顺序出错则进行重新校对
     *
     * @param timeStamp 时间戳（ms）
     * @param type      VIDEO 或 AUDIO
     */
    private void setTimeStamp(long timeStamp, int type) {
        // The base is shared by video and audio and set by whichever frame comes first. Video and
        // audio callbacks both call this, each holding only its own lock.
        if (0 == mBaseTimeStamp) {
            mBaseTimeStamp = timeStamp;
        }
        if (0 == mBaseSystemTime) {
            mBaseSystemTime = System.currentTimeMillis();
        }

        if (type == VIDEO) {
            //timestamp error, reset!
            if (timeStamp < mPreVideoTimeStamp) {
                LogUtil.sharedInstance().LOG_I(TAG, "setTimeStamp", "error: video timestamp out of order ");
                mBaseTimeStamp = timeStamp;
                mBaseSystemTime = System.currentTimeMillis();
            }
            mPreVideoTimeStamp = timeStamp;
        }

        if (type == AUDIO) {
            //timestamp error, reset!
            if (timeStamp < mPreAudioTimeStamp) {
                LogUtil.sharedInstance().LOG_I(TAG, "setTimeStamp", "error: audio timestamp out of order ");
                mBaseTimeStamp = timeStamp;
                mBaseSystemTime = System.currentTimeMillis();
            }
            mPreAudioTimeStamp = timeStamp;
        }
    }

    /**
     * Pause and resume act only on the hardware decoder; in software mode they do nothing.
     */
    public synchronized void pause() {
        if (mIsHardDecode && null != mHwDecoder) {
            mHwDecoder.pause();
        }
    }

    public synchronized void resume() {
        if (mIsHardDecode && null != mHwDecoder) {
            mHwDecoder.resume();
        }
    }

}
