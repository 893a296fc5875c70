/*
 * Stand-in for the engine's native text field behind org.cocos2dx.lib.Cocos2dxIMEDispatcher, as a Robolectric
 * shadow: it holds the focused field's text (set by a test as the game would), which the dispatcher's inserts
 * and backward deletes edit; the renderer bounds are the display's.
 */
package org.cocos2dx.lib;

import android.util.DisplayMetrics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Cocos2dxIMEDispatcher.class)
public class ShadowCocos2dxIMEDispatcher {
    public static final StringBuilder text = new StringBuilder();

    @Resetter
    public static void reset() {
        text.setLength(0);
    }

    @Implementation
    protected static void nativeDeleteBackward() {
        if (text.length() > 0) {
            text.setLength(text.length() - 1);
        }
    }

    @Implementation
    protected static String nativeGetContentText() {
        return text.toString();
    }

    @Implementation
    protected static void nativeInsertText(String inserted) {
        text.append(inserted);
    }

    @Implementation
    protected static int[] nativeGetRendererBoundsRect() {
        DisplayMetrics metrics = Cocos2dxHelper.getDisplayRealMetrics();
        return new int[] {0, 0, metrics.widthPixels, metrics.heightPixels};
    }
}
