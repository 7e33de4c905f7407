/*
 * Subclasses HealthCheckResultShard without adding any fields or methods.
 */
package com.garnelin.data.shard.server.healthCheck;

import com.garnelin.data.shard.client.json.HealthCheckResultShard;

public class HealthCheckResult extends HealthCheckResultShard {

}
