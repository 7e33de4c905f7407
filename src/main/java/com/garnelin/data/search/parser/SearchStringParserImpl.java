/*
 * Turns a raw search string into a ParsedSearchString with a keyword and at most nine named
 * fields. Field definitions come before the first double pipe, separated by single pipes, each as
 * field:name or field:name,Display, and the text after the double pipe is the keyword. In every
 * branch the keyword then has dots, slashes and colons replaced by spaces and &amp; turned into &.
 */
package com.garnelin.data.search.parser;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * The Class SearchStringParserImpl.
 */
public class SearchStringParserImpl implements SearchStringParser {

	/** The search string parser. */
	private static SearchStringParser searchStringParser = null;

	static Logger log = Logger.getLogger(SearchStringParserImpl.class);

	/* (non-Javadoc)
	 * @see com.garnelin.data.search.parser.SearchStringParser#parseSearchString(java.lang.String)
	 */
	public ParsedSearchString parseSearchString(String searchString) {
		ParsedSearchString parsed = new ParsedSearchString();
		parsed.setOriginalSearchString(searchString);
		// A null or blank string keeps the empty default keyword and adds no fields.
		if (searchString == null || searchString.trim().length() == 0) {
			// do nothing
		} else if (!searchString.contains("field:")) {
			parsed.setKeyword(searchString.trim());
		} else if(!searchString.substring(searchString
				.indexOf("field:")+6).contains("||")){
			parsed.setKeyword(searchString.trim());			
		}else {
			// fields come before "||", separated by "|"; the keyword follows "||"
			int numFieldsAdded = 0;
			String fieldString = searchString.substring(0, searchString.indexOf("||"));
			String keyword = searchString.substring(searchString.indexOf("||")+2);
			parsed.setKeyword(keyword);
			// Example: field:host,Host|field:app||error gives fieldString
			// field:host,Host|field:app and keyword error, then fields host shown as Host and app
			// shown as app; empty tokens between pipes are skipped.
			StringTokenizer tokenizer = new StringTokenizer(fieldString, "|");
			while(tokenizer.hasMoreElements()){
				String propertyToken = (String) tokenizer.nextToken();
				ParsedField field = getParsedField(propertyToken);
				// The counter counts every token, so the tenth and later fields are logged and
				// dropped.
				if(numFieldsAdded<9){
					parsed.getParsedFields().add(field);
				}else{
					log.warn("ignoring field:"+field+" as there is already more than 9 fields parsed for the query.");
				}
				numFieldsAdded++;
			}
		}
		String keyWord = parsed.getKeyword();
		if(keyWord!=null){
			keyWord=keyWord.replaceAll("\\.", " ");
			keyWord=keyWord.replaceAll("/", " ");
			keyWord=keyWord.replaceAll("\\:", " ");
			keyWord=keyWord.replaceAll("&amp;", "&");
			parsed.setKeyword(keyWord);
		}
		return parsed;
	}

	/**
	 * Gets the parsed field.
	 *
	 * @param propertyToken the property token
	 * @return the parsed field
	 */
	private ParsedField getParsedField(String propertyToken) {
		propertyToken=propertyToken.replace("field:", "");
		ParsedField field = new ParsedField();
		StringTokenizer tokenizer = new StringTokenizer(propertyToken,",");
		if(tokenizer.hasMoreElements()){
			field.setName(tokenizer.nextToken().trim());
			field.setDisplayName(field.getName());
		}
		if(tokenizer.hasMoreElements()){
			field.setDisplayName(tokenizer.nextToken().trim());//optional display name after the comma
		}
		return field;
	}

	/**
	 * Gets the single instance of SearchStringParserImpl.
	 * 
	 * @return single instance of SearchStringParserImpl
	 */
	public static SearchStringParser getInstance() {
		if (searchStringParser == null) {
			searchStringParser = new SearchStringParserImpl();
		}
		return searchStringParser;
	}

}
