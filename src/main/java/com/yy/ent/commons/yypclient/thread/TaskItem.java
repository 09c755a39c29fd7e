/*
 * Passes the parameter fixed at construction to execute on every run.
 */
package com.yy.ent.commons.yypclient.thread;

/**
 * 提交给线程池的任务：运行时以构造时的参数调用execute
 */
public abstract class TaskItem<P, R> implements Runnable {
	private final P param;

	public TaskItem(P param) {
		this.param = param;
	}

	public abstract R execute(P param);

	public void run() {
		// The result of execute is discarded.
		execute(param);
	}
}
