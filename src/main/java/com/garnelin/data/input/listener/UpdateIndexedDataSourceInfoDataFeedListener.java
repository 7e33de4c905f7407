/*
 * Turns a sequence of feed events into updates on one SearchIndex and its
 * IndexableDataSourceInfoImpl. FEED_START stamps the modification date and marks the source
 * PROCESSING. Each DOCUMENT_FEED_BATCH adds bytes, tracks the highest entry count and widens the
 * index date range. FEED_COMPLETE or FEED_PAUSED writes the parse error total, sets the final
 * state, persists both objects and then asks the SearchIndexManager for the index state. Counters
 * live in fields across calls, so an instance's totals come from every event it has received.
 */
package com.garnelin.data.input.listener;

import com.garnelin.data.index.IndexableDataSourceInfoImpl;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.index.SearchIndexManager;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.user.User;

import org.apache.log4j.Logger;

/**
 * Data feeder listener which updates the SearchIndex when the DataFeedEvent is fired
 */
public class UpdateIndexedDataSourceInfoDataFeedListener implements DataFeederListener {
	static Logger log = Logger.getLogger(UpdateIndexedDataSourceInfoDataFeedListener.class);
	private User user;

	private SearchIndex index;
	private IndexableDataSourceInfoImpl indexedDataSourceInfo;
	private long documentsIndexed;
	/**
	 * -1 means not yet read; the index's entry count is captured on the first event of any type
	 * and is only logged.
	 */
	private long initialEntriesInIndex = -1;
	private long numberOfParsingErrors;

	private SearchIndexManager searchIndexManager = SearchIndexManager.getSearchIndexManager();

	private PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();

	public UpdateIndexedDataSourceInfoDataFeedListener(User user, SearchIndex index,
			IndexableDataSourceInfoImpl indexedDataSourceInfo) {
		this.user = user;
		this.index = index;
		this.indexedDataSourceInfo = indexedDataSourceInfo;
	}

	@Override
	public void event(DataFeedEventInfo event) {

		if (initialEntriesInIndex == -1) {
			this.initialEntriesInIndex = index.getEntriesInIndex();
			log.info("Initial entries in index:" + initialEntriesInIndex);
		}
		if (event.getEventType().equals(DataFeedEventInfo.FEED_START)) {
			index.setModificationDate(System.currentTimeMillis());
			indexedDataSourceInfo.setState("PROCESSING");
		}

		if (event.getEventType().equals(DataFeedEventInfo.DOCUMENT_FEED_BATCH)) {

			// Keeps the largest count seen rather than a sum, since each batch reports an index
			// total: batches reporting 100, 250 and 200 leave 250.
			if (documentsIndexed < event.getEntriesInIndex())
				documentsIndexed = event.getEntriesInIndex();

			if (indexedDataSourceInfo != null) {
				// Only an error equal to PARSE_ERROR is counted; other error strings are ignored
				// here.
				if (event.getError() != null) {
					if (DataFeedEventInfo.PARSE_ERROR.equals(event.getError())) {
						numberOfParsingErrors++;
					}
				}
				// Bytes are summed, unlike entries: three batches of 1000 bytes add 3000 to the
				// stored total.
				indexedDataSourceInfo.setBytesIndexed(indexedDataSourceInfo.getBytesIndexed() + event.getBytesProcessed());
				indexedDataSourceInfo.setEntriesAdded(documentsIndexed);

				long startTime = event.getEventStartTime();
				long endTime = event.getEventEndTime();

				if (event.getEntriesInIndex() > -1) {
					index.setEntriesInIndex(event.getEntriesInIndex());
					// With a known entry count, a missing end time falls back to the start time:
					// start 5000 and end 0 give an endTime of 5000.
					if (endTime <= 0) {
						endTime = startTime;
					}
				}

				long indexEarlisetDate = index.getEarliestDate();
				long indexLastDate = index.getLastDate();

				// A date of 0 counts as unset, so the first batch fixes both bounds; after that an
				// earlier start (1500 against 2000) moves the earliest date back and a later end
				// moves the last date forward.
				if (indexEarlisetDate == 0 || indexEarlisetDate > startTime) {
					index.setEarliestDate(startTime);
				}
				if (indexLastDate == 0 || indexLastDate < endTime) {
					index.setLastDate(endTime);
				}

			}
		}
		if (event.getEventType().equals(DataFeedEventInfo.FEED_COMPLETE)) {
			index.setNumberOfParsingErrors(numberOfParsingErrors);
			indexedDataSourceInfo.setState("COMPLETED");
			updateIndex(index);
			updateIndexedFile(indexedDataSourceInfo);
			searchIndexManager.getSearchIndexState(index, user);
		}
		if (event.getEventType().equals(DataFeedEventInfo.FEED_PAUSED)) {
			index.setNumberOfParsingErrors(numberOfParsingErrors);
			indexedDataSourceInfo.setState("PAUSED");
			updateIndex(index);
			updateIndexedFile(indexedDataSourceInfo);
			searchIndexManager.getSearchIndexState(index, user);
		}

	}

	/**
	 * Persistence failures are logged and swallowed, so the data source update and the state query
	 * that follow still run.
	 */
	private void updateIndex(SearchIndex searchIndex) {
		try {
			persistanceManager.updateItem(searchIndex, user);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	private void updateIndexedFile(IndexableDataSourceInfoImpl indexedFile) {

		try {
			persistanceManager.updateItem(indexedFile, user);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

}
