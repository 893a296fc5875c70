/*
 * A process-wide singleton background thread that delivers task status changes to registered
 * listeners. notifyStatus converts the task to a DownloadTaskInfo on the calling thread, then
 * posts the delivery to this thread's Handler, so listeners are always called on this one thread
 * in posting order. The listener list is guarded by its own lock and copied into a snapshot before
 * callbacks run. Progress logging is throttled per task id to one line per tens bucket of the
 * progress value.
 */
package com.belmeno.mgpa.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.SparseArray;

import com.belmeno.mgpa.bgdownload.core.DownloadLog;
import com.belmeno.mgpa.downloader.DownloadListener;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.DownloadTaskInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 在独立线程上将下载状态分发给监听器
 */
public class CallbackDispatcher extends HandlerThread implements TaskObserver {

    /**
     * The holder class is initialised on the first getInstance() call, which creates and starts
     * the thread once.
     */
    private static abstract class InstanceHolder {
        private static CallbackDispatcher INSTANCE = new CallbackDispatcher();
    }

    private Handler handler;

    private final List listeners = new ArrayList();

    /**
     * Only touched on the dispatcher thread, inside notifyListeners, so it needs no lock.
     */
    private final List listenersSnapshot = new ArrayList();

    /**
     * Maps task id to the last logged progress divided by 10. Like the snapshot, it is used only
     * on the dispatcher thread.
     */
    private final SparseArray progressMarks = new SparseArray();

    private final TaskFactory taskInfoMapper = new DefaultTaskFactory();

    static CallbackDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void removeListener(DownloadListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * start() must run before getLooper(). getLooper() waits until the thread has created its
     * looper, so the Handler is bound to this thread.
     */
    private CallbackDispatcher() {
        super("down_callback", Process.THREAD_PRIORITY_BACKGROUND);
        start();
        handler = new Handler(getLooper());
    }

    @Override
    public void notifyStatus(final DownloadStatus status, final DownloadTask task) {
        // The conversion runs on the caller's thread, before posting, rather than when the
        // runnable executes.
        final DownloadTaskInfo info = taskInfoMapper.getTaskInfo(task);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                notifyListeners(status, info);
            }
        };

        handler.post(runnable);
    }

    @Override
    public void addListener(DownloadListener listener) {
        synchronized (listeners) {
            // A null listener is ignored, and so is one already registered, so each listener is
            // called at most once per status.
            if (listener != null) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
        }

    }

    private void notifyListeners(DownloadStatus status, DownloadTaskInfo info) {
        if (status == DownloadStatus.PROGRESS) {
            int newProcess = info.progress;
            Integer oldProcess = (Integer) progressMarks.get(info.taskId);
            // Example: a stored mark of 3 and a new progress of 45 gives 4 > 3, so it logs and
            // stores 4. A later 49 gives 4, which is not greater, so it is skipped. Listeners are
            // still notified either way.
            if (oldProcess == null || newProcess / 10 > oldProcess) {
                DownloadLog.log("TKD_DOWN::CallDispatcher",
                        "PROGRESS_CHANGE status=[" + status + "]"
                                + ", TASK_ID=[" + info.taskId + "]"
                                + ", name=[" + info.fileName + "]"
                                + ", progress=[" + newProcess + "]");
                progressMarks.put(info.taskId, newProcess / 10);
            }

        } else {
            DownloadLog.log("TKD_DOWN::CallDispatcher",
                    "STATE_CHANGE status=[" + status + "]"
                            + ", TASK_ID=[" + info.taskId + "]"
                            + ", name=[" + info.fileName + "]");
            // A non-progress status clears the mark, so the first progress update after it is
            // logged again.
            progressMarks.remove(info.taskId);

        }

        // The copy is made under the lock, and the callbacks run outside it. A listener may call
        // addListener or removeListener during a callback without blocking or breaking the loop.
        synchronized (listeners) {
            listenersSnapshot.clear();
            listenersSnapshot.addAll(listeners);
        }

        invokeListeners(status, info, listenersSnapshot);
    }

    private void invokeListeners(DownloadStatus status, DownloadTaskInfo info, List listenersSnapshot) {
        for (Iterator iterator = listenersSnapshot.iterator(); iterator.hasNext(); ) {
            DownloadListener listener = (DownloadListener) iterator.next();
            listener.onDownloadStatusChanged(status, info);
        }
    }
}
