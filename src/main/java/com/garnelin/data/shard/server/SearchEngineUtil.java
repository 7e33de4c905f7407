/*
 * Static helpers for shard searches: a completion check over shard results, and one analyzer built
 * when the class loads and returned to every caller.
 */
package com.garnelin.data.shard.server;

import com.garnelin.data.lucene.GarnelinAnalyzer;
import com.garnelin.data.output.ShardResultData;

import java.util.Iterator;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;

public class SearchEngineUtil {
    private static Analyzer analyzer = new GarnelinAnalyzer();

    /**
     * Returns false at the first unpopulated result; an empty list yields true because the loop
     * never runs.
     */
    public static boolean isSearchCompleted(List<ShardResultData> shardResults) {
        for (ShardResultData shardResultData : shardResults) {
            if (!shardResultData.isDataPopulated()) {
                return false;
            }
        }
        return true;
    }

    public static Analyzer getAnalyzerInstance() {
        return analyzer;
    }
}
