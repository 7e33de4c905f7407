/*
 * Groups the search engine, index and shard used together for adding data, plus an entry count,
 * with value equality over the three references. hashCode sums the hashes of the non-null ones and
 * equals requires each pair to be both null or equal, so totalEntriesInIndex plays no part in
 * identity.
 */
package com.garnelin.data.shard.client;

/**
 * 
 * This class represents the components needed to add data to the search engine, which is a combination  
 * of search index and shard data
 * 
 *
 */
public class AddToSearchEngineInfo {

  public SearchEngine searchEngine;
  public SearchEngineIndex searchIndex;
  public Shard shard;
  public long totalEntriesInIndex = 0;
  
  
  @Override
  public int hashCode() {
    int hashCode = 0;
    if (searchEngine != null) {
      hashCode += searchEngine.hashCode();
    }
    if (searchIndex != null) {
      hashCode += searchIndex.hashCode();
    }
    if (shard != null) {
      hashCode += shard.hashCode();
    }
    return hashCode;
  }

  @Override
  public boolean equals(Object obj) {
    // Each later step keeps ret true only if the earlier steps matched, so a single mismatch makes
    // the result false.
    AddToSearchEngineInfo other = (AddToSearchEngineInfo)obj;
    boolean ret = false;
    if (this.searchEngine != null && other.searchEngine != null) {
      ret = this.searchEngine.equals(other.searchEngine); 
    } else if (this.searchEngine == null && other.searchEngine == null) {
      ret = true;
    }
    if (this.searchIndex != null && other.searchIndex != null && ret == true) {
      ret = this.searchIndex.equals(other.searchIndex);
    } else if (this.searchIndex == null && other.searchIndex == null  && ret == true) {
      ret = true;
    } else {
      ret = false;
    }
    if (this.shard != null && other.shard != null && ret == true) {
      ret = this.shard.equals(other.shard);
    } else if (this.shard == null && other.shard == null && ret == true) {
      ret = true;
    } else {
      ret = false;
    }
    return ret;
  }

  


}
