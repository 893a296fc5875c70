/*
 * Opens the system share sheet for text, a local image file, or an image fetched over HTTP. init
 * must run first to store the application context; shareContent then picks a path: no media shares
 * text only, an existing file is shared directly, and anything else is downloaded on a background
 * thread, checked as a bitmap, and handed back to the main thread. A failed download falls back to
 * a text-only share. The callback's onSuccess fires once the chooser is started, not when the user
 * finishes sharing.
 */
package kr.ixralio.ssr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ShareHelper {

    public interface Callback {
        void onSuccess();
        void onError(Exception e);
    }

    /**
     * A single thread runs downloads one at a time in submission order; MAIN brings results back
     * to the main looper, where the share sheet is started.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Holds only the application context taken in init, so no Activity is retained.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    private ShareHelper() {}

    /** (초기화) Application 또는 Activity의 onCreate()에서 호출하세요. */
    public static void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @param mediaPathOrUrl 로컬 파일 경로(image/gif/webp 등) 또는 http(s) URL(이미지). 없으면 텍스트만 공유.
     * @param title          공유 시트 상단 제목(선택). null이면 "공유하기".
     */
    public static void shareContent(
            @Nullable String subject,
            @Nullable String text,
            @Nullable String mediaPathOrUrl,
            @Nullable Callback cb,
            @Nullable String title
    ) {
        // onError is used only here; later failures either fall back to text or surface as
        // exceptions from startActivity or getUriForFile.
        if (appContext == null) {
            if (cb != null) cb.onError(new IllegalStateException("not initialized"));
            return;
        }
        final String subj = (subject != null) ? subject : "";
        final String body = (text != null) ? text : "";

        if (mediaPathOrUrl == null || mediaPathOrUrl.trim().isEmpty()) {
            shareTextOnly(appContext, subj, body, cb, title);
            return;
        }

        final String path = mediaPathOrUrl.trim();

        // 로컬 파일이면 즉시 준비(백그라운드 호출 불필요)
        File localFile = new File(path);
        // A path naming an existing regular file is shared as an image with no network access;
        // anything else, including a path to a missing file, is treated as a URL.
        if (localFile.exists() && localFile.isFile()) {
            shareImageFile(appContext, localFile, subj, body, cb, title);
            return;
        }

        // URL이면 백그라운드에서 다운로드 후 시트 띄우기
        EXECUTOR.execute(() -> {
            File f = null;
            try {
                f = downloadImageToCache(appContext, mediaPathOrUrl);
                if (f == null) {
                    throw new RuntimeException("image download failed or invalid image");
                }
            } catch (Exception ignore) { }

            // Any exception, including the one thrown for a null result, leaves f null, which
            // selects the text-only fallback below.
            final File fFinal = f;
            MAIN.post(() -> {
                if (fFinal != null) {
                    shareImageFile(appContext, fFinal, subj, body, cb, title);
                } else {
                    shareTextOnly(appContext, subj, body, cb, title);
                }
            });
        });
    }

    // ================= Helper =================

    private static void shareTextOnly(
            Context context,
            String subject,
            String text,
            @Nullable Callback cb,
            @Nullable String title
    ) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!subject.isEmpty()) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!text.isEmpty())    intent.putExtra(Intent.EXTRA_TEXT, text);

        Intent chooser = Intent.createChooser(intent, title != null ? title : "공유하기");
        // appContext is an application context, not an Activity, so the chooser needs
        // FLAG_ACTIVITY_NEW_TASK to start.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        if (cb != null) cb.onSuccess();
    }

    private static void shareImageFile(
            Context context,
            File file,
            String subject,
            String text,
            @Nullable Callback cb,
            @Nullable String title
    ) {
        // The authority is the package name plus ".fileprovider" and must match a FileProvider
        // declared in the manifest whose paths cover the file, including the cache's shared_images
        // directory; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        if (!subject.isEmpty()) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (!text.isEmpty())    intent.putExtra(Intent.EXTRA_TEXT, text);

        // 읽기 권한 부여 (타깃 앱으로 전달)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // ClipData 부착
        intent.setClipData(ClipData.newUri(context.getContentResolver(), "share_image", uri));
        // 새 작업으로 실행
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent chooser = Intent.createChooser(intent, title != null ? title : "공유하기");
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        if (cb != null) cb.onSuccess();
    }

    /**
     * Returns the saved cache file, or null for a non-2xx response or content that BitmapFactory
     * cannot decode; network and I/O errors are thrown to the caller.
     */
    private static File downloadImageToCache(Context ctx, String urlStr) throws Exception {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(15_000);
            conn.setReadTimeout(20_000);
            conn.connect();

            int code = conn.getResponseCode();
            if (code < 200 || code > 299) return null;

            String contentType = conn.getContentType();
            String ext = guessExt(contentType, urlStr);

            File dir = new File(ctx.getCacheDir(), "shared_images");
            dir.mkdirs();
            // The current time in milliseconds keeps names distinct in practice; nothing here
            // deletes a file after it is shared.
            File out = new File(dir, "shared_" + System.currentTimeMillis() + ext);

            try (InputStream is = conn.getInputStream();
                 FileOutputStream fos = new FileOutputStream(out)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = is.read(buf)) != -1) fos.write(buf, 0, n);
            }

            // 간단한 유효성 검사 (디코드 불가 시 삭제)
            if (BitmapFactory.decodeFile(out.getAbsolutePath()) == null) {
                //noinspection ResultOfMethodCallIgnored
                out.delete();
                // An undecodable download is deleted before returning null, so only decodable
                // images remain.
                return null;
            }
            return out;
        } finally {
            // disconnect runs on every exit, including early returns and exceptions.
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * The content type wins over the URL suffix, and .png is the fallback; e.g. "image/jpeg" gives
     * .jpg, a null type with a URL ending in ".WEBP" gives .webp after lowercasing, and
     * ".../pic.jpg?size=2" matches no suffix and gives .png.
     */
    private static String guessExt(@Nullable String contentType, String urlStr) {
        String t = (contentType == null) ? "" : contentType.toLowerCase();
        if (t.contains("jpeg") || t.contains("jpg")) return ".jpg";
        if (t.contains("webp")) return ".webp";
        if (t.contains("gif"))  return ".gif";
        if (t.contains("png"))  return ".png";

        String u = urlStr.toLowerCase();
        if (u.endsWith(".jpg") || u.endsWith(".jpeg")) return ".jpg";
        if (u.endsWith(".webp")) return ".webp";
        if (u.endsWith(".gif"))  return ".gif";
        if (u.endsWith(".png"))  return ".png";
        return ".png";
    }
}
