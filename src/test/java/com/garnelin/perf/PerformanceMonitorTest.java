/*
 * Copies and sorts the performance statistics fifty thousand times while three threads keep timing
 * operations; the test passes only if no sort throws, and the monitor is enabled first, then reset
 * and disabled at the end.
 */
package com.garnelin.perf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The PERFORMANCE bean (/admin/controller getBean) sorts the stats while the ingest threads still record operations.
 */
public class PerformanceMonitorTest {

	@Test
	public void statsCanBeSortedWhileOtherThreadsRecordOperations() throws Exception {
		PerformanceMonitor.enable();
		List<Thread> threads = new ArrayList<Thread>();
		for (int t = 0; t < 3; t++) {
			final String prefix = "operation" + t + ".";
			Thread thread = new Thread(() -> {
				for (int n = 0; !Thread.currentThread().isInterrupted(); n++) {
					// n % 60 cycles each thread through sixty names, so on thread 1 the step n =
					// 61 times operation1.1 again.
					PerformanceMonitor.startTime(prefix + n % 60);
					PerformanceMonitor.endTime(prefix + n % 60);
				}
			});
			thread.start();
			threads.add(thread);
		}
		try {
			for (int i = 0; i < 50000; i++) {
				List<OperationStat> list = new ArrayList<OperationStat>(PerformanceMonitor.getPerformanceStats());
				Collections.sort(list);
			}
		} finally {
			for (Thread thread : threads) {
				// Each worker is interrupted and joined before the reset, so none records into the
				// monitor after it is cleared.
				thread.interrupt();
				thread.join();
			}
			PerformanceMonitor.reset();
			PerformanceMonitor.disable();
		}
	}
}
