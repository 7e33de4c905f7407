package com.garnelin.data.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of parsing one entry: the raw text, the start number, the line number, the
 * start-pattern text and its first three groups, and a list of parsed fields. Parsers fill it
 * through its setters, and start-number parsers overwrite startNumber after the base parse.
 */
public class ParsedDataUnit {

	private String rawData;
	// -1 until a parser (or the caller) assigns the entry's number
	private long startNumber = -1;
	private long lineNumber;
	private String startPatternStr;
	/**
	 * Set only; nothing in this class reads the flag or the group values below.
	 */
	private boolean errorParsingStartPattern;
	private int groupCount;
	private String startPatternGroup1;
	private String startPatternGroup2;
	private String startPatternGroup3;
	/**
	 * Created empty and returned by reference, so callers add fields to this same list.
	 */
	private List<ParsedDataField> dataFields = new ArrayList<ParsedDataField>();

	public String getRawData() {
		return rawData;
	}

	public void setRawData(String rawData) {
		this.rawData = rawData;
	}

	public long getStartNumber() {
		return startNumber;
	}

	public void setStartNumber(long startNumber) {
		this.startNumber = startNumber;
	}

	public long getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(long lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getStartPatternStr() {
		return startPatternStr;
	}

	public void setStartPatternStr(String startPatternStr) {
		this.startPatternStr = startPatternStr;
	}

	public void setErrorParsingStartPattern(boolean errorParsingStartPattern) {
		this.errorParsingStartPattern = errorParsingStartPattern;
	}

	public void setGroupCount(int groupCount) {
		this.groupCount = groupCount;
	}

	public void setStartPatternGroup1(String startPatternGroup1) {
		this.startPatternGroup1 = startPatternGroup1;
	}

	public void setStartPatternGroup2(String startPatternGroup2) {
		this.startPatternGroup2 = startPatternGroup2;
	}

	public void setStartPatternGroup3(String startPatternGroup3) {
		this.startPatternGroup3 = startPatternGroup3;
	}

	public List<ParsedDataField> getDataFields() {
		return dataFields;
	}

	@Override
	public String toString() {
		// Prints only the numbers, the start-pattern text and the raw data, not the fields or the
		// groups.
		return "ParsedDataUnit [startNumber=" + startNumber + ", lineNumber=" + lineNumber + ", startPatternStr="
				+ startPatternStr + ", rawData=" + rawData + "]";
	}

}
