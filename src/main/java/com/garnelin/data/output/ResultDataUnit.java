/*
 * Represents one search hit: its timestamp, its rank in the result order, its source line numbers
 * and origin identifiers, and its optional content text. PopulateResultsTask creates these and
 * fills them from stored index fields. Natural ordering sorts by dateInMillis and then by
 * dataLineNumber, so hits sharing a timestamp fall in line order.
 */
package com.garnelin.data.output;

import java.io.Serializable;

public class ResultDataUnit implements Comparable<ResultDataUnit>, Serializable {
	private static final long serialVersionUID = 1L;
	private String resultContent;
	/**
	 * Zero-based rank of the hit in the scored results it was read from.
	 */
	private long resultNumber;
	private long dateInMillis;
	/**
	 * Filled from the stored "dsln" field.
	 */
	private long dataSourceLineNumber;
	/**
	 * Filled from the stored "dln" field when present; also the tie-breaker in compareTo.
	 */
	private long dataLineNumber;
	private String dataSourceId;
	private String searchEngineHostAndPort;
	private String shardId;
	private String namespace;
	private String indexId;
	/**
	 * Set to true when truncateContent cut the content short.
	 */
	private boolean truncatedContent = false;

	public ResultDataUnit(){
	}

	/**
	 * Sets only the date and line number, the two values compareTo uses.
	 */
	public ResultDataUnit(long date, long lineNumber) {
		this.dateInMillis = date;
		this.dataLineNumber = lineNumber;
	}

	public String getDataSourceId() {
		return dataSourceId;
	}

	public void setDataSourceId(String dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public long getDataSourceLineNumber() {
		return dataSourceLineNumber;
	}

	public void setDataSourceLineNumber(long dataSourceLineNumber) {
		this.dataSourceLineNumber = dataSourceLineNumber;
	}

	public long getDataLineNumber() {
		return dataLineNumber;
	}

	public void setDataLineNumber(long dataLineNumber) {
		this.dataLineNumber = dataLineNumber;
	}

	public final long getDateInMillis() {
		return dateInMillis;
	}

	public final String getResultContent() {
		return resultContent;
	}

	public final long getResultNumber() {
		return resultNumber;
	}

	public final void setDateInMillis(long dateInMillis) {
		this.dateInMillis = dateInMillis;
	}

	public final void setResultContent(String resultContent) {
		this.resultContent = resultContent;
	}

	public final void setResultNumber(long resultNumber) {
		this.resultNumber = resultNumber;
	}

	@Override
	public String toString() {
		return "Content:" + resultContent + " date: " + dateInMillis
				+ " resultNumber: " + resultNumber + " dataLineNumber: "
				+ dataLineNumber;
	}

	/**
	 * Compares dates first and line numbers second: (1000, 7) against (1000, 9) gives -1, (2000,
	 * 1) against (1000, 9) gives 1, and equal pairs give 0.
	 */
	@Override
	public int compareTo(ResultDataUnit o) {
		if (this.dateInMillis < o.dateInMillis) {
			return -1;
		} else {
			if (this.dateInMillis > o.dateInMillis) {
				return 1;
			} else {
				if (this.dateInMillis == o.dateInMillis) {
					if (this.dataLineNumber < o.dataLineNumber) {
						return -1;
					} else {
						if (this.dataLineNumber > o.dataLineNumber) {
							return 1;
						} else {
							return 0;
						}
					}
				} 
			}
		}
		return 0;
	}

	public String getSearchEngineHostAndPort() {
		return searchEngineHostAndPort;
	}

	public void setSearchEngineHostAndPort(String searchEngineHostAndPort) {
		this.searchEngineHostAndPort = searchEngineHostAndPort;
	}

	public String getShardId() {
		return shardId;
	}

	public void setShardId(String shardId) {
		this.shardId = shardId;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	public boolean isTruncatedContent() {
		return truncatedContent;
	}

	public void setTruncatedContent(boolean truncatedContent) {
		this.truncatedContent = truncatedContent;
	}

	public String getIndexId() {
		return indexId;
	}

	public void setIndexId(String indexId) {
		this.indexId = indexId;
	}

}
