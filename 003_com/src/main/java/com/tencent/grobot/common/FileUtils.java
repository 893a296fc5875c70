package com.tencent.grobot.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

public class FileUtils {

    /**
     * Saves the picture in the gallery (MediaStore images) under the given name.
     */
    public static boolean saveBitmapToCamera(Context context, Bitmap bitmap, String name, Bitmap.CompressFormat format) {
        if (context == null || bitmap == null) {
            return false;
        }
        String mime = format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            OutputStream os = resolver.openOutputStream(uri);
            boolean ok = os != null && bitmap.compress(format, 90, os);
            if (os != null) {
                os.close();
            }
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        }
    }
}
