package com.calmeria.medical.net;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A unit of network work run by TaskExecutor; tasks are ordered first come, first served in its
 * priority queue.
 */
public abstract class Task<T> implements Runnable, Comparable<Task<?>> {

	private static final AtomicLong SEQUENCE = new AtomicLong();
	/**
	 * Each task takes the next number when it is built, so the one made earlier sorts first.
	 */
	private final long order = SEQUENCE.getAndIncrement();

	@Override
	public int compareTo(Task<?> another) {
		// Long.compare cannot overflow the way subtracting the two orders could.
		return Long.compare(order, another.order);
	}
}
