package com.priteria.bralabex.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The AR photo: the engine puts the camera preview on screen, and Lua takes a photo with the game layer over it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraSurfaceViewTest {
	private CameraSurfaceView view;

	@Before
	public void showThePreview() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		view = CameraSurfaceView.getInstance(activity);
		activity.addContentView(view, new ViewGroup.LayoutParams(800, 600));
		// What the system does once the preview surface exists.
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, 800, 600);
	}

	@After
	public void closeThePreview() {
		view.surfaceDestroyed(view.getHolder());
		view.destroyed();
		view.release();
	}

	@Test
	public void takePhotoSavesOneJpegWithTheGameLayerOverThePhoto() throws Exception {
		Bitmap game = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		game.eraseColor(Color.TRANSPARENT);
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 100; y++) {
				game.setPixel(x, y, Color.RED);
			}
		}
		view.setGameBitmap(game);
		view.takePhoto();
		ShadowLooper.idleMainLooper();

		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Bralabex");
		File[] saved = null;
		for (int i = 0; i < 500 && (saved == null || saved.length == 0); i++) {
			Thread.sleep(20);
			saved = dir.listFiles();
		}
		Thread.sleep(200);
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("\\d{14}\\.jpg"));
		byte[] bytes = Files.readAllBytes(saved[0].toPath());
		int starts = 0;
		for (int i = 0; i + 2 < bytes.length; i++) {
			if ((bytes[i] & 0xff) == 0xff && (bytes[i + 1] & 0xff) == 0xd8 && (bytes[i + 2] & 0xff) == 0xff) {
				starts++;
			}
		}
		assertEquals("JPEG images in the file", 1, starts);
		Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertNotNull(photo);
		assertEquals(CameraSurfaceView.mSize.width, photo.getWidth());
		assertNear(Color.RED, photo.getPixel(50, 50));
		assertNear(ShadowPhotoCamera.sceneColor, photo.getPixel(400, 300));
		assertTrue(CameraSurfaceView.canTake);
	}

	@Test
	public void switchCameraOpensTheOtherFacing() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		view.switchCamera();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, view.curCameraFacing);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		view.switchCamera();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, view.curCameraFacing);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
	}

	private static void assertNear(int expected, int actual) {
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
	}
}
