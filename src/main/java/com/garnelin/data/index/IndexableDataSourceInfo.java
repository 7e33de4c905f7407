package com.garnelin.data.index;

import com.garnelin.data.MetaDataHolder;

import java.util.Date;

/**
 * This data source info object contains more information about a data source than just a path and an ID.
 * It also includes the start and regular expression for parsing data source, as well number of entries added.
 * It can also hold data source specific metadata.
 *
 */
public interface IndexableDataSourceInfo {

    /**
     * The persistence type that IndexableDataSourceInfoImpl passes to StorableItemImpl when it is
     * constructed.
     */
    String PERSISTANCE_TYPE = "IndexableDataSourceInfo";

    /**
     * The values stored through getState and setState.
     */
    String QUEUED = "QUEUED";
    String PROCESSING = "PROCESSING";
    String COMPLETED = "COMPLETED";
    String PAUSED = "PAUSED";

    /**
     * The values stored through getType and setType.
     */
    String DATA_SOURCE_TYPE_FILE = "FILE";
    String DATA_SOURCE_TYPE_AGENT = "AGENT";
    public String getType();

    public String getName();
    public void setName(String name);

    public void setType(String type);

    public String getState();
    public void setState(String regex);

    public long getBytesIndexed();
    public long getEntriesAdded();
    public Date getIndexedDate();
    public String getPattern();
    public String getRegex();
    public boolean isDatePattern();
    public void setBytesIndexed(long l);
    public void setDatePattern(boolean datePattern);
    public void setEntriesAdded(long l);
    public void setIndexedDate(Date indexedDate);
    public void setPattern(String pattern);
    public void setRegex(String regex);

    public MetaDataHolder getDataSourceSpecificMetaDataHolder();

}
