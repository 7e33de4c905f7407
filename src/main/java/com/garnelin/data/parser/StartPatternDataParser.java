/*
 * Groups raw lines from a push-back reader into log entries. A line matching the start regex opens
 * an entry, and the lines after it are appended until the next matching line, which is pushed back
 * so the next call starts with it. Subclasses set the regex through setLineStartRegexPattern and
 * post-process the returned unit; with no regex, each non-blank line is its own entry. The match
 * end positions of the first entries are averaged to cap how many leading characters of later
 * lines are searched. Extracted fields come from applying each FieldInfo regex to the whole entry
 * text.
 */
package com.garnelin.data.parser;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.util.BufferedPushBackReader;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public abstract class StartPatternDataParser implements DataParser {

    static Logger log = Logger.getLogger(StartPatternDataParser.class);

    Configuration configuration = Configuration.getInstance();

    private long totalLinesParsed;

    private String lineStartRegexPattern;
    Pattern regexPattern;

    /**
     * Caps taken from the configuration; lines or characters beyond them are still read from the
     * input but are not stored in the entry.
     */
    long maxLinesPerEntry = 0;
    long maxCharsPerEntry = 0;

    /**
     * Number of leading characters searched for the start pattern; -1 means the whole line, until
     * calibration or setLimitStartPatternCheckChars assigns a value.
     */
    private int limitStartPatternCheckChars = -1;
    private int startPatternMatchEndPosTotal;
    private int numMatches;
    private int numMatchesForCalculation = 10;

    public StartPatternDataParser() {
        maxLinesPerEntry = configuration.getMaxLinesParsedForSingleLogEvent();
        maxCharsPerEntry = configuration.getMaxCharsParsedForSingleLogEvent();
    }

    public abstract void setCurrentStartPatternToUse(String startPattern);

    @Override
    public ParsedDataUnit getParsedDataUnit(BufferedPushBackReader pushBackReader, List<FieldInfo> fieldInfos) {
        ParsedDataUnit parsedDataUnit = new ParsedDataUnit();
        try {
            // Null here means end of input.
            String data = pushBackReader.readLine();
            if (data == null) {
                return null;
            }
            // Without a start regex, blank lines are skipped and the next line is returned as it
            // is, with no field extraction; if input ends during the skip, the unit carries null
            // raw data.
            if (lineStartRegexPattern == null) {
                while (data != null && data.trim().length() == 0) {
                    data = pushBackReader.readLine();
                }
                parsedDataUnit.setRawData(data);
                totalLinesParsed ++;
                return parsedDataUnit;
            }
            StringBuffer dataBuffer = new StringBuffer();
            String charsToCheck = data;
            // Restricts the search to the line's prefix, so a match found later in the line does
            // not count as the start of an entry.
            if (limitStartPatternCheckChars >= 0) {
                if (charsToCheck.length() > limitStartPatternCheckChars) {
                    charsToCheck = charsToCheck.substring(0, limitStartPatternCheckChars);
                }
            }
            Matcher matcher = regexPattern.matcher(charsToCheck);
            if (matcher.find()) {
                // Derive a check-length limit from the average match end of the first matches
                if (numMatches <= numMatchesForCalculation && limitStartPatternCheckChars == -1) {
                    // Calibration example with the default of 10: if the first ten matches end at
                    // positions totalling 230, the average is 23 and the limit becomes (int)(23 *
                    // 1.8) = 41. Once the limit is no longer -1, sampling stops.
                    startPatternMatchEndPosTotal += matcher.end();
                    numMatches ++;
                    if (numMatches == numMatchesForCalculation) {
                        limitStartPatternCheckChars = startPatternMatchEndPosTotal / numMatchesForCalculation;
                        limitStartPatternCheckChars = (int) (limitStartPatternCheckChars * 1.8);
                        log.info("limitStartPatternCheckChars set to " + limitStartPatternCheckChars);
                    }
                }
                // Group 0 is the text that subclasses parse for the entry time; up to three
                // capture groups are kept as well.
                String startPatternStr = matcher.group(0);
                parsedDataUnit.setStartPatternStr(startPatternStr);

                int groupCount = matcher.groupCount();
                parsedDataUnit.setGroupCount(groupCount);

                if (groupCount >= 1) {
                    parsedDataUnit.setStartPatternGroup1(matcher.group(1));
                }
                if (groupCount >= 2) {
                    parsedDataUnit.setStartPatternGroup2(matcher.group(2));
                }
                if (groupCount >= 3) {
                    parsedDataUnit.setStartPatternGroup3(matcher.group(3));
                }

                dataBuffer.append(data);
                // The counters start at one line and the first line's length, so the per-entry
                // limits include the opening line.
                readRemainingDataUnit(pushBackReader, dataBuffer, 1, data.length());
                parsedDataUnit.setRawData(dataBuffer.toString());
                totalLinesParsed ++;
            }
            // If the first line did not match, raw data is still null and the method returns null,
            // so that line is left out of the output.
            if (fieldInfos != null && parsedDataUnit.getRawData() != null) {
                Iterator<FieldInfo> iterator = fieldInfos.iterator();
                while(iterator.hasNext()) {
                    FieldInfo fieldInfo = iterator.next();
                    ParsedDataField field = getParsedDataField(fieldInfo, parsedDataUnit);
                    if (field != null) {
                        parsedDataUnit.getDataFields().add(field);
                    }
                }
                return parsedDataUnit;
            } else if (parsedDataUnit.getRawData() == null){
                return null;
            }
            return parsedDataUnit;
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Compiling here means a bad regex throws PatternSyntaxException, which is logged and
     * rethrown; passing null switches to one-line-per-entry mode.
     */
    protected void setLineStartRegexPattern(String lineStartRegexPattern) {
        try {
            this.lineStartRegexPattern = lineStartRegexPattern;
            if (lineStartRegexPattern != null) {
                regexPattern = Pattern.compile(lineStartRegexPattern);
            } else {
                regexPattern = null;
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    private ParsedDataField getParsedDataField(FieldInfo fieldInfo, ParsedDataUnit dataUnit) {
        String data = dataUnit.getRawData();
        return IndexUtil.getParsedDataField(fieldInfo.getFieldRegex(), fieldInfo.getFieldName(), data);
    }

    @Override
    public long getTotalLinesParsed() {
        return totalLinesParsed;
    }

    /**
     * Reads continuation lines, with numLinesRead and numCharsRead counting what the entry already
     * holds. With maxLinesPerEntry 3, the opening line counts as 1, the next two non-matching
     * lines are appended as 2 and 3, and later lines are read and discarded until a start line
     * appears.
     */
    private void readRemainingDataUnit(BufferedPushBackReader pushBackReader, StringBuffer dataBuffer, long numLinesRead, long numCharsRead)
            throws IOException {
        String logStr = pushBackReader.readLine();
        // End of input right after the opening line leaves the entry as that single line.
        if (logStr == null) {
            return;
        }
        String charsToCheck = logStr;
        if (limitStartPatternCheckChars >= 0) {
            if (charsToCheck != null && charsToCheck.length() > limitStartPatternCheckChars) {
                charsToCheck = charsToCheck.substring(0, limitStartPatternCheckChars);
            }
        }
        Matcher matcher = regexPattern.matcher(charsToCheck);

        // Append lines until the next line matching the start pattern, which is pushed back
        while (!matcher.find() && logStr != null) {
            numCharsRead += logStr.length();
            numLinesRead ++;
            // Blank continuation lines count toward both limits but are never appended.
            if (logStr.trim().length() > 0 && numLinesRead <= maxLinesPerEntry
                    && numCharsRead <= maxCharsPerEntry) {
                dataBuffer.append("\n" + logStr);
            }
            logStr = pushBackReader.readLine();
            charsToCheck = logStr;
            if (limitStartPatternCheckChars >= 0) {
                if (charsToCheck != null && charsToCheck.length() > limitStartPatternCheckChars) {
                    charsToCheck = charsToCheck.substring(0, limitStartPatternCheckChars);
                }
            }
            // At end of input the old matcher is left in place, and the loop ends through its
            // logStr != null condition.
            if (logStr != null) {
                matcher = regexPattern.matcher(charsToCheck);
            }
        }
        // Pushing back the matching line lets the next getParsedDataUnit call read it as the
        // opening line of the following entry.
        if (logStr != null) {
            log.trace("Push back last line: " + logStr);
            pushBackReader.pushBackLine(logStr);
        }
    }

    public abstract List<String> getSupportedStartPatterns();

    /**
     * Checks the name against the subclass's list of pattern names.
     */
    public boolean isStartPatternSupported(String pattern) {
        if (getSupportedStartPatterns().contains(pattern)) {
            return true;
        }
        return false;
    }

    public int getLimitStartPatternCheckChars() {
        return limitStartPatternCheckChars;
    }

    public void setLimitStartPatternCheckChars(int limitStartPatternCheckChars) {
        this.limitStartPatternCheckChars = limitStartPatternCheckChars;
    }

    /**
     * Sets how many matches are averaged before the check limit is fixed; the summed match ends
     * are divided by this value.
     */
    public void setNumMatchesForCalculation(int numMatchesForCalculation) {
        this.numMatchesForCalculation = numMatchesForCalculation;
    }

}
