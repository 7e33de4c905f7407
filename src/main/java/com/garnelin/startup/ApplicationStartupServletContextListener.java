/*
 * Boots and tears down this node as the servlet container starts and stops the web application. On
 * start it applies layered configuration and launches a background thread (run) that later reloads
 * log4j settings and initializes the HTTP client pool. It then applies the license on search
 * application nodes and starts the services for each role flag that is set, finally marking the
 * application context as initialized. If the ingest and relay flags are both true, startup stops
 * early. On stop, it marks shutdown as in progress and hands over to ShutDownManager.
 */
package com.garnelin.startup;

import com.garnelin.data.change.DataChangeNotificationHandlerManager;
import com.garnelin.data.change.DataChangeNotifierManager;
import com.garnelin.data.hub.DataHubUtil;
import com.garnelin.data.hub.datalistener.DataListener;
import com.garnelin.data.hub.datalistener.DataListenerManager;
import com.garnelin.data.hub.datalistener.ProcessedDataManager;
import com.garnelin.data.hub.relay.DataHubRelayManager;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.injest.DataInjestManager;
import com.garnelin.data.metadata.MetaDataInitializer;
import com.garnelin.data.parser.DataListenerIdleChecker;
import com.garnelin.data.processor.ProcessorManager;
import com.garnelin.data.shard.server.SearchEngineServerShardManager;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.LayeredConfigurationManager;
import com.garnelin.http.user.AccessRistrictionUtil;
import com.garnelin.http.user.UserNodeServiceManager;
import com.garnelin.shutdown.ShutDownManager;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;

public class ApplicationStartupServletContextListener implements ServletContextListener, Runnable
{
  Configuration configuration = Configuration.getInstance();
  static Logger log = Logger.getLogger(ApplicationStartupServletContextListener.class);

  public void contextDestroyed(ServletContextEvent arg0)
  {
    log.info("Cleaning up before shutdown.");
    
    ShutDownManager manager = ShutDownManager.getInstance();
    manager.setShutdownInProgress(true);
    manager.shutdown();
  }

  public void contextInitialized(ServletContextEvent arg0)
  {
    log.info("Initializing Configuration");
    log.info("Configuration Layers: " + configuration.getLayeredConfigurationFiles());
    // Runs before any role flag below is read, so the flags reflect the layered files.
    LayeredConfigurationManager.initializeLayeredConfiguration(configuration, configuration);
    
    // run() waits five seconds, so log reconfiguration and HTTP client initialization happen
    // alongside the role startups below, not before them.
    new Thread(this).start();
    
    if (configuration.isSearchApplicationNode())
    {
      // Only search application nodes load the license; on other nodes the managed, cloud and
      // enterprise flags keep whatever values the configuration already holds.
      initializeFromLicenseFile("license.properties", configuration);
    }
    
    if (configuration.isDataInjestNode() && configuration.isDataHubRelayNode())
    {
      log.error("Error configuration detected, dataInjestNode and dataHubRelayNode are both set to true");
      // The background thread and license loading have already run, but no role service starts and
      // the context is never marked initialized.
      return;
    }
    
    if (configuration.isDataHubNode())
    {
      log.info("Instance marked as DataHubNode");
      DataChangeNotificationHandlerManager.getInstance().startDataChangeNotifierService();
      DataHubUtil.initializeTapeStatesFromDisk();
    }
    
    if ((configuration.isSearchEngineNode() || configuration.isSearchApplicationNode()) && configuration.getThrottlePopulateResultsThread() > 0)
    {
      log.warn("############## Configuration to throttle populateResultsThread, this can slow down search. #############################");
    }
    
    if (configuration.isUserDataServiceNode())
    {
      log.info("Instance marked as UserNodeServiceNode");
      MetaDataInitializer init = new MetaDataInitializer();
      // Under test execution, only test plan data is loaded and search history is skipped.
      if (IndexUtil.testExecution)
      {
        init.initializePlanDataForTest();
      }
      else
      {
        init.initializePlanData();
        init.initializeSearchHistoryData();
      }
      
      UserNodeServiceManager userNodeServiceManager = UserNodeServiceManager.getInstance();
      // Only logs; when both conditions hold, both lines are written.
      if (!configuration.isSetupDefaultIndex() || userNodeServiceManager.defaultDataCollectionExists())
      {
        if (userNodeServiceManager.defaultDataCollectionExists())
        {
          log.info("Default index exists.");
        }
        if (!configuration.isSetupDefaultIndex())
        {
          log.info("Configuration.setupDefaultIndex is set to false");
        }
      }
      
      SearchIndexManager.getSearchIndexManager().startAddTasksToPoolThread();
      DataChangeNotifierManager.getInstance().startDataChangeNotifierService();
    }
    if (configuration.isDataInjestNode())
    {
      // Processors are initialized before the ingest threads start.
      ProcessorManager.getInstance().initialize();
      DataInjestManager manager = DataInjestManager.getInstance();
      manager.startDataInjestThreads();
    }
    if (configuration.isDataHubRelayNode())
    {
      log.info("Instance marked as DataHubRelayNode");
      DataHubUtil.initializeTapeStatesFromDisk();
      DataHubRelayManager dataHubRelayManager = DataHubRelayManager.getInstance();
      dataHubRelayManager.startDataRelayThreads();
    }
    if (configuration.isSearchEngineNode())
    {
      // The shard manager is Runnable and runs on its own thread, so this call does not block
      // startup.
      new Thread(SearchEngineServerShardManager.getInstance()).start();
    }
    // Listeners start only when the node is a hub or relay and syslog listeners are enabled.
    if ((configuration.isDataHubNode() || configuration.isDataHubRelayNode()) &&
        configuration.isStartSyslogListeners())
    {
      startConfiguredDataListeners();
    }
    
    if (configuration.isMaintenancePageOnStartup())
    {
      log.info("Turning on maintenance page");
      // A static flag, so it applies to the whole application.
      AccessRistrictionUtil.maintenanceOn = true;
    }
    
    // Reached only when the early return for conflicting flags was not taken.
    IndexUtil.setApplicationContextInitialized(true);
  }
  
