/*
 * Generates synthetic log entries and sends them to the data hub in batches until a target count
 * is reached. call() asks the generator for one entry at a time (with a delay when randomdelaySeed
 * is positive), gathers them in batchToSend and flushes when the configured entry or character
 * limit is hit. sendBatchToDataHubQueue converts each SampleData into a ParsedDataUnit and then
 * into DataJson before posting, and turns the hub reply into DEPENDANCY_PAUSED or ERROR. Before
 * producing each entry the loop checks the cancel and pause flags and the state left by the last
 * send. The progress count and the batch live in fields, so a later call() after a dependency
 * pause continues toward the same target.
 */
package com.garnelin.data.hub.task;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.index.test.SampleData;
import com.garnelin.data.index.test.SampleDataGenerator;
import com.garnelin.data.parser.ParsedDataUnit;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.HttpClientConnectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SendSampleDataToIndexTask implements SearchIndexTask {

	Logger log = Logger.getLogger(this.getClass().getName());
	private static final long serialVersionUID = 1L;
	private long taskStartTime;
	private long taskEndTime;
	private TaskState taskState;
	private boolean paused;
	private boolean cancel;
	private String searchIndexName;

	private String organizationId;
	private boolean parseFields;
	/**
	 * Entries generated so far across all calls; the loop runs until this reaches
	 * numberOfEntriesToSend.
	 */
	private long numEntriesProcessed;
	private long numberOfEntriesToSend;
	/**
	 * A value above 0 makes the generator produce entries with a delay; it is also passed to the
	 * generator at construction.
	 */
	private long randomdelaySeed;
	private SampleDataGenerator sampleDataGenerator;
	private Configuration configuration = Configuration.getInstance();
	private String authToken;
	private String sampleDataGeneratorName;
	private String id;
	private String dataSourceName;
	/**
	 * Characters and entries in the batch being filled; both are reset after each send.
	 */
	long charsAddedInBatch = 0L;
	long entriesAddedInBatch = 0L;
	/**
	 * One list reused for every batch; call() clears it after each send.
	 */
	List<SampleData> batchToSend = new ArrayList<>();
	private String mainDataHubService;

	/**
	 * Delegates with a null generator, so a new default generator is created.
	 */
	public SendSampleDataToIndexTask(String searchIndexName, String organizationId,
			long numberOfEntriesToSend, long randomdelay, boolean parseFields, String sampleDataGenerratorName,
			String authToken, String mainDataHubService) {
		this(searchIndexName , organizationId, numberOfEntriesToSend, randomdelay, parseFields, 
				sampleDataGenerratorName, authToken, mainDataHubService, null);
	}

	/**
	 * mainDataHubService falls back to the configured service when null; the generator is adjusted
	 * for the delay seed before any entry is made.
	 */
	public SendSampleDataToIndexTask(String searchIndexName, String organizationId, long numberOfEntriesToSend, long randomdelay, boolean parseFields,
			String sampleDataGenerratorName, String authToken, String mainDataHubService,
			SampleDataGenerator sampleDataGeneratorParam) {
		this.searchIndexName = searchIndexName;
		this.organizationId = organizationId;
		this.numberOfEntriesToSend = numberOfEntriesToSend;
		this.randomdelaySeed = randomdelay;
		this.parseFields = parseFields;
			if (sampleDataGeneratorParam == null) {
			sampleDataGenerator = new SampleDataGenerator();
		} else {
			sampleDataGenerator = sampleDataGeneratorParam;
		}
		sampleDataGenerator.adjustTrigIncrementForDelay(randomdelaySeed);
		this.sampleDataGeneratorName = sampleDataGenerratorName;
		this.authToken = authToken;
		this.id = TimeBasedIdGenerator.getInstance().getNextId("SendSampleDataToIndexTask");
		if(mainDataHubService == null) {
                    setMainDataHubService(configuration.getMainDataHubService());
                } else {
                    setMainDataHubService(mainDataHubService);
                }
	}

	@Override
	public String getTaskId() {
		return id;
	}

	@Override
	public TaskState getTaskState() {
		return taskState;
	}

	@Override
	public void setTaskState(TaskState state) {
		this.taskState = state;
	}
	
	@Override
	public String getErrorMessageKey() {
	    return null;
	}
	
	@Override
    public long taskObjectMemoryFootprint() {
        return 0L;
    }

	@Override
	public void pauseTask() {
		this.paused = true;
		setTaskState(TaskState.CANCELLED);
	}

	@Override
	public void cancelTask() {
		this.cancel = true;
		setTaskState(TaskState.CANCELLED);
	}

	@Override
	public void resumeTask() {
		this.paused = false;
	}

	@Override
	public long getTaskStartTime() {
		return taskStartTime;
	}

	@Override
	public long getTaskEndTime() {
		return taskEndTime;
	}

	@Override
	public Boolean call() throws Exception {
		taskStartTime = System.currentTimeMillis();
		// Limits are read once per call; maxChars is compared with String.length(), a count of
		// characters.
		long maxChars = configuration.getMaxCharsToSendInOneRequestToDataHub();
		long maxEntries = configuration.getMaxEntriesToSendInOneRequestToDataHub();

		try {
			// A task left in DEPENDANCY_PAUSED checks the collection first; any result but 1 ends
			// the call and keeps it paused. Nothing from before the pause is resent.
			if (taskState != null && taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
				int result = DataHubClient.doStatusCheck(organizationId, searchIndexName,
				        sampleDataGeneratorName, getMainDataHubService(), HttpClientConnectionManager.dataHubClient);
				if (result != 1) {
					setTaskState(TaskState.DEPENDANCY_PAUSED);
					return true;
				} else {
					log.info("Data collection no longer paused, continue sending data.");
				}
			}
			taskState = TaskState.RUNNING;
			// Each pass checks the stop conditions first: the cancel and pause flags both end the
			// run as CANCELLED, while a hub pause or error recorded by the last send ends it in
			// that state.
			while (numEntriesProcessed < numberOfEntriesToSend) {
				if (cancel) {
					taskState = TaskState.CANCELLED;
					log.info("Cancelling task:" + toString());
					break;
				}
				if (paused) {
					log.info("Cancelling task:" + toString());
					taskState = TaskState.CANCELLED;
					break;
				}
				if (taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
					log.info("Task paused , task:" + toString());
					break;
				}
				if (taskState != null && TaskState.ERROR == taskState) {
					log.info("Task state in error, task:" + toString());
					break;
				}
				SampleData sampleData = null;

				if (randomdelaySeed > 0) {
					sampleData = sampleDataGenerator.generateSampleDataWithDelay(randomdelaySeed);
				} else {
					sampleData = sampleDataGenerator.generateSampleData();
				}

				batchToSend.add(sampleData);
				entriesAddedInBatch++;
				charsAddedInBatch += (long)sampleData.data.length();
				
				// Flushes when either limit is reached; a single long entry can push the character
				// total past maxChars.
				if (entriesAddedInBatch >= maxEntries || charsAddedInBatch >= maxChars) {
					sendBatchToDataHubQueue(batchToSend);
					entriesAddedInBatch = 0L;
					charsAddedInBatch = 0L;
					batchToSend.clear();
					// numEntriesProcessed is incremented after this check, so the count tested and
					// logged leaves out the entry that just filled the batch.
					if ((numEntriesProcessed % 100) == 0) {
						log.info("Entries sent to:" + mainDataHubService + " is:" + numEntriesProcessed);
					}
				}
				numEntriesProcessed++;
			}
			// A partial batch left when the target is reached or the task is cancelled is still
			// sent.
			if (!batchToSend.isEmpty()) {
			    sendBatchToDataHubQueue(batchToSend);
			}
			// A null, cancelled, paused or error state is left as it is; only a clean finish
			// becomes COMPLETE.
			if (taskState == null || taskState == TaskState.CANCELLED || taskState == TaskState.DEPENDANCY_PAUSED
					|| taskState == TaskState.ERROR) {
				// do nothing.
			} else {
				taskState = TaskState.COMPLETE;
				log.info("Completed task:" + toString());
			}
			// Exceptions are not caught here; they reach the caller after the finally block
			// records the end time.
			return null;
		} finally {
			taskEndTime = System.currentTimeMillis();
			if (taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
				log.info("Data collection paused:" + searchIndexName);
			} else {
				log.info("Total time to send sample data:" + (taskEndTime - taskStartTime) + "ms entriesSent:"
						+ numEntriesProcessed);
			}

		}

	}

	/**
	 * Never throws on a hub failure: a pause or error shows only in the task state, which call()
	 * checks before generating the next entry. The data source name defaults to the generator name
	 * on the first send when none was set.
	 */
	private void sendBatchToDataHubQueue(List<SampleData> batchToSend) {
		// convert sample data to parsed data unit
		List<ParsedDataUnit> parsedDataUnits = getParsedDataUnits(batchToSend);
		// convert parsed data unit to data json
		List<DataJson> dataJsonList = DataHubClient.getDataJsonList(parsedDataUnits);

		AddDataJsonHubRequest request = new AddDataJsonHubRequest();
		request.setDataList(dataJsonList);
		AddDataJsonHubResponse sendDataToHub = null;
		
		if(StringUtils.isEmpty(dataSourceName)) {
        		dataSourceName = sampleDataGeneratorName;
        	}
		sendDataToHub = DataHubClient.sendDataToHub(request, mainDataHubService,
		        authToken, searchIndexName, dataSourceName, HttpClientConnectionManager.dataHubClient,
				"SAMPLEDATAGENERATOR", configuration.isEncryptHubData(), configuration.isGzipHubData());
		// data collection paused on the hub side
		if(sendDataToHub.getDataCollectionState() == Constants.DATA_COLLECTION_PAUSED) {
			setTaskState(TaskState.DEPENDANCY_PAUSED);
		}
		if(sendDataToHub.isError()) {
		    setTaskState(TaskState.ERROR);
		}
	}

	/**
	 * Maps each entry one-to-one: the start number comes from its time in ms, the line number from
	 * its entry count, and the raw text from level, time string, "lineNumber:" and count, then
	 * data, so entry 7 with data "ok" gives "<level> <time> lineNumber:7 ok". Parsed fields are
	 * copied only when present.
	 */
	private List<ParsedDataUnit> getParsedDataUnits(List<SampleData> batchToSend) {
		List<ParsedDataUnit> parsedDataUnits = new ArrayList<>();
		Iterator<SampleData> iterator = batchToSend.iterator();
		while (iterator.hasNext()) {
			SampleData sampleData = iterator.next();
			ParsedDataUnit pdu = new ParsedDataUnit();
			pdu.setStartNumber(sampleData.timeInMillis);
			pdu.setLineNumber(sampleData.logEntryCount);
			pdu.setRawData(
					sampleData.logLevel.toString() + " " + sampleData.timeAsString + " lineNumber:" + sampleData.logEntryCount + " "+ sampleData.data);
			if (!sampleData.parsedFields.isEmpty()) {
				pdu.getDataFields().addAll(sampleData.parsedFields);
			}
			parsedDataUnits.add(pdu);
		}
		return parsedDataUnits;
	}

	@Override
	public String getSearchIndexIdentifier() {
		// Organization id and index name joined with no separator.
		return this.organizationId + this.searchIndexName;
	}

	/**
	 * Always ready; there is no wait after a dependency pause.
	 */
	@Override
	public boolean readyToRun() {
		return true;
	}

	@Override
	public String getOrganizationId() {
		return this.organizationId;
	}

	/**
	 * Counts generated entries, including those still in the unsent batch.
	 */
	@Override
	public long getNumEntriesProcessed() {
		return this.numEntriesProcessed;
	}

	public String getSampleDataGeneratorName() {
		return sampleDataGeneratorName;
	}

	public void setPrefix(String prefix) {
		sampleDataGenerator.setPrefix(prefix);
	}

	public String getMainDataHubService() {
		return mainDataHubService;
	}

	public void setMainDataHubService(String mainDataHubService) {
		this.mainDataHubService = mainDataHubService;
	}
        
        public String getDataSourceName() {
            return dataSourceName;
        }

        /**
         * Sets the source name sent to the hub; when it is left empty the generator name is used
         * instead.
         */
        public void setDataSourceName(String agentName) {
            this.dataSourceName = agentName;
        }

	@Override
	public String toString() {
		return String.format(
				"SendSampleDataToIndexTask [searchIndexIdentifier=%s,searchIndexName=%s, organizationId=%s, parseFields=%s, numberOfEntriesToSend=%s, randomdelaySeed=%s, sampleDataGenerator=%s, sampleDataGeneratorName=%s, id=%s, mainDataHubService=%s]",
				getSearchIndexIdentifier(), searchIndexName, organizationId, parseFields, numberOfEntriesToSend, randomdelaySeed, sampleDataGenerator,
				sampleDataGeneratorName, id, mainDataHubService);
	}

}
