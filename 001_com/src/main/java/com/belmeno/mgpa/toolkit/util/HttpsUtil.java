package com.belmeno.mgpa.toolkit.util;

import java.io.IOException;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpsUtil {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * POSTs the body with the given headers and returns the response text. A bad url or a failed
     * call throws IOException; a non-2xx answer too.
     */
    public static String post(String url, String body, Map<String, String> headers) throws IOException {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            throw new IOException("bad url: " + url, e);
        }
        String type = headers == null ? null : headers.get("Content-Type");
        builder.post(RequestBody.create(body, MediaType.parse(type == null ? "application/json" : type)));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("http " + response.code());
            }
            return response.body() == null ? "" : response.body().string();
        }
    }
}
