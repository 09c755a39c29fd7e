/*
 * Checks ThreadTaskExecutor's two-step start: execute only queues the TaskItems, startAllTask
 * releases them, and waitAllTaskEnd blocks until every one has run with its own parameter.
 */
package com.yy.ent.commons.yypclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.yy.ent.commons.yypclient.thread.TaskItem;
import com.yy.ent.commons.yypclient.thread.ThreadTaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadTaskExecutorTest {

	@Test
	public void tasksWaitForStartAllTaskThenAllRunWithTheirParameters() throws Exception {
		ThreadTaskExecutor executor = new ThreadTaskExecutor(2, false);
		final Set<Integer> ran = ConcurrentHashMap.newKeySet();
		final CountDownLatch anyRan = new CountDownLatch(1);
		List<TaskItem<Integer, Void>> items = new ArrayList<TaskItem<Integer, Void>>();
		for (int i = 1; i <= 3; i++) {
			// Each TaskItem is built with its parameter, which execute later receives as param.
			items.add(new TaskItem<Integer, Void>(i) {
				public Void execute(Integer param) {
					ran.add(param);
					anyRan.countDown();
					return null;
				}
			});
		}
		executor.execute(items);
		// The latch staying closed for 200 ms is how the test shows that execute alone starts
		// nothing.
		assertFalse("no task may run before startAllTask", anyRan.await(200, TimeUnit.MILLISECONDS));
		executor.startAllTask();
		executor.waitAllTaskEnd();
		// All three parameters ran; the set is concurrent because worker threads add to it at the
		// same time.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), ran);
		executor.shutdown();
	}
}
