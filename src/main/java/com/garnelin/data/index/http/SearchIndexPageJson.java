/*
 * Holds one page of search index JSON objects together with the overall index count and page
 * count. Nothing in the bean checks that the list size or the counts agree with each other.
 */
package com.garnelin.data.index.http;

import java.util.List;

public class SearchIndexPageJson {
	private List<SearchIndexJSON> searchIndexJSONList;
	private int numSearchIndexes;
	private int numPages;
	
	
	public List<SearchIndexJSON> getSearchIndexJSONList() {
		return searchIndexJSONList;
	}
	public void setSearchIndexJSONList(List<SearchIndexJSON> searchIndexJSONList) {
		this.searchIndexJSONList = searchIndexJSONList;
	}
	public int getNumSearchIndexes() {
		return numSearchIndexes;
	}
	public void setNumSearchIndexes(int numSearchIndexes) {
		this.numSearchIndexes = numSearchIndexes;
	}
	public int getNumPages() {
		return numPages;
	}
	public void setNumPages(int numPages) {
		this.numPages = numPages;
	}
}
