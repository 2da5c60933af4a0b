/*
 * Wrapper around a thread pool that runs the Task instances callers such as MyTask submit;
 * shutdown stops it with shutdownNow.
 */
package com.calmeria.medical.net;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

	private static final int CORE_POOL_SIZE = 3;
	private static final int MAX_POOL_SIZE = 5;
	private static final int KEEP_ALIVE = 3;
	/**
	 * PriorityBlockingQueue is unbounded and the 5 is only its starting capacity, so extra tasks
	 * wait in the queue instead of the pool growing past its three core threads.
	 */
	private BlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>(
			MAX_POOL_SIZE);
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
			MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, queue,
			new ThreadPoolExecutor.DiscardOldestPolicy());
	protected ConnectivityManager manager;
	protected Context ctx;

	public TaskExecutor(Context ctx) {
		this.ctx = ctx;
	}

	public void execute(Task<?> command) {
		executor.execute(command);
	}

	public void shutdown() {
		executor.shutdownNow();
	}

}
