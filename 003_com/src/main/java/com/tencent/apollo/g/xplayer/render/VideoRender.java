/*
 * Draws YUV frames with OpenGL ES on the GLSurfaceView render thread. CopyFrame2Render, called by
 * the producing side, records the three plane arrays and their geometry in a VideoData.
 * onDrawFrame passes them to VideoDraw, which onSurfaceCreated builds once the GL context exists.
 * It then releases one permit on the semaphore set through setSemaphore, so a producer waiting on
 * it knows the frame was consumed. loadShader and checkGlError are static helpers for GL code.
 */
package com.tencent.apollo.g.xplayer.render;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.tencent.apollo.utils.LogUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoRender implements GLSurfaceView.Renderer {
	private static final String TAG = "PlayerCore";
    public VideoRender() {
    	super();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
    	LogUtil.sharedInstance().LOG_I(TAG, "onSurfaceCreated()", "Android.onSurfaceCreated");
    	// Built here because its GL calls need the context this callback runs in.
    	mVideoDraw = new VideoDraw();
    	unused.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
    	unused.glEnable(GLES20.GL_TEXTURE_2D);
    }
    
    private VideoDraw mVideoDraw = null;
    private VideoData mRenderData = null;
	private GLSemaphore mBufFreeSem = null;
	// whether the first drawFrame is logged(in logcat)
	private boolean mDrawFrameLogged = false;

	public void setSemaphore(GLSemaphore bufFreeSem)
	{
		mBufFreeSem = bufFreeSem;
	}
	
    @Override
    public void onDrawFrame(GL10 unused) {
    	// Every exit from onDrawFrame releases one permit when a semaphore is set, including the
    	// no-frame and invalid-frame cases, so a producer waiting on it is not left blocked.
    	if(mRenderData == null) {
    		if(mBufFreeSem != null)
    			mBufFreeSem.sem_realse();
    		return;
    	}
    	
    	if(mRenderData.isValid() == false) {
    		if(mBufFreeSem != null)
    			mBufFreeSem.sem_realse();
    		return;
    	}

    	if(mVideoDraw != null) {
    		if(mDrawFrameLogged == false) {
    			mDrawFrameLogged = true;
    			LogUtil.sharedInstance().LOG_I(TAG, "onDrawFrame()", "Android.onDrawFrame");
    		}
    		
    		// A draw failure is only logged; the permit below is still released.
    		try {
    			mVideoDraw.draw(unused, mRenderData._ydatas, mRenderData._udatas, mRenderData._vdatas,
                     mRenderData._srcWidth, mRenderData._srcHeight, mRenderData._dstWidth, mRenderData._dstHeight, mRenderData._degree, mRenderData._isFull);
    		} catch(Exception e) {
    			LogUtil.sharedInstance().LOG_E(TAG, "onDrawFrame()", "e = " + e.getMessage());
    		}
    	}
    	
    	if(mBufFreeSem != null)
			mBufFreeSem.sem_realse();
    }
    
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
    	// Before onSurfaceCreated there is no VideoDraw, so the size and viewport are skipped.
    	if(mVideoDraw != null) {
    		LogUtil.sharedInstance().LOG_I(TAG, "onSurfaceChanged()", "Android.onSurfaceChanged");
    		mVideoDraw.SetViewWidthAndHeight(width, height);
    		unused.glViewport(0, 0, width, height);
    	}
    }
   
    public static int loadShader(int type, String shaderCode){
	    // Compile status is not checked; the handle is returned even if compilation failed.
	    int shader = GLES20.glCreateShader(type);
	    GLES20.glShaderSource(shader, shaderCode);
	    GLES20.glCompileShader(shader);
	    return shader;
    }
    
    /**
     * Utility method for debugging OpenGL calls. Provide the name of the call
     * just after making it:
     *
     * <pre>
     * mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
     * VideoRender.checkGlError("glGetUniformLocation");</pre>
     *
     * If the operation is not successful, the check throws an error.
     *
     * @param glOperation - Name of the OpenGL call to check.
     */
    public static void checkGlError(String glOperation) {
        int error;
        // The first error read throws, so at most one error is logged per call and later queued
        // errors stay pending.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e(TAG, glOperation + ": glError " + error);
            throw new RuntimeException(glOperation + ": glError " + error);
        }
    }
    public void CopyFrame2Render(byte[] ydatas, byte[] udatas, byte[] vdatas, int srcWidth, int srcHeight, int dstWidth, int dstHeight, float degree, boolean isFull)
    {
    	// Created on first use; after that, the same holder is overwritten for every frame.
    	if(mRenderData == null)
    	{
    		mRenderData = new VideoData();
    	}
    	
    	mRenderData.CopyAllData(ydatas, udatas, vdatas, srcWidth, srcHeight, dstWidth, dstHeight, degree, isFull);
    	//render will be invoke based on RENDERMODE_WHEN_DIRTY
    }
    
    private class VideoData {
		public byte[] _ydatas = null;
		public byte[] _udatas = null;
		public byte[] _vdatas = null;
		public int _dstWidth = 0;
		public int _dstHeight = 0;
		public int _srcWidth = 0;
		public int _srcHeight = 0;
		public float _degree = 0.0f;
		public boolean _isFull = false;

    	public void CopyAllData(byte[] ydatas, byte[] udatas, byte[] vdatas, int srcWidth, int srcHeight, int dstWidth, int dstHeight, float degree, boolean isFull)
    	{

    		// If any plane is null, the whole frame is ignored and the previous one stays.
    		if(ydatas == null || udatas == null || vdatas == null)
				return;

			// Arrays are stored by reference, so the draw uses whatever the caller's buffers hold
			// when onDrawFrame runs.
			_ydatas = ydatas;
			_udatas = udatas;
			_vdatas = vdatas;
			_dstWidth = dstWidth;
			_dstHeight = dstHeight;
			_srcWidth = srcWidth;
			_srcHeight = srcHeight;
			_degree = degree;
			_isFull = isFull;
    	}

		public boolean isValid() {
			// False until the first frame with all three planes arrives.
			return (_ydatas != null && _udatas != null && _vdatas != null);
		}
    }
}
