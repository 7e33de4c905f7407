/*
 * Runs one Lucene search against a named index as a Callable task. It resolves the index's
 * SearcherManager and builds a query from the term (or match-all), an optional half-open date
 * range, an optional data-source restriction and "dln" constraints. Hits are sorted by "date" then
 * "dsln" and the top ones are stored in the ShardResultData. On success the listener receives the
 * still-acquired searcher, the query and the analyzer before the searcher is released. The cancel
 * flag is checked once, before the search starts.
 */
package com.garnelin.data.output;

import com.garnelin.data.engine.SearchEngineManager;
import com.garnelin.data.engine.SearchEngineQuery;
import com.garnelin.data.engine.SearchTaskCompletedListener;
import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.input.SearchConstraintType;
import com.garnelin.data.lucene.GarnelinAnalyzer;
import com.garnelin.data.shard.server.SearchEngineUtil;
import com.garnelin.data.task.Task;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexNotFoundException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SearcherManager;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopFieldDocs;

public class DoSearchTask implements Callable<Boolean>, Task {
	static Logger log = Logger.getLogger(DoSearchTask.class);
	
	private boolean cancel;	
	private boolean pause;
	private TaskState taskState;
	private ShardResultData resultData;
	/**
	 * Read from configuration at construction and cast to int when passed as the hit count.
	 */
	long maximumResults;
	private SearchEngineQuery engineQuery;
	private SearchEngineManager searchEngineManager = SearchEngineManager.getSearchEngineManager();
	private SearchTaskCompletedListener listener;
	private Configuration configuration = Configuration.getInstance();
	private long taskStartTime;
	private long taskEndTime;
	
	public DoSearchTask(SearchEngineQuery engineQuery, ShardResultData resultData) {
       this.resultData = resultData;
       this.engineQuery = engineQuery;
       this.maximumResults = configuration.getMaximumSearchEngineResults();
       // Completion goes to the shared SearchEngineManager, the same object that supplies
       // searchers.
       this.listener = searchEngineManager;
	}

	@Override
	public Boolean call() throws Exception {		
		try {
			taskStartTime = System.currentTimeMillis();
			resultData.setSearchStartTime(taskStartTime);
			PerformanceMonitor.startTime("DoSearchTask.call");
			taskState = TaskState.RUNNING;
			long startDate = System.currentTimeMillis();
			
			// Cancelling takes effect only if it happens before this point. A cancelled task
			// returns TRUE with state CANCELLED, and a search already under way is not
			// interrupted.
			if (cancel) {
				taskState = TaskState.CANCELLED;
				return Boolean.TRUE;
			}
			
			String term = engineQuery.getTerm();
			String indexName = engineQuery.getIndexName();
			long startDateMillis = engineQuery.getStartDateMillis();
			long endDateMillis = engineQuery.getEndDateMillis();
			String sessionId = engineQuery.getSessionId();
			// Without a session id the task returns null instead of FALSE, and its state stays
			// RUNNING. The outer finally still records the end time.
			if (sessionId == null)
				return null;
			
			log.info("Searching for term:" + term + " indexName:" + indexName + " startDate:" + startDateMillis + " endDate:" + endDateMillis + " sessionId:" + sessionId);
			SearcherManager searchManager = null;
			IndexSearcher searcher = null;
			try
			{
				// If the index is not found yet, this waits the configured idle-before-commit time
				// plus 3 seconds and retries once. A second failure is caught by the IOException
				// handler below and the task ends in ERROR.
				try {
				    searchManager = searchEngineManager.getSearcherManagerForIndex(indexName);
				} catch (IndexNotFoundException e) {
					log.error(e.getMessage());
    				Thread.sleep(configuration.getIdleTimeBeforeCommitIndexWriter()+3000);
    				searchManager = searchEngineManager.getSearcherManagerForIndex(indexName);
				}
 			    searcher = searchManager.acquire();
				Analyzer analyzer = SearchEngineUtil.getAnalyzerInstance();
				Query query = null;
				Query finalQuery = null;

				// A null, empty or whitespace-only term searches every document.
				if (term != null && term.trim().length() > 0) {
					query = IndexUtil.parseSearchTerm(term, analyzer);
					log.info("Parsed query:" + query);
				} else {
					query = new MatchAllDocsQuery();
				}
				finalQuery = query; 
				// if start and end date are valid, then combine query with date range query
				if (startDateMillis >= 0 && endDateMillis > 0) {
					// Half-open range: start is included and end is excluded, so start 1000 and
					// end 2000 match dates 1000 through 1999. Both parts are required clauses, so
					// a hit must match the term and the range.
					NumericRangeQuery<Long> dateRangeQuery = NumericRangeQuery.newLongRange("date", startDateMillis, endDateMillis, true, false);
	
					BooleanQuery booleanQuery = new BooleanQuery();
					booleanQuery.add(query, BooleanClause.Occur.MUST);
					booleanQuery.add(dateRangeQuery, BooleanClause.Occur.MUST);
					finalQuery = booleanQuery;
				}
				
				
				// restrict the query to the data source info ids given in the constraints
				Query dataSourceInfoIdQuery = searchEngineManager.getDataSourceInfoIdQuery(engineQuery.getConstraints(), analyzer);
				// A null query means the constraints name no data sources, and the search is not
				// restricted.
				if (dataSourceInfoIdQuery != null) { 
				    BooleanQuery booleanQuery = new BooleanQuery();
				    booleanQuery.add(finalQuery, BooleanClause.Occur.MUST);
				    booleanQuery.add(dataSourceInfoIdQuery, BooleanClause.Occur.MUST);
				    finalQuery = booleanQuery;
				}
					
				// Add constraints to query
				finalQuery = this.addConstraintsToQuery(engineQuery, finalQuery);
				
				// sort by date and then data source line num, reversed if the query asks for it
				SortField dateField = new SortField("date", SortField.Type.LONG, engineQuery.isReverseOrder());
				// Ties on "date" are broken by "dsln". Both fields use the same reverse flag, so
				// the two keys flip direction together.
				SortField dataSourceLineNum = new SortField("dsln", SortField.Type.LONG, engineQuery.isReverseOrder());
				Sort sortByDate = new Sort(dateField, dataSourceLineNum);
				TopFieldDocs docs  = searcher.search(finalQuery, (int)maximumResults, sortByDate);
				long endDate = System.currentTimeMillis();
				log.info("Time to get search hits: " + (endDate - startDate) + "ms, totalHits:" + docs.totalHits);
				log.debug(finalQuery);
				// The hits, the COMPLETE state and the completion flag are all set before the
				// listener is notified, so it sees a finished result.
				resultData.setNativeResultObject(docs);
				taskState = TaskState.COMPLETE;
				resultData.setInitialSearchForHitsComplete(true);
				
				listener.notifySearchTaskCompletion(resultData, searcher, sessionId, finalQuery, analyzer, engineQuery);				
			    
				return Boolean.TRUE;
			} catch (IOException ex) {
				ex.printStackTrace();
				taskState = TaskState.ERROR;
			} finally {
				// The acquired searcher must go back to its manager. This runs after the listener
				// call returns, so the listener must finish any use of the searcher first.
				if (searchManager != null && searcher != null)
					searchManager.release(searcher);
			}
		} catch (Exception e) {
			// Any other failure ends here, for example an interrupted sleep or an unparsable
			// constraint number. The stack trace is printed, the task state is left as it was, and
			// the call returns FALSE.
			e.printStackTrace();
		} finally {
			PerformanceMonitor.endTime("DoSearchTask.call");
			taskEndTime = System.currentTimeMillis();
		}
		return Boolean.FALSE;
	}

