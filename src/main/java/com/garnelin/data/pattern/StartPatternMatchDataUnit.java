/*
 * Carries one data unit matched during start pattern detection: its line number, content, matched
 * start string and an optional date. Through Highlightable, the highlighter reads the content and
 * the start string, then writes the highlighted text back into content.
 */
package com.garnelin.data.pattern;

import com.garnelin.data.pattern.highlight.Highlightable;

import java.util.ArrayList;
import java.util.List;

public class StartPatternMatchDataUnit implements Highlightable {

	/**
	 * Only changed through setDataUnitDate; stays null otherwise.
	 */
	private String dataUnitDate;
	private String startPatternStr;
	long lineNumber;
	String content;

	public long getLineNumber() {
		return lineNumber;
	}

	public String getStartPatternStr() {
		return startPatternStr;
	}

	public String getDataUnitDate() {
		return dataUnitDate;
	}

	public void setDataUnitDate(String dataUnitDate) {
		this.dataUnitDate = dataUnitDate;
	}

	public void setLineNumber(long lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setContent(String rawData) {
		this.content = rawData;
	}

	public void setStartPatternStr(String startPatternStr) {
		this.startPatternStr = startPatternStr;
	}

	@Override
	public String toString() {
		return ("StartPattern: " + startPatternStr + " line No: " + lineNumber + " Data: " + content + " date: " + dataUnitDate);
	}

	@Override
	public List<String> getStringsToHighlight() {
		List<String> stringList = new ArrayList<String>();
		stringList.add(startPatternStr);
		return stringList;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
	public void setProcessedContent(String highlightedContent) {
		this.content = highlightedContent;
	}
}
