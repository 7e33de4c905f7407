/*
 * Stores a queue of serialized objects as one file per entry on disk, under time-bucketed folders
 * that sit below whichever configured store path has enough free space. add names each file by its
 * write time and a per-millisecond counter, writes it, and registers any new folder in a lazily
 * built sorted folder set. getFromHead walks that set, caches each folder's file list, and
 * deserializes entries, skipping the newest still-filling folder. Consumed entries are renamed
 * with a PROCESSED suffix, which drops them from later listings, and are pruned from the cached
 * folder and file sets.
 */
package com.garnelin.que.disk;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.que.Que;
import com.garnelin.que.QueException;
import com.garnelin.que.QuedEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.log4j.Logger;

public class DiskBasedQue implements Que {

	Logger log = Logger.getLogger(getClass()
			.getName());
	
	/**
	 * When true, getFromHead stops at the first folder whose time bucket may still be receiving
	 * writes.
	 */
	private boolean avoidGetFromLiveFolder = true;
	
	private String queName;
	private String queueIdentifierPath;
	/**
	 * Width of one folder's time bucket; it sets folder names and the live-folder window.
	 */
	private int resolutionInSeconds;

	private Configuration configuration;

	private List<String> queDiskStorePaths;
	
	/**
	 * Number of successful adds since free space was last checked; setCurrentQueStoreBasePath
	 * resets it to 0 and rechecks once it reaches 500.
	 */
	private long checkDiskFreeSpaceEntryCountTracker;

	private String currentQueStoreBasePath;

	private long minimumFreeSpaceInKBForDiskStore = 0;

	/**
	 * Suffix counter that keeps two entries written in the same millisecond from sharing a file
	 * name.
	 */
	private long fileCountInFolder = 0;

	private long lastGeneratedFileNameMilliseconds = 0;

	/**
	 * Built on first use by getSortedDiskQueFolderList and then kept in step by add, getFromHead
	 * and removeCachedDiskQueFile.
	 */
	private SortedSet<DiskQueFolder> sortedDiskQueFolderSet;
	
	private static final String[] QUED_FILE_EXTENSION = new String[] { Que.QUEUED };

	public DiskBasedQue(String queName, String queueIdentifierPath) {

		this.queueIdentifierPath = queueIdentifierPath;
		// 1024000 KB; a store path qualifies for writes only when its free space is strictly
		// greater than this.
		this.minimumFreeSpaceInKBForDiskStore = 1024000; // keep approximate 1
															// gig free

		configuration = Configuration.getInstance();
		this.resolutionInSeconds = configuration
				.getQueuedFilePathNameResolutionInSeconds();
		this.queName = queName;
		this.queDiskStorePaths = configuration.getQueDiskStorePaths();
	}

	/**
	 * Counts folders dropped from the cached set because their listing turned out empty.
	 */
	long processedFolderCount = 0;

