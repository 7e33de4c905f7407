package com.garnelin.data.parser;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.pattern.StartPatternUtil;
import com.garnelin.data.util.BufferedPushBackReader;
import com.garnelin.data.util.IndexUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Uses a date start pattern to find where each record begins and sets its start number to epoch
 * milliseconds.
 */
public class StartDatePatternDataParser extends StartPatternDataParser {

	static Logger log = Logger.getLogger(StartDatePatternDataParser.class);
	
	private List<String> supportedStartPatterns = new ArrayList<String>();
	
	int numErrorsToPrint = 10;

	private SimpleDateFormat format = null;
	
	private boolean startPatternWithoutYear;
	
	private String startPattern;

	public StartDatePatternDataParser() {
		String[] patterns = IndexUtil
				.getArrayDataFromPropertyFile("com/garnelin/data/parser/StartDatePatternDataParser.properties",
						"startPatterns");
		
		if (patterns != null) {
			for (int i = 0; i < patterns.length; i++) {
				supportedStartPatterns.add(patterns[i]);
			}
		}
	}

	@Override
	public ParsedDataUnit getParsedDataUnit(BufferedPushBackReader pushBackReader, List<FieldInfo> fieldInfos) {

		ParsedDataUnit dataUnit = null;

		dataUnit = super.getParsedDataUnit(pushBackReader, fieldInfos);
		long deltaTimeInMillis = 0;

		if (dataUnit != null) {
			String startPatternValue = dataUnit.getStartPatternStr();

			// The format is built once, from the configured pattern and the first unit's start
			// value, and later units reuse it. If building fails, format stays null and is retried
			// on the next unit. Until then, units are returned without a start number.
			if (format == null && this.startPattern != null) {

				try {
					String finalPattern = StartPatternUtil.getFinalPatternToUse(startPattern, startPatternValue);
					log.info("FinalPattern for parsing:" + finalPattern);
					format = new SimpleDateFormat(finalPattern);
					
				} catch (Exception e) {
					log.error(e);
					format = null;
				}
			}

			if (format != null) {
				String startNumberStr = startPatternValue;
				if (startPatternValue != null && startPatternValue.trim().length() > 0) {
					try {

						// The shared format is cloned because SimpleDateFormat keeps mutable state
						// while parsing.
						SimpleDateFormat formatLocal = (SimpleDateFormat) format.clone();
						Date date = formatLocal.parse(startNumberStr);
						
						if (startPatternWithoutYear) {
							//If the year is not specified then then should be atleast a reasonable year value 
							//set relative to the current year to facilitate correct sorting. (since the 
							//default value for this would be 1970 and we do not want all the data 
							//grouped into the value for this year.)
							Calendar cal = Calendar.getInstance();
							int year = cal.get(Calendar.YEAR);
							cal.setTime(date);
							cal.set(Calendar.YEAR, year);
							
							deltaTimeInMillis = cal.getTimeInMillis();
							dataUnit.setStartNumber(deltaTimeInMillis);
						} else {
							dataUnit.setStartNumber(date.getTime());
						}

					} catch (ParseException e) {
						// No errors are expected, we cancel the data unit
						// read here.

						// We have to otherwise every new line added to the
						// buffer
						// after the parse error would cause this error to
						// occur
						log.debug(e);
						
						// Errors 1 to 10 are logged and error 11 logs the warning. After that
						// nothing is logged until error 4011 takes the counter to -4001, which
						// resets it to 10.
						numErrorsToPrint--;
						if (numErrorsToPrint >= 0) {
							log.error(e.getMessage());
						} else if( numErrorsToPrint == -1) {
							log.warn("No more parse error messages will be output from this parser as it might fill up the logs,startPattern:"+startPatternValue);
						} else if (numErrorsToPrint < -4000) { 
							//Reset the counter after a long run of errors, to inform the user again
							//when the system is running with parsing errors.
							numErrorsToPrint = 10;
						}	
						
						dataUnit.setErrorParsingStartPattern(true);

						// The caller receives null for a record whose start value does not parse.
						dataUnit = null;

					}

				}

			}

		}

		return dataUnit;

	}

	@Override
	public void setCurrentStartPatternToUse(String startPattern) {
		
		// A pattern without "yy" is treated as yearless. The flag is never cleared by a later
		// pattern, and an existing format is not rebuilt.
		if (!startPattern.contains("yy"))  {
			//todo may need to do a better check, instead of just checking yy
			this.startPatternWithoutYear = true;
		}
		this.startPattern = startPattern; 
		String regex = StartPatternUtil.getRegexForStartPattern(startPattern);
		this.setLineStartRegexPattern(regex);

	}

	@Override
	public List<String> getSupportedStartPatterns() {
		return supportedStartPatterns;
	}

	@Override
	public boolean isStartPatternSupported(String pattern) {

		// Any pattern containing at least one of these tokens is accepted, for example "HH:mm".
		if (pattern != null && pattern.matches(".*yy.*|.*EEE.*|.*MM.*|.*HH.*|.*ss.*|.*dd.*")) {
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return "StartDatePatternDataParser [startPattern=" + startPattern + "]";
	}
	

}
