package com.tencent.gcloud.httpdns;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ThreadPools {
    /**
     * Runs the local and HTTP queries; daemon threads, so a query left running never keeps the
     * process alive.
     */
    public static final Executor executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "httpdns-query");
        t.setDaemon(true);
        return t;
    });
}
