package com.tencent.grobot.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.grobot.R;
import com.tencent.grobot.common.HandlerUtils;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.thread.TemporaryThreadPool;
import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.IServiceCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture by URL into an ImageView: the loading drawable at once, then the picture
 * (with rounded corners when a radius is given) or the error drawable. A view that has been given
 * another URL meanwhile keeps the newer one.
 */
public class ImageService implements IService {

    private static final String TAG = "ImageService";

    public void load(final Context context, final String url, Drawable loading, final Drawable error,
                     final int radiusInDip, final ImageView imageView, final IServiceCallback callback) {
        if (imageView == null) {
            return;
        }
        if (loading != null) {
            imageView.setImageDrawable(loading);
        }
        imageView.setTag(R.id.image_url, url);
        if (TextUtils.isEmpty(url)) {
            finish(imageView, url, null, error, callback);
            return;
        }
        TemporaryThreadPool.get().start(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    InputStream is = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    if (bitmap != null && radiusInDip > 0 && context != null) {
                        bitmap = round(bitmap, radiusInDip * context.getResources().getDisplayMetrics().density);
                    }
                } catch (Exception e) {
                    TLog.e(TAG, "load " + url + ": " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                HandlerUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish(imageView, url, result, error, callback);
                    }
                });
            }
        });
    }

    private void finish(ImageView imageView, String url, Bitmap bitmap, Drawable error, IServiceCallback callback) {
        Object current = imageView.getTag(R.id.image_url);
        if (current == url || (current != null && current.equals(url))) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else if (error != null) {
                imageView.setImageDrawable(error);
            }
        }
        if (callback != null) {
            callback.onResult(bitmap != null ? 0 : -1, url, bitmap);
        }
    }

    private static Bitmap round(Bitmap src, float radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }
}
