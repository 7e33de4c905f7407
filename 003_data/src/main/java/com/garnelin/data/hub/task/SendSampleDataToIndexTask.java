/*
 * Generates synthetic log entries and pushes them to a data hub in batches. call() runs the
 * generation loop and flushes a batch when an entry-count or character limit is reached.
 * sendBatchToDataHubQueue turns each batch into parsed units and then hub JSON, and posts them.
 * The hub's reply can set the task state to DEPENDANCY_PAUSED or ERROR, and the loop checks that
 * state before each next entry. cancelTask and pauseTask only set flags and state, which the loop
 * reads on its next pass. numEntriesProcessed is never reset, so a later call continues the count.
 */
package com.garnelin.data.hub.task;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.index.test.SampleData;
import com.garnelin.data.index.test.SampleDataGenerator;
import com.garnelin.data.parser.FieldType;
import com.garnelin.data.parser.ParsedDataField;
import com.garnelin.data.parser.ParsedDataUnit;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.task.SearchIndexTask;
import com.garnelin.data.task.TaskState;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.HttpClientConnectionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SendSampleDataToIndexTask implements SearchIndexTask {
	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String agentName) {
		this.dataSourceName = agentName;
	}

	Logger log = Logger.getLogger(getClass().getName());
	private static final long serialVersionUID = 1L;
	private long taskStartTime;
	private long taskEndTime;
	private TaskState taskState;
	private boolean paused, cancel;
	private String searchIndexName;
	private String organizationId;
	private boolean parseFields;
	private long numEntriesProcessed;
	private long numberOfEntriesToSend;
	private long randomdelaySeed;
	private SampleDataGenerator sampleDataGenerator;
	private Configuration configuration = Configuration.getInstance();
	private String authToken;
	private String sampleDataGeneratorName;
	private String id;
	private String dataSourceName;
	/**
	 * These batch counters and the list are fields, so they keep their values across calls to
	 * call().
	 */
	long charsAddedInBatch = 0;
	long entriesAddedInBatch = 0;
	List<SampleData> batchToSend = new ArrayList<SampleData>();
	private String mainDataHubService;

	public SendSampleDataToIndexTask(String searchIndexName, String organizationId, long numberOfEntriesToSend,
			long randomdelay, boolean parseFields, String sampleDataGenerratorName, String authToken) {
		this.searchIndexName = searchIndexName;
		this.organizationId = organizationId;
		this.numberOfEntriesToSend = numberOfEntriesToSend;
		this.randomdelaySeed = randomdelay;
		this.parseFields = parseFields;
		sampleDataGenerator = new SampleDataGenerator();
		// The generator is tuned for the delay seed before any entry is produced.
		sampleDataGenerator.adjustTrigIncrementForDelay(this.randomdelaySeed);
		this.sampleDataGeneratorName = sampleDataGenerratorName;
		this.authToken = authToken;
		id = TimeBasedIdGenerator.getInstance().getNextId("SendSampleDataToIndexTask");
		// This sets a configured default hub address; the request handler overwrites it afterwards
		// through the setter.
		setMainDataHubService(configuration.getMainDataHubService());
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
	public String getErrorMessageKey() {
		return null;
	}

	@Override
	public long taskObjectMemoryFootprint() {
		return 0;
	}

	@Override
	public void pauseTask() {
		// Pausing also marks the task CANCELLED, and the loop stops on the flag; resumeTask clears
		// only the flag and leaves the state as it is.
		paused = true;
		setTaskState(TaskState.CANCELLED);
	}

	@Override
	public void cancelTask() {
		cancel = true;
		setTaskState(TaskState.CANCELLED);
	}

	@Override
	public void resumeTask() {
		paused = false;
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
		this.taskStartTime = System.currentTimeMillis();
		long maxChars = configuration.getMaxCharsToSendInOneRequestToDataHub();
		long maxEntries = configuration.getMaxEntriesToSendInOneRequestToDataHub();
		try {
			// On a re-run after a dependency pause, the hub is asked first: 1 lets sending resume,
			// and any other result keeps the task paused without sending.
			if (taskState != null) {
				if (taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
					int result = DataHubClient.doStatusCheck(organizationId, searchIndexName,
							this.sampleDataGeneratorName, getMainDataHubService(),
							HttpClientConnectionManager.dataHubClient);
					if (result == 1) {
						log.info("Data collection no longer paused, continue sending data.");
					} else {
						setTaskState(TaskState.DEPENDANCY_PAUSED);
						return Boolean.TRUE;
					}
				}
			}
			taskState = TaskState.RUNNING;
			// Because numEntriesProcessed carries over, a task of 100000 entries that paused after
			// 40000 sends only the remaining 60000 on its next call.
			while (numEntriesProcessed < numberOfEntriesToSend) {
				if (cancel) {
					taskState = TaskState.CANCELLED;
					log.info("Cancelling task:" + this.toString());
					break;
				}
				if (paused) {
					log.info("Cancelling task:" + this.toString());
					taskState = TaskState.CANCELLED;
					break;
				}
				// The state checked here is set by sendBatchToDataHubQueue from the hub response
				// of the previous flush.
				if (taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
					log.info("Task paused , task:" + this.toString());
					break;
				}
				if (taskState != null && TaskState.ERROR == taskState) {
					log.info("Task state in error, task:" + this.toString());
					break;
				}
				SampleData sampleData = null;
				// A positive seed picks the delayed generator; zero or below uses plain
				// generation.
				if (randomdelaySeed > 0) {
					sampleData = sampleDataGenerator.generateSampleDataWithDelay(randomdelaySeed);
				} else {
					sampleData = sampleDataGenerator.generateSampleData();
				}
				batchToSend.add(sampleData);
				entriesAddedInBatch++;
				charsAddedInBatch += sampleData.data.length();
				// A flush happens when either limit is reached: with maxEntries 1000, maxChars
				// 500000 and 600-character entries, the 834th entry brings the total to 500400
				// characters and triggers the send.
				if (entriesAddedInBatch >= maxEntries || charsAddedInBatch >= maxChars) {
					sendBatchToDataHubQueue(batchToSend);
					entriesAddedInBatch = 0;
					charsAddedInBatch = 0;
					batchToSend.clear();
				}
				numEntriesProcessed++;
			}
			// The last partial batch is sent even when the loop ended through cancel, pause or
			// error.
			if (batchToSend.isEmpty() == false) {
				sendBatchToDataHubQueue(batchToSend);
			}
			// COMPLETE is set only if no stop state was reached, so cancelled, paused and failed
			// runs keep their state.
			if (taskState != null && (taskState != TaskState.CANCELLED && taskState != TaskState.DEPENDANCY_PAUSED && taskState != TaskState.ERROR)) {
				taskState = TaskState.COMPLETE;
				log.info("Completed task:" + this.toString());
			}

			return null;
		} finally {
			this.taskEndTime = System.currentTimeMillis();
			// A dependency pause is logged by index name; every other exit logs elapsed time and
			// the count of entries generated.
			if (taskState.equals(TaskState.DEPENDANCY_PAUSED)) {
				log.info("Data collection paused:" + searchIndexName);
			} else {
				log.info("Total time to send sample data:" + (taskEndTime - taskStartTime) + "ms entriesSent:"
						+ numEntriesProcessed);
			}
		}

	}

	private void sendBatchToDataHubQueue(List<SampleData> batchToSend) {
		List<ParsedDataUnit> parsedDataUnits = getParsedDataUnits(batchToSend);
		List<DataJson> dataJsonList = DataHubClient.getDataJsonList(parsedDataUnits);
		AddDataJsonHubRequest request = new AddDataJsonHubRequest();
		request.setDataList(dataJsonList);
		AddDataJsonHubResponse sendDataToHub = null;
		// The generator name is stored back into the field, so later batches and calls reuse it as
		// the data source.
		if (StringUtils.isEmpty(dataSourceName)) {
			dataSourceName = this.sampleDataGeneratorName;
		}
		sendDataToHub = DataHubClient.sendDataToHub(request, this.mainDataHubService, this.authToken,
				this.searchIndexName, dataSourceName, HttpClientConnectionManager.dataHubClient,
				"SAMPLEDATAGENERATOR", configuration.isEncryptHubData(),
				configuration.isGzipHubData());
		// 2: the hub has paused data collection
		if (sendDataToHub.getDataCollectionState() == 2) {
			setTaskState(TaskState.DEPENDANCY_PAUSED);
		}
		// Checked after the pause code, so an error response ends as ERROR even when collection
		// was also paused.
		if (sendDataToHub.isError()) {
			this.setTaskState(TaskState.ERROR);
		}
	}

	private List<ParsedDataUnit> getParsedDataUnits(List<SampleData> batchToSend) {
		List<ParsedDataUnit> parsedDataUnits = new ArrayList<ParsedDataUnit>();
		for (SampleData sampleData : batchToSend) {
			ParsedDataUnit pdu = new ParsedDataUnit();
			pdu.setStartNumber(sampleData.timeInMillis);
			pdu.setLineNumber(sampleData.logEntryCount);
			// Raw text is built as level, time, "lineNumber:" with the count, then the generated
			// data, separated by spaces.
			pdu.setRawData(sampleData.logLevel.toString() + " " + sampleData.timeAsString + " lineNumber:"
					+ sampleData.logEntryCount + " " + sampleData.data);
			// The five decimal fields are attached only when the entry carries fields and field
			// parsing was requested.
			if (sampleData.fieldsAdded && parseFields) {
				ParsedDataField pdf = new ParsedDataField();
				pdf.setFieldName("cos");
				pdf.setFieldValue(sampleData.cos);
				pdf.setFieldType(FieldType.DECIMAL);
				pdu.getDataFields().add(pdf);

				pdf = new ParsedDataField();
				pdf.setFieldName("sin");
				pdf.setFieldValue(sampleData.sin);
				pdf.setFieldType(FieldType.DECIMAL);
				pdu.getDataFields().add(pdf);

				pdf = new ParsedDataField();
				pdf.setFieldName("tan");
				pdf.setFieldValue(sampleData.tan);
				pdf.setFieldType(FieldType.DECIMAL);
				pdu.getDataFields().add(pdf);

				pdf = new ParsedDataField();
				pdf.setFieldName("CPU");
				pdf.setFieldValue(sampleData.CPU);
				pdf.setFieldType(FieldType.DECIMAL);
				pdu.getDataFields().add(pdf);

				pdf = new ParsedDataField();
				pdf.setFieldName("memory");
				pdf.setFieldValue(sampleData.memory);
				pdf.setFieldType(FieldType.DECIMAL);
				pdu.getDataFields().add(pdf);

			}
			parsedDataUnits.add(pdu);
		}
		return parsedDataUnits;
	}

	@Override
	public String getSearchIndexIdentifier() {
		// Organization id and index name are joined with no separator.
		return organizationId + this.searchIndexName;
	}

	@Override
	public boolean readyToRun() {
		return true;
	}

	@Override
	public String getOrganizationId() {
		return organizationId;
	}

	@Override
	public long getNumEntriesProcessed() {
		return numEntriesProcessed;
	}

	@Override
	public void setTaskState(TaskState state) {
		this.taskState = state;

	}

	public String getSampleDataGeneratorName() {
		return sampleDataGeneratorName;
	}

	public void setPrefix(String prefix) {
		// The prefix goes straight to the generator, so it only affects entries generated after it
		// is set.
		sampleDataGenerator.setPrefix(prefix);
	}

	public String getMainDataHubService() {
		return mainDataHubService;
	}

	public void setMainDataHubService(String mainDataHubService) {
		this.mainDataHubService = mainDataHubService;
	}

	@Override
	public String toString() {
		return String.format(
				"SendSampleDataToIndexTask [searchIndexIdentifier=%s,searchIndexName=%s, organizationId=%s, parseFields=%s, numberOfEntriesToSend=%s, randomdelaySeed=%s, sampleDataGenerator=%s, sampleDataGeneratorName=%s, id=%s, mainDataHubService=%s]",
				getSearchIndexIdentifier(), searchIndexName, organizationId, parseFields, numberOfEntriesToSend,
				randomdelaySeed, sampleDataGenerator, sampleDataGeneratorName, id, mainDataHubService);
	}
}
