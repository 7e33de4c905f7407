/*
 * Converts the Lucene hits held by a ShardResultData into ResultDataUnits by loading each hit's
 * stored document through the IndexSearcher, walking hits in their score-array order. With
 * popuateLogData off, every hit is counted into the shared date bucket holder along with any
 * configured numeric properties, and no units are stored. With it on, only the window of hits from
 * logDataStartNumer spanning numLogEntries is stored as units, optionally with truncated and
 * highlighted content. The mode flags, properties, analyzer and highlighter are read straight from
 * fields, so their setters must be called before call(). When the walk ends, the native hits are
 * dropped from the result data and it is marked populated.
 */
package com.garnelin.data.output;

import com.garnelin.data.task.Task;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.util.Configuration;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;

public class PopulateResultsTask implements Callable<Boolean>, Task {

	static Logger log = Logger.getLogger(PopulateResultsTask.class);

	/**
	 * Supplies the default throttle time and the flag that enables search-term highlighting.
	 */
	private Configuration configuration = Configuration.getInstance();

	/**
	 * Set by cancelTask() and checked before each hit, so cancellation takes effect at the next
	 * hit boundary.
	 */
	private boolean cancel;

	private boolean pause;

	/**
	 * Used together with analyzer by highlightSearchTerms; both must be set when highlighting is
	 * enabled in the configuration.
	 */
	private Highlighter highlighter;

	private Analyzer analyzer;

	private TaskState taskState;

	/**
	 * A negative value keeps content whole; zero or more truncates it, so the int default of 0
	 * cuts any non-empty content to an empty string.
	 */
	private int numberOfLogDataCharactersToFetch;

	/**
	 * Chooses the mode: false aggregates every hit into buckets, true stores only the requested
	 * window of hits as units.
	 */
	private boolean popuateLogData;

	private boolean populateLogDataContent;

	/**
	 * Zero-based rank of the first hit to store in log-data mode; with start 20 and numLogEntries
	 * 10, ranks 20 to 29 are stored.
	 */
	private long logDataStartNumer;

	private long numLogEntries;

	private List<String> properties;

	private ShardResultData resultData;

	private IndexSearcher searcher;

	/**
	 * Milliseconds slept per hit in aggregate mode; starts from the configuration and
	 * setThrottleSearchResultPopulation can only raise it.
	 */
	private long throttleTime;

	private long taskStartTime;

	private long taskEndTime;

	public PopulateResultsTask(ShardResultData data, IndexSearcher searcher) {
		this.resultData = data;
		this.searcher = searcher;
		throttleTime = configuration.getThrottlePopulateResultsThread();
	}

	public Highlighter getHighlighter() {
		return highlighter;
	}

