/*
 * Stand-in for the cocos2d-x engine's layout that holds the edit box over the game view
 * (org.cocos2dx.lib.ResizeLayout): a plain FrameLayout.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class ResizeLayout extends FrameLayout {
    public ResizeLayout(Context context) {
        super(context);
    }
}
