package com.garnelin.data.hub.handler.json;

import com.garnelin.data.util.buffer.BatchableData;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON format a client must supply a piece of data it wants to store
 *
 */
public class DataJson implements BatchableData  {
  
  
  /**
   * No-argument constructor; fields start at their declared defaults: an empty field list, null
   * content, and a time of -1.
   */
  public DataJson() {
	  
  }
  
  /**
   * The fields on the data
   */
  private List<FieldJson> fields = new ArrayList<FieldJson>();
  
  /**
   * The data content
   */
  private String content;
  /**
   * Whether this is the last of the DataJson's that compose one logical data item
   */
  private boolean isLast;
  
  /**
   * The number of milliseconds since midnight, January 1, 1970 UTC
   */
  private long timeInMillis = -1;
  
  /**
   * The line number in the context of the data source that the data came from
   */
  private long dataSourceLineNumber;
  
  
  /**
   * Gets the data content
   * @return the data content
   */
  public String getContent() {
    return content;
  }
  
  
  /**
   * Sets the data content
   * @param contentIn Sets the data content
   */
  public void setContent(String contentIn) {
    this.content = contentIn;
  }
  
  /**
   * Gets whether this is the last of the DataJson's that compose one logical data item
   * @return whether this is the last of the DataJson's that compose one logical data item
   */
  public boolean isLast() {
    return isLast;
  }
  
  /**
   * Sets whether this is the last of the DataJson's that compose one logical data item
   * @param isLastIn whether this is the last of the DataJson's that compose one logical data item
   */
  public void setLast(boolean isLastIn) {
    this.isLast = isLastIn;
  }
  
 
  
  
  /**
   * Gets the number of milliseconds since midnight, January 1, 1970 UTC
   * @return the number of milliseconds since midnight, January 1, 1970 UTC
   */
  public long getTimeInMillis() {
      // Returns -1 until a time is set; since 0 is a valid instant, compare with -1 to detect a
      // missing timestamp.
      return timeInMillis;
  }
  
  
  /**
   * Sets the number of milliseconds since midnight, January 1, 1970 UTC
   * @param time_in_millisIn the number of milliseconds since midnight, January 1, 1970 UTC
   */
  public void setTimeInMillis(long time_in_millisIn) {
      this.timeInMillis = time_in_millisIn;
  }
  
  
 /**
  * Gets the line number in the context of the data source that the data came from
  * @return the line number in the context of the data source that the data came from
  */
  public long getDataSourceLineNumber() {
      return dataSourceLineNumber;
  }
  
  
  /**
   * Sets the line number in the context of the data source that the data came from
   * @param data_source_line_numberIn the line number in the context of the data source 
   * that the data came from
   */
  public void setDataSourceLineNumber(long data_source_line_numberIn) {
      this.dataSourceLineNumber = data_source_line_numberIn;
  }
  
  /**
   * Gets The fields on the data
   * @return The fields on the data
   */
  public List<FieldJson> getFields() {
      // Returns the list itself, not a copy; null only if setFields was given null.
      return fields;
  }
  
  
  /**
   * Sets the fields on the data
   * @param fieldsIn the fields on the data
   */
  public void setFields(List<FieldJson> fieldsIn) {
      this.fields = fieldsIn;
  }
  
  
	/**
	 * Gets the estimated number of bytes of memory that we are taking up 
	 */
	@Override
	public long getMemorySize() {
		// Rough estimate of two bytes per character of content plus a fixed 40; the field list is
		// not counted. For 100 characters: 100 * 2 + 40 = 240.
		if (this.content != null) {
			return this.content.length() * 2 + 40;
		} else {
			// Null content still counts the fixed 40 bytes.
			return 40;
		}
	}
	
  
  
  /**
   * The format of this object as a string
   */
  @Override
  public String toString() { 
	  
  	// The whole content is included, so the string grows with the data.
  	return String.format("DataJson [fields=%s, content=%s, isLast=%s, timeInMillis=%s, dataSourceLineNumber=%s]", 
  			fields, content, isLast, timeInMillis, dataSourceLineNumber);
    
  }

 

}
