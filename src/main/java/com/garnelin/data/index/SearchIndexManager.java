/*
 * Keeps the queue of search-index tasks and feeds it to a fixed-size worker pool, and also
 * creates, loads and updates the persisted search indexes and data-source records that those tasks
 * write into. Callers build tasks with getIndexFileSearchIndexTask,
 * getSendFilesToIndexingQueueTask or the createDefaultSearchIndex methods and add them with
 * queueIndexingTask, which marks them IN_QUEUE. A background thread started by
 * startAddTasksToPoolThread runs run(): each pass picks queued tasks, submits those that are
 * ready, sleeps, then drops tasks that finished more than eight seconds earlier. Task selection
 * lets at most one IndexFileSearchIndexTask per search index identifier be queued into the pool or
 * running at a time, so writes to one index are serialized. The task list is the state shared
 * between callers and the background thread.
 */
package com.garnelin.data.index;

import com.garnelin.data.agent.request.DataToAddAgentRequestJson;
import com.garnelin.data.file.http.FilesToIndexStateHolderJSon;
import com.garnelin.data.hub.task.SendFileToIndexingQueueTask;
import com.garnelin.data.index.http.FieldInfoJson;
import com.garnelin.data.input.listener.DataFeederListener;
import com.garnelin.data.input.listener.UpdateIndexedDataSourceInfoDataFeedListener;
import com.garnelin.data.parser.LineNumberStartPatternDataParser;
import com.garnelin.data.parser.StartPatternDataParser;
import com.garnelin.data.pattern.StartPatternManager;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.persistance.id.IdGenerator;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.NamedThreadFactory;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataCollectionResponseJson;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
* SearchIndexManager maintains a thread pool of tasks which insert data into the search server.
* On start up multiple tasks maybe added to the queue.
* The Queue is maintained by a singleton instance of this class.
* To stop the submitting to the thread pool from happening call stopAddTasksToPoolThread()
* To stop the queue tasks from being executed call stopIndexTaskPool()
* To start the submitting the task to the tread ppol call startAddTasksToPoolThread()
* Tasks are posted to the queue by calling queueIndexingTask().
* Completed tasks are removed from the queue once they have been finished for more than eight seconds.
* 
*/
public class SearchIndexManager implements Runnable{
	
	
	/**
	 * Created eagerly when the class loads, so the constructor, and with it the thread pool, runs
	 * before the first getSearchIndexManager call returns.
	 */
	private static SearchIndexManager searchIndexManager = new SearchIndexManager();	
	private UserManager userManager = UserManager.getInstance();
	private SearchEngineLoader searchEngineLoader= SearchEngineLoader.getInstance();
	private Configuration configuration = Configuration.getInstance();
	private IdGenerator fieldIdGenerator = TimeBasedIdGenerator.getInstance();
	private StartPatternManager startPatternManager = StartPatternManager.getInstance();
	/**
	 * Set once by startAddTasksToPoolThread and never cleared, so it also records that the
	 * scheduling thread has been started.
	 */
	private Thread addTasksToPoolThread;
	/**
	 * Incremented once at the end of every pass of run() and reset to zero by resetTasksQueue, so
	 * it counts completed scheduling passes.
	 */
	private long addToThreadPoolThreadExecutionCount=0;
	
	public static SearchIndexManager getSearchIndexManager() {
		return searchIndexManager;
	}
	

	/**
	 * When true, run() makes a single pass with no sleep and then returns, instead of looping
	 * until stopped.
	 */
	public void setRunAddToThreadPoolThreadOnce(
			boolean runAddToThreadPoolThreadOnce) {
		this.runAddToThreadPoolThreadOnce = runAddToThreadPoolThreadOnce;
	}

	Logger log = Logger.getLogger(this.getClass().getName());
	private PersistanceManager  persistanceManager;
	/**
	 * Fixed-size pool whose size comes from configuration; run() submits tasks into it and
	 * stopIndexTaskPool shuts it down.
	 */
	private ExecutorService indexTaskPool;
	
	/**
	 * Shared between the scheduling thread and callers; getTaskWithId,
	 * getTasksToSubmitToThreadPool, queueIndexingTask and removeCompletedTasks lock on this list
	 * object itself while they scan or change it.
	 */
	private LinkedList<SearchIndexTask> searchIndexingTaskList = new LinkedList<SearchIndexTask>(); 
	/**
	 * Loop condition of run(); starts true and stopAddTasksToPoolThread sets it false, which ends
	 * the loop at its next check, after the current sleep.
	 */
	private boolean startAddToThreadPoolThread=true;
	private boolean runAddToThreadPoolThreadOnce = false;
	
	/**
	 * Instance field initializers, including log and configuration, run before this body, so both
	 * are usable here.
	 */
	public SearchIndexManager(){
		int poolSize=configuration.getNumberOfThreadsInIndexFilePool();
		log.info("Send file to indexing task threadPool size:"+poolSize);
		ThreadFactory threadFactory = new NamedThreadFactory("indexTaskThread");
		indexTaskPool =Executors.newFixedThreadPool(poolSize,threadFactory);
		
		persistanceManager = DiskPersistanceManager.getInstance();
	}
	
	public long getAddToThreadPoolThreadExecutionCount() {
		return addToThreadPoolThreadExecutionCount;
	}


