/*
 * Parses entries that begin with a run of digits and turns that run into the unit's start number
 * through Long.parseLong. The regex set here is the only one it uses.
 */
package com.garnelin.data.parser;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.util.BufferedPushBackReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries that start with a number, e.g. a time in milliseconds or a sequence number: the number is the start number.
 */
public class StartNumberPatternDataParser extends StartPatternDataParser {

	private List<String> supportedStartPatterns = new ArrayList<String>();
	public static final String START_NUMBER = "StartNumber";

	public StartNumberPatternDataParser() {
		supportedStartPatterns.add(START_NUMBER);
	}

	@Override
	public ParsedDataUnit getParsedDataUnit(BufferedPushBackReader pushBackReader, List<FieldInfo> fieldInfos) {
		ParsedDataUnit parsedDataUnit = super.getParsedDataUnit(pushBackReader, fieldInfos);
		if (parsedDataUnit != null && parsedDataUnit.getStartPatternStr() != null) {
			// The regex allows at most 18 digits, and the largest 18-digit number is below
			// Long.MAX_VALUE, so this parse cannot overflow. Example: "42 started" gives 42.
			parsedDataUnit.setStartNumber(Long.parseLong(parsedDataUnit.getStartPatternStr()));
		}
		return parsedDataUnit;
	}

	@Override
	public void setCurrentStartPatternToUse(String startPattern) {
		// The lookahead rejects a longer run of digits outright rather than matching part of it: a
		// line starting with 19 digits does not match at all.
		setLineStartRegexPattern("^[0-9]{1,18}(?![0-9])");
	}

	@Override
	public List<String> getSupportedStartPatterns() {
		return supportedStartPatterns;
	}
}
