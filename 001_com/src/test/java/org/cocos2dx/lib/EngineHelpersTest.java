package org.cocos2dx.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import kr.ixralio.ssr.AndroidHost;
import kr.ixralio.ssr.SuperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerGlobal;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stubs.servers.CosStoreServer;

/** The engine's Java helpers, called as the engine calls them, with the game started. */
@RunWith(RobolectricTestRunner.class)
public class EngineHelpersTest {
    private SuperActivity activity;

    @Before
    public void startGame() throws Exception {
        AndroidHost.startProviders();
        RuntimeEnvironment.getApplication().getSharedPreferences("MSDK_POLICY_PREFERENCES", 0)
                .edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        activity = Robolectric.buildActivity(SuperActivity.class).setup().get();
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The keyboard covers the bottom {@code height} pixels (0: hidden): Robolectric has no input method, so the
     * IME insets are put where its window manager keeps each window's insets, and the windows are told.
     */
    private static void keyboard(int height, View... windows) {
        Map<?, ?> wm = ReflectionHelpers.getField(
                ReflectionHelpers.callStaticMethod(ShadowWindowManagerGlobal.class, "getWindowSessionDelegate"), "windows");
        for (View window : windows) {
            ViewRootImpl root = window.getViewRootImpl();
            InsetsState state = ReflectionHelpers.getField(wm.get(ReflectionHelpers.getField(root, "mWindow")), "insetsState");
            Rect frame = state.getDisplayFrame();
            state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime())
                    .setFrame(frame.left, frame.bottom - height, frame.right, frame.bottom).setVisible(height > 0);
            root.getInsetsController().onStateChanged(new InsetsState(state, true));
        }
        idle(300);
    }

    @Test
    public void imeDispatcher_opensTheEditBoxAboveTheKeyboard_typingEditsTheEngineText_closes() {
        // The engine lays the edit view over its game view, hidden until the game asks for the keyboard.
        View editView = Cocos2dxIMEDispatcher.getKeyboardEditView(activity);
        assertSame(editView, Cocos2dxIMEDispatcher.getKeyboardEditView(activity));
        activity.addContentView(editView, editView.getLayoutParams());
        idle(0);
        assertEquals(View.GONE, editView.getVisibility());
        Cocos2dxEditBox box = (Cocos2dxEditBox) ((ViewGroup) editView).getChildAt(0);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Open: the box holds the engine field's text and the focus, and the keyboard is asked for.
        ShadowCocos2dxIMEDispatcher.text.append("Hi");
        Cocos2dxHelper.sInputMaxLength = 8;
        Cocos2dxIMEDispatcher.openIMEKeyboard();
        idle(0);
        assertEquals(View.VISIBLE, editView.getVisibility());
        assertEquals("Hi", box.getText().toString());
        assertTrue(box.isFocused());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // The keyboard comes up: the engine is told its height and the box slides up above it.
        keyboard(200, activity.getWindow().getDecorView());
        assertTrue(Cocos2dxHelper.sKeyboardShown);
        assertEquals(200, Cocos2dxHelper.sKeyboardHeight);
        int bottom = Cocos2dxHelper.getDisplayRealMetrics().heightPixels;
        assertEquals(bottom - 200 - box.getHeight(), ((FrameLayout.LayoutParams) box.getLayoutParams()).topMargin);

        // Typing: the engine's field follows the box, which keeps to the engine's maximum length.
        box.getText().replace(1, 2, "ello there");
        assertEquals("Hello th", box.getText().toString());
        assertEquals("Hello th", ShadowCocos2dxIMEDispatcher.text.toString());
        box.getText().delete(5, 8);
        assertEquals("Hello", ShadowCocos2dxIMEDispatcher.text.toString());

        // The player closes the keyboard: the box hides and the engine is told.
        keyboard(0, activity.getWindow().getDecorView());
        assertEquals(View.GONE, editView.getVisibility());
        assertFalse(Cocos2dxHelper.sKeyboardShown);

        // Opened again and closed by the game.
        Cocos2dxIMEDispatcher.openIMEKeyboard();
        idle(0);
        assertEquals("Hello", box.getText().toString());
        assertTrue(box.isFocused());
        Cocos2dxIMEDispatcher.closeIMEKeyboard();
        assertEquals(View.GONE, editView.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertFalse(Cocos2dxHelper.sKeyboardShown);
    }

    @Test
    public void installPackage_downloadsTheApkIntoDownloads_thenAsksToInstallIt() throws Exception {
        CosStoreServer server = new CosStoreServer(0);
        try {
            byte[] apk = {0x50, 0x4b, 3, 4, 7, 7};
            server.files.put("/update/game.apk", apk);
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            assertTrue(downloads.isDirectory() || downloads.mkdirs());
            shadowOf(activity).clearNextStartedActivities();

            new Cocos2dxInstallPackage(Cocos2dxActivity.getContext()).execute(server.baseUrl() + "/update/game.apk")
                    .get(10, TimeUnit.SECONDS);
            File file = new File(downloads, "game.apk");
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(file), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());

            // A package the server does not have: nothing to install.
            new Cocos2dxInstallPackage(Cocos2dxActivity.getContext()).execute(server.baseUrl() + "/update/gone.apk")
                    .get(10, TimeUnit.SECONDS);
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop();
        }
    }

    /** Robolectric's View gives the whole display as the visible frame; this lets the platform answer, less the keyboard. */
    @Implements(View.class)
    public static class ShadowVisibleFrameView extends ShadowView {
        @RealObject private View view;

        @Implementation
        protected void getWindowVisibleDisplayFrame(Rect outRect) {
            reflector(ViewReflector.class, view).getWindowVisibleDisplayFrame(outRect);
        }

        @ForType(View.class)
        interface ViewReflector {
            @Direct
            void getWindowVisibleDisplayFrame(Rect outRect);
        }
    }

    @Test
    @Config(shadows = ShadowVisibleFrameView.class)
    public void layoutWatcher_reportsKeyboardHeightAndRotationChanges() {
        List<Integer> heights = new ArrayList<>();
        List<Integer> rotations = new ArrayList<>();
        LayoutWatcher watcher = new LayoutWatcher(activity).setHeightListener(heights::add).setRotationListener(rotations::add);
        idle(0);
        assertTrue(watcher.isShowing());
        assertTrue(heights.isEmpty() && rotations.isEmpty());

        keyboard(200, watcher.getContentView());
        keyboard(0, watcher.getContentView());
        assertEquals(Arrays.asList(200, 0), heights);

        for (int rotation : new int[] {Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270}) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
            watcher.getContentView().requestLayout();
            idle(0);
        }
        assertEquals(Arrays.asList(90, 0, 270), rotations);
        assertEquals(Arrays.asList(200, 0), heights);
    }

    @Test
    public void clockUtils_moveWithTheClock() throws Exception {
        long millis = ClockUtils.elapsedRealtime();
        idle(1500);
        assertEquals(1500, ClockUtils.elapsedRealtime() - millis);
        long nanos = ClockUtils.nanoTime();
        Thread.sleep(20);
        assertTrue(ClockUtils.nanoTime() - nanos >= 20_000_000L);
    }
}
