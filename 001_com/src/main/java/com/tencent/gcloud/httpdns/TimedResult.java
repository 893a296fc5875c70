package com.tencent.gcloud.httpdns;

/**
 * One query and how long it took. cancel() stops it and drops its answer; commit() leaves it to
 * finish on its own, its time counted up to the commit.
 */
public final class TimedResult<T> {
    /**
     * A lookup that a QueryTask runs.
     */
    public interface Query<T> {
        T query(String domain) throws Exception;

        void cancel();

        int getRetryCount();
    }

    public volatile int time = 0;
    private final Query<T> query;
    private final long created = System.currentTimeMillis();
    private volatile boolean cancelled = false;
    private volatile boolean done = false;

    public TimedResult(Query<T> query) {
        this.query = query;
    }

    T run(String domain) throws Exception {
        long start = System.currentTimeMillis();
        try {
            T result = cancelled ? null : query.query(domain);
            return cancelled ? null : result;
        } finally {
            if (!done) {
                time = (int) (System.currentTimeMillis() - start);
                done = true;
            }
        }
    }

    public void cancel() {
        cancelled = true;
        query.cancel();
    }

    public void commit() {
        if (!done) {
            time = (int) (System.currentTimeMillis() - created);
            done = true;
        }
    }

    public int getRetryCount() {
        return query.getRetryCount();
    }
}
