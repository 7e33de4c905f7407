package com.garnelin.data.shard.server.task;

import com.garnelin.data.shard.client.json.DataCollectionHealthCheckResult;

/**
 * Event listener for events fired from HealthCheckTask.
 * 
 */
public interface HealthCheckTaskResultListener {
    /**
     * Receives the reporting task with its results, so one listener can tell several tasks apart.
     */
    public void healthCheckTaskResults(HealthCheckTask healthCheckTask,
            DataCollectionHealthCheckResult results);
}
