/*
 * Parses data units one at a time from a DataSource and sends them to the search engine client
 * manager in batches. A batch is flushed when its entry count or character count reaches a
 * configured limit, or when the input ends. feedDataToSearchEngineIndex wraps the private parsing
 * loop with FEED_START and FEED_COMPLETE listener events, and each flush sends a
 * DOCUMENT_FEED_BATCH event. The DataToAdd passed in by the caller serves as the batch buffer and
 * is cleared after every flush. getInstance creates the single instance the first time it is
 * called.
 */
package com.garnelin.data.input;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.input.listener.DataFeedEventInfo;
import com.garnelin.data.input.listener.DataFeederListener;
import com.garnelin.data.parser.DataParser;
import com.garnelin.data.parser.ParsedDataUnit;
import com.garnelin.data.shard.client.DataEvent;
import com.garnelin.data.shard.client.DataToAdd;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.util.BufferedPushBackReader;
import com.garnelin.data.util.Configuration;

import java.io.Reader;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.index.IndexWriter;

/**
 * 
 * A class that has utilities to feed data to a search engine index. Data is
 * parsed from a data source and sent to the search engine in batches, limited
 * by entry count and content size.
 *
 */

public class   DataFeeder{

	static Logger log = Logger.getLogger(DataFeeder.class);
	private Configuration configuration = Configuration.getInstance();
	private SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();

	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static DataFeeder dataFeeder;
	
	private DataFeeder() {
	
	}


	/**
	 * Reads one unit ahead of the one being added, so that the current event can be flagged as
	 * last when the lookahead comes back null.
	 */
	private void addDataToSearchEngineIndex(DataSource dataSource, DataParser parser,
			DataFeederListener listener,long dataLineNumber,DataToAdd dataToAdd, SearchEngineProvider searchEngineProvider,List<FieldInfo> fieldInfos) throws Exception{

		// Both limits are read once per feed, so a configuration change made during a feed takes
		// effect only on the next one.
		int dataToSearchEngineBatchSize = this.configuration.getDataToSearchEngineBatchSize();
		int charsToSearchEngineBatchSizeLimit = this.configuration.getCharsToSearchEngineBatchSizeLimit();
		int totalContentChars = 0;
		int totalDataAdded =0;
	
		DataEvent logData = null;
		Reader reader = dataSource.getDataSourceReader();
	 	
		BufferedPushBackReader pushBackReader = new BufferedPushBackReader(reader);

		// If the first parse returns null, the loop never runs and no batch is sent, but the
		// reader is still closed in finally.
		ParsedDataUnit parsedDataUnit = parser.getParsedDataUnit(pushBackReader,fieldInfos);
		ParsedDataUnit nextParsedDataUnit = null;
		
		long startDateBatch = -1;
		long endDateBatch = -1;
		// This local shadows the field of the same name; both come from getInstance.
		SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();
		long dataSourceLineNumber = dataSource.getDataSourceStartLineNumber();
		
		try{
		while(parsedDataUnit!=null){
			logData = new DataEvent();
			logData.setContent(parsedDataUnit.getRawData());	
			logData.setDataFields(parsedDataUnit.getDataFields());
			logData.setDataEntryIdNumber(parsedDataUnit.getStartNumber());
			logData.setDataSourceLineNumber(dataSourceLineNumber);
		
				// The lookahead parse has to happen before the event is added, because the event's
				// last flag depends on its result.
				nextParsedDataUnit = parser.getParsedDataUnit(pushBackReader,fieldInfos);
			
			if(nextParsedDataUnit==null){
				logData.setLast(true);
			}	
			dataToAdd.addLogData(logData);
			
			totalDataAdded +=1;
			totalContentChars +=logData.getContent().length();
			// startDateBatch and endDateBatch hold the lowest and highest entry id numbers in the
			// current batch, and -1 means the batch is still empty. For ids 7, 3, 9 they end at 3
			// and 9.
			if(startDateBatch==-1||logData.getDataEntryIdNumber()<startDateBatch ){
				startDateBatch = logData.getDataEntryIdNumber();	
			}
			
			if(endDateBatch==-1||logData.getDataEntryIdNumber()>endDateBatch ){
				endDateBatch = logData.getDataEntryIdNumber();
			}	
			
			
			// With a batch size of 100 and a char limit of 50000, a run of 10-char entries flushes
			// at the 100th entry, while 20000-char entries flush at the third (60000 >= 50000).
			// The final unit always forces a flush, so no partial batch is left unsent.
			if(totalDataAdded >= dataToSearchEngineBatchSize ||
					totalContentChars>= charsToSearchEngineBatchSizeLimit||nextParsedDataUnit==null){
				
				long entriesInIndex =searchEngineClientManager.addDataToSearch(dataToAdd,searchEngineProvider,null);
				// Reports the count returned by the client manager, the batch's lowest and highest
				// entry ids as event start and end times, and its character total as bytes
				// processed.
				sendEventToListener(listener,"DOCUMENT_FEED_BATCH",parsedDataUnit,entriesInIndex,startDateBatch,endDateBatch,totalContentChars);
			
				// The list is reused for the next batch, so it has to be emptied, and the counters
				// and -1 sentinels reset, before more events are added.
				dataToAdd.getLogDataList().clear();
				totalContentChars = 0;
				totalDataAdded = 0;
				startDateBatch = -1;
				endDateBatch = -1;
			}
			parsedDataUnit = nextParsedDataUnit;
			// The source line number goes up by exactly one per parsed unit, starting at the
			// source's start line number, however many characters the unit held.
			dataSourceLineNumber++;
			dataLineNumber++;
		}
		
		}
		catch(Exception e){
			// The error is logged and rethrown, so the caller still sees the failure; finally
			// closes the reader either way.
			log.error(e.getMessage(),e);
			e.printStackTrace();
			throw e;
		}
		finally{
			if(pushBackReader!=null)
			pushBackReader.close();
		}
		
	}
	
