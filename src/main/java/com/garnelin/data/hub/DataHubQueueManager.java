/*
 * Keeps an in-memory cache from queue id to disk-backed Que and finds the queues and tapes already
 * on disk. getTapeId builds a path-like queue id from the tape disk, a known/anonymous marker, the
 * organization and the normalized index name. getQueue creates a DiskBasedQue for any id it has
 * not seen and caches it. getAllQueueIdsOnDisk scans each configured store for directories three
 * separators deep, and getAllQueuesOnDisk turns those ids into cached Que objects.
 * isQueueManagerReady reports the tapesLoaded flag, which callers set and clear resets.
 */
package com.garnelin.data.hub;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.que.Que;
import com.garnelin.que.disk.DiskBasedQue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataHubQueueManager {

	Logger log = Logger.getLogger(this.getClass().getName());

	private static DataHubQueueManager queueManager;
	private Configuration configuration = Configuration.getInstance();

	private boolean tapesLoaded;

	/**
	 * Keyed by queue id. Only getQueue fills it and only clear empties it, so repeated calls with
	 * the same id get the same Que object.
	 */
	Map<String, Que> dataCollectionToQueMap = new HashMap<String, Que>();


	/**
	 * Read once when the class loads. Every id built or parsed here uses this separator.
	 */
	private static String pathSeperator=IndexUtil.getPathSeperator();

	public  Que getQueForDataCollection(String tapeMainDisk, String searchIndexId, String organizationId, boolean anonymous) {


		Que que=null;

		String queueId = getTapeId(tapeMainDisk,searchIndexId,organizationId,anonymous);
				
		que=getQueue(queueId);
		
		return que;
		
		

	}
	
	
	/**
	 * Returns the cached Que for the id. Otherwise it builds a DiskBasedQue with the id as both
	 * constructor arguments, caches it and returns it, so this method never returns null.
	 */
	public  Que getQueue(String queueId) {



		Que que=null;

		que = dataCollectionToQueMap.get(queueId);
		
		if(que!=null)
			return que;
		

		log.info("Creating Queue with id: "+queueId);
		que = new DiskBasedQue(queueId,queueId);

		dataCollectionToQueMap.put(queueId, que);

		return que;
	}


	/**
	 * With separator '/', disk 'd1', organization '42' and index 'idx', the result is
	 * '/d1/<marker>/42/idx'. The marker is Constants.USER_ANONYMOUS when anonymous, otherwise
	 * Constants.USER_KNOWN.
	 */
	public static  String getTapeId(String tapeDiskName, String normalizedSearchIndexName, String organizationId,boolean anonymous) {

		if (anonymous) {
			return pathSeperator+tapeDiskName+pathSeperator+Constants.USER_ANONYMOUS+pathSeperator+organizationId+pathSeperator+normalizedSearchIndexName;

		}

		return pathSeperator+tapeDiskName+pathSeperator+Constants.USER_KNOWN+pathSeperator+organizationId+pathSeperator+normalizedSearchIndexName;

	}

	/**
	 * Creates the instance on first call; later calls return the same object, so all callers share
	 * its queue cache and tapesLoaded flag.
	 */
	public static DataHubQueueManager getInstance() {

		if (queueManager==null) {

			queueManager = new DataHubQueueManager();
		}

		return queueManager;
	}	


	public List<Que> getAllQueuesOnDisk() {
		List<Que> allQueues = new ArrayList<Que>();

		// The ids come from a LinkedHashSet, so the list keeps scan order and has no duplicate
		// ids, even when several stores hold the same relative path.
		Set<String> allQueueIds = this.getAllQueueIdsOnDisk();

		for (Iterator iterator = allQueueIds.iterator(); iterator.hasNext();) {
			String queueId = (String) iterator.next();

			Que que = this.getQueue(queueId);

			allQueues.add(que);
		}


		return allQueues;

	}
	/*
	 * queue ids are the path names with removing all the disk name prepended at the start.
	 * 
	 */

	public Set<String> getAllQueueIdsOnDisk() {

		log.info("Getting all Queues on Disk");

		// Each configured store path is scanned in turn. A path that does not exist is skipped
		// rather than causing a failure.
		List<String> queDiskStorePaths = configuration.getQueDiskStorePaths();

		Set<String> queSet = new LinkedHashSet<String>();

		for (Iterator iteratorQueDiskStore = queDiskStorePaths.iterator(); iteratorQueDiskStore.hasNext();) {
			String diskStorePath = (String) iteratorQueDiskStore.next();

			File diskStorePathFile = new File(diskStorePath);

			if(diskStorePathFile.exists())
			{
				@SuppressWarnings("unchecked")
				Collection<File> filesInQueue = FileUtils.listFilesAndDirs(diskStorePathFile, DirectoryFileFilter.INSTANCE, DirectoryFileFilter.INSTANCE);

				for (Iterator iterator = filesInQueue.iterator(); iterator.hasNext();) {
					File file = (File) iterator.next();

					if (isQueDirectory(file,diskStorePath))
					{
						// The id kept is the directory's absolute path with everything up to and
						// including the store path removed.
						queSet.add(getQueueIdFromPaths(diskStorePath, file.getAbsolutePath()));
					}


				}}
		}

		return queSet;

	}


	/**
	 * TapeIdDirectoryWalker chooses the tape folders under the configured tape path. Each folder's
	 * absolute path has the tape root's absolute path cut off the front, so '/root/tapes/a/b'
	 * under '/root/tapes' becomes '/a/b'.
	 */
	public List<String> getAllTapeIdsOnDisk() {

		log.info("Getting all Tapes on Disk");
		String diskTapePath = configuration.getDiskTapePath();
		File diskTapePathFile = new File(diskTapePath);
		TapeIdDirectoryWalker walker = new TapeIdDirectoryWalker(diskTapePathFile);

		List<File>tapeIdFolders = walker.getTapeIdFolders();

		List<String>tapeIdFoldersStr = new ArrayList<String>();

		for (Iterator iterator = tapeIdFolders.iterator(); iterator.hasNext();) {
			File file = (File) iterator.next();
			String absolutePath = file.getAbsolutePath();

			absolutePath=absolutePath.substring(diskTapePathFile.getAbsolutePath().length());

			tapeIdFoldersStr.add(absolutePath);

		}


		return tapeIdFoldersStr;
	}

	private boolean isQueDirectory(File file, String diskStorePath) {


		// On a backslash platform, forward slashes in the configured store path are turned into
		// backslashes, so the contains check below can match the absolute path in its platform
		// form.
		if (diskStorePath.contains("/") && pathSeperator.equals("\\")) {
			diskStorePath = diskStorePath.replaceAll("/", "\\\\");
		}

		String filePath = file.getAbsolutePath();

		// The match is by substring, not prefix, and the id is cut at the first occurrence of the
		// store path.
		if (filePath.contains(diskStorePath)) {

			String quePath = this.getQueueIdFromPaths(diskStorePath, filePath);

			int numMatch = StringUtils.countMatches(quePath, pathSeperator);

			// Exactly three separators in the remainder means three levels below the store: store
			// '/q' and directory '/q/a/b/c' give '/a/b/c'. Shallower and deeper directories are
			// rejected.
			if (numMatch == 3) {


				return true;

			}



		}

		return false;
	}

	public String getQueueIdFromPaths(String diskStorePath, String filePath) {

		// Returns the part of filePath after the first occurrence of diskStorePath, e.g. '/q'
		// within '/data/q/a/b' gives '/a/b'.
		return filePath.substring(filePath.indexOf(diskStorePath)
				+ diskStorePath.length());
	}


	public boolean isTapesLoaded() {
		return tapesLoaded;
	}


	public void setTapesLoaded(boolean queuesLoaded) {
		this.tapesLoaded = queuesLoaded;
	}


	/**
	 * Drops every cached Que and marks tapes unloaded, so isQueueManagerReady reports false until
	 * setTapesLoaded(true) is called again.
	 */
	public void clear()
	{
		this.dataCollectionToQueMap.clear();
		this.tapesLoaded=false;
	}


	public boolean isQueueManagerReady() {
		return this.isTapesLoaded();
	}




}
