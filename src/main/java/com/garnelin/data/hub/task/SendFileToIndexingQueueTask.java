/*
 * Streams one file to the data hub in batches as a task that can be run again to resume. call()
 * opens the file through a push-back reader the first time, pulls parsed units from the
 * start-pattern parser (falling back to a skip-lines check when nothing matches), numbers them,
 * and flushes a batch whenever the configured entry or character limit is reached.
 * sendBatchToDataHubQueue posts each batch and turns the hub's reply into task state: a paused
 * collection makes the task DEPENDANCY_PAUSED and keeps a copy of the batch, while an error sets
 * ERROR and throws. The reader, counters and saved batch live in fields, so a later call() on the
 * same object continues where the previous one stopped. The file path, parser and hub service are
 * set through setters and are read by call().
 */
package com.garnelin.data.hub.task;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.input.FileDataSource;
import com.garnelin.data.parser.ParsedDataUnit;
import com.garnelin.data.parser.StartPatternDataParser;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.util.BufferedPushBackReader;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;

import java.io.Reader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

public class SendFileToIndexingQueueTask implements SearchIndexTask {

    /**
     * Copy of the batch being sent when the hub reported the collection paused; call() resends it
     * once the status check shows the collection running again, unless lastBatchAdded is set.
     */
    private List<ParsedDataUnit> lastBatchSent;
    /**
     * Set when the paused reply reported dataAdded == 1, so the saved batch is not sent a second
     * time.
     */
    private boolean lastBatchAdded = false;
    /**
     * Time the task last entered DEPENDANCY_PAUSED; readyToRun holds the task back for 3000 ms
     * after it. It starts at 0, so a new task is ready at once.
     */
    private long pausedTime;
    /**
     * Default limit on unparsable lines handed to the skip-lines check; the constructor replaces
     * it with the configured value.
     */
    private long maxUnparsableLinesToSkip = 4000L;
    private Configuration configuration = Configuration.getInstance();
    Logger log = Logger.getLogger(this.getClass().getName());
    private CloseableHttpClient client;
    private boolean pauseTask;
    private boolean cancleTask;
    private String mainDataHubService;
    private static final long serialVersionUID = 1L;
    private String organizationId;
    private String authToken;
    private List<FieldInfo> fields = new ArrayList<>();
    private String dataCollectionName;
    private String filePath;
    private String id;
    /**
     * Entries already sent in earlier batches, kept across calls; together with numEntries it
     * gives each unit its running line number.
     */
    long totalEntries = 0;
	/**
	 * Characters in the batch currently being filled, reset to zero after each send; getTotalBytes
	 * exposes this value.
	 */
	long totalChars = 0;
	long batchCount = 0;
    private TaskState taskState;
    private StartPatternDataParser dataParser;
    private Reader reader;
    private BufferedPushBackReader pushBackReader;
    private FileDataSource dataSource;
    /**
     * Entries in the batch currently being filled; reset after each send and when the file is
     * first opened.
     */
    private int numEntries;
    private long taskStartTime;
    private long taskEndTime;

    /**
     * Uses the shared data hub HTTP client and a fresh time-based id; the auth token is derived
     * only when an organization id is given, otherwise it stays null until setAuthToken.
     */
    public SendFileToIndexingQueueTask(String orgId, String dataCollectionName) {
        this.organizationId = orgId;
        this.dataCollectionName = dataCollectionName;
        this.client = HttpClientConnectionManager.dataHubClient;
        this.id = TimeBasedIdGenerator.getInstance().getNextId("SendFileToIndexingQueueTask");
        this.maxUnparsableLinesToSkip = configuration.getMaxUnparsableLinesToSkip();

        if (this.organizationId != null) {
            this.authToken = EncryptUtil.getAuthToken(organizationId);
        }
    }
    
    @Override
    public TaskState getTaskState() {
        return taskState;
    }

    @Override
    public void setTaskState(TaskState state) {
        taskState = state;
    }
    
