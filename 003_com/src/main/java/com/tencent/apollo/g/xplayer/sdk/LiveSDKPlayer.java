/*
 * Embeds a live-stream player in a layout. It owns an OpenGL ES 2 surface with a VideoRender, a
 * UnifyDecoder and an AudioPlay, and routes the decoder's callbacks to them. onStart opens a URL
 * through the decoder, starts a 500 ms timer and sends a start report. Each decoded YUV frame is
 * timed for gaps, fps and bitrate and then copied to the renderer, and each PCM buffer goes to the
 * audio player. The timer turns the time since the last frame into buffering or playing notices
 * and, on every eleventh tick, sends a statistics report. Two values steer all this:
 * mLivSDKPlayerState, which the timer and error events change under mStateLock, and LivSDKState,
 * which onResume, onPause, onStart and onStop set.
 */
package com.tencent.apollo.g.xplayer.sdk;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.apollo.g.xplayer.dec.UnifyDecoder;
import com.tencent.apollo.g.xplayer.render.AudioPlay;
import com.tencent.apollo.g.xplayer.render.GLSemaphore;
import com.tencent.apollo.g.xplayer.render.VideoRender;
import com.tencent.apollo.g.xplayer.ui.AspectFrameLayout;
import com.tencent.apollo.utils.DataReportJni;
import com.tencent.apollo.utils.LogUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class LiveSDKPlayer extends AspectFrameLayout {
    private static final String TAG = "LiveSDKPlayer";

    /**
     * Event type codes received by the decoder's onEvent callback. The stream error value 1000 is
     * matched there as a literal, together with 999, 1002, 1003 and 2000.
     */
    private static final int PLAYER_EVENT_NOT_USED = 0;
    private static final int PLAYER_EVENT_OPENURL = 1;
    private static final int PLAYER_EVENT_START = 2;
    private static final int PLAYER_EVENT_STOP = 3;
    private static final int PLAYER_EVENT_STREAM_ERROR = 1000;
    private static final int PLAYER_EVENT_ON_SPEED = 100;
    private Context mContext;
    private LiveSDKListener.OnInfoListener mOnInfoListener;
    private LiveSDKListener.OnActionListener onActionListener;
    private LiveSDKListener.OnErrorListener onErrorListener;
    private LiveSDKListener.OnVideoListener onVideoListener;
    private LiveSDKListener.OnSpeeDListener mOnSpeeDListener;
    // milliseconds without a rendered frame before buffering is reported
    private static int  DATA_CHECK_FRAME = 1000;
    private boolean mAudioTrackInited = false;
    /**
     * Holds the boolean returned by the last AudioPlay.start() in onAudioFormatChanged. onStop
     * uses it to decide whether the audio player needs stopping.
     */
    private boolean mAudioPlayStarted = false;
    private GLSurfaceView mVideoView = null;
    private VideoRender mRenderer = null;
    /**
     * One-permit semaphore that init gives to the renderer. onRenderYUV must acquire it before
     * copying a frame in, or it drops the frame.
     */
    private GLSemaphore mBufFreeSem = null;
    private UnifyDecoder mDecoder = new UnifyDecoder();
    private AudioPlay mAudioPlayer = new AudioPlay();
    private boolean mUseHwDecode = false;
    /**
     * Decoder session ID, or -1 when there is none. It is read and written only through
     * getPlayerID and setPlayerID, which hold mSyncPlayer.
     */
    private int mPlayerID = -1;
    /**
     * Guards against repeated calls: onStart sets it, onStop clears it, and onDestry forces it
     * true to get a full teardown.
     */
    private boolean mPlayerStarted = false;
    private Object mSyncPlayer = new Object();
    /**
     * Held by the timer task and by the error branches of onEvent, so a state check and its
     * matching onInfo call plus state change happen as one step.
     */
    private final Object mStateLock = new Object();
    private boolean mIsAudioFirst = true;
    private boolean mIsVide0First = true;
    private int speedTimes = 0;
    private long subSpeed = 0;
    private long speedSum = 0;
    /**
     * Stamped by initReportArgs at each start. onStop reports the current time minus this value as
     * LASTTIME.
     */
    private long mStartPlayTime;
    private String mOpenID = "";
    private String mRoomID = "";
    private String mAPPID = "";
    private String mDeviceType = "android";
    /**
     * ffpsnum, subffTime and subSpeed collect a 10-frame window in onRenderYUV. iffps and
     * lspeedSum hold the last window's fps and Kbps until the timer report sets them to zero.
     */
    private int ffpsnum = 0;
    private int iffps = 0;
    /**
     * Countdown of timer ticks to the next statistics report. It starts at 10 and is reset to 10
     * after each report, so a report goes out on every eleventh 500 ms tick, about every 5.5 s.
     * initReportArgs does not touch it, so the count carries across sessions.
     */
    private int itimereportnum = 10;
    private long subffTime;
    private long lspeedSum=0;

    /**
     * Gap counts and maxima in ms for one report period: the network pair comes from event 2000,
     * the display pair from onRenderYUV. Each pair has its own lock because the timer thread sets
     * them back to zero.
     */
    private int mNetworkIntervalLargerThan200Count = 0;
    private int mNetworkIntervalLargerThan200Max = 0;
    private int mDisplayIntervalLargerThan200Count = 0;
    private int mDisplayIntervalLargerThan200Max = 0;
    private Timer mTimer = null;
    /**
     * Wall-clock time of the last rendered frame, 0 until the first frame. The timer compares it
     * against DATA_CHECK_FRAME, and onRenderYUV uses it to measure the gap to the next frame.
     */
    private long mDataUpdateTime = 0;

    public boolean mIsLand = true;
    /**
     * 1 is set at start and when frames stop arriving, 2 when frames flow, and 3 after an open or
     * stream error event. At 3 the timer skips its checks and its report, and onStart may replace
     * the session.
     */
    public int mLivSDKPlayerState = 1;
    public boolean mIsFull = false;
    public boolean mIsAudioPlay = true;
    private ReentrantLock videoNetworkLock = new ReentrantLock();
    private ReentrantLock videoDisplayLock = new ReentrantLock();
    /**
     * Time of the previous frame, used for display-gap stats. A value of 0 makes the next frame
     * only set the baseline.
     */
    private long mVideoLastFrameTime = 0;
    private LiveSdkVersion mLiveSdkVersion = new LiveSdkVersion();
    private String mVersion = "";

    /**
     * Both constructors build the GL view and renderer at once, so both exist before any stream is
     * opened.
     */
    public LiveSDKPlayer(Context context) {
        super(context);
        mContext = context;
        initViews();
    }
    public LiveSDKPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public void setOnInfoListener(LiveSDKListener.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnActionListener(LiveSDKListener.OnActionListener listener) {
        onActionListener = listener;
    }

    public void setOnVideoListener(LiveSDKListener.OnVideoListener listener) {
        onVideoListener = listener;
    }

    public void setOnErrorListener(LiveSDKListener.OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnSpeeDListener(LiveSDKListener.OnSpeeDListener listener) {
        this.mOnSpeeDListener = listener;
    }

    /**
     * Read only when onStart calls mDecoder.setup, so a change takes effect at the next start.
     */
    public void setHardDecode(boolean bHardDecode) {
        mUseHwDecode = bHardDecode;
    }

    /**
     * Passed to the renderer with each frame in onRenderYUV, so a change applies from the next
     * frame.
     */
    public void setFull(boolean bFull) {
        mIsFull = bFull;
    }

    /**
     * Checked for each PCM buffer. When false, the audio is replaced with zeros rather than
     * withheld.
     */
    public void setAudioPlay(boolean bPlay) {
        mIsAudioPlay = bPlay;
    }

    /**
     * Sets only the open ID; the app ID and room ID keep their earlier values.
     */
    public void setUserInfo(String openID){
        mOpenID = openID;
        LogUtil.sharedInstance().LOG_I(TAG,"setUserInfo","set openID");
    }

    /**
     * These values go into every start, periodic and stop report. Call this before onStart if the
     * start report should carry them.
     */
    public void setReportInfo(String appID,String roomID,String openID){
        mOpenID = openID;
        mAPPID = appID;
        mRoomID = roomID;
        LogUtil.sharedInstance().LOG_I(TAG,"setUserInfo","set appID -- roomID -- openID");
    }

    private void initViews() {
        mVideoView = new GLSurfaceView(mContext);
        init();
        addView(mVideoView);
    }

    private void init() {
        // GLSurfaceView requires setEGLContextClientVersion to run before setRenderer. Any
        // exception here is only printed, which can leave mRenderer or mBufFreeSem null for later
        // calls.
        try {
            // Set up the GLSurfaceView:
            mVideoView.setEGLContextClientVersion(2);

            // Set up the renderer.
            mRenderer = new VideoRender();

            mBufFreeSem = new GLSemaphore(1);
            mRenderer.setSemaphore(mBufFreeSem);

            mVideoView.setRenderer(mRenderer);
            // RENDERMODE_WHEN_DIRTY draws only when onRenderYUV calls requestRender, so the
            // drawing rate follows the decoder's frame rate.
            mVideoView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

            // Both Z-order calls are made before initViews adds the view, as SurfaceView needs
            // them set before its window is attached.
            mVideoView.setZOrderOnTop(true);
            mVideoView.setZOrderMediaOverlay(true);

            mVersion = mLiveSdkVersion.getGvideoVersion();
            LogUtil.sharedInstance().LOG_I(TAG,"LiveSDKPlayer", "get gvideoverison " + mVersion);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Setting LivSDKState to 2 re-enables the timer's buffering and playing notices. The decoder
     * is resumed only while a session ID is held.
     */
    public void onResume() {
        LivSDKState.setState(2);
        if(getPlayerID() != -1){
            mDecoder.resume();
        }
    }

    /**
     * Setting state 3 here also makes a later onStop skip its teardown; onDestry ends it.
     */
    public void onPause() {
        // The decoder is paused only while a session ID is held. LivSDKState 3 also stops the
        // timer's notices.
        LivSDKState.setState(3);
        if(getPlayerID() != -1){
            mDecoder.pause();
        }
    }

    private int getPlayerID() {
        int playerID;
        synchronized (mSyncPlayer) {
            playerID = this.mPlayerID == -1 ? -1 : this.mPlayerID;
        }
        return playerID;
    }

    private void setPlayerID(int playerID) {
        synchronized (mSyncPlayer) {
            this.mPlayerID = playerID;
        }
    }

    /**
     * Starts playing the given stream.
     *
     * @param strUrl    stream url
     */
    public void onStart(String strUrl) {
        LogUtil.sharedInstance().LOG_I(TAG, "onStart()", "...");

        if(mPlayerStarted) {
            LogUtil.sharedInstance().LOG_I(TAG, "onStart()", "...Ignored. Already started.");
            return;
        }
        // Set even if the open below fails, so after a failed start onStop must run before another
        // onStart is accepted.
        mPlayerStarted = true;

        int playerID = getPlayerID();// try to get player id
        LogUtil.sharedInstance().LOG_I(TAG, "onStart()", "playerID = " + playerID);
        // A player ID still held here means an earlier session was not torn down, for example
        // onStop ran while LivSDKState was 3. Only error state 3 lets a new URL replace it. onStop
        // passes its own guard here because mPlayerStarted is already true, and clears it, so it
        // is set again for the new URL.
        if (playerID >= 0) {
            if (mLivSDKPlayerState != 3)
            {
                LogUtil.sharedInstance().LOG_E(TAG, "onStart()", "Error: player state = " + mLivSDKPlayerState);
                return;
            } else {
                LogUtil.sharedInstance().LOG_E(TAG, "onStart()", "Error: player state: flv error");
                // stop old url
                onStop();
                mPlayerStarted = true;
                mLivSDKPlayerState = 1;
            }
        }

        // Starting at 1 means a tick that finds no fresh frame sends no notice, since the state is
        // already 1. The first frame then moves the state to 2.
        mLivSDKPlayerState = 1;

        // The timer starts before the decoder opens, so its ticks cover the open. It runs on the
        // Timer's own thread.
        startTimer();
        //try to open new url
        mDecoder.setup(strUrl, mUnifyDecoderListener, mUseHwDecode);
        playerID = mDecoder.start();
        // Resets the session counters and stamps mStartPlayTime, which the STAHEART field below
        // and the stop report's LASTTIME both use.
        initReportArgs();
        DataReportJni.StartHeartReport();
        DataReportJni.SetReportDataString("OPENID",mOpenID);
        DataReportJni.SetReportDataString("APPID",mAPPID);
        DataReportJni.SetReportDataString("ROOMID",mRoomID);
        DataReportJni.SetReportDataString("VERSION",mVersion);
        DataReportJni.SetReportDataString("DeviceType",mDeviceType);
        DataReportJni.SetReportDataString("STAHEART",mStartPlayTime + "");
        // First argument 1 marks the start report; the periodic report uses 2 and onStop uses 3,
        // all with 1002. This report is sent whether or not the open succeeded.
        DataReportJni.ReportData(1, 1002);

        // On failure the ID stays -1 and LivSDKState is not set to 2, while the timer and the
        // heart report keep running until onStop.
        if (playerID < 0) {
            LogUtil.sharedInstance().LOG_E(TAG, "onStart()", "Error: Open url failed: " + strUrl);
            if(this.onErrorListener != null)
                onErrorListener.error(0);
        } else {
            LivSDKState.setState(2);
            setPlayerID(playerID);
            LogUtil.sharedInstance().LOG_I(TAG, "onStart()", "...OK");
        }
    }

    public void onDestry() {
        // A stop while paused kept the session and its player ID; its teardown runs here.
        if(mPlayerStarted || getPlayerID() != -1) {
            // Forcing the flag and setting LivSDKState to 2 make onStop take its full teardown
            // path even after onPause. Afterwards the decoder, view and context are null, so this
            // must be the last call made on the instance.
            mPlayerStarted = true;
            LivSDKState.setState(2);
            onStop();
        }
        if (mRenderer != null) {
            mRenderer = null;
        }
        if (mVideoView != null) {
            // Pausing the GL view stops its rendering thread before the view is removed from the
            // layout.
            mVideoView.onPause();

            mVideoView.destroyDrawingCache();
            removeAllViews();
            if (mVideoView.getParent() != null)
            {
                ViewGroup p = (ViewGroup)mVideoView.getParent();
                p.removeView(mVideoView);
            }
            mVideoView = null;
        }
        // stopTimer ignores a null timer, so calling it again here has no effect when onStop has
        // already cancelled the timer.
        stopTimer();
        if (mDecoder != null) {
            mDecoder = null;
        }
        destroyDrawingCache();
        mContext = null;
    }

    /**
     * Resets only these per-session values. The 10-frame window, iffps, lspeedSum, itimereportnum
     * and mDataUpdateTime carry over, so a new session's first window includes the gap since the
     * previous session's last frame.
     */
    private void initReportArgs(){
        mIsAudioFirst = true;
        mIsVide0First = true;
        mStartPlayTime = System.currentTimeMillis();
        speedTimes = 0;
        speedSum = 0;
        mVideoLastFrameTime = 0;
        mDisplayIntervalLargerThan200Max = 0;
        mDisplayIntervalLargerThan200Count =0;
        mNetworkIntervalLargerThan200Count = 0;
        mNetworkIntervalLargerThan200Max = 0;
    }

    /**
     * Stops playback and reports the session.
     */
    public void onStop() {
        try {
            LogUtil.sharedInstance().LOG_I(TAG, "onStop()", "...");
            if(!mPlayerStarted) {
                LogUtil.sharedInstance().LOG_I(TAG, "onStop()", "...Ignored. Already stopped.");
                return;
            }
            mPlayerStarted = false;

            // When LivSDKState is already 3, for example after onPause, only mPlayerStarted is
            // cleared. The timer and decoder keep running and the player ID is kept until onDestry.
            if (LivSDKState.getState() == 3) {
                LogUtil.sharedInstance().LOG_I(TAG, "onStop()", "Ignored.");
            } else {
                // Setting state 3 first ends the timer's notices, which require LivSDKState 2,
                // even before the timer itself is cancelled.
                LivSDKState.setState(3);
                stopTimer();

                mDecoder.stop();
                // Clearing the ID lets the next onStart open a URL without the error-state check.
                setPlayerID(-1);

                if(mAudioPlayer != null && mAudioPlayStarted)
                {
                    LogUtil.sharedInstance().LOG_I(TAG, "onStop()", "Stop audioPlayer...");
                    mAudioPlayer.stop();
                    mAudioPlayStarted = false;
                    LogUtil.sharedInstance().LOG_I(TAG, "onStop()", "Stop audioPlayer...OK.");
                }

                // Both flags are cleared even when this method did not stop the player, so the
                // next onAudioFormatChanged starts it again.
                mAudioTrackInited = false;
                mAudioPlayStarted = false;

                DataReportJni.StopHeartReport();
                DataReportJni.SetReportDataString("OPENID",mOpenID);
                DataReportJni.SetReportDataString("APPID",mAPPID);
                DataReportJni.SetReportDataString("ROOMID",mRoomID);
                DataReportJni.SetReportDataString("VERSION",mVersion);
                DataReportJni.SetReportDataString("DeviceType",mDeviceType);
                DataReportJni.SetReportDataString("ENDTIME",System.currentTimeMillis() + "");
                // LASTTIME is the session length in ms: a start at 1000 and a stop at 61000 give
                // 60000.
                long lastTime = (System.currentTimeMillis() - mStartPlayTime);
                DataReportJni.SetReportDataString("LASTTIME",lastTime + "");
                DataReportJni.ReportData(3, 1002);

                LogUtil.sharedInstance().LOG_I(TAG, "onStop()", "...OK");
            }
        }catch (Exception e){
            // An exception in any step above is logged and swallowed, and the steps after it are
            // skipped.
            LogUtil.sharedInstance().LOG_I(TAG, "onStop()", "Error: " + e.getMessage());
        }
    }

    private void startTimer() {
        // A timer kept by a stop that skipped its teardown is cancelled, not left running.
        stopTimer();
        mTimer = new Timer();
        // Runs at once and then every 500 ms on the Timer thread, so onInfo and the reports are
        // called from that thread, not the UI thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With an info listener set, state 3 makes run() return here, which also skips the
                // countdown and report below. Without a listener these checks are skipped and
                // reporting goes on.
                if(mOnInfoListener != null) {
                    synchronized (mStateLock) {
                    if (mLivSDKPlayerState == 3) {
                        return;
                    } else {
                        // Example: a last frame 1500 ms ago exceeds DATA_CHECK_FRAME, so state 2
                        // becomes 1 with onInfo(1); a frame 300 ms ago moves state 1 back to 2
                        // with onInfo(2). Each notice is sent once per change, and only while
                        // LivSDKState is 2.
                        if (System.currentTimeMillis() - mDataUpdateTime > DATA_CHECK_FRAME) {
                            if (mLivSDKPlayerState != 1 &&
                                    LivSDKState.getState() == 2) {
                                mOnInfoListener.onInfo(1, "");
                                mLivSDKPlayerState = 1;
                            }
                        } else {
                            if (mLivSDKPlayerState != 2 &&
                                    LivSDKState.getState() == 2) {
                                mOnInfoListener.onInfo(2, "");
                                mLivSDKPlayerState = 2;
                            }
                        }
                    }
                    }

                }
                itimereportnum--;
                if(itimereportnum < 0) {
                    DataReportJni.SetReportDataString("OPENID",mOpenID);
                    DataReportJni.SetReportDataString("APPID",mAPPID);
                    DataReportJni.SetReportDataString("ROOMID",mRoomID);
                    DataReportJni.SetReportDataString("VERSION",mVersion);
                    DataReportJni.SetReportDataString("DeviceType",mDeviceType);
                    DataReportJni.SetReportDataString("FPS",iffps + "");
                    DataReportJni.SetReportDataString("VBR(Kbps)",lspeedSum + "");
                    DataReportJni.SetReportDataString("NetWorkIntervalCount",mNetworkIntervalLargerThan200Count + "");
                    DataReportJni.SetReportDataString("NetWorkIntervalMax",mNetworkIntervalLargerThan200Max + "");
                    DataReportJni.SetReportDataString("DisplayIntervalCount",mDisplayIntervalLargerThan200Count + "");
                    DataReportJni.SetReportDataString("DisplayIntervalMax",mDisplayIntervalLargerThan200Max + "");
                    int rate = mDecoder.getAudioSkipRate();
                    DataReportJni.SetReportDataString("AudioSkipRate",rate+ "");
                    LogUtil.sharedInstance().LOG_I(TAG,"report()","data: " + mNetworkIntervalLargerThan200Count +
                            " " + mNetworkIntervalLargerThan200Max + " " +
                            mDisplayIntervalLargerThan200Count + " " + mDisplayIntervalLargerThan200Max +
                            " " + rate + " " + lspeedSum);
                    // After this report, fps and bitrate read 0 until the next 10-frame window
                    // completes. The gap counters are cleared under their locks because
                    // onRenderYUV and onEvent also update them.
                    DataReportJni.ReportData(2, 1002);
                    itimereportnum = 10;
                    iffps = 0;
                    lspeedSum = 0;
                    videoNetworkLock.lock();
                    mNetworkIntervalLargerThan200Count = 0;
                    mNetworkIntervalLargerThan200Max = 0;
                    videoNetworkLock.unlock();

                    videoDisplayLock.lock();
                    mDisplayIntervalLargerThan200Count =0;
                    mDisplayIntervalLargerThan200Max = 0;
                    videoDisplayLock.unlock();

                }
            }
        },0,500);
    }

    /**
     * cancel lets any task already running finish and then ends the timer thread, and purge drops
     * the cancelled tasks. Nulling the field makes repeated calls do nothing.
     */
    private void stopTimer() {
        try {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer.purge();
                mTimer = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook that onEvent calls on PLAYER_EVENT_START, after OnActionListener, with the same
     * code. A subclass can override it.
     */
    public void onPlayerStart(int result) {
    }

    public void onPlayerStop(int result) {
    }

    public void setSize(int width, int height) {
        // The cast holds because initViews added the view to this FrameLayout, which gives it
        // FrameLayout params. The fields are changed in place and set back on the view, which
        // requests a layout pass.
        FrameLayout.LayoutParams frameLayout = (FrameLayout.LayoutParams) mVideoView.getLayoutParams();
        frameLayout.width = width;
        frameLayout.height = height;
        mVideoView.setLayoutParams(frameLayout);
    }

    /**
     * Unify decoder listener
     */
    UnifyDecoder.UnifyDecoderListener mUnifyDecoderListener = new UnifyDecoder.UnifyDecoderListener() {
        private static final String TAG = "UnifyDecoderListener";

        /**
         * Call when video format info known or updated
         *
         * @param newWidth   new width
         * @param newHeight  new height
         * @param newStride  new stride
         * @param sliceH     slice height
         */
        @Override
        public void onVideoFormatChanged(int newWidth, int newHeight, int newStride, int sliceH) {
            final String funcName = "onVideoFormatChanged()";
            String log = String.format("Video format updated. w:%d, h:%d, s:%d, sh:%d",
                    newWidth, newHeight, newStride, sliceH);
            LogUtil.sharedInstance().LOG_I(TAG, funcName, log);
            // Example: 720x1280 is portrait and notifies the video listener with false. 1280x720,
            // or a square frame, only sets mIsLand to true, and the listener is not told.
            if (newHeight > newWidth) {
                // portrait
                mIsLand = false;
                if (onVideoListener != null)
                    onVideoListener.onInfo(mIsLand);
            } else {
                // landscape
                mIsLand = true;
            }
        }

        /**
         * Call when audio format info known or updated
         *
         * @param sampleRate  audio sample rate
         * @param channelNum  audio channel number
         * @param sampleBits  audio sample bits
         */
        @Override
        public void onAudioFormatChanged(int sampleRate, int channelNum, int sampleBits) {
            final String funcName = "onAudioFormatChanged()";
            // With an unchanged format the player keeps its settings. It is restarted only if
            // AudioPlay reports it stopped or mAudioPlayStarted is false, as after onStop or
            // PLAYER_EVENT_STOP.
            if (mAudioPlayer.getSampleRate() == sampleRate
                    && mAudioPlayer.getChannels() == channelNum
                    && mAudioPlayer.getBitDepth() == sampleBits)
            {
                //Format not updated, try check & start audio player
                String log = String.format("Audio format not update: { fs:%d; ch:%d, bits:%d }",
                        mAudioPlayer.getSampleRate(), mAudioPlayer.getChannels(), mAudioPlayer.getBitDepth());
                LogUtil.sharedInstance().LOG_I(TAG, funcName, log);
                if (!mAudioPlayer.isStarted() || !mAudioPlayStarted) {
                    log = "Audio player restart";
                    LogUtil.sharedInstance().LOG_I(TAG, funcName, log);
                    mAudioPlayStarted = mAudioPlayer.start();
                }
            } else {
                //Audio format updated. Stop/setformat/start
                String log = String.format("Audio format updated: { fs:%d->%d; ch:%d->%d, bits:%d->%d }",
                        mAudioPlayer.getSampleRate(), sampleRate,
                        mAudioPlayer.getChannels(), channelNum,
                        mAudioPlayer.getBitDepth(), sampleBits);
                LogUtil.sharedInstance().LOG_I(TAG, funcName, log);
                // A changed format needs the player stopped before setAudioFormat, then started
                // again. mAudioPlayStarted records whether that start worked.
                if (mAudioPlayer.isStarted()) {
                    mAudioPlayer.stop();
                    mAudioPlayStarted = false;
                }
                log = "Audio player update format and start";
                LogUtil.sharedInstance().LOG_I(TAG, funcName, log);
                mAudioPlayer.setAudioFormat(sampleRate, channelNum, sampleBits);
                mAudioPlayStarted = mAudioPlayer.start();
            }
        }

        /**
         * Call when one yuv frame need rendering
         *
         * @param y          y channel data
         * @param u          u channel data
         * @param v          v channel data
         * @param srcWidth   source width
         * @param srcHeight  source height
         * @param dstWdith   destination width
         * @param dstHeight  destination height
         * @param ptsUs      presentation timestamp in microseconds
         * @param srcLength  this frame length
         */
        @Override
        public void onRenderYUV(byte[] y, byte[] u, byte[] v, int srcWidth, int srcHeight, int dstWdith,
                                int dstHeight, long ptsUs, int srcLength) {
            long currTime = System.currentTimeMillis();
            // The first frame after initReportArgs only sets the baseline. Example: gaps of 40,
            // 250 and 30 ms give a count of 1 and a max of 250. The max keeps the largest gap of
            // any size, not only gaps over 200 ms.
            if (mVideoLastFrameTime == 0) {
                mVideoLastFrameTime = currTime;
            } else {
                long diffTime = (currTime - mVideoLastFrameTime);
                videoDisplayLock.lock();
                if (diffTime > 200) {
                    mDisplayIntervalLargerThan200Count++;
                }
                if (diffTime > mDisplayIntervalLargerThan200Max) {
                    mDisplayIntervalLargerThan200Max = (int) diffTime;
                }
                videoDisplayLock.unlock();
                mVideoLastFrameTime = currTime;
            }

            if(mIsVide0First){
                mIsVide0First = false;
            }
            // Adds the gap since the previous frame to the window. A frame that arrives while
            // mDataUpdateTime is still 0 adds nothing.
            if (mDataUpdateTime != 0) {
                subffTime += System.currentTimeMillis() - mDataUpdateTime;
            }
            ffpsnum++;
            subSpeed  = subSpeed + srcLength * 8;
            // every 10 frames, derive fps and bitrate (Kbps) from the elapsed time
            if(ffpsnum >= 10){
                // Fps and bitrate are derived from the summed gaps between frames. Example: 10
                // frames whose gaps total 400 ms give 1000/(400/10) = 25 fps. If each frame is
                // 5000 bytes, subSpeed is 400000 bits, so 400000*1000/400/1024 = 976 Kbps. Integer
                // division truncates both results; a burst under 10 ms counts as 1 ms per frame.
                iffps = (int)(1000/Math.max(subffTime/10, 1));
                lspeedSum = subSpeed*1000/Math.max(subffTime, 1)/1024;
                ffpsnum = 0;
                subffTime = 0;
                subSpeed = 0;
            }
            // The timer's stale check reads this timestamp, so a frame counts as data flowing even
            // if it is dropped below.
            mDataUpdateTime = System.currentTimeMillis();

            // aquire the buffer lock
            if (mBufFreeSem.sem_acquire(60)) {
                mRenderer.CopyFrame2Render(y, u, v, srcWidth, srcHeight, dstWdith, dstHeight, 0.0F, mIsFull);
                mVideoView.requestRender();
            } else
                LogUtil.sharedInstance().LOG_I(TAG, "onRenderYUV()", "Warning: mBufFreeSem acquire failed, drop this video frame");
        }

        /**
         * Call when one pcm audio data need rendering
         *
         * @param audio    audio raw data
         * @param ptsUs    presentation timestamp in microseconds
         */
        @Override
        public void onRenderPCM(byte[] audio, long ptsUs) {
            if (mIsAudioPlay) {
                if (mIsAudioFirst) {
                    mIsAudioFirst = false;
                }

                int audioSECLength = audio.length;
                mAudioPlayer.pushData(audio, audioSECLength);
            } else {
                int audioSECLength = audio.length;
                // muted: push silence instead
                byte[] audioSECtemp = audio;
                for (int i = 0; i < audioSECtemp.length; i++) {
                    audioSECtemp[i] = 0x00;
                }
                mAudioPlayer.pushData(audioSECtemp, audioSECLength);
            }
        }

        /**
         * Call when one h264 frame is obtained (not used now)
         *
         * @param size       frame size
         * @param keyFrame   is key frame ?
         */
        @Override
        public void onH264Obtained(int size, boolean keyFrame) {
        }

        /**
         * Call when one aac frame is obtained (not used now)
         *
         * @param size      frame size
         */
        @Override
        public void onAACObtained(int size) {
        }

        @Override
        public void onEvent(int eventType, int subEvtCode) {
            switch (eventType) {
                case PLAYER_EVENT_NOT_USED:
                    break;
                case PLAYER_EVENT_OPENURL:
                    // Code 0 goes to the error listener as 0, the same value onStart sends for a
                    // failed open. Any other code sends onInfo(4) and sets state 3, which halts
                    // the timer's checks and lets onStart replace the session.
                    if(subEvtCode == 0){
                        if (onErrorListener != null)
                        onErrorListener.error(0);
                    }else {
                        if (mOnInfoListener != null) {
                            LogUtil.sharedInstance().LOG_I(TAG, "OnInfoListener", "call LiveMsg.PLAYER_INFO_ERROR_OPENURL");
                            synchronized (mStateLock) {
                                mOnInfoListener.onInfo(4, "");
                                mLivSDKPlayerState = 3;
                            }
                        }
                    }
                    break;
                case PLAYER_EVENT_START:
                    if (onActionListener != null) {
                        LogUtil.sharedInstance().LOG_I(TAG, "OnInfoListener", "call LiveMsg.subEvt " + subEvtCode);
                        onActionListener.onPlayerStart(subEvtCode);
                    }
                    onPlayerStart(subEvtCode);
                    break;
                case PLAYER_EVENT_STOP:
                    // Only the audio player is stopped; mAudioPlayStarted stays true. The next
                    // same-format onAudioFormatChanged still restarts the player because it also
                    // checks isStarted.
                    mAudioPlayer.stop();
                    break;
                case PLAYER_EVENT_ON_SPEED:
                    // Speed values reach the listener only while the state is 1, which the timer
                    // sets when frames stop arriving. speedSum and speedTimes start again every 10
                    // events.
                    if (mOnSpeeDListener != null && mLivSDKPlayerState == 1) {
                        mOnSpeeDListener.onSpeed(subEvtCode);
                    }

                    speedSum = speedSum + subEvtCode;
                    speedTimes++;
                    if (speedTimes >= 10) {
                        speedSum = speedSum / 10;
                        if (speedSum > 0) {
                        }
                        speedTimes = 0;
                        speedSum = 0;
                    }
                    break;
                case 999:
                case 1000:
                case 1002:
                case 1003:
                    // These codes, PLAYER_EVENT_STREAM_ERROR among them, send onInfo(3) and set
                    // state 3 under mStateLock, so the timer cannot change the state between the
                    // two steps. With no info listener set, the state is left as it is.
                    if (mOnInfoListener != null) {
                        LogUtil.sharedInstance().LOG_I(TAG, "OnInfoListener", "call LiveMsg.PLAYER_INFO_ERROR_BUFFERING");
                        synchronized (mStateLock) {
                            mOnInfoListener.onInfo(3, "");
                            mLivSDKPlayerState = 3;
                        }
                    }
                    break;
                // network receive interval in milliseconds
                case 2000:
                    // Intervals above 200 ms are counted, and the max keeps the largest interval
                    // of the report period. The timer report sets both back to zero.
                    videoNetworkLock.lock();
                    if (subEvtCode > 200)
                        mNetworkIntervalLargerThan200Count++;
                    if (mNetworkIntervalLargerThan200Max < subEvtCode)
                        mNetworkIntervalLargerThan200Max = subEvtCode;
                    videoNetworkLock.unlock();
                        break;

                default:
                    break;
            }
        }
    };
}
