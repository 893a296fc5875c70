/*
 * Stand-in for the device camera's picture taking (android.hardware.Camera.takePicture), as a Robolectric
 * shadow over Robolectric's own camera: the JPEG callback, posted to the main looper, gets a real JPEG of
 * the configured picture size, filled with the colour the camera is looking at (sceneColor).
 */
package com.priteria.bralabex.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class ShadowPhotoCamera extends ShadowCamera {
    public static int sceneColor = 0xff2040c0;

    @RealObject
    private Camera camera;

    /** As on a device, the callbacks come later, on the main looper. */
    @Implementation
    @Override
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpeg) {
        final Camera.Size size = camera.getParameters().getPictureSize();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                if (jpeg != null) {
                    Bitmap photo = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
                    photo.eraseColor(sceneColor);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    jpeg.onPictureTaken(out.toByteArray(), camera);
                }
            }
        });
    }

    @Resetter
    public static void resetScene() {
        sceneColor = 0xff2040c0;
    }
}
