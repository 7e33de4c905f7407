/*
 * Pulls queued data batches from the main data hub and indexes them into an organization's search
 * engines through the hub callbacks it overrides. getData fetches the batches. processDataFromHub
 * decodes each one (RC4 decrypt, then gunzip), parses it with Gson, runs the applicable
 * pre-processors, truncates oversized content, and sends DataEvents in batches bounded by entry
 * count and total characters. processDataEmpty handles fetches without data: it throttles logging,
 * starts an initial collection health check, or commits open shards once the live queue is empty.
 * Counters and the Gson instance belong to each thread, while the static disabled switch is shared
 * by all threads.
 */
package com.garnelin.data.injest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.DataInjestBaseThread;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.hub.handler.json.FieldJson;
import com.garnelin.data.hub.handler.json.GetDataJsonMainHubResponse;
import com.garnelin.data.hub.handler.json.QueuedDataJson;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.relay.ProcessDataErrorCode;
import com.garnelin.data.hub.relay.ProcessDataResult;
import com.garnelin.data.parser.ParsedDataField;
import com.garnelin.data.processor.PreIndexDataProcessor;
import com.garnelin.data.processor.ProcessorManager;
import com.garnelin.data.shard.client.DataEvent;
import com.garnelin.data.shard.client.DataToAdd;
import com.garnelin.data.shard.client.SearchEngine;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineException;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.healthcheck.DataCollectionMaintenanceManager;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.SearchEngineInfoJson;
import com.garnelin.perf.PerformanceMonitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class DataInjestThread extends DataInjestBaseThread {
    static Logger log = Logger.getLogger(DataInjestThread.class);

    /**
     * Static, so setting it stops fetching on every instance at once; getData then returns null
     * without contacting the hub.
     */
    public static boolean disabled = false;
    /**
     * Read once from configuration at construction, so an existing thread keeps the value it
     * started with.
     */
    private int maximumCharactersPerLogEntry;

    private Configuration configuration;
    private ProcessorManager processorManager;
    private SearchEngineLoader searchEngineLoader;
    private SearchEngineClientManager searchEngineClientManager;
    private DataCollectionMaintenanceManager maintenanceManager;
    /**
     * Counts consecutive empty fetches that carry no queue state; it is used only to throttle the
     * no-data log and is reset when queue state reappears.
     */
    private long noDataAvailableTrack;
    Gson gson = null;
    private CloseableHttpClient httpclient;
    /**
     * Per-thread totals shown in the debug log: the number of batches handled and the sum of the
     * data entry counts declared in their metadata.
     */
    long injestCount;
    long totalLogDataEntries;


    public DataInjestThread(CloseableHttpClient httpclient) {

        this.configuration = Configuration.getInstance();
        this.processorManager = ProcessorManager.getInstance();
        this.searchEngineLoader = SearchEngineLoader.getInstance();
        this.searchEngineClientManager = SearchEngineClientManager.getInstance();
        this.maintenanceManager = DataCollectionMaintenanceManager.getInstance();
        this.noDataAvailableTrack = 0L;
        this.gson = null;
        this.injestCount = 0L;
        this.totalLogDataEntries = 0L;
        this.httpclient = httpclient;
        this.maximumCharactersPerLogEntry = configuration.getMaximumCharactersPerLogEntry();
        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    /**
     * Returns DEFAULT_RESULT both on success and when the payload parses to null. A
     * SearchEngineException from sending becomes an error result carrying GENERAL_ERROR and the
     * exception message. Any other exception propagates to the caller after the finally block
     * closes the timing started under the same key.
     */
    @Override
    public ProcessDataResult processDataFromHub(QueuedDataJson queuedDataJson, GetDataJsonMainHubResponse dataFromHub) {
        PerformanceMonitor.startTime("DataInjsetThread.processDataFromHub");
        try {
            RequestMetaDataJson metaDataJson = queuedDataJson.getMetaDataJson();

            String orgId = dataFromHub.getQueStateOrganizationId();
            String dataCollectionId = dataFromHub.getQueStateDataCollectionId();
            String dataCollectionName = dataFromHub.getQueStateDataCollectionName();
            String indexNameSpace = dataFromHub.getQueStateDataCollectionNamespace();
            String indexMainDisk = dataFromHub.getQueStateDataCollectionMainDisk();
            // Taken from the request metadata map rather than from the hub response; the cast
            // requires the stored value to be a String.
            String dataSourceId = (String) metaDataJson.getMetaDataMap().get("dataSourceId");
            String anonymousStr = dataFromHub.getAnonymous();
            injestCount += 1;
            totalLogDataEntries += metaDataJson.getDataEntryCount();
            log.debug("MasterThread:" + isMaster() + " InjestCount:" + injestCount + " TotalLogDataEntries:" + totalLogDataEntries);

            List<SearchEngineInfoJson> searchEnginesForOrganization = dataFromHub.getSearchEnginesForOrganization();
            String dataJson = queuedDataJson.getDataJson();
            // Decryption runs before gunzip, so an entry flagged both ways must hold the RC4
            // encryption of gzipped text.
            if (metaDataJson.isEncrypted()) {
                dataJson = EncryptUtil.decrypt(dataJson, "RC4");
            }
            if (metaDataJson.isGzipped()) {
                dataJson = IndexUtil.gUnzipString(dataJson);
            }
            AddDataJsonHubRequest addDataRequest = gson.fromJson(dataJson, AddDataJsonHubRequest.class);
            if (addDataRequest != null) {
                // The provider is resolved from the organization id and the engine list supplied
                // with this hub response.
                SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(orgId, searchEnginesForOrganization);
                DataToAdd dataToAdd = createDataToAdd(orgId, dataCollectionId, dataCollectionName, dataSourceId, anonymousStr, indexNameSpace, indexMainDisk);
                // Pre-processors run before truncation, so they see the full content, and any
                // content they produce is still capped before sending.
                preProcessData(addDataRequest.getDataList(), dataFromHub);

                truncateDataThatIsTooBig(addDataRequest.getDataList());

                try {
                    // Batches already sent before a failing one stay sent; only the exception is
                    // reported back.
                    sendBatchedDataToEngine(queuedDataJson, addDataRequest, searchEngineProvider, dataToAdd);
                } catch (SearchEngineException e) {
                    log.error("Failed to add batch of data to search engine", e);
                    ProcessDataResult processDataResult = new ProcessDataResult();
                    processDataResult.setError(true);
                    processDataResult.setErrorCode(ProcessDataErrorCode.GENERAL_ERROR);
                    processDataResult.setDescription(e.getMessage());
                    return processDataResult;
                }
            }
            else {
                log.warn("No data to add");
            }
        }
        finally {
            PerformanceMonitor.endTime("DataInjsetThread.processDataFromHub");
        }

        return ProcessDataResult.DEFAULT_RESULT;
    }

    /**
     * Cuts in place any content longer than the configured maximum; with a maximum of 1000, a
     * 1500-character entry keeps its first 1000 characters, while null or shorter content is left
     * as it is.
     */
    private void truncateDataThatIsTooBig(List<DataJson> dataList) {
        Iterator<DataJson> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            DataJson dataJson = iterator.next();
            String content = dataJson.getContent();
            if ((content != null) && (content.length() > maximumCharactersPerLogEntry)) {
                log.warn("Truncating content that is too big, content length:" + content.length() + " maximum allowed:" + maximumCharactersPerLogEntry);
                content = content.substring(0, maximumCharactersPerLogEntry);
                dataJson.setContent(content);
            }
        }
    }

    /**
     * Each pre-processor is checked once against the collection name, and an applicable one is
     * applied to every entry in list order before the next processor runs, so a later processor
     * works on entries that earlier ones have already handled.
     */
    private void preProcessData(List<DataJson> dataList, GetDataJsonMainHubResponse dataFromHub) {
        PerformanceMonitor.startTime("DataInjestThread.preProcessData");
        List<PreIndexDataProcessor> preProcessors = processorManager.getPreProcessors();
        try {
            Iterator<PreIndexDataProcessor> preProcessorIterator = preProcessors.iterator();
            while (preProcessorIterator.hasNext()) {
                PreIndexDataProcessor preIndexDataProcessor = preProcessorIterator.next();
                if (preIndexDataProcessor.isApplicableForDataCollection(dataFromHub.getQueStateDataCollectionName())) {
                    Iterator<DataJson> iterator = dataList.iterator();
                    while (iterator.hasNext()) {
                        DataJson dataJson = iterator.next();
                        preIndexDataProcessor.processData(dataJson, dataFromHub);
                    }
                }
            }
        }
        finally {
            PerformanceMonitor.endTime("DataInjestThread.preProcessData");
        }
    }

    /**
     * Builds the shared batch target holding collection, source, namespace and disk settings; the
     * organization id is stored as the agent id, and the target's log data list is filled and
     * cleared by sendBatchedDataToEngine.
     */
    private DataToAdd createDataToAdd(String orgId, String dataCollectionId, String dataCollectionName, String dataSourceId, String anonymousStr, String indexNameSpace, String indexMainDisk) {
        DataToAdd dataToAdd = new DataToAdd();
        dataToAdd.setAgentId(orgId);
        dataToAdd.setDataCollectionId(dataCollectionId);
        dataToAdd.setDataCollectionName(dataCollectionName);
        dataToAdd.setDataSourceId(dataSourceId);
        dataToAdd.setNameSpace(indexNameSpace);
        dataToAdd.setMaxShardsPerTimeInterval(configuration.getMaxShardsPerTimeInterval());
        dataToAdd.setIndexMainDisk(indexMainDisk);
        return dataToAdd;
    }

    /**
     * Walks the entries, appending a DataEvent for each one with content, and flushes dataToAdd
     * when the entry count reaches the batch size, when the trimmed character total reaches its
     * limit, or when the list ends. With a batch size of 3 and five entries, the first three are
     * sent after the third entry and the last two after the fifth, because hasNext is then false.
     * Entries with null content are skipped and use no sequence number.
     */
    private void sendBatchedDataToEngine(QueuedDataJson queuedDataJson, AddDataJsonHubRequest addDataRequest, SearchEngineProvider searchEngineProvider, DataToAdd dataToAdd) throws SearchEngineException {
        // Sequence numbers continue from the queue's starting number, so with a start of 500 the
        // first three kept entries get 500, 501 and 502.
        long seqNumber = queuedDataJson.getQueuedEntrySequenceNumberStart();
        int dataToSearchEngineBatchSize = configuration.getDataToSearchEngineBatchSize();

        int charsToSearchEngineBatchSizeLimit = configuration.getCharsToSearchEngineBatchSizeLimit();
        int totalContentChars = 0;

        int totalDataAdded = 0;
        List<DataJson> dataList = addDataRequest.getDataList();

        int tapeEntrySequenceNumber = 0;
        Iterator<DataJson> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            DataJson dataJson = iterator.next();

            if (dataJson.getContent() != null) {
                DataEvent logData = createLogData(dataJson, seqNumber, tapeEntrySequenceNumber, queuedDataJson.getTapeTimeInterval(), queuedDataJson.getTapeEntryNumber());
                seqNumber += 1;
                tapeEntrySequenceNumber++;
                dataToAdd.getLogDataList().add(logData);

                if (logData.getContent() != null) {
                    // Counts the trimmed content length, because createLogData trims content
                    // before storing it.
                    totalContentChars += logData.getContent().length();
                }
                totalDataAdded += 1;

                //check limits
                if ((totalDataAdded < dataToSearchEngineBatchSize) &&
                        (totalContentChars < charsToSearchEngineBatchSizeLimit) &&
                        iterator.hasNext()) {
                    continue;
                }

                log.debug("TotalContentChars:" + totalContentChars + " limit:" + charsToSearchEngineBatchSizeLimit + " totalDataAdded:" + totalDataAdded + " limit:" + dataToSearchEngineBatchSize);
                addDataToSearch(searchEngineProvider, dataToAdd);
                // Clearing the list after each send lets the same DataToAdd carry the next batch;
                // the counters restart along with it.
                dataToAdd.getLogDataList().clear();
                totalContentChars = 0;
                totalDataAdded = 0;
            }
            else {
                log.warn("DataJson.content is null, skipping entry");
            }
        }

        //send whatever is still pending when the list ended on skipped entries
        if (!dataToAdd.getLogDataList().isEmpty()) {
            // For entry A followed by an entry with null content, A is not sent inside the loop
            // because hasNext was still true after it, so it is sent here.
            addDataToSearch(searchEngineProvider, dataToAdd);
            dataToAdd.getLogDataList().clear();
        }
    }

    /**
     * Protected, so a subclass can override it; the entry count returned by the client manager is
     * only logged.
     */
    protected void addDataToSearch(SearchEngineProvider searchEngineProvider, DataToAdd dataToAdd) throws SearchEngineException {
        long entriesInIndex = searchEngineClientManager.addDataToSearch(dataToAdd, searchEngineProvider, null);

        log.debug("Entries in index:" + entriesInIndex);
    }

    /**
     * Content is trimmed, so the caller passes only entries with non-null content. The sequence
     * number becomes the data line number, the entry's time in milliseconds becomes its data entry
     * id number, and the tape values are copied from the queued batch.
     */
    private DataEvent createLogData(DataJson dataJson, long seqNumber, int tapeEntrySeqNumber, long tapeTimeInterval, long tapeEntryNumber) {
        DataEvent data = new DataEvent();
        data.setContent(dataJson.getContent().trim());
        data.setDataSourceLineNumber(dataJson.getDataSourceLineNumber());
        data.setDataLineNumber(seqNumber);
        data.setLast(dataJson.isLast());
        data.setDataEntryIdNumber(dataJson.getTimeInMillis());
        data.setTapeEntryNumber(tapeEntryNumber);
        data.setTapeTimeInterval(tapeTimeInterval);
        List<ParsedDataField> parsedDataFields = constructParsedDataFields(dataJson.getFields());
        data.setDataFields(parsedDataFields);
        return data;
    }

    /**
     * Copies each field's name and value into a new list in the same order; the fields list must
     * be non-null because its iterator is taken directly.
     */
    private List<ParsedDataField> constructParsedDataFields(List<FieldJson> fields) {
        List<ParsedDataField> parsedFields = new ArrayList<ParsedDataField>();
        Iterator<FieldJson> iterator = fields.iterator();
        while (iterator.hasNext()) {
            FieldJson fieldJson = iterator.next();
            ParsedDataField field = getParsedDataField(fieldJson);
            parsedFields.add(field);
        }
        return parsedFields;
    }

    private ParsedDataField getParsedDataField(FieldJson fieldJson) {
        ParsedDataField field = new ParsedDataField();
        field.setFieldName(fieldJson.getFieldName());
        field.setFieldValue(fieldJson.getFieldValue());
        return field;
    }

    /**
     * Returns null when the shared disabled switch is set; otherwise it requests entryCount
     * entries from the given hub service with this thread's client, passing whether this thread is
     * the master.
     */
    @Override
    public GetDataJsonMainHubResponse getData(String mainDataHubService, int entryCount) throws Exception {
        if (disabled) {
            log.warn("DataInjestThread.disabled is set to true, not attempting to get data from hub.");
            return null;
        }
        return DataHubClient.getDataFromMainHub(entryCount, null, mainDataHubService, httpclient,isMaster());
    }

    /**
     * Handles a fetch that yielded no data. Without organization or collection state it logs on
     * the first nine empty fetches and then only on every hundredth (100, 200, ...). With state
     * present it resets that count and then either starts the initial health check, when none has
     * been done and none is running, or, when the live queue holds nothing, closes the
     * collection's open shards.
     */
    @Override
    public void processDataEmpty(GetDataJsonMainHubResponse dataFromHub) {
        if ((dataFromHub.getQueStateOrganizationId() == null) || dataFromHub.getQueStateDataCollectionId() == null) {
            noDataAvailableTrack += 1;
            if (noDataAvailableTrack < 10) {
                log.info("No data available from hub");
            }
            else if (noDataAvailableTrack % 100 == 0) {
                log.info("No data available from hub");
            }
        }
        else {
            noDataAvailableTrack = 0;
            if (!dataFromHub.getHealthCheckState().isInitialHealthCheckDone() && !dataFromHub.getHealthCheckState().isHealthCheckInProgress()) {
                List<SearchEngineInfoJson> searchEnginesForOrganization = dataFromHub.getSearchEnginesForOrganization();
                SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(dataFromHub.getQueStateOrganizationId(), searchEnginesForOrganization);
                List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();
                maintenanceManager.doDataCollectionHealthCheck(dataFromHub.getTapeId(), dataFromHub.getQueStateDataCollectionNamespace(), dataFromHub.getQueStateDataCollectionId(), searchEngines, 100L);
            }
            else if (dataFromHub.isNoDataPresentInLiveQueue()) {
                List<SearchEngineInfoJson> searchEnginesForOrganization = dataFromHub.getSearchEnginesForOrganization();
                SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(dataFromHub.getQueStateOrganizationId(), searchEnginesForOrganization);
                List<SearchEngine> searchEngines = searchEngineProvider.getSearchEngines();

                //Since nothing is currently being added to the queue and we have now processed all data
                //close all open shards for index.
                //Wait first for any data adds to finish in other threads
                try {
                    // Sleeping for the configured wait before committing gives other threads time
                    // to finish their adds; if the sleep is interrupted, the stack trace is
                    // printed and the commit still runs.
                    log.info("Waiting for:" + configuration.getWaitBeforeCommitOnEmptyData() + " for any existing threads to finish adding data before closing shards.");
                    Thread.sleep(configuration.getWaitBeforeCommitOnEmptyData());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                log.info("Closing all open shards for index:" + dataFromHub.getQueStateDataCollectionId() + " organizationId:" + dataFromHub.getQueStateOrganizationId());
                searchEngineClientManager.commitAllOpenShardsForDataCollection(searchEngines, dataFromHub.getQueStateDataCollectionNamespace(), dataFromHub.getQueStateDataCollectionId());
            }
        }
    }
}
