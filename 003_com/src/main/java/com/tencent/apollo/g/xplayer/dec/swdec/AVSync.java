/*
 * Paces decoded video frames against the audio clock and a wall clock, in microseconds. Another
 * thread reports each played audio timestamp through setmAudioPts. The video side calls
 * setmVideoPts before showing each frame and blocks there until the frame is due, sleeping in 5 ms
 * slices that end early once stop is called. setmStreamInfo resets the clocks for a new stream,
 * and reSync makes the next frames restart timing.
 */
package com.tencent.apollo.g.xplayer.dec.swdec;

import android.util.Log;

import com.tencent.apollo.g.xplayer.render.StreamInfo;

public class AVSync {
	private static final int MAX_WAIT_TIME = 500*1000;
	private static final int NEED_SYNC_TIME = 50*1000;
	private static final String TAG = "PlayerCore_AVSync";

	StreamInfo mStreamInfo;
	boolean _haveAudio = false;
	boolean _haveVideo = false;
	/**
	 * Volatile because another thread writes it while waitAudioStart polls it; -1 means no audio
	 * timestamp yet.
	 */
	volatile long _audioPlayingPts = -1;
	long _videoPlayingPts = -1;
	long _prevVideoRenderTime = -1;
	volatile boolean _stopped = false;
	long _videoFrameInterval = 40*1000;
	boolean _bNeedDropVideo = false;
	protected final Object mSync = new Object();


	public void setmStreamInfo(StreamInfo streamInfo){
		synchronized (mSync) {
			mStreamInfo = streamInfo;
			// A zero frame rate would divide by zero, so the previous interval is kept.
			if (mStreamInfo.getFramerate() != 0) {
				_videoFrameInterval = 1000 * 1000 * 5 / mStreamInfo.getFramerate();
			}
			_haveVideo = mStreamInfo.getHavevideo();

			_prevVideoRenderTime = -1;
			_audioPlayingPts = -1;
			_videoPlayingPts = -1;

			_stopped = false;
		}

	}

	public long setmVideoPts(long videoPTS){
		if (_stopped)
			return 0;

		// The first frame after a start or reSync only sets the reference point and is shown at
		// once.
		if(_videoPlayingPts == -1)
		{
			_videoPlayingPts = videoPTS;
			return 0;
		}


		// 音频和视频同步
		if (_haveAudio)
		{
			if (_audioPlayingPts == -1) {
				waitAudioStart();
			}

			// 两者差距过大，等待较长时间
			long distance = videoPTS - _audioPlayingPts;
			if (distance > NEED_SYNC_TIME)
			{
				waitTimeUS(distance);
			}
			else if (distance < -NEED_SYNC_TIME)
			{
				// When video lags audio by over 50 ms, the frame skips all waiting; -1 tells the
				// caller to drop it only while a reSync is pending.
				if(_bNeedDropVideo) {
					_prevVideoRenderTime = getSystemNowUS();
					_videoPlayingPts = videoPTS;
					return -1;
				}else{
					_prevVideoRenderTime = getSystemNowUS();
					_videoPlayingPts = videoPTS;
					return 0;
				}
			}else{
				if(_bNeedDropVideo)
				{
					_bNeedDropVideo = false;
				}
			}
		}

		// 视频的正常等待
		long now = getSystemNowUS();
		if (_prevVideoRenderTime == -1)
			_prevVideoRenderTime = now;
		long systemInterval = now -  _prevVideoRenderTime ;
		long videoInterval = videoPTS - _videoPlayingPts ;
		// Example: frames 40,000 apart with 15,000 already elapsed since the last render leave a
		// 25,000 wait, about 25 ms.
		long waitTime = videoInterval - systemInterval;
		if (waitTime > 0)
			waitTimeUS(waitTime);



		_prevVideoRenderTime = getSystemNowUS();
		_videoPlayingPts = videoPTS;

		return 0;
	}

	public long setmAudioPts(long audioPTS){
		_haveAudio = true;
		_audioPlayingPts = audioPTS;
		return 0;
	}

	/**
	 * The next video frame is shown unpaced, and later ones wait for a fresh audio timestamp;
	 * lagging frames return -1 until video comes within 50 ms of audio.
	 */
	public void reSync()
	{
		_audioPlayingPts = -1;
		_videoPlayingPts= -1;
		_bNeedDropVideo = true;
	}

	public void stop()
	{
		_stopped = true;
	}

	private void waitAudioStart()
	{

		Log.d(TAG, "Waiting Audio start...");

		while(_audioPlayingPts == -1)
		{
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if(_stopped)
				break;
		}


		Log.d(TAG, "Waiting Audio start Ok.");

	}

	private void waitTimeUS(long timeUS)
	{
		// A 500000 us request gives totalMs 500, slept as one hundred 5 ms slices. Requests under 1000
		// us give 0 and no sleep.
		long totalMs = (timeUS>MAX_WAIT_TIME?MAX_WAIT_TIME:timeUS)/1000;

		while(totalMs > 0)
		{

			long ms = (totalMs>5?5:totalMs);
			if(ms>0) {
				try {
					Thread.sleep(ms);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			totalMs -= ms;

			if(totalMs > 0 &&_stopped)
				break;

		}


	}

	private long getSystemNowUS(){
		// current time in US
		return System.nanoTime()/1000;
	}
}
