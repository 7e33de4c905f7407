package com.garnelin.data.pattern;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class to handle Start Pattern operations
 *
 */
public class StartPatternUtil {

	/**
	 * Converts a start pattern e.g. 'dd.mm.yy' to a regex to detect start of data units. All numbers e.g.
	 * HHmmss(015634) are converted to [0-9], and the month (MMM) and weekday (EEE) entries are converted to
	 * [A-Za-z][A-Za-z][A-Za-z]. Characters that occur within quotation marks are replaced by '.'.
	 * 
	 * @param datePatternStr
	 *            the start pattern to use
	 * @return the regular expression representing the start pattern
	 */
	public static String getRegexForStartPattern(String datePatternStr) {
		// Each quoted section becomes one '.' per character, and the quotes are removed. The date
		// letters are then replaced in order: MMM and EEE first, because the single-letter pass
		// would otherwise turn each M into [0-9]. HH and dd become "[0-9 ][0-9]" so a space-padded
		// value also matches. For example, "dd.MM.yy HH" becomes "[0-9
		// ][0-9].[0-9][0-9].[0-9][0-9] [0-9 ][0-9]". An unquoted '.' stays a regex wildcard.
		String regexString = null;
		// quoted sections are handled one at a time, in up to four passes
		datePatternStr = handleQuotedChars(datePatternStr);
		if (StringUtils.countMatches(datePatternStr, "'") > 1) {
			datePatternStr = handleQuotedChars(datePatternStr);
			if (StringUtils.countMatches(datePatternStr, "'") > 1) {
				datePatternStr = handleQuotedChars(datePatternStr);
				if (StringUtils.countMatches(datePatternStr, "'") > 1) {
					datePatternStr = handleQuotedChars(datePatternStr);
				}
			}
		}
		// The inserted bracket texts contain none of the letters yMdHmsS, so later passes leave
		// them intact.
		datePatternStr = datePatternStr.replaceAll("MMM", "[A-Za-z][A-Za-z][A-Za-z]");
		datePatternStr = datePatternStr.replaceAll("EEE", "[A-Za-z][A-Za-z][A-Za-z]");
		datePatternStr = datePatternStr.replaceAll("HH", "[0-9 ][0-9]");
		datePatternStr = datePatternStr.replaceAll("dd", "[0-9 ][0-9]");
		regexString = datePatternStr.replaceAll("[yMdHmsS]", "[0-9]");
		return regexString;
	}

	/**
	 * Removes the quotation marks '' around quoted characters and replaces each of those characters with '.'
	 * 
	 * @param datePatternStr
	 * @return
	 */
	private static String handleQuotedChars(String datePatternStr) {
		// A quoted dot is collapsed first, so "'.'" becomes a plain '.' without taking up one of
		// the passes.
		datePatternStr = datePatternStr.replaceAll("'\\.'", ".");
		// Only the first closed pair of quotes is handled per call. A lone quote never matches and
		// stays in the result.
		Pattern pattern = Pattern.compile("'[^']*'");
		Matcher matcher = pattern.matcher(datePatternStr);
		if (matcher.find()) {
			String match = matcher.group();
			String noQuotes = match.replaceAll("'", "");
			// In a replaceAll replacement, "\\." yields a plain '.', so "'at'" turns into "..".
			String replacement = noQuotes.replaceAll(".", "\\.");
			// This is a literal replace, so every identical quoted section is replaced in the same
			// call.
			datePatternStr = datePatternStr.replace(match, replacement);
		}
		return datePatternStr;
	}

	/**
	 * Replaces each quoted dot ('.') with the character found at the same position in
	 * matchedString, mapping positions by discounting the quotes that come before it. For example,
	 * "HH'.'mm'.'ss" against "12:30:45" gives "HH':'mm':'ss". matchedString must be long enough,
	 * or charAt throws.
	 */
	public static String getFinalPatternToUse(String startPattern, String matchedString) {
		int posDelta = 1;
		if (startPattern.contains("'.'")) {
			startPattern = startPattern.replaceAll("'\\.'", "'!'");
			int excIndex = startPattern.indexOf("'!'");
			while (excIndex != -1) {
				posDelta = calculatePosDelta(startPattern, excIndex);
				startPattern = startPattern.substring(0, excIndex + 1) + matchedString.charAt(excIndex - posDelta)
						+ startPattern.substring(excIndex + 2);
				// The search resumes past the three characters just rewritten.
				excIndex = startPattern.indexOf("'!'", excIndex + 3);
			}
		}
		return startPattern;
	}

	/**
	 * Returns how many quote characters come before excIndex, rounded down to an even number. In
	 * "HH':'mm'!'ss" at index 7 that count is 2, which maps the marker to matched index 5.
	 */
	private static int calculatePosDelta(String startPattern, int excIndex) {
		String subStr = startPattern.substring(0, excIndex);
		int countMatches = StringUtils.countMatches(subStr, "'");
		if (countMatches > 0 && countMatches % 2 == 0) {
			return countMatches;
		} else if (countMatches > 0) {
			return countMatches - 1;
		}
		return countMatches;
	}
}
