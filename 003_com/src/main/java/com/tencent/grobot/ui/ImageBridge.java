/*
 * Static helpers that put images into ImageView widgets through the image service registered with
 * the core robot object. loadAvatarImage reads the application's header URL. When the URL is
 * present it hands it to loadImage; when it is empty it sets the given drawable resource directly.
 * loadImage adds a scheme where needed, resolves optional placeholder drawables and passes
 * everything on to the service.
 */
package com.tencent.grobot.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.core.GRobot;
import com.tencent.grobot.imageloader.ImageService;

public class ImageBridge {

	public static void loadAvatarImage(ImageView imageView, int errorRes) {
		if (imageView == null) {
			return;
		}
		String imageUrl = GRobotApplication.getInstance().getHeaderUrlStr();
		if (!TextUtils.isEmpty(imageUrl)) {
			Context context = GRobotApplication.self();
			loadImage(context, imageUrl, errorRes, -1, -1, imageView);
		} else {
			// An empty header URL falls back to the resource itself; a failed resource lookup is
			// printed and leaves the view unchanged.
			try {
				Drawable defaultHead = GRobotApplication.self().getResources().getDrawable(errorRes);
				if (defaultHead != null) {
					imageView.setImageDrawable(defaultHead);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void loadImage(Context context, String url, int loadingRes, int errorRes, int radiusInDip,
                                 ImageView imageView) {
		if (url != null && !url.contains("http") && !url.contains("https")) {
			url = "http:" + url;
		}
		Drawable loading = null;
		// A resource id of zero or below, such as the -1 sent by loadAvatarImage, means no
		// drawable for that slot.
		if (loadingRes > 0) {
			loading = ContextCompat.getDrawable(context, loadingRes);
		}
		Drawable error = null;
		if (errorRes > 0) {
			error = ContextCompat.getDrawable(context, errorRes);
		}
		// With no image service registered the call does nothing and the view keeps its current
		// image.
		ImageService service = (ImageService) GRobot.getInstance().getServices(ImageService.class.getSimpleName());
		if (service != null) {
			service.load(context, url, loading, error, radiusInDip, imageView, null);
		}
	}
}
