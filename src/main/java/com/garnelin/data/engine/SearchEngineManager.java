package com.garnelin.data.engine;

import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.output.DoSearchTask;
import com.garnelin.data.output.PopulateResultsTask;
import com.garnelin.data.output.ShardResultData;
import com.garnelin.data.shard.server.IndexReaderCacheKey;
import com.garnelin.data.shard.server.IndexReaderState;
import com.garnelin.data.shard.server.IndexReaderStateCache;
import com.garnelin.data.shard.server.IndexWriterState;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.SearchEngineUtil;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.NamedThreadFactory;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.data.util.cache.InMemoryCache;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.Version;

/**
 * Shared entry point for Lucene index access. It covers writers, cached SearcherManagers, and two
 * pools: one runs searches and one populates results.
 */
public class SearchEngineManager implements SearchTaskCompletedListener {

	private static SearchEngineManager searchEngineManager;
	private Configuration configuration = Configuration.getInstance();
	static Logger log = Logger.getLogger(SearchEngineManager.class);
	/**
	 * Counts doSearch calls. The count is only used in a log line.
	 */
	long numberOfSearchRequests;

	private ExecutorService populateResultsExecutorPool;
	private ExecutorService searchExecutorPool;

	private InMemoryCache indexReaderStateCache = (IndexReaderStateCache) IndexReaderStateCache.getInstance();

	// This has access to Index Writer states. Need it to create NRT
	// SearcherManager.
	private SearchEngineServerShardManager searchEngineServerShardManager;

	public static SearchEngineManager getSearchEngineManager() {
		if (searchEngineManager == null) {
			searchEngineManager = new SearchEngineManager();
		}
		return searchEngineManager;
	}

	private SearchEngineManager() {
		searchEngineServerShardManager = SearchEngineServerShardManager.getInstance();
		int poolSize = configuration.getThreadsToPopulateResultsPool();
		ThreadFactory threadFactory = null;
		log.info("Threads to populate search results." + poolSize);
		// The populate pool exists only when its configured size is positive. Otherwise
		// populateResultsExecutorPool stays null.
		if (poolSize > 0) {
			threadFactory = new NamedThreadFactory("searchExecutorPopulateResults");
			populateResultsExecutorPool = Executors.newFixedThreadPool(poolSize, threadFactory);
		}
		poolSize = configuration.getThreadsToSearchIndexPool();
		log.info("Search Result Fetching threads:" + poolSize);
		threadFactory = new NamedThreadFactory("searchExecutor");
		// The search pool is always created. Executors.newFixedThreadPool throws
		// IllegalArgumentException if the size is 0 or less.
		searchExecutorPool = Executors.newFixedThreadPool(poolSize, threadFactory);
	}

