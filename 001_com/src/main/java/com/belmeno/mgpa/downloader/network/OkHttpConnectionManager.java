/*
 * Hands out a new OkHttpDownloadConnection on every call, and all of them share one OkHttpClient.
 */
package com.belmeno.mgpa.downloader.network;

import okhttp3.OkHttpClient;

/**
 * OKhttp 网络管理器
 */
public class OkHttpConnectionManager implements IDownloadConnectionManager {
    @Override
    public IDownloadConnection newDownloadConnection() {
        return new OkHttpDownloadConnection(ClientHolder.client);
    }

    /**
     * The client is built on first access to this holder, under the JVM's class initialization
     * lock.
     */
    private static abstract class ClientHolder {
        private static final OkHttpClient client = new OkHttpClient();
    }
}
