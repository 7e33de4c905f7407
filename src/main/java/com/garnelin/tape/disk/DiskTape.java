/*
 * Stores each written object as a serialized file whose path encodes the tape id, the write's time
 * interval down to the second, and a running entry number. A write takes the current time floored
 * to the interval plus the next value of an in-memory counter; initializeWriteHead seeds that
 * counter from the largest entry on disk. A read tries the exact path first, then the path one
 * interval later, then a left-to-right tree search. Deletes rebuild the same paths from time and
 * entry number.
 */
package com.garnelin.tape.disk;

import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.tape.Tape;
import com.garnelin.tape.TapeData;
import com.garnelin.tape.TapeTreeNode;
import com.garnelin.tape.TapeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class DiskTape implements Tape {

	private String tapeId;
	static Logger log = Logger.getLogger(DiskTape.class);
	/**
	 * Next entry number to write. It starts at 0, is seeded by initializeWriteHead and is raised
	 * by every write attempt.
	 */
	private long tapeWriteHeadNextEntryNumber = 0;
	/**
	 * Width of a time bucket; it must be nonzero, since getTapeInterval divides by it.
	 */
	private long intervalInMilliseconds;

	public DiskTape(String tapeId, long intervalInMilliseconds) {
		this.tapeId = tapeId;
		this.intervalInMilliseconds = intervalInMilliseconds;
		log.info("Disk tape object created:"+tapeId+" interval:"+intervalInMilliseconds);
	}

	/**
	 * Initialize tape write head by looking at the last entry id. If a last
	 * entry exists, the tape write head entry number becomes its entry number
	 * plus one.
	 */
	public void initializeWriteHead() {
		// Call before writing to an existing tape, otherwise numbering restarts at 0. A
		// right-to-left search under the max identifier finds the newest leaf, whose id is the
		// last entry number; an empty tape leaves the counter unchanged.
		PerformanceMonitor.startTime("DiskTape.initializeWriteHead");
		try {
			DiskTapeTreeNode diskTapeTreeNode = new DiskTapeTreeNode(0, tapeId, null);
			TapeTreeNode maxMatchingNode = diskTapeTreeNode.findMatchingNodeRightToLeftSearch(TapeUtil.getMaxNodePathIdentifier(this.tapeId));
			if (maxMatchingNode != null) {
				this.tapeWriteHeadNextEntryNumber = Long.valueOf(maxMatchingNode.getNodeId());
				tapeWriteHeadNextEntryNumber += 1;
			}
			log.info("Initialized tape:"+tapeId+" tapeWriteHeadNextEntryNumber:"+this.tapeWriteHeadNextEntryNumber);
		} finally {
			PerformanceMonitor.endTime("DiskTape.initializeWriteHead");
		}
	}

	/**
	 * Finds the newest leaf the same way, rebuilds its time and entry number from the path and
	 * reads it back. Returns null when the tape is empty.
	 */
	public TapeData readLastData() {
		DiskTapeTreeNode diskTapeTreeNode = new DiskTapeTreeNode(0, tapeId, null);
		TapeTreeNode maxMatchingNode = diskTapeTreeNode.findMatchingNodeRightToLeftSearch(TapeUtil.getMaxNodePathIdentifier(this.tapeId));
		if (maxMatchingNode != null) {
			TapeData tapeData = TapeUtil.getTapeData(maxMatchingNode);
			return read(tapeData.getTimeInterval(), tapeData.getEntryNumber());
		} else {
			return null;
		}
	}

	/**
	 * Expects "time_entry" with the time in milliseconds, unlike the yyyyMMddHHmmss form TapeUtil
	 * parses. An id without an underscore throws StringIndexOutOfBoundsException, and non-numeric
	 * parts throw NumberFormatException.
	 */
	@Override
	public TapeData read(String id) {
		String timeStr = id.substring(0, id.indexOf("_"));
		String entryNumberStr = id.substring(id.indexOf("_") + 1);
		long time = Long.parseLong(timeStr);
		long entryNum = Long.parseLong(entryNumberStr);
		return read(time, entryNum);
	}

	/**
	 * 
	 * @param time
	 *            time in milliseconds
	 * @param entryNumber
	 *            entry number on the tape
	 */
	public TapeData read(long time, long entryNumber) {
		PerformanceMonitor.startTime("DiskTape.read");
		try {
			// STAGE1: Try to find the node of the tree corresponding to exact
			// timestamp
			NodePathIdentifier nodePathIdentifier = TapeUtil.getNodePathIdentifier(time, entryNumber, this.tapeId);
			long tapeIntervalTime = getTapeInterval(time);
			TapeData tapeData = readFromDisk(nodePathIdentifier, tapeIntervalTime, entryNumber);
			if (tapeData != null && tapeData.getData() != null) {
				return tapeData;
			}
			// STAGE2: Try to find the node of next interval tree path
			NodePathIdentifier nextNodePathIdentifier = TapeUtil.getNodePathIdentifier(time + intervalInMilliseconds, entryNumber, this.tapeId);
			tapeData = readFromDisk(nextNodePathIdentifier, tapeIntervalTime + intervalInMilliseconds, entryNumber);
			if (tapeData != null && tapeData.getData() != null) {
				return tapeData;
			}
			// STAGE3: Do left to right tree search.
			DiskTapeTreeNode diskTapeTreeNode = new DiskTapeTreeNode(0, tapeId, null);
			TapeTreeNode matchingNode = diskTapeTreeNode.findMatchingNodeLeftToRightSearch(nodePathIdentifier);
			if (matchingNode == null) {
				return null;
			}
			tapeData = TapeUtil.getTapeData(matchingNode);
			String filePath = TapeUtil.getNodeFilePath(matchingNode);
			try {
				Object obj = readFromDisk(filePath);
				tapeData.setData(obj);
				// A file that deserializes to null counts as not found.
				if (obj == null) {
					tapeData = null;
				}
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				tapeData = null;
			}
			return tapeData;
		} finally {
			PerformanceMonitor.endTime("DiskTape.read");
		}
	}

	/**
	 * Returns null when the file is absent, is a directory or fails to deserialize. A file holding
	 * null returns TapeData with null data, which read treats as a miss.
	 */
	private TapeData readFromDisk(NodePathIdentifier nodePathIdentifier, long time, long entryNumber) {
		String nodeFilePath = TapeUtil.getNodeFilePath(nodePathIdentifier);
		File nodeFile = new File(nodeFilePath);
		if (nodeFile.exists() && !nodeFile.isDirectory()) {
			TapeData data = new TapeData();
			data.setTimeInterval(time);
			data.setEntryNumber(entryNumber);
			try {
				Object obj = readFromDisk(nodeFilePath);
				data.setData(obj);
				return data;
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * The counter is incremented in finally, so a failed write still uses up its entry number. The
	 * path uses the current time floored to the interval, so writes within one interval share the
	 * time segments and differ only by entry number.
	 */
	@Override
	public TapeData write(Serializable data) throws IOException {
		try {
			PerformanceMonitor.startTime("DiskTape.write");
			long currentTimeMillis = System.currentTimeMillis();
			long currentIntervalInMillis = getTapeInterval(currentTimeMillis);
			NodePathIdentifier nodePathIdentifier = TapeUtil.getNodePathIdentifier(currentIntervalInMillis, tapeWriteHeadNextEntryNumber, this.tapeId);
			String nodePath = nodePathIdentifier.getNodePath();
			String filePath = TapeUtil.getFilePathFromTreeNodePath(nodePath);
			writeItem(data, filePath);
			TapeData tapeData = new TapeData();
			tapeData.setData(data);
			tapeData.setEntryNumber(tapeWriteHeadNextEntryNumber);
			tapeData.setTimeInterval(currentIntervalInMillis);
			return tapeData;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			tapeWriteHeadNextEntryNumber += 1;
			PerformanceMonitor.endTime("DiskTape.write");
		}
	}

	/**
	 * Floors to a multiple of the interval, e.g. interval 60000 and time 125000 give 120000.
	 */
	private long getTapeInterval(long currentTimeMillis) {
		long intervals = currentTimeMillis / intervalInMilliseconds;
		long currentIntervalInMillis = intervals * intervalInMilliseconds;
		return currentIntervalInMillis;
	}

	private void writeItem(Serializable item, String path) throws IOException {
		PerformanceMonitor.startTime("DiskTape.writeItem");
		try {
			File filePath = new File(path);
			ObjectOutputStream oos = null;
			FileOutputStream fileOutputStream = null;
			try {
				// openOutputStream creates missing parent directories, so each tree level's folder
				// appears on first write.
				fileOutputStream = FileUtils.openOutputStream(filePath);
				oos = new ObjectOutputStream(fileOutputStream);
				oos.writeObject(item);
			} catch (FileNotFoundException e) {
				log.warn(e);
				throw e;
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				e.printStackTrace();
				throw e;
			} finally {
				if (fileOutputStream != null)
					fileOutputStream.close();
				if (oos != null)
					oos.close();
			}
		} finally {
			PerformanceMonitor.endTime("DiskTape.writeItem");
		}
	}

	/**
	 * Builds both bound identifiers at second precision and lets the root node remove the range;
	 * its boolean result is not used.
	 */
	@Override
	public void delete(long startTime, long startEntryNumber, long endTime, long endEntryNumber) {
		NodePathIdentifier startNodePathIdentifier = TapeUtil.getNodePathIdentifier(startTime, startEntryNumber, this.tapeId);
		NodePathIdentifier endNodePathIdentifier = TapeUtil.getNodePathIdentifier(endTime, endEntryNumber, this.tapeId);
		DiskTapeTreeNode diskTapeTreeNode = new DiskTapeTreeNode(0, tapeId, null);
		diskTapeTreeNode.deleteNodes(startNodePathIdentifier, endNodePathIdentifier);
	}

	/**
	 * Removes the tape's whole directory; IOExceptions are printed, not thrown.
	 */
	public void deleteTape() {
		String tapeFilePath = TapeUtil.getTapeFilePath(getTapeId());
		try {
			FileUtils.deleteDirectory(new File(tapeFilePath));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deserializes one object. Read errors are logged with the path and rethrown, while errors on
	 * close are only printed.
	 */
	private Serializable readFromDisk(String path) throws Exception {
		PerformanceMonitor.startTime("DiskTape.readFromDisk");
		FileInputStream fis = null;
		ObjectInputStream os = null;
		Object obj = null;
		try {
			try {
				fis = new FileInputStream(path);
				os = new ObjectInputStream(fis);
				obj = os.readObject();
			} catch (Exception e) {
				log.error("Error reading :" + path);
				throw e;
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (os != null)
						os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (obj == null) {
				return null;
			} else {
				return (Serializable) obj;
			}
		} finally {
			PerformanceMonitor.endTime("DiskTape.readFromDisk");
		}
	}

	public long getTapeWriteHeadNextEntryNumber() {
		return tapeWriteHeadNextEntryNumber;
	}

	public String getTapeId() {
		return tapeId;
	}

	/**
	 * Rebuilds the file path from the stored interval and entry number. A missing file is not an
	 * error, and I/O errors are only logged.
	 */
	@Override
	public void delete(TapeData tapeData) {
		NodePathIdentifier nodePathIdentifier = TapeUtil.getNodePathIdentifier(tapeData.getTimeInterval(), tapeData.getEntryNumber(), this.tapeId);
		String nodeFilePath = TapeUtil.getNodeFilePath(nodePathIdentifier);
		Path path = Paths.get(nodeFilePath);
		try {
			Files.deleteIfExists(path);
		} catch (IOException e) {
			log.error(e.getMessage(),e);
		}
	}

	/**
	 * Overrides the counter directly, bypassing initializeWriteHead.
	 */
	public void setTapeWriteHeadNextEntryNumber(long tapeWriteHeadNextEntryNumber) {
		this.tapeWriteHeadNextEntryNumber = tapeWriteHeadNextEntryNumber;
	}

}
