package com.rallaria.gamelet.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 应用相关状态，比如是否显示，Size 等。
 */
class AppState {
    /**
     * 应用是否显示
     */
    public boolean visible = true;
    /**
     * 该应用对应的 View
     */
    private final Set<View> views = Collections.synchronizedSet(new HashSet<View>());
    /**
     * View 的尺寸信息，key 为 View，value 为上一次的尺寸。
     */
    private final Map<View, Size> viewSizeMap = Collections.synchronizedMap(new HashMap<View, Size>());

    /**
     * Records the size before running applyTo, so a view added while visible is left at its own
     * size, because applyTo finds the same size already recorded.
     */
    public void addView(View view) {
        ViewGroup.LayoutParams lps = view.getLayoutParams();
        synchronized (viewSizeMap) {
            viewSizeMap.put(view, new Size(lps.width, lps.height));
        }

        synchronized (views) {
            views.add(view);
            applyTo(view);
        }
    }

    public void removeView(View view) {
        synchronized (views) {
            views.remove(view);
        }

        synchronized (viewSizeMap) {
            viewSizeMap.remove(view);
        }
    }

    /**
     * 使用最新的状态来应用到窗口中
     */
    public void applyToAllViews() {
        // Iterating a synchronizedSet needs its own lock held, and the same lock keeps addView
        // from changing the set mid-loop.
        synchronized (views) {
            for (View view: views) {
                applyTo(view);
            }
        }
    }

    public boolean isEmpty() {
        return views.isEmpty();
    }

    /**
     * 对指定窗口应用应用状态。
     */
    private void applyTo(View view) {
        ViewGroup.LayoutParams lps = view.getLayoutParams();
        // Visible: restores the last recorded size only when it differs. Views with no recorded
        // size are left untouched.
        if (visible) {
            synchronized (viewSizeMap) {
                Size size = viewSizeMap.get(view);
                if (size == null) {
                    return;
                }

                if (lps.width != size.width || lps.height != size.height) {
                    lps.width = size.width;
                    lps.height = size.height;
                    view.setLayoutParams(lps);
                }
            }
        }
        else { // 隐藏
            // Only a width and height both of zero counts as already hidden; MATCH_PARENT (-1)
            // and WRAP_CONTENT (-2) are recorded and shrunk like any other size.
            if (lps.width != 0 || lps.height != 0) { // 已经隐藏时不重复赋值
                Size size = new Size(lps.width, lps.height);
                synchronized (viewSizeMap) {
                    viewSizeMap.put(view, size);
                }

                lps.width = 0;
                lps.height = 0;
                view.setLayoutParams(lps);
            }
        }
    }
}
