/*
 * Plays raw PCM through a streaming AudioTrack. setAudioFormat must come before start, which
 * builds the track from the stored rate and channel count. pushData writes samples while playing,
 * and stop flushes and releases the track so that start can build a new one. start, stop and
 * pushData hold mLock, so a write never reaches a track that stop has released.
 */
package com.tencent.apollo.g.xplayer.render;

import android.media.AudioTrack;

import com.tencent.apollo.utils.LogUtil;

public class AudioPlay{
	public static final String TAG = "AudioPlay";
	private AudioTrack mAudioTrack;
	private boolean mPlaying;
	private int mSampleRate;
	private int mChannels;
	private int mBitsDepth;
	private final byte[] mLock = new byte[0];

	/**
	 * 
	 * @param SampleRate 采样率
	 * @param Channel 通道
	 * @param BitsDepth 位深
	 */
	public void setAudioFormat(int SampleRate,int Channel,int BitsDepth)
	{
		mSampleRate = SampleRate;
		mChannels = Channel;
		mBitsDepth = BitsDepth;
	}
	
	public int getSampleRate(){
		return mSampleRate;
	}

	public int getChannels(){
		return mChannels;
	}

	public int getBitDepth(){
		return mBitsDepth;
	}

	public boolean start()
	{
		synchronized(mLock){
			if(mPlaying)
			{
				//已经播放，忽略
				LogUtil.sharedInstance().LOG_I(TAG, "start()", "Ignored");
				return false;
			}
			
			int bufferSizeInBytes = 0;
			int channelConfig = 0;
			// Only a count of 1 gives mono; every other count, including 0, is treated as stereo.
			if(mChannels == 1)channelConfig = android.media.AudioFormat.CHANNEL_CONFIGURATION_MONO;
			else channelConfig = android.media.AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			
			// The minimum buffer for this rate and layout is used. Encoding is fixed at 16-bit PCM
			// whatever bit depth was set.
			bufferSizeInBytes = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, android.media.AudioFormat.ENCODING_PCM_16BIT);
			mAudioTrack = new AudioTrack(android.media.AudioManager.STREAM_MUSIC, mSampleRate,
					channelConfig,
					android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
			
			mAudioTrack.play();

			LogUtil.sharedInstance().LOG_I(TAG, "start()", "AudioTrack start ok.");
			
			mPlaying = true;
			return true;
		}

	}
	
	public void stop()
	{

		synchronized(mLock){
			if(mPlaying)
			{
				mAudioTrack.flush();
				mAudioTrack.stop();
				mAudioTrack.release();
				mAudioTrack = null;
				mPlaying = false;
				LogUtil.sharedInstance().LOG_I(TAG, "stop()", "AudioTrack stop Ok");
			}else
			{
				LogUtil.sharedInstance().LOG_I(TAG, "stop()", "Ignored.");
			}
		}
	}
	
	public boolean isStarted()
	{
		// Read without mLock, so the answer may be stale by the time it is used.
		return mPlaying;
	}
	
	public void pushData(byte[] data, int size)
	{
		synchronized(mLock){
			if(mPlaying)
			{
				// In stream mode, write blocks until the data is queued while holding mLock, so
				// stop waits for the current write.
				mAudioTrack.write(data, 0, size);
			}else{
				LogUtil.sharedInstance().LOG_I(TAG, "pushData()", "Error: Already stopped");
			}
		}

	}
}
