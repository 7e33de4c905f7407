/*
 * Registry that creates named buffers, each a BatchingBufferWithSensor, and looks them up by name
 * in a HashMap.
 */
package com.garnelin.data.util.buffer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class BatchingBufferManager {

	private Map<String,BatchingBuffer> bufferNameToBufferMap = new HashMap<String,BatchingBuffer>();
	
	public BatchingBufferManager()
	{}

	public BatchingBuffer createDataBuffer(String bufferName, long batchIdleTime) {
		
		// Creating a buffer under an existing name replaces the earlier buffer in the map.
		BatchingBuffer dataJsonBuffer = new BatchingBufferWithSensor(bufferName,batchIdleTime);
		bufferNameToBufferMap.put(bufferName, dataJsonBuffer);
		return dataJsonBuffer;
	}
	
	public BatchingBuffer getDataBuffer(String bufferName)
	{
		// Null when no buffer was created under that name.
		BatchingBuffer dataJsonBuffer = bufferNameToBufferMap.get(bufferName);
		return dataJsonBuffer;
	}
	
	public Collection<String> getBufferNames() {
		return bufferNameToBufferMap.keySet();
	}

	@Override
	public String toString() {
		return "BatchingBufferManager [bufferNameToBufferMap=" + bufferNameToBufferMap + "]";
	}
	
	
}
