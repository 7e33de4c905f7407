/*
 * Turns the start-pattern match of each entry into epoch milliseconds for two syslog-style
 * timestamp layouts, chosen by name through setCurrentStartPatternToUse. The base class splits the
 * input into entries. This class then parses each matched start text with the SimpleDateFormat
 * that pairs with the selected regex, and it drops entries whose time does not parse.
 */
package com.garnelin.data.parser;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.util.BufferedPushBackReader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

@Deprecated
public class SyslogStartDatePatternDataParser extends StartPatternDataParser {

    private static final String SYSLOG_DATE = "SYSLOG_DATE";
    private static final String SYSLOG_DATE_STRUCTURED = "SYSLOG_DATE_STRUCTURED";

    static Logger log = Logger.getLogger(SyslogStartDatePatternDataParser.class);

    private List<String> supportedStartPatterns = new ArrayList<String>();
    /**
     * The leading '>' is part of the match and is later replaced by the year.
     */
    private String regex = ">... .* [0-9][0-9]:[0-9][0-9]:[0-9][0-9]";
    /**
     * Matches a date, one separator character, the time and ten more characters, which the
     * structured format reads as a fraction such as '.123' plus a zone offset such as '+01:00'.
     */
    private String regexStructured = "[0-9][0-9][0-9][0-9]-[0-9][0-9]-[0-9][0-9].[0-9][0-9]:[0-9][0-9]:[0-9][0-9].{10}";
    private SimpleDateFormat format = null;

    private String currentStartPattern = null;

    public SyslogStartDatePatternDataParser() {
        supportedStartPatterns.add(SYSLOG_DATE);
        supportedStartPatterns.add(SYSLOG_DATE_STRUCTURED);
        format = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
    }

    @Override
    public ParsedDataUnit getParsedDataUnit(BufferedPushBackReader pushBackReader, List<FieldInfo> fieldInfos) {
        ParsedDataUnit parsedDataUnit = super.getParsedDataUnit(pushBackReader, fieldInfos);
        // Parsing uses a clone made for each call, since SimpleDateFormat holds mutable state
        // between calls.
        SimpleDateFormat formatLocal = (SimpleDateFormat) format.clone();
        String startPatternStr = null;
        if (parsedDataUnit != null) {
            startPatternStr = parsedDataUnit.getStartPatternStr();
            try {
                if (startPatternStr != null) {
                    // If no pattern has been selected yet, this throws NullPointerException, and
                    // the generic catch below turns the entry into null.
                    if (currentStartPattern.equals(SYSLOG_DATE)) {
                        // Syslog dates carry no year; use the current one
                        int year = Calendar.getInstance().get(Calendar.YEAR);
                        // Replaces '>' with the current year and a space, so the text fits 'yyyy
                        // MMM dd HH:mm:ss'.
                        startPatternStr = startPatternStr.replace(">", String.valueOf(year) + " ");
                    }
                    Date parsedDate = formatLocal.parse(startPatternStr);
                    parsedDataUnit.setStartNumber(parsedDate.getTime());
                }
            } catch (ParseException pe) {
                log.error(pe.getMessage());
                parsedDataUnit = null;
            } catch (Exception e) {
                log.error(startPatternStr + " " + parsedDataUnit);
                log.error(e.getMessage(), e);
                parsedDataUnit = null;
            }
        }
        return parsedDataUnit;
    }

    @Override
    public void setCurrentStartPatternToUse(String startPattern) {
        this.currentStartPattern = startPattern;
        if (startPattern.equals(SYSLOG_DATE)) {
            setLineStartRegexPattern(regex);
            format = new SimpleDateFormat("yyyy MMM dd HH:mm:ss");
        } else if (startPattern.equals(SYSLOG_DATE_STRUCTURED)) {
            setLineStartRegexPattern(regexStructured);
            // ISO 8601 timestamp with zone offset
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        }
    }
    @Override
    public List<String> getSupportedStartPatterns() {
        return supportedStartPatterns;
    }

    @Override
    public boolean isStartPatternSupported(String pattern) {
        if (supportedStartPatterns.contains(pattern)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "SyslogStartDatePatternDataParser [currentStartPattern=" + currentStartPattern
                + "]";
    }

}
