package com.garnelin.data.search.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Class ParsedSearchString. This class stores additional fields to be used in search along with search keyword.
 */
public class ParsedSearchString implements Cloneable,Serializable{

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The parsed fields. */
	private List<ParsedField> parsedFields = new ArrayList<ParsedField>();;

	/** The keyword. */
	private String keyword="";

	/**
	 * Not part of equals, hashCode or toString.
	 */
	private String originalSearchString;
	
	/**
	 * @return the parsedFields
	 */
	public List<ParsedField> getParsedFields() {
		return parsedFields;
	}

	/**
	 * @param parsedFields the parsedFields to set
	 */
	public void setParsedFields(List<ParsedField> parsedFields) {
		// Keeps the given list itself, so later changes to it show through here.
		this.parsedFields = parsedFields;
	}

	/**
	 * Gets the parsed field.
	 *
	 * @param fieldNumber the field number
	 * @return the parsed field
	 */
	public ParsedField getParsedField(int fieldNumber){
		// Only indexes at or above the size are guarded and give null.
		if(fieldNumber<parsedFields.size()){
			return parsedFields.get(fieldNumber);
		}
		return null;
	}

	/**
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * @param keyword the keyword to set
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return "keyword:"+this.keyword+" Fields:"+parsedFields;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj){
		if(!(obj instanceof ParsedSearchString)){
			return false;
		}
		ParsedSearchString otherParsed = (ParsedSearchString)obj;
		// Fields must match in the same order; the original search string is ignored.
		if(otherParsed.getKeyword().equals(this.getKeyword()) && otherParsed.getParsedFields().equals(this.getParsedFields())){
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode(){
		// Sums the field hashes, so the same fields in another order hash alike even though equals
		// says they differ.
		int hashCode=keyword.hashCode();
		for (ParsedField parsedField : parsedFields) {
			hashCode+=parsedField.hashCode();
		}
		return hashCode;
	}

	
	
	/**
	 * Gets the original search string.
	 *
	 * @return the original search string
	 */
	public String getOriginalSearchString() {
		return originalSearchString;
	}

	/**
	 * Sets the original search string.
	 *
	 * @param originalSearchString the new original search string
	 */
	public void setOriginalSearchString(String originalSearchString) {
		this.originalSearchString = originalSearchString;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		ParsedSearchString clone = (ParsedSearchString)super.clone();
		// A new list lets the clone add or remove fields without touching this object; the
		// ParsedField objects themselves are shared.
		List<ParsedField> parsedFieldList = new ArrayList<ParsedField>();
		parsedFieldList.addAll(parsedFields);
		clone.setParsedFields(parsedFieldList);
		return clone;
	}

	/**
	 * Removes the field.
	 *
	 * @param fieldName the field name
	 */
	public void removeField(String fieldName) {
		List<ParsedField> parsedFields = this.getParsedFields();
		// Removes every field with this name, not only the first; the iterator allows removal
		// during traversal.
		for (Iterator<ParsedField> iterator = parsedFields.iterator(); iterator.hasNext();) {
			ParsedField parsedField = iterator.next();
			if(parsedField.getName().equals(fieldName)){
				iterator.remove();
			}
		}
	}
	
	
}
