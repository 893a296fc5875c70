/*
 * Runs submitted tasks one at a time on a single named worker thread. Up to 1000 more tasks wait
 * in the queue, and any beyond that are logged and dropped. The pool is built once, when the class
 * loads.
 */
package com.game.mds.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class ThreadPoolManager {
	private ThreadPoolManager() {
	}

	private static int corePoolSize = 1;
	private static int maximumPoolSize = 1;

	private static int queueCapacity = 1000;
	/**
	 * Passed with TimeUnit.SECONDS, so this is 10000 seconds; with core and maximum size both 1,
	 * the single thread is a core thread and this value does not end it.
	 */
	private static int keepAliveSeconds = 10 * 1000;
	private static final BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(
			queueCapacity);
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicLong threadCounter = new AtomicLong();

		public Thread newThread(Runnable r) {
			// Threads are named "myThreadPool thread:0", then ":1" and so on.
			return new Thread(r, "myThreadPool thread:"
					+ threadCounter.getAndIncrement());
		}
	};

	private static class RejectedTaskHandler implements RejectedExecutionHandler {
		public void rejectedExecution(Runnable r, ThreadPoolExecutor j) {
			// just ignore this task
			CommonUtil.printLog("warn", "cannot execute more task");
		}
	}

	private static ThreadPoolExecutor executor = null;

	static {
		if (threadpoolIsNull()) {
			try {
				executor = new ThreadPoolExecutor(corePoolSize,
						maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
						workQueue, threadFactory, new RejectedTaskHandler());
			} catch (Exception e) {
			}
		}
	}

	public static boolean threadpoolIsNull() {
		synchronized (ThreadPoolManager.class) {
			return executor == null;
		}
	}

	public static void execute(Runnable task) {
		try {
			// If the static construction failed, executor stays null; the exception that follows
			// is caught and logged here, and the task does not run.
			executor.execute(task);
		} catch (Exception e) {
			CommonUtil.printLog("warn", e.getMessage());
		}

	}

}
