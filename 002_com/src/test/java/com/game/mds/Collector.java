package com.game.mds;

import com.game.mds.common.ThreadPoolManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.mds.MdsCollector;

/**
 * The MDS collector stand-in that the start and the tests talk to. MdsConstants.Send fixes its URLs
 * when first used, so one collector serves a whole sandbox, given to the agent through setBaseURL.
 */
public final class Collector {
	private static MdsCollector collector;

	private Collector() {
	}

	public static synchronized MdsCollector get() throws Exception {
		if (collector == null) {
			collector = new MdsCollector(0);
			MdsAgent.setBaseURL(collector.url());
		}
		return collector;
	}

	/** Waits until the agent's single pool thread has run what is queued, and what that queues. */
	public static void drainPool() throws InterruptedException {
		for (int i = 0; i < 4; i++) {
			final CountDownLatch done = new CountDownLatch(1);
			ThreadPoolManager.execute(new Runnable() {
				@Override
				public void run() {
					done.countDown();
				}
			});
			done.await(30, TimeUnit.SECONDS);
		}
	}
}