	private void run() {
		taskState = TaskState.RUNNING;
		taskStartTime = System.currentTimeMillis();
		// The native result object must be a TopDocs at this point; it is cleared in the finally
		// block, so run can populate a given result only once.
		TopDocs hits = (TopDocs) resultData.getNativeResultObject();
		ScoreDoc[] scoreDocs = hits.scoreDocs;
		long startTime = 0;
		long endTime = 0;
		try {
			// Records the full hit count, even in log-data mode where only a window of hits is
			// stored.
			resultData.setTotalResultCount(scoreDocs.length);

			log.info("Total Results:" + scoreDocs.length
					+ ", starting result population.");

			startTime = System.currentTimeMillis();
			ResultDataUnit dataUnit;
			// n is the hit's rank, used both as the result number and for the window test.
			for (int n = 0; n < scoreDocs.length; n++) {
				if (cancel) {
					taskState = TaskState.CANCELLED;
					break;
				}
				ScoreDoc sd = scoreDocs[n];
				float score = sd.score;
				int docId = sd.doc;

				try {
					// A CorruptIndexException or IOException from loading one document is logged
					// by the catches below, and that hit is skipped.
					Document document = searcher.doc(docId);
					// Stored as epoch milliseconds in text; when it is absent the unit keeps a
					// date of 0.
					String strDate = document.get("date");

					dataUnit = new ResultDataUnit();
					dataUnit.setResultNumber(n);

					if (strDate != null) {
						long dateInMillis = Long.parseLong(strDate);
						dataUnit.setDateInMillis(dateInMillis);
					}

					String dataSourceLineNumber = document.get("dsln");
					String dataLineNumber = document.get("dln");
					String dataSourceId = document.get("dsi");

					// Unlike dln and dsi, dsln is parsed without a null check, so every indexed
					// document is expected to carry it.
					dataUnit.setDataSourceLineNumber(Long
							.parseLong(dataSourceLineNumber));

					if(dataLineNumber != null) {
						dataUnit.setDataLineNumber(Long
							.parseLong(dataLineNumber));
					}
					if (dataSourceId != null) {
						dataUnit.setDataSourceId(dataSourceId);
					}

					try {
						// Sleeping happens once per hit, so 1000 hits at 5 ms add about five
						// seconds; the warning is limited to the first ten hits to keep the log
						// short.
						if (throttleTime > 0 && !popuateLogData) {
							if(n < 10) {
								log.warn("Throttling enabled, throttle time:" + throttleTime);
							}
							Thread.sleep(throttleTime);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (!popuateLogData) {
						resultData.addToDateBucketHolder(dataUnit);
						addFieldsToResultData(properties, resultData, document,
								dataUnit);

					} else {
						// log data
						if ((n >= logDataStartNumer)
								&& (n - logDataStartNumer) < numLogEntries) {
							if (populateLogDataContent) {
								String content = document.get("content");
								if (numberOfLogDataCharactersToFetch >= 0) {
									content = truncateContent(content,
											numberOfLogDataCharactersToFetch,
											dataUnit);
								}
								// Highlighting runs only when the configuration enables it and the
								// search term is non-empty; it works on the already truncated
								// content.
								if (configuration
										.isHighlightSearchTermsInResult()
										&& resultData.getSearchTerm().length() > 0) {
									content = highlightSearchTerms(content);
								}
								dataUnit.setResultContent(content);
							}
							resultData.storeResultDataUnit(dataUnit);
							resultData.addToDateBucketHolder(dataUnit);
							addFieldsToResultData(properties, resultData,
									document, dataUnit);
						} else {
							// Once past the window no later rank can fall in it, so the loop
							// stops; hits before the window are skipped and not counted in the
							// buckets.
							if ((n >= logDataStartNumer)
									&& (n - logDataStartNumer) >= numLogEntries) {
								break;
							}
						}
					}

				} catch (CorruptIndexException e) {
					log.error(e.getMessage(), e);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
				}

			}
			endTime = System.currentTimeMillis();
		} finally {
			log.debug("Setting native Result object to Null to avoid high heap usage");
			resultData.setNativeResultObject(null);
			resultData.setDataPopulated(true);
			resultData.setPopulateDataCompletionTime(endTime);
		}

		log.info("Time to load all results " + (endTime - startTime)
				+ " milliseconds");
		taskEndTime = System.currentTimeMillis();
		taskState = TaskState.COMPLETE;
	}

	/**
	 * Content must be non-null; it is cut only when strictly longer, so 250 characters with a
	 * limit of 100 keeps the first 100 and sets the truncated flag, while 100 characters with a
	 * limit of 100 stays as is.
	 */
	public String truncateContent(String content, int numCharacters,
			ResultDataUnit dataUnit) {
		if (content.length() > numCharacters) {
			content = content.substring(0, numCharacters);
			dataUnit.setTruncatedContent(true);
		}
		return content;
	}

	/**
	 * Each property is read from the stored field "cf_" plus its name, which must hold a numeric
	 * value. Slots are numbered by list position from 1, keeping slot 0 for the hit count, and a
	 * missing field still advances the number so slots stay aligned: with properties [a, b] and
	 * only cf_b present, its value goes to slot 2.
	 */
	private void addFieldsToResultData(List<String> fields,
			ShardResultData shardResultData, Document document,
			ResultDataUnit resultDataUnit) {
		int propNum = 1;
		Iterator<String> iterator = fields.iterator();
		while (iterator.hasNext()) {
			String property = iterator.next();
			property = "cf_" + property;
			IndexableField field = document.getField(property);
			if (field != null) {
				double value = field.numericValue().doubleValue();
				shardResultData
						.addToDateBucketHolder(resultDataUnit, value, propNum);
			}
			propNum++;
		}
	}

	/**
	 * Tokenizes the content with the analyzer under the "content" field and asks the highlighter
	 * for the best fragment; when there is no fragment or any exception occurs, the plain content
	 * is returned.
	 */
	private String highlightSearchTerms(String content) {
		String highlighted = "";
		try {
			TokenStream tokenStream = analyzer.tokenStream("content",
					new StringReader(content));
			highlighted = highlighter.getBestFragment(tokenStream, content);
			if (highlighted != null) {
				return highlighted;
			} else {
				return content;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return content;
		}
	}

	public Analyzer getAnalyzer() {
		return analyzer;
	}

	public void setAnalyzer(Analyzer analyzer) {
		this.analyzer = analyzer;
	}

	public void setHighlighter(Highlighter highlighter) {
		this.highlighter = highlighter;
	}

	public boolean isPopuateLogData() {
		return popuateLogData;
	}

	public void setPopuateLogData(boolean popuateLogData) {
		this.popuateLogData = popuateLogData;
	}

	public long getLogDataStartNumer() {
		return logDataStartNumer;
	}

	public void setLogDataStartNumer(long logDataStartNumer) {
		this.logDataStartNumer = logDataStartNumer;
	}

	public long getNumLogEntries() {
		return numLogEntries;
	}

	public void setNumLogEntries(long numLogEntries) {
		this.numLogEntries = numLogEntries;
	}

	public List<String> getProperties() {
		return properties;
	}

	public void setProperties(List<String> properties) {
		this.properties = properties;
	}

	/**
	 * Runs the whole population on the calling thread and returns TRUE once run() finishes.
	 */
	@Override
	public Boolean call() throws Exception {
		run();
		return Boolean.TRUE;
	}

	/**
	 * Built from the query set on the result data by ShardDataRetriever.doSearch, as index id and
	 * search term separated by a space.
	 */
	@Override
	public String getTaskId() {

		return resultData.getSearchQuery().getIndexId() + " "
				+ resultData.getSearchQuery().getSearchTerm();
	}

	@Override
	public TaskState getTaskState() {
		return this.taskState;
	}

	@Override
	public void setTaskState(TaskState state) {
		this.taskState = state;
	}

	@Override
	public String getErrorMessageKey() {

		return null;
	}

	@Override
	public long taskObjectMemoryFootprint() {

		return 0;
	}

	@Override
	public void pauseTask() {
		pause = true;

	}

	@Override
	public void cancelTask() {
		cancel = true;

	}

	@Override
	public void resumeTask() {
		pause = false;
	}

	public int getNumberOfLogDataCharactersToFetch() {
		return numberOfLogDataCharactersToFetch;
	}

	public void setNumberOfLogDataCharactersToFetch(
			int numberOfLogDataCharactersToFetch) {
		this.numberOfLogDataCharactersToFetch = numberOfLogDataCharactersToFetch;
	}

	@Override
	public long getTaskStartTime() {
	
		return taskStartTime;
	}

	@Override
	public long getTaskEndTime() {
	
		return taskEndTime;
	}

	public boolean isPopulateLogDataContent() {
		return populateLogDataContent;
	}

	public void setPopulateLogDataContent(boolean populateLogDataContent) {
		this.populateLogDataContent = populateLogDataContent;
	}

	/**
	 * Only raises the throttle: with a configured 5 ms, a request for 2 leaves 5, while a request
	 * for 20 sets 20.
	 */
	public void setThrottleSearchResultPopulation(
				long throttleSearchResultPopulation) {
		if (throttleSearchResultPopulation > throttleTime) {
			throttleTime = throttleSearchResultPopulation;
		}
	}

}
