/*
 * Builds the configured data listeners and runs the data reader tasks they create.
 * loadConfiguredDataListeners reads the properties file through LayeredConfigurationManager into a
 * map, using keys of the form "dataListener.<name>.<property>". It then turns each name listed
 * under "dataListeners" into a DataListener with a port, a reader task class and a
 * StartPatternDataParser instance. addTaskToQue runs each DataReaderTask either on a fixed thread
 * pool or in the caller's thread. It slows the caller down by sleeping when the backlog grows too
 * large or when the static UDP flag is set. Two static fields are shared with the task classes:
 * DataReaderTask.call increments totalRequestsProcessed, and DataReaderTaskUDP sets
 * throttleOnUDPBatchingBufferFull.
 */
package com.garnelin.data.hub.datalistener;

import com.garnelin.data.parser.StartPatternDataParser;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.LayeredConfigurationManager;
import com.garnelin.data.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DataListenerManager {

    /**
     * Counts every task passed to addTaskToQue; the backlog is this value minus
     * totalRequestsProcessed.
     */
    private long totalRequestsReceived = 0;
    /**
     * Incremented in the finally block of DataReaderTask.call, so a task counts as processed
     * whether or not it threw.
     */
    public static long totalRequestsProcessed = 0;
    /**
     * Recomputed only on every 100th call to addTaskToQue and left unchanged between those checks.
     */
    private boolean throttleOnTooManyReaderTasks = false;
    /**
     * Set or cleared by DataReaderTaskUDP each time it adds data to the batching buffer; read here
     * to decide whether to sleep.
     */
    public static boolean throttleOnUDPBatchingBufferFull = false;
    private Configuration configuration = Configuration.getInstance();

    /**
     * Private because the single instance is created by the static field below, with pool size and
     * throttle limit taken from Configuration.
     */
    private DataListenerManager() {
        int poolSize = configuration.getDataReaderTaskProcessingThreadPool();
        log.info("Data Reader Thread Pool size:" + poolSize);
        ThreadFactory threadFactory =
                new NamedThreadFactory("DataReaderTaskThreads");
        // A fixed pool of poolSize threads; further submitted tasks wait in the executor's queue,
        // and the backlog check in addTaskToQue is what limits their growth.
        dataReaderTaskThreadPool = Executors.newFixedThreadPool(poolSize,threadFactory);
        maxQueuedReaderTasksAllowedBeforeThrottle=configuration.getMaxQueuedReaderTasksAllowedBeforeThrottle();
    }

    // must be initialized before the singleton, the constructor logs
    static Logger log =
            Logger.getLogger(DataListenerManager.class);

    /**
     * Created eagerly during class initialization, so the thread pool exists before any caller
     * reaches getInstance.
     */
    private static DataListenerManager dataListenerManager = new DataListenerManager();

    public static DataListenerManager getInstance() {
        return dataListenerManager;
    }

    public String getConfigurationFileName() {
        return configurationFileName;
    }

    /**
     * Read by loadDataListenerConfiguration, so setConfigurationFileName has to be called before
     * loading for a different file to be used.
     */
    private String configurationFileName = "DataListenerConfiguration.properties";
    private ExecutorService dataReaderTaskThreadPool;
    private int maxQueuedReaderTasksAllowedBeforeThrottle;

    /**
     * A listener is added only when its port is set, its dataProcessorTask class loads, and its
     * parser instantiates as a StartPatternDataParser; otherwise the listener is logged or
     * skipped. For example, "dataListeners=web" with "dataListener.web.port=9000" and
     * "dataListener.web.dataProcessorTask=<class>" gives one listener on port 9000 that uses the
     * default parser.
     */
    public List<DataListener> loadConfiguredDataListeners() {
        List<DataListener> dataListeners = new ArrayList<DataListener>();

        Map<String,Object> config = loadDataListenerConfiguration();

        List<String> listenerNames = getConfiguredListenerNames(config);
        for (String listenerName : listenerNames) {

            String port = getConfiguredValue("port",listenerName,config);

            String dataCollectionName = getConfiguredValue("dataCollectionName",listenerName,config);

            String dataProcessorTask = getConfiguredValue("dataProcessorTask",listenerName,config);

            String parser = getConfiguredValue("parser",listenerName,config);

            // This must run before startPattern is read, because getConfiguredValue casts to
            // String and a multi-valued entry is held as a List.
            fixStartPatternValue(config,listenerName);
            String startPattern = getConfiguredValue("startPattern",listenerName,config);

            String batchSizeChars = getConfiguredValue("batchSizeChars",listenerName,config);
            String batchSizeNumEntries = getConfiguredValue("batchSizeNumEntries",listenerName,config);

            DataListener listener = new DataListener();
            listener.setListenerName(listenerName);
            if (port != null) {
                listener.setPort(Integer.parseInt(port));
                if (dataCollectionName != null) {
                    listener.setDataCollectionName(dataCollectionName);

                } else {
                    // default name
                    listener.setDataCollectionName(listenerName + " data collection.");


                }

                // Null both when dataProcessorTask is absent and when the class cannot be found;
                // either way the error branch below is taken.
                Class dataReaderClass = getProcessorClass(dataProcessorTask);

                if (dataReaderClass != null ) {
                    listener.setDataReaderTaskClass(dataReaderClass);

                    // An unset or unknown parser name falls back to the default
                    // LineNumberStartPatternDataParser instead of rejecting the listener.
                    Class parserClass = getParserClassToUse(parser);
                    Object parserInstanceObj = null;
                    try {
                        // newInstance needs an accessible no-argument constructor; if it fails,
                        // the stack trace is printed and only this listener is skipped.
                        parserInstanceObj = parserClass.newInstance();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        continue;
                    }
                    // Each listener gets its own parser instance, so the start pattern set on it
                    // does not affect other listeners.
                    if (parserInstanceObj instanceof StartPatternDataParser) {
                        listener.setDataParser((StartPatternDataParser)parserInstanceObj);
                        if (startPattern != null) {
                            listener.setStartPattern(startPattern);
                            ((StartPatternDataParser)parserInstanceObj).setCurrentStartPatternToUse(startPattern);
                        }
                        // isEmpty treats both null and "" as absent, so an empty property leaves
                        // the batch size unset instead of failing in parseLong.
                        if (!StringUtils.isEmpty(batchSizeChars) ) {
                            listener.setBatchSizeChars(Long.parseLong(batchSizeChars));
                        }
                        if (!StringUtils.isEmpty(batchSizeNumEntries) ) {
                            listener.setBatchSizeNumEntries(Long.parseLong(batchSizeNumEntries));
                        }
                        dataListeners.add(listener);
                        log.info("Configured listener from DataListenerConfiguration.properties:"+listener);

                    } else {
                        log.error("Parser should be of type " + StartPatternDataParser.class.getName());
                        continue;
                    }

                } else {
                    log.error("dataProcessorTask not specified for listener:"+listenerName);
                }

            } else {
                log.error("Port not set for dataListener:" + listenerName);
            }


        }
        return dataListeners;
    }

    /**
     * If the configuration file has the startPattern on multiple lines, or a value
     * that was split on commas, the configuration holds a list of values.
     * The values are joined back into one comma separated startPattern.
     * @param config
     * @param listenerName
     */
    private void fixStartPatternValue(Map<String,Object> config, String listenerName) {
        // For the listener "web", the key is "dataListener.web.startPattern".
        String key= "dataListener."+listenerName+"."+"startPattern";
        Object startPatternVal = config.get(key);
        // For example, the list ["A","B"] becomes "A,B," in the builder and "A,B" after the last
        // comma is cut. It is written back into the map so the later lookup finds a String.
        if (startPatternVal instanceof List) {
            StringBuilder sb = new StringBuilder();
            List<String> startPatternList = (List)startPatternVal;
            for (String string : startPatternList) {
                sb.append(string).append(",");
            }
            String startPattern = sb.substring(0,sb.length()-1);
            config.put(key,startPattern);
        }
    }

    private Class getProcessorClass(String dataProcessorTask) {
        Class parserClass = null;
        if (dataProcessorTask != null) {
            try {
                parserClass = Class.forName(dataProcessorTask);
            } catch (ClassNotFoundException e) {
                log.error(e.getMessage(),e);
            }
        }
        return parserClass;
    }

    /**
     * "dataListeners" may hold a single String or a List; an absent key or any other type gives an
     * empty list, and then no listeners are built.
     */
    private List<String> getConfiguredListenerNames(Map<String, Object> config) {
        List<String> listenerNames = new ArrayList<String>();
        Object listeners =  config.get("dataListeners");
        if (listeners instanceof List) {
            List<Object> listenerList = (List<Object>)listeners;
            for (Object o : listenerList) {
                String listenerName = (String)o;
                listenerNames.add(listenerName);
            }
        } else if (listeners instanceof String) {
            listenerNames.add((String)listeners);
        }
        return listenerNames;
    }

    /**
     * Returns null when the key is absent, which the callers treat as "not configured".
     */
    private String getConfiguredValue(String property,String listenerName, Map<String, Object> config) {
        return (String) config.get("dataListener." + listenerName + "." + property);

    }

    /**
     * The default parser is loaded by name; if it is not on the classpath, the trace is printed
     * and null is returned.
     */
    private Class getDefaultParserClass() {
        try {
            return Class.forName("com.garnelin.data.parser.LineNumberStartPatternDataParser");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }



    /**
     * An unknown class name is logged as an error and replaced by the default parser; a null name
     * goes straight to the default.
     */
    private Class getParserClassToUse(String parser) {
        Class parserClass = null;
        if (parser != null) {
            try {
                parserClass = Class.forName(parser);
            } catch (ClassNotFoundException e) {
                log.error(e.getMessage(),e);
                parserClass = getDefaultParserClass();
                log.info("Using default parser: " + parserClass.getName());
            }
        } else {
            parserClass = getDefaultParserClass();
            log.info("Using default parser: " + parserClass.getName());
        }
        return parserClass;
    }

    /**
     * Builds a new map on every call, so each call reads the configuration file again; only the
     * one configured file name is passed as a layer.
     */
    public Map<String,Object> loadDataListenerConfiguration() {
        Map<String,Object> dataListenerConfigurationMap = new HashMap<String, Object>();
        List<String> configList = new ArrayList<String>();
        configList.add(configurationFileName);
        LayeredConfigurationManager.initializeLayeredConfiguration(dataListenerConfigurationMap, configList);
        return dataListenerConfigurationMap;
    }

    public void setConfigurationFileName(String configurationFileName) {
        this.configurationFileName = configurationFileName;
    }

    /**
     * Counts the task, then submits it to the pool or, if it is synchronous, runs it in the
     * caller's thread. Exceptions from a synchronous call are logged and swallowed. The Future
     * returned by submit is not kept.
     */
    public void addTaskToQue(DataReaderTask task) {
        totalRequestsReceived++;
        if (!task.isSynchronous()) {
            dataReaderTaskThreadPool.submit(task);
        } else {
            try {
                task.call();
            } catch (Exception e) {
                log.error(e);
            }
        }
        if (totalRequestsReceived % 100 == 0) {
            log.info("Total requests received :" + totalRequestsReceived + " totalRequestsProcessed:" +totalRequestsProcessed + " throttleOnTooManyReaderTasks:" +throttleOnTooManyReaderTasks + " throttleOnUDPBatchingBufferFull:" +throttleOnUDPBatchingBufferFull);
        }

        // Checked only on every 100th request. For example, with 1000 received, 700 processed and
        // a limit of 200, the backlog of 300 turns the throttle on. It stays on until a later
        // multiple of 100 finds the backlog at or below the limit.
        if (totalRequestsReceived % 100 == 0) {
            if ((totalRequestsReceived - totalRequestsProcessed) > maxQueuedReaderTasksAllowedBeforeThrottle) {
                log.info("totalRequestsReceived-totalRequestsProcessed is:"+(totalRequestsReceived - totalRequestsProcessed)
                +" turning throttle on, incoming data is at a much higher rate than can be processed with current settings.");
                throttleOnTooManyReaderTasks=true;
            } else {
                if (throttleOnTooManyReaderTasks == true) {
                    log.info("Switching throttle off, outstanding ReadTasks:"+(totalRequestsReceived-totalRequestsProcessed));
                }
                throttleOnTooManyReaderTasks = false;
            }
        }

        // The sleep happens in the calling thread, which delays its next submission by 100 ms for
        // every task while either flag is set.
        if (throttleOnTooManyReaderTasks == true ||
                throttleOnUDPBatchingBufferFull == true) {

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void shutdown() {
        log.info("Shutting down DataListenerManager");
        // Stops new submissions, waits up to 10 seconds for running and queued tasks, then
        // interrupts whatever is still running.
        dataReaderTaskThreadPool.shutdown();
        try {
            dataReaderTaskThreadPool.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        dataReaderTaskThreadPool.shutdownNow();
    }

}
