/*
 * Runs a download queue on its own HandlerThread, and every change to runningRunners and
 * pendingTasks happens inside work handed to postOnSchedulerThread, so those lists are changed on
 * one thread. submit, resume, pause, cancel and remove decide whether a task starts now, waits, or
 * is stopped. scheduleNextTask then pulls from the head of the sorted pending list. Runners report
 * back through onRunnerOk, onRunnerFailed and onRunnerPause, which destroy the runner and pick the
 * next task. Network changes pause everything, keep only tasks allowed on mobile, or rebuild the
 * queue from the DAO on Wi-Fi.
 */
package com.belmeno.mgpa.downloader.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.belmeno.mgpa.bgdownload.core.DownloadLog;
import com.belmeno.mgpa.bgdownload.core.NetworkWatcher;
import com.belmeno.mgpa.bgdownload.core.PreDownloadEnvironment;
import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.DownloadPriority;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.db.DownloadTaskDao;
import com.belmeno.mgpa.downloader.network.NetworkType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 独立线程处理下载任务状态
 */
final class DownloadScheduler extends HandlerThread implements TaskScheduler, IDownloadRunner.Callback, NetworkWatcher.NetworkChangeListener {

    private static final String TAG = "TKD_DOWN::DownScheduler";
    private final PreDownloadEnvironment config;
    private final DownloadTaskDao taskStore;
    private final NetworkWatcher networkMonitor;

    /**
     * Cap on runners whose task is not HIGH priority; hasFreeSlot compares against it, so HIGH
     * tasks can push the total running count above this value.
     */
    private final int maxConcurrent;
    /**
     * Bound to this thread's looper in the constructor; while it is null, postOnSchedulerThread
     * drops any work passed to it.
     */
    private Handler handler;

    /**
     * Runners started by startTaskNow; a runner leaves this list through takeRunnerForTask, the
     * mobile-network pause, or destroyRunner when it reports back.
     */
    private final LinkedList<IDownloadRunner> runningRunners = new LinkedList<>();
    /**
     * Tasks waiting for a slot, sorted by comparator after bulk loads; requeueTask appends to the
     * tail without re-sorting.
     */
    private final LinkedList<DownloadTask> pendingTasks = new LinkedList<>();
    /**
     * Receives every status change this class announces: CREATE, WAITING, PAUSE, RESTART and
     * DELETE.
     */
    private final TaskObserver statusReporter;
    private final Comparator comparator = new TaskComparator();

    DownloadScheduler(PreDownloadEnvironment config, DownloadTaskDao taskStore) {
        super("down_sdl", -1);
        this.config = config;
        this.taskStore = taskStore;
        maxConcurrent = config.getMaxTaskCount();
        statusReporter = config.getStorageConfig();
        networkMonitor = config.getNetworkMonitor();
        // The listener is registered before the handler exists, so a network change delivered in
        // that window is dropped by postOnSchedulerThread.
        networkMonitor.setListener(this);

        DownloadLog.log(TAG, "DownloadScheduler() init");
        // start() must run before getLooper(), which waits until the thread's looper is ready; the
        // handler must exist before the two posts below, or they would be dropped.
        this.start();
        handler = new Handler(getLooper());
        // 任务重启
        resetTasksOnStartup();
        // 自动恢复
        loadNonFinishTasksIfAllowed();

    }