  private void initializeFromLicenseFile(String fileName, Configuration configuration)
  {
    // Found through the context class loader. A null URL skips reading and leaves the properties
    // empty.
    URL url = Thread.currentThread().getContextClassLoader().getResource(fileName);
    Properties properties = new Properties();
    
    log.info("Initializing license from:" + url);
    
    if (url != null)
    {
      try
      {
        // The resource URL is turned into a file system path. Only the first line is used; it is
        // decrypted and then parsed as properties text.
        List<String> readAllLines = Files.readAllLines(Paths.get(URI.create(url.toString())));
        
        if (readAllLines != null && !readAllLines.isEmpty())
        {
          StringReader sr = new StringReader(EncryptUtil.decrypt(readAllLines.get(0)));
          properties.load(sr);
        }
      }
      catch (IOException e)
      {
        // A read failure leaves the properties empty, so every license flag below ends up false.
        e.printStackTrace();
      }
    }
    
    // Runs even when nothing was loaded. With empty properties, the managed, cloud, enterprise and
    // limited flags all become false and captcha is switched off.
    initializeConfigurationFromLicenseProperties(configuration, properties);
  }

  private void initializeConfigurationFromLicenseProperties(Configuration configuration,
      Properties properties)
  {
    if (configuration.isDataHubRelayNode())
    {
      // On a node that is also a relay, the license contents are thrown away, so the flags fall
      // back to their defaults.
      properties.clear();
    }
    
    String owner = (String)properties.get("owner");
    String managedService = (String)properties.get("managedService");
    if (managedService != null)
    {
      // Boolean.parseBoolean gives true only for "true" in any case; "yes" gives false.
      configuration.setManagedService(Boolean.parseBoolean(managedService));
    }
    else
    {
      configuration.setManagedService(false);
    }
    String cloudService = (String)properties.get("cloudService");
    if (cloudService != null)
    {
      configuration.setCloudService(Boolean.parseBoolean(cloudService));
    }
    else
    {
      configuration.setCloudService(false);
    }
    if (!configuration.isCloudService())
    {
      // Captcha can only be switched off here, never on; it stays off unless the node is a cloud
      // service.
      configuration.setUseCaptchaOnLoginRegister(false);
    }
    
    String enterpriseVersion = (String)properties.get("enterpriseVersion");
    if (enterpriseVersion != null)
    {
      configuration.setEnterpriseVersion(Boolean.parseBoolean(enterpriseVersion));
    }
    else
    {
      configuration.setEnterpriseVersion(false);
    }
    
    String enterpriseLimitedVersion = (String)properties.get("enterpriseLimitedVersion");
    if (enterpriseLimitedVersion != null)
    {
      configuration.setEnterpriseLimitedVersion(Boolean.parseBoolean(enterpriseLimitedVersion));
    }
    else
    {
      configuration.setEnterpriseLimitedVersion(false);
    }
    
    String maxLoggedInUserReports = (String)properties.get("maxLoggedInUserReports");
    if (maxLoggedInUserReports != null)
    {
      // Integer.parseInt throws NumberFormatException on non-numeric text, and nothing here
      // catches it, so it propagates out of contextInitialized. When the key is absent, the
      // existing limit is kept.
      configuration.setMaxLoggedInUserReports(Integer.parseInt(maxLoggedInUserReports));
    }
    
    String maxLoggedInUserDashboards = (String)properties.get("maxLoggedInUserDashboards");
    if (maxLoggedInUserDashboards != null)
    {
      configuration.setMaxLoggedInUserDashboards(Integer.parseInt(maxLoggedInUserDashboards));
    }
    
    
    if (owner != null)
    {
      log.info("*****************************************************************************");
      // The enterpriseVersion printed is the negation of the limited flag, not the
      // enterpriseVersion property; for example, a limited value of false prints true.
      log.info("License owned by:" + owner + " enterpriseVersion:" + !configuration.isEnterpriseLimitedVersion());
      log.info("*****************************************************************************");
    }
  }

