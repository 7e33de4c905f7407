/*
 * Contract for an entry store: write objects, read them by id, and delete one entry or a range
 * given by time and entry number.
 */
package com.garnelin.tape;

import java.io.Serializable;

public interface Tape {

	TapeData read(String id);

	TapeData write(Serializable data) throws Exception;

	void delete(long startTime, long startEntryNumber, long endTime,
			long endEntryNumber);

	void delete(TapeData tapeData);
}
