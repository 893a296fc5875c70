/*
 * One background HandlerThread is created lazily with double-checked locking, and work posted to
 * it runs one item at a time on its looper. The methods post now or after a delay, run inline when
 * already on this thread, or cancel pending posts.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * 自定义线程，预下载任务在该线程内串行执行
 */
public class PreDownloadThread extends HandlerThread {

    /**
     * volatile so other threads that skip the lock still see a fully built instance.
     */
    private static volatile PreDownloadThread instance;

    public static PreDownloadThread getInstance() {
        if (instance == null) {
            synchronized (PreDownloadThread.class) {
                if (instance == null) {
                    instance = new PreDownloadThread();
                }
            }
        }
        return instance;
    }

    private final Handler handler;

    public PreDownloadThread() {
        super("mgpa-pre-download", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must start before getLooper, which returns a looper only for a live thread;
        // the handler is built on that looper.
        start();
        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    public void postDelayed(Runnable runnable, long time) {
        if (handler != null) {
            // time is a delay in milliseconds counted from this call.
            handler.postDelayed(runnable, time);
        }
    }

    public void runOnThread(Runnable runnable) {
        if (handler != null) {
            // On this thread the runnable runs at once, ahead of anything already queued; from any
            // other thread it joins the end of the queue.
            if (handler.getLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    public void cancel(Runnable runnable) {
        if (handler != null) {
            // Removes only pending posts of this same Runnable instance; one already running or
            // run inline is not affected.
            handler.removeCallbacks(runnable);
        }
    }


}
