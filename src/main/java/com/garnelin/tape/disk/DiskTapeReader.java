/*
 * Reads a DiskTape one entry at a time through a read head, which is a pair of time interval and
 * entry number. read() passes the head to DiskTape.read and moves it to the position of each entry
 * it returns. When persistence is enabled, the head is saved every so often to a state file next
 * to the tape path. A reader built later for the same tape reloads that file and steps one entry
 * past it. Callers can also reposition the head with the move methods before calling read().
 */
package com.garnelin.tape.disk;

import com.garnelin.data.util.Configuration;
import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.tape.TapeData;
import com.garnelin.tape.TapeUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.log4j.Logger;

public class DiskTapeReader {
	
	/**
	 * Suffix added to the tape file path to form the state file name; DiskTapeWriter.deleteTape
	 * builds the same name to remove the file.
	 */
	public static final String READ_STATE_FILE = ".READ_STATE";
	
	
	private DiskTape diskTape;
	private long readHeadTime;
	private long readHeadEntryNum;
	private long intervalInMilliseconds;
	private String tapeId;
	private Path stateFilePath;
	static Logger log = Logger.getLogger(DiskTapeReader.class);
	private boolean persistReadHeadPosition;
	private long lastReadHeadStatePersistTime;
	/**
	 * Minimum gap in milliseconds between state-file writes; reads inside the gap move the head
	 * only in memory, so a restarted reader may resume from an older saved position.
	 */
	private long persistReadHeadPositionTimeInterval = 10000;

	public DiskTapeReader() {
		
	}
	public DiskTapeReader(String tapeId) {
		this.intervalInMilliseconds = Configuration.getInstance().getDiskTapeIntervalInMilliseconds();
		diskTape = new DiskTape(tapeId, intervalInMilliseconds);
		this.tapeId = tapeId;
	}
	
	public DiskTapeReader(String tapeId, long intervalInMilliseconds) {
		this.intervalInMilliseconds = intervalInMilliseconds;
		diskTape = new DiskTape(tapeId, intervalInMilliseconds);
		this.tapeId = tapeId;
	}
	
	public DiskTapeReader(String tapeId, long intervalInMilliseconds, boolean persistReadHeadPosition) {
		this.intervalInMilliseconds = intervalInMilliseconds;
		diskTape = new DiskTape(tapeId, intervalInMilliseconds);
		this.tapeId = tapeId;
		this.persistReadHeadPosition=persistReadHeadPosition;
		// The saved position is the last entry already returned, so the head is stepped one entry
		// forward to skip it.
		if(persistReadHeadPosition) {
			boolean initializedFromFile = initializeReadHeadFromStateFile();
			if(initializedFromFile) {
				moveHeadToNextPosition();
			}
		}
	}
	
