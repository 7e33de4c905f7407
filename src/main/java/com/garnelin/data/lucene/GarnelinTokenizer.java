package com.garnelin.data.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.util.CharTokenizer;

/**
 * Class to tokenize text by splitting on only whitespaces and some characters
 * like :;,'"/ etc.
 */
public class GarnelinTokenizer extends CharTokenizer {

	/**
	 * Each of these characters ends a token and is dropped, just like whitespace. For example,
	 * "a.b-c" yields a, b and c.
	 */
	private int[] splitCharacters = { '[', ']', '(', ')', '{', '}', '*', '<',
			'>', ';', ':', ',', '"', '?', '|', '&', '=', '/', '.', '-', '\'' };

	public GarnelinTokenizer(Reader input) {
		super(input);
	}

	/**
	 * Check for token character
	 */
	@Override
	protected boolean isTokenChar(int tokenChar) {
		boolean isSplitChar = Character.isWhitespace(tokenChar);
		if (isSplitChar)
			return false;
		for (int n = 0; n < splitCharacters.length; n++) {
			if (tokenChar == splitCharacters[n]) {
				return false;
			}
		}
		return true;
	}
}