    @Override
    public String getErrorMessageKey() {
        return null;
    }
    
    @Override
    public long taskObjectMemoryFootprint() {
        return 1500L;
    }

    /**
     * Sends data from file to Indexing Queue Service;
     */
    @Override
    public Boolean call() throws Exception {

        long startTime = System.currentTimeMillis();
        taskStartTime = System.currentTimeMillis();
        boolean taskResult = false;

        try {
            // A task left in DEPENDANCY_PAUSED first asks the hub about the collection; any result
            // other than 1 means it is still paused, so the pause time is refreshed and the call
            // ends without reading, leaving the reader where it was.
            if (taskState != null && taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
                String dataSourceName = getDataSourceName(filePath);
                int result = DataHubClient.doStatusCheck(organizationId, dataCollectionName, dataSourceName,
                        mainDataHubService, client);
                if (result != 1) {
                    pausedTime = System.currentTimeMillis();
                    setTaskState(TaskState.DEPENDANCY_PAUSED);
                    return true;
                } else {
                    log.info("Data collection no longer paused, continue sending data.");
                    // send last batch that was paused when the error occurred.
                    if (!lastBatchAdded) {
                        sendBatchToDataHubQueue(lastBatchSent);
                        if (taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
                            return true;
                        }
                    }
                    
                }
            }
            setTaskState(TaskState.RUNNING);

            // Opened only on the first run; runs after a pause reuse the same reader, so reading
            // continues just after the last unit taken.
            if (dataSource == null) {
                dataSource = new FileDataSource(filePath, 0L);
                reader = dataSource.getDataSourceReader();
                pushBackReader = new BufferedPushBackReader(reader);
                numEntries = 0;
            }

            ParsedDataUnit parsedDataUnit = dataParser.getParsedDataUnit(pushBackReader, fields);

            if (parsedDataUnit == null) {
                // nothing matched, if reason for that is unparseable lines,
                // check
                // how many and skip lines appropriately
                parsedDataUnit = IndexUtil.getParsedDataUnitAfterSkipLineCheck(pushBackReader,
                        maxUnparsableLinesToSkip, dataParser, fields);
            }

            // Limits are read from configuration on each run; maxBytes is compared with a count of
            // characters from String.length().
            long maxBytes = configuration.getMaxCharsToSendInOneRequestToDataHub();
            long maxEntries = configuration.getMaxEntriesToSendInOneRequestToDataHub();
            log.info("maxEntries:" + maxEntries + " maxBytes:" + maxBytes);
            
            List<ParsedDataUnit> batchToSend = new ArrayList<>();

            while (parsedDataUnit != null) {
                // add line number to parsed data unit
                parsedDataUnit.setLineNumber(totalEntries + numEntries);
                // A start number already set by the parser, anything other than -1, is kept.
                if (parsedDataUnit.getStartNumber() == -1L) {
                    parsedDataUnit.setStartNumber((totalEntries + numEntries));
                }
                
                numEntries++;
                totalChars += parsedDataUnit.getRawData().length();
                batchToSend.add(parsedDataUnit);

                // Flushes when either limit is reached, so a batch never holds more than
                // maxEntries units; with maxEntries 500 the 500th unit triggers the send, while a
                // single long unit can push the character total past maxBytes.
                if (numEntries >= maxEntries || totalChars >= maxBytes) {

                    log.debug("Sending batch,batchSize:" + batchToSend.size());
                    sendBatchToDataHubQueue(batchToSend);
                    // totalEntries counts the batch even when the hub reports the collection
                    // paused; the copy kept in lastBatchSent is what gets resent later.
                    totalEntries += batchToSend.size();
                    numEntries = 0;
                    totalChars = 0L;
                    batchCount++;
                    batchToSend.clear();

                    // After each send: a hub pause or error state ends the loop, a pause request
                    // sleeps 30 s and marks the task PAUSED but keeps reading, otherwise the state
                    // returns to RUNNING. The cancel flag is therefore seen only at batch
                    // boundaries.
                    if (taskState.equals(TaskState.DEPENDANCY_PAUSED) || taskState.equals(TaskState.ERROR)) {
                        break;
                    } else if (pauseTask) {
                        log.info("Task paused for 30 seconds");
                        Thread.sleep(30000L);
                        setTaskState(TaskState.PAUSED);
                    } else {
                        setTaskState(TaskState.RUNNING);
                    }
                    if (cancleTask) {
                        setTaskState(TaskState.CANCELLED);
                        break;
                    }
                }

                parsedDataUnit = dataParser.getParsedDataUnit(pushBackReader, fields);

                if (parsedDataUnit == null) {
                    // nothing matched, if reason for that is unparseable lines,
                    // check
                    // how many and skip lines appropriately
                    parsedDataUnit = IndexUtil.getParsedDataUnitAfterSkipLineCheck(pushBackReader,
                            maxUnparsableLinesToSkip, dataParser, fields);
                }
            }
            // Leftover units exist only when the file ran out mid-batch, because every break
            // follows a cleared batch; they are held back while the hub has the collection paused.
            if (!batchToSend.isEmpty() && !taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
                sendBatchToDataHubQueue(batchToSend);
                batchCount++;
                totalEntries += batchToSend.size();
            }

            // Only a run that ended without cancel, dependency pause or error is marked COMPLETE.
            if (!taskState.equals(TaskState.CANCELLED) && !taskState.equals(TaskState.DEPENDANCY_PAUSED)
            		&& !taskState.equals(TaskState.ERROR)) {
                log.info("Completed sending file to DataHub:" + mainDataHubService + " batches:" + batchCount + " totalEntries:" + totalEntries
                        + " file:" + filePath);
                setTaskState(TaskState.COMPLETE);
            } else if (taskState.equals(TaskState.CANCELLED)) {
                log.info("Cancelled sending file to DataHub:" + mainDataHubService + " batches:" + batchCount + " totalEntries:" + totalEntries
                        + " file:" + filePath);
            }

        } catch (Exception e) {
            // Any exception, including the DataHubException thrown on a hub error, leaves the task
            // in ERROR and is not rethrown.
            e.printStackTrace();
            setTaskState(TaskState.ERROR);
	}finally {
            // The hook runs in finally, so it runs after every call(), including the early returns
            // while paused.
            taskCompleted();
            // Readers are closed only when the task is finished (COMPLETE or CANCELLED); a paused
            // or failed task keeps them open so a later call() can continue reading.
            if (getTaskState().equals(TaskState.CANCELLED) || getTaskState().equals(TaskState.COMPLETE)) {
                pushBackReader.close();
                reader.close();
            }

            if (dataSource != null) {
                Path path = dataSource.getPathForFile();
                // A file read from inside a jar lives in its own zip file system, which is closed
                // here whatever the task state.
                if (path != null && path.getFileSystem().provider().getScheme().equals("jar")) {
                    path.getFileSystem().close();
                }
            }

            long endTime = System.currentTimeMillis();

            if (taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
                log.info("Data collection paused:" + dataCollectionName);
            } else {
                log.info("Total time to send file:" + filePath + ":" + (endTime - startTime) + "ms entriesSent:"
                        + totalEntries);
            }
            taskEndTime = System.currentTimeMillis();
        }
	return taskResult;
    }

