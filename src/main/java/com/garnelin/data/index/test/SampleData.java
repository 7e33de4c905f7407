/*
 * Plain holder for one generated log entry: its text, level, running entry number, timestamp in
 * millis and as text, its numeric fields, and the delay slept before it was made.
 */
package com.garnelin.data.index.test;

import com.garnelin.data.parser.ParsedDataField;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;

public class SampleData {
    public long delay;
    public String data;
    public Level logLevel;
    public long logEntryCount;
    public long timeInMillis;
    public String timeAsString;
    public List<ParsedDataField> parsedFields = new ArrayList<ParsedDataField>();
}
