/*
 * Log4j appender that buffers logging events on the caller's thread and ships them in batches from
 * a background worker thread started by the constructor. append wraps each event with its event
 * number and thread name and queues it in a BatchingBuffer, synchronizing on that buffer. run
 * polls the buffer and hands each ready batch to processAndSendBatch. That method formats events
 * through the layout, builds Gson JSON plus request metadata, optionally gzips, and posts to
 * host:port, or uses the proxy when test is set. The worker updates the counters and can clear
 * enabled, which append checks before queuing.
 */
package com.garnelin.agent.log4j;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.SendDataToHubProxy;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.AgentInfoJson;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.util.buffer.BatchableData;
import com.garnelin.data.util.buffer.BatchingBuffer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class GarnelinAppender extends AppenderSkeleton implements Runnable {
	private static final String GARNELIN_APPENDER_THREAD = "GarnelinAppenderThread";
	/**
	 * Static and shared by every instance; each constructor replaces it with a fresh default Gson.
	 */
	private static Gson gson = null;
	private String authToken;
	/**
	 * Passed to the BatchingBuffer when append creates it, and also used as the worker's sleep
	 * between polls when nothing is ready.
	 */
	private long batchIdleTime = 4000; // in milliseconds
	private BatchingBuffer batchingBuffer;
	/**
	 * Upper bound on events fetched per batch; append also uses it for the queue cap, 240 * 20 =
	 * 4800 events by default.
	 */
	private long batchSize = 240;
	//limiting the stack trace lines to 20
	private long maxStackTraceLines = 20;
	
	// 30 chars * 8192 = 245760 character
	private long batchSizeNumChars = 245760;
	private String dataCollectionName = "RigbyteAppender";
	private String dataSourceName = "RigbyteAppenderSource";
	/**
	 * Cleared by processAndSendBatch after more than 4000 send failures; append then drops every
	 * new event.
	 */
	private boolean enabled = true;
	private boolean gzip;
	private String host;
	private String port;
	private SendDataToHubProxy proxy;
	/**
	 * Loop condition of run, set true when run starts and false by close.
	 */
	private boolean running = false;
	/**
	 * When true, batches go through proxy instead of the HTTP POST in sendPost.
	 */
	public boolean test;
	/**
	 * The send counters below are updated only on the worker thread; totalLogEventsProcessed is
	 * updated in append under the buffer lock.
	 */
	private long totalBatchesProcessed = 0;
	private long totalErrors = 0;
	private long totalLogEventsProcessed = 0;
	private long totalLogEventsSent = 0;
	private long totalSendTime = 0;

	public GarnelinAppender() {
		this(4000);
	}

	/**
	 * The worker thread starts here, before log4j can apply any setter, so run simply sleeps while
	 * batchingBuffer is still null.
	 */
	public GarnelinAppender(int batchIdleTime) {
		this.batchIdleTime = batchIdleTime;
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		new Thread(this, GARNELIN_APPENDER_THREAD).start();
	}

	protected void append(org.apache.log4j.spi.LoggingEvent loggingEvent) {
		if (!enabled) {
			return;
		}

		// Created lazily on the first event with the idle time in effect at that moment, so a
		// later setBatchIdleTime changes only the worker's sleep.
		if (batchingBuffer == null) {
			batchingBuffer = new BatchingBuffer(batchIdleTime);
		}

		synchronized (batchingBuffer) {
			totalLogEventsProcessed++;
			
			// After Long.MAX_VALUE the increment wraps negative; resetting to 0 keeps event
			// numbers non-negative.
			if (totalLogEventsProcessed < 0) {
				//reset it
				totalLogEventsProcessed = 0L;
			}
			
			// With default settings, once 4800 events are waiting, further events are dropped,
			// though they were already counted above.
			if (batchingBuffer.getDataList().size() < batchSize * 20) {
				// The caller's thread name is captured now, because formatting happens later on
				// the worker thread.
				BatchableLogEvent batchable = new BatchableLogEvent(loggingEvent,
						Thread.currentThread().getName());
				// The event number later becomes the DataSourceLineNumber of the sent entry.
				batchable.setEventNumber(totalLogEventsProcessed);
				this.batchingBuffer.addDataToBuffer(batchable);
			}
		}
	}

	/**
	 * Only stops the worker loop after its current sleep or batch; close itself sends nothing.
	 */
	public void close() {
		this.running = false;
	}

	// HTTP POST request
	private void sendPost(String jsonData, String metaDataJson, String path,
			String searchEngineHostAndPort, boolean reqPasswordHash)
			throws Exception {
		String url = "http://" + searchEngineHostAndPort + path;
		URL obj = new URL(url);
		// Insertion order keeps the body as json=...&metaDataJson=..., with '&' written only
		// before the second pair.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("json", jsonData);
		params.put("metaDataJson", metaDataJson);
		StringBuilder postData = new StringBuilder();

		for (Map.Entry<String, Object> param : params.entrySet()) {
			if (postData.length() != 0) {
				postData.append('&');
			}
			postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
			postData.append('=');
			postData.append(URLEncoder.encode(String.valueOf(param.getValue()),
					"UTF-8"));
		}

		// Content-Length must be the UTF-8 byte count, not the character count of the encoded
		// string.
		byte[] postDataBytes = postData.toString().getBytes("UTF-8");

		HttpURLConnection conn = null;
		Reader in = null;
		try {
			conn = (HttpURLConnection) obj.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setRequestProperty("Content-Length",
					String.valueOf(postDataBytes.length));
			conn.setDoOutput(true);
			// Reading the input stream afterwards completes the request; HttpURLConnection throws
			// an IOException there for an error status.
			conn.getOutputStream().write(postDataBytes);

			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));

			// drain the response
			StringBuilder response = new StringBuilder();
			for (int c = in.read(); c != -1; c = in.read()) {
				response.append((char) c);
			}
			// An empty body parses to null and counts as success; only an explicit error flag
			// becomes an exception carrying the hub's message.
			AddDataJsonHubResponse hubResponse = gson.fromJson(response.toString(), AddDataJsonHubResponse.class);
			if (hubResponse != null && hubResponse.isError()) {
				throw new Exception(hubResponse.getErrorMessage());
			}
		} catch(Exception e) {
			System.out.println(e.getMessage());
			// Rethrown so processAndSendBatch counts the failure in totalErrors.
			throw e;
		}finally {
			if (in != null) {
				in.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public String getAuthToken() {
		return this.authToken;
	}

	public long getBatchIdleTime() {
		return this.batchIdleTime;
	}

	public BatchingBuffer getBatchingBuffer() {
		return this.batchingBuffer;
	}

	public long getBatchSize() {
		return this.batchSize;
	}

	public long getBatchSizeNumChars() {
		return this.batchSizeNumChars;
	}

	public String getDataCollectionName() {
		return this.dataCollectionName;
	}

	/**
	 * Builds one sent entry: layout text plus stack trace lines when the message is non-null;
	 * otherwise only time and line number are set.
	 */
	private DataJson getDataJson(LoggingEvent loggingEvent, long lineNumber) {
		DataJson dataJson = new DataJson();
		if (loggingEvent.getMessage() != null) {
			dataJson.setContent(this.getLayout().format(loggingEvent));
			// Each stack trace line is appended after the formatted text, followed by a newline.
			String[] throwAbleStr = loggingEvent.getThrowableStrRep();
			if (throwAbleStr != null) {
				StringWriter sw = new StringWriter();
				sw.append(dataJson.getContent());
				
				long numStackTraceLines = throwAbleStr.length;
				
				//number of lines allowed in the stack trace is limited
				if(numStackTraceLines > this.maxStackTraceLines) {
					numStackTraceLines = this.maxStackTraceLines;
				}
				
				for (int i = 0; i < numStackTraceLines; i++) {
					sw.append(throwAbleStr[i] + "\n");
				}
				dataJson.setContent(sw.toString());
			}
		}
		// The event's own timestamp is used, not the time of sending.
		dataJson.setTimeInMillis(loggingEvent.getTimeStamp());
		dataJson.setDataSourceLineNumber(lineNumber);
		return dataJson;
	}

	public String getDataSourceName() {
		return this.dataSourceName;
	}

	public String getHost() {
		return this.host;
	}

	public String getPort() {
		return this.port;
	}

	public SendDataToHubProxy getProxy() {
		return this.proxy;
	}

	public long getTotalBatchesProcessed() {
		return this.totalBatchesProcessed;
	}

	public long getTotalErrors() {
		return this.totalErrors;
	}

	public long getTotalLogEventsProcessed() {
		return this.totalLogEventsProcessed;
	}

	public long getTotalLogEventsSent() {
		return this.totalLogEventsSent;
	}

	public long getTotalSendTime() {
		return this.totalSendTime;
	}

	/**
	 * Compresses the UTF-8 bytes, then carries the binary result inside a String.
	 */
	public String gzipString(String dataJson) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		GZIPOutputStream gzip = null;

		try {
			gzip = new GZIPOutputStream(bos);
			gzip.write(dataJson.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (gzip != null) {
					gzip.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// ISO-8859-1 maps each byte 0-255 to exactly one char, so the compressed bytes survive
			// the String round trip.
			dataJson = bos.toString(StandardCharsets.ISO_8859_1.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return dataJson;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isGzip() {
		return this.gzip;
	}

	public boolean isTest() {
		return this.test;
	}

	private void processAndSendBatch(List<BatchableData> readyBatch) {
		long batchCreationTime = 0;
		List<DataJson> dataJsonList = new ArrayList<DataJson>();
		// Every entry is cast to BatchableLogEvent, the only type append puts into the buffer.
		for (Iterator iterator = readyBatch.iterator(); iterator.hasNext();) {
			BatchableLogEvent batchableEvent = (BatchableLogEvent) iterator.next();
			LoggingEvent loggingEvent = batchableEvent.getLoggingEvent();
			DataJson dataJson = getDataJson(loggingEvent, batchableEvent.getEventNumber());
			String content = null;
			content = dataJson.getContent();
			
			// Entries without content are skipped, so dataEntryCount below counts only entries
			// actually sent.
			if (content != null) {
				// Replaces the first occurrence of the worker thread's name in the formatted text
				// with the calling thread's name; quoteReplacement keeps any $ or \ in that name
				// literal.
				content = content.replaceFirst(GARNELIN_APPENDER_THREAD,
						Matcher.quoteReplacement(batchableEvent.getThreadName()));
				dataJson.setContent(content);
				dataJsonList.add(dataJson);
			}
			// After the loop this holds the creation time of the last event in the batch, sent as
			// the receive time.
			batchCreationTime = batchableEvent.getCreationTime();
		}

		AddDataJsonHubRequest request = new AddDataJsonHubRequest();
		request.setDataList(dataJsonList);
		RequestMetaDataJson requestMetaData = new RequestMetaDataJson();
		requestMetaData.setAuthToken(authToken);
		requestMetaData.setDataCollectionName(dataCollectionName);
		requestMetaData.setDataEntryCount(dataJsonList.size());
		// Goes through the getter so a subclass override applies; the agent name below reads the
		// field directly.
		requestMetaData.setDataSourceName(getDataSourceName());

		AgentInfoJson agentInfoJson = new AgentInfoJson();
		agentInfoJson.setAgentName(dataSourceName);
		agentInfoJson.setAgentType("DATAHUBAGENTAPPENDER");
		agentInfoJson.setDataRecieveTime(batchCreationTime);
		agentInfoJson.setDataSendTime(System.currentTimeMillis());
		requestMetaData.getAgentInfoTrail().add(agentInfoJson);
		String dataJson = null;

		dataJson = gson.toJson(request);
		//only payloads longer than 180 chars are compressed
		boolean dataCompress = (this.gzip && dataJson.length()>180);
		if (dataCompress) {
			//compressing it now
			dataJson = gzipString(dataJson);
			// Must happen before the metadata is serialized on the next lines, or the gzipped flag
			// would not be sent.
			requestMetaData.setGzipped(true);
		}
		String metaDataJsonStr = null;
		metaDataJsonStr = gson.toJson(requestMetaData);
		try {
			long startTime = System.currentTimeMillis();
			if (this.test) {
				// In test mode with no proxy nothing is sent, yet the batch still counts as
				// processed.
				if (proxy != null) {
					proxy.sendDataToHub(dataJson, host + ":" + port, null,
										requestMetaData, false, this.gzip, false);
				}
			} else {
				sendPost(dataJson, metaDataJsonStr, "/datahub?action=addData",
						host + ":" + port, false);
			}
			// Counters advance only when the send returns without throwing.
			totalBatchesProcessed++;
			long endTime = System.currentTimeMillis();
			totalSendTime += (endTime - startTime);
			totalLogEventsSent += requestMetaData.getDataEntryCount();
		} catch(Exception e) {
			System.out.println(e.getMessage());
			totalErrors++;
			// The 4001st failure disables appending; events already queued are still fetched and
			// sent by the worker.
			if(totalErrors > 4000) {
				System.out.println("Too many errors sending data, disabling the Appender.");
				this.enabled = false;
			}
		}
	}

	/**
	 * Tells log4j this appender needs a layout; getDataJson formats every message through it.
	 */
	public boolean requiresLayout() {
		return true;
	}

	public void run() {
		this.running = true;
		while (this.running) {
			try {
				// Stays null until the first append or a setBatchingBuffer call, so the worker
				// just waits.
				if (this.batchingBuffer == null) {
					try {
						Thread.sleep(batchIdleTime);
					} catch (InterruptedException e) {
						System.out.println(e.getMessage());
					}
				} else {
					List<BatchableData> readyBatch = this.batchingBuffer
							.fetchDataBatchIfReady((int) this.batchSize,
									this.batchSizeNumChars);
					// Null or empty means no batch is ready yet; the thread sleeps for the idle
					// time instead of spinning.
					if (readyBatch == null || readyBatch.isEmpty()) {
						try {
							Thread.sleep(batchIdleTime);
						} catch (InterruptedException e) {
							System.out.println(e.getMessage());
						}

					} else {
						processAndSendBatch(readyBatch);
					}
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public void setBatchIdleTime(long batchIdleTime) {
		this.batchIdleTime = batchIdleTime;
	}

	/**
	 * append synchronizes on whichever buffer is current at the time of each call.
	 */
	public void setBatchingBuffer(BatchingBuffer batchingBuffer) {
		this.batchingBuffer = batchingBuffer;
	}

	public void setBatchSize(long batchSize) {
		this.batchSize = batchSize;
	}

	public void setBatchSizeNumChars(long batchSizeNumChars) {
		this.batchSizeNumChars = batchSizeNumChars;
	}

	public void setDataCollectionName(String dataCollectionName) {
		this.dataCollectionName = dataCollectionName;
	}

	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setGzip(boolean gzip) {
		this.gzip = gzip;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setProxy(SendDataToHubProxy proxy) {
		this.proxy = proxy;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public void setTotalBatchesProcessed(long totalBatchesProcessed) {
		this.totalBatchesProcessed = totalBatchesProcessed;
	}

	public void setTotalErrors(long totalErrors) {
		this.totalErrors = totalErrors;
	}

	public void setTotalLogEventsProcessed(long totalLogEventsProcessed) {
		this.totalLogEventsProcessed = totalLogEventsProcessed;
	}

	public void setTotalLogEventsSent(long totalLogEventsSent) {
		this.totalLogEventsSent = totalLogEventsSent;
	}

	public void setTotalSendTime(long totalSendTime) {
		this.totalSendTime = totalSendTime;
	}

	public long getMaxStackTraceLines() {
		return maxStackTraceLines;
	}

	public void setMaxStackTraceLines(long maxStackTraceLines) {
		this.maxStackTraceLines = maxStackTraceLines;
	}
}
