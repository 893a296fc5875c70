/*
 * Accepts request batches and gives each one a process-wide sequence number. It runs each send on
 * a ten-thread pool that shares one Chain, and returns the number before the send happens. Results
 * reach the caller through TransportListener, keyed by that number.
 */
package com.tencent.grobot.presenter.transport;

import com.qq.taf.jce.JceStruct;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.common.thread.CommonThreadFactory;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class ReqTransport {

    private static final String TAG = "Presenter.ReqTransport";
    static final int MAX_RUNNING_THREAD = 10;

    protected Chain chain;
    protected ExecutorService executors;

    /**
     * Holds only the latest submission, so cancel affects only the most recent send.
     */
    private Future<?> future;

    public ReqTransport(){
        chain = new Chain();
        executors = Executors.newFixedThreadPool(MAX_RUNNING_THREAD,new CommonThreadFactory("ReqTransport"));
    }

    public int send(List<JceStruct> requests,TransportListener listener){

        int seq = SeqGenerator.get();
        ChainProcessor processor = new ChainProcessor(seq,requests, chain,listener);
        TLog.d(TAG, "send, seq:" + seq);
        future = executors.submit(processor);

        return seq;
    }
    public boolean cancel(){
        if(future != null && !future.isDone()){
            // cancel(true) interrupts the task if it is already running.
            return future.cancel(true);
        }
        return false;
    }

    /**
     * Stops the pool once the queued sends are done; later sends are rejected.
     */
    public void shutdown(){
        executors.shutdown();
    }

    public interface TransportListener {
        void onSuccess(int seq,List<Object> response,List<? extends JceStruct> request);
        void onFail(int seq,int result,List<? extends JceStruct> request);
    }

    public static class SeqGenerator{
        /**
         * Static, so numbers are unique across all ReqTransport instances. After
         * Integer.MAX_VALUE, getAndIncrement wraps around to negative values.
         */
        private static AtomicInteger SEQ = new AtomicInteger(1);

        public static int get(){
            return SEQ.getAndIncrement();
        }
    }
}
