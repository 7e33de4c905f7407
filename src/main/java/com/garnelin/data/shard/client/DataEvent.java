/*
 * Carries one parsed data entry: its raw content, parsed fields and several position numbers, plus
 * a flag marking the last event. It is a mutable holder with getters and setters only; dataFields
 * starts as an empty list and the getter returns that same list, so callers may add to it in
 * place.
 */
package com.garnelin.data.shard.client;

import com.garnelin.data.parser.ParsedDataField;

import java.util.ArrayList;
import java.util.List;

public class DataEvent {
    
  @Override
  public String toString() {
    // Lists the position numbers but leaves out the tape time and tape entry number.
    return "DataEvent [dataFields=" + dataFields + ", content=" + content + ", isLast=" + isLast + ", dataLineNumber=" + dataLineNumber +
          ", dataSourceLineNumber=" + dataSourceLineNumber + ", dataEntryIdNumber=" + dataEntryIdNumber + "]";
  }
  /**
   * Starts empty rather than null; setDataFields may replace it with any list, including null.
   */
  private List<ParsedDataField> dataFields = new ArrayList<ParsedDataField>();
  private String content;
  private boolean isLast;
  private long tapeTimeInterval; // timestamp of start of tape
  private long tapeEntryNumber; // line number in the parsed tape
  
  private long dataLineNumber;
  private long dataSourceLineNumber;
  private long dataEntryIdNumber;
  
  public String getContent() {
    return content;
  }
  public void setContent(String content) {
    this.content = content;
  }
  public boolean isLast() {
    return isLast;
  }
  /**
   * Follows bean naming for a boolean isLast property, pairing isLast() with setLast.
   */
  public void setLast(boolean isLast) {
    this.isLast = isLast;
  }
  public long getDataLineNumber() {
    return dataLineNumber;
  }
  public void setDataLineNumber(long dataIndexLineNumber) {
    this.dataLineNumber = dataIndexLineNumber;
  }
  public long getDataSourceLineNumber() {
    return dataSourceLineNumber;
  }
  public void setDataSourceLineNumber(long dataSourceLineNumber) {
    this.dataSourceLineNumber = dataSourceLineNumber;
  }
  public long getDataEntryIdNumber() {
    return dataEntryIdNumber;
  }
  public void setDataEntryIdNumber(long dataEntryIdNumber) {
    this.dataEntryIdNumber = dataEntryIdNumber;
  }
  public List<ParsedDataField> getDataFields() {
    return dataFields;
  }
  public void setDataFields(List<ParsedDataField> dataFields) {
    this.dataFields = dataFields;
  }
  public long getTapeTimeInterval() {
    return tapeTimeInterval;
  }
  public void setTapeTimeInterval(long tapeTimeInterval) {
    this.tapeTimeInterval = tapeTimeInterval;
  }
  public long getTapeEntryNumber() {
    return tapeEntryNumber;
  }
  public void setTapeEntryNumber(long tapeEntryNumber) {
    this.tapeEntryNumber = tapeEntryNumber;
  }

  
}
