/*
 * Hosts the video renderer in a GLSurfaceView with an OpenGL ES 2.0 context and an RGBA_8888
 * surface, drawn above other views. It renders only on request, so a frame reaches the screen when
 * DrawFrame stores it and asks for a redraw.
 */
package com.tencent.apollo.g.xplayer.render;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class VideoSurfaceView extends GLSurfaceView {

    private final VideoRender mRenderer;

    public VideoSurfaceView(Context context) {
        super(context);
        // Create an OpenGL ES 2.0 context
        try {
            // Must come before setRenderer for the version to take effect.
            setEGLContextClientVersion(2);
        } catch (Exception e) {
        	e.printStackTrace();
        }


        getHolder().setFormat(PixelFormat.RGBA_8888);
        mRenderer = new VideoRender();
        setRenderer(mRenderer);
        // GLSurfaceView accepts a render mode only after setRenderer.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		setZOrderOnTop(true);
		setZOrderMediaOverlay(true);


    }

    public void DrawFrame(byte[] ydatas, byte[] udatas, byte[] vdatas, int srcWidth, int srcHeight, int dstWidth, int dstHeight, float degree, boolean isFull){
    	mRenderer.CopyFrame2Render(ydatas, udatas, vdatas, srcWidth, srcHeight, dstWidth, dstHeight, degree, isFull);
    	requestRender();
    }
}
