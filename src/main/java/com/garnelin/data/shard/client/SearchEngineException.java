/*
 * Checked exception that carries only a message string.
 */
package com.garnelin.data.shard.client;

public class SearchEngineException extends Exception {
  
  private static final long serialVersionUID = 1L;

  public SearchEngineException(String message) {
    super(message);
  }
  
}
