package com.pelronix.embedded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.pelronix.embedded.Native.PxEmbedNative;

import kr.ixralio.ssr.AndroidHost;
import kr.ixralio.ssr.SuperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The Gamelet keyboard as the Pelronix engine drives it (PxInputSystem statics) inside the started game: the
 * cover editor (PxFloatEditorActivity) that Gamelet's keyboard overlay asks for, the hidden IME field, and a
 * game delegate; typed text reaches the active view.
 */
@RunWith(RobolectricTestRunner.class)
public class PxKeyboardTest {
    private Application app;
    private SuperActivity game;

    @Before
    public void startGame() throws Exception {
        AndroidHost.startProviders();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MSDK_POLICY_PREFERENCES", 0).edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
        game = Robolectric.buildActivity(SuperActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the start itself launched
        }
        PxEmbedNative.keyInput.clear();
    }

    private static List<String> typed() {
        List<String> out = new ArrayList<>();
        for (String[] k : PxEmbedNative.keyInput) {
            out.add(k[0] + ":" + k[1]);
        }
        return out;
    }

    @Test
    public void coverEditor_opensWithTheText_sendsItOnDone_closesOnDeactivate() {
        assertSame(game, PxEmbedMgr.GetActivity());
        // Gamelet asked for the keyboard overlay; the engine puts the keyboard in cover mode.
        assertTrue(PxEmbedMgr.keyboardOverlay);
        PxInputSystem.SetKeyboardType(PxKeyboardType.Cover);

        assertTrue(PxInputSystem.OnActivateInput(5, EPxKeyBoardType.EPxKeyBoardTypePassword, "abc", "Name"));
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(PxSoftInputDef.PxFloatEditorActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PxSoftInputDef.PxFloatEditorActivity> editor =
                Robolectric.buildActivity(PxSoftInputDef.PxFloatEditorActivity.class, open).setup();
        PxOverlayedEditText field = editor.get().findViewById(com.rallaria.gamelet.api.R.id.px_edit_text_delegate);
        assertEquals("abc", field.getText().toString());
        assertEquals(3, field.getSelectionEnd());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());

        field.setText("abcd");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        assertEquals(List.of("5:abcd"), typed());

        // Deactivation closes an open editor by broadcast; its text no longer reaches the view.
        assertTrue(PxInputSystem.OnActivateInput(6, EPxKeyBoardType.EPxKeyBoardTypeNumber, null, ""));
        open = shadowOf(game).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("PX_INPUT_TYPE", 0));
        editor = Robolectric.buildActivity(PxSoftInputDef.PxFloatEditorActivity.class, open).setup();
        assertTrue(PxInputSystem.OnDeactivateInput(6));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        assertEquals(List.of("5:abcd"), typed());
        PxInputSystem.UnInit();
    }

    @Test
    public void hiddenField_andGameDelegate() {
        PxInputSystem.SetKeyboardType(PxKeyboardType.NoCover);
        InputMethodManager imm = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(PxInputSystem.OnActivateInput(7, EPxKeyBoardType.EPxKeyBoardTypeDefault, "", ""));
        android.view.ViewGroup decor = (android.view.ViewGroup) game.getWindow().getDecorView();
        PxInputEditText field = (PxInputEditText) decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        PxInputSystem.OnKeyEvent(66);
        PxInputSystem.OnKeyboardInput("hi", false, false, false);
        assertEquals(List.of("7:key:66", "7:hi"), typed());

        PxInputSystem.OnDeactivateInput(7);
        PxInputSystem.OnKeyEvent(66); // no active view: dropped
        assertEquals(2, typed().size());
        PxInputSystem.UnInit();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(field.getParent());

        // A game delegate takes the keyboard over; its text goes to the active view.
        List<String> asked = new ArrayList<>();
        PxInputSystem.SetInputDelegate(new IPxInputDelegate() {
            public boolean OnActivateInput(EPxKeyBoardType type, String text, String title, IPxInputTextListener l) {
                asked.add(type + " " + text);
                l.OnInputText("from-delegate", true, true, false);
                return true;
            }

            public boolean OnDeactivateInput() {
                asked.add("close");
                return false;
            }
        });
        assertTrue(PxInputSystem.OnActivateInput(8, EPxKeyBoardType.EPxKeyBoardTypeNumber, "1", ""));
        assertFalse(PxInputSystem.OnDeactivateInput(8));
        assertEquals(List.of("EPxKeyBoardTypeNumber 1", "close"), asked);
        assertEquals("8:from-delegate", typed().get(2));
        PxInputSystem.SetInputDelegate(null);
    }
}
