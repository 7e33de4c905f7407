/*
 * Buffers DataJson records per listener and data collection in named BatchingBuffers held by one
 * BatchingBufferManager, then drains ready batches and posts them to the hub relay service.
 * Callers either add data with addDataToBuffer, which creates a missing buffer with the default
 * 5000 ms idle time, or create the buffer first with initializeBuffer to choose another idle time.
 * processBatchIfReady asks the buffer for a ready batch and sends it with
 * DataHubClient.sendDataToHub over the shared HTTP client. Each buffer is keyed by the listener
 * name and collection name joined with "___", and one shared instance is exposed through
 * getInstance.
 */
package com.garnelin.data.hub.datalistener;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.buffer.BatchableData;
import com.garnelin.data.util.buffer.BatchingBuffer;
import com.garnelin.data.util.buffer.BatchingBufferManager;
import com.garnelin.perf.PerformanceMonitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class ProcessedDataManager {
	/**
	 * The single instance, built eagerly with a 5000 ms batch idle time that applies to buffers
	 * created on demand in addDataToBuffer.
	 */
	private static ProcessedDataManager processDataManager = new ProcessedDataManager(5000);
	private Configuration configuration = Configuration.getInstance();
	private BatchingBufferManager bufferManager = new BatchingBufferManager();
	private long batchIdleTime;
	/**
	 * Taken from HttpClientConnectionManager at construction and reused for every send in
	 * processBatchIfReady.
	 */
	private CloseableHttpClient httpClient;
	static Logger log = Logger.getLogger(ProcessedDataManager.class);
	
	public static ProcessedDataManager getInstance() {
		return processDataManager;
	}
	
	private ProcessedDataManager(long batchIdleTime) {
		this.batchIdleTime = batchIdleTime;
		this.httpClient = HttpClientConnectionManager.dataHubClient;
	}
	
	/**
	 * Appends every entry to the pair's buffer and returns the buffer's estimated memory size read
	 * after the additions, so callers can watch the buffer grow.
	 */
	public long addDataToBuffer(String listenerName, String dataCollectionName, List<DataJson> data) {
		String bufferName = getBufferName(listenerName, dataCollectionName);
		BatchingBuffer dataBuffer = bufferManager.getDataBuffer(bufferName);
		boolean dataBufferInitialized=false;
		long estimatedMemoryUsedByBuffer=0;
		// A missing buffer is created under this instance's lock with the default idle time; a
		// buffer made earlier through initializeBuffer keeps its own idle time.
		if (dataBuffer == null) {
			synchronized(this) {
				if (!dataBufferInitialized) {
					dataBuffer = bufferManager.createDataBuffer(bufferName, batchIdleTime);
					dataBufferInitialized=true;
				}
			}
		}
		
		// Very important to make sure second add of data waits till first one is complete
		synchronized (dataBuffer) {
			// Running addition count used as a fallback time: with 10 earlier additions, the
			// entries in this list count 11, 12, 13, so a third entry whose time is -1 gets 13.
			long dataAddedTillNow = dataBuffer.getTotalAdditionsToBatch();
			for(DataJson dataJson:data) {
				dataBuffer.addDataToBuffer(dataJson);
				dataAddedTillNow++;
				if (dataJson.getTimeInMillis() == -1) {
					dataJson.setTimeInMillis(dataAddedTillNow);
				}
			}
			// Read inside the buffer lock so the size reflects exactly the additions made above.
			estimatedMemoryUsedByBuffer = dataBuffer.getBatchMemorySize();
		}
		return estimatedMemoryUsedByBuffer;
	}
	
	/**
	 * Creates the buffer with the given idle time only if none exists yet; an existing buffer's
	 * idle time is left unchanged here.
	 */
	public void initializeBuffer(String listenerName, String dataCollectionName, long batchIdleTime) {
		String bufferName = getBufferName(listenerName, dataCollectionName);
		log.info("Initializing buffer:" + bufferName + " batchIdleTime:" + batchIdleTime);
		BatchingBuffer dataBuffer = bufferManager.getDataBuffer(bufferName);
		if (dataBuffer == null) {
			bufferManager.createDataBuffer(bufferName, batchIdleTime);
		}
	}
	
	private String getBufferName(String listenerName, String dataCollectionName) {
		// For example listener "listenerA" and collection "logs" give the buffer name
		// "listenerA___logs".
		return listenerName + "___" + dataCollectionName;
	}

	/**
	 * Returns null when no buffer exists for the pair; otherwise the buffer decides from the size
	 * and character limits whether a batch is ready.
	 */
	public List<BatchableData> getDataBatchIfReady(String listenerName, String dataCollectionName, int batchSize, long batchSizeNumChars) {
		String bufferName = getBufferName(listenerName, dataCollectionName);
		BatchingBuffer dataBuffer = bufferManager.getDataBuffer(bufferName);
		if (dataBuffer != null) {
			return dataBuffer.fetchDataBatchIfReady(batchSize, batchSizeNumChars);
		}
		return null;
	}
	
	public void outputBufferToLogs() {
		log.info("BufferManager:" + bufferManager);
	}

	public void setBatchIdleTimeForAllBatchingBuffers(long idleTime) {
		Collection<String> bufferNames = bufferManager.getBufferNames();
		for(String bufferName:bufferNames) {
			BatchingBuffer batchingBuffer = bufferManager.getDataBuffer(bufferName);
			batchingBuffer.setBatchIdleTime(idleTime);
		}
	}
	
	public long getLastEmptyBatchFetchCheckTime(String listenerName, String dataCollectionName) {
		String bufferName = getBufferName(listenerName, dataCollectionName);
		BatchingBuffer dataBuffer = bufferManager.getDataBuffer(bufferName);
		if (dataBuffer != null) {
			return dataBuffer.getLastEmptyBatchFetchTime();
		}
		// -1 signals that no buffer exists for this listener and collection.
		return -1;
	}

	/**
	 * Returns the number of entries taken from the buffer, or 0 when nothing was ready. Send
	 * errors are only logged, the count is still returned, and this method does not put the batch
	 * back.
	 */
	public int processBatchIfReady(String listenerName, String dataCollectionName, long batchSize, long batchSizeNumChars) { 
		 // The long batch size is narrowed to int with a cast.
		 List<BatchableData> batch = getDataBatchIfReady(listenerName, dataCollectionName, (int)batchSize, batchSizeNumChars);
		 if (batch != null && !batch.isEmpty()) {
			 log.debug("Sending batch with " + batch.size() + " entries");
			 String bufferName = getBufferName(listenerName, dataCollectionName);
			 BatchingBuffer buffer = bufferManager.getDataBuffer(bufferName);
			 PerformanceMonitor.startTime("ProcessedDataManager.processBatchIfReady");
			 try {
				AddDataJsonHubRequest request = null;
				AddDataJsonHubResponse response = null;
				List<DataJson> dataJsonList = new ArrayList<DataJson>();
				for(BatchableData batchableData:batch) {
					// Entries are cast to DataJson, the type addDataToBuffer stores; any other
					// type throws ClassCastException, which the catch below logs.
					DataJson dataJson = (DataJson)batchableData;
					dataJsonList.add(dataJson);
				}
				request = new AddDataJsonHubRequest();
				request.setDataList(dataJsonList);
				response = null;
				// Sends to the configured relay hub service with the default auth token, the
				// collection and listener names, the source tag "DATALISTENER", and the encryption
				// and gzip flags from Configuration.
				response = DataHubClient.sendDataToHub(request,configuration.getDataListenerRelayHubService(), 
														configuration.getDefaultAuthToken(), 
														dataCollectionName, listenerName, httpClient, "DATALISTENER", configuration.isEncryptHubData(), configuration.isGzipHubData());
			} catch (Exception e) {
				log.error(e.getMessage(),e);
			} finally {
				PerformanceMonitor.endTime("ProcessedDataManager.processBatchIfReady");
			}
			return batch.size();
		 }
		 return 0;
	}

}
