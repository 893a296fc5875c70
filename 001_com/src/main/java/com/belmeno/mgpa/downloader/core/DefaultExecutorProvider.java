package com.belmeno.mgpa.downloader.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class DefaultExecutorProvider {

    private static final IDownloadExecutor DEFAULT = new IDownloadExecutor() {
        private final AtomicInteger seq = new AtomicInteger();
        private final ExecutorService pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, "down_worker_" + seq.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                });

        @Override
        public void execute(Runnable runnable) {
            pool.execute(runnable);
        }
    };

    private DefaultExecutorProvider() {
    }

    static IDownloadExecutor getDefault() {
        return DEFAULT;
    }
}
