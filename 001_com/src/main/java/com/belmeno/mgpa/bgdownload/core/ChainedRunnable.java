/*
 * Runnables that carry an optional follow-up step to run after them; FetchTask also holds a url.
 */
package com.belmeno.mgpa.bgdownload.core;

public abstract class ChainedRunnable implements Runnable {
    protected Runnable next;

    public void setNext(Runnable runnable) {
        next = runnable;
    }

    public static abstract class FetchTask extends ChainedRunnable {
        public String url;
    }
}
