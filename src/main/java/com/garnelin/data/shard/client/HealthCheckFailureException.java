/*
 * Checked exception carrying a message, declared by SearchEngine.performHealthCheckForSearchIndex.
 */
package com.garnelin.data.shard.client;

public class HealthCheckFailureException extends Exception {

  private static final long serialVersionUID = 1L;

  public HealthCheckFailureException(String message) {
    super(message);
  }

}
