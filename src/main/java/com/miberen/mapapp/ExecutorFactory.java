/*
 * Builds thread pools that drop work when saturated instead of blocking or throwing: one drops the
 * oldest queued task, the other drops the new task. Both use maxThreads as the queue capacity,
 * give idle threads above coreThreads a timeout in seconds, and create plain threads with no name
 * or priority set.
 */
package com.miberen.mapapp;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExecutorFactory {

	public static final ExecutorFactory INSTANCE = new ExecutorFactory();

	private ExecutorFactory() {
	}

	private static final Thread newDiscardOldestThread(Runnable runner) {
		return new Thread(runner);
	}

	private static final Thread newDiscardThread(Runnable runner) {
		return new Thread(runner);
	}

	// The maximum pool size also bounds the queue.
	public final ThreadPoolExecutor createDiscardOldestPool(int coreThreads, int maxThreads, long timeout) {
		return new ThreadPoolExecutor(coreThreads, maxThreads, timeout, TimeUnit.SECONDS,
				new BoundedQueue(maxThreads), new ThreadFactory() {

			public Thread newThread(Runnable r) {
				return ExecutorFactory.newDiscardOldestThread(r);
			}
		}, new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	/**
	 * Tasks start new threads up to coreThreads, then wait in the queue, then start more threads
	 * up to maxThreads once it is full. Example: core 2, max 4 holds 2 running, 4 queued and 2
	 * more running, and silently drops a ninth concurrent task.
	 */
	public final ThreadPoolExecutor createDiscardPool(int coreThreads, int maxThreads, long timeout) {
		return new ThreadPoolExecutor(coreThreads, maxThreads, timeout, TimeUnit.SECONDS,
				new LinkedBlockingQueue(maxThreads), new ThreadFactory() {

			public Thread newThread(Runnable r) {
				return ExecutorFactory.newDiscardThread(r);
			}
		}, new ThreadPoolExecutor.DiscardPolicy());
	}
}
