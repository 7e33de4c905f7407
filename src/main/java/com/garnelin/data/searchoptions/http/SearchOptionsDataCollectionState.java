/*
 * Mutable holder for one data collection's search options: its id, name, entry count, x-axis data
 * type, a current start and end number, and a separate original start and end pair.
 */
package com.garnelin.data.searchoptions.http;

/**
 * The Class SearchOptionsDataCollectionState.
 */
public class SearchOptionsDataCollectionState implements Cloneable{
	private String id;
	private String name;
	private long numEntries;
	/**
	 * Setting startNumber or endNumber never changes these original values, so the two pairs can
	 * differ.
	 */
	private long startNumberOriginal;
	private long endNumberOriginal;
	private long startNumber;
	private long endNumber;
	private XAxisDataType xAxisDataType;
	
	
	public long getEndNumber() {
		return endNumber;
	}
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public long getNumEntries() {
		return numEntries;
	}
	public long getStartNumber() {
		return startNumber;
	}
	public XAxisDataType getxAxisDataType() {
		return xAxisDataType;
	}
	public void setEndNumber(long endNumber) {
		this.endNumber = endNumber;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNumEntries(long numEntries) {
		this.numEntries = numEntries;
	}
	public void setStartNumber(long startNumber) {
		this.startNumber = startNumber;
	}
	public void setxAxisDataType(XAxisDataType xAxisDataType) {
		this.xAxisDataType = xAxisDataType;
	}
	public long getStartNumberOriginal() {
		return startNumberOriginal;
	}
	public void setStartNumberOriginal(long startNumberOriginal) {
		this.startNumberOriginal = startNumberOriginal;
	}
	public long getEndNumberOriginal() {
		return endNumberOriginal;
	}
	public void setEndNumberOriginal(long endNumberOriginal) {
		this.endNumberOriginal = endNumberOriginal;
	}
	/**
	 * Shallow copy through Object.clone: the copy shares the id, name and xAxisDataType references
	 * and gets its own primitive values. As the class implements Cloneable, the catch branch and
	 * its null return are not reached.
	 */
	public SearchOptionsDataCollectionState clone(){
		SearchOptionsDataCollectionState clone=null;
		try {
			clone = (SearchOptionsDataCollectionState)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}
}
