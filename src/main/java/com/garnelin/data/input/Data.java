/*
 * Mutable holder that pairs a DataSource with a path and a line number; DataFeeder reads the
 * source and the line number from it when feeding.
 */
package com.garnelin.data.input;

public class Data {
	
	private DataSource dataSource;
	private String dataPath;
	private long dataLineNumber;
	
	public long getDataLineNumber() {
		return dataLineNumber;
	}
	public String getDataPath() {
		return dataPath;
	}
	public DataSource getDataSource() {
		return dataSource;
	}
	public void setDataLineNumber(long dataLineNumber) {
		this.dataLineNumber = dataLineNumber;
	}
	public void setDataPath(String name) {
		this.dataPath = name;
	}
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

}
