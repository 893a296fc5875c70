/*
 * Downloads one HTTP resource, or one byte range of it, into a FileSink on the thread that calls
 * run. Each pass of run builds a fresh connection through configureRequest and executes it. A
 * redirect swaps the URL for the next pass; a 200, 201 or 206 response goes to handleResponse,
 * which checks the range headers and streams the body into the sink at the slice offset. Thrown
 * errors go through handleError, which either sleeps and loops again or ends with fail. stop and
 * destroy may come from other threads: they set volatile flags that every stage checks, release
 * the current connection and interrupt a sleep, and the final DownloadState then goes to the
 * result listener unless the worker was destroyed.
 */
package com.belmeno.mgpa.downloader.core;

import android.os.SystemClock;
import android.text.TextUtils;

import com.belmeno.mgpa.bgdownload.core.BufferProvider;
import com.belmeno.mgpa.bgdownload.core.DownloadErrors;
import com.belmeno.mgpa.bgdownload.core.DownloadLog;
import com.belmeno.mgpa.bgdownload.core.DownloadRange;
import com.belmeno.mgpa.bgdownload.core.FileSink;
import com.belmeno.mgpa.bgdownload.core.HttpUtils;
import com.belmeno.mgpa.bgdownload.core.PreDownloadEnvironment;
import com.belmeno.mgpa.bgdownload.core.StreamReadBuffer;
import com.belmeno.mgpa.bgdownload.core.TraceBuilder;
import com.belmeno.mgpa.downloader.DetectResult;
import com.belmeno.mgpa.downloader.DownloadErrorDetail;
import com.belmeno.mgpa.downloader.DownloadStatus;
import com.belmeno.mgpa.downloader.PauseReason;
import com.belmeno.mgpa.downloader.network.IDownloadConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工作者（用于下载数据）
 */
public class DownloadWorker implements Worker2 {

    /** +========================== 共享属性 ==========================+ */
    private static final List retryableErrorCodes = new ArrayList();

    /**
     * ID Seq，only for Inc
     **/
    private static final AtomicInteger workerIdSeq = new AtomicInteger();

    /**
     * 系统配置
     **/
    private final PreDownloadEnvironment config;

    /**
     * 重试策略
     **/
    private RetryPolicy retryPolicy;

    /**
     * 结果监听
     **/
    private WorkerResultListener resultListener;

    /**
     * 进度监听
     **/
    private WorkerProgressListener progressListener;

    /**
     * 切分监听
     **/
    private SliceSplitter sliceSplitter;

    /** +========================== 专属实例属性 ==========================+ */
    /**
     * 当前连接信息
     **/
    private IDownloadConnection connection;

    /**
     * URL
     **/
    private String url;

    /**
     * 流程是否运行了（eval by Flow）
     **/
    private volatile boolean running;

    /**
     * 是否已经运行结束了（is finished & eval by Flow）
     **/
    private volatile boolean finished;

    /**
     * 资源是否已经被释放了（关键资源：渠道连接）
     **/
    private volatile boolean destroyed;

    /**
     * 人为停止
     **/
    private volatile boolean stopped;

    /**
     * 是否是探测用 Worker
     **/
    private boolean detectWorker;

    /**
     * 是否已经完成切割
     **/
    private boolean sliced;

    /**
     * 当前状态
     **/
    private DownloadState result;

    /**
     * 重定向次数
     **/
    private int redirectCount;

    /**
     * 所属任务
     **/
    private final DownloadTask task;

    /**
     * 所属任务ID
     **/
    private final int taskId;

    /**
     * 当前切割
     **/
    private DownloadRange slice;

    /**
     * 输出
     **/
    private final FileSink sink;

    /**
     * 当前工作ID（auto-gen）
     **/
    private final int workerId;

    /**
     * 当前 sleep 状态（注意：决定是否可以急停）
     **/
    private volatile boolean sleeping;

    /**
     * 开始时间（任务开始真正执行）
     **/
    private long startTime;

    /**
     * 所属工作者当前线程（用于打断）
     **/
    private Thread workerThread;

    /**
     * 暂停理由（关键参考）
     **/
    private PauseReason pauseReason;

