package com.garnelin.data.lucene;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.LowerCaseFilter;

/**
 * Garnelin Analyzer which extends default Analyzer. Uses the GarnelinTokenizer
 * to generate tokens from a given field.
 */
public class GarnelinAnalyzer extends Analyzer {

	@Override
	protected TokenStreamComponents createComponents(String fieldName,
			Reader reader) {
		// Tokens come from GarnelinTokenizer and are then lower-cased, so every emitted token is
		// lower case whatever the field.
		final GarnelinTokenizer tokenizer = new GarnelinTokenizer(reader);
		return new TokenStreamComponents(tokenizer, new LowerCaseFilter(
				tokenizer));
	}

}
