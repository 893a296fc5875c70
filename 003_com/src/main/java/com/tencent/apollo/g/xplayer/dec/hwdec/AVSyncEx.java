/*
 * Paces decoded video frames against the audio clock and the stream's frame rate. setmStreamInfo
 * must be called first: it derives the frame interval and resets every pts and timestamp to -1.
 * After that, the audio path reports its playing pts through setmAudioPts and the video path calls
 * setmVideoPts once per frame. The return value of setmVideoPts is -1 when a frame is too late to
 * show and 0 otherwise, and it may block for a short while when video runs ahead. stop makes later
 * video calls return 0 at once and ends the audio-start wait.
 */
package com.tencent.apollo.g.xplayer.dec.hwdec;

import com.tencent.apollo.g.xplayer.render.StreamInfo;
import com.tencent.apollo.utils.AndroidSys;
import com.tencent.apollo.utils.LogUtil;

public class AVSyncEx{
    private final static String TAG = "AVSyncEx";

    /**
     * Both limits are in microseconds: MAX_WAIT_TIME caps any single sleep, and NEED_SYNC_TIME is
     * the audio/video drift that is tolerated before acting.
     */
    final private static long MAX_WAIT_TIME = 2*1000*1000; /* 2s */
    final private static long NEED_SYNC_TIME = 50*1000; /*50ms */

    /* system time of now, in unit of us */
    private long getSystemTickUs(){
        return System.nanoTime()/1000L;
    }

    StreamInfo mStreamInfo;
    long 	_audioPlayingPts;		/*pts of _current_ playing pts in audio, in unit of us*/
    long	_videoPlayingPts;		/*pts of _current_ playing pts in video, in unit of us*/
    long	_videoFrameInterval; 	/*interval of 2 video frame, in unit of us*/
    long	_prevVideoRenderTime; 	/*system time of previous video frame renderred, in unit of us */

    boolean _haveAudio;
    boolean _haveVideo;
    boolean _stopped;

    protected final Object mSync = new Object();

    public void setmStreamInfo(StreamInfo si) {
        synchronized (mSync){
            mStreamInfo = si;
            if (mStreamInfo.getFramerate() != 0) {
                // A frame rate of 0 would divide by zero, so the previous interval is kept in that
                // case. For example, 25 fps gives 1000000 / 25 = 40000 us per frame.
                _videoFrameInterval = 1000000L / mStreamInfo.getFramerate();
            }
            _haveAudio = mStreamInfo.getHaveaudio();
            _haveVideo = mStreamInfo.getHavevideo();
            _prevVideoRenderTime = -1;
            _audioPlayingPts = -1;
            _videoPlayingPts = -1;
            _stopped = false;
        }
    }

    public long setmVideoPts(long pts){
        LogUtil.sharedInstance().LOG_D(TAG, "setmVideoPts()", "videoPts:" + pts/1000 + "(ms)" + "; audioPts:" +_audioPlayingPts/1000 + "(ms)" );
        if (_stopped)
            return 0;

        long sleepTime = 0;

        // The first frame only anchors the video pts and the render clock. It is never delayed or
        // rejected, even when audio has not started.
        if (_videoPlayingPts == -1){
            _videoPlayingPts = pts;
            if (_prevVideoRenderTime == -1){
                _prevVideoRenderTime = getSystemTickUs();
            }
            LogUtil.sharedInstance().LOG_I(TAG, "setmVideoPts()", "Video first frame");
            return 0;
        }

        if(_haveAudio){
            // Until audio reports a pts there is nothing to sync against, so frames pass straight
            // through and _videoPlayingPts is not updated.
            if (_audioPlayingPts == -1){/*audio playing not started yet*/
                return 0;
            }

            // Example: with video pts 1200000 and audio pts 1100000, avDec is 100000, which is
            // more than 50000, so the call sleeps a fixed 50 ms rather than the full gap and then
            // carries on. With video 1000000 and audio 1080000, avDec is -80000, so the call
            // returns -1.
            long avDec = (pts-_audioPlayingPts);
            if (avDec > NEED_SYNC_TIME){
                sleepTime = NEED_SYNC_TIME;
                LogUtil.sharedInstance().LOG_D(TAG, "setmVideoPts()", "Video fast: " + avDec/1000 + "(ms)");
                waitTimeUs(sleepTime);
            }else if (avDec < -NEED_SYNC_TIME){
                LogUtil.sharedInstance().LOG_D(TAG, "setmVideoPts()", "Video late: " + avDec/1000 + "(ms)");
                // A late frame still resets the render clock, so the next frame's interval is
                // measured from this point.
                _prevVideoRenderTime = getSystemTickUs();
                return -1;
            }else if(avDec > 0){
                LogUtil.sharedInstance().LOG_D(TAG, "setmVideoPts()", "Video a little fast: " + avDec/1000 + "(ms)");
            }else{
                LogUtil.sharedInstance().LOG_D(TAG, "setmVideoPts()", "Video a little late: " + avDec/1000 + "(ms)");
            }
        }

        long timeNow = getSystemTickUs();
        if (_prevVideoRenderTime == -1){
            _prevVideoRenderTime = timeNow;
        }

        long timeVideoRenderInterval = timeNow - _prevVideoRenderTime;
        // The gap from the frame interval is only logged. No wait is applied here, so pacing comes
        // only from the audio drift check above.
        long needWaitTime = (_videoFrameInterval - timeVideoRenderInterval);

        if(needWaitTime > 0){
            LogUtil.sharedInstance().LOG_D(TAG, "setmVideoPts()", "Video fast compared to fps: "+ needWaitTime/1000 + "(ms)");
        }else{
            LogUtil.sharedInstance().LOG_D(TAG, "setmVideoPts()", "Video slow compared to fps: "+ (_videoFrameInterval-timeVideoRenderInterval)/1000 + "(ms)");
        }

        _prevVideoRenderTime = getSystemTickUs();
        _videoPlayingPts = pts;

        return 0;
    }

    public long setmAudioPts(long pts){
        LogUtil.sharedInstance().LOG_D(TAG, "setmAudioPts()", "audioPts:" + pts/1000 + "(ms)");

        // The audio pts is written without taking mSync and is read by the video path and by
        // waitAudioStart.
        _audioPlayingPts = pts;
        return 0;
    }

    public void stop(){
        _stopped = true;
    }

    /**
     * Polls every 5 ms until the audio side reports a pts or stop is called. With neither, it
     * loops forever.
     */
    private void waitAudioStart(){
        LogUtil.sharedInstance().LOG_I(TAG, "waitAudioStart()", "Waiting Audio start...");
        while(_audioPlayingPts == -1){ /*wait audio playing started*/
            AndroidSys.sleep(5);
            if ( _stopped)
                break;
        }
        LogUtil.sharedInstance().LOG_I(TAG, "waitAudioStart()", "Waiting Audio start...Ok");
    }

    private void waitTimeUs(long timeUs){
        // For example, a request of 3000000 us is clamped to 2000000 us, then converted to
        // milliseconds for AndroidSys.sleep.
        if ( timeUs > MAX_WAIT_TIME){
            LogUtil.sharedInstance().LOG_I(TAG, "waitTimeUs()", "waitTimeUs:" + timeUs + " which is bigger than MAX_WAIT_TIME:" + MAX_WAIT_TIME);
            timeUs = MAX_WAIT_TIME;
        }

        AndroidSys.sleep(timeUs/1000L);
    }
}
