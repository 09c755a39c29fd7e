/*
 * Thread pool with a bounded queue that can hold tasks until they are released and can wait for a
 * batch to finish. When isAllTaskStart is false, each worker blocks in beforeExecute on a one-shot
 * latch until startAllTask is called. execute(Collection) creates a latch sized to the batch,
 * afterExecute counts it down, and waitAllTaskEnd blocks on it. The usual order is: submit the
 * batch, call startAllTask if gated, then call waitAllTaskEnd.
 */
package com.yy.ent.commons.yypclient.thread;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自定义的线程提交Executor类
 */
public class ThreadTaskExecutor extends ThreadPoolExecutor {
	/**
	 * Default queue capacity, also used whenever a non-positive queueSize is given.
	 */
	private static final int TASK_QUEUE_MAX_SIZE = 100000;

	private boolean isAllTaskStart;
	private CountDownLatch endTaskLatch;
	private CountDownLatch startTaskLatch;

	public ThreadTaskExecutor(){
		this(5, 50);
	}

	public ThreadTaskExecutor(int corePoolSize) {
		this(corePoolSize, true);
	}

	public ThreadTaskExecutor(String poolName, int corePoolSize) {
		this(poolName, corePoolSize, corePoolSize, true);
	}

	public ThreadTaskExecutor(String poolName, int corePoolSize, boolean isAllTaskStart) {
		this(null, corePoolSize, corePoolSize, isAllTaskStart);
	}

	public ThreadTaskExecutor(int corePoolSize, boolean isAllTaskStart) {
		this(null, corePoolSize, corePoolSize, isAllTaskStart);
	}

	public ThreadTaskExecutor(int corePoolSize, int maximumPoolSize) {
		this(null, corePoolSize, maximumPoolSize, true);
	}

	public ThreadTaskExecutor(String poolName, int corePoolSize, int maximumPoolSize) {
		this(poolName, corePoolSize, maximumPoolSize, true);
	}

	public ThreadTaskExecutor(String poolName, int corePoolSize, int maximumPoolSize, boolean isAllTaskStart) {
		this(poolName, corePoolSize, maximumPoolSize, TASK_QUEUE_MAX_SIZE, isAllTaskStart);
	}

	public ThreadTaskExecutor(String poolName, int corePoolSize, int maximumPoolSize, int queueSize, boolean isAllTaskStart) {
		// With the no-arg defaults (core 5, max 50, capacity 100000), threads beyond 5 are created
		// only once the queue is full. Extra idle threads end at once because the keep-alive is 0
		// ms.
		super(corePoolSize, maximumPoolSize, 0, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(queueSize<=0?TASK_QUEUE_MAX_SIZE:queueSize),
				poolName==null?new BaseThreadFactory():new BaseThreadFactory(poolName));
		this.isAllTaskStart = isAllTaskStart;
		if (!isAllTaskStart) {
			// A count of 1 means a single startAllTask call releases every waiting worker, and
			// later tasks pass straight through.
			startTaskLatch = new CountDownLatch(1);
		}
	}

	public void execute(Collection<? extends TaskItem<?, ?>> taskItems) {
		// Each batch replaces the previous latch. An empty collection gives a count of 0, so
		// waitAllTaskEnd returns immediately.
		endTaskLatch = new CountDownLatch(taskItems.size());
		for (TaskItem<?, ?> taskItem : taskItems) {
			execute(taskItem);
		}
	}

	public void execute(TaskItem<?, ?> taskItem) {
		super.execute(taskItem);
	}

	/**
	 * 等待所有任务执行结束
	 * @throws InterruptedException
	 */
	public void waitAllTaskEnd() throws InterruptedException {
		// Before any batch has been submitted there is no latch, and the call returns at once.
		if (endTaskLatch != null) {
			endTaskLatch.await();
		}
	}

	/**
	 * 启动所有等待加发布的任务
	 */
	public void startAllTask() {
		if (startTaskLatch != null) {
			startTaskLatch.countDown();
		}
	}

	protected void beforeExecute(Thread t, Runnable r) {
		try {
			// If the wait is interrupted, the stack trace is printed and the task still runs
			// without waiting.
			if (startTaskLatch != null) {
				startTaskLatch.await();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 任务完成后计数
	 */
	protected void afterExecute(Runnable r, Throwable t) {
		// afterExecute runs for every finished task, including those submitted singly and those
		// that threw.
		if (endTaskLatch != null) {
			endTaskLatch.countDown();
		}
	}
}
