package com.tencent.grobot.network;

import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.IService;
import com.tencent.grobot.core.IServiceCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts request bytes to a URL on the caller's thread and hands the response bytes to the
 * callback: 0 with the bytes, the HTTP status when it is not 200, or CONNECT_FAIL when the server
 * cannot be reached or the exchange breaks off.
 */
public class NetworkService implements IService {

    private static final String TAG = "NetworkService";
    public static final int CONNECT_FAIL = 200001;
    static final int TIMEOUT = 15000;

    public int sendRequest(int seq, String url, byte[] data, IServiceCallback callback) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream os = conn.getOutputStream();
            os.write(data);
            os.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                TLog.e(TAG, "sendRequest seq:" + seq + ", http code:" + code);
                callback.onResult(code, "http " + code);
                return code;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            is.close();
            callback.onResult(0, "", (Object) out.toByteArray());
            return 0;
        } catch (IOException e) {
            TLog.e(TAG, "sendRequest seq:" + seq + ", " + e);
            callback.onResult(CONNECT_FAIL, String.valueOf(e.getMessage()));
            return CONNECT_FAIL;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