    /**
     * Hook run at the end of every call(); subclasses can override it, and the default only logs
     * the task id.
     */
    protected void taskCompleted() {
        log.info(getTaskId() + " task completed.");
    }

    /**
     * Converts the units to DataJson, posts them with source type INDEXFILE and the configured
     * encrypt and gzip flags, then maps the reply onto task state. The pause check comes before
     * the error check, so one reply can set DEPENDANCY_PAUSED and then ERROR.
     */
    protected void sendBatchToDataHubQueue(List<ParsedDataUnit> batchToSend) throws DataHubException {
        List<DataJson> dataJsonList = DataHubClient.getDataJsonList(batchToSend);
        AddDataJsonHubRequest request = new AddDataJsonHubRequest();
        request.setDataList(dataJsonList);
        log.debug("Sending data to hub");
        AddDataJsonHubResponse sendDataToHub = null;
        sendDataToHub = DataHubClient.sendDataToHub(request, mainDataHubService, authToken, dataCollectionName,
                getDataSourceName(this.filePath), client, "INDEXFILE",
                configuration.isEncryptHubData(), configuration.isGzipHubData());
        // data collection paused on the hub side
        if (sendDataToHub.getDataCollectionState() == Constants.DATA_COLLECTION_PAUSED) {
            pausedTime = System.currentTimeMillis();
            setTaskState(TaskState.DEPENDANCY_PAUSED);
            // copy, the caller clears the batch list after sending
            lastBatchSent = new ArrayList<>(batchToSend);
            // dataAdded == 1 means the hub kept this batch despite the pause, so call() will not
            // resend it.
            if (sendDataToHub.getDataAdded() == 1) {
                lastBatchAdded = true;
            }
        }
        if(sendDataToHub.isError()) {
            log.error(" mainDataHubService:" + mainDataHubService + " ErrorMessage:" + sendDataToHub.getErrorMessage());
            setTaskState(TaskState.ERROR);
            throw new DataHubException(sendDataToHub.getErrorMessage());
        }
    }

