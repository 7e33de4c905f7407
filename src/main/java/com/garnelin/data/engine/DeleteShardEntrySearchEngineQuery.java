/*
 * Mutable holder for an index name and a start and end tape entry number, with plain getters and
 * setters. Nothing checks the values, so the start may exceed the end and the index name may be
 * null.
 */
package com.garnelin.data.engine;

import org.apache.log4j.Logger;

public class DeleteShardEntrySearchEngineQuery {

	static transient Logger log = Logger.getLogger(DeleteShardEntrySearchEngineQuery.class);

	private static final long serialVersionUID = 1L;

	private String indexName;
	private long startTapeEntryNumber;// start tape entry number
	private long endTapeEntryNumber;// end tape entry number

	public long getStartTapeEntryNumber() {
		return startTapeEntryNumber;
	}

	public void setStartTapeEntryNumber(long startTapeEntryNumber) {
		this.startTapeEntryNumber = startTapeEntryNumber;
	}

	public long getEndTapeEntryNumber() {
		return endTapeEntryNumber;
	}

	public void setEndTapeEntryNumber(long endTapeEntryNumber) {
		this.endTapeEntryNumber = endTapeEntryNumber;
	}

	@Override
	public String toString() {
		// Only the two tape entry numbers appear in this text; the index name is left out.
		return "DeleteShardEntrySearchEngineQuery [startTapeEntryNumber="
				+ startTapeEntryNumber + ", endTapeEntryNumber="
				+ endTapeEntryNumber + "]";
	}

	public String getIndexName() {
		return indexName;
	}

	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}


}
