/*
 * Request payload that Gson fills from the "json" parameter: a tape number range plus the data
 * collection and organization ids used to find the index and the queue.
 */
package com.garnelin.admin.datacollection.maintenance;

public class DeleteTapeEntriesRequestJson
{
	/**
	 * Fields absent from the JSON stay at the Java default of 0.
	 */
	private long tapeStartNumber;
	private long tapeEndNumber;
	private String dataCollectionId;
	private String organizationId;

	public long getTapeStartNumber()
		{
			return tapeStartNumber;
		}

	public void setTapeStartNumber(long tapeStartNumber)
		{
			this.tapeStartNumber = tapeStartNumber;
		}

	public long getTapeEndNumber()
		{
			return tapeEndNumber;
		}

	public void setTapeEndNumber(long tapeEndNumber)
		{
			this.tapeEndNumber = tapeEndNumber;
		}

	public String getDataCollectionId()
		{
			return dataCollectionId;
		}

	public void setDataCollectionId(String dataCollectionId)
		{
			this.dataCollectionId = dataCollectionId;
		}

	public String getOrganizationId()
		{
			return organizationId;
		}

	public void setOrganizationId(String organizationId)
		{
			this.organizationId = organizationId;
		}
	
	

}
