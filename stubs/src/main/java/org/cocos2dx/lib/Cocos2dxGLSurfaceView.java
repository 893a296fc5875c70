/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView): a plain view that
 * the engine activity places on screen and that remembers the multi-window mode it is told. No rendering.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    private static Cocos2dxGLSurfaceView sInstance = null;
    private boolean mMultiWindowMode = false;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    public void setMultiWindowMode(boolean multiWindowMode) {
        mMultiWindowMode = multiWindowMode;
    }

    public boolean isMultiWindowMode() {
        return mMultiWindowMode;
    }
}
