/*
 * Holds stream parameters parsed from a JSON string by setAVParams, which other classes such as
 * AVSync read through the getters. Presence and live flags are stored as ints, and the getters
 * turn them into booleans.
 */
package com.tencent.apollo.g.xplayer.render;

import android.util.Log;

import com.tencent.apollo.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamInfo {
	
	private static final String TAG = "PlayerCore";
	private boolean inited = false;
		
	private int islive = 0;
	private long duration = 0;
	private long start = 0;
	
	private int havevideo = 0;
	private int width = 0;
	private int height = 0;
	private int framerate = 0;
	
	private int haveaudio = 0;
	private int channels = 0;
	private int bitspersample = 0;
	private int samplerate = 0;

	/**
	 * 把流的一些基础数据保存到该类中
	 * @param params 参数
	 * @return  获取成功返回true 失败返回false
	 */
	public boolean setAVParams(String params)
	{
		try
		{
			// A JSONException from parsing or from any missing required key ends in false. Fields
			// assigned before the failure keep their new values, and inited is left unchanged.
			JSONObject jsonParser = new JSONObject(params);

			islive = jsonParser.getInt("islive");
			duration = jsonParser.getLong("duration");
			start = jsonParser.getLong("start");

			havevideo = jsonParser.getInt("havevideo");
			haveaudio = jsonParser.getInt("haveaudio");
			// A stream with neither track is rejected before any track details are read, so inited
			// stays as it was.
			if(havevideo == 0 && haveaudio == 0){
				return false;
			}
			
			// Track details are read only for tracks that are present; the absent track's fields
			// keep earlier values, which are 0 on a fresh object.
			if(havevideo != 0){
				width = jsonParser.getInt("width");
				height = jsonParser.getInt("height");
				framerate = jsonParser.getInt("framerate");
			}

			if(haveaudio != 0){
				channels = jsonParser.getInt("channels");
				bitspersample = jsonParser.getInt("bitspersample");
				samplerate = jsonParser.getInt("samplerate");
			}
			
		} catch (JSONException ex) {
			Log.d(TAG, "invalid AV params: " + params);
			return false;
		}
		
		LogUtil.sharedInstance().LOG_I(TAG, "setAVParams()", "Stream params: " + 
					 "islive:" + islive + ","  + "duration:" + duration + "," + "start:" + start);
		
		LogUtil.sharedInstance().LOG_I(TAG, "setAVParams()", "Video params: "+ "[" + width + "x" 
					   + height + "]," + "frame rate:" + framerate); 

		LogUtil.sharedInstance().LOG_I(TAG, "setAVParams()", "Audio params: "+ "sample rate:" + samplerate + "," 
					    + "channels:" + channels + "," + "bits:" + bitspersample); 
		
		inited = true;
		return true;		
	}
	
	public boolean isInited(){
		return inited;
	}
	
	public boolean getIslive(){
		return islive == 1;
	}

	public long getDuration(){
		return duration;
	}

	public long getStart(){
		return start;
	}
	
	public boolean getHavevideo(){
		// True only for exactly 1, while setAVParams reads video details for any non-zero flag: a
		// havevideo of 2 loads width but reports no video.
		return havevideo == 1;
	}

	public int getWidth(){
		return width;
	}
	

	public int getHeight(){
		return height;
	}
	

	public int getFramerate(){
		return framerate;
	}
	
	public boolean getHaveaudio(){
		return haveaudio == 1;
	}

	public int getChannels(){
		return channels;
	}


	public int getBitspersample(){
		return bitspersample;
	}

	public int getSamplerate(){
		return samplerate;
	}

}