	/**
	 * Does nothing when listener is null. The time in millis is always 0, and bytes processed is
	 * set only for a positive total, so the start and complete events, which pass -1, leave it
	 * unset.
	 */
	private void sendEventToListener(DataFeederListener listener,
			String eventType,ParsedDataUnit parsedDataUnit,long entriesInIndex,long startDateBatch,long endDateBatch,int totalContentBytes ) {
		
		long dataUnitDateMillis = 0;

		if (listener != null) {
			DataFeedEventInfo eventInfo = new DataFeedEventInfo();
			eventInfo.setEventType(eventType);
			eventInfo.setEntriesInIndex(entriesInIndex);
			eventInfo.setTimeInMillis(dataUnitDateMillis);
			eventInfo.setEventStartTime(startDateBatch);
			eventInfo.setEventEndTime(endDateBatch);
			if(totalContentBytes>0){
				eventInfo.setBytesProcessed(totalContentBytes);
			}
			listener.event(eventInfo);
		}
	}

	public void feedDataToSearchEngineIndex(	Data data,DataParser parser,boolean append,	
			DataFeederListener listener,DataToAdd dataToAdd, SearchEngineProvider provider,List<FieldInfo> fieldInfos) throws Exception{

		log.debug("Feed data to engine: " + data + " parser:" + parser);
		// Sent before any parsing happens, with -1 in every numeric field.
		sendEventToListener(listener,"FEED_START",null,-1,-1,-1,-1);
		IndexWriter writer = null;
		long start = System.currentTimeMillis();
			
	
		try{
			addDataToSearchEngineIndex(data.getDataSource(),parser,listener,data.getDataLineNumber(),dataToAdd,provider,fieldInfos);
			
			
			long end = System.currentTimeMillis();
			
			// Reached only if the loop returns normally; on an exception, no completion event is
			// sent and the exception propagates.
			sendEventToListener(listener,"FEED_COMPLETE",null,-1,-1,-1,-1);
			log.debug("Time to index data " + data +" " + (end-start) + " milliseconds");
		}
		catch(Exception e){
			log.error(e.getMessage(),e);
			e.printStackTrace();
			throw e;
		}
		finally{

			if(writer!=null)
			writer.close();
			
		}
	}
	
	/**
	 * Creates the instance lazily on the first call and returns that same instance on every later
	 * call.
	 */
	public static DataFeeder getInstance(){
		
		if(dataFeeder==null){
			dataFeeder = new DataFeeder();
		}
		return dataFeeder;
	}

}