    /**
     * 重置任务，上次app进程"意外死亡"
     */
    private void resetTasksOnStartup() {
        // Both startup jobs are posted in order on the same handler, so the DB reset of stale
        // running tasks finishes before loadNonFinishTasksIfAllowed reads the unfinished list.
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                DownloadLog.log(TAG, "resetRunningTasksOnStartup: resetting dead tasks in DB...");
                taskStore.resetRunningTasks();
            }
        });
    }

    /**
     * 重新加入所有下载任务
     * 流程：
     * 1. 获取当前运行中下载任务
     * 2. 获取待下载列表并扫描，排除运行中记录
     * 3. 合并列表
     */

    private void resumeTasksOnWifi() {
        // The queue is rebuilt from the DAO, not merged, so anything queued only in memory is
        // replaced by the stored unfinished tasks.
        pendingTasks.clear();
        // Keyed by task id, so a stored task matches an active runner even when it is a different
        // object. For example, if a runner for id 7 is active, stored task 7 is dropped from the
        // rebuilt queue and is not started twice.
        Map<Integer, DownloadTask> downloadingMap = new HashMap<>();
        for (IDownloadRunner downloadRunner : runningRunners) {
            if (downloadRunner == null) {
                continue;
            }
            DownloadTask downloadTask = downloadRunner.getDownloadTask();
            if (downloadTask != null) {
                downloadingMap.put(downloadTask.getTaskId(), downloadTask);
            }
        }
        List<DownloadTask> list = taskStore.getNonFinishTasks();
        if (list != null) {
            if (!downloadingMap.isEmpty() && list != null) {
                Iterator<DownloadTask> iterator = list.iterator();
                while (iterator.hasNext()) {
                    DownloadTask task = iterator.next();
                    if (task == null) {
                        continue;
                    }
                    if (downloadingMap.containsKey(task.getTaskId())) {
                        iterator.remove();
                        DownloadLog.log(TAG, "resumeAllTasksCauseByWifi() skip task:" + task);
                    }
                }
            }
            pendingTasks.addAll(list);
        }

        DownloadLog.log(TAG, "resumeAllTasksCauseByWifi() list:" + list);
        // Sorting before scheduleNextTask matters because that method only looks at the head of
        // the list.
        Collections.sort(pendingTasks, comparator);
        scheduleNextTask();
    }

    /**
     * 寻找下个任务
     * 仅在条件满足时执行：
     * 1. 存在空闲的runner分配给下载任务
     * 2. 待下载列表存在优先级为高的下载任务
     */
    private void scheduleNextTask() {
        NetworkType networkStatus = networkMonitor.getNetworkType();
        DownloadLog.log(TAG, "scheduleNextDownloadTask: network=[" + networkStatus +
                "], running=[" + runningRunners.size() + "], pending=[" + pendingTasks.size() + "]");

        // With no network nothing starts, and queued tasks stay where they are until a later call.
        if (networkStatus == NetworkType.NO_NETWORK) {
            return;
        }

        // The loop ends at the first task that cannot start. For example, with maxConcurrent 2,
        // two normal runners active and queue [NORMAL, HIGH], it stops at NORMAL and the HIGH task
        // behind it keeps waiting.
        while (true) {
            DownloadTask task = (DownloadTask) pendingTasks.peekFirst();
            if (task == null) {
                break;
            }
            if (task.getPriority() == DownloadPriority.HIGH) {
                // 加速的任务
                pendingTasks.remove(task);
                // HIGH tasks skip the slot check, matching hasFreeSlot, which does not count them.
                startTaskNow(task);
            } else if (hasFreeSlot()) {
                pendingTasks.remove(task);
                startTaskNow(task);
            } else {
                // 暂无空余位置
                break;
            }
        }
    }

    /**
     * 下载失败
     * 常规操作，销毁runner并从运行列表移除，然后继续调度下一个任务
     */
    @Override
    public void onRunnerFailed(final IDownloadRunner runner, final DownloadTask task, final DownloadErrorDetail error) {
        DownloadLog.log(TAG, "onRunnerFailed() called task = [" + task + "], error = [" + error + "]");
        // Posting moves the list changes onto the scheduler thread, whatever thread the runner
        // calls back on.
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                destroyRunner(runner);
                scheduleNextTask();
            }
        });
    }

    /**
     * 下载成功
     * 常规操作，销毁runner并从运行列表移除，然后继续调度下一个任务
     */
    @Override
    public void onRunnerOk(final IDownloadRunner runner, final DownloadTask task) {
        DownloadLog.log(TAG, "onRunnerOk() called task = [" + task + "]");
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                // Same cleanup as failure; the finished task is not requeued, so the freed slot
                // goes to the head of pendingTasks.
                destroyRunner(runner);
                scheduleNextTask();
            }
        });
    }

    /**
     * 下载暂停
     * 无网络时等待网络恢复；移除时删除任务；重启时重置任务并重新排队；其余情况继续调度
     */
    @Override
    public void onRunnerPause(final IDownloadRunner runner, final DownloadTask task, final PauseReason reason) {
        DownloadLog.log(TAG, "onRunnerPause() called task = [" + task + "], reason = [" + reason + "]");
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                // The runner is destroyed for every pause reason before the reason is examined.
                destroyRunner(runner);
                // Nothing is scheduled for NO_NETWORK; queued work resumes only through a later
                // network change or an explicit resume.
                if (reason == PauseReason.NO_NETWORK) {
                    // When no network, wait for the network to come back
                    return;
                } else if (reason == PauseReason.REMOVE) {
                    // REMOVE and RESTART arrive here when remove or cancel found the task running
                    // and asked its runner to pause; the deletion or reset is done only once the
                    // runner has reported back.
                    deleteTask(task);
                } else if (reason == PauseReason.RESTART) {
                    resetTaskForRestart(task);
                }
                scheduleNextTask();
            }
        });
    }

    /**
     * Removing first keeps one entry per task: requeuing A in [A, B] gives [B, A].
     */
    private void requeueTask(DownloadTask task) {
        // To prevent from duplicated element
        pendingTasks.remove(task);
        pendingTasks.addLast(task);
    }

    private void loadNonFinishTasks() {

        List<DownloadTask> nonFinishList = taskStore.getNonFinishTasks();
        DownloadLog.log(TAG, "loadAllNonFinishList size:[" + (nonFinishList == null ? 0 : nonFinishList.size()) + "]");
        if (nonFinishList != null) {
            // Network type decides which stored tasks are eligible. On Wi-Fi (WIFI or QUEEN) every
            // task is eligible, on mobile only ALL_NETWORK tasks, and under any other type none
            // are queued or started.
            NetworkType networkStatus = networkMonitor.getNetworkType();
            boolean isMobile = networkStatus == NetworkType.MOBILE;
            boolean isWifi = networkStatus == NetworkType.WIFI || networkStatus == NetworkType.QUEEN;
            List<DownloadTask> highTasks = new ArrayList<>();
            for (DownloadTask task :
                    nonFinishList) {
                NetworkPolicy policy = task.getNetworkPolicy();
                if (isWifi) {
                    if (task.getPriority() == DownloadPriority.HIGH) {
                        highTasks.add(task);
                    } else {
                        pendingTasks.add(task);
                    }
                } else if (isMobile) {
                    if (policy == NetworkPolicy.ALL_NETWORK) {
                        if (task.getPriority() == DownloadPriority.HIGH) {
                            highTasks.add(task);
                        } else {
                            pendingTasks.add(task);
                        }
                    } else {
                        // Tasks not allowed on mobile are only marked PAUSE on the object; no
                        // status notification is sent here.
                        task.setDownloadStatus(DownloadStatus.PAUSE);
                    }
                }
            }
            Collections.sort(pendingTasks, comparator);
            DownloadLog.log(TAG, "loadAllNonFinishList [HIGH] = " + highTasks);
            DownloadLog.log(TAG, "loadAllNonFinishList [NORMAL] =" + pendingTasks);
            // HIGH tasks start before scheduleNextTask fills normal slots. For example, with
            // maxConcurrent 2 and stored [HIGH a, NORMAL b, NORMAL c, NORMAL d], a starts, then b
            // and c start, and d waits.
            if (!highTasks.isEmpty()) {
                for (DownloadTask task :
                        highTasks) {
                    startTaskNow(task);
                }
            }
            scheduleNextTask();
        }

    }

    /**
     * 检测当前是否有空闲的runner用来分配给普通优先级的任务
     *
     * @return boolean 存在返回true，否则返回false
     */
    private boolean hasFreeSlot() {
        // Counts only runners whose task is not HIGH, skipping null runners or tasks. For example,
        // maxConcurrent 2 with one HIGH and one NORMAL runner gives count 1, so a slot is free.
        int count = 0;
        ArrayList<IDownloadRunner> runningList = new ArrayList<>(runningRunners);
        for (IDownloadRunner runner :
                runningList) {
            if (runner == null) {
                continue;
            }
            DownloadTask task = runner.getDownloadTask();
            if (task == null) {
                continue;
            }
            if (task.getPriority() != DownloadPriority.HIGH) {
                count++;
            }
        }
        return count < maxConcurrent;
    }

    private void loadNonFinishTasksIfAllowed() {
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                DownloadLog.log(TAG, "loadAllNonFinishList ...");
                // Stored unfinished tasks are loaded at startup only when config.isWifiOnly()
                // returns true; otherwise nothing is queued until a submit or resume call.
                if (config.isWifiOnly()) {
                    loadNonFinishTasks();
                }
            }
        });
    }

    private void startTaskNow(DownloadTask task) {
        // A runner already attached to the task is reused; otherwise a new TaskRunner is built
        // from the slice records stored for this task id.
        IDownloadRunner runner = task.getDownloadRunner();
        if (runner == null) {
            List slices = taskStore.getSlices(task.getTaskId());
            DownloadLog.log(TAG, "[START_RIGHT_NOW] called with: task = [" + task + "], sliceList = [" + slices + "]");
            try {
                runner = new TaskRunner(task, slices, config, taskStore);
                // Exceptions are printed, not rethrown. The runner is listed right after
                // construction, so it stays listed if setCallback or start throws, while a
                // constructor failure leaves the task in neither list.
                runningRunners.addLast(runner);
                runner.setCallback(this);
                runner.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            runningRunners.addLast(runner);
            runner.setCallback(this);
            runner.start();
        }
    }

    private void pauseTasksOnMobileNetwork() {
        DownloadLog.log(TAG, "pauseTaskListCauseByMobileNetwork() called");
        // Every runner is paused with AUTO_PAUSE and taken out of runningRunners at once, so
        // scheduleNextTask below sees all slots free. Their later onRunnerPause callbacks then
        // find nothing to remove.
        Iterator<IDownloadRunner> iterator = runningRunners.iterator();
        LinkedList<DownloadTask> allTask = new LinkedList<>();

        LinkedList<DownloadTask> wifiTask = new LinkedList<>();
        LinkedList<DownloadTask> mobileTask = new LinkedList<>();
        while (iterator.hasNext()) {
            IDownloadRunner runner = iterator.next();
            if (runner != null) {
                runner.pause(PauseReason.AUTO_PAUSE);
                DownloadTask task = runner.getDownloadTask();
                if (task != null) {
                    NetworkPolicy policy = task.getNetworkPolicy();
                    // Only ALL_NETWORK tasks are collected for restarting on mobile.
                    if (policy == NetworkPolicy.ALL_NETWORK) {
                        allTask.add(task);
                    }
                }

            }
            iterator.remove();
        }
        for (DownloadTask task :
                pendingTasks) {
            NetworkPolicy policy = task.getNetworkPolicy();
            if (policy == NetworkPolicy.ALL_NETWORK) {
                allTask.add(task);
            } else {
                // Queued tasks not allowed on mobile get a PAUSE notification and are dropped when
                // pendingTasks is replaced below.
                task.setPauseReason(PauseReason.AUTO_PAUSE);
                statusReporter.notifyStatus(DownloadStatus.PAUSE, task);
            }

        }

        // Stored unfinished ALL_NETWORK tasks are merged in; contains relies on DownloadTask
        // equality to skip ones already collected above.
        List<DownloadTask> pendingList = taskStore.getNonFinishTasks();
        if (pendingList != null) {
            for (DownloadTask task :
                    pendingList) {
                NetworkPolicy policy = task.getNetworkPolicy();
                if (policy == NetworkPolicy.ALL_NETWORK) {
                    if (!allTask.contains(task)) {
                        allTask.add(task);
                    }
                } else if (policy == NetworkPolicy.WIFI) {
                    wifiTask.add(task);
                } else if (policy == NetworkPolicy.ONLY_WIFI) {
                    mobileTask.add(task);
                }

            }
        }
        // The queue now holds only ALL_NETWORK tasks, sorted, and scheduleNextTask restarts as
        // many as the slot rules allow.
        pendingTasks.clear();
        pendingTasks.addAll(allTask);
        Collections.sort(pendingTasks, comparator);
        scheduleNextTask();
    }

    /**
     * Runs the work inline when already on the scheduler thread; otherwise it queues the work on
     * the handler, which runs posts in FIFO order.
     */
    private void postOnSchedulerThread(Runnable runnable) {
        Handler handler = this.handler;
        if (handler != null) {
            if (handler.getLooper() == Looper.myLooper()) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    /**
     * Matches by task id, not identity, and removes the first matching runner so the caller takes
     * it over; returns null when the task is only queued or unknown.
     */
    private IDownloadRunner takeRunnerForTask(DownloadTask task) {
        Iterator<IDownloadRunner> iterator = runningRunners.iterator();
        while (iterator.hasNext()) {
            IDownloadRunner runner = iterator.next();
            if (runner.getDownloadTask().getTaskId() == task.getTaskId()) {
                iterator.remove();
                return runner;
            }
        }
        return null;
    }

    @Override
    public void cancel(final DownloadTask task) {
        DownloadLog.log(TAG, "restartDownloadTask() called with: task = [" + task + "]");
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                // A running task is stopped with RESTART and reset later in onRunnerPause; a task
                // that is not running is reset and appended to pendingTasks right away.
                IDownloadRunner runner = takeRunnerForTask(task);
                if (runner != null) {
                    runner.pause(PauseReason.RESTART);
                } else {
                    pendingTasks.remove(task);
                    resetTaskForRestart(task);
                }
                scheduleNextTask();
            }
        });
    }

    @Override
    public void submit(final DownloadTask task) {
        DownloadLog.log(TAG, "startDownloadTask: " + task);
        // CREATE is announced on the caller's thread before the start decision is posted.
        statusReporter.notifyStatus(DownloadStatus.CREATE, task);
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                resumeTaskInternal(task, false);
            }
        });
    }

    @Override
    public void pause(final DownloadTask task, final PauseReason reason) {
        DownloadLog.log(TAG, "pauseDownloadTask() called with: task = [" + task + "], reason = [" + reason + "]");
        DownloadStatus status = task.getDownloadStatus();
        // Status is read on the caller's thread, and COMPLETE tasks are left untouched.
        if (status == DownloadStatus.COMPLETE) {
            DownloadLog.log(TAG, "pauseDownloadTask() [ignore reason: COMPLETE] called with: task = [" + task + "] ");
            return;
        }
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                // Taking the runner out of runningRunners here frees its slot at once, so
                // scheduleNextTask below may start a waiting task before this runner's pause
                // callback arrives.
                IDownloadRunner runner = takeRunnerForTask(task);
                task.setPauseReason(reason);
                if (runner == null) {
                    pendingTasks.remove(task);
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                    // Only the not-running case notifies PAUSE here; the running case sets PAUSE
                    // on the task after asking the runner to pause.
                    statusReporter.notifyStatus(DownloadStatus.PAUSE, task);
                } else {
                    runner.pause(reason);
                    task.setDownloadStatus(DownloadStatus.PAUSE);
                }
                scheduleNextTask();
            }
        });
    }

    /**
     * 恢复/开始任务
     * 流程：
     * 符合条件时直接开始下载
     * 否则加入待下载列表并寻找下一个下载任务
     *
     * @param task 任务对象
     */
    private void resumeTaskInternal(DownloadTask task, boolean forceResume) {
        // Both shown callers pass forceResume as false.
        DownloadPriority priority = task.getPriority();
        NetworkType status = networkMonitor.getNetworkType();
        // forceResume skips the network check. On mobile, only ALL_NETWORK tasks pass here.
        if ((!forceResume) && (status == NetworkType.NO_NETWORK ||
                (status == NetworkType.MOBILE && task.getNetworkPolicy() != NetworkPolicy.ALL_NETWORK))) {
            // Example: on MOBILE, a task whose policy is WIFI lands here with reason NO_NETWORK,
            // even though a network exists.
            task.setPauseReason(PauseReason.NO_NETWORK);
            task.setDownloadStatus(DownloadStatus.PAUSE);
            statusReporter.notifyStatus(DownloadStatus.PAUSE, task);
        } else if (priority == DownloadPriority.HIGH || hasFreeSlot()) {
            // Removed from pendingTasks first, so a task that was waiting is not left queued after
            // it starts.
            pendingTasks.remove(task);
            startTaskNow(task);
        } else {
            // With no free slot the task is marked WAITING and moved to the tail; scheduleNextTask
            // may still start the queue head if it is HIGH.
            task.setPauseReason(PauseReason.NONE);
            task.setDownloadStatus(DownloadStatus.WAITING);
            statusReporter.notifyStatus(DownloadStatus.WAITING, task);
            requeueTask(task);
            scheduleNextTask();
        }

    }

    private void resetTaskForRestart(DownloadTask task) {
        task.setDownloadStatus(DownloadStatus.RESTART);
        statusReporter.notifyStatus(DownloadStatus.RESTART, task);
        // Stored slices are cleared before the task is reset and its file removed, so a TaskRunner
        // built later by startTaskNow reads an empty slice list for this id.
        taskStore.clearSlices(task.getTaskId());
        task.resetTask();
        task.removeTaskFile();
        requeueTask(task);
    }

    @Override
    public void resume(final DownloadTask task) {
        DownloadLog.log(TAG, "resumeDownloadTask() called with: task = [" + task + "]");

        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                resumeTaskInternal(task, false);
            }
        });
    }

    @Override
    public void execute(Runnable runnable) {
        // Runs the caller's runnable on the scheduler thread, or inline if already on it.
        postOnSchedulerThread(runnable);
    }

    @Override
    public boolean containsTask(int taskId) {

        // Reads both lists on the caller's thread without posting; a task counts as present when
        // it is running or queued, matched by id.
        for (Object runner :
                runningRunners) {
            IDownloadRunner loader = (IDownloadRunner) runner;
            if (loader == null) {
                continue;
            }
            DownloadTask runningTask = loader.getDownloadTask();
            if (runningTask == null) {
                continue;
            }
            if (runningTask.getTaskId() == taskId) {
                return true;
            }
        }
        for (Object task :
                pendingTasks) {
            DownloadTask runningTask = (DownloadTask) task;
            if (runningTask == null) {
                continue;
            }
            if (runningTask.getTaskId() == taskId) {
                return true;
            }
        }
        return false;
    }


    /**
     * 停止所有下载任务，因无网络操作
     * 流程：
     * 1. 暂停所有已有下载
     * 2. 将待下载任务全部设置为无网络暂停状态
     */
    private void pauseAllTasksOnNoNetwork() {
        DownloadLog.log(TAG, "pauseAllTasksCauseByNoNetwork() called");
        PauseReason reason = PauseReason.NO_NETWORK;
        // Runners are asked to pause but stay in runningRunners; each is removed later by
        // destroyRunner in onRunnerPause.
        for (Object runnable :
                runningRunners) {
            IDownloadRunner runner = (IDownloadRunner) runnable;
            if (runner != null) {
                runner.pause(reason);
            }
        }
        for (Object pending :
                pendingTasks) {
            DownloadTask task = (DownloadTask) pending;
            if (task != null) {
                // Queued tasks get reason NO_NETWORK and a PAUSE notification, then the whole
                // queue is emptied; resumeTasksOnWifi later rebuilds it from the DAO.
                task.setPauseReason(reason);
                statusReporter.notifyStatus(DownloadStatus.PAUSE, task);
            }
        }
        pendingTasks.clear();
    }

    private void destroyRunner(IDownloadRunner runner) {
        // The remove call has no effect when takeRunnerForTask or the mobile pause already took
        // the runner out.
        runner.destroy();
        runningRunners.remove(runner);
    }

    @Override
    public void onNetworkChanged(final NetworkType networkType) {
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                DownloadLog.log(TAG, "onNetworkSwitch: [" + String.valueOf(networkType) + "]");
                if (networkType == NetworkType.NO_NETWORK) {
                    pauseAllTasksOnNoNetwork();
                } else if (networkType == NetworkType.WIFI || networkType == NetworkType.QUEEN) {
                    // Wi-Fi recovery rebuilds the queue only when config.isWifiOnly() is true;
                    // otherwise paused tasks wait for an explicit resume.
                    if (config.isWifiOnly()) {
                        resumeTasksOnWifi();
                    } else {
                        DownloadLog.log(TAG, "onNetworkSwitch(): do not allow auto resume by WiFi.");
                    }
                } else if (networkType == NetworkType.MOBILE) {
                    // Network types other than the four checked here bring no change.
                    pauseTasksOnMobileNetwork();
                }
            }
        });
    }

    @Override
    public void remove(final DownloadTask task, boolean delFile) {
        DownloadLog.log(TAG, "removeDownloadTask() called with: task = [" + task + "]");
        postOnSchedulerThread(new Runnable() {
            @Override
            public void run() {
                // A running task is stopped with REMOVE and deleted in onRunnerPause; otherwise it
                // is taken off the queue and deleted now.
                IDownloadRunner runner = takeRunnerForTask(task);
                if (runner != null) {
                    runner.pause(PauseReason.REMOVE);
                } else {
                    pendingTasks.remove(task);
                    deleteTask(task);
                }
                scheduleNextTask();
            }
        });
    }

    private void deleteTask(DownloadTask task) {
        // Announces DELETE, then drops the DAO record by task id and removes the task's file.
        task.setDownloadStatus(DownloadStatus.DELETE);
        statusReporter.notifyStatus(DownloadStatus.DELETE, task);
        taskStore.removeTaskRecord(task.getTaskId());
        task.removeTaskFile();
    }

    /**
     * Raw Comparator that sorts pendingTasks in ascending order, casting each entry to
     * DownloadTask.
     */
    private static class TaskComparator implements Comparator {

        public int compareTasks(final DownloadTask lhs, final DownloadTask rhs) {
            // For equal priority, the smaller createTime comes first: times 100 and 200 give -1,
            // so the older task leads. For different priorities, the smaller getValue comes first.
            if (lhs.getPriority() == rhs.getPriority()) {
                return (lhs.getCreateTime() > rhs.getCreateTime()) ? 1 : ((lhs.getCreateTime() == rhs.getCreateTime()) ? 0 : -1);
            }
            int left = lhs.getPriority().getValue();
            int right = rhs.getPriority().getValue();
            return (left > right) ? 1 : ((left == right) ? 0 : -1);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTasks((DownloadTask) lhs, (DownloadTask) rhs);
        }
    }
}
