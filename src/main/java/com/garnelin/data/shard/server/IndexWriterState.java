/*
 * Mutable holder that pairs a Lucene IndexWriter with its shard, a namespace provider and
 * bookkeeping about changes not yet committed. Each setter stores its value as given, and no field
 * is derived from another. Callers must therefore keep the flag, counter and timestamp consistent
 * with each other themselves.
 */
package com.garnelin.data.shard.server;

import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.shard.server.storable.Shard;

import org.apache.lucene.index.IndexWriter;

public class IndexWriterState {
	
	/**
	 * Independent of the counter below, so setting one never updates the other.
	 */
	private boolean modifiedSinceLastCommit;
	/**
	 * Plain int with no reset or bounds here; the caller decides when it returns to zero after a
	 * commit.
	 */
	private int modificationsSinceLastCommit;
	private IndexWriter indexWriter;
	/**
	 * The unit and clock are chosen by whoever sets it, since this class never reads the time
	 * itself.
	 */
	private long lastModificationTime;
	private Shard shard;
	private NameSpaceProvider shardNameSpaceProvider;
	
	public IndexWriter getIndexWriter() {
		return indexWriter;
	}
	public void setIndexWriter(IndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}
	
	public long getLastModificationTime() {
		return lastModificationTime;
	}
	public void setLastModificationTime(long lastModificationTime) {
		this.lastModificationTime = lastModificationTime;
	}
	public boolean isModifiedSinceLastCommit() {
		return modifiedSinceLastCommit;
	}
	public void setModifiedSinceLastCommit(boolean modifiedSinceLastCommit) {
		this.modifiedSinceLastCommit = modifiedSinceLastCommit;
	}
	public int getModificationsSinceLastCommit() {
		return modificationsSinceLastCommit;
	}
	public void setModificationsSinceLastCommit(int modificationsSinceLastCommit) {
		this.modificationsSinceLastCommit = modificationsSinceLastCommit;
	}
	public Shard getShard() {
		return shard;
	}
	public void setShard(Shard shard) {
		this.shard = shard;
	}
	public NameSpaceProvider getShardNameSpaceProvider() {
		return shardNameSpaceProvider;
	}
	public void setShardNameSpaceProvider(NameSpaceProvider shardNameSpaceProvider) {
		this.shardNameSpaceProvider = shardNameSpaceProvider;
	}
}
