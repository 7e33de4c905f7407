package com.garnelin.data.hub.handler.json;

import java.io.Serializable;

/**
 * A Json object used to send data back to the client. This class acts as a wrapper for the data allowing the caller to get info such
 * as the number of entries remaining and/or tape id without needing to reparse the data JSON. The Json package is the same as a 
 * normal data response but wrapped so the user can unpackage /pass back to the data-hub with NO business logic being enforced
 * on the object in the api,
 *
 *
 */
public class QueuedDataJson implements Serializable {

	/**
	 * Java serialization compares this id on read; a stream written under a different id fails
	 * with InvalidClassException, so change it only when old serialized copies should be rejected.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The relevant meta data about the data being provided to the user
	 */
    private RequestMetaDataJson metaDataJson;

    /**
     * A JSON object containing the data
     */
    private String dataJson;
    
    /**
     * The entry start the data was pulled from. The entry_sequence_number field on the meta data
     * will be the entry number of the last entry in the result set
     */
    private long queuedEntrySequenceNumberStart;
    
    
    /**
     * The time interval the figurehead was set to (time interval for the create figurehead were
     * creating)
     */
    private long tapeTimeInterval;
    
    
    
    /**
     * The entry number of the relevant data relative the data tape itself (NOT the queue)
     */
    private long tapeEntryNumber;

    /**
     * Constructs a wrapper to send data back to the client
     */
    public QueuedDataJson(RequestMetaDataJson metaDataJsonIn, String dataJsonIn) {
        // There is no no-argument constructor; the three long fields start at 0 until their
        // setters run.
        this.metaDataJson = metaDataJsonIn;
        // Kept as the raw JSON string; this class never parses it.
        this.dataJson = dataJsonIn;
    }

    
    /**
     * Gets the relevant meta data about the data being provided to the user
     * @return the relevant meta data about the data being provided to the user
     */
    public RequestMetaDataJson getMetaDataJson() {
        // Null only if null was passed in; no default metadata object is created.
        return metaDataJson;
    }

    
    /**
     * Sets the relevant meta data about the data being provided to the user
     * @param meta_data_jsonIn the relevant meta data about the data being provided to the user
     */
    public void setMetaDataJson(RequestMetaDataJson meta_data_jsonIn) {
        this.metaDataJson = meta_data_jsonIn;
    }
    
    
    /**
     * Gets the JSON object containing the data
     * @return the JSON object containing the data
     */
    public String getDataJson() {
        return dataJson;
    }

    
    /**
     * Sets the JSON object containing the data
     * @param data_jsonIn the JSON object containing the data
     */
    public void setDataJson(String data_jsonIn) {
        // Stored as given; nothing checks that the string is valid JSON.
        this.dataJson = data_jsonIn;
    }
    
    
    
    /**
     * Gets The entry start the data was pulled from. The entry_sequence_number field on the meta data
     * will be the entry number of the last entry in the result set
     * @return The entry start the data was pulled from
     */
    public long getQueuedEntrySequenceNumberStart() {
    	// Read with the metadata's entry sequence number, which marks the last entry, this gives
    	// the range: start 10 and last 14 cover five entries.
    	return queuedEntrySequenceNumberStart;
    }

    
    /**
     * Sets the entry start the data was pulled from. The entry_sequence_number field on the meta data
     * will be the entry number of the last entry in the result set
     * @param queued_entry_sequence_number_startIn the entry start the data was pulled from
     */
    public void setQueuedEntrySequenceNumberStart(long queued_entry_sequence_number_startIn) {
    	this.queuedEntrySequenceNumberStart = queued_entry_sequence_number_startIn;
    }

    
    /**
     * Gets the time interval the figurehead was set to (time interval for the create figurehead were
     * creating)
     * @return the time interval the figurehead was set to
     */
	public long getTapeTimeInterval() {
		// Defaults to 0 until set.
		return tapeTimeInterval;
	}

	/**
	 * Sets the time interval the figurehead was set to (time interval for the create figurehead were
     * creating)
	 * @param tape_time_interval the time interval the figurehead was set to
	 */
	public void setTapeTimeInterval(long tape_time_interval) {
		this.tapeTimeInterval = tape_time_interval;
	}
	
	
	/**
	 * Gets the entry number of the relevant data relative the data tape itself (NOT the queue)
	 * @return The entry number of the relevant data relative the data tape itself
	 */
	public long getTapeEntryNumber() {
		// Counted on the tape, not the queue, so do not compare it with the queue-relative
		// sequence numbers.
		return tapeEntryNumber;
	}

	/**
	 * Sets the entry number of the relevant data relative the data tape itself (NOT the queue)
	 * @param tape_entry_numberIn The entry number of the relevant data relative the data tape itself
	 */
	public void setTapeEntryNumber(long tape_entry_numberIn) {
		this.tapeEntryNumber = tape_entry_numberIn;
	}
	
}
