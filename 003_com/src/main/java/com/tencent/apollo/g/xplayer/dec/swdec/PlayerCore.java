/*
 * Bridges Java to the GVideo native player library. Init stores the application callback and
 * initializes the native side once. OpenURL hands this object, not the stored callback, to native
 * code, which reports frames, audio and events through the IPlayerCallback methods here; these
 * forward to the stored callback when one is set. Start, pause, resume, Stop and GetAVParams
 * address a stream by the id OpenURL returned. Each wrapper catches UnsatisfiedLinkError and logs
 * it, returning -1 or null where it has a result.
 */
package com.tencent.apollo.g.xplayer.dec.swdec;

import android.util.Log;

import com.tencent.apollo.utils.LogUtil;

public final class PlayerCore implements IPlayerCallback {

    private static final String TAG = "PlayerCore";

    //播放器初始化接口通过此接口注册回调接口
    private IPlayerCallback mCallback = null;
    //表示播放器是否初始化
    private boolean mInitialized = false;

    static {
        // A failed load is only printed, so the class still loads, and each later native call
        // raises UnsatisfiedLinkError, which the wrappers catch.
        try {
            System.loadLibrary("GVideo");
        }catch (UnsatisfiedLinkError e)
        {
            e.printStackTrace();
        }
    }

    public final synchronized void Init(IPlayerCallback oCallback) {
        //判断是否初始化
        if (!mInitialized) {
        	mCallback = oCallback;
            try {
            	nativeinit();
            	//表示播放器init
                mInitialized = true;
            } catch (UnsatisfiedLinkError e) {
            	LogUtil.sharedInstance().LOG_E(TAG, "Init()", "Error: e =  " + e.getMessage());
            }
        }
    }
    
    /**
     * 设置视频url
     * @param url 地址
     * @return  成功返回播放器 ID 失败返回-1
     */
    public final int OpenURL(final String url){
    	LogUtil.sharedInstance().LOG_I(TAG, "OpenURL()", "url =  " + url);
    	// Passing this routes every native callback through the forwarding methods below, so they
    	// use whatever mCallback holds at the time.
    	int ret = -1;
    	try{
    		//调用native OpenURL，接受url为参数
    		ret = nativeOpenURL(this, url);
    	}catch (UnsatisfiedLinkError e) {
    		LogUtil.sharedInstance().LOG_E(TAG, "OpenURL()", "Error: e =  " + e.getMessage());
    	}
    	
    	return ret;
    }
    
    /**
     * 暂停播放
     * @param playerID  需要暂停的连接的id号
     * @return 失败返回-1
     */
    public final int pause(int playerID){
    	LogUtil.sharedInstance().LOG_I(TAG, "pause()", "playerId =  " + playerID);
    	int ret = -1;
    	try{
    		//调用native层的pause方法
    		ret = nativePause(playerID);
    	}catch (UnsatisfiedLinkError e) {
    		LogUtil.sharedInstance().LOG_E(TAG, "pause()", "e =  " + e.getMessage());
    	}
    	
    	return ret;
    }
    
    /**
     * 恢复播放
     * @param playerID  需要恢复的连接的id号
     * @return  失败返回-1
     */
    public final int resume(int playerID){
    	LogUtil.sharedInstance().LOG_I(TAG, "resume()", "playerId =  " + playerID);
    	int ret = -1;
    	try{
    		//调用native层的resume方法
    		ret = nativeResume(playerID);
    	}catch (UnsatisfiedLinkError e) {
    		LogUtil.sharedInstance().LOG_E(TAG, "resume()", "e =  " + e.getMessage());
    	}
    	
    	return ret;
    }

    /**
     * 获取AV参数
     * @param playerID  播放器id号
     * @return  成功返回参数字符串 失败返回null
     */
    public final String GetAVParams(int playerID){
    	String ret = null;
    	try{
    		//调用native层的nativeGetAVParams方法
    		ret = nativeGetAVParams(playerID);
    	}catch (UnsatisfiedLinkError e) {
    		LogUtil.sharedInstance().LOG_E(TAG, "GetAVParams()", "e =  " + e.getMessage());
    	}
    	
    	return ret;
    }



    /**
     * 开始播放
     * @param playerID  需要开始的id号
     */
    public final void Start(int playerID) {
    	LogUtil.sharedInstance().LOG_I(TAG, "Start()", "playerId =  " + playerID);
    	// The native return value is discarded, so a failed start is not reported to the caller.
    	try{
    		//调用native层的start方法
    		nativeStart(playerID);
    	}catch (UnsatisfiedLinkError e) {
    		LogUtil.sharedInstance().LOG_E(TAG, "Start()", "e =  " + e.getMessage());
    	}
    	
    }

    /**
     * 停止播放
     * @param playerID  需要停止的id号
     */
    public final void Stop(int playerID) {
    	LogUtil.sharedInstance().LOG_I(TAG, "Stop()", "playerId =  " + playerID);
    	try{
    		LogUtil.sharedInstance().LOG_I(TAG, "Stop()", "native stopping...");
    		nativeStop(playerID);
    		LogUtil.sharedInstance().LOG_I(TAG, "Stop()", "native stopped.");
    	}catch (UnsatisfiedLinkError e) {
    		LogUtil.sharedInstance().LOG_E(TAG, "Stop()", "e =  " + e.getMessage());
    	}
    }

    @Override
    public synchronized void finalize() {
        // The flag is cleared before the native release, so the release runs at most once per
        // successful Init even when it throws. Being synchronized, it never runs alongside Init.
        if (mInitialized) {
        	LogUtil.sharedInstance().LOG_I(TAG, "finalize()", "");
            try {
            	//表示native层释放
                mInitialized = false;
                nativefinalize();
            } catch (UnsatisfiedLinkError e) {
            	LogUtil.sharedInstance().LOG_E(TAG, "finalize()", "e = " + e.getMessage());
            }
        }
    }
    
    @Override
    public void onVideoData(int playID, byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth, int dstHeight, double ptsus, int degree) {
    	// Frames that arrive before Init, or after Init with a null callback, are dropped.
    	if(mCallback != null)
    		mCallback.onVideoData(playID, ydata, udata, vdata, srcWidth, srcHeight, dstWidth, dstHeight, ptsus, degree);
    }

	@Override
	public void onAudioData(int playID, byte[] data, int length, double ptsus) {
		// Exceptions thrown by the application's audio handler are printed and swallowed here,
		// unlike the video and event paths, where they propagate out of the method.
		try {
			if(mCallback != null)
				mCallback.onAudioData(playID, data, length, ptsus);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	@Override
	public void onSubtitleData(int playID, byte[] data, int length) {
		// Subtitle data is only logged and never forwarded.
		Log.d(TAG, "onSubtitleData........");
	}

	@Override
	public void onEvent(int playID, int eventID, int arg1, int arg2) {
		if(mCallback != null)
			mCallback.onEvent(playID, eventID, arg1, arg2);
	}
	/**
	 * 以下是为了与C++交互，对C++暴露出来的方法，而非java中的方法。java中的方法在上面已写出。
	 *
	 */


	private static native int nativeinit();

	/**
	 * These are static, so the callback passed here is the only instance link native code
	 * receives; the returned id is what the other native calls take.
	 */
	private static native int nativeOpenURL(final IPlayerCallback callback, final String url);

	private static native int nativePause(int playerID);

	private static native int nativeResume(int playerID);

	private static native String nativeGetAVParams(int playerID);

	private static native int nativeStart(int playerID);

	private static native int nativeStop(int playerID);

	private static native void nativefinalize();

}
