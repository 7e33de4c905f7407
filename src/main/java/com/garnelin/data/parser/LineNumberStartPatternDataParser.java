/*
 * Numbers each parsed unit by the parser's running line count instead of by a pattern in the text.
 * It sets no line-start regex and supports only the LINE_NUMBER start pattern.
 */
package com.garnelin.data.parser;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.util.BufferedPushBackReader;

import java.util.ArrayList;
import java.util.List;

public class LineNumberStartPatternDataParser extends StartPatternDataParser {

	private List<String> supportedStartPatterns = new ArrayList<String>();
	public static final String LINE_NUMBER = "LineNumber";

	public LineNumberStartPatternDataParser() {
		supportedStartPatterns.add(LINE_NUMBER);
	}

	@Override
	public ParsedDataUnit getParsedDataUnit(BufferedPushBackReader pushBackReader, List<FieldInfo> fieldInfos) {
		ParsedDataUnit parsedDataUnit = super.getParsedDataUnit(pushBackReader, fieldInfos);
		if (parsedDataUnit != null) {
			// without a start regex every non-blank line is one unit, so the count so far is this line's number
			parsedDataUnit.setStartNumber(getTotalLinesParsed());
		}
		return parsedDataUnit;
	}

	@Override
	public void setCurrentStartPatternToUse(String startPattern) {
		// The argument is ignored. A null regex is what makes every line its own unit, which the
		// start numbering above depends on.
		setLineStartRegexPattern(null);
	}

	@Override
	public List<String> getSupportedStartPatterns() {
		return supportedStartPatterns;
	}

}