	/**
	 * Looks up a single organization for the user and loads each index id it lists, skipping ids
	 * that load as null. The try wraps the whole loop, so the first lookup that throws ends it and
	 * the indexes gathered so far are returned.
	 */
	public List<SearchIndex> getAllSearchIndexForUser(User user){

		Organization organization = userManager.getOrganization(user);
		List<String> indexIdList = organization.getSearchIndexIdList();
		List<SearchIndex> indexList = new ArrayList<SearchIndex>();
		try{
			Iterator<String> iterator = indexIdList.iterator();
			while(iterator.hasNext()){				
				String indexId = iterator.next();
				
				SearchIndex index = (SearchIndex)
					persistanceManager.getItem(indexId,SearchIndex.PERSISTANCE_TYPE,user);
				
				if(index!=null){
					indexList.add(index);
				}
			}
		}catch(Exception e){
			log.error(e.getMessage(),e);
			e.printStackTrace();
		}
		
		return indexList;
		
	}
	
	/**
	 * Returns a copy so callers can iterate without holding the list lock; it holds tasks in every
	 * state, not only IN_QUEUE.
	 */
	public List<SearchIndexTask> getIndexingTasksInQueue(){
		
		List<SearchIndexTask> queuedTasks = new ArrayList<SearchIndexTask>();
		queuedTasks.addAll(this.searchIndexingTaskList);
		
		return queuedTasks;
		
	}
	
	
	/**
	 * Reports "PROCESSING" as soon as one checked data source has a state other than "COMPLETED",
	 * otherwise "COMPLETED". An index with no data sources, or whose lookups all throw, therefore
	 * reports "COMPLETED", since a failed lookup is printed and that source is passed over.
	 */
	public String getSearchIndexState(SearchIndex searchIndex,User user){
		
		log.debug("Checking state of searchIndex :"+searchIndex+" for user: "+user);
		
		List<String> indexedFileId = searchIndex.getIndexableDataSourceId();
		Iterator iterator2 = indexedFileId.iterator();
		int count =0;
		while(iterator2.hasNext()){
			// The counter is incremented before next() is called, so the sixth iteration breaks
			// before reading a sixth id.
			++count;
			if(count>5){
				//Only the first five data sources are checked.
				break;
			}
			
			String fileId = (String) iterator2.next();
			
			try{
				IndexableDataSourceInfoImpl file = (IndexableDataSourceInfoImpl)
					persistanceManager.getItem(fileId,"IndexableDataSourceInfo",user);
				if(!file.getState().equals("COMPLETED")){
					return "PROCESSING";
				}
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "COMPLETED";
	}
	
	/**
	 * Loads the index only if at least one of the user's organizations lists dataCollectionId
	 * among its search index ids; an id that no organization lists, or a load that throws, gives
	 * null.
	 */
	public SearchIndex getSearchIndexForUser(User user,String dataCollectionId){
		
		List<String> organizationList = user.getOrganizationList();
		Iterator iterator = organizationList.iterator();
		
		boolean usersList=false;
		
		while(iterator.hasNext()){
			String organizationId = (String) iterator.next();
			Organization organization = userManager.getOrganization(organizationId);
			List<String> searchIndexIdList = organization.getSearchIndexIdList();
			if(searchIndexIdList!=null && searchIndexIdList.contains(dataCollectionId)){
				usersList=true;
			}
		}
		
		if(usersList){
			try {
				return (SearchIndex) persistanceManager.getItem(dataCollectionId,SearchIndex.PERSISTANCE_TYPE,user);
			}catch (Exception e) {
				log.error(e.getMessage(),e);
				return null;
			}
		}
		return null;
		
	}
	
	/**
	 * numIndexes is compared with n directly, so it acts as an exclusive end position rather than
	 * a count, and the list size also bounds the loop. Example: startIndex 2, numIndexes 5 and
	 * four ids loads positions 2 and 3. Unlike the other lookups, indexes are loaded with the
	 * organization as the namespace provider, and an id whose load throws is logged and left out.
	 */
	public List<SearchIndex> getSearchIndexForUser(User user,int startIndex,int numIndexes){
		
		Organization organization = userManager.getOrganization(user);
		List<String> searchIndexIdList = organization.getSearchIndexIdList();
		
		List<SearchIndex> indexList = new ArrayList<SearchIndex>();
		for(int n=startIndex;n<numIndexes&&n+1<=searchIndexIdList.size();n++){
			String indexId =searchIndexIdList.get(n);
			try {
				SearchIndex indexItem = (SearchIndex)persistanceManager.getItem(indexId,
						SearchIndex.PERSISTANCE_TYPE+"",organization);
				indexList.add(indexItem);
			} catch (Exception e) {
				log.error(e.getMessage(),e);
				e.printStackTrace();
			}
		}
		
		
		return indexList;
	
		
	}
	
	public String getNameSpaceForUser(User user){
		return user.getNameSpace();
	}

	
	/**
	 * Builds one IndexFileSearchIndexTask per holder, without checking whether the holder is
	 * selected. Every task is bound to the user's first organization and gets 0 as its last
	 * argument.
	 */
	public List<SearchIndexTask> getIndexFileSearchIndexTask(List<FilesToIndexStateHolderJSon> fileToIndexStateHolders
			,User user){
		
		List <SearchIndexTask> taskList = new ArrayList<SearchIndexTask>();
		
		Iterator iterator = fileToIndexStateHolders.iterator();
		
		String userLoginState = Constants.USER_KNOWN;
		
		while(iterator.hasNext()){
			FilesToIndexStateHolderJSon filesToIndexStateHolderJSon = (FilesToIndexStateHolderJSon)
				iterator.next();
			// Once the user is anonymous the state stays USER_ANONYMOUS; it never changes within
			// one call because the same user is checked on every iteration.
			if(user.isAnonymousUser()){
				userLoginState = Constants.USER_ANONYMOUS;
			}
			
			IndexFileSearchIndexTask task = 
				new IndexFileSearchIndexTask(filesToIndexStateHolderJSon,user.getPersistanceId(),userLoginState,
						user.getDataCentreId(),user.getClusterId(),user.getNodeId()
						,user.getOrganizationList().get(0),0L);
			taskList.add(task);
		}
		
		return taskList;
	}
	
	
	/**
	 * Returns null for an unselected holder. The data collection id must be listed by one of the
	 * user's organizations, because the index returned by getSearchIndexForUser is used below
	 * without a null check.
	 */
	SearchIndexFileOperation getSearchIndexFileOperation(FilesToIndexStateHolderJSon 
			filesToIndexStateHolderJSon,String filePathOnDisk,User user){
		HashMap<String,String> textPatterns = new HashMap<String,String>();
		if(!filesToIndexStateHolderJSon.getSelected()){
			return null;
		}
		SearchIndexFileOperation task = new SearchIndexFileOperation(); 
		
		List<FieldInfo> fieldInfos = getFieldInfoFromJson(filesToIndexStateHolderJSon.getFieldInfos());
		task.setFields(fieldInfos);
		task.setfilePath(filePathOnDisk);
		//Get orgainsation for user and then searchEngineProvider
		String organizationId = user.getOrganizationList().get(0); 
		task.setOrganizationId(organizationId);
		
		Organization organization = userManager.getOrganization(organizationId);
		log.debug("Get searchEngineProvider for user");
		SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(organizationId,null);
		
		
		task.setSearchEngineProvider(searchEngineProvider);
		
		task.setIndexUserNameSpace(user.getNameSpace());
		
		SearchIndex searchIndexForUser=null;
		searchIndexForUser = getSearchIndexForUser(user,filesToIndexStateHolderJSon.getDataCollectionId());
		
		//A new data source is registered only when a file name is given
		if(filesToIndexStateHolderJSon.getFileName()!=null&&filesToIndexStateHolderJSon.getFileName().length()>0){
			IndexableDataSourceInfoImpl indexableDataSourceInfo = 
				createNewIndexableDataSourceInfo(filesToIndexStateHolderJSon,user);
			searchIndexForUser.getIndexableDataSourceId().add(0,indexableDataSourceInfo.getPersistanceId());
			
			indexableDataSourceInfo.setFields(task.getFields());
			// The index's field list is merged and the index is persisted before the task runs, so
			// newly named fields exist on the stored index when data is fed.
			addNewFieldsToSearchIndexForUser(searchIndexForUser,task.getFields());
			updateSearchIndexForUser(searchIndexForUser,organization);
			
			task.setFileId(indexableDataSourceInfo.getPersistanceId());
		}
		
		setDataFeedListenerOnTask(task, searchIndexForUser, user);
		task.setSearchIndex(searchIndexForUser);
		String pattern = getStartPatternFromFilesToIndexStateHolder(filesToIndexStateHolderJSon);
		task.setPattern(pattern);
		
		
		return task;
	}
	
	
	/**
	 * Converts each JSON field description in order with IndexUtil; an empty input gives an empty
	 * list.
	 */
	private List<FieldInfo> getFieldInfoFromJson(List<FieldInfoJson> fieldInfosJsons){
		List<FieldInfo> fileInfos = new ArrayList<FieldInfo>();
		Iterator iterator = fieldInfosJsons.iterator();
		while(iterator.hasNext()){
			FieldInfoJson fieldInfoJson = (FieldInfoJson) iterator.next();
			FieldInfo info = IndexUtil.getFieldInfoFromJson(fieldInfoJson);
			fileInfos.add(info);
		}
		return fileInfos;
	}
	
	/**
	 * Each new field whose name matches no existing field gets a fresh id from the "FIELDINFO"
	 * sequence and is prepended to the index's list, keeping its order among the new fields. The
	 * ids are set on the same FieldInfo objects the caller passed, so the task's own field list
	 * carries them too. Two new fields with the same name are both added, because each is compared
	 * only with the fields already present.
	 */
	private void addNewFieldsToSearchIndexForUser(
			SearchIndex searchIndexForUser,List<FieldInfo> newFields) {
		
		List<FieldInfo> existingFields = searchIndexForUser.getFieldInfos();
		List<FieldInfo> tempFields = new ArrayList<FieldInfo>();
		Iterator iterator = newFields.iterator();
		while(iterator.hasNext()){
			FieldInfo newField = (FieldInfo)iterator.next();
			
			boolean fieldExists = checkFieldExists(existingFields,newField);
			
			if(!fieldExists){
				tempFields.add(newField);
				newField.setId(fieldIdGenerator.getNextId("FIELDINFO"));
			}
		}
		
		existingFields.addAll(0,tempFields);
		
	}

	/**
	 * Only the existing name is trimmed before comparing. Example: existing "cpu " matches new
	 * "cpu", but existing "cpu" does not match new " cpu".
	 */
	private boolean checkFieldExists(List<FieldInfo> existingFields,
			FieldInfo newField) {
		
		boolean fieldExists=false;
		Iterator iterator = existingFields.iterator();
		while(iterator.hasNext()){
			FieldInfo fieldInfo = (FieldInfo)iterator.next();
			
			if(fieldInfo.getFieldName().trim().equals(newField.getFieldName())){
				fieldExists = true;
				break;
			}
		}
		
		return fieldExists;
	}

	/**
	 * Persists the changed index under the organization; a failure is only logged, so the caller
	 * cannot tell that the save did not happen.
	 */
	public void updateSearchIndexForUser(SearchIndex searchIndexForUser, Organization organization){
		try {
			persistanceManager.updateItem(searchIndexForUser,organization);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
	}


	/**
	 * Requires the index to have at least one data source id, since position 0 is read without a
	 * size check. If loading that source throws, the error is logged and the task is left without
	 * a listener.
	 */
	private void setDataFeedListenerOnTask(SearchIndexFileOperation task, SearchIndex searchIndexForUser,User user) {
		
		String indexedFileId = searchIndexForUser.getIndexableDataSourceId().get(0);
		
		try {
			IndexableDataSourceInfoImpl file = (IndexableDataSourceInfoImpl)
					persistanceManager.getItem(indexedFileId,"IndexableDataSourceInfo",user);
			DataFeederListener  listener  = new UpdateIndexedDataSourceInfoDataFeedListener(user,searchIndexForUser,file);			
			task.setListener(listener);
				
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
	}

	/**
	 * Keeps the id the new SearchIndex assigns unless the holder supplies a data collection id.
	 * Returns null if persisting throws.
	 */
	public SearchIndex createNewSearchIndex(FilesToIndexStateHolderJSon filesToIndexStateHolderJSon,User user){
		SearchIndex index = new SearchIndex();
		
		index.setCreationDate(System.currentTimeMillis());
		index.setEntriesInIndex(0l);
		index.setName(filesToIndexStateHolderJSon.getDataCollectionName());
		if(filesToIndexStateHolderJSon.getDataCollectionId()!=null){
			index.setPersistanceId(filesToIndexStateHolderJSon.getDataCollectionId());
		}
		try {
			
			persistanceManager.addItem(index,user);
			return index;
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return null;
	}


	/**
	 * Unlike the other overloads, this one records the namespace, owning organization id and main
	 * disk, and stores the index under the organization rather than a user.
	 */
	public SearchIndex createNewSearchIndex(
			String indexId,
			String dataCollectionName, 
			Organization org, 
			String indexNameSpace, 
			String indexMainDisk){
		
		SearchIndex index = new SearchIndex();
		index.setPersistanceId(indexId);
		
		index.setCreationDate(System.currentTimeMillis());
		index.setEntriesInIndex(0l);
		index.setName(dataCollectionName);
		index.setIndexNameSpace(indexNameSpace);
		index.setOrganizationId(org.getPersistanceId());
		index.setIndexMainDisk(indexMainDisk);
		
		
		try {
			
			persistanceManager.addItem(index,org);
			return index;
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return null;
	}

	
	/**
	 * Returns the same object whether or not persisting succeeded; a failure shows only in the
	 * log.
	 */
	public SearchIndex addSearchIndex(SearchIndex indexItem,Organization organization){
		try {
			
			persistanceManager.addItem(indexItem,organization);
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return indexItem;
	}
	
	public SearchIndex createNewSearchIndex(
			String dataCollectionId,
			String dataCollectionName, 
			User user){
		SearchIndex index = new SearchIndex();
		
		index.setCreationDate(System.currentTimeMillis());
		index.setEntriesInIndex(0l);
		index.setPersistanceId(dataCollectionId);
		index.setName(dataCollectionName);
		try {
			
			persistanceManager.addItem(index,user);
			return index;
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return null;
	}
	
	
	public void deleteSearchIndex(String dataCollectionId,Organization orgNameSpaceProvider){
		try{
		
			persistanceManager.deleteItem(dataCollectionId,SearchIndex.PERSISTANCE_TYPE,orgNameSpaceProvider);
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
	}

	/**
	 * The record starts in state "QUEUED" with zero entries and bytes, and the file name is stored
	 * both as the name and as "filePath" metadata. Returns null if persisting throws.
	 */
	public IndexableDataSourceInfoImpl createNewIndexableDataSourceInfo
	(FilesToIndexStateHolderJSon filesToIndexStateHolderJSon,User user){
		IndexableDataSourceInfoImpl dataSourceInfo = new IndexableDataSourceInfoImpl();
		
		dataSourceInfo.getDataSourceSpecificMetaDataHolder().addMetaData("filePath",filesToIndexStateHolderJSon.getFileName());
		dataSourceInfo.setName(filesToIndexStateHolderJSon.getFileName());
		dataSourceInfo.setPattern(filesToIndexStateHolderJSon.getPattern());
		dataSourceInfo.setIndexedDate(new Date()); //When the file name has been sent to add file to index queue...
		dataSourceInfo.setEntriesAdded(0l);
		dataSourceInfo.setBytesIndexed(0l);
		dataSourceInfo.setType("FILE");
		dataSourceInfo.setState("QUEUED");
		
		try{
		
			persistanceManager.addItem(dataSourceInfo,user);
			return dataSourceInfo;
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return null;
		
	}
	
	/**
	 * Uses the caller's id as the persistence id and type "AGENT"; otherwise it starts in the same
	 * QUEUED, zero-count state as the file variant.
	 */
	public IndexableDataSourceInfoImpl createNewIndexableDataSourceInfo
	(String id,DataToAddAgentRequestJson requestJson,User user){
		IndexableDataSourceInfoImpl dataSourceInfo = new IndexableDataSourceInfoImpl();
		dataSourceInfo.setPersistanceId(id);
		dataSourceInfo.setIndexedDate(new Date()); //When the file name has been sent to add file to index queue...
		dataSourceInfo.setEntriesAdded(0l);
		dataSourceInfo.setBytesIndexed(0l);
		dataSourceInfo.setType("AGENT");
		dataSourceInfo.setState("QUEUED");
		
		try{
			persistanceManager.addItem(dataSourceInfo,user);
			return dataSourceInfo;
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return null;
		
	}

	private String getStartPatternFromFilesToIndexStateHolder(
			FilesToIndexStateHolderJSon filesToIndexStateHolderJSon) {
		return filesToIndexStateHolderJSon.getPattern();
	}
	
	
	/**
	 * Linear scan under the list lock; returns the first task whose id equals the argument, or
	 * null when none does.
	 */
	public SearchIndexTask getTaskWithId(String id){
		synchronized(searchIndexingTaskList){
		Iterator iterator = searchIndexingTaskList.iterator();
		while(iterator.hasNext()){
			SearchIndexTask searchIndexTask = (SearchIndexTask)iterator.next();
			if(searchIndexTask.getTaskId().equals(id)){
				return searchIndexTask;
			}
		}
		}
		
		return null;
	}
	
	/**
	 * Runs under the list lock and walks tasks in queue order, so for one index identifier the
	 * earliest waiting task is picked first. Example: queued IndexFileSearchIndexTasks A and B on
	 * index X: A is chosen, B is skipped; on the next pass A is IN_THREAD_POOL or RUNNING so B
	 * still waits; once A is complete, B can be chosen.
	 */
	private List<SearchIndexTask> getTasksToSubmitToThreadPool(){
		List<SearchIndexTask> submitToThreadPoolTaskList = new ArrayList<SearchIndexTask>();
		synchronized(searchIndexingTaskList){
		
		Iterator iterator = searchIndexingTaskList.iterator();
		
		
		while(iterator.hasNext()){
			Object obj   = (Object)iterator.next();
			
			SearchIndexTask task = null;
			if(obj instanceof SearchIndexTask){
				task = (SearchIndexTask) obj;
				if(isTaskAddedToThreadPool(task)||isTaskComplete(task)){
					//Skip tasks already submitted or finished
					continue;
				}
				
				// The first check stops two tasks for the same index being submitted in one pass,
				// the second stops one being submitted while another for that index is already
				// queued in the pool or running.
				if(!isAnotherInCompleteTaskWithSameIndexInList(task,submitToThreadPoolTaskList)&&
						!isAnotherInCompleteTaskWithSameIndexInThreadPool(task,searchIndexingTaskList)){			
		
					submitToThreadPoolTaskList.add(task);
				}
			}
		}
		}
		return submitToThreadPoolTaskList;
	}

	
	/**
	 * Counts a task as taken by the pool from the moment run() submits it until it leaves the
	 * RUNNING state.
	 */
	private boolean isTaskAddedToThreadPool(SearchIndexTask task){
		
		TaskState taskState = task.getTaskState();
		
		if(taskState.equals(TaskState.IN_THREAD_POOL)||taskState.equals(TaskState.RUNNING)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Only entries that are IndexFileSearchIndexTask instances and are not the task itself are
	 * compared; an entry blocks the task only if it is IN_THREAD_POOL or RUNNING on the same
	 * search index identifier.
	 */
	private boolean isAnotherInCompleteTaskWithSameIndexInThreadPool (SearchIndexTask task,List<SearchIndexTask> taskList){
		
		Iterator iterator = taskList.iterator();
		
		while(iterator.hasNext()){
			Object obj = (Object) iterator.next();
			
			if(obj instanceof IndexFileSearchIndexTask){
				SearchIndexTask taskInList = (SearchIndexTask)obj;
				if(taskInList!=task){
					if ( !isTaskInQueueToRun(taskInList)&&!isTaskComplete(taskInList)){
						if(isTaskAddedToThreadPool(taskInList)&&
								taskInList.getSearchIndexIdentifier().equals(task.getSearchIndexIdentifier())){
							return true;
						}
					}
				}
				
			}
			
		}
		return false;
	}
	
	private boolean isTaskInQueueToRun(SearchIndexTask task){
		TaskState taskState = task.getTaskState();
		
		if(taskState.equals(TaskState.IN_QUEUE)){
			return true;
		}
		
		return false;
		
	}
	
	/**
	 * The completeness test is applied to task rather than to the list entry; because the caller
	 * has already skipped complete tasks, this comes down to finding another
	 * IndexFileSearchIndexTask already chosen this pass with the same identifier.
	 */
	private boolean isAnotherInCompleteTaskWithSameIndexInList(SearchIndexTask task,List<SearchIndexTask> taskList){
		Iterator iterator = taskList.iterator();
		
				
		while(iterator.hasNext()){
			Object obj = (Object) iterator.next();
			
			if(obj  instanceof IndexFileSearchIndexTask){
				IndexFileSearchIndexTask taskInList = (IndexFileSearchIndexTask)obj;
				//Don't compare against ourselves.
				if(taskInList!=task){
					if (!isTaskComplete(task)){
						if(taskInList.getSearchIndexIdentifier().equals(task.getSearchIndexIdentifier())){
							return true;
						}
					}
				}
				
			}
			
		}
		return false;
	}
	
	private boolean isTaskComplete(SearchIndexTask task){
		
		
		
		// Depends on TaskState declaration order: COMPLETE and every state declared after it count
		// as complete.
		if(task.getTaskState().ordinal()>=TaskState.COMPLETE.ordinal()){
			return true;
		}
		
		return false;
	}


	/**
	 * Queues tasks one by one; a task without an identifier throws and stops the loop, leaving
	 * earlier tasks queued and later ones not.
	 */
	public void queueIndexingTask(List<SearchIndexTask>searchIndexTaskList) throws SearchIndexTaskException{
		
		Iterator iterator = searchIndexTaskList.iterator();
		while(iterator.hasNext()){
			SearchIndexTask task = (SearchIndexTask)iterator.next();
			queueIndexingTask(task);
		}
		
	}
	
	/**
	 * The IN_QUEUE state is set after the task is added and the lock released.
	 */
	public void queueIndexingTask(SearchIndexTask task) throws SearchIndexTaskException{
		if(task.getSearchIndexIdentifier()==null){
			log.error("Search index identifier is missing, not queuing task:"+task);
			throw new SearchIndexTaskException("searchIndexIdMissing","Search index identifier is missing not queuing task");
		}
		log.debug("Adding task to taskList :"+task);
		synchronized(searchIndexingTaskList){
			this.searchIndexingTaskList.add(task);
		}
		
		if(task instanceof SearchIndexTask){
			SearchIndexTask sendFileToIndexQueueTask = (SearchIndexTask) task;
			sendFileToIndexQueueTask.setTaskState(TaskState.IN_QUEUE);
		}
	}
	
	/**
	 * Returns the live list, not a copy; code that iterates it should hold its monitor as the
	 * scheduling methods do.
	 */
	public List<SearchIndexTask> getSearchIndexingTaskList(){
		return searchIndexingTaskList;
	}
	
	/**
	 * A task is dropped only when it is complete and its end time is more than 8000 ms in the
	 * past. Example: a task ending at time t is removed by the first pass that runs after t+8000.
	 */
	private void removeCompletedTasks(){
		synchronized(searchIndexingTaskList){
		
		Iterator iterator = searchIndexingTaskList.iterator();
		while(iterator.hasNext()){
			SearchIndexTask task = (SearchIndexTask)iterator.next();
			log.debug("Removing complated task "+task);
			
			long taskEndTime = task.getTaskEndTime();
			if(isTaskComplete(task)&&(System.currentTimeMillis()-taskEndTime>8000l)){
				iterator.remove();
			}
		}
		}
	}
	
	
	/**
	 * Empties the queue and restarts the pass counter; tasks already submitted to the pool keep
	 * running.
	 */
	public void resetTasksQueue(){
		if(searchIndexingTaskList!=null){
			searchIndexingTaskList.clear();
			addToThreadPoolThreadExecutionCount=0;

		}
	}
	
	/**
	 * The delay is read once, so a changed configuration value takes effect only when the thread
	 * is started again.
	 */
	public void run(){
		
		int searchIndexManagerAddToPoolThreadDelay = configuration.getSearchIndexManagerAddToPoolThreadDelay();
		
		while(startAddToThreadPoolThread){
			
			List<SearchIndexTask>  tasksToSubmitToThreadPool=getTasksToSubmitToThreadPool();
			
			Iterator <SearchIndexTask> iterator  =tasksToSubmitToThreadPool.iterator();
			
			while(iterator.hasNext()){

				SearchIndexTask task = iterator.next();
				log.info("Submitting to thread pool, task: "+task);
				// A task that is not ready is left in its state and offered again on a later pass.
				if(task.readyToRun()){
					// A task paused on a dependency keeps that state while it is submitted; every
					// other task is marked IN_THREAD_POOL so later passes skip it.
					if(task.getTaskState()==null||!task.getTaskState().equals(TaskState.DEPENDANCY_PAUSED)){
						task.setTaskState(TaskState.IN_THREAD_POOL);
					}
					indexTaskPool.submit(task);
				}
				
			}
			try {
				if(!runAddToThreadPoolThreadOnce){
					Thread.sleep(searchIndexManagerAddToPoolThreadDelay);
				}
			} catch (InterruptedException e) {
				log.error(e.getMessage(),e);
			}
			// Cleanup runs after the sleep, so finished tasks stay visible to getTaskWithId for at
			// least one delay interval.
			removeCompletedTasks();
			++addToThreadPoolThreadExecutionCount;
			if(runAddToThreadPoolThreadOnce){
				break;
			}
		}
		
		
		
	}
	
	
	/**
	 * Because the thread field is never cleared, a second call, even after
	 * stopAddTasksToPoolThread, starts no new thread.
	 */
	public void startAddTasksToPoolThread(){
		if(addTasksToPoolThread==null){
			addTasksToPoolThread = new Thread(this);
			addTasksToPoolThread.start();
			this.startAddToThreadPoolThread=true;
		}
		
	}
	
	public void stopAddTasksToPoolThread(){
		
		
		if(addTasksToPoolThread!=null){
			this.startAddToThreadPoolThread=false;
		}
	}
	
	/**
	 * Stops accepting work, waits up to ten seconds for running tasks, then calls shutdownNow to
	 * interrupt any still going.
	 */
	public void stopIndexTaskPool(){
		
	
		if(indexTaskPool!=null){
			indexTaskPool.shutdown();
			try {
				indexTaskPool.awaitTermination(10, TimeUnit.SECONDS);
				indexTaskPool.shutdownNow();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			log.info("Shutting down indexTask threadPool");
		}
	}
	
	/**
	 * Returns null, after logging, when the lookup throws.
	 */
	public IndexableDataSourceInfo getIndexableDataSourceInfo(String id,User user){
		try {
			return (IndexableDataSourceInfo) persistanceManager.getItem(id,"IndexableDataSourceInfo",user);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			e.printStackTrace();
		}
		return null;
		
	}
	
	/**
	 * Builds one SendFileToIndexingQueueTask per selected holder, skipping the rest. When no
	 * bespoke parser matches the holder's pattern, a LineNumberStartPatternDataParser is used. The
	 * organization must list at least one data hub, because the first one is read without a size
	 * check and its address is passed as "host:port".
	 */
	public List<SearchIndexTask> getSendFilesToIndexingQueueTask(List<FilesToIndexStateHolderJSon> holderList,OrganizationJson organizationJson){
		
		List<SearchIndexTask> tasks = new ArrayList<SearchIndexTask>();
		
		Iterator iterator = holderList.iterator();
		while(iterator.hasNext()){
			FilesToIndexStateHolderJSon filesToIndexStateHolderJSon = 
				(FilesToIndexStateHolderJSon) iterator.next();
			if(!filesToIndexStateHolderJSon.getSelected()){
				continue;
			}
			
			//Check to see if we have a bespoke parser for the startpattern.
			StartPatternDataParser parser =startPatternManager.findStartDataPatternParserForPattern(filesToIndexStateHolderJSon.getPattern()
					,organizationJson);
			
			if(parser==null){
				log.info("Could not find a parser for pattern:"+filesToIndexStateHolderJSon.getPattern()+" using LineNumberStartPatternDataParser.");
				parser = new LineNumberStartPatternDataParser();
				parser.setCurrentStartPatternToUse(filesToIndexStateHolderJSon.getPattern());
			}
			
			
			SendFileToIndexingQueueTask sendFileToIndexQueueTask = new SendFileToIndexingQueueTask(organizationJson.getId(),
					filesToIndexStateHolderJSon.getDataCollectionName());
			sendFileToIndexQueueTask.setFilePath(filesToIndexStateHolderJSon.getFileName());
			sendFileToIndexQueueTask.setDataParser(parser);
			
			//Just pick first dataHub to communicate with
			HostInfoJson orgDataHub = organizationJson.getDataHubs().get(0);
			sendFileToIndexQueueTask.setMainDataHubService(orgDataHub.getHostName()+":"+orgDataHub.getPort());
			
			String pattern =getStartPatternFromFilesToIndexStateHolder(filesToIndexStateHolderJSon);
			// The holder's pattern is applied to every parser, including one returned by the start
			// pattern manager.
			parser.setCurrentStartPatternToUse(pattern);
			
			List<FieldInfo> fieldInfos = getFieldInfoFromJson(filesToIndexStateHolderJSon.getFieldInfos());
			sendFileToIndexQueueTask.setFields(fieldInfos);
			tasks.add(sendFileToIndexQueueTask);
		}
		
		return tasks;
	}
	
	/**
	 * Loads two bundled sample log files from the classpath and queues one send task for each into
	 * the organization. If the first file is missing, nothing is created; if only the second is
	 * missing, the remote data collection and field extracts already exist but no task is queued.
	 * Either case returns null.
	 */
	public List<SearchIndexTask> createDefaultSearchIndex(OrganizationJson orgJson){
		SearchIndexManager searchIndexManager = SearchIndexManager.getSearchIndexManager();
		Configuration configuration = Configuration.getInstance();	
		
		List<FilesToIndexStateHolderJSon> holderList = new ArrayList<FilesToIndexStateHolderJSon>();
		
		String logFile = configuration.getDefaultIndexLogFile1();
		
		// Get file to read default log file from deployed.  
		URL url = Thread.currentThread().getContextClassLoader().getResource(logFile);	
		
		if(url==null){
			log.info("No default log file present: "+logFile);
			return null;
		}
		
		
		try{
			
			// Creates a remote data collection and four field extracts for it; each regex captures
			// the run of digits, dots and minus signs following its label, for example "CPU:42.5"
			// gives "42.5". Any failure here is printed and the method carries on.
			UserNodeCreateDataCollectionResponseJson createDataCollectionResponse =
				UserNodeServiceClient.createDataCollection("Sample Data Collection",orgJson.getId());
			
			String dataCollectionId = createDataCollectionResponse.getDataCollectionId();
			
			
			UserNodeServiceClient.addFieldExtract(null,"cos","cos:([0-9.-]*)",dataCollectionId,orgJson.getId());
			UserNodeServiceClient.addFieldExtract(null,"sin","sin:([0-9.-]*)",dataCollectionId,orgJson.getId());
			UserNodeServiceClient.addFieldExtract(null,"CPU","CPU:([0-9.-]*)",dataCollectionId,orgJson.getId());
			UserNodeServiceClient.addFieldExtract(null,"MEMORY","MEMORY:([0-9.-]*)",dataCollectionId,orgJson.getId());
		}catch(Exception e){
			e.printStackTrace();
		}
		FilesToIndexStateHolderJSon stateHolderJson =getHolderJsonForFile(url,false,"dd/MMM/yyyy:HH:mm:ss");

        holderList.add(stateHolderJson);
        
		logFile = configuration.getDefaultIndexLogFile2();
		
		// Get file to read default log file from deployed.  
		url = Thread.currentThread().getContextClassLoader().getResource(logFile);	
		
		if(url==null){
			log.info("No default log file present: "+logFile);
			return null;
		}
		
		FilesToIndexStateHolderJSon stateHolderJson2 = getHolderJsonForFile(url, false, "yyyy-MM-dd HH:mm:ss SSS");
		holderList.add(stateHolderJson2);
		
		
		List<SearchIndexTask>addFileToIndexingQueueTask = searchIndexManager.getSendFilesToIndexingQueueTask(holderList,orgJson);
		
				
		// Both holders are selected, so getSendFilesToIndexingQueueTask returns one task per
		// holder in the same order, which is what makes position index pair each task with its
		// holder.
		int index=0;
		Iterator iterator = addFileToIndexingQueueTask.iterator();
		while(iterator.hasNext()){
			SendFileToIndexingQueueTask searchIndexTask = (SendFileToIndexingQueueTask)iterator.next();
			
            searchIndexTask.setFilePath(holderList.get(index).getFileName());
            ++index;
		}
		
		
		
        log.debug("Adding indexing task "+addFileToIndexingQueueTask+" to queue");
        try {
			searchIndexManager.queueIndexingTask(addFileToIndexingQueueTask);
		}catch (SearchIndexTaskException e1) {
			e1.printStackTrace();
		}
			
		return addFileToIndexingQueueTask;
		
		
	}
	
	/**
	 * Same flow as the organization overload, but first makes sure the "defaultOrganization"
	 * organization exists and creates no remote data collection or field extracts. Its second file
	 * uses a start pattern without milliseconds.
	 */
	public List<SearchIndexTask> createDefaultSearchIndex(){
		SearchIndexManager searchIndexManager = SearchIndexManager.getSearchIndexManager();
		Configuration configuration = Configuration.getInstance();	
		
		List<FilesToIndexStateHolderJSon> holderList = new ArrayList<FilesToIndexStateHolderJSon>();
		
		String logFile = configuration.getDefaultIndexLogFile1();
		
		// Get file to read default log file from deployed.  
		URL url = Thread.currentThread().getContextClassLoader().getResource(logFile);	
		
		if(url==null){
			log.info("No default log file present: "+logFile);
			return null;
		}
		
		FilesToIndexStateHolderJSon stateHolderJson =getHolderJsonForFile(url,false,"dd/MMM/yyyy:HH:mm:ss");

        holderList.add(stateHolderJson);
        
		logFile = configuration.getDefaultIndexLogFile2();
		
		// Get file to read default log file from deployed.  
		url = Thread.currentThread().getContextClassLoader().getResource(logFile);	
		
		if(url==null){
			log.info("No default log file present: "+logFile);
			return null;
		}
		
		FilesToIndexStateHolderJSon stateHolderJson2 = getHolderJsonForFile(url, false, "yyyy-MM-dd HH:mm:ss");
		holderList.add(stateHolderJson2);
		
		
		UserManager userManager = UserManager.getInstance();
		Organization organization = userManager.getOrganization("defaultOrganization");
		
		//If the default organisation does not exist create it...
		if(organization==null){
			log.info("Creating default organization");
			organization = userManager.createNewOrganization("defaultOrganization","Default Organization", false);
		}
		
		OrganizationJson orgJson = 
			UserNodeServiceManager.getInstance().convertOrganizationJson(organization);
		
		List<SearchIndexTask>addFileToIndexingQueueTask = searchIndexManager.getSendFilesToIndexingQueueTask(holderList,orgJson);
		
				
		int index=0;
		Iterator iterator = addFileToIndexingQueueTask.iterator();
		while(iterator.hasNext()){
			SendFileToIndexingQueueTask searchIndexTask = (SendFileToIndexingQueueTask)iterator.next();
			
            searchIndexTask.setFilePath(holderList.get(index).getFileName());
            ++index;
		}
		
		
		
        log.debug("Adding indexing task "+addFileToIndexingQueueTask+" to queue");
        try {
			searchIndexManager.queueIndexingTask(addFileToIndexingQueueTask);
		}catch (SearchIndexTaskException e1) {
			e1.printStackTrace();
		}
			
		return addFileToIndexingQueueTask;
		
		
	}

	/**
	 * Strips the URL scheme from a file: URL to get a path. With a "\\" separator six characters
	 * are dropped, for example "file:/C:/logs/a.log" gives "C:/logs/a.log"; otherwise five, so
	 * "file:/opt/a.log" gives "/opt/a.log". Every holder built here is selected and named "Sample
	 * Data Collection".
	 */
	public FilesToIndexStateHolderJSon getHolderJsonForFile(URL url,boolean newDataCollection,String startPattern) {

		FilesToIndexStateHolderJSon holder = new FilesToIndexStateHolderJSon();
	    if(IndexUtil.getPathSeperator().equals("\\")){
	    	holder.setFileName(url.toString().substring(6));
	    }else{
	    	holder.setFileName(url.toString().substring(5));
	    }
		
	    holder.setPattern(startPattern);
	    holder.setSelected(true);
	    holder.setNewDataCollection(newDataCollection);
	    holder.setDataCollectionName("Sample Data Collection");
	    return holder;
	}
	
	/**
	 * Cancels tasks without removing them; they leave the queue only through removeCompletedTasks
	 * once they are complete and eight seconds have passed.
	 */
	public void cancelAllExistingTasks(){
		Iterator iterator = searchIndexingTaskList.iterator();
		while(iterator.hasNext()){
			SearchIndexTask task = (SearchIndexTask) iterator.next();
			task.cancelTask();
		}
	}
	
}