    /**
     * 限速
     **/
    private long speedLimit;

    /**
     * 监控器
     **/
    private final TraceBuilder trace;

    /**
     * 监控Builder
     **/
    private final WorkerStats.WorkerStatsBuilder statsBuilder;

    static {
        /**
         * 这些错误，重试吧
         */
        retryableErrorCodes.add(-100100);
        retryableErrorCodes.add(-100002);
        retryableErrorCodes.add(-400002);
        retryableErrorCodes.add(-400003);
        retryableErrorCodes.add(-100500);
    }

    /**
     * slice may be null; for a detect worker, configureRequest sends no Range until sliced is set
     * by the first successful response.
     */
    protected DownloadWorker(String url, DownloadTask task, PreDownloadEnvironment config,
                             FileSink sink, DownloadRange slice, boolean isDetectWorker, long speedLimit) {
        //基础信息
        trace = new TraceBuilder();
        statsBuilder = new WorkerStats.WorkerStatsBuilder();

        //基础配置
        this.url = url;
        this.taskId = task.getTaskId();
        this.detectWorker = isDetectWorker;
        this.task = task;
        this.config = config;


        //从环境中，获取重试的策略
        this.retryPolicy = config.getDownloadCore();

        // incrementAndGet on the shared AtomicInteger gives each worker a distinct id even when
        // workers are built on different threads; the first one gets 1.
        this.workerId = workerIdSeq.incrementAndGet();
        this.sink = sink;
        this.slice = slice;
        this.speedLimit = speedLimit;
        DownloadLog.log("TKD_DOWN::DownloadWorker", "DownloadWorker() called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], slice=[" + slice + "], isDetectWorker=[" + isDetectWorker + "]");
        this.trace.markStart();
        this.trace.append(this.workerId)
                .appendTimestamp()
                .appendCall("-CW", false, slice, isDetectWorker);
        // The builder's workerId starts at 0 and this is its only add call, so the stats id equals
        // workerId.
        this.statsBuilder.addWorkerId(this.workerId);
        // With a null slice the stats bounds stay 0 unless handleResponse later records a split
        // slice.
        if (slice != null)
            this.statsBuilder.setSliceStart(slice.getStart()).setSliceEnd(slice.getEnd());


    }


    /**
     * Turns the pause reason last passed to stop into a PAUSE result. It is called from stop when
     * run has not started yet, and again at the end of run, so a stop seen there replaces any
     * COMPLETE or FAILED result with PAUSE.
     */
    private void cancel() {
        result = new DownloadState(DownloadStatus.PAUSE, pauseReason);
        trace.appendCall("-CANCEL", true, pauseReason);
        DownloadLog.log("TKD_DOWN::DownloadWorker", "[CANCEL] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], result = [" + result + "]");
    }


    private void markDestroyed() {
        this.destroyed = true;
    }


