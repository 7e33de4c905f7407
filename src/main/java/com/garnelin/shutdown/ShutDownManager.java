/*
 * Process-wide singleton that stops the node's background services when the application goes down.
 * shutdown() first halts the search index task machinery and both change-notifier services. It
 * then stops the managers for each role that Configuration enables, closes the shared HTTP client
 * pool, and blocks for five seconds. The shutdownInProgress flag is only a marker that callers set
 * and read; shutdown() neither sets nor checks it.
 */
package com.garnelin.shutdown;

import com.garnelin.data.change.DataChangeNotificationHandlerManager;
import com.garnelin.data.change.DataChangeNotifierManager;
import com.garnelin.data.dashboard.GetDashboardChartDataRequestHandler;
import com.garnelin.data.engine.SearchEngineManager;
import com.garnelin.data.hub.datalistener.DataListener;
import com.garnelin.data.hub.datalistener.DataListenerManager;
import com.garnelin.data.hub.relay.DataHubRelayManager;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.injest.DataInjestManager;
import com.garnelin.data.parser.DataListenerIdleChecker;
import com.garnelin.data.shard.client.healthcheck.DataCollectionMaintenanceManager;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.shard.server.handler.SearchShardRequestHandler;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.email.EmailManager;

import java.util.List;

public class ShutDownManager
{
  /**
   * Taken when the singleton is built at class load, so the role flags read in shutdown() come
   * from this shared Configuration.
   */
  private Configuration         configuration = Configuration.getInstance();
  private static ShutDownManager shutDownManager = new ShutDownManager();
  private boolean                shutdownInProgress;
  
  private ShutDownManager()
  {
  }
  
  public static ShutDownManager getInstance()
  {
    return shutDownManager;
  }
  
  public boolean isShutdownInProgress()
  {
    return shutdownInProgress;
  }
  
  public void setShutdownInProgress(boolean shutdownInProgress)
  {
    this.shutdownInProgress = shutdownInProgress;
  }
  
  /**
   * Calling code such as the context listener sets the in-progress flag before calling this; a
   * second call runs the whole sequence again.
   */
  public void shutdown()
  {
    SearchIndexManager searchIndexManager = SearchIndexManager.getSearchIndexManager();
    // The thread that feeds tasks is stopped before pending tasks are cancelled and the pool is
    // stopped, so no new work is queued into a pool that is closing.
    searchIndexManager.stopAddTasksToPoolThread();
    searchIndexManager.cancelAllExistingTasks();
    searchIndexManager.stopIndexTaskPool();
    DataChangeNotificationHandlerManager.getInstance().stopDataChangeNotifierService();
    DataChangeNotifierManager.getInstance().stopDataChangeNotifierService();
    
    // The role blocks are independent ifs, so a node with several roles stops each of them in this
    // order.
    if (configuration.isDataInjestNode())
    {
      DataInjestManager diManager = DataInjestManager.getInstance();
      diManager.stopAllThreads();
      DataCollectionMaintenanceManager.getInstance().shutDown();
    }
    if (configuration.isDataHubRelayNode())
    {
      DataHubRelayManager dhrManager = DataHubRelayManager.getInstance();
      dhrManager.stopAllThreads();
    }
    if (configuration.isSearchEngineNode())
    {
      SearchEngineManager sem = SearchEngineManager.getSearchEngineManager();
      sem.shutDown();
      SearchEngineServerShardManager sessm = SearchEngineServerShardManager.getInstance();
      sessm.shutDown();
      
      SearchShardRequestHandler  searchShardHanderl = (SearchShardRequestHandler)SearchShardRequestHandler.getInstance();
      searchShardHanderl.shutDown();
    }
    if (configuration.isSearchApplicationNode())
    {
      GetDashboardChartDataRequestHandler instance = (GetDashboardChartDataRequestHandler)GetDashboardChartDataRequestHandler.getInstance();
      instance.shutDown();
      EmailManager.getInstance().shutdown();
    }
    // Matches startup, where data listeners run only on hub or relay nodes. The idle checker's
    // service stops first, then each listener it holds is stopped, then the listener manager shuts
    // down.
    if (configuration.isDataHubRelayNode() || configuration.isDataHubNode())
    {
      DataListenerIdleChecker instance = DataListenerIdleChecker.getInstance();
      instance.stopService();
      List<DataListener> listeners = instance.getListeners();
      for (DataListener dataListener : listeners)
      {
        dataListener.stopListener();
      }
      DataListenerManager.getInstance().shutdown();
    }
    
    // Runs for every role, after all role services have been stopped.
    HttpClientConnectionManager.shutdown();
    
    try
    {
      // Holds the caller for five seconds before returning. If interrupted, the stack trace is
      // printed and the method returns early.
      Thread.sleep(5000);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
  }
}
