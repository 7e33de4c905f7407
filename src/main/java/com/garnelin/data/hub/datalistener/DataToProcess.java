/*
 * A plain holder for one chunk of raw text and a flag saying whether more chunks follow; the
 * reader tasks use its package-private fields directly.
 */
package com.garnelin.data.hub.datalistener;

public class DataToProcess {

    StringBuilder dataRead = new StringBuilder();
    /**
     * False by default, so a new instance counts as the final chunk unless a reader sets it.
     */
    boolean moreDataPresent; // more data remains to be read after this chunk

    public StringBuilder getDataRead() {
        return dataRead;
    }

    public void setDataRead(StringBuilder dataRead) {
        this.dataRead = dataRead;
    }

    public boolean isMoreDataPresent() {
        return moreDataPresent;
    }

    public void setMoreDataPresent(boolean moreDataPresent) {
        this.moreDataPresent = moreDataPresent;
    }
}
