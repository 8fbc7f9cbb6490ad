/*
 * Gives the tile pool a FIFO work queue of fixed capacity, backed by ArrayBlockingQueue.
 */
package com.miberen.mapapp;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A work queue that holds at most a fixed number of tasks; the pool's rejection policy decides
 * what happens to one more.
 */
final class BoundedQueue extends ArrayBlockingQueue<Runnable> {

	/**
	 * A capacity below 1 throws IllegalArgumentException.
	 */
	BoundedQueue(int capacity) {
		super(capacity);
	}
}
