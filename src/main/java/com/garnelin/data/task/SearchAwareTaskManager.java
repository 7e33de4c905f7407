package com.garnelin.data.task;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.NamedThreadFactory;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Manages execution of tasks. The main method to look at here is the canTaskBeExecuted method, which determines if we
 * can run a task based on the number of search results currently in memory.<br/>
 * To avoid OutOfMemory exceptions the number of search result units (ScoreDocs) held in memory is limited to a share
 * of the maximum heap size. Callers report results they load and release through addToNumSearchResults and
 * subtractFromNumSearchResults.
 * 
 */
@Deprecated
public class SearchAwareTaskManager extends TaskManager {
	static Logger log = Logger.getLogger(SearchAwareTaskManager.class);

	private ExecutorService searchExecutorPool;
	private long maxPossibleSearchResultsInMemory;
	private static SearchAwareTaskManager instance = new SearchAwareTaskManager();
	private static final String synchronizeForResultsTrack = "RESULTS_TRACK";
	public static long totalHeapMemory;
	private long numberOfSearchResultsInMemory;

	public SearchAwareTaskManager() {
		// -1 lifts the queue length limit in TaskManager.submitTask, so only the memory check
		// throttles tasks.
		super(-1);

		// A nonzero totalHeapMemory overrides the JVM heap maximum. The singleton is built during
		// class initialisation, so only instances created later see a value set from outside.
		if (totalHeapMemory == 0) {
			totalHeapMemory = Runtime.getRuntime().maxMemory();
		}
		Configuration configuration = Configuration.getInstance();
		long totalHeapMemorySize = totalHeapMemory;
		log.info("Total heap memory:" + totalHeapMemorySize);
		int averageSearchUnitMemorySize = 102; // Estimated average size of a search unit hit in memory.
		long maxSizeForSearchResults = totalHeapMemorySize / 2;
		// Half the heap divided by 102 bytes per result, then cut by 20%. For example, a 4 GiB
		// heap gives 2,147,483,648 / 102 = 21,053,761, and 0.8 of that is 16,843,008 results.
		this.maxPossibleSearchResultsInMemory = (long) ((maxSizeForSearchResults) / averageSearchUnitMemorySize);
		this.maxPossibleSearchResultsInMemory = (long) (this.maxPossibleSearchResultsInMemory * 0.8);// Reduce by 20% for
																									// safe margin
		log.info("===================================================");
		log.info("Maximum possible search result units(Refers to ScoreDocs) in memory at a time is :"
				+ this.maxPossibleSearchResultsInMemory);
		log.info("===================================================");

		int poolSize = configuration.getThreadsToSearchIndexPool();
		log.info("Search Result Fetching threads:" + poolSize);
		ThreadFactory threadFactory = new NamedThreadFactory("searchExecutor");
		this.searchExecutorPool = Executors.newFixedThreadPool(poolSize, threadFactory);
	}

	public void addToNumSearchResults(long numResults) {
		// Locks on a string literal, which is interned, so any code synchronizing on the same
		// literal shares this monitor.
		synchronized (synchronizeForResultsTrack) {
			numberOfSearchResultsInMemory += numResults;
		}
		log.info("Number of results in memory:" + numberOfSearchResultsInMemory);
	}

	public void subtractFromNumSearchResults(long numResults) {
		synchronized (synchronizeForResultsTrack) {
			numberOfSearchResultsInMemory -= numResults;
			// Clamped at zero so that releasing more than was added cannot drive the count
			// negative and let extra tasks through.
			if (numberOfSearchResultsInMemory < 0) {
				numberOfSearchResultsInMemory = 0;
			}
		}
		log.info("Number of results in memory:" + numberOfSearchResultsInMemory);
	}

	@Override
	public boolean canTaskBeExecuted() {
		// Reaching the limit exactly already blocks execution; the check runs again on each
		// submitTask or updateTaskState.
		if (numberOfSearchResultsInMemory >= maxPossibleSearchResultsInMemory) {
			log.info("Can NOT execute task now, \n numOfSearchResultsInMemory:" + numberOfSearchResultsInMemory
					+ " maxPossibleSearchResultsInMemory:" + maxPossibleSearchResultsInMemory);
			return false;
		} else {
			log.info("Can execute task, \n numOfSearchResultsInMemory:" + numberOfSearchResultsInMemory
					+ " maxPossibleSearchResultsInMemory:" + maxPossibleSearchResultsInMemory);
			return true;
		}
	}

	@Override
	public void executeTask(Task task) {
		// Every task passed here must also implement Callable<Boolean>, or the cast throws
		// ClassCastException.
		this.searchExecutorPool.submit((Callable<Boolean>) task);
	}

	public static SearchAwareTaskManager getInstance() {
		return instance;
	}

	/**
	 * Waits up to 10 seconds for running tasks, then interrupts whatever remains. An interrupt
	 * during the wait is printed, and the pool is still forced down.
	 */
	public void shutdown() {
		log.info("Shutting down SearchAwareTaskManager.");
		this.searchExecutorPool.shutdown();
		try {
			this.searchExecutorPool.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.searchExecutorPool.shutdownNow();
	}

}
