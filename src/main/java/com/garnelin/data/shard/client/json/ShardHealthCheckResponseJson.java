/*
 * Wraps a single HealthCheckResult in a response extending SearchEngineResponseJson, and the
 * result stays null until set.
 */
package com.garnelin.data.shard.client.json;

import com.garnelin.data.shard.server.healthCheck.HealthCheckResult;

public class ShardHealthCheckResponseJson extends SearchEngineResponseJson {

    
    
    public HealthCheckResult getHealthCheckResult() {
        return healthCheckResult;
    }

    public void setHealthCheckResult(HealthCheckResult healthCheckResult) {
        this.healthCheckResult = healthCheckResult;
    }

    private HealthCheckResult healthCheckResult;




}
