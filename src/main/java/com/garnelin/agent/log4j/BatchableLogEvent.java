/*
 * Wraps a log4j LoggingEvent with the logging thread's name, a creation time and an event number
 * so it can be buffered as BatchableData. Its memory size is taken from the length of the event's
 * message string.
 */
package com.garnelin.agent.log4j;

import com.garnelin.data.util.buffer.BatchableData;

import org.apache.log4j.spi.LoggingEvent;

public class BatchableLogEvent implements BatchableData
{
	private LoggingEvent loggingEvent;
	/**
	 * Stays 0 until setEventNumber is called.
	 */
	private long eventNumber;
	private long creationTime;
	private String threadName;
	
	public BatchableLogEvent(LoggingEvent le, String threadName)
		{
			loggingEvent = le;
			// Stamped in milliseconds since the epoch when wrapped; setCreationTime can replace
			// it.
			creationTime = System.currentTimeMillis();
			this.threadName = threadName; 
		}
	
	public long getCreationTime()
		{
			return creationTime;
		}

	public long getEventNumber()
		{
			return eventNumber;
		}

	public LoggingEvent getLoggingEvent()
		{
			return loggingEvent;
		}
	
	/**
	 * Counts characters of a String message, e.g. "disk full" gives 9; a null event, a null
	 * message or a non-String message object gives 0.
	 */
	@Override
	public long getMemorySize()
	{
		if (loggingEvent != null)
		{
			Object message = loggingEvent.getMessage();
			if (message != null && message instanceof String)
			{
				return ((String)message).length();
			}
		}
		
		return 0;
	}

	public void setCreationTime(long creationTime)
		{
			this.creationTime = creationTime;
		}

	public void setEventNumber(long eventNumber)
		{
			this.eventNumber = eventNumber;
		}

	public void setLoggingEvent(LoggingEvent loggingEvent)
		{
			this.loggingEvent = loggingEvent;
		}

	public String getThreadName()
		{
			return threadName;
		}

	public void setThreadName(String threadName)
		{
			this.threadName = threadName;
		}
	
}