	/**
	 * Always sets stateFilePath, which persistReadHeadPosition later writes to. Returns false if
	 * the file is missing, has fewer than two lines, or cannot be read. A line that is not numeric
	 * makes Long.parseLong throw NumberFormatException, and that exception is not caught here.
	 */
	public boolean initializeReadHeadFromStateFile() {
		String tapeStateFilePath = TapeUtil.getTapeFilePath(tapeId);
		tapeStateFilePath = tapeStateFilePath+READ_STATE_FILE;
		stateFilePath=Paths.get(tapeStateFilePath);
		try {
			if(!Files.exists(stateFilePath)) {
				return false;
			}
			List<String> stateFileLines = Files.readAllLines(stateFilePath);
			if(stateFileLines.size() <=1) {
				return false;
			}
			String timeStr = stateFileLines.get(0);
			String entryNumStr = stateFileLines.get(1);
			if(timeStr == null || entryNumStr == null) {
				return false;
			}
			readHeadTime = Long.parseLong(timeStr);
			readHeadEntryNum = Long.parseLong(entryNumStr);
			log.info("Initialized from the readStateFile:"+tapeStateFilePath+" readHeadTime:"+readHeadTime+" readHeadEntryNum:"+readHeadEntryNum);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public TapeData readLastData() {
		return diskTape.readLastData();
	}
	
	/**
	 * Sometimes the tape returns an entry other than the expected one. If that entry lies within
	 * two intervals of the current write interval, its interval may still be filling, and null is
	 * returned. Example: with 1000 ms intervals at time 5300, the write interval is 5000; an entry
	 * from interval 4000 gives a delta of 1000 < 2000 and is dropped.
	 */
	public TapeData read() {
		long currentTime= System.currentTimeMillis();
		TapeData tapeData = diskTape.read(readHeadTime, readHeadEntryNum);
		if(tapeData != null && tapeData.getEntryNumber() != readHeadEntryNum) {
			log.warn("Readhead entry num:"+tapeData.getEntryNumber()+" different from expected:"+readHeadEntryNum);
			long intervals =currentTime / intervalInMilliseconds;
			long currentIntervalInMillis = intervals *intervalInMilliseconds;
			if(isReadIntervalInFlux(currentIntervalInMillis, tapeData.getTimeInterval())) {
				log.info("The read interval is in FLUX.");
				tapeData = null;
			}
		}
		// The head is left unchanged here, so the next call asks for the same position again.
		if(tapeData == null || tapeData.getData() == null) {
			return null;
		}
		readHeadTime=tapeData.getTimeInterval();
		readHeadEntryNum=tapeData.getEntryNumber();
		if(persistReadHeadPosition) {
			persistReadHeadPosition(readHeadTime, readHeadEntryNum);
		}
		return tapeData;
	}
	
	private void persistReadHeadPosition(long readHeadTimeToPersist, long readHeadEntryNumToPersist) {
		try {
			PerformanceMonitor.startTime("DiskTapeReader.persistReadHeadPosition");
			// lastReadHeadStatePersistTime starts at 0, so the first call always writes the file.
			if((System.currentTimeMillis() - lastReadHeadStatePersistTime) > persistReadHeadPositionTimeInterval) {
				// Writes two lines, time and then entry number, in the order
				// initializeReadHeadFromStateFile reads them.
				Files.write(stateFilePath, (readHeadTimeToPersist+"\n"+readHeadEntryNumToPersist).getBytes());
				lastReadHeadStatePersistTime = System.currentTimeMillis();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			PerformanceMonitor.endTime("DiskTapeReader.persistReadHeadPosition");
		}
	}
	
	// The interval being read is still close to the one being written, so it may not be complete yet.
	private boolean isReadIntervalInFlux(long currentIntervalWrite, long timeIntervalRead) {
		// Absolute difference, so a read interval either before or after the write interval
		// counts.
		long deltaInterval = currentIntervalWrite-timeIntervalRead;
		if(deltaInterval<0) {
			deltaInterval=deltaInterval*-1;
		}
		if(deltaInterval < (intervalInMilliseconds * 2)) {
			return true;
		}
		return false;
	}

	public void moveHeadToNextPosition() {
		// Only the entry number moves; the time interval stays where it is.
		readHeadEntryNum++;
	}
	
	public void moveTapeHeadToStart() {
		readHeadTime=0;
		readHeadEntryNum=0;
	}
	
	/**
	 * Expects "<time>_<entryNumber>" and splits at the first underscore, e.g. "1500_3" gives time
	 * 1500 and entry 3; without an underscore, substring throws StringIndexOutOfBoundsException.
	 */
	public void moveTapeHeadTo(String id) {
		String timeStr = id.substring(0, id.indexOf("_"));
		String entryNumberStr = id.substring(id.indexOf("_")+1);
		readHeadTime=Long.parseLong(timeStr);
		readHeadEntryNum=Long.parseLong(entryNumberStr);
	}
	
	public void moveTapeHeadTo(long time, long entryNumber) {
		readHeadTime=time;
		readHeadEntryNum = entryNumber;
	}

	public boolean isPersistReadHeadPosition() {
		return persistReadHeadPosition;
	}
	
	public long getPersistReadHeadPositionTimeInterval() {
		return persistReadHeadPositionTimeInterval;
	}
	
	public void setPersistReadHeadPositionTimeInterval(long persistReadHeadPositionTimeInterval) {
		this.persistReadHeadPositionTimeInterval=persistReadHeadPositionTimeInterval;
	}

	public long getReadHeadTime() {
		return readHeadTime;
	}
	
	public long getReadHeadEntryNum() {
		return readHeadEntryNum;
	}
	

}