  /**
   * Called from run() after any log4j reload, so the banner goes to the newly configured
   * appenders. A missing instance name prints as null.
   */
  private void outputConfigurationDetails(Configuration configuration, String instanceName)
  {
    log.info("=============================================================================");
    log.info("=============================================================================");
    log.info("=============================================================================");
    log.info("InstanceName:" + instanceName);
    log.info("The BaseFolder is used for storing Data.");
    log.info("BaseFolder:" + configuration.getBaseFolder());
    
    log.info("userDataServiceNode=" + configuration.isUserDataServiceNode() + 
        ",dataHubNode=" + configuration.isDataHubNode() +
        ",dataInjestNode=" + configuration.isDataInjestNode() +
        ",dataHubRelayNode=" + configuration.isDataHubRelayNode() + 
        ",searchApplicationNode=" + configuration.isSearchApplicationNode() + 
        ",searchEngineNode=" + configuration.isSearchEngineNode());
    
    log.info("Java Version:" + System.getProperty("java.version"));
    
    String dir = System.getProperty("user.dir");
    log.info("user.dir " + dir);

    log.info("=============================================================================");
    log.info("=============================================================================");
    log.info("=============================================================================");
  }

  private void startConfiguredDataListeners()
  {
    log.info("Starting configured dataListeners");
    DataListenerManager dataListenerManager = DataListenerManager.getInstance();
    ProcessedDataManager processedDataManager = ProcessedDataManager.getInstance();

    List<DataListener> dataListeners = dataListenerManager.loadConfiguredDataListeners();

    for (DataListener dataListener : dataListeners)
    {
      // Each listener gets its buffer, sized 5000, before it starts.
      processedDataManager.initializeBuffer(dataListener.getListenerName(),
          dataListener.getDataCollectionName(), 5000);
      dataListener.startListener();
    }

    // Start datalistener idle checker service.
    DataListenerIdleChecker idleChecker = DataListenerIdleChecker.getInstance();
    // The checker is given the same list after all listeners have started; ShutDownManager later
    // stops listeners through this list.
    idleChecker.startService(dataListeners);
  }

  public void run()
  {
    try
    {
      log.info("Waiting 5 seconds before loading custom log4j configuration.");
      // An interrupt only prints the trace and continues straight on to reconfiguration.
      Thread.sleep(5000);
    }
    catch (InterruptedException e)
    {
      e.printStackTrace();
    }
    
    String instanceName = System.getProperty("instanceName");
    boolean instanceSpecificLog4j = false;
    if (instanceName != null)
    {
      // For example, instanceName node1 looks up node1.log4j.properties on the class path.
      URL resource = Loader.getResource(instanceName + "." + "log4j.properties");
      if (resource != null)
      {
        log.info("Loading log4j configuration from :" + resource);
        // Resetting first removes the existing appenders, so only the file's settings apply; the
        // message is logged before and after so it shows up under both configurations.
        LogManager.resetConfiguration();
        PropertyConfigurator.configure(resource);
        log.info("Loading log4j configuration from :" + resource);
        instanceSpecificLog4j = true;
      }
    }
    outputConfigurationDetails(configuration, instanceName);
    // The cluster-named file, for example mycluster.log4j.properties, is tried only when no
    // instance file was found or no instanceName was set.
    if (!instanceSpecificLog4j)
    {
      URL resource = Loader.getResource(configuration.getClusterName() + "." + "log4j.properties");
      if (resource != null)
      {
        log.info("Loading log4j configuration from :" + resource);
        LogManager.resetConfiguration();
        PropertyConfigurator.configure(resource);
        log.info("Loading log4j configuration from :" + resource);
        instanceSpecificLog4j = true;
      }
    }
    
    // Runs last, at least five seconds after contextInitialized started this thread.
    HttpClientConnectionManager.initialize();
  }
}
