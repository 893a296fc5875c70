package org.prirovio.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Pandora's view as its native side drives it: the keyboard statics, typing, the accelerometer and the life cycle. */
@RunWith(RobolectricTestRunner.class)
public class PandoraGLSurfaceViewTest {
	private Activity activity;
	private PandoraGLSurfaceView view;
	private PandoraRenderer renderer;
	private PandoraEditText editText;

	@Before
	public void placeTheView() {
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		view = new PandoraGLSurfaceView(activity, new GLSurfaceView(activity));
		renderer = new PandoraRenderer();
		view.setCocos2dxRenderer(renderer);
		editText = new PandoraEditText(activity);
		view.setCocos2dxEditText(editText);
		LinearLayout layout = new LinearLayout(activity);
		layout.addView(editText, 300, 60);
		layout.addView(view, 320, 240);
		activity.setContentView(layout);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theKeyboardOpensWithTheNativeTextAndTypingReachesTheRenderer() {
		renderer.handleInsertText("abc");
		PandoraGLSurfaceView.openIMEKeyboard();
		ShadowLooper.idleMainLooper();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		assertEquals("abc", editText.getText().toString());
		assertTrue(editText.hasFocus());

		editText.append("de");
		editText.getText().delete(2, 5);
		editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
		ShadowLooper.idleMainLooper();
		assertEquals("ab\n", renderer.getContentText());

		PandoraGLSurfaceView.closeIMEKeyboard();
		ShadowLooper.idleMainLooper();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		editText.append("x");
		ShadowLooper.idleMainLooper();
		assertEquals("ab\n", renderer.getContentText());
	}

	@Test
	public void accelerometerLifeCycleAndSizeReachThePandoraSide() {
		assertEquals(view, PandoraGLSurfaceView.getInstance());
		PandoraGLSurfaceView.queueAccelerometer(0.5f, -9.8f, 0.1f, 1234L);
		view.onResume();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new float[] {0.5f, -9.8f, 0.1f}, PandoraAccelerometer.getLastValues(), 0f);
		assertEquals(1234L, PandoraAccelerometer.getLastTimestamp());
		assertTrue(renderer.isResumed());
		assertEquals(320, renderer.getScreenWidth());
		assertEquals(240, renderer.getScreenHeight());
		view.onPause();
		ShadowLooper.idleMainLooper();
		assertFalse(renderer.isResumed());
	}
}
