/*
 * Reads raw text in chunks, parses it into DataJson records and adds them to the shared
 * ProcessedDataManager buffer. Subclasses supply the chunks through getDataToProcess, receive the
 * buffer's size estimate through notifyEstimatedMemoryUsedByBuffer, and release resources in
 * cleanUpAfterProcessing. call loops over chunks until one reports no more data, passes the last
 * chunk and its results to processResponse, and always runs cleanup and increments
 * DataListenerManager.totalRequestsProcessed. The parser must be set before call runs, because
 * processIncomingData uses it directly.
 */
package com.garnelin.data.hub.datalistener;

import com.garnelin.data.hub.DataHubClient;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.parser.ParsedDataUnit;
import com.garnelin.data.parser.StartPatternDataParser;
import com.garnelin.data.util.BufferedPushBackReader;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.perf.PerformanceMonitor;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public abstract class DataReaderTask implements Callable<Boolean> {
    static Logger log =
			Logger.getLogger(DataReaderTask.class);

    /**
     * One shared buffer for all tasks; entries are keyed by listener name and data collection
     * name.
     */
    private ProcessedDataManager processedDataManager = ProcessedDataManager.getInstance();

    private String dataCollectionName;
    private String listenerName;
    private long messageNum;
    private boolean synchronous;

    private long batchSizeNumEntries;
    private long batchSizeChars;

    public long getBatchSizeNumEntries() {
        return batchSizeNumEntries;
    }

    public void setBatchSizeNumEntries(long batchSizeNumEntries) {
        this.batchSizeNumEntries = batchSizeNumEntries;
    }

    public long getBatchSizeChars() {
        return batchSizeChars;
    }

    public void setBatchSizeChars(long batchSizeChars) {
        this.batchSizeChars = batchSizeChars;
    }

    /**
     * The same list is passed to the parser for every chunk this task reads.
     */
    private List<FieldInfo> fieldInfos = new ArrayList<FieldInfo>();

    private Configuration configuration = Configuration.getInstance();
    private StartPatternDataParser parser;
    /**
     * The 4000 is replaced by the configured value in the constructor.
     */
    private long maxUnparsableLinesToSkip = 4000;

    public DataReaderTask() {
        maxUnparsableLinesToSkip = configuration.getMaxUnparsableLinesToSkip();
    }

    public String getDataCollectionName() {
        return dataCollectionName;
    }

    public void setDataCollectionName(String dataCollectionName) {
        this.dataCollectionName = dataCollectionName;
    }

    public String getListenerName() {
        return listenerName;
    }

    public void setListenerName(String listenerName) {
        this.listenerName = listenerName;
    }

    public StartPatternDataParser getParser() {
        return parser;
    }

    public void setParser(StartPatternDataParser parser) {
        this.parser = parser;
    }



    /**
	 * Reads the data in chunks, parses it and adds it to the batching buffer
	 */
	@Override
	public Boolean call() throws Exception {
        PerformanceMonitor.startTime("ProcessIncomingDataTask.call");
        StringBuilder dataRead = null;
        DataToProcess dataToProcess = null;
        List<DataJson> processData=null;
        try {
            // Each pass handles one chunk; a chunk that yields no records adds nothing to the
            // buffer and does not trigger the memory notification.
            do {
                dataToProcess = getDataToProcess();
                dataRead = dataToProcess.dataRead;

                processData = processIncomingData(dataRead);

                if (!processData.isEmpty()) {
                    long estimatedMemoryUsedByBuffer = processedDataManager.addDataToBuffer(listenerName, dataCollectionName, processData);
                    notifyEstimatedMemoryUsedByBuffer(estimatedMemoryUsedByBuffer);

                }
                if (dataToProcess == null || !dataToProcess.moreDataPresent) {
                    break;
                }
            } while (true);
            // Only the last chunk's text and parsed records reach processResponse; earlier chunks
            // have already gone to the buffer.
            processResponse(processData,dataRead);

        } finally {
            // Runs even when reading or parsing throws, so the task is still counted as processed
            // and the manager's backlog still shrinks.
            cleanUpAfterProcessing();
            DataListenerManager.totalRequestsProcessed++;
            PerformanceMonitor.endTime("ProcessIncomingDataTask.call");
        }
        return true;
	}

    /**
     * Called after each non-empty addition, with the buffer's estimated size in bytes, so a
     * subclass can slow its own input.
     */
    public abstract void notifyEstimatedMemoryUsedByBuffer(long estimatedMemoryUsedInBytes);

    public long getMessageNum() {
        return messageNum;
    }

    public void setMessageNum(long messageNum) {
        this.messageNum = messageNum;
    }

    /**
     * Any cleanup after processing is done here
     */
    public abstract void cleanUpAfterProcessing();

    /**
	 * Reads the next chunk of raw data to process
	 * @throws Exception
	 */
	public abstract DataToProcess getDataToProcess() throws Exception;

    public abstract void processResponse(List<DataJson> processedData, StringBuilder dataRead);

    /**
     * Parses the incoming data into JSON form
     * @param dataRead
     * @return
     */
    public List<DataJson> processIncomingData(StringBuilder dataRead) {
        // Each chunk gets a new reader over its own text, while the parser object is the same one
        // for every chunk.
        StringReader reader = new StringReader(dataRead.toString());
        BufferedPushBackReader pushBackReader = new BufferedPushBackReader(reader);
        ParsedDataUnit parsedDataUnit = parser.getParsedDataUnit(pushBackReader,fieldInfos);

        List<DataJson> processedData = new ArrayList<DataJson>();
        try {
            // If the first unit does not parse, up to maxUnparsableLinesToSkip lines are tried by
            // the skip check. If that also fails, up to 300 characters are logged: a 120-character
            // chunk is logged whole, and a 5000-character chunk is cut to its first 300.
            if (parsedDataUnit == null ) {
                parsedDataUnit = IndexUtil.getParsedDataUnitAfterSkipLineCheck(pushBackReader
                        , maxUnparsableLinesToSkip,parser,fieldInfos);
                if (parsedDataUnit == null ) {
                    int logOutputLength = 300;
                    if (dataRead.length() < 300 ) {
                        logOutputLength = dataRead.length();
                    }
                    log.warn("Could not parse data:"+dataRead.substring(0,logOutputLength) + " ...........Parser:"+parser);
                }

            }

            while (parsedDataUnit != null ) {
                // The line number comes from the parser's running total, which keeps growing
                // across chunks because the parser instance persists.
                parsedDataUnit.setLineNumber(parser.getTotalLinesParsed());
                DataJson dataJson = DataHubClient.getDataJson(parsedDataUnit);
                // A unit whose converted content is null is dropped with a warning and the loop
                // goes on.
                if (dataJson.getContent() != null) {
                    processedData.add(dataJson);
                } else {
                    log.warn("DataJson.content is null, not skipping data");
                }

                parsedDataUnit =    parser.getParsedDataUnit(pushBackReader,fieldInfos);
                // The loop ends only when both the parser and the skip-line check return null for
                // the remaining text.
                if (parsedDataUnit == null) {
                    parsedDataUnit = IndexUtil.getParsedDataUnitAfterSkipLineCheck(pushBackReader
                            , maxUnparsableLinesToSkip,parser,fieldInfos);
                }
            }
        } catch (IOException e) {
            // After an IOException, the records parsed so far are still returned.
            e.printStackTrace();
        }
        return processedData;

    }

    @Override
    public String toString() {
        return "DataReaderTask [dataCollectionName=" + dataCollectionName
                + ", listenerName=" + listenerName
                + ", messageNum=" + messageNum + ", parser=" + parser
                + ", hashCode()=" + hashCode() + "]";
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }
}
