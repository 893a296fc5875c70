/*
 * Stand-in for the GL thread of the engine's GLSurfaceView (android.opengl.GLSurfaceView.queueEvent), as a
 * Robolectric shadow over Robolectric's own: queued events run on the main looper, as the engine stand-in's
 * runOnGLThread does. No rendering.
 */
package org.prirovio.lib;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLThreadSurfaceView extends ShadowGLSurfaceView {
    @Implementation
    protected void queueEvent(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
