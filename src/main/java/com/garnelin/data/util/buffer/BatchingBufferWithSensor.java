/*
 * Adds rate measurement to BatchingBuffer: each added item is counted on an input sensor and each
 * returned batch's item count on an output sensor, while the base class does the buffering.
 */
package com.garnelin.data.util.buffer;

import com.garnelin.data.sensor.DataRateSensor;
import com.garnelin.data.sensor.DataRateSensorImpl;

import java.util.List;

import org.apache.log4j.Logger;

public class BatchingBufferWithSensor extends BatchingBuffer {
	private DataRateSensor dataInputSensor;

	private DataRateSensor dataOutputSensor;

	private long additionsToBatch = 0;

	static Logger log = Logger.getLogger(BatchingBufferWithSensor.class);

	public BatchingBufferWithSensor(String id, long batchIdleTime) {
		super(batchIdleTime);
		this.dataInputSensor = new DataRateSensorImpl(5000, id + "_input");
		this.dataOutputSensor = new DataRateSensorImpl(5000, id + "_output");
	}

	@Override
	public void addDataToBuffer(BatchableData data) {
		dataInputSensor.measure(1);

		super.addDataToBuffer(data);

		// Own counter, separate from the base class total; both sensors are logged once per 10000
		// additions.
		additionsToBatch++;
		if (additionsToBatch % 10000 == 0) {
			log.info(this.dataInputSensor.toString());
			log.info(this.dataOutputSensor.toString());
		}

	}

	@Override
	public List<BatchableData> fetchDataBatchIfReady(int batchSize, long batchSizeNumChars) {
		List<BatchableData> batch = super.fetchDataBatchIfReady(batchSize, batchSizeNumChars);
		// A null result means no batch, so nothing is measured.
		if (batch != null) {
			this.dataOutputSensor.measure(batch.size());
		}

		return batch;
	}
}
