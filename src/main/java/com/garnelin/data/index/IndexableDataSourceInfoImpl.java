/*
 * Stores the details of one indexable data source: its name, type, state, parsing pattern and
 * regex, byte and entry counters, indexing date, field list and a per-source metadata holder. It
 * is persisted under the IndexableDataSourceInfo type through StorableItemImpl. Apart from
 * getFields, setFields and getDataSourceSpecificMetaDataHolder, every member is a plain
 * getter/setter pair, except getName, which supplies a default.
 */
package com.garnelin.data.index;

import com.garnelin.data.MetaDataHolder;
import com.garnelin.data.MetaDataHolderImpl;
import com.garnelin.data.user.StorableItemImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IndexableDataSourceInfoImpl extends StorableItemImpl implements IndexableDataSourceInfo{

    private static final long serialVersionUID = 1L;
    private long bytesIndexed;
    /**
     * Starts as an empty list; setFields swaps in the caller's list reference, which may be null.
     */
    private List<FieldInfo> fields = new ArrayList<FieldInfo>() ;
    private boolean datePattern;
    /**
     * Backs getEntriesAdded and setEntriesAdded despite the different name.
     */
    private long entriesInIndex;
    private Date indexedDate;
    private String pattern;
    private String regex;
    private String name;
    private String dataSourceInfoType;
    /**
     * Created once per object. getDataSourceSpecificMetaDataHolder returns this same instance each
     * time, so callers add metadata by changing it in place.
     */
    private MetaDataHolderImpl metaDataHolderImpl = new MetaDataHolderImpl();

    // QUEUED, PROCESSING, COMPLETED, PAUSED
    private String state;

    public IndexableDataSourceInfoImpl() {
        super(PERSISTANCE_TYPE);
    }


    @Override
    public long getBytesIndexed() { return bytesIndexed;  }


    @Override
    public long getEntriesAdded() {return entriesInIndex; }


    @Override
    public Date getIndexedDate() { return indexedDate; }


    @Override
    public String getPattern() { return pattern; }


    @Override
    public String getRegex() { return regex; }


    @Override
    public String getState() {
        return state;
    }


    @Override
    public boolean isDatePattern() { return datePattern; }


    @Override
    public void setBytesIndexed(long bytesIndexed) {this.bytesIndexed = bytesIndexed; }


    @Override
    public void setDatePattern(boolean datePattern) {  this.datePattern = datePattern;}


    @Override
    public void setEntriesAdded(long entriesInIndex) { this.entriesInIndex = entriesInIndex;}


    @Override
    public void setIndexedDate(Date indexedDate) {  this.indexedDate = indexedDate;}


    @Override
    public void setPattern(String pattern) { this.pattern = pattern;}


    @Override
    public void setRegex(String regex) { this.regex = regex;}


    @Override
    public void setState(String state) {
        this.state = state;
    }


    @Override
    public MetaDataHolder getDataSourceSpecificMetaDataHolder() {
        return metaDataHolderImpl;
    }



    @Override
    public String getName() {
        // An unset name falls back to the persistence id plus "_dataSource", so id "17" gives
        // "17_dataSource". If the id is also null, concatenation yields "null_dataSource".
        if (name == null) {
            return getPersistanceId() +"_dataSource";
        } else {
            return name;
        }
    }



    @Override
    public void setName(String name) {
        this.name = name;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    @Override
    public String getType() {
        return dataSourceInfoType;
    }

    @Override
    public void setType(String type) {
        this.dataSourceInfoType = type;
    }


}
