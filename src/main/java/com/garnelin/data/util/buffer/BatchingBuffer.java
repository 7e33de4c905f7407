/*
 * Collects items in a list and hands them out in batches once a count, a size total or an idle
 * time is reached. addDataToBuffer appends under the object lock and adds each item's size to a
 * running total. fetchDataBatchIfReady removes a leading slice, subtracts that slice's size and
 * records the fetch time that its next readiness check compares against.
 */
package com.garnelin.data.util.buffer;

import java.util.ArrayList;
import java.util.List;

public class BatchingBuffer {
	
	private long batchMemorySize = 0;
	
	private long totalAdditionsToBatch = 0;
	private long lastEmptyBatchFetchTime = 0;
	
	public long getBatchIdleTime() {
		return batchIdleTime;
	}

	public long getBatchMemorySize() {
		return this.batchMemorySize;
	}
	
	

	public void setBatchIdleTime(long batchIdleTime) {
		this.batchIdleTime = batchIdleTime;
	}

	/**
	 * Set only by a successful fetch; because it starts at 0, the idle condition holds on the
	 * first call, so a non-empty list is returned at once.
	 */
	private long lastNonEmptyBatchFetchTime = 0;
	
	public BatchingBuffer( long batchIdleTime) {
		
		this.batchIdleTime = batchIdleTime;
		
	}

	private long batchIdleTime = 5000;

	private List<BatchableData> dataList = new ArrayList<BatchableData>();

	long lastModificationTime;

	public List<BatchableData> getDataList() {
		return dataList;
	}

	public void setDataList(List<BatchableData> dataList) {
		this.dataList = dataList;
	}

	public long getLastModificationTime() {
		return lastModificationTime;
	}

	public void setLastModificationTime(long lastModificationTime) {
		this.lastModificationTime = lastModificationTime;
	}

	public synchronized void addDataToBuffer(BatchableData data) {
		
		if(data != null )
		{
			this.batchMemorySize += data.getMemorySize() ;
		}
		lastModificationTime = System.currentTimeMillis();
		dataList.add(data);
		totalAdditionsToBatch++;
	}

	public long getTotalAdditionsToBatch() {
		return totalAdditionsToBatch;
	}

	public void setTotalAdditionsToBatch(long totalAdditionsToBatch) {
		this.totalAdditionsToBatch = totalAdditionsToBatch;
	}

	/**
	 * Ready when the list holds at least batchSize items, when more than batchIdleTime ms have
	 * passed since the last non-empty fetch, or when the size total reaches batchSizeNumChars;
	 * returns null when not ready or when the list is empty.
	 */
	public List<BatchableData> fetchDataBatchIfReady(int batchSize, long batchSizeNumChars) {

		int dataListSize = dataList.size();
	    if (dataListSize >= batchSize
	        || (System.currentTimeMillis() - this.lastNonEmptyBatchFetchTime > batchIdleTime)|| this.batchMemorySize >=  batchSizeNumChars ) {
	   
	      int listEndIndex = 0;
	      // E.g. with batchSize 100 and 250 queued, the first 100 are returned and 150 stay; with
	      // 30 queued and the size limit reached, all 30 are returned.
	      if (dataListSize >= batchSize) { 
	        // We will return a sublist of the entire list.
	        listEndIndex = batchSize;
	      } else {
	        // We will return the entire list
	        listEndIndex = dataListSize;
	      }
	   
	      if (listEndIndex > 0) {
	        ArrayList<BatchableData> newBatch;
	        synchronized (this) {
	          // subList is a view of the backing list, so the copy must be made before clear()
	          // removes those items from it.
	          List<BatchableData> subList = dataList.subList(0, listEndIndex);
	          newBatch = new ArrayList<>(subList);
	          long totalSize = 0;  
	          for(BatchableData batchableData : newBatch)
	          {
	        	  // null entries are accepted by addDataToBuffer and carry no size
	        	  if(batchableData != null)
	        	  {
	        		  totalSize += batchableData.getMemorySize();
	        	  }
	          }
	          
	           subList.clear();
	           this.batchMemorySize = this.batchMemorySize - totalSize;
	          
	          if(this.batchMemorySize < 0) 
	          {
	        	  this.batchMemorySize  = 0;
	          }
	          this.lastEmptyBatchFetchTime = 0;
	          this.lastNonEmptyBatchFetchTime  = System.currentTimeMillis();
	        }
	        return newBatch;
	      }
		  }
	    this.lastEmptyBatchFetchTime = System.currentTimeMillis();
	    return null;
	  }

	public long getLastEmptyBatchFetchTime() {
		return lastEmptyBatchFetchTime;
	}

	

	@Override
	public String toString() {
		return "BatchingBuffer [totalAdditionsToBatch=" + totalAdditionsToBatch + ", dataListSize=" + dataList.size() + "]";
	}
	
	
	
	
}
