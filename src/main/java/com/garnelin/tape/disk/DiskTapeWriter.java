/*
 * Writes to a DiskTape and erases ranges of it. Both constructors set up the tape's write head
 * before any write. erase accepts "<time>_<entryNumber>" ids or raw numbers and passes both bounds
 * to DiskTape.delete. deleteTape also removes the state file that DiskTapeReader saves its read
 * head to.
 */
package com.garnelin.tape.disk;

import com.garnelin.data.util.Configuration;
import com.garnelin.tape.TapeData;
import com.garnelin.tape.TapeUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.log4j.Logger;

public class DiskTapeWriter {
	private Configuration configuration = Configuration.getInstance();
	private DiskTape tape;
	static Logger log = Logger.getLogger(DiskTapeWriter.class);

	public DiskTapeWriter(String tapeId) {
		this.tape =new DiskTape(tapeId, configuration.getDiskTapeIntervalInMilliseconds());
		this.tape.initializeWriteHead();
	}
	
	public DiskTapeWriter(String tapeId, long intervalInMilliseconds) {
		this.tape =new DiskTape(tapeId, intervalInMilliseconds);
		this.tape.initializeWriteHead();
	}
	
	public TapeData write(Serializable data) throws IOException {
		return tape.write(data);
	}
	
	/**
	 * Each id is split at its first underscore, e.g. "1500_3" gives time 1500 and entry 3.
	 */
	public void erase(String startId, String endId) {
		String timeStr = startId.substring(0, startId.indexOf("_"));
		String entryNumberStr = startId.substring(startId.indexOf("_")+1);
		long eraseStartTime=Long.parseLong(timeStr);
		long readHeadEntryNumStart=Long.parseLong(entryNumberStr);
		
		String timeEnd = endId.substring(0, endId.indexOf("_"));
		String entryNumberEnd = endId.substring(endId.indexOf("_")+1);
		long eraseEndTime=Long.parseLong(timeEnd);
		long readHeadEntryNumEnd=Long.parseLong(entryNumberEnd);
		erase(eraseStartTime, readHeadEntryNumStart, eraseEndTime, readHeadEntryNumEnd);
	}
	
	public void erase(long startTime, long startEntryNumber, long endTime, long endEntryNumber) {
		tape.delete(startTime, startEntryNumber, endTime, endEntryNumber);
	}
	
	public void eraseAllData() {
		// Bounds from (0, 0) to Long.MAX_VALUE cover every possible position.
		tape.delete(0,0,Long.MAX_VALUE,Long.MAX_VALUE);
	}
	
	public void delete(TapeData data) {
		tape.delete(data);
	}
	
	public void deleteTape() {
		tape.deleteTape();
		String tapeFilePath = TapeUtil.getTapeFilePath(tape.getTapeId());
		// Removes the reader's saved head, so a reader later built for the same tape id does not
		// load it.
		File stateFile= new File(tapeFilePath+DiskTapeReader.READ_STATE_FILE);
		if(stateFile.exists()) {
			stateFile.delete();
		}
	}

	public void setWriteHeadPosition(long position) {
		log.info("Setting write head position to :"+position);
		tape.setTapeWriteHeadNextEntryNumber(position);
	}

	public long getWriteHeadPosition() {
		return tape.getTapeWriteHeadNextEntryNumber();
	}
	
}
