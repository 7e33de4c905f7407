/*
 * Maintains the Lucene indexes behind the shards of a search index. Shard records are created,
 * loaded and deleted through the persistence manager under a namespace built as
 * nameSpace/shards_searchIndexId. One open IndexWriter per shard directory is kept in a shared
 * cache keyed by getIndexFileName. addDataToShard turns each DataEvent into a document and commits
 * once enough entries have built up or the shard is closed. commitWriterForShard, the idle-commit
 * loop in run and shutDown commit cached writers and save the shard record afterward, while the
 * delete paths drop and roll back the cached writer before removing the directory.
 */
package com.garnelin.data.shard.server;

import com.garnelin.data.engine.DeleteShardEntrySearchEngineQuery;
import com.garnelin.data.engine.ShardStats;
import com.garnelin.data.parser.ParsedDataField;
import com.garnelin.data.persistance.CustomNameSpaceProvider;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.persistance.StorableItem;
import com.garnelin.data.persistance.id.IdGenerator;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.shard.client.DataEvent;
import com.garnelin.data.shard.server.healthCheck.HealthCheckResult;
import com.garnelin.data.shard.server.storable.Shard;
import com.garnelin.data.util.Configuration;
import com.garnelin.perf.PerformanceMonitor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.DoubleField;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Runnable so that run can serve as the background loop that commits writers left idle; the other
 * methods are called directly on the singleton.
 */
public class SearchEngineServerShardManager implements Runnable {

	/**
	 * Field name of the throwaway marker document written and removed by performShardHealthCheck.
	 */
	private static final String HEALTH_CHECK_FIELD = "HEALTH_CHECK_FIELD";

	static Logger log = Logger.getLogger(SearchEngineServerShardManager.class);

	/**
	 * Singleton created lazily by getInstance on the first call.
	 */
	private static SearchEngineServerShardManager searchEngineServerIndexManager;

	private PersistanceManager persistanceManager;

	/**
	 * Supplies the trailing part of every shard id built in getShardId.
	 */
	private IdGenerator idGenerator = TimeBasedIdGenerator.getInstance();

	/**
	 * Writer cache keyed by getIndexFileName(namespace, shardId, indexMainDisk). Request methods
	 * add and remove entries while run reads them from its own thread, so it is a
	 * ConcurrentHashMap.
	 */
	private Map<String, IndexWriterState> indexWriterCache = new ConcurrentHashMap<String, IndexWriterState>();

	/**
	 * Source of the index root, path separator, commit thresholds and RAM buffer size.
	 */
	private Configuration configuration = Configuration.getInstance();

	/**
	 * Package-private; other code reaches the manager through getInstance.
	 */
	SearchEngineServerShardManager() {
		this.persistanceManager = DiskPersistanceManager.getInstance();
	}

	public static SearchEngineServerShardManager getInstance() {

		if (searchEngineServerIndexManager == null) {
			searchEngineServerIndexManager = new SearchEngineServerShardManager();
		}

		return searchEngineServerIndexManager;
	}
	