    //再次发起HTTP流程吧
    private void retry() {
        // Sleeps for the policy's delay and returns so the run loop issues a new request. It only
        // bumps the stats retry counter; canRetry is checked here and again at the top of the
        // loop.
        if (stopped || destroyed) {
            return;
        }
        //如果服务器的配置不需要上层续传则直接返回错误结果
        if (task.getDetectResult() == DetectResult.NON_SUPPORT_RESUME) {
            // When task detection reported NON_SUPPORT_RESUME, the worker gives up with -400005
            // instead of sleeping and requesting again.
            fail(-400005, null);
            return;
        }

        //如果不能重试，则直接返回错误结果
        if (!retryPolicy.canRetry()) {
            // fail sets finished, so the run loop exits after this returns.
            fail(-100004, null);
            return;
        }

        //获取重试间隔，发起重试
        long sleepTime = retryPolicy.getRetryDelay();
        trace.appendCall("-RETRY", true, redirectCount, sleepTime);
        DownloadLog.log("TKD_DOWN::DownloadWorker",
                "[RETRY] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], retry=[" + retryPolicy.getRetryCount() + "], sleep=[" + sleepTime + "]");
        // sleeping is raised before the sleep so stop and destroy know to interrupt this thread;
        // the InterruptedException is caught here, and the loop condition then sees stopped or
        // destroyed.
        try {
            sleeping = true;
            statsBuilder.addSleepTime(sleepTime).incrementRetry();
            Thread.sleep(sleepTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sleeping = false;
    }


    //下载完成了
    private void onComplete() {
        // Setting finished ends the run loop; totalTime is measured from the startTime taken in
        // run.
        finished = true;
        result = new DownloadState(DownloadStatus.COMPLETE);
        trace.appendCall("-SUCCESS", true);
        long usedTime = SystemClock.elapsedRealtime() - startTime;
        statsBuilder.setTotalTime(usedTime);
        DownloadLog.log("TKD_DOWN::DownloadWorker", "[SUCCESS] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], result=[" + result + "], usedTime=[" + usedTime + "]");
    }


    /**
     * May be called from another thread. Before run has set running, cancel records PAUSE at once;
     * otherwise run notices stopped at its next check, and interrupting a retry or throttle sleep
     * lets it reach that check sooner.
     */
    @Override
    public void stop(PauseReason reason) {
        DownloadLog.log("TKD_DOWN::DownloadWorker", "stopWorker() TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]");
        stopped = true;
        this.pauseReason = reason;
        trace.appendCall("-SW", true, reason);
        //如果没有运行，说明属于等待类型的杀死
        if (!running) {
            cancel();
        }
        //release connection if is executing
        if (connection != null) {
            connection.release();
        }
        //如果当前正在Sleep，则尝试打断掉(可能打断，不一定!)
        if (sleeping && workerThread != null) {
            // The interrupt is sent only while sleeping is set, that is during a retry delay or a
            // speed-limit pause.
            workerThread.interrupt();
        }

    }

    @Override
    public int getWorkerId() {
        return workerId;
    }

    @Override
    public StringBuffer getTrace() {
        return trace.getBuilder();
    }

    /**
     * Unlike stop, sets no pause reason or result. Clearing the listeners and setting destroyed
     * makes run skip notifyResult, so a destroyed worker reports nothing.
     */
    @Override
    public void destroy() {//destroy Worker
        DownloadLog.log("TKD_DOWN::DownloadWorker", "[DESTROY_WORKER] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "]");
        trace.appendCall("-DW", true);
        resultListener = null;
        progressListener = null;
        sliceSplitter = null;
        markDestroyed();
        if (connection != null)
            connection.release();
        if (sleeping && workerThread != null)
            workerThread.interrupt();
    }

    /**
     * Runs on the caller's thread until finished, stopped or destroyed is set. Each pass takes a
     * new connection from config, so the current url and slice are applied to every request.
     */
    @Override
    public void run() {
        // Kept so stop and destroy, called from other threads, can interrupt a sleep.
        workerThread = Thread.currentThread();
        startTime = SystemClock.elapsedRealtime();
        trace.appendCall("-RUN", true);
        DownloadLog.log("TKD_DOWN::DownloadWorker", "[RUNNING] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], " +
                "thread = [" + workerThread.getName()
                + "], startTime =[" + startTime + "]");
        //just a flag
        running = true;

        //once is not finished or not stopped, we should continue to accomplish it.
        while (!finished && !stopped && !destroyed) {
            String err_desc = null;
            int err = 0;
            //重定向次数超过上限，不再执行
            if (redirectCount > config.getRetryTimes()) {
                // The redirect cap reuses config.getRetryTimes(): with 3, the fourth redirect
                // makes redirectCount 4, and the next pass fails with -100700.
                fail(-100700, null);
                break;

            }
            //不可以重试了
            if (!retryPolicy.canRetry()) {
                // Checked before every request, including the first one and those after redirects,
                // not only inside retry.
                fail(-100004, null);
                break;
            }
            //通过外部创建连接
            IDownloadConnection reqConnection = config.getDownloadConnection();
            configureRequest(reqConnection);
            // Stored so stop and destroy can release the connection in flight; the finally block
            // below also releases it after each pass.
            this.connection = reqConnection;
            long st = 0;
            try {

                DownloadLog.log("TKD_DOWN::DownloadWorker", "[ >>> REQ >>> ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], " +
                        "url = [" + url + "]");
                DownloadLog.log("TKD_DOWN::DownloadWorker", "[ >>> REQ >>> ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], " +
                        "headers=[" + reqConnection.getRequestHeaders() + "]");
                DownloadLog.log("TKD_DOWN::DownloadWorker", "[ >>> REQ >>> ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], " +
                        "cookie=[" + (TextUtils.isEmpty(reqConnection.getCookie()) ? reqConnection.getCookie() : "***") + "]");
                trace.appendCall("-REQ", true, reqConnection.getRequestHeaders(),
                        "cookie=" + (TextUtils.isEmpty(reqConnection.getCookie()) ? reqConnection.getCookie() : "***"));
                // st marks the start of execute; the elapsed time feeds both the stats connTime
                // sum and retryPolicy.recordConnectTime.
                st = SystemClock.elapsedRealtime();
                //真正执行
                IDownloadConnection.DownloadResponse response = reqConnection.execute();

                // A stop or destroy during execute leaves the loop at once; the finally block still
                // releases the connection.
                if (stopped || destroyed)//<--避免额外耗时
                    break;
                long period = SystemClock.elapsedRealtime() - st;
                statsBuilder.addConnTime(period);
                retryPolicy.recordConnectTime(period);
                //返回，却又是NULL时
                if (response == null) {
                    // A null response ends the worker through fail and is not retried.
                    fail(-100003, null);
                } else {//处理返回
                    int httpCode = response.getStatusCode();
                    trace.appendCall("-RSP", true, httpCode, response.getHeaders());
                    DownloadLog.log("TKD_DOWN::DownloadWorker", "[ <<< RSP <<< ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], httpCode = [" + httpCode + "]");
                    DownloadLog.log("TKD_DOWN::DownloadWorker", "[ <<< RSP <<< ] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], headers=[" + response.getHeaders() + "]");

                    //输出来的是302吧
                    if (HttpUtils.isRedirect(httpCode)) {
                        // A redirect neither fails nor sleeps. configureRequest picks up the new
                        // url on the next pass, and the retry policy is consulted again there.
                        redirectCount++;
                        url = response.getRedirectUrl();
                        trace.appendCall("-302", false, url);
                        statsBuilder.setRedirectCount(redirectCount);
                        DownloadLog.log("TKD_DOWN::DownloadWorker", "[REDIRECT] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], location = [" + url + "]");

                    } else if (httpCode == 200 || httpCode == 201 || httpCode == 206) {//成功码
                        // Success codes go to handleResponse. It returns normally on completion,
                        // on stop, or after a slice error; the exceptions it throws land in the
                        // catch below.
                        handleResponse(httpCode, response);

                    } else {//其他状态码，直接失败
                        // Any other status is passed to fail as its own error code, so a 404
                        // response yields error 404. It is never retried, because handleError is
                        // not involved.
                        fail(httpCode, null);
                    }

                }

            } catch (Exception e) {
                DownloadLog.logError("TKD_DOWN::DownloadWorker", "ERR [run]", e);
                // The exception is mapped to an int code. A nonzero code is handled only after the
                // finally block has released the connection, so a retry sleep starts after
                // release.
                err = DownloadErrors.getErrorCode(e);
                err_desc = DownloadErrors.getStackTrace(e);
            } finally {
                //关闭连接
                reqConnection.release();
            }

            //出错时，实质处理
            if (err != 0) {
                // err stays 0 when the pass ended without an exception, so only thrown errors
                // reach handleError.
                handleError(err, err_desc);
            }

        }
        //stopped is first
        if (stopped) {
            // Placed before notifyResult, so a stop seen here turns whatever the loop set into
            // PAUSE.
            cancel();
        }
        // A destroyed worker reports nothing; otherwise the listener, if set, gets the final state
        // once.
        if (!destroyed)
            notifyResult(this.result);
    }


    /**
     * Ends the worker: finished stops the run loop, and the FAILED result carries the code and
     * optional description to notifyResult.
     */
    private void fail(int err, String desc) {
        finished = true;
        result = new DownloadState(DownloadStatus.FAILED,
                new DownloadErrorDetail(err, desc));
        trace.appendCall("-FAILED", true, err, desc);
        DownloadLog.log("TKD_DOWN::DownloadWorker", "[FAILED] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], result=[" + result + "]");
    }


    /**
     * Errors arriving after stop or destroy are dropped, so they don't override the PAUSE result.
     * Codes in retryableErrorCodes, a list of boxed ints matched with contains, lead to retry;
     * every other code ends the worker through fail.
     */
    private void handleError(int err, String desc) {
        if (stopped || destroyed)
            return;
        DownloadLog.log("TKD_DOWN::DownloadWorker", "[HDL_ERR] called with: TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], err=[" + err + "], msg=[" + desc + "]");

        //just retry
        if (retryableErrorCodes.contains(err)) {
            retry();
        } else {//just failed
            fail(err, desc);
        }
    }

    /**
     * Writes every per-request setting onto a fresh connection: the url (possibly a redirect
     * target), the policy's timeouts, the task's referer and cookie, the method and body, the
     * encoding, Range and Host.
     */
    private void configureRequest(IDownloadConnection reqConnection) {
        reqConnection.setRequestUrl(url);
        //超时设置
        reqConnection.setConnectTimeout(retryPolicy.getConnectTimeout());
        reqConnection.setReadTimeout(retryPolicy.getReadTimeout());

        String referer = task.getReferer();
        if (!TextUtils.isEmpty(referer)) {
            reqConnection.setReferer(referer);
        }
        String cookie = task.getCookie();
        // An empty cookie or the value "-1" means no cookie is set.
        if (!TextUtils.isEmpty(cookie) && !cookie.equals("-1")) {
            reqConnection.setCookie(cookie);
        }
        if (task.isPostMethod()) {
            reqConnection.setRequestMethod("POST");
            reqConnection.setPostData(task.getPostData());
        } else
            reqConnection.setRequestMethod("GET");

        addAcceptEncoding(reqConnection);

        //设置Range信息（注意：可能是NULL，也可能不是）
        if (detectWorker && !sliced) {
            // A detect worker's requests before the splitter has run ask for the whole resource,
            // with no Range.
            reqConnection.removeHeader("Range");
        } else if (slice != null) {
            // A slice 100-199, for example, sends "Range: bytes=100-199"; handleResponse then
            // expects a matching Content-Range.
            reqConnection.addHeader("Range",
                    "bytes=" + slice.getStart() + "-" + slice.getEnd());
        }
        //Host
        if (task.getStage() == 1) {
            // Only at task stage 1 is an explicit Host header sent, taken from task.getHost();
            // other stages remove it.
            reqConnection.addHeader("Host", task.getHost());
        } else {
            reqConnection.removeHeader("Host");
        }

    }

    @Override
    public void setSliceSplitter(SliceSplitter splitter) {
        this.sliceSplitter = splitter;
    }

    @Override
    public void setResultListener(WorkerResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public void setProgressListener(WorkerProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * handleResponse reads this field again after each write rather than once per response, so a
     * new value applies to the later writes of a running download.
     */
    @Override
    public void setSpeedLimit(long speedLimit) {
        this.speedLimit = speedLimit;
    }

    /**
     * Builds a new WorkerStats from the builder's current totals, so calling it mid-run gives a
     * partial snapshot.
     */
    @Override
    public WorkerStats getStats() {
        return statsBuilder.build();
    }

    /**
     * The listener is copied into a local, so a concurrent destroy that nulls the field can't
     * cause a null dereference between the check and the call.
     */
    private void notifyResult(DownloadState result) {
        WorkerResultListener listener = resultListener;
        if (listener != null && result != null) {
            listener.onWorkerResult(workerId, result);
        }
    }


    /**
     * Reports a range mismatch to the listener but, unlike fail, leaves finished and result
     * unchanged. run then goes on to another request unless the worker is stopped or destroyed, or
     * the retry policy refuses.
     */
    private void onSliceError(int err, String desc) {
        trace.appendCall("-SLICE_ERR", true, err, desc);
        WorkerResultListener listener = resultListener;
        if (listener != null) {
            listener.onWorkerError(this, new DownloadErrorDetail(err, desc));
        }
    }


    //决定是否继续返回下载数据
    private void handleResponse(int httpCode,
                                IDownloadConnection.DownloadResponse response) throws IOException, InterruptedException {
        // For a detect worker with a splitter, the first success response decides the slice.
        // Otherwise an existing slice must pass the 206, Content-Range and Content-Length checks
        // before any byte is written. The body is then streamed to the sink from the slice start,
        // or from offset 0 without a slice.
        if (stopped || destroyed)
            return;
        //如果还没有可用切割（探测用Worker才会执行），则会触发回调
        SliceSplitter splitter = sliceSplitter;
        if (detectWorker && splitter != null && !sliced) {
            //尝试切割
            slice = splitter.splitSlice(this, response, url);
            //设置此标志，立即释放状态
            sliced = true;
            // sliced is set even when the splitter returns null; in that case the body is written
            // from offset 0 with no length limit.
            trace.appendCall("-DO_SLICE", true, slice);
            if (slice != null) {
                statsBuilder.setSliceStart(slice.getStart()).setSliceEnd(slice.getEnd());
            }
            //到此处，已经被切割了
        } else if (slice != null) {//由上层切割
            //1: 响应不对时，出错
            if (httpCode != 206) {
                // A range request answered with 200 carries the whole resource rather than the
                // range, so only 206 is accepted here.
                onSliceError(-100005, "HttpStatus Code is NOT 206");
                return;
            }
            //2: 校验Content_Range
            String headerRange = response.getHeader(
                    "Content-Range");
            if (TextUtils.isEmpty(headerRange)) {
                onSliceError(-100005, "No Content-Range Header");
                return;
            }
            // For slice 100-199 the header must contain "bytes 100-199"; the header is lowercased
            // first, so "Bytes 100-199/5000" also matches.
            String shouldRange = "bytes " + slice.getStart() + "-" + slice.getEnd();
            if (!headerRange.toLowerCase().contains(shouldRange)) {
                onSliceError(-100005, "Content-Range error:[" + headerRange + "], should:[" + shouldRange + "]");
                return;
            }
            // Content-Length must equal slice.getLength(), so a body shorter or longer than the
            // requested range is rejected before writing.
            long contentLen = HttpUtils.parseLong(
                    response.getHeader("Content-Length"));
            //3: 校验Content_Len
            if (contentLen != slice.getLength()) {
                onSliceError(-100005, "Content-Length error:[" + contentLen + "], should:[" + slice.getLength() + "]");
                return;
            }

        }

        //如果被停掉了，立即返回
        if (stopped || destroyed) {
            return;
        }


        //输入流
        trace.appendCall("-H_RSP", true);


        // The buffer comes from the config's reporter, keyed by workerId, and is released in the
        // finally block below.
        BufferProvider reporter = config.getReporter();
        DownloadLog.log("TKD_DOWN::DownloadWorker", "[WRITE] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], slice = [" + slice + "]");
        try {
            boolean hasSlice = slice != null;
            // Without a slice the body is written from offset 0; with one, it starts at the slice
            // start, and writeOffset then follows the bytes written.
            long writeOffset = hasSlice ? slice.getStart() : 0;
            WorkerProgressListener listener = this.progressListener;
            StreamReadBuffer buffer = reporter.acquireBuffer(workerId);
            // -1 is passed to readBytes when there is no slice. With a slice, the remaining slice
            // length caps the read and is refreshed after every write.
            long slicesSize = hasSlice ? slice.getLength() : -1;
            trace.appendCall("-WRITE", false);
            int read;
            // now is the loop start, used both by the throttle and by the final speed.
            long now = SystemClock.elapsedRealtime();
            long writeTotal = 0;
            while (!stopped && !destroyed) {
                // -1 ends the body; 0 means nothing was read, and the loop tries again without
                // writing.
                read = buffer.readBytes(response.openStream(), slicesSize);
                if (read == -1) {//读取结束了
                    break;
                } else if (read == 0) {//读取到了空白，相当于跳过
                    continue;
                }

                //判断是否要跳出
                if (stopped || destroyed) {
                    break;

                }


                com.belmeno.mgpa.downloader.DownloadLog.log("write_bytes");
                long writeSt = SystemClock.elapsedRealtime();
                // sink.write returns how many bytes it wrote, and that count, not the read size,
                // drives the offset, slice progress, retry policy and listeners.
                long writeBytes = sink.write(buffer.getBuffer(), writeOffset);
                long writeEt = SystemClock.elapsedRealtime();
                statsBuilder.addWriteTime(writeEt - writeSt);
                com.belmeno.mgpa.downloader.DownloadLog.clearLog();
                writeTotal += writeBytes;
                //更新下载数据量
                retryPolicy.addWrittenBytes(writeBytes);


                // With a slice, reaching isDone stops reading even if the server sends more.
                if (hasSlice) {
                    slice.advance(writeBytes);
                    if (listener != null) {
                        listener.onSliceUpdated(workerId, slice);
                    }
                    //如果当前切割已经结束了
                    if (slice.isDone()) {
                        DownloadLog.log("TKD_DOWN::DownloadWorker", "[SLICE_DONE] TASK_ID=[" + taskId + "], WORKER_ID=[" + workerId + "], slice = [" + slice + "]");
                        // onBytesWritten is called here because the break skips the usual call at
                        // the end of the loop, so each write is reported exactly once.
                        if (listener != null) {
                            listener.onBytesWritten(workerId, writeBytes);
                        }
                        trace.appendCall("-SLICE_DONE", true, slice);
                        break;
                    }
                    slicesSize = slice.getLength();
                }

                writeOffset += writeBytes;


                long sleepTime = 0;
                long speedLimit = this.speedLimit;
                if (speedLimit > 0) {//如果有限速
                    // Throttles by cumulative average. At speedLimit 100000 and writeTotal 250000,
                    // integer division gives 2, so 2000 ms are needed; if 1500 ms have passed
                    // since now, the thread sleeps 500 ms.
                    long needTime = (writeTotal / speedLimit) * 1000;
                    long realForward = SystemClock.elapsedRealtime() - now;
                    sleepTime = needTime - realForward;
                    if (sleepTime > 0) {
                        // sleeping lets stop or destroy interrupt this wait; the
                        // InterruptedException then leaves through the catch below.
                        sleeping = true;
                        Thread.sleep(sleepTime);
                        sleeping = false;
                    }
                }

                if (listener != null) {
                    listener.onBytesWritten(workerId, writeBytes);
                }

                buffer.clear();
            }

            trace.appendCall("-TOTAL", true, writeTotal);

            // A stopped or destroyed worker returns without onComplete, leaving finished false.
            // The run loop then exits on its flags, and if stopped, run records PAUSE.
            if (stopped || destroyed) {
                return;
            }

            long period = SystemClock.elapsedRealtime() - now;
            statsBuilder.setReadTime(buffer.getTotalElapsed());
            if (period > 0) {
                // Speed is bytes per millisecond of loop time: 4,000,000 bytes in 2000 ms gives
                // 2000. A zero period leaves speed unset.
                statsBuilder.setSpeed(writeTotal / period);
            }
            onComplete();
        } catch (Exception e) {
            // Exceptions after a stop or destroy, such as an interrupted throttle sleep, are
            // swallowed, and run's loop then exits on its flags.
            if (stopped || destroyed) {

            } else {
                DownloadLog.logError("TKD_DOWN::DownloadWorker", "ERR [handleResponse]", e);
                // Other errors propagate to run, which maps them to a code and then retries or
                // fails.
                throw e;
            }
        } finally {
            // Every exit from the try, including stop returns and thrown errors, hands the buffer
            // back and flushes the sink.
            reporter.releaseBuffer(workerId);
            sink.flush();
        }


    }

    /**
     * The request always asks for gzip only.
     */
    private void addAcceptEncoding(IDownloadConnection reqConnection) {
        //mark :only support gzip encoding
        reqConnection.addHeader("Accept-Encoding",
                "gzip");

    }
}