	/**
	 * Return an instance of IndexWriter to update documents in the index
	 * 
	 * @param indexName
	 *            - name of the index
	 * @param inMemoryIndex
	 *            - is this an in-memory index?
	 * @param append
	 *            - should this index writer create a new index, or use an
	 *            existing one?
	 * @return
	 * @throws IOException
	 */
	public IndexWriter createOrUpdateSearchIndex(String indexName, boolean inMemoryIndex, boolean append)
			throws IOException {

		Directory dir = null;
		if (!inMemoryIndex) {
			dir = getIndexDirectory(indexName);
		} else {
			// Each call gets a new RAMDirectory, so append mode finds no earlier documents in
			// memory.
			dir = new RAMDirectory();
			log.info("Using RAMDirectory:" + dir);
		}
		Analyzer analyzer = SearchEngineUtil.getAnalyzerInstance();
		IndexWriterConfig config = new IndexWriterConfig(Version.LATEST, analyzer);

		if (append) {
			// add new docs to index, if present otherwise open index for the
			// first time
			log.info("Using create or append mode for index at:" + dir);
			config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);
		} else {
			// open index but create a brand new one discarding old one
			log.info("creating new index at:" + dir);
			config.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
		}
		IndexWriter  writer = new IndexWriter(dir, config);
		return writer;
	}

	/**
	 * Return total number of entries in the index
	 * 
	 * @param indexName
	 * @return
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	public long getNumberOfEntriesInIndex(String indexName) throws CorruptIndexException, IOException {
		log.debug("Checking for number of entries in index: " + indexName);
		// The acquired searcher must be released in finally. Otherwise the reader it holds stays
		// referenced.
		SearcherManager searchManager = getSearcherManagerForIndex(indexName);
		IndexSearcher indexSearcher = searchManager.acquire();

		try {
			return indexSearcher.getIndexReader().numDocs();
		} finally {
			if (searchManager != null && indexSearcher != null) {
				searchManager.release(indexSearcher);
			}
		}
	}



	/**
	 * Returns SearchManager for an index this manager is aware of If
	 * SearchManager doesn't exist, it creates one by trying to open index at
	 * the root of search engine, as specified in properties
	 * 
	 * @param indexName
	 *            - path to the index provided as a parameter in Index handler
	 * @return SearcherManager for this index
	 */
	public SearcherManager getSearcherManagerForIndex(String indexName) throws IOException {
		// first check if asked index is available. And do we have a
		// SearcherManager
		CacheKey key = new IndexReaderCacheKey(indexName);
		IndexReaderState indexReaderState = (IndexReaderState) indexReaderStateCache.get(key);
		SearcherManager sm = null;

		if (indexReaderState == null) {
			// we don't have reader yet. Get index writer for this index and get
			// a near-real-time reader
			Map<String, IndexWriterState> indexWriterCache = searchEngineServerShardManager.getIndexWriterCache();
			IndexWriterState indexWriterState = indexWriterCache.get(indexName);
			indexReaderState = new IndexReaderState();
			// Prefers a near-real-time manager built on the live IndexWriter, so uncommitted
			// writes are visible to searches.
			if (indexWriterState != null && indexWriterState.getIndexWriter() != null) {

				// true applies pending deletes when a reader opens, so deleted documents are not
				// returned.
				sm = new SearcherManager(indexWriterState.getIndexWriter(), true, null);
				indexReaderState.setCreatedFromWriter(true);
				indexReaderState.setSearcherManager(sm);
				indexReaderStateCache.put(key, indexReaderState);

			} else {
				// we don't have writer either. Cant create a
				// NRT Searcher. Create a SearcherManager when we don't have
				// writer
				log.warn("SearcherManager created without using Writer, NRT not supported");
				Directory dir = null;
				dir = getIndexDirectory(indexName);
				// A manager opened on the directory sees only committed segments.
				sm = new SearcherManager(dir, null);
				indexReaderState.setCreatedFromWriter(false);
				indexReaderState.setSearcherManager(sm);
				indexReaderStateCache.put(key, indexReaderState);
			}

		} else {
			// we have some reader.
			if (!indexReaderState.isCreatedFromWriter()) {
				// Check if we can create a NRTSearcher ?
				Map<String, IndexWriterState> indexWriterCache = searchEngineServerShardManager.getIndexWriterCache();
				IndexWriterState indexWriterState = indexWriterCache.get(indexName);
				// A directory-based entry is replaced in the cache by a writer-based one once a
				// writer exists for this index.
				if (indexWriterState != null && indexWriterState.getIndexWriter() != null) {
					indexReaderState = new IndexReaderState();
					sm = new SearcherManager(indexWriterState.getIndexWriter(), true, null);
					indexReaderState.setCreatedFromWriter(true);
					indexReaderState.setSearcherManager(sm);
					indexReaderStateCache.put(key, indexReaderState);
				}
			}
			// get the existing manager, if NRTSearcher not possible
			sm = indexReaderState.getSearcherManager();
		}
		// Runs on every lookup so callers see recent changes. maybeRefresh returns without
		// refreshing if another thread is already refreshing.
		sm.maybeRefresh();
		return sm;
	}

	/**
	 * Delete an index by specifying the path
	 * 
	 * @param indexName
	 *            - path of the index to be deleted
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	public void deleteIndex(String indexName) throws CorruptIndexException, IOException {
		log.info("Deleting index :" + indexName);
		// The ".." check runs before the path is built, so a name with a ".." segment throws
		// before anything is deleted.
		checkIndexName(indexName);
		// The separator is added when missing. With index path "/data/idx" and separator "/", the
		// name "logs" becomes "/data/idx/logs".
		if (!indexName.startsWith(configuration.getPathSeperator())) {
			indexName = configuration.getPathSeperator() + indexName;
		}
		String indexPath = configuration.getIndexPath() + indexName;
		FileUtils.deleteDirectory(new File(indexPath));
	}

	/**
	 * Convenience method to handle a given search request. Constructs a
	 * DoSearchTask, runs it synchronously or submits it to the search pool,
	 * and returns a handle to the fetched results
	 * 
	 * @param engineQuery
	 * @return ShardResultData that is container for storing fetched results
	 */
	public ShardResultData doSearch(SearchEngineQuery engineQuery) {
		 
		numberOfSearchRequests++;
		log.info("Number of search requests :" + numberOfSearchRequests);
		String term = engineQuery.getTerm();
		String indexName = engineQuery.getIndexName();
		long startDateMillis = engineQuery.getStartDateMillis();
		long endDateMillis = engineQuery.getEndDateMillis();
		String sessionId = engineQuery.getSessionId();
		ShardResultData resultData = null;

		// resultData is built before the sessionId check. A null sessionId still returns null, not
		// this object.
		resultData = new ShardResultData(term, indexName, startDateMillis, endDateMillis, sessionId, (int) engineQuery
				.getResolutiontoStoreData(), engineQuery.isEnableOneMillisecondResolution());
		// we can't go on without session id since this is needed to manage
		// requests
		if (sessionId == null) {
			return null;
		}

		DoSearchTask doSearchTask = new DoSearchTask(engineQuery, resultData);

		// A synchronous search runs on the caller's thread and only prints exceptions. Otherwise
		// the task is queued and the method returns before it finishes.
		if (shouldSearchBeSynchronous(engineQuery)) {
			log.debug("Search is synchronous");
			try {
				doSearchTask.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			log.debug("Search is asynchronous");
			searchExecutorPool.submit(doSearchTask);
			doSearchTask.setTaskState(TaskState.IN_QUEUE);
		}
		return resultData;
	}

	/**
	 * Extract the constraint from the list.
	 * 
	 * @param dataSourceNames
	 * @param analyzer
	 * @return
	 */
	public Query getDataSourceInfoIdQuery(List<SearchConstraint> dataSourceNames, Analyzer analyzer) {
		BooleanQuery term = null;
		QueryParser parser = new QueryParser("dsi", analyzer);
		Query sourceInfoQuery = null;
		term = new BooleanQuery();
		// ORs together every "dsi" constraint. It returns null only when no constraint is named
		// "dsi". If every "dsi" value fails to parse, the result is an empty BooleanQuery.
		boolean onlyAddShouldClause = false;
		for (SearchConstraint searchConstraint : dataSourceNames) {
			if (searchConstraint.getPropertyName().equals("dsi")) {
				try {
					sourceInfoQuery = parser.parse(searchConstraint.getValue());
				} catch (ParseException e) {
					e.printStackTrace();
					onlyAddShouldClause = true;
					continue;
				}
				BooleanClause booleanClause = new BooleanClause(sourceInfoQuery, BooleanClause.Occur.SHOULD);
				term.add(booleanClause);
				onlyAddShouldClause = true;

			}
		}

		if (onlyAddShouldClause) {
			return term;
		}
		return null;
	}

	public Directory getIndexDirectory(String indexName) throws IOException {

		checkIndexName(indexName);
		// Builds the path the same way as deleteIndex, so both resolve an index name to the same
		// directory.
		if (!indexName.startsWith(configuration.getPathSeperator())) {
			indexName = configuration.getPathSeperator() + indexName;
		}
		String indexPath = configuration.getIndexPath() + indexName;

		Directory dir = FSDirectory.open(new File(indexPath));
		return dir;
	}

	/**
	 * Rejects index names that would climb out of the index root
	 */
	private static void checkIndexName(String indexName) throws IOException {
		if (indexName == null) {
			return;
		}
		// Splits on both / and \, so "a/../b" and "a\..\b" are rejected. A name that merely
		// contains dots, such as "a..b", passes.
		for (String part : indexName.split("[/\\\\]")) {
			if ("..".equals(part)) {
				throw new IOException("Invalid index name: " + indexName);
			}
		}
	}

	/**
	 * Callback method fired by search results fetching task when search is
	 * complete. Starts populating the results.
	 */
	public void notifySearchTaskCompletion(ShardResultData resultData, IndexSearcher indexSearcher, String sessionId,
			Query doQuery, Analyzer analyzer, SearchEngineQuery searchEngineQuery) {

		// Matched terms are wrapped in a span with class "st". NullFragmenter keeps the whole
		// field as one fragment.
		Highlighter highlighter = new Highlighter(new SimpleHTMLFormatter("<span class=\"st\">", "</span>"),
				new QueryScorer(doQuery));
		highlighter.setTextFragmenter(new NullFragmenter());
		PopulateResultsTask populateChartTask = null;
		populateChartTask = new PopulateResultsTask(resultData, indexSearcher);
		populateChartTask.setHighlighter(highlighter);
		populateChartTask.setAnalyzer(analyzer);
		populateChartTask.setThrottleSearchResultPopulation(searchEngineQuery.getThrottleSearchResultPopulation());
		populateChartTask.setPopuateLogData(searchEngineQuery.isPopuateLogData());
		populateChartTask.setPopulateLogDataContent(searchEngineQuery.isPopuateLogDataContent());
		populateChartTask.setNumberOfLogDataCharactersToFetch(searchEngineQuery.getTruncateResultDataCharNum());
		populateChartTask.setLogDataStartNumer(searchEngineQuery.getLogDataStartNumer());
		populateChartTask.setNumLogEntries(searchEngineQuery.getNumLogEntries());
		populateChartTask.setProperties(searchEngineQuery.getProperties());
		// Population runs inline when the config forces it or the search itself ran synchronously.
		// The queued path relies on populateResultsExecutorPool, which exists only with a positive
		// pool size.
		if (configuration.isPopulateResultsTaskSynchronous() || shouldSearchBeSynchronous(searchEngineQuery)) {
			log.debug("chartDataSynchronous flag is true");
			try {
				populateChartTask.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			log.debug("chartDataSynchronous flag is false");
			populateResultsExecutorPool.submit(populateChartTask);
			populateChartTask.setTaskState(TaskState.IN_QUEUE);
		}
	}

	private boolean shouldSearchBeSynchronous(SearchEngineQuery searchEngineQuery) {
		// isChartDataSynchronous in the configuration forces every search to run synchronously.
		if (configuration.isChartDataSynchronous() || searchEngineQuery.isDoSynchronousSearch()) {
			return true;
		}
		return false;
	}

	/**
	 * Both pools stop taking new tasks first. Each then gets up to 10 seconds before it is
	 * interrupted, so shutdown can take about 20 seconds in all.
	 */
	public void shutDown() {
		log.info("Shutting down search engine");
		searchExecutorPool.shutdown();
		if (populateResultsExecutorPool != null) {
			populateResultsExecutorPool.shutdown();
			try {
				populateResultsExecutorPool.awaitTermination(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			populateResultsExecutorPool.shutdownNow();
		}

		try {
			searchExecutorPool.awaitTermination(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		searchExecutorPool.shutdownNow();
		
		
	}

	public InMemoryCache getSearcherManagerCache() {
		return indexReaderStateCache;
	}

	public void setSearcherManagerCache(InMemoryCache searcherManagerCache) {
		this.indexReaderStateCache = searcherManagerCache;
	}

	/**
	 * Finds min/max values of the tape entry, tape time and date fields by
	 * sorted searches
	 * @param indexName
	 * @return
	 * @throws IOException
	 */
	public ShardStats findStatsAboutShard(String indexName) throws IOException {
		 
		// Runs six sorted searches that each return the top hit. An empty index gives 0 for every
		// value.
		SearcherManager searchManager = getSearcherManagerForIndex(indexName);
		IndexSearcher indexSearcher = searchManager.acquire();

		try {
			ShardStats results = new ShardStats();
			 
			long maxTapeEntryNumber = getMinMaxFieldValue(indexSearcher, "tapeEntry", true);
			long maxTapeTimeSeconds = getMinMaxFieldValue(indexSearcher, "tapeTime", true);
			long minTapeEntryNumber = getMinMaxFieldValue(indexSearcher, "tapeEntry", false);
			long minTapeTimeSeconds = getMinMaxFieldValue(indexSearcher, "tapeTime", false);
			long maxDate = getMinMaxFieldValue(indexSearcher, "date", true);
			long minDate = getMinMaxFieldValue(indexSearcher, "date", false);
			long totalEntries = indexSearcher.getIndexReader().numDocs();
			results.setEntries(totalEntries);
			results.setEndNum(maxDate);
			results.setStartNum(minDate);
			results.setTapeEntryNumberMax(maxTapeEntryNumber);
			results.setTapeEntryNumberMin(minTapeEntryNumber);
			results.setTapeTimeIntervalMax(maxTapeTimeSeconds);
			results.setTapeTimeIntervalMin(minTapeTimeSeconds);
			return results;

		} finally {
			if (searchManager != null && indexSearcher != null) {
				searchManager.release(indexSearcher);
			}
		}
	}

	private long getMinMaxFieldValue(IndexSearcher indexSearcher, String field_name, boolean max) throws IOException {

		Query q = new MatchAllDocsQuery(); // matches every document
		// reverse=true sorts descending, so the top hit holds the maximum.
		SortField sortField = new SortField(field_name, SortField.Type.LONG, max);
		Sort sort = new Sort(sortField);
		TopFieldDocs td = indexSearcher.search(q, 1, sort);
 		if (td.totalHits > 0) {
			ScoreDoc scoreDoc = td.scoreDocs[0];
			Document bestDoc = indexSearcher.doc(scoreDoc.doc);

			// The value is read from the stored field of the top document, not from the doc values
			// used for sorting.
			org.apache.lucene.index.IndexableField field = bestDoc.getField(field_name);
			Number numeriVal = field.numericValue();
			return numeriVal.longValue();
		} else {
			return 0;
		}

	}

	/**
	 * Finds min/max values of the tape entry, tape time and date fields by
	 * walking the doc values of every leaf
	 */
	public ShardStats findStatsAboutShard2(String indexName) throws IOException {
		log.debug("Checking for number of entries in index: " + indexName);
		SearcherManager searchManager = getSearcherManagerForIndex(indexName);
		IndexSearcher indexSearcher = searchManager.acquire();

		try {
			ShardStats results = new ShardStats();
			try {
				IndexReader indexReader = indexSearcher.getIndexReader();

				// Starts from sentinels. On an empty index the max fields stay Long.MIN_VALUE and
				// the min fields Long.MAX_VALUE, unlike findStatsAboutShard, which gives 0.
				long max_seconds = Long.MIN_VALUE;
				long max_tape_entry_number = Long.MIN_VALUE;
				long min_seconds = Long.MAX_VALUE;
				long min_tape_entry_number = Long.MAX_VALUE;
				long max_date = Long.MIN_VALUE;
				long min_date = Long.MAX_VALUE;
				long total_entries = 0;
				List<AtomicReaderContext> leaves = indexReader.leaves();
				for (AtomicReaderContext atomicReaderContext : leaves) {
					// Each leaf must carry numeric doc values for tapeEntry, tapeTime and date.
					NumericDocValues numericDocValuesTapeEntry = atomicReaderContext.reader().getNumericDocValues(
							"tapeEntry");
					NumericDocValues numericDocValuesTapeTimeIntervalSeconds = atomicReaderContext.reader().getNumericDocValues("tapeTime");
					NumericDocValues numericDocValuesDate = atomicReaderContext.reader().getNumericDocValues(
							"date");

					Bits liveDocs = atomicReaderContext.reader().getLiveDocs();
					// Doc ids are per leaf, from 0 to maxDoc-1. Null liveDocs means the leaf has
					// no deletions.
					for (int i = 0; i < atomicReaderContext.reader().maxDoc(); i++) {
						if (liveDocs != null && !liveDocs.get(i)) {
							// Skip deleted documents
							continue;
						}
						total_entries++;
						long tapeEntry = numericDocValuesTapeEntry.get(i);
						
						max_tape_entry_number = Math.max(max_tape_entry_number, tapeEntry);
						min_tape_entry_number = Math.min(min_tape_entry_number, tapeEntry);

						long n = numericDocValuesTapeTimeIntervalSeconds.get(i);
 						max_seconds = Math.max(max_seconds, n);
 						min_seconds = Math.min(min_seconds, n);
						
						long n2 = numericDocValuesDate.get(i);
 						max_date = Math.max(max_date, n2);
 						min_date = Math.min(min_date, n2);
						
					}

				}

				results.setEntries(total_entries);
				results.setEndNum(max_date);
				results.setStartNum(min_date);
				results.setTapeEntryNumberMax(max_tape_entry_number);
				results.setTapeEntryNumberMin(min_tape_entry_number);
				results.setTapeTimeIntervalMax(max_seconds);
				results.setTapeTimeIntervalMin(min_seconds);

			} catch (IOException e) {
				e.printStackTrace();
				// Rethrows after printing, so the finally block still releases the searcher.
				throw e;
			}
			return results;

		} finally {
			if (searchManager != null && indexSearcher != null) {
				searchManager.release(indexSearcher);
			}
		}
	}

}
