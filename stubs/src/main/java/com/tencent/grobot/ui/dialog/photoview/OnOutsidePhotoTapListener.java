/*
 * Stand-in for the PhotoView library's (com.github.chrisbanes.photoview, repackaged by the help robot)
 * listener for a tap outside the shown picture.
 */
package com.tencent.grobot.ui.dialog.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
