package com.garnelin.que.disk;

import java.io.File;

/**
 * Queue file ordered by time, then count, so sorting these gives the order they were written,
 * oldest first.
 */
public class DiskQueFile implements Comparable<DiskQueFile> {

	private long time;
	private long count;
	private File path;

	public DiskQueFile(long time, long count, File path) {
		this.time = time;
		this.count = count;
		this.path = path;
	}

	public long getTime() {
		return time;
	}

	public File getPath() {
		return path;
	}

	// entries written in the same millisecond are told apart by the count in their file name
	public int compareTo(DiskQueFile o) {
		int result = Long.compare(this.time, o.time);
		if (result == 0) {
			result = Long.compare(this.count, o.count);
		}
		return result;
	}

}
