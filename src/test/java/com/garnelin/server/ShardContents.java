package com.garnelin.server;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * The contents of the log entries a test server's shards hold for a data collection, as a new reader sees them once
 * the shards are committed.
 */
public class ShardContents {

	public static List<String> of(TestServer server, String collection) throws Exception {
		List<String> contents = new ArrayList<String>();
		File searchIndex = new File(server.getBaseFolder(), "SearchIndex");
		if (!searchIndex.isDirectory()) {
			return contents;
		}
		// The false file filter and true directory filter return only directories, SearchIndex
		// itself included. Each one is a candidate shard.
		for (File shard : FileUtils.listFilesAndDirs(searchIndex, FalseFileFilter.INSTANCE, TrueFileFilter.INSTANCE)) {
			Directory directory = FSDirectory.open(shard);
			// Only directories inside a folder named "<collection>_..." that hold a Lucene index
			// are read. Other directories are skipped.
			if (shard.getParentFile().getName().startsWith(collection + "_") && DirectoryReader.indexExists(directory)) {
				try (DirectoryReader reader = DirectoryReader.open(directory)) {
					for (int n = 0; n < reader.maxDoc(); n++) {
						contents.add(reader.document(n).get("content").trim());
					}
				}
			}
		}
		return contents;
	}

	// waits up to a minute for the collection to hold count entries
	public static List<String> waitFor(TestServer server, String collection, int count) throws Exception {
		List<String> contents = of(server, collection);
		// 120 polls of 500 ms make the minute. If the count is never reached, the shorter list is
		// returned, so callers must check its size.
		for (int n = 0; n < 120 && contents.size() < count; n++) {
			Thread.sleep(500);
			contents = of(server, collection);
		}
		return contents;
	}
}
