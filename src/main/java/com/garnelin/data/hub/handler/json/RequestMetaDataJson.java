package com.garnelin.data.hub.handler.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The meta data on a request
 */
public class RequestMetaDataJson  extends DataHubRequestJson implements  Serializable {
  
  
  /**
   * Release serialVersionUID
   */
  private static final long serialVersionUID = 1L;
  
  
  /**
   * The list of information for all the agents through which this request traveled
   */
  private List<AgentInfoJson> agentInfoTrail = new ArrayList<AgentInfoJson>();
  
  
  /**
   * The token needed to put the data into a hub
   */
  private String authToken;
  
  /**
   * The name of the data collection to add the data to
   */
  private String dataCollectionName;
  
  
  /**
   * The name of the data source that the data being sent came from
   */
  private String dataSourceName;
  
  
  /**
   * The type of the data source that the data being sent came from
   */
  private String dataSourceType;
  
  
  /**
   * The number of entries in log file at time of read by the data source
   */
  private long dataEntryCount;

  
  /**
   * The metadata to attach to the data the client wants to store
   */
  private Map<String, String> metaDataMap = new HashMap<String, String>();

  /**
   * Whether or not the data is gzipped (default = false)
   */
  private boolean gzipped;

  /**
   * Whether or not the data is encrypted (default = false)
   */
  private boolean encrypted;


  /**
   * Gets the list of information for all the agents through which this request traveled
   * @return the list of information for all the agents through which this request traveled
   */
  public List<AgentInfoJson> getAgentInfoTrail() {
    // The superclass is not Serializable, so on deserialization its no-argument constructor runs
    // and only this class's fields are restored. For the list to serialize, each AgentInfoJson
    // must be Serializable too.
    return agentInfoTrail;
  }
  
  /**
   * Sets the list of information for all the agents through which this request traveled
   * @param agent_info_trailIn the list of information for all the agents through which 
   * this request traveled
   */
    public void setAgentInfoTrail(List<AgentInfoJson> agent_info_trailIn) {
      // A null argument replaces the default empty list, after which getAgentInfoTrail returns
      // null.
      this.agentInfoTrail = agent_info_trailIn;
    }
    
    
    /**
     * Gets the token need to authenticate the data being sent
     * @return The token needed to put the data into a hub
     */
    public String getAuthToken() {
      // Null until set; this class does not validate it.
      return authToken;
    }
    
    /**
     * Sets the token need to authenticate the data being sent
     * @param auth_tokenIn the token needed to put the data into a hub
     */
    public void setAuthToken(String auth_tokenIn) {
        this.authToken = auth_tokenIn;
    }
    
    
    /**
     * Returns the name of the data collection the data should be saved under. This value is case sensitive
     * @return the name of the data collection where the data being sent belongs
     */
    public String getDataCollectionName() {
        // Case sensitive, so "Logs" and "logs" name two different collections.
        return dataCollectionName;
      }
    
    /**
     * Sets the name of the data collection the data should be saved under. This value is case sensitive
     * @param data_collection_nameIn the name of the data collection where the data being sent belongs
     */
      public void setDataCollectionName(String data_collection_nameIn) {
          // Stored as given; no case folding or trimming is applied.
          this.dataCollectionName = data_collection_nameIn;
      }
      
      
      /**
       * Gets Whether or not the data is gzipped
       * @return Whether or not the data is gzipped
       */
      public boolean isGzipped() {
        // Only a flag describing the data; this class never compresses or decompresses anything.
        // Defaults to false.
        return gzipped;
      }
      
      
      /**
       * Sets Whether or not the data is gzipped
       * @param gzippedIn Whether or not the data is gzipped
       */
      public void setGzipped(boolean gzippedIn) {
          this.gzipped = gzippedIn;
      }
      
      
      /**
       * Gets the metadata to attach to the data the client wants to store
       * @return The metadata to go with the data
       */
      public Map<String, String> getMetaDataMap() {
        // Returns the map itself. Keys are unique: putting a key again replaces its earlier value,
        // and the order of entries is not defined.
        return metaDataMap;
      }
      
      
      /**
       * Sets the metadata to attach to the data the client wants to store
       * @param meta_data_mapIn The metadata to go with the data
       */
        public void setMetaDataMap(Map<String, String> meta_data_mapIn) {
            // A null argument replaces the default empty map, after which getMetaDataMap returns
            // null.
            this.metaDataMap = meta_data_mapIn;
        }
        
        
        /**
         * Gets the number of entries in log file at time of read by the data source
         * @return the number of entries in the log file at time of read by the data source
         */
        public long getDataEntryCount() {
          // Counted when the data source read the file, so it can lag entries written after that
          // read. Defaults to 0.
          return dataEntryCount;
        }
        
        /**
         * Sets the number of entries in log file at time of read by the data source
         * @param data_entry_countIn the number of entries in log file at time of read by the data source
         */
          public void setDataEntryCount(long data_entry_countIn) {
              // Stored as given; negative values are not rejected.
              this.dataEntryCount = data_entry_countIn;
          }
          
          
          
          
          /**
           * Gets the name of the data source that the data being sent came from
           * @return the name of the data source that the data being sent came from
           */
          public String getDataSourceName() {
              // Null until set, as is the source type.
              return dataSourceName;
            }
          
          
          /**
           * Sets the name of the data source that the data being sent came from
           * @param data_source_nameIn the name of the data source that the data being sent came from
           */
            public void setDataSourceName(String data_source_nameIn) {
                this.dataSourceName = data_source_nameIn;
            }
            
            
            /**
             * Gets the the type of the data source the data being sent came from
             * @return the type of the data source that the data being sent came from 
             */
            public String getDataSourceType() {
              return dataSourceType;
            }
            
            
            /**
             * Sets the the type of the data source the data being sent came from
             * @param data_source_typeIn the type of the data source the data being sent came from
             */
              public void setDataSourceType(String data_source_typeIn) {
                  this.dataSourceType = data_source_typeIn;
              }
              
              
              /**
               * Gets whether the data given by this meta data is encrypted (default = false)
               * @return whether the data given by this meta data is encrypted
               */
              public boolean isEncrypted() {
                // Only a flag describing the data; this class neither encrypts nor decrypts.
                // Defaults to false.
                return encrypted;
              }
              
              
              /**
               * Sets whether the data given by this meta data is encrypted (default = false)
               * @param encryptedIn whether the data given by this meta data is encrypted
               */
                public void setEncrypted(boolean encryptedIn) {
                    // Independent of the gzipped flag; both may be true at once.
                    this.encrypted = encryptedIn;
                }
  
  
  
}
