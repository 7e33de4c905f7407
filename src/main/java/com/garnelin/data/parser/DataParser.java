/*
 * The contract a parser meets: read one parsed unit from a push-back reader using the given field
 * infos, and report how many lines it has parsed.
 */
package com.garnelin.data.parser;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.util.BufferedPushBackReader;

import java.util.List;

public interface DataParser {

	public ParsedDataUnit getParsedDataUnit(BufferedPushBackReader pushBackReader, List<FieldInfo> fieldInfos);

	public long getTotalLinesParsed();

}
