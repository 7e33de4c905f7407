/*
 * Mutable per-file record of a start-pattern search, filled in through setters while the search
 * runs and read back by StartPatternState and the handlers. StartPatternState reads
 * isMatchComplete and isMatchSuccessful to count finished files and to choose a file for
 * verification. ValidateStartPatternHandler reads getNumberOfMatches and getMatchedDataUnits. Only
 * the file path is set at construction. Until a setter runs, the pattern, parser class and matched
 * units stay null, the counters stay zero and both flags stay false.
 */
package com.garnelin.data.pattern.http;

import com.garnelin.data.pattern.StartPatternMatchDataUnit;

import java.util.List;

public class FindStartPatternStateHolder {
    private String filePath;
    /**
     * Null until setMatchedDataUnits is called.
     */
    private List<StartPatternMatchDataUnit> matchedDataUnits;
    private boolean matchSuccessful;
    private boolean selected = true;
    private boolean matchComplete;
    private int numberOfLinesRead;
    /**
     * Kept apart from numberOfMatchingLines; ValidateStartPatternHandler decides success from this
     * counter alone.
     */
    private int numberOfMatches;
    private int numberOfMatchingLines;
    /**
     * Stored exactly as given; no range is enforced here.
     */
    private int matchPercent;
    private String pattern;
    private String parserClass;

    public FindStartPatternStateHolder(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public List<StartPatternMatchDataUnit> getMatchedDataUnits() {
        return matchedDataUnits;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public int getMatchPercent() {
        return matchPercent;
    }

    public int getNumberOfLinesRead() {
        return numberOfLinesRead;
    }

    public int getNumberOfMatches() {
        return numberOfMatches;
    }

    public boolean isMatchComplete() {
        return matchComplete;
    }

    public boolean isMatchSuccessful() {
        return matchSuccessful;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMatchComplete(boolean matchComplete) {
        this.matchComplete = matchComplete;
    }

    public void setMatchedDataUnits(List<StartPatternMatchDataUnit> matchedDataUnits) {
        this.matchedDataUnits = matchedDataUnits;
    }

    public void setMatchPercent(int matchPercent) {
        this.matchPercent = matchPercent;
    }

    public void setMatchSuccessful(boolean matchSuccessful) {
        this.matchSuccessful = matchSuccessful;
    }

    public void setNumberOfLinesRead(int numberOfLinesRead) {
        this.numberOfLinesRead = numberOfLinesRead;
    }

    public void setNumberOfMatches(int numberOfMatches) {
        this.numberOfMatches = numberOfMatches;
    }

    /**
     * Shows only the path and the success flag, for example /data/a.log true.
     */
    @Override
    public String toString() {
        return filePath + " " + matchSuccessful;
    }

    public int getNumberOfMatchingLines() {
        return numberOfMatchingLines;
    }

    /**
     * The parameter name differs from the field, but it sets numberOfMatchingLines.
     */
    public void setNumberOfMatchingLines(int numberOfLinesMatch) {
        this.numberOfMatchingLines = numberOfLinesMatch;
    }

    public String getParserClass() {
        return parserClass;
    }

    public void setParserClass(String parserClass) {
        this.parserClass = parserClass;
    }
}