	/**
	 * Loads every persisted shard of the index and casts each one to Shard. Returns null both when
	 * there are none and when loading throws, so callers cannot tell the two apart.
	 */
	public Shard[] getShards(String nameSpace,String searchIndexId){
		
		CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(nameSpace,searchIndexId);
		try {
			StorableItem[] items = persistanceManager.getAllItems(Shard.PERSISTANCE_TYPE, shardNameSpaceProvider);
			if(items!=null && items.length>0){
				Shard[] allItems = new Shard[items.length];
				for (int i = 0; i < items.length; i++) {
					allItems[i] = (Shard)items[i];
				}
				return allItems;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Each id is loaded first because the shard's indexMainDisk is needed to locate its directory.
	 * Ids whose record cannot be loaded are skipped. For the rest, the record is deleted before
	 * the directory.
	 */
	public void deleteAllShardsForIndex(String nameSpace,String searchIndexId)throws Exception {
		
		log.debug("deleting searchEngineIndex: "+searchIndexId);
		
		CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(nameSpace,searchIndexId);

		String[] shardIds = persistanceManager.getAllItemsIds(Shard.PERSISTANCE_TYPE, shardNameSpaceProvider);

		if(shardIds!=null){

			for (int i = 0; i < shardIds.length; i++) {
				Shard shard = getShard(shardIds[i],searchIndexId,nameSpace);
				if(shard!=null){
					persistanceManager.deleteItem(shardIds[i], Shard.PERSISTANCE_TYPE, shardNameSpaceProvider);
					deleteShardIndex(shard.getIndexMainDisk(),shardIds[i],nameSpace);
				}
			}
		}
	}
	
	/**
	 * The caller passes indexMainDisk because the shard record is deleted before the directory is
	 * removed and can no longer be read.
	 */
	public void deleteShard(String indexMainDisk,String nameSpace,String searchIndexId,String shardId)throws Exception{
		
		log.info("deleting shard: "+shardId);
		
		CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(nameSpace,searchIndexId);
		persistanceManager.deleteItem(shardId, Shard.PERSISTANCE_TYPE, shardNameSpaceProvider);
		deleteShardIndex(indexMainDisk,shardId,nameSpace);
	}
	
	/**
	 * Persists a new empty shard for the index and returns it. Returns null, with the stack trace
	 * printed, when listing or saving fails.
	 */
	public Shard createNewShard(String indexMainDisk,String nameSpace,String searchIndexId,long maxEntries,double averageDelta,int searchEngineNum){

		log.info("Creating new shard - NameSpace:"+nameSpace+" SearchIndexId:"+searchIndexId+" MaxEntries:"+maxEntries+" indexMainDisk:"+indexMainDisk);

		CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(nameSpace, searchIndexId);
		try{
			StorableItem[] shardItems = persistanceManager.getAllItems(Shard.PERSISTANCE_TYPE, shardNameSpaceProvider);
			int numShards = 0;
			if(shardItems!=null){
				numShards = shardItems.length;
			}
			// Example: searchIndexId "idx", two existing shards and searchEngineNum 1 give
			// "idx_2_1_" followed by the generator's next value. The count alone can repeat once
			// shards have been deleted.
			String shardId = getShardId(searchIndexId,numShards,searchEngineNum);
			log.info("New shard id: "+shardId);

			Shard shard = new Shard(shardId,-1,-1, 0, maxEntries,averageDelta,false);
			shard.setNameSpace(nameSpace);
			shard.setIndexMainDisk(indexMainDisk);


			persistanceManager.addItem(shard, shardNameSpaceProvider);
			
			return shard;

		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	


	/**
	 * Example: nameSpace "ns" and searchIndexId "idx" give the namespace "ns/shards_idx". Every
	 * shard lookup, save and delete in this class goes through this path.
	 */
	public CustomNameSpaceProvider getShardNameSpaceProvider(String nameSpace, String searchIndexId) {
		CustomNameSpaceProvider shardNameSpaceProvider = new CustomNameSpaceProvider(nameSpace+"/shards_"+searchIndexId);
		return shardNameSpaceProvider;
	}

	private String getShardId(String searchIndexId, int numShards,int searchEngineNum) {
		return searchIndexId+"_"+numShards+"_"+searchEngineNum+"_"+idGenerator.getNextId("shard");
	}
	
	/**
	 * Commits only when a writer for the shard is already cached and has pending changes.
	 * Otherwise it only logs.
	 */
	public void commitWriterForShard(String shardId,String searchIndexId,String namespace)throws Exception {
	
		IndexWriterState writerState = null;
		IndexWriter writer = null;

		Shard shard = getShard(shardId,searchIndexId,namespace);
		log.info("Commiting shard:"+shard);

		synchronized (shard) {
			CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(namespace,searchIndexId);
			String key = getIndexFileName(namespace,shardId,shard.getIndexMainDisk());

			writerState = this.indexWriterCache.get(key);
			if(writerState!=null && writerState.isModifiedSinceLastCommit()){
				writer = writerState.getIndexWriter();
				commitIndexWriter(writerState, writer);

				// The shard record is saved only after the writer commit returns; a failing commit
				// throws before updateItem is reached.
				persistanceManager.updateItem(shard,shardNameSpaceProvider );

				log.debug("Commiting writer: "+key);
				shard.setLastCommitTime(System.currentTimeMillis());
			}else{
				log.debug("Not modified since last commit, not commiting writer: "+key);
			}
		}
	}

	/**
	 * Adds a batch of events to one shard under the shard's lock and returns the loaded shard, or
	 * null if its record no longer exists. Pending documents are committed in the finally block
	 * when the threshold is reached or the shard is closed.
	 */
	public Shard addDataToShard(String shardId,String searchIndexId,String namespace,String dataSourceId,List<DataEvent> logDataList)throws Exception{
		
		// Read once per call and compared in the finally block against the writer's running count
		// of uncommitted documents.
		long entriesCommitIndexWriter = this.configuration.getEntriesCommitIndexWriter();
		
		try{
			PerformanceMonitor.startTime("SearchEngineServerShardManager.addDataToShard");
			boolean lastFromDataSource = false;
			long start = System.currentTimeMillis();
			log.debug("Adding data to shard :"+shardId+" nameSpace:"+namespace);

			CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(namespace,searchIndexId);
		
			Shard shard = getShard(shardId,searchIndexId,namespace);
			
			// A missing record is treated as a deleted shard: the batch is dropped and null is
			// returned without opening a writer.
			if(shard==null){
				log.info("Shard " + shardId + " deleted.");
				return null;
			}

			if(shard!=null){
				synchronized (shard) {

					IndexWriterState writerState = null;
					IndexWriter writer = null;

					try{
						// Opens and caches a writer on the first write to this shard; later
						// batches reuse the cached one.
						writerState = getIndexWriterState(shardId,
								namespace, shardNameSpaceProvider, shard);

						writer = writerState.getIndexWriter();

						Iterator iterator = logDataList.iterator();
						while(iterator.hasNext()){
							DataEvent logData = (DataEvent)iterator.next();

							Document doc = new Document();
							// This method will add all required fields to doc. They will be
							// reused
							setDocumentFieldsForReuse(doc);

							// Events with null content are skipped before any field is filled, so
							// they change no counter and no shard state.
							if(logData.getContent()==null){
								log.warn("LogData.content is null, skipping entry");
								continue;
							}

							// The data entry id number is written into the "date" field, and the
							// same value is passed to the shard state updates further down.
							setDocumentValues(doc, shardId, logData.getDataEntryIdNumber(), logData.getContent(),
									dataSourceId,logData.getDataSourceLineNumber(),logData.getDataLineNumber());

							addTapeInfoToDoc(logData, doc);

							// Custom fields are added after the fixed ones, each under a "cf_"
							// prefix as a double.
							addFieldsToDocument(doc, logData.getDataFields(), logData.getContent());

							try{
								writer.addDocument(doc);
							}catch(Exception e){
								log.error("Error adding :"+logData);
								// Rethrowing stops the rest of the batch. The finally block below
								// can still commit the documents added before the failure.
								throw e;
							}

							// The count drives the threshold commit in the finally block. The flag
							// is what commitIndexWriter and the idle loop check.
							writerState.setModificationsSinceLastCommit(writerState.getModificationsSinceLastCommit()+1);
							writerState.setModifiedSinceLastCommit(true);

							long logDataTime = logData.getDataEntryIdNumber();
							shard.updateShardState(logDataTime);
							shard.updateShardStateTapeInfo(logData.getTapeTimeInterval(),logData.getTapeEntryNumber());
							
							shard.getShardChangeTracker().updateTimestampStats(logDataTime);


							if(logData.isLast()){
								lastFromDataSource = true;
							}

						}

						// The idle loop in run measures idleness from this time. It is not reached
						// when the batch throws.
						writerState.setLastModificationTime(System.currentTimeMillis());
					}finally{
						if(writer!=null){

							// A closed shard is committed after every batch whatever the count.
							// Otherwise, with a threshold of 1000, a count of 400 leaves the
							// documents pending, and a count of 1000 commits them and resets the
							// count to 0.
							if(shard.isClosed()){
								log.info("Commit index writer after shard closed.");
								commitIndexWriter(writerState, writer);
								persistanceManager.updateItem(shard,shardNameSpaceProvider);

							}else if(writerState.getModificationsSinceLastCommit()>=entriesCommitIndexWriter){
								log.info("Commit after " + entriesCommitIndexWriter+ " entries.");
								commitIndexWriter(writerState, writer);
								persistanceManager.updateItem(shard,shardNameSpaceProvider);
							}
						}
					}
				}
			}

			long end = System.currentTimeMillis();
			log.debug("Time to add data: "+(end-start));

			return shard;
		}finally{
			PerformanceMonitor.endTime("SearchEngineServerShardManager.addDataToShard");
		}

	}

	/**
	 * Adds the fixed fields with zero or empty values. setDocumentValues and addTapeInfoToDoc
	 * later look them up by name and cast them, so names and field types here must match theirs.
	 */
	private void setDocumentFieldsForReuse(Document doc) {
		// Store dln (data line number)
		LongField dataLineNumberField = new LongField("dln",0,LongField.TYPE_STORED);
		doc.add(dataLineNumberField);

		// Store dsln (data source line number)
		LongField dataSourceLineNumberNumericField = new LongField("dsln",0,LongField.TYPE_STORED);
		doc.add(dataSourceLineNumberNumericField);

		// Store time as long.
		LongField dateNumericField = new LongField("date",0,LongField.TYPE_STORED);
		doc.add(dateNumericField);

		// Store content, so we can retrieve it.
		TextField contentField = new TextField("content","",TextField.Store.YES);
		doc.add(contentField);

		// Store Data Source Id
		StringField dataSourceIdField = new StringField("dsi","",StringField.Store.YES);
		doc.add(dataSourceIdField);

		LongField tapeEntryNumericField = new LongField("tapeEntry",0,LongField.TYPE_STORED);
		doc.add(tapeEntryNumericField);
		
		LongField tapeTimeNumericField = new LongField("tapeTime",0,LongField.TYPE_STORED);
		doc.add(tapeTimeNumericField);
	}

	/**
	 * Get-or-create for the cached writer. The new state holds the shard and its namespace
	 * provider so that run and shutDown can later save the shard without loading it again.
	 */
	private IndexWriterState getIndexWriterState(String shardId,
			String namespace, CustomNameSpaceProvider shardNameSpaceProvider,
			Shard shard) throws IOException {
		String key = getIndexFileName(namespace,shardId,shard.getIndexMainDisk());
		IndexWriterState writerState = this.indexWriterCache.get(key);
		if(writerState==null){
			writerState = new IndexWriterState();
			writerState.setIndexWriter(getIndexWriterForShard(shard,namespace));
			writerState.setShard(shard);
			writerState.setShardNameSpaceProvider(shardNameSpaceProvider);

			this.indexWriterCache.put(key, writerState);
		}
		return writerState;
	}

	/**
	 * Fills the tape fields added by setDocumentFieldsForReuse. "tapeEntry" is the field
	 * deleteShardEntries later queries by range.
	 */
	private void addTapeInfoToDoc(DataEvent logData, Document doc) {
		LongField tapeEntryField = (LongField)doc.getField("tapeEntry");
		tapeEntryField.setLongValue(logData.getTapeEntryNumber());
		
		LongField tapeTimeField = (LongField)doc.getField("tapeTime");
		tapeTimeField.setLongValue(logData.getTapeTimeInterval());
		
	}

	/**
	 * A FileNotFoundException from the persistence manager is logged and turned into null; any
	 * other exception reaches the caller.
	 */
	public Shard getShard(String shardId,String searchIndexId, String namespace) throws Exception {
		CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(namespace,searchIndexId);
		
		Shard shard = null;
		
		try {
			shard = (Shard) persistanceManager.getItem(shardId, Shard.PERSISTANCE_TYPE, shardNameSpaceProvider);
		} catch (FileNotFoundException e) {
			log.warn(e.getMessage());
		}
		return shard;
	}

	/**
	 * Each parsed field becomes a stored double. A value that does not parse is logged and stored
	 * as 0. A repeated name overwrites the earlier value: fields a="3.5" then a="x" leave cf_a at
	 * 0.
	 */
	private void addFieldsToDocument(Document doc, List<ParsedDataField> dataFields,String content ) {

		if(dataFields!=null){
			Iterator iterator = dataFields.iterator();
			while(iterator.hasNext()){
				ParsedDataField field = (ParsedDataField)iterator.next();
				String fieldName = "cf_"+field.getFieldName();
				double value = 0;

				try{
					value = Double.parseDouble(field.getFieldValue());
				}catch(Exception e){
					log.error(this.getClass().getName()+".addFieldsToDocument:"+e.getMessage()+"\ncontent:"+content);
				}

				DoubleField doubleField = (DoubleField) doc.getField(fieldName);

				if(doubleField==null){
					doubleField = new DoubleField(fieldName, value, Field.Store.YES);
					doc.add(doubleField);
				}else{
					doubleField.setDoubleValue(value);
				}

			}
		}

	}

	/**
	 * Does nothing when there are no pending changes. The counters are reset only after commit
	 * returns, so a failed commit leaves the flag set and a later commit tries again.
	 */
	public void commitIndexWriter(IndexWriterState writerState, IndexWriter writer) throws CorruptIndexException, IOException {

		if(writerState.isModifiedSinceLastCommit()){
			try{
				PerformanceMonitor.startTime("SearchEngineServerShardManager.commitIndexWriter");

				writer.commit();
				writerState.setModificationsSinceLastCommit(0);
				writerState.setModifiedSinceLastCommit(false);
			}finally{
				PerformanceMonitor.endTime("SearchEngineServerShardManager.commitIndexWriter");
			}
		}

	}

	/**
	 * Requires a document prepared by setDocumentFieldsForReuse, because each field is fetched by
	 * name and cast to its concrete type.
	 */
	private void setDocumentValues(Document doc, String shardId, long timeInMillis, String content,String dataSourceId,long dataSourceLineNumber, long dataLineNumber) {
		LongField dataLineNumberField = (LongField)doc.getField("dln");
		dataLineNumberField.setLongValue(dataLineNumber);

		LongField dataSourceLineNumberField = (LongField)doc.getField("dsln");
		dataSourceLineNumberField.setLongValue(dataSourceLineNumber);

		LongField timeNumberField = (LongField)doc.getField("date");
		timeNumberField.setLongValue(timeInMillis);

		TextField contentField = (TextField)doc.getField("content");
		contentField.setStringValue(content);

		StringField dataSourceIdField = (StringField)doc.getField("dsi");
		dataSourceIdField.setStringValue(dataSourceId);
	}


	/**
	 * Opens a writer on the shard's directory with the shared analyzer and the configured RAM
	 * buffer.
	 */
	private IndexWriter getIndexWriterForShard(Shard shard,String namespace) throws IOException {
		try{
			PerformanceMonitor.startTime("SearchEngineServerShardManager.getIndexWriterForShard");
			Directory dir = null;

			dir = getIndexDirectory(shard.getIndexMainDisk(),shard.getPersistanceId(),namespace);

			Analyzer analyzer = SearchEngineUtil.getAnalyzerInstance();

			IndexWriterConfig config = new IndexWriterConfig(Version.LATEST, analyzer);

			config.setRAMBufferSizeMB(this.configuration.getRamBufferSizeMB());

			// CREATE_OR_APPEND reopens an existing index in place and creates one only when the
			// directory holds none.
			config.setOpenMode(IndexWriterConfig.OpenMode.CREATE_OR_APPEND);


			IndexWriter writer = new IndexWriter(dir, config);

			return writer;
		}finally{
			PerformanceMonitor.endTime("SearchEngineServerShardManager.getIndexWriterForShard");
		}
	}

	/**
	 * Checks that the shard's index can be written by adding, committing, deleting and committing
	 * a marker document. Any exception is recorded in the result as an error with its message
	 * rather than thrown.
	 */
	public HealthCheckResult performShardHealthCheck(String shardId,String searchIndexId,String nameSpace){

		HealthCheckResult result = new HealthCheckResult();
		try{
			CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(nameSpace, searchIndexId);
			
			Shard shard = null;
			
			shard = getShard(shardId,searchIndexId,nameSpace);
			if(shard!=null){
				result.setShardExists(true);
			}

			synchronized (shard) {

				String key = getIndexFileName(nameSpace,shardId,shard.getIndexMainDisk());
				IndexWriterState writerState = this.indexWriterCache.get(key);
				IndexWriter writer = null;

				// Opens and caches a writer the same way getIndexWriterState does, so a later
				// addDataToShard reuses it.
				if(writerState==null){
					writerState = new IndexWriterState();
					writer = getIndexWriterForShard(shard,nameSpace);
					writerState.setIndexWriter(writer);
					writerState.setShard(shard);
					writerState.setShardNameSpaceProvider(shardNameSpaceProvider);

					this.indexWriterCache.put(key, writerState);
				}else{
					writer = writerState.getIndexWriter();
				}

				// Write and delete a marker document to verify the index is writable
				Document doc = new Document();

				StringField dataLineNumberField = new StringField(HEALTH_CHECK_FIELD,"1",StringField.Store.YES);
				doc.add(dataLineNumberField);

				writer.addDocument(doc);
				writer.commit();

				Term delDocTerm = new Term(HEALTH_CHECK_FIELD, "1");

				// Deleting by the same term removes the marker, and the second commit makes the
				// deletion durable, so the check adds no lasting documents.
				writer.deleteDocuments(delDocTerm);
				writer.commit();
			}
		}catch (IOException e) {
			result.setError(true);
			result.setMessage(e.getMessage());
		}catch(Exception e){
			result.setError(true);
			result.setMessage(e.getMessage());
		}

		return result;
	}

	/**
	 * Opens the shard directory on the file system at the path from getIndexPath.
	 */
	private Directory getIndexDirectory(String indexMainDisk,String shardId, String namespace) throws IOException {
		String indexPath = getIndexPath(indexMainDisk,shardId,namespace);
		return FSDirectory.open(new File(indexPath));
	}

	/**
	 * No separator is placed between indexMainDisk and namespace. Example: root "/data/idx",
	 * separator "/", disk "disk1", namespace "ns" and shard "s1" give "/data/idx/disk1ns/s1".
	 */
	public String getIndexPath(String indexMainDisk,String shardId, String namespace) {
		String pathSeperator = configuration.getPathSeperator();
		String indexPath = configuration.getIndexPath()+pathSeperator+indexMainDisk+namespace+pathSeperator+shardId;
		return indexPath;
	}


	/**
	 * The cached writer is removed and rolled back before the directory is deleted. Lucene's
	 * rollback discards uncommitted changes and closes the writer, which releases its hold on the
	 * files.
	 */
	public void deleteShardIndex(String indexMainDisk,String shardId, String namespace) throws CorruptIndexException, IOException {
		String indexPath = getIndexPath(indexMainDisk,shardId,namespace);
		IndexWriterState writerState = this.indexWriterCache.remove(getIndexFileName(namespace,shardId,indexMainDisk));
		if(writerState!=null && writerState.getIndexWriter()!=null){
			writerState.getIndexWriter().rollback();
		}
		log.info("Deleting shard: "+indexPath);
		FileUtils.deleteDirectory(new File(indexPath));
	}

	@Override
	public void run() {
		if(this.configuration.isEnableAutoCommitIndexWriterThread()){
			log.info("Started thread to commit idle index writers");

			long idleTimeBeforeCommitIndexWriter = this.configuration.getIdleTimeBeforeCommitIndexWriter();

			while(true){

				try {
					// An interrupt is printed and the loop carries on with the next pass.
					Thread.currentThread().sleep(60000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Set<String> keys = this.indexWriterCache.keySet();
				// Iterate over a copy so the cache may change meanwhile
				Set<String> keySet = new HashSet<String>(keys);
				Iterator iterator = keySet.iterator();
				while(iterator.hasNext()){
					String key = (String)iterator.next();

					IndexWriterState indexWriterState = this.indexWriterCache.get(key);
					// The flag and time are read before the shard lock is taken, so a writer
					// already committed elsewhere in the meantime reaches commitIndexWriter, which
					// then does nothing.
					if(indexWriterState!=null && indexWriterState.isModifiedSinceLastCommit()){
						long lastModificationTime = indexWriterState.getLastModificationTime();
						long idleInterval = System.currentTimeMillis() - lastModificationTime;

						if(idleInterval>=idleTimeBeforeCommitIndexWriter){

							try {
								// The lock is on the Shard object held in the cached state, and
								// the shard is saved after its writer is committed.
								synchronized(indexWriterState.getShard()){
									commitIndexWriter(indexWriterState, indexWriterState.getIndexWriter());
									persistanceManager.updateItem(indexWriterState.getShard(), indexWriterState.getShardNameSpaceProvider());
								}

								log.info("Commit after idle interval :"+idleTimeBeforeCommitIndexWriter+" for :"+key);
							} catch (CorruptIndexException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		
		log.info("Commit index writers thread is not enabled.");
	}

	/**
	 * Removes entries whose tapeEntry lies in [start, end). The whole shard is deleted when the
	 * range covers it. Example: with min 10 and max 50, start 0 and end 51 drop the whole shard,
	 * while end 50 runs a range delete that keeps entry 50, since the end bound is exclusive.
	 */
	public void deleteShardEntries(DeleteShardEntrySearchEngineQuery engineQuery, String searchIndexId,
			String shardId, String nameSpace) throws Exception {


		log.info("Deleting entries from shard:"+shardId+" deleteQuery:"+engineQuery);
		
		Shard shard = getShard(shardId, searchIndexId, nameSpace);
		
		if(shard!=null){
			// Whole shard lies inside the range: drop it entirely
			if(engineQuery.getStartTapeEntryNumber()<=shard.getTapeEntryNumberMin() &&
					engineQuery.getEndTapeEntryNumber()>shard.getTapeEntryNumberMax()){
				deleteShard(shard.getIndexMainDisk(),nameSpace,searchIndexId,shardId);
			}else{
				
				CustomNameSpaceProvider shardNameSpaceProvider = getShardNameSpaceProvider(nameSpace,searchIndexId);
				IndexWriterState indexWriterState = getIndexWriterState(shardId,nameSpace, shardNameSpaceProvider, shard);
				
				IndexWriter indexWriterForShard = null;
				try{
					indexWriterForShard = indexWriterState.getIndexWriter();
					// The final true/false pair makes the start bound inclusive and the end bound
					// exclusive.
					NumericRangeQuery<Long> tapeEntryNumRangeQuery = NumericRangeQuery.newLongRange("tapeEntry",engineQuery.getStartTapeEntryNumber(),engineQuery.getEndTapeEntryNumber(),true,false);
					
					Query query = new MatchAllDocsQuery();
					
					BooleanQuery deleteQuery = new BooleanQuery();
					deleteQuery.add(query,BooleanClause.Occur.MUST);
					deleteQuery.add(tapeEntryNumRangeQuery,BooleanClause.Occur.MUST);
					
					log.info("Deleting entries using query:"+deleteQuery);
					
					indexWriterForShard.deleteDocuments(deleteQuery);
				}finally{
					if(indexWriterForShard!=null){
						indexWriterForShard.commit();
					}
				}
			}
		}
	}

	/**
	 * Copies the stats onto the given shard object and raises its version by one. Nothing is
	 * persisted here. A null shard is only logged.
	 */
	public void updateShardStats(Shard shard, ShardStats stats)throws Exception{
		
		log.info("Updating shard stats for shard:"+(shard!=null ? shard.getPersistanceId() : null));
		if(shard!=null){
			shard.setEntries(stats.getEntries());
			shard.setStartNum(stats.getStartNum());
			shard.setEndNum(stats.getEndNum());
			shard.setTapeEntryNumberMax(stats.getTapeEntryNumberMax());
			shard.setTapeEntryNumberMin(stats.getTapeEntryNumberMin());
			shard.setTapeTimeIntervalMax(stats.getTapeTimeIntervalMax());
			shard.setTapeTimeIntervalMin(stats.getTapeTimeIntervalMin());
			
			
			shard.setVersion(shard.getVersion()+1);
		}
	}
	
	/**
	 * Cache key: the same suffix as getIndexPath without the index root, for example
	 * "/disk1ns/s1". Creation and removal must pass the same three values, or deleteShardIndex
	 * will miss the cached writer.
	 */
	public String getIndexFileName(String nameSpace,String shardId,String indexMainDisk){
		String pathSeperator = configuration.getPathSeperator();
		return pathSeperator+indexMainDisk+nameSpace+pathSeperator+shardId;
	}
	
	/**
	 * Returns the live cache, so changes made through it affect this manager.
	 */
	public Map<String, IndexWriterState> getIndexWriterCache(){
		return this.indexWriterCache;
	}
	
	/**
	 * Commits every cached writer that has pending changes and saves each cached shard either way.
	 * Writers are left open. A failure on one key is printed and the loop moves on to the next.
	 * The live key set can be iterated while other threads change the map because
	 * ConcurrentHashMap iterators do not throw ConcurrentModificationException.
	 */
	public void shutDown(){
		Set<String> keySet = this.indexWriterCache.keySet();
		log.info("Commiting IndexWriters and saving ShardObjects before shutdown, numWriters:"+keySet.size());
		Iterator iterator = keySet.iterator();
		while(iterator.hasNext()){
			String key = (String)iterator.next();
			log.info("Commiting:"+key);
			IndexWriterState indexWriterState = this.indexWriterCache.get(key);
			try {
				if(indexWriterState!=null){
					commitIndexWriter(indexWriterState, indexWriterState.getIndexWriter());
					persistanceManager.updateItem(indexWriterState.getShard(), indexWriterState.getShardNameSpaceProvider());
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
