package com.garnelin.data.shard.client.json;

/**
 * 
 * Search Engine requests such as getting search engine status and creating shard
 * will be created with this object. These requests do not return data from the shard 
 * such as search requests.
 *
 */
public class SearchEngineRequestJson {

}