	/**
	 * Assumption is that there is only one get at a time.
	 */
	public synchronized List<QuedEntry> getFromHead(int numEntries,boolean deleteFromTop) {
		// Walks the folders in the set's sort order, loading and caching each folder's file list
		// on first visit, and stops once numEntries objects are read. Entries that are not deleted
		// stay queued and cached, so a later call returns them again.
		PerformanceMonitor.startTime("DiskBasedQue.getFromHead");
		try {
			log.debug("Getting " + numEntries + " from head.");
			List<QuedEntry> quedEntries = new ArrayList<QuedEntry>();
			int queFilesFetched = 0;

			Set<DiskQueFolder> diskQueFolders = getSortedDiskQueFolderList();
			for (Iterator<DiskQueFolder> iterator = diskQueFolders.iterator(); iterator
					.hasNext();) {
				DiskQueFolder diskQueFolder = iterator.next();
				// Folders after a live folder are skipped too, because the loop breaks rather than
				// continuing.
				if(avoidGetFromLiveFolder && isDiskQueFolderLive(diskQueFolder))
					break;
				
				//copy required number of que files
				SortedSet<DiskQueFile> queFiles = diskQueFolder
						.getQueFiles();
				int queFilesToFetchCount = numEntries - queFilesFetched;
				// Only an empty or missing cache triggers a disk listing, so files already cached
				// are reused across calls.
				if (queFiles==null || queFiles.isEmpty()){
					queFiles = getQueFilesForFolderPath(diskQueFolder.getPath(),queFilesToFetchCount);
					diskQueFolder.setQueFiles(queFiles);
				}
				try
				{
					if(queFiles.isEmpty()){
						// Empty folders are removed through the iterator, which keeps the loop's
						// own iteration valid.
						iterator.remove();
						processedFolderCount++;
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				queFilesFetched += queFiles.size();
				
				List<DiskQueFile> queFilesList = new ArrayList<DiskQueFile>(queFiles);
				for (Iterator<DiskQueFile> iterator2 = queFilesList.iterator(); iterator2
						.hasNext();) {
					DiskQueFile diskQueFile = iterator2.next();
					QuedEntry entry = null;
					try
					{
						entry = getQuedEntry(diskQueFile);
					}
					catch(UTFDataFormatException e)
					{
						// The read is retried once after 100 ms; if the retry also fails, entry
						// stays null and the file is skipped.
						log.error("UTFDataFormatException ####### retrying read: - Is a hack, have to fix the real reason.");
						try
						{
							Thread.sleep(100);
							entry = getQuedEntry(diskQueFile);	
						}
						catch(Exception e2)
						{
							log.error("Failed again on retry");
							e2.printStackTrace();
						}
						
					}
					catch ( Exception e)
					{
						e.printStackTrace();
					}
					
					// Failed reads add nothing, but the file stays in the cache and is tried again
					// on the next call.
					if(entry!=null)
						quedEntries.add(entry);
					if (quedEntries.size() >= numEntries)
						break;
				}
				if (quedEntries.size() >= numEntries)
					break;
			}
			log.debug("Entries form head:" + quedEntries);

			if(deleteFromTop){
				for (Iterator<QuedEntry> iterator2 = quedEntries
						.iterator(); iterator2.hasNext();) {
					QuedEntry quedEntry = iterator2.next();
					// The entry id is the file path, so this renames the file and prunes it from
					// the cache.
					removeFromQue(quedEntry.getId());
				}
			}
			return quedEntries;
		} finally {
			PerformanceMonitor.endTime("DiskBasedQue.getFromHead");
		}
	}

	private boolean isDiskQueFolderLive(DiskQueFolder diskQueFolder) {
		long currentTime = System.currentTimeMillis();
		// Folder time is the bucket start. Example: resolution 10 s, bucket 1000000000 ms, now
		// 1000010050 ms gives 10050 < 10100, so the folder counts as live.
		if((currentTime - diskQueFolder.getTime())<((resolutionInSeconds*1000) + 100))
			return true;
		return false;
	}

	/**
	 * Reads the serialized object stored in the given queue file; read errors
	 * (for example IOException, ClassNotFoundException or
	 * UTFDataFormatException) are logged and rethrown.
	 */
	private QuedEntry getQuedEntry(DiskQueFile diskQueFile) throws Exception {
		// The returned entry uses the file path as its id and the milliseconds parsed from the
		// file name as its time.
		PerformanceMonitor.startTime("DiskBasedQue.getQuedEntry");
		FileInputStream fis = null;
		ObjectInputStream os = null;
		Object obj = null;
		try {
		try {
			fis = new FileInputStream(diskQueFile.getPath());
			os = new ObjectInputStream(fis);
			// A null object read from the file yields a null entry.
			obj = os.readObject();
		} catch (Exception e) {
			log.error("Error reading :"+diskQueFile.getPath());
			throw e;
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (obj == null)
			return null;
		QuedEntry entry = new QuedEntry(diskQueFile.getPath().getPath(), obj,
				diskQueFile.getTime());
		return entry;
		} finally {
			PerformanceMonitor.endTime("DiskBasedQue.getQuedEntry");
		}
	}

	SortedSet<DiskQueFile> getQueFilesForFolderPath(
			File path, int maximumEntries) {
		PerformanceMonitor.startTime("DiskBasedQue.getQueFilesForFolderPath");
		try {

			log.debug("Getting DiskQueFiles for :" + path.getPath());
			SortedSet<DiskQueFile> quedFiles = new TreeSet<DiskQueFile>();
			// get all the files in this folder
			Collection<File> queFilesForPath = getLeafFilesInPath(path);
			if (queFilesForPath != null) {
				for (Iterator<File> iterator = queFilesForPath.iterator(); iterator
						.hasNext();) {
					File file = iterator.next();
					// File names have the form millis.count.suffix, so both values come from the
					// name, and the TreeSet orders files by them.
					long time = getTimeFromFileName(file.getName());
					long fileCount = getCountFromFileName(file.getName());
					DiskQueFile diskQueFile = new DiskQueFile(time, fileCount,
							file);
					quedFiles.add(diskQueFile);
				}
			}
			return quedFiles;
		} finally {
			PerformanceMonitor.endTime("DiskBasedQue.getQueFilesForFolderPath");
		}

	}

	long getCountFromFileName(String name) {
		// Example: "1000000123.0.x" gives "0.x" after the first dot and then "0" before the next
		// dot, so the count is 0.
		String countStr = name.substring(name.indexOf(".") + 1);
		countStr = countStr.substring(0, countStr.indexOf("."));
		return Long.parseLong(countStr);
	}

	@Override
	public void add(Serializable obj) throws QueException {
		PerformanceMonitor.startTime("DiskBasedQue.add");
		try{
		// Picks or refreshes the store path before the name is built, since the path prefixes the
		// file location.
		setCurrentQueStoreBasePath();
		String filePath = getTimeBasedPathForNewEntry();
		filePath = currentQueStoreBasePath + IndexUtil.getPathSeperator()+ filePath;
		File file = new File(filePath);

		// A name collision is resolved by waiting 100 ms and generating a fresh time-based name.
		while (file.exists()) {
			try {
				log.warn("Waiting as file exists");
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			filePath = currentQueStoreBasePath + IndexUtil.getPathSeperator()+ getTimeBasedPathForNewEntry();
			file = new File(filePath);
		}
		log.debug("Writing: " + filePath);
		try {
			boolean newFolderCreated = false;
			// Existence is checked before writeItem because FileUtils.openOutputStream creates
			// missing parent folders.
			File folderPath = new File(filePath.substring(0,filePath.lastIndexOf("/")));
			if (!folderPath.exists())
				newFolderCreated = true;
			writeItem(obj, filePath);

			// if folder was newly created then add to the folder set
			if (newFolderCreated) {
				long time = getTimeFromFolderPath(folderPath.getPath());
				DiskQueFolder folder = new DiskQueFolder(time,folderPath);
				// Calling the getter builds the folder set first if it is still null.
				getSortedDiskQueFolderList().add(folder);
			}
		} catch (IOException e) {
			throw new QueException(e);
		}
		// This is reached only after a successful write; an IOException leaves the counter
		// unchanged.
		this.checkDiskFreeSpaceEntryCountTracker++;
		}finally{
			PerformanceMonitor.endTime("DiskBasedQue.add");
		}
	}

	void removeFromQue(String queuedId) {
		PerformanceMonitor.startTime("DiskBasedQue.removeFromQue");
		try{
		log.debug("Removing from Queue:" + queuedId);
		File oldFile = new File(queuedId);
		File newFile = new File(queuedId + ".PROCESSED");
		// The PROCESSED suffix changes the file's extension, so getLeafFilesInPath no longer lists
		// it.
		oldFile.renameTo(newFile);
		removeCachedDiskQueFile(queuedId);
		}finally{
			PerformanceMonitor.endTime("DiskBasedQue.removeFromQue");
		}
	}

	private void removeCachedDiskQueFile(String queuedId) {
		// The folder key is the id up to its last separator, which is matched against cached
		// folder paths.
		String folderNamePath = queuedId.substring(0, queuedId.lastIndexOf(IndexUtil.getPathSeperator()));
		boolean checkForFolderRemoval = false;
		for (Iterator<DiskQueFolder> iterator = sortedDiskQueFolderSet
				.iterator(); iterator.hasNext();) {
			DiskQueFolder diskQueFolder = iterator.next();
			if (diskQueFolder.getPath().getPath().equals(folderNamePath)) {
				SortedSet<DiskQueFile> queFiles = diskQueFolder
						.getQueFiles();
				if (queFiles != null) {
					for (Iterator<DiskQueFile> iterator2 = queFiles.iterator(); iterator2
							.hasNext();) {
						DiskQueFile diskQueFile = iterator2.next();
						if (diskQueFile.getPath().getPath().equals(queuedId)) {
							iterator2.remove();
							checkForFolderRemoval = true;
							break;
						}
					}
				} else {
					// With no cached file list, the folder is only considered for removal.
					checkForFolderRemoval = true;
				}
			}
			// Once the matching folder is handled the loop ends. The folder is dropped only if it
			// has no cached files left and its bucket is no longer live.
			if (checkForFolderRemoval) {
				// folders still receiving entries are kept
				if ((diskQueFolder.getQueFiles() == null || diskQueFolder
						.getQueFiles().isEmpty())
						&& !isDiskQueFolderLive(diskQueFolder)) {
					iterator.remove();
				}
				break;
			}
		}
	}

	@Override
	public String getQueName() {
		return queName;
	}

	synchronized String getTimeBasedPathForNewEntry() {
		long currentTime = System.currentTimeMillis();
		return getTimeBasedPathForNewEntry(currentTime);
	}

	/**
	 * Builds queueId/years/months/days/hours/bucket_QUE/millis.count.suffix. Every directory level
	 * is a count since the epoch, with months taken as 30 days. Example: 1000000123 ms with
	 * resolution 10 gives seconds 1000000, hours 277, days 11, months 0, years 0, bucket 1000000,
	 * so the path is id/0/0/11/277/1000000_QUE/1000000123.0 plus the suffix.
	 */
	synchronized String getTimeBasedPathForNewEntry(long currentTime) {

		// counter distinguishes entries created within the same millisecond
		if (this.lastGeneratedFileNameMilliseconds == currentTime) {
			fileCountInFolder++;
		}
		else {
			fileCountInFolder = 0;
		}

		this.lastGeneratedFileNameMilliseconds = currentTime;

		long seconds = currentTime / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		long months = days / 30;
		long years = months / 12;
		StringBuffer sb = new StringBuffer();
		sb.append(queueIdentifierPath + "/");
		sb.append(years + "/");
		sb.append(months + "/");
		sb.append(days + "/");
		sb.append(hours + "/");
		sb.append(((seconds / resolutionInSeconds) * resolutionInSeconds)
				+ "_QUE/");
		sb.append(currentTime + "." + fileCountInFolder + "." + Que.QUEUED);

		return sb.toString();

	}

	private void writeItem(Serializable item, String path) throws IOException {
		log.debug("Writing item:" + path);
		File filePath = new File(path);
		ObjectOutputStream oos = null;
		FileOutputStream fileOutputStream = null;

		try {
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
	}

	void setCurrentQueStoreBasePath() {
		// The search is skipped while a base path is set and the counter is between 1 and 499.
		// Because add increments after each write, the check runs once per 500 successful adds.
		if (checkDiskFreeSpaceEntryCountTracker != 0 && checkDiskFreeSpaceEntryCountTracker < 500
				&& currentQueStoreBasePath != null)
			return;

		checkDiskFreeSpaceEntryCountTracker = 0;
		String path = null;
		for (Iterator<String> iterator = queDiskStorePaths.iterator(); iterator
				.hasNext();) {

			path = iterator.next();
			// Blank entries in the configured list are ignored.
			if (path.isEmpty())
				continue;
			
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}

			long freeSpaceKb = 0;
			try {
				// Uses a 1000 ms timeout; on an IOException, free space stays 0, so the path is
				// treated as full.
				freeSpaceKb = FileSystemUtils.freeSpaceKb(path, 1000);
				log.debug("Free space at " + path + " " + freeSpaceKb + "Kb");
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}

			if (freeSpaceKb > getMinimumFreeSpaceInKBForDiskStore()) {
				this.currentQueStoreBasePath = path;
				break;
			}
		}
		// If no path has more than the minimum free space, the last path read from the list
		// becomes the base path.
		this.currentQueStoreBasePath = path;
	}
	
	public String getCurrentQueStoreBasePath(){
		return this.currentQueStoreBasePath;
	}

	public long getMinimumFreeSpaceInKBForDiskStore() {
		return minimumFreeSpaceInKBForDiskStore;
	}

	public void setMinimumFreeSpaceInKBForDiskStore(
			long minimumFreeSpaceInKBForDiskStore) {
		this.minimumFreeSpaceInKBForDiskStore = minimumFreeSpaceInKBForDiskStore;
	}

	public void setCurrentQueStoreBasePath(String currentQueStoreBasePath) {
		this.currentQueStoreBasePath = currentQueStoreBasePath;
	}

	SortedSet<DiskQueFolder> constructSortedDiskQueFolderSet() {
		log.info("Constructing disk que folder list");
		SortedSet<DiskQueFolder> diskQueFolderList = new TreeSet<DiskQueFolder>();
		for (Iterator<String> iterator = queDiskStorePaths.iterator(); iterator
				.hasNext();) {
			String diskStorePath = iterator.next();
			// Each store path holds its own copy of this queue's folder tree, and the folders from
			// all of them merge into one sorted set.
			Collection<File> filesInPath = getLeafDirectoriesInPath(diskStorePath+"/"+queueIdentifierPath);
			if (filesInPath == null)
				continue;
			for (Iterator<File> iterator2 = filesInPath.iterator(); iterator2
					.hasNext();) {
				File pathFile = iterator2.next();
				long time = getTimeFromFolderPath(pathFile.getPath());
				DiskQueFolder folder = new DiskQueFolder(time,pathFile);
				diskQueFolderList.add(folder);
			}
		}
		return diskQueFolderList;
	}

	long getTimeFromFolderPath(String path) {
		String name = path.substring(path.lastIndexOf(IndexUtil.getPathSeperator()) + 1);
		// Example: "1000000_QUE" parses to 1000000 seconds, returned as 1000000000 ms, the start
		// of the bucket.
		name = name.substring(0, name.indexOf("_QUE"));
		long time = Long.parseLong(name);
		time = time * 1000;
		return time;

	}

	long getTimeFromFileName(String fileName) {
		String name = fileName.substring(0, fileName.indexOf("."));
		long time = Long.parseLong(name);
		return time;
	}

	public Collection<File> getLeafDirectoriesInPath(String diskStorePath) {
		File diskStorePathFile = new File(diskStorePath);
		if (diskStorePathFile.exists()) {
			// Lists the root and every nested directory, then keeps only those whose path ends in
			// "_QUE". Returns null when the root is missing.
			Collection<File> filesInQueue = FileUtils.listFilesAndDirs(
					diskStorePathFile, DirectoryFileFilter.INSTANCE,
					DirectoryFileFilter.INSTANCE);
			for (Iterator<File> iterator = filesInQueue.iterator(); iterator
					.hasNext();) {
				File file = iterator.next();
				if (!file.getPath().endsWith("_QUE")) {
					iterator.remove();
				}
			}
			return filesInQueue;
		}
		return null;
	}

	public Collection<File> getLeafFilesInPath(File diskStorePathFile) {
		PerformanceMonitor.startTime("DiskBasedQue.getLeafFilesInPath");
		try{
			if (!diskStorePathFile.exists())
				return null;
			// Non-recursive listing limited to files with the queued extension, so renamed
			// PROCESSED files are excluded.
			Collection<File> filesInQueue = FileUtils.listFiles(
					diskStorePathFile, QUED_FILE_EXTENSION, false);
			return filesInQueue;
		}finally{
			PerformanceMonitor.endTime("DiskBasedQue.getLeafFilesInPath");
		}
	}

	public SortedSet<DiskQueFolder> getSortedDiskQueFolderList() {

		if (sortedDiskQueFolderSet == null) {
			sortedDiskQueFolderSet = constructSortedDiskQueFolderSet();
		}
		return sortedDiskQueFolderSet;
	}

	@Override
	public String getQueId() {
		return this.queueIdentifierPath;
	}

	public String toString()
	{
		return "QueueName:"+this.queName +" QueueIdentifier:"+this.queueIdentifierPath+" "+super.toString();
	}

	public int getResolutionInSeconds() {
		return resolutionInSeconds;
	}

	public void setResolutionInSeconds(int resolutionInSeconds) {
		this.resolutionInSeconds = resolutionInSeconds;
	}
	
	public void deleteQue()
	{
		for (Iterator<String> iterator = this.queDiskStorePaths.iterator(); iterator
				.hasNext();) {
			String path = iterator.next();
			// Removes this queue's directory tree under every configured store path.
			IndexUtil.deleteDirectory(path+IndexUtil.getPathSeperator()+this.queueIdentifierPath);
		}
		
	}
	
}
