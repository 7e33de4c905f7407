/*
 * Callback a finished search uses to hand back results, searcher, query and analyzer;
 * SearchEngineManager implements it to start populating results.
 */
package com.garnelin.data.engine;

import com.garnelin.data.output.ShardResultData;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public interface SearchTaskCompletedListener {
	
	void notifySearchTaskCompletion(ShardResultData resultData, IndexSearcher indexSearcher, String sessionId, Query q, Analyzer analyzer, SearchEngineQuery searchEngineQuery);

}
