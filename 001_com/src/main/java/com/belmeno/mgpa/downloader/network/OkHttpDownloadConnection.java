/*
 * Runs one download request over OkHttp. The setters only store values in fields and in the header
 * map. execute builds the Request from them, derives a per-call client from the shared one with
 * any positive timeouts, runs the call synchronously and wraps the Response. The Call is kept so
 * that release can cancel it, and the wrapped response copies the headers into a map keyed by
 * lowercase names.
 */
package com.belmeno.mgpa.downloader.network;

import android.text.TextUtils;

import com.belmeno.mgpa.bgdownload.core.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OKhttp 的下载连接
 */
final class OkHttpDownloadConnection implements IDownloadConnection {

    private static class OkHttpDownloadResponse implements DownloadResponse {

        private final String url;
        private final Response response;
        private final Map headers = new HashMap();

        OkHttpDownloadResponse(String url, Response response) {
            this.url = url;
            this.response = response;

            // toMultimap keys each header by its lowercase name and maps it to all its values,
            // which is why getHeader lowercases the key.
            headers.putAll(response.headers().toMultimap());
        }

        @Override
        public String getHeader(String key) {
            List list = (List) headers.get(key.toLowerCase());
            // For a repeated header the first value wins, and an absent header gives null.
            return (list == null || list.isEmpty()) ? null : (String) list.get(0);
        }

        @Override
        public InputStream openStream() throws IOException {
            if (response.body() == null) {
                throw new IOException("body is empty");
            }
            return response.body().byteStream();
        }

        @Override
        public Map getHeaders() {
            return this.headers;
        }

        @Override
        public int getStatusCode() {
            return this.response.code();
        }

        @Override
        public String getRedirectUrl() {
            // Joins the request URL with the Location header through HttpUtils.resolveUrl.
            return HttpUtils.resolveUrl(url , getHeader("Location"));
        }

    }

    private Call call;

    private final Map headers = new HashMap();
    private final OkHttpClient client;

    /**
     * -1 means unset, because execute applies a timeout only when it is above zero.
     */
    private int readTimeout = -1;
    private int connectTimeout = -1;
    private String method = "GET";

    private String url;
    private String postData;

    OkHttpDownloadConnection(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void addHeader(String key, String value) {
        // Empty keys or values are ignored, so removeHeader is the only way to drop a header; a
        // repeated key replaces the old value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            headers.put(key, value);
        }
    }

    @Override
    public DownloadResponse execute() throws IOException {
        Request.Builder builder = new Request.Builder();

        builder.url(url).headers(Headers.of(headers));

        // The method is matched exactly, so any value other than POST or HEAD, including a
        // lowercase post, sends a GET. A POST without postData sends an empty body with no content
        // type.
        if (METHOD_POST.equals(method)) {
            builder.post(RequestBody.create(null, postData != null ? postData : ""));
        } else if (IDownloadConnection.METHOD_HEAD.equals(method)) {
            builder.head();
        } else {
            builder.get();
        }

        Request request = builder.build();

        // The connect and read timeouts set on this connection apply to this call only.
        OkHttpClient.Builder callClient = client.newBuilder();
        // For example, setConnectTimeout(5000) gives this call a five second connect timeout,
        // while 0 or -1 keeps the shared client's setting.
        if (connectTimeout > 0) {
            callClient.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        }
        if (readTimeout > 0) {
            callClient.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
        }
        // Stored so that release can cancel it.
        call = callClient.build().newCall(request);

        return new OkHttpDownloadResponse(url, call.execute());
    }

    @Override
    public String getCookie() {
        return (String) headers.get("Cookie");
    }

    @Override
    public Map getRequestHeaders() {
        // Returns a copy, so changes made by the caller do not reach the request.
        return new HashMap(headers);
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void release() {
        // Before execute there is no call, so release does nothing.
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void removeHeader(String key) {
        headers.remove(key);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    @Override
    public void setCookie(String cookie) {
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
    }

    @Override
    public void setPostData(String postData) {
        this.postData = postData;
    }

    @Override
    public void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    @Override
    public void setReferer(String referer) {
        if (!TextUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
    }

    @Override
    public void setRequestMethod(String method) {
        if (!TextUtils.isEmpty(method)) {
            this.method = method;
        }
    }

    @Override
    public void setRequestUrl(String url) {
        this.url = url;
    }
}
