/*
 * Parses Java GC log entries by setting a start regex on StartPatternDataParser, then turns each
 * unit's start text into milliseconds. Only the part before the first colon is read as seconds.
 */
package com.garnelin.data.parser;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.util.BufferedPushBackReader;

import java.util.ArrayList;
import java.util.List;

/**
 * Java garbage collection logs, whose entries start with the seconds since the JVM started, e.g. "12.345: [GC ...":
 * the start number is that time in milliseconds.
 */
public class JavaGCLogDataParser extends StartPatternDataParser {

	private List<String> supportedStartPatterns = new ArrayList<String>();
	public static final String JAVA_GC_LOG = "JavaGCLog";

	public JavaGCLogDataParser() {
		supportedStartPatterns.add(JAVA_GC_LOG);
	}

	@Override
	public ParsedDataUnit getParsedDataUnit(BufferedPushBackReader pushBackReader, List<FieldInfo> fieldInfos) {
		ParsedDataUnit parsedDataUnit = super.getParsedDataUnit(pushBackReader, fieldInfos);
		if (parsedDataUnit != null && parsedDataUnit.getStartPatternStr() != null) {
			// Example: a start text of "12.345: [" gives "12.345", which becomes 12345.0 after
			// multiplying by 1000 and is rounded to 12345.
			String seconds = parsedDataUnit.getStartPatternStr().substring(0, parsedDataUnit.getStartPatternStr().indexOf(':'));
			parsedDataUnit.setStartNumber(Math.round(Double.parseDouble(seconds) * 1000));
		}
		return parsedDataUnit;
	}

	@Override
	public void setCurrentStartPatternToUse(String startPattern) {
		// The argument is ignored. This parser always uses one regex: digits, a dot, digits, then
		// ": [" at the start of the line.
		setLineStartRegexPattern("^[0-9]+\\.[0-9]+: \\[");
	}

	@Override
	public List<String> getSupportedStartPatterns() {
		return supportedStartPatterns;
	}
}
