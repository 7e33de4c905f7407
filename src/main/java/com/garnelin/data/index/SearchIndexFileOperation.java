/*
 * Runs one indexing pass of a single file into a SearchIndex. performTask builds a start-pattern
 * date parser from pattern and wraps the file and its numeric fileId in a FileDataSource. It
 * points a Data object at that source and at an index path derived from the user namespace and the
 * index's persistence id. It then hands everything to the DataFeeder singleton, with a DataToAdd
 * describing the target collection. All inputs come through setters, so filePath, fileId,
 * searchIndex, pattern, namespace, organization, listener, provider and fields are set before
 * performTask. The boolean status flags are read only by toString.
 */
package com.garnelin.data.index;

import com.garnelin.data.input.Data;
import com.garnelin.data.input.DataFeeder;
import com.garnelin.data.input.FileDataSource;
import com.garnelin.data.input.listener.DataFeederListener;
import com.garnelin.data.parser.StartDatePatternDataParser;
import com.garnelin.data.parser.StartPatternDataParser;
import com.garnelin.data.shard.client.DataToAdd;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class is used to represent search indexing task for a given data source/file to be indexed
 * it is meant to be a self contained object for one indexing task that needs to be accomplished
 * with various parameters.
 *
 */
public class SearchIndexFileOperation  {

    public static Logger log = Logger.getLogger(SearchIndexFileOperation.class);

    /**
     * Shared by all instances; performTask reads the maximum shards per time interval from it on
     * every run.
     */
    private static Configuration configuration = Configuration.getInstance();


    private List<FieldInfo> fields = new ArrayList<FieldInfo>();

    private String errorMessageKey;

    private String filePath;

    private String fileId;

    private Date indexEndDate;

    private Date indexStartDate;

    private DataFeederListener listener;

    private String organizationId;

    private String pattern;

    private boolean running;
    private SearchIndex searchIndex;


    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    private boolean taskComplete = false;

    private boolean taskInQueueToRun;

    private boolean taskInThreadPool;

    private boolean taskSuccess;

    private String indexUserNameSpace;

    private SearchEngineProvider searchEngineProvider;

    /**
     * Transient, so it is null again after deserialization and performTask then creates a fresh
     * Data. An existing Data is reused across calls.
     */
    private transient Data data = null;


    public Boolean performTask()
        throws Exception {
        taskInQueueToRun = false;
        running = true;
        log.info("Executing SearchIndexingTask file:" + filePath + " SearchIndex:" + searchIndex);

        log.warn("Requires proper implementation");

        DataFeeder feeder = DataFeeder.getInstance();
        StartPatternDataParser dataParser = new StartDatePatternDataParser();
        dataParser.setCurrentStartPatternToUse(pattern);

        // Long.parseLong throws NumberFormatException for a null or non-numeric fileId. Because
        // this runs before the try block, that exception reaches the caller instead of producing
        // false.
        FileDataSource fileDataSource = new FileDataSource(getFilePath(), Long.parseLong(fileId));


        if (data == null) {
            data = new Data();
        }
        data.setDataLineNumber(searchIndex.getEntriesInIndex());

        data.setDataSource(fileDataSource);
        data.setDataPath(IndexUtil.getIndexFileName(indexUserNameSpace,
            searchIndex.getPersistanceId()));


        try {

            DataToAdd dataToAdd = new DataToAdd();
            // The agent id is the organization prefixed with LOCAL_, so organization "org7" gives
            // "LOCAL_org7".
            dataToAdd.setAgentId("LOCAL_"+organizationId);
            dataToAdd.setDataCollectionId(this.searchIndex.getPersistanceId());
            dataToAdd.setDataCollectionName(this.searchIndex.getName());
            dataToAdd.setDataSourceId(String.valueOf(fileDataSource.getDataSourceId()));
            // Uses the same index path set on data above, so the data and its target collection
            // share one namespace.
            dataToAdd.setNameSpace(data.getDataPath());
            dataToAdd.setMaxShardsPerTimeInterval(configuration.getMaxShardsPerTimeInterval());
            feeder.feedDataToSearchEngineIndex(data, dataParser, true,
                listener, dataToAdd, searchEngineProvider, getFields());
            taskSuccess = true;
        } catch(Exception e) {
            errorMessageKey = "error";
            log.error(e.getMessage(), e);
            return false;
        }


        return true;
    }


    /**
     * Null until a feeding failure sets it to "error".
     */
    public String getErrorMessageKey()
    {
        return errorMessageKey;
    }

    /**
     * @return the fileName
     */
    public String getFilePath()
    {
        return filePath;
    }

    public Date getIndexEndDate()
    {
        return indexEndDate;
    }

    public Date getIndexStartDate()
    {
        return indexStartDate;
    }

    public DataFeederListener getListener()
    {
        return listener;
    }

    public String getOrganizationId()
    {
        return organizationId;
    }

    public SearchIndex getSearchIndex()
    {
        return searchIndex;
    }


    /**
     * @param fileName the fileName to set
     */
    public void setfilePath(String fileName)
    {
        this.filePath = fileName;
    }

    public void setIndexEndDate(Date indexEndDate)
    {
        this.indexEndDate = indexEndDate;
    }

    public void setIndexStartDate(Date indexStartDate)
    {
        this.indexStartDate = indexStartDate;
    }

    public void setListener(DataFeederListener listener)
    {
        this.listener = listener;
    }

    public void setOrganizationId(String organizationId)
    {
        this.organizationId = organizationId;
    }

    public void setSearchIndex(SearchIndex searchIndex)
    {
        this.searchIndex = searchIndex;
    }

    public String getPattern() { return  pattern; }

    public void setPattern(String pattern) { this.pattern = pattern; }

    public String getIndexUserNameSpace() {
        return indexUserNameSpace;
    }

    public void setIndexUserNameSpace(String indexUserNameSpace) {
        this.indexUserNameSpace = indexUserNameSpace;
    }

    @Override
    public String toString() {
        return "taskInQueueToRun:"+taskInQueueToRun +
                " taskInThreadPool:"+taskInThreadPool +
                " running:"+running + " taskSuccessful:"+taskSuccess +
                " taskComplete"+taskComplete;
    }

    public SearchEngineProvider getSearchEngineProvider() {
        return searchEngineProvider;
    }

    public void setSearchEngineProvider(SearchEngineProvider searchEngineProvider) {
        this.searchEngineProvider = searchEngineProvider;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }
}
