/*
 * Checks that ParallelExecutor runs tasks in slices, calling onYield between slices and onComplete
 * once hasNext turns false. It also checks that an exception from process reaches the registered
 * observer. Both tasks are added before start, and the test waits on futures with a timeout rather
 * than sleeping.
 */
package com.taldadex.parallelexecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ParallelExecutorTest {

	@Test
	void tasksRunInSlicesOfTheYieldAndFailuresReachTheObserver() throws Exception {
		// With these arguments the expected order shows two process calls per slice.
		ParallelExecutor executor = new ParallelExecutor(2, 2);
		CompletableFuture<Object> failure = new CompletableFuture<>();
		// The observer completes a future with the error it is handed, so the test can wait for it
		// across threads.
		executor.registerObserver((source, error) -> failure.complete(error));
		// A copy-on-write list is used because the steps are recorded on executor threads and read
		// on the test thread.
		List<String> steps = new CopyOnWriteArrayList<>();
		CompletableFuture<Void> done = new CompletableFuture<>();
		executor.add(new TaskIntf() {
			int left = 5;

			public boolean hasNext() {
				return left > 0;
			}

			public void process() {
				steps.add("row" + left--);
			}

			public void onYield() {
				steps.add("yield");
				// The task queues itself again on yield; the expected list depends on it being run
				// again after each yield.
				executor.add(this);
			}

			public void onComplete() {
				steps.add("complete");
				done.complete(null);
			}

			public String getName() {
				return "reader";
			}
		});
		Exception broken = new Exception("table gone");
		// This task always has more work and throws on its first process call.
		executor.add(new TaskIntf() {
			public boolean hasNext() {
				return true;
			}

			public void process() throws Exception {
				throw broken;
			}

			public void onYield() {
			}

			public void onComplete() {
			}

			public String getName() {
				return "broken";
			}
		});
		executor.start();
		done.get(10, TimeUnit.SECONDS);
		// Trace with five rows and slices of two: row5 and row4, then yield; row3 and row2, then
		// yield; row1, after which hasNext is false and complete follows.
		assertEquals(List.of("row5", "row4", "yield", "row3", "row2", "yield", "row1", "complete"), steps);
		// The observer receives the same exception instance that process threw.
		assertEquals(broken, failure.get(10, TimeUnit.SECONDS));
		// The executor is shut down and awaited so its threads do not outlive the test.
		executor.shutDown();
		executor.awaitTermination();
	}
}
