/*
 * Gives an id, name, character reader and starting line number for fed data.
 */
package com.garnelin.data.input;

import java.io.Reader;

public interface DataSource {

	long getDataSourceId();

	String getDataSourceName();

	Reader getDataSourceReader();

	long getDataSourceStartLineNumber();

}
