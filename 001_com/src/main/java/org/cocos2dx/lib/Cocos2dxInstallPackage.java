/*
 * Background task that downloads a file from the first URL passed to execute into the public
 * Downloads directory, then opens it with the system package installer. The request is a plain GET
 * whose body is streamed to disk in 8 KB chunks. After the download, the file is made
 * world-readable and handed to a view intent with the APK MIME type. Any exception in download or
 * launch is logged and swallowed.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Cocos2dxInstallPackage extends AsyncTask<String, Void, Void> {

    private Context context;

    public Cocos2dxInstallPackage(Context ctx) {
        context = ctx;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            // Only the first URL is used; calling with no arguments throws, and the catch logs it.
            URL url = new URL(urls[0]);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
            connection.setRequestProperty("Accept", "*/*");
            // 10 s read timeout, 15 s connect timeout.
            connection.setReadTimeout(10 * 1000);
            connection.setConnectTimeout(15 * 1000);
            connection.setDoOutput(false);
            connection.connect();

            // Named after the last '/'-separated segment of the URL's file part, which includes
            // any query string.
            File file = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS), new File(url.getFile()).getName());

            // Removes a previous download so it is not reused.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream fos = new FileOutputStream(file);
            // The nested finally blocks close the input stream before the output stream, even when
            // a read fails.
            try {
                InputStream is = new BufferedInputStream(connection.getInputStream());

                try {
                    byte[] buffer = new byte[8 * 1024];

                    int length = 0;
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                    }
                } finally {
                    // Close streams
                    is.close();
                }
            } finally {
                fos.close();
            }

            // Set the file to have global read permission
            file.setReadable(true, false);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Required when starting an activity from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("Cocos2dxInstallPackage", "Failed to download or install package", e);
        }
        return null;
    }
}
