package com.garnelin.data.searchoptions.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class SearchOptionsDataCollectionStateJson.
 */
public class SearchOptionsDataCollectionStateJson {

	/** The search ranges. */
	private List<PredefinedSearchRange> searchRanges=new ArrayList<PredefinedSearchRange>();
	
	/** The original start number. */
	private String startNumberOriginal;
	
	private String endNumberOriginal;
	
	/**
	 * The bounds are held both as strings and as raw longs; no setter converts between them, so
	 * callers must set both forms to keep them in step.
	 */
	private String startNumber;
	
	private String endNumber;

	private long startNumberRaw;

	private long endNumberRaw;

	
	/** The x axis data type. */
	private String xAxisDataType=XAxisDataType.DATE.name();
	
	/**
	 * The default label goes with the DATE default x-axis type, but setting either one leaves the
	 * other unchanged.
	 */
	private String inputLabel = "Date";

	private String id;

	private String name;

	/**
	 * Stored as given; nothing here checks it against the bounds or the search ranges.
	 */
	private long numEntries;
	
	/**
	 * Gets the end number.
	 * 
	 * @return the endNumber
	 */
	public String getEndNumber() {
		return endNumber;
	}


	/**
	 * Gets the raw end number.
	 *
	 * @return the endNumberRaw
	 */
	public long getEndNumberRaw() {
		return endNumberRaw;
	}


	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getId() {
		return id;
	}



	/**
	 * Gets the input label.
	 *
	 * @return the inputLabel
	 */
	public String getInputLabel() {
		return inputLabel;
	}


	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}


	/**
	 * Gets the num entries.
	 *
	 * @return the num entries
	 */
	public long getNumEntries() {
		return numEntries;
	}





	/**
	 * Gets the search ranges.
	 *
	 * @return the search ranges
	 */
	public List<PredefinedSearchRange> getSearchRanges() {
		// Returns the live list, starting empty; changes made through it alter this object.
		return searchRanges;
	}






	/**
	 * Gets the start number.
	 * 
	 * @return the start num
	 */
	public String getStartNumber() {
		return startNumber;
	}

	/**
	 * Gets the raw start number.
	 *
	 * @return the startNumberRaw
	 */
	public long getStartNumberRaw() {
		return startNumberRaw;
	}


	/**
	 * @return the xAxisDataType
	 */
	public String getxAxisDataType() {
		return xAxisDataType;
	}

	
	
	
	/**
	 * @param endNumber the endNumber to set
	 */
	public void setEndNumber(String endNumber) {
		this.endNumber = endNumber;
	}
	
	/**
	 * @param endNumberRaw the endNumberRaw to set
	 */
	public void setEndNumberRaw(long endNumberRaw) {
		this.endNumberRaw = endNumberRaw;
	}



	/**
	 * Sets the id.
	 *
	 * @param id the new id
	 */
	public void setId(String id) {
		this.id = id;
	}




	/**
	 * Sets the input label.
	 *
	 * @param inputLabel the inputLabel to set
	 */
	public void setInputLabel(String inputLabel) {
		this.inputLabel = inputLabel;
	}



	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}






	/**
	 * Sets the num entries.
	 *
	 * @param numEntries the new num entries
	 */
	public void setNumEntries(long numEntries) {
		this.numEntries = numEntries;
	}






	/**
	 * Sets the search ranges.
	 *
	 * @param searchRanges the new search ranges
	 */
	public void setSearchRanges(List<PredefinedSearchRange> searchRanges) {
		// Keeps the given list itself rather than a copy.
		this.searchRanges = searchRanges;
	}






	/**
	 * @param startNumber the startNumber to set
	 */
	public void setStartNumber(String startNumber) {
		this.startNumber = startNumber;
	}


	/**
	 * @param startNumberRaw the startNumberRaw to set
	 */
	public void setStartNumberRaw(long startNumberRaw) {
		this.startNumberRaw = startNumberRaw;
	}

	/**
	 * @param xAxisDataType the xAxisDataType to set
	 */
	public void setxAxisDataType(String xAxisDataType) {
		// Any string is accepted; nothing checks it against the XAxisDataType names.
		this.xAxisDataType = xAxisDataType;
	}

	public String getStartNumberOriginal() {
		return startNumberOriginal;
	}

	public void setStartNumberOriginal(String startNumberOriginal) {
		this.startNumberOriginal = startNumberOriginal;
	}

	public String getEndNumberOriginal() {
		return endNumberOriginal;
	}

	public void setEndNumberOriginal(String endNumberOriginal) {
		this.endNumberOriginal = endNumberOriginal;
	}
	
}
