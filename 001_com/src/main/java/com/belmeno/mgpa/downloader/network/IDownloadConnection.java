/*
 * Describes one HTTP request for the downloader. Callers set the URL, method, headers, cookie,
 * referer, POST body and timeouts, and execute then returns a DownloadResponse with the status
 * code, headers, body stream and redirect target. getCookie and getRequestHeaders read back what
 * was set, and release is the call that ends the request.
 */
package com.belmeno.mgpa.downloader.network;

import com.belmeno.mgpa.downloader.NotProguard;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * 下载连接
 *
 */

@NotProguard
public interface IDownloadConnection {

    /**
     * Values for setRequestMethod.
     */
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_HEAD = "HEAD";

    public interface DownloadResponse {

        public String getHeader(String key);

        public InputStream openStream() throws IOException;

        public Map getHeaders();

        public int getStatusCode();

        public String getRedirectUrl();
    }

    public DownloadResponse execute() throws IOException;

    public String getCookie();

    public Map<String, String> getRequestHeaders();

    public String getUrl();

    public void addHeader(String key, String value);

    public void release();

    public void removeHeader(String key);

    public void setConnectTimeout(int timeout);

    public void setCookie(String cookie);

    public void setPostData(String postData);

    public void setReadTimeout(int readTimeout);

    public void setReferer(String referer);

    public void setRequestMethod(String method);

    public void setRequestUrl(String url);
}
