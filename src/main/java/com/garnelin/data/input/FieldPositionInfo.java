/*
 * Plain holder linking a field name to its positions in a query and in cached data.
 */
package com.garnelin.data.input;

public class FieldPositionInfo {
	public String fieldName;
	public int fieldPositionInQuery;
	public int fieldPositionInCachedData;
}
