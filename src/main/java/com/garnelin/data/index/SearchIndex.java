/*
 * Holds the persisted description of one search index: its name, namespace, main disk,
 * organization, data source ids, field descriptions, counters and date bounds stored as longs.
 * equals and hashCode rely on the name together with the persistence id supplied by
 * StorableItemImpl. Two instances with the same name and id therefore compare equal even if their
 * counters differ. SearchIndexFileOperation reads the persistence id, name and entriesInIndex from
 * it when feeding a file.
 */
package com.garnelin.data.index;

import com.garnelin.data.user.StorableItemImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A SearchIndex object represents the search data space for a particular logical data set.
 * It has a name and a list of data sources, that is positions in the file system most of the time
 * represented by a particular directory from which data is sourced from.
 *
 */
public class SearchIndex extends StorableItemImpl {

    /**
     * Holds the same text as the literal the constructor passes to StorableItemImpl.
     */
    public static String PERSISTANCE_TYPE="searchIndex";

    private static final long serialVersionUID = 1L;
    private long creationDate;
    /**
     * Starts at 1 and changes only through setState.
     */
    private int state = 1;
    private long earliestDate;
    /**
     * SearchIndexFileOperation uses this count as the starting line number for newly fed data. A
     * file indexed into an index already holding 500 entries continues numbering from 500.
     */
    private long entriesInIndex;
    private boolean defaultIndex;
    /**
     * getIndexableDataSourceId returns this list itself, so additions made through the getter
     * change the index directly; the setter replaces the reference.
     */
    private List<String> indexableDataSourceId = new ArrayList<String>() ;
    private List<FieldInfo> fieldInfos = new ArrayList<FieldInfo>();
    private long lastDate ;
    private long modificationDate;
    private String name ;
    private String indexMainDisk;
    private String indexNameSpace;
    private String organizationId;

    private long numberOfParsingErrors;


    public SearchIndex() {
        super("searchIndex");
    }
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchIndex)) {
            return false;
        }
        SearchIndex indexToCheck = (SearchIndex) obj;
        // Objects.equals treats two nulls as equal, so two indexes with null name and null id are
        // equal. A matching name with different ids is not equal.
        if (Objects.equals(indexToCheck.name, this.name) &&
                Objects.equals(indexToCheck.getPersistanceId(), this.getPersistanceId())) {
            return  true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Sums the hash codes of whichever of name and persistence id are non-null. These are the
        // same two fields that equals compares.
        int hash = 0;
        if (name != null) {
            hash += name.hashCode();
        }
        if (getPersistanceId() != null) {
            hash += getPersistanceId().hashCode();
        }

        // When both fields are null, or the sum happens to be 0, the superclass hash code is used
        // instead.
        if (hash == 0) {
            hash = super.hashCode();
        }

        return hash;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public long getEarliestDate() {
        return earliestDate;
    }

    public long getEntriesInIndex() {
        return entriesInIndex;
    }

    public List<String> getIndexableDataSourceId() {
        return indexableDataSourceId;
    }

    public long getLastDate() {
        return lastDate;
    }

    public long getModificationDate() {
        return modificationDate;
    }

    public String getName() {
        return name;
    }

    public long getNumberOfParsingErrors() {
        return numberOfParsingErrors;
    }


    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setEarliestDate(long earliestDate) {
        this.earliestDate = earliestDate;
    }

    public void setEntriesInIndex(long entriesInIndex) {
        this.entriesInIndex = entriesInIndex;
    }

    public void  setIndexableDataSourceId(List<String> dataSourceId) {
        this.indexableDataSourceId = dataSourceId;
    }

    public void setLastDate(long lastDate) {
        this.lastDate = lastDate;
    }

    public void setModificationDate(long modificationDate) {
        this.modificationDate = modificationDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumberOfParsingErrors(long numberOfParsingErrors) {
        this.numberOfParsingErrors = numberOfParsingErrors;
    }

    public List<FieldInfo> getFieldInfos() {
        return fieldInfos;
    }
    public void setFieldInfos(List<FieldInfo> fieldInfos) {
        this.fieldInfos = fieldInfos;
    }

    public String getIndexNameSpace() {
        return indexNameSpace;
    }

    public void setIndexNameSpace(String indexNameSpace) {
        this.indexNameSpace = indexNameSpace;
    }

    public boolean isDefaultIndex() {
        return defaultIndex;
    }

    public void setDefaultIndex(boolean defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getIndexMainDisk() {
        return indexMainDisk;
    }

    public void setIndexMainDisk(String indexMainDisk) {
        this.indexMainDisk = indexMainDisk;
    }
}
