/*
 * Tracks screen rotation and soft keyboard height for an activity by showing an invisible,
 * zero-width, full-height popup whose window resizes with the input method, and watching its
 * layout passes. On each layout pass it reads the display rotation and the gap below the visible
 * frame. It calls the matching listener only when a value differs from the one it last stored. The
 * popup is shown through a post, so callbacks start only after that posted show has run.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class LayoutWatcher extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener{

    public interface HeightListener {
        void onHeightChanged(int height);
    }
    public interface RotationListener {
        void onRotationChanged(int rotation);
    }


    public static final int LAYOUT_HEIGHT = 0;
    public static final int LAYOUT_ROTATION = 0;

    private Activity mActivity;
    private View mRootView;
    /**
     * Last reported values, both starting at 0, so a first pass in natural orientation with no
     * keyboard fires no callback.
     */
    private int mOldRotation;
    private int mOldHeight;

    private HeightListener mHeightListener;
    private RotationListener mRotationListener;

    public LayoutWatcher(Activity activity) {
        super(activity);

        mActivity = activity;

        mRootView = new View(mActivity);
        setContentView(mRootView);


        // The popup's own layout passes drive onGlobalLayout, and the popup relayouts when the
        // keyboard resizes it.
        mRootView.getViewTreeObserver().
                addOnGlobalLayoutListener(this);

        setBackgroundDrawable(new ColorDrawable(0));

        this.setWidth(0);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // Adjust-resize with input method needed lets this window shrink above the keyboard
        // instead of being covered, which is what makes the keyboard height measurable.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        mOldRotation = 0;
        mOldHeight = 0;

        init();
    }

    public void init() {
        // An already showing popup or a destroyed activity is left alone, so repeated calls do not
        // show it twice.
        if (isShowing()) {
            return;
        }

        if (this.mActivity == null || this.mActivity.isDestroyed()) {
            return;
        }

        View view = this.mActivity.getWindow().getDecorView();
        view.post(() -> {
                showAtLocation(view, Gravity.NO_GRAVITY,
                        0, 0);
        });
    }

    public LayoutWatcher setHeightListener(HeightListener listener) {
        mHeightListener = listener;
        return this;
    }

    public LayoutWatcher setRotationListener(RotationListener listener) {
        mRotationListener = listener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        int rotation = 0;

        if (this.mActivity == null || this.mActivity.isDestroyed()) {
            return;
        }

        Display display = this.mActivity.getWindowManager().getDefaultDisplay();
        // Only 90 and 270 map to their degrees; ROTATION_0 and ROTATION_180 both leave rotation at
        // 0.
        switch(display.getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        if (mOldRotation != rotation) {
            mOldRotation = rotation;
            if (mRotationListener != null) {
                mRotationListener.onRotationChanged(rotation);
            }
        }

        int height = getKeyboardHeight(display);
        if (mOldHeight != height) {
            mOldHeight = height;

            if (mHeightListener != null) {
                mHeightListener.onHeightChanged(height);
            }
        }
    }

    private int getKeyboardHeight(Display display) {
        Rect visualFrame = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visualFrame);

        Rect size = new Rect();
        display.getRectSize(size);

        int height = 0;

        // For example, a display bottom of 2000 and a visible frame bottom of 1200 give a height
        // of 800.
        height = size.bottom - visualFrame.bottom;

        return height;
    }

}