	/**
	 * Each "dln" constraint wraps the current query in another required clause. FROMTO matches the
	 * half-open range [start, end). NUMEQUALS with value 42 uses [42, 43), which matches exactly
	 * 42. Constraints of other types or properties are ignored, and non-numeric values throw
	 * NumberFormatException.
	 */
	private Query addConstraintsToQuery(SearchEngineQuery engineQuery, Query finalQuery) {
		List<SearchConstraint> constraints = engineQuery.getConstraints();
		for(SearchConstraint searchConstraint: constraints) {
			if (searchConstraint.getType().equals(SearchConstraintType.FROMTO) && searchConstraint.getPropertyName().equals("dln")) {
				NumericRangeQuery<Long> constraintQuery = NumericRangeQuery.newLongRange("dln", Long.parseLong(searchConstraint.getStartVal()), Long.parseLong(searchConstraint.getEndVal()), true, false);
				BooleanQuery booleanQuery = new BooleanQuery();
				booleanQuery.add(finalQuery, BooleanClause.Occur.MUST);
				booleanQuery.add(constraintQuery, BooleanClause.Occur.MUST);
				finalQuery = booleanQuery;
			} else if (searchConstraint.getType().equals(SearchConstraintType.NUMEQUALS) && searchConstraint.getPropertyName().equals("dln")) {
				long value = Long.parseLong(searchConstraint.getValue());
				NumericRangeQuery<Long> constraintQuery = NumericRangeQuery.newLongRange("dln", value, value +1 , true, false);
				BooleanQuery booleanQuery = new BooleanQuery();
				booleanQuery.add(finalQuery, BooleanClause.Occur.MUST);
				booleanQuery.add(constraintQuery, BooleanClause.Occur.MUST);
				finalQuery = booleanQuery;
			}
			
		}
		return finalQuery;
	}



	@Override
	public String getTaskId() {
		// The task is identified by the result's index id and search term joined by a space.
		return resultData.getSearchQuery().getIndexId() + " " + resultData.getSearchQuery().getSearchTerm();
	}

	@Override
	public TaskState getTaskState() {
		return taskState;
	}

	@Override
	public void setTaskState(TaskState state) {
		taskState = state;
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

	@Override
	public long getTaskStartTime() {
		return taskStartTime;
	}

	@Override
	public long getTaskEndTime() {
		return taskEndTime;
	}
	
	
	/**
	 * Prints how QueryParser parses a sample string against the "content" field with AND as the
	 * default operator, using the project analyzer.
	 */
	public static void main(String[] args) {
		String defaultField = "content";
		Analyzer analyzer = new GarnelinAnalyzer();
		QueryParser parser = new QueryParser(defaultField,analyzer);
		parser.setDefaultOperator(QueryParser.AND_OPERATOR);
		try {
			System.out.println(parser.parse("testing how parser -content:test content:abc"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

}
