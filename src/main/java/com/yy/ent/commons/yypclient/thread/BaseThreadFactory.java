/*
 * Names each new thread poolName-N, with N counting up from 1 separately for each factory.
 */
package com.yy.ent.commons.yypclient.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 按线程池名给线程命名的ThreadFactory
 */
public class BaseThreadFactory implements ThreadFactory {
	private final String poolName;
	/**
	 * Atomic, so concurrent newThread calls never receive the same number.
	 */
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public BaseThreadFactory() {
		this("ThreadTaskExecutor");
	}

	public BaseThreadFactory(String poolName) {
		this.poolName = poolName;
	}

	public Thread newThread(Runnable r) {
		// The default factory yields ThreadTaskExecutor-1, then ThreadTaskExecutor-2.
		return new Thread(r, poolName + "-" + threadNumber.getAndIncrement());
	}
}
