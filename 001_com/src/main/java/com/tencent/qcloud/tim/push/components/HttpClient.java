package com.tencent.qcloud.tim.push.components;

import com.tencent.imsdk.common.IMContext;
import com.tencent.qcloud.tim.push.TIMPushCallback;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * JSON POST on a worker thread. The reply body (a String) goes to onSuccess for a 2xx status;
 * any other status (its code) or a transport failure (800017) goes to onError. Callbacks run on
 * the main thread.
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();
    private static final int TIMEOUT_MS = 10000;
    private static final HttpClient INSTANCE = new HttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TIMPush-http");
        t.setDaemon(true);
        return t;
    });

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void post(final String url, final Map<String, String> headers, final String json, final TIMPushCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    try (OutputStream os = conn.getOutputStream()) {
                        os.write(json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
                    }
                    final int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            body.write(buf, 0, n);
                        }
                        in.close();
                    }
                    final String text = body.toString("UTF-8");
                    if (code >= 200 && code < 300) {
                        deliver(() -> callback.onSuccess(text));
                    } else {
                        deliver(() -> callback.onError(code, "http status " + code, null));
                    }
                } catch (final Exception e) {
                    TIMPushLog.e(TAG, "post " + url + " failed: " + e);
                    deliver(() -> callback.onError(800017, "http request failed: " + e, null));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private void deliver(Runnable r) {
        IMContext.getInstance().runOnMainThread(r);
    }
}
