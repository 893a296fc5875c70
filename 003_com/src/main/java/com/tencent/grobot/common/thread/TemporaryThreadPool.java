/*
 * Provides one process-wide scheduled executor of seven threads for running work now or after a
 * delay. get() builds the pool on first use, and start and startDelayed then hand tasks to that
 * shared executor, which getExecutor also exposes.
 */
package com.tencent.grobot.common.thread;

import android.support.annotation.NonNull;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TemporaryThreadPool {
    final static int MAX_RUNNING_THREAD = 7;
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private ScheduledExecutorService executor;
    private static TemporaryThreadPool _instance = null;

    private TemporaryThreadPool() {
        try {
            // Core pool size is MAX_RUNNING_THREAD, and the factory numbers threads from 1 upward,
            // so names read pool-temporary-thread-1, pool-temporary-thread-2 and so on.
            executor = Executors.newScheduledThreadPool(MAX_RUNNING_THREAD, new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    //设置标识，便于debug
                    return new Thread(runnable, "pool-temporary-thread-" + threadNumber.getAndIncrement());
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public synchronized static TemporaryThreadPool get() {
        if (_instance == null) {
            synchronized (TemporaryThreadPool.class) {
                if (_instance == null) {
                    _instance = new TemporaryThreadPool();
                }
            }
        }
        return _instance;
    }

    public void start(Runnable runnable) {
        try {
            // Anything submit throws is printed rather than rethrown, so callers of start never
            // see it; startDelayed has no such catch.
            executor.submit(runnable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void startDelayed(Runnable runnable, long delay) {
        executor.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }
}
