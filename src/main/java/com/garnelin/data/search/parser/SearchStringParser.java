package com.garnelin.data.search.parser;

/**
 * Splits a raw search string into a keyword and optional search fields.
 */
public interface SearchStringParser {

	/**
	 * Parse search string.
	 *
	 * @param searchString the search string
	 * @return the parsed search string
	 */
	public ParsedSearchString parseSearchString(String searchString);
}
