package com.rallaria.gamelet.api;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;

class ScreenSizeUtils {
    /**
     * The size of the activity's content area, or the window's bounds before it is laid out.
     */
    static Point getAvailableScreenSize(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if (rect.width() <= 0 || rect.height() <= 0) {
            rect = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        }
        return new Point(rect.width(), rect.height());
    }
}
