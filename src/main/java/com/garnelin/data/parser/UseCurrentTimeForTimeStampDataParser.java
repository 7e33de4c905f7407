/*
 * Stamps each input line with the time it is read. It clears the start regex so that the base
 * class returns one non-blank line per entry, then prefixes that line with the current time.
 */
package com.garnelin.data.parser;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.util.BufferedPushBackReader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UseCurrentTimeForTimeStampDataParser extends StartPatternDataParser {

    private List<String> supportedStartPatterns = new ArrayList<String>();
    public static final String CURRENT_TIME = "UseCurrentTime";

    public UseCurrentTimeForTimeStampDataParser() {
        supportedStartPatterns.add(CURRENT_TIME);
    }

    @Override
    public ParsedDataUnit getParsedDataUnit(BufferedPushBackReader pushBackReader, List<FieldInfo> fieldInfos) {
        ParsedDataUnit parsedDataUnit = super.getParsedDataUnit(pushBackReader, fieldInfos);
        if (parsedDataUnit != null) {
            // The wall-clock time of reading, not any time in the data, becomes the entry's start
            // number. The same instant is formatted and put in front of the raw text, so the
            // stored line carries it.
            long time = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String formattedDate = sdf.format(new Date(time));
            parsedDataUnit.setStartNumber(time);
            parsedDataUnit.setRawData(formattedDate + " " + parsedDataUnit.getRawData());
            parsedDataUnit.setStartPatternStr(formattedDate);
        }
        return parsedDataUnit;
    }

    @Override
    public void setCurrentStartPatternToUse(String startPattern) {
        setLineStartRegexPattern(null);
    }

    @Override
    public List<String> getSupportedStartPatterns() {
        return supportedStartPatterns;
    }
}