    /**
     * The name sent to the hub and used in status checks is the file path unchanged.
     */
    private String getDataSourceName(String filePath) {
        return filePath;
    }

    @Override
    public String getSearchIndexIdentifier() {
        // Organization id and collection name joined with no separator.
        return this.organizationId + this.dataCollectionName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    @Override
    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public long getTotalEntries() {
        return totalEntries;
    }

    public void setTotalEntries(long totalEntries) {
        this.totalEntries = totalEntries;
    }

    /**
     * Returns the character count of the batch in progress, not a running total for the file.
     */
    public long getTotalBytes() {
        return totalChars;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalChars = totalBytes;
    }

    @Override
    public String getTaskId() {
        return this.id;
    }

    /**
     * Only sets a flag; call() checks it after each batch send, sleeps 30 s, marks the task PAUSED
     * and then keeps reading.
     */
    @Override
    public void pauseTask() {
        this.pauseTask = true;

    }

    /**
     * Sets CANCELLED at once, but a running call() sets RUNNING again after its next send and
     * stops only at that batch boundary.
     */
    @Override
    public void cancelTask() {
        this.cancleTask = true;
        setTaskState(TaskState.CANCELLED);
    }

    /**
     * Clears the pause flag; a 30 s sleep already under way still runs to its end.
     */
    @Override
    public void resumeTask() {
        this.pauseTask = false;
    }

    public long getPauseCheckTime() {
        return pausedTime;
    }

    public void setPauseCheckTime(long pauseCheckTime) {
        this.pausedTime = pauseCheckTime;
    }

    /**
     * With pausedTime 10000 this stays false until currentTimeMillis reaches 13000.
     */
    @Override
    public boolean readyToRun() {
        if ((System.currentTimeMillis() - pausedTime) < 3000L) {
            return false;
        }
        return true;
    }

    public StartPatternDataParser getDataParser() {
        return dataParser;
    }

    public void setDataParser(StartPatternDataParser dataParser) {
        this.dataParser = dataParser;
    }

    @Override
    public long getTaskStartTime() {
        return taskStartTime;
    }

    @Override
    public long getTaskEndTime() {
        return taskEndTime;
    }

    public String getMainDataHubService() {
        return mainDataHubService;
    }

    public void setMainDataHubService(String mainDataHubService) {
        this.mainDataHubService = mainDataHubService;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    
    /**
     * Counts entries handed to the hub in finished sends, not those in the batch still being
     * filled.
     */
    @Override
    public long getNumEntriesProcessed() {
        return getTotalEntries();
    }

}
