/*
 * Carries what SampleDataLine produces for one line. startNumber is the System.currentTimeMillis
 * value taken when the line was built, and timeAsString is that same instant formatted. rawLogData
 * is the assembled line text, and fields holds the numeric values taken from it.
 */
package com.garnelin.data.index.test;

import com.garnelin.data.parser.ParsedDataField;

import java.util.ArrayList;
import java.util.List;

public class SampleDataData {
    private long startNumber;
    private String timeAsString;

    public String getTimeAsString() {
        return timeAsString;
    }

    public void setTimeAsString(String timeAsString) {
        this.timeAsString = timeAsString;
    }

    public long getStartNumber() {
        return startNumber;
    }

    public void setStartNumber(long startNumber) {
        this.startNumber = startNumber;
    }

    public String getRawLogData() {
        return rawLogData;
    }

    public void setRawLogData(String rawLogData) {
        this.rawLogData = rawLogData;
    }

    public List<ParsedDataField> getFields() {
        return fields;
    }

    public void setFields(List<ParsedDataField> fields) {
        this.fields = fields;
    }

    /**
     * Starts as an empty list, so callers can add to getFields() directly without setting a list
     * first.
     */
    private String rawLogData;
    private List<ParsedDataField> fields = new ArrayList<ParsedDataField>();
}
