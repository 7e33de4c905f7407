/*
 * Static helpers that talk to a data hub by HTTP POST through IndexUtil.doPOST, with one shared
 * Gson instance serializing requests and parsing responses. Sends pass through a chain of
 * sendDataToHub overloads: the outer ones build RequestMetaDataJson, and the last one optionally
 * gzips, then encrypts the payload, records each step in the metadata and posts payload and
 * metadata as form fields. When test is true and sendDataToHubProxy is set, that last overload
 * hands the whole call to the proxy. Other helpers convert parsed units to DataJson, read entries,
 * run a status check, change tape state, and list or delete queues.
 */
package com.garnelin.data.hub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.hub.handler.json.AddDataJsonHubRequest;
import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.DataHubHealthCheckCompleteNotificationRequestJson;
import com.garnelin.data.hub.handler.json.DataHubOperationResponseJson;
import com.garnelin.data.hub.handler.json.DataHubPauseTapeRequestJson;
import com.garnelin.data.hub.handler.json.DataHubPauseTapeResponseJson;
import com.garnelin.data.hub.handler.json.DataHubSetReadHeadPositionRequestJson;
import com.garnelin.data.hub.handler.json.DataHubStartHealthCheckRequestJson;
import com.garnelin.data.hub.handler.json.DataHubStartHealthCheckResponseJson;
import com.garnelin.data.hub.handler.json.DataJson;
import com.garnelin.data.hub.handler.json.DeleteQueuesJsonRequest;
import com.garnelin.data.hub.handler.json.DeleteQueuesJsonResponse;
import com.garnelin.data.hub.handler.json.FieldJson;
import com.garnelin.data.hub.handler.json.GetDataJsonMainHubResponse;
import com.garnelin.data.hub.handler.json.GetDataJsonRelayHubResponse;
import com.garnelin.data.hub.handler.json.GetQueuesJsonResponse;
import com.garnelin.data.hub.handler.json.PauseOperation;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;
import com.garnelin.data.hub.relay.ProcessDataErrorCode;
import com.garnelin.data.hub.task.DataHubException;
import com.garnelin.data.parser.ParsedDataField;
import com.garnelin.data.parser.ParsedDataUnit;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.EncryptUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

/**
 * Utility functions to communicate with the data hub.  
 * 
 *
 */
public class DataHubClient {
	static Logger log = Logger.getLogger(DataHubClient.class);

	public static Configuration configuration = Configuration.getInstance();

	/**
	 * When true and sendDataToHubProxy is non-null, the full sendDataToHub overload delegates to
	 * the proxy and sends no HTTP request.
	 */
	public static boolean test = false; 
	
	/**
	 * Built once in the static block below and used by every method, both to serialize requests
	 * and to parse responses.
	 */
	private static Gson gson = null;	

	public static SendDataToHubProxy sendDataToHubProxy; 
	
	static	{
		gson = new GsonBuilder().create();		
	}
	
	/**
	 * Send data to the data hub.
	 *		 
	 * @param json
	 * @param entryCount
	 * @param hostAndPort
	 * @param authToken
	 * @param dataCollectionName
	 * @param dataSourceName
	 * @param httpClient
	 * @param agentType
	 * @param encrypt
	 * @param gzip
	 */
	public static AddDataJsonHubResponse sendDataToHub(String json, long entryCount, 
			String hostAndPort, String authToken, String dataCollectionName, String dataSourceName, 
			CloseableHttpClient httpClient, String agentType, boolean encrypt, boolean gzip) throws Exception {
		
		// fill some meta data for the request		
		RequestMetaDataJson requestMetaData = new RequestMetaDataJson(); 
		requestMetaData.setAuthToken(authToken);	
		requestMetaData.setDataCollectionName(dataCollectionName);
		requestMetaData.setDataEntryCount(entryCount);
		// Starts as not gzipped; gzipJsonString sets the flag only if it actually compresses the
		// payload.
		requestMetaData.setGzipped(false);
		
		requestMetaData.setDataSourceName(dataSourceName);
		
		// DataHubUtil.addTrailToRequest gets the metadata with agentType before the next overload
		// serializes it.
		DataHubUtil.addTrailToRequest(requestMetaData, agentType);		
		
		return sendDataToHub(json, hostAndPort, httpClient, requestMetaData, encrypt, gzip);
	}
	
		
	/**
	 * Ordinary data send: the full overload with statuscheck set to false.
	 */
	public static AddDataJsonHubResponse sendDataToHub(String json, String hostAndPort,CloseableHttpClient httpClient, RequestMetaDataJson requestMetaData, 
		boolean encrypt, boolean gzip) throws Exception {
		return sendDataToHub(json, hostAndPort, httpClient, requestMetaData, encrypt, gzip, false); 
	}

	public static AddDataJsonHubResponse sendDataToHub(String json, String hostAndPort,CloseableHttpClient httpClient, 
			RequestMetaDataJson requestMetaData, boolean encrypt, boolean gzip, boolean statuscheck) throws Exception {
	
		// With a test proxy installed the payload goes through untouched, with no gzip, encryption
		// or POST here.
		if( test && sendDataToHubProxy != null ) {
			return sendDataToHubProxy.sendDataToHub(json, hostAndPort, httpClient, requestMetaData, encrypt, gzip, statuscheck);
		} else {
		
			// gzip the data if requested. 			
			if ( gzip ) {
				// Gzip runs before encryption, so when both are requested the encrypted text is
				// the compressed payload.
				json = gzipJsonString(json, requestMetaData);
			}
			
			// check if the data json needs to be encrypted.
			if( encrypt ) {			
				json = encryptJsonString(json, requestMetaData);			
			}
			
			// Serialized only after gzip and encryption, so the gzipped and encrypted flags they
			// set are included.
			String metaDataJson = gson.toJson(requestMetaData);
			
			// Payload and metadata travel as separate form fields named json and metaDataJson. The
			// statusCheck field is added only for status checks.
			Map<String,String> dataMap = new HashMap<String, String>();
			dataMap.put("json", json);
			dataMap.put("metaDataJson",metaDataJson);
			if ( statuscheck )
				dataMap.put("statusCheck","true");
	
			// A failure in doPOST or in parsing reaches the caller unchanged, because the catch
			// only rethrows.
			try {
				String responseJson = IndexUtil.doPOST(dataMap, "/datahub?action=addData", hostAndPort, httpClient);		
				AddDataJsonHubResponse addDataJsonResponse = gson.fromJson(responseJson, AddDataJsonHubResponse.class);
				return addDataJsonResponse;			
			} catch ( Exception e ) {
				throw e; 
			} 
		
		}
	}


	/**
	 * Encrypts with RC4 only if the metadata is not yet marked encrypted, then marks it. A second
	 * call with the same metadata returns its input unchanged, which keeps the payload from being
	 * encrypted twice.
	 */
	public static String encryptJsonString( String dataToEncrypt, RequestMetaDataJson metaDataJson ) {
		
		String dataJsonEncrypted = null; 
		
		if( ! metaDataJson.isEncrypted() ) {
			dataJsonEncrypted = EncryptUtil.encrypt(dataToEncrypt, "RC4");
			log.debug("encryption enabled, encrypting data.");
			metaDataJson.setEncrypted(true);
			return dataJsonEncrypted;
		} else 
			return dataToEncrypt;
	}
	
	/**
	 * Compresses only when the metadata is not yet marked gzipped and the text is longer than 180
	 * characters. For example, a 150-character payload comes back as is and the flag stays false,
	 * so the metadata still matches the plain payload.
	 */
	public static String gzipJsonString( String dataToZip, RequestMetaDataJson metaDataJson ) { 
		
		String dataJsonCompressed = null; 
		
		if ( ! metaDataJson.isGzipped() && dataToZip.length() > 180 ) {
			dataJsonCompressed = IndexUtil.gzipString(dataToZip);
			log.debug("gzip enabled, InitialSize:" + dataToZip.length() + " CompressedSize:" + dataJsonCompressed.length() );
			metaDataJson.setGzipped(true);
			return dataJsonCompressed;
		} else
			return dataToZip; 
						
	}
		
	/**
	 * For callers holding an AddDataJsonHubRequest: the entry count is the size of its data list,
	 * and failures become error responses instead of exceptions. An IOException gives
	 * NETWORK_ERROR with the exception's message; any other exception gives the GENERAL_ERROR
	 * default. Both carry a throttle time of 5000.
	 */
	public static AddDataJsonHubResponse sendDataToHub(AddDataJsonHubRequest request, 
			String hostAndPort, String authToken, String dataCollectionName, String dataSourceName, 
			CloseableHttpClient httpClient, String agentType, boolean encrypt, boolean gzip) {
		
		String json = gson.toJson(request);
				
		try {
			return sendDataToHub(json, request.getDataList().size(), hostAndPort, authToken, dataCollectionName, dataSourceName, httpClient, agentType, encrypt, gzip);
		} catch ( IOException e ) {
			e.printStackTrace();
			
			AddDataJsonHubResponse res = new AddDataJsonHubResponse();
			res.setError(true);
			res.setErrorCode(ProcessDataErrorCode.NETWORK_ERROR);			
			res.setErrorMessage(e.getMessage());			
			res.setThrottleTime(5000);
			
			return res;
		} catch ( Exception e ) {
			e.printStackTrace();

			AddDataJsonHubResponse res = getDefaultErrorResponse();
			return res; 
				
		}		
	}

	/**
	 * Error response used when the cause is not an IOException; it carries the fixed message
	 * ErrorSendingData rather than the exception's message.
	 */
	private static AddDataJsonHubResponse getDefaultErrorResponse() {
		AddDataJsonHubResponse res = new AddDataJsonHubResponse();
		res.setError(true);
		res.setErrorCode(ProcessDataErrorCode.GENERAL_ERROR);			
		res.setErrorMessage("ErrorSendingData");			
		res.setThrottleTime(5000);
		return res;
	}
	
	/**
	 * Converts each parsed unit with getDataJson, keeping batch order; an empty batch gives an
	 * empty list.
	 */
	public static List<DataJson> getDataJsonList(List<ParsedDataUnit> batchToSend){
		    
		    List<DataJson> dataJsonList = new ArrayList<DataJson>();
		    
			for( ParsedDataUnit parsedDataUnit : batchToSend ) {
				
				DataJson dataJson = getDataJson(parsedDataUnit);
			    dataJsonList.add(dataJson);
				
			}
			
		    return dataJsonList;
	 }
	
	
	// do status check; returns 2 when the check fails. 
	public static int doStatusCheck(String organizationId, String dataCollectionName, String dataSourceName, String mainDataHubService, CloseableHttpClient client) throws DataHubException {		
		
		// fill some meta data for the request		
		RequestMetaDataJson requestMetaData = new RequestMetaDataJson(); 
		// The auth token is derived from the organization id through EncryptUtil.getAuthToken
		// rather than passed in by the caller.
		requestMetaData.setAuthToken(EncryptUtil.getAuthToken(organizationId));	
		requestMetaData.setDataCollectionName(dataCollectionName);
		// Empty payload declared as one entry, neither gzipped nor encrypted. The statuscheck
		// argument below adds the statusCheck form field.
		requestMetaData.setDataEntryCount(1);
		requestMetaData.setGzipped(false);
		requestMetaData.setEncrypted(false);
		requestMetaData.setDataSourceName(dataSourceName);
				
		try {
			// Goes through the full overload, so in test mode with a proxy installed the proxy
			// answers the check.
			AddDataJsonHubResponse dataToHubResponse = DataHubClient.sendDataToHub("", mainDataHubService, client, requestMetaData, false, false, true);
			return dataToHubResponse.getDataCollectionState();
		} catch ( Exception e ) { 
			e.printStackTrace();
		}
				
		// Reached only when sending, parsing or reading the state threw, for example on a null
		// parsed response.
		return 2;
		
	}

	
	/**
	 * Copies the raw content, the line number and the start number into a new DataJson, with last
	 * set to false. The start number goes into timeInMillis. Then it appends one FieldJson per
	 * parsed field, name and value. A null field list adds no fields.
	 */
	public static DataJson getDataJson(ParsedDataUnit parsedDataUnit) {
		
		DataJson datJson = new DataJson();		
		datJson.setContent(parsedDataUnit.getRawData());
		datJson.setDataSourceLineNumber(parsedDataUnit.getLineNumber());
		datJson.setLast(false);
		datJson.setTimeInMillis(parsedDataUnit.getStartNumber());
		
		List<ParsedDataField> dataFields = parsedDataUnit.getDataFields();
		
		if ( dataFields != null ) {
			
			for( ParsedDataField parsedDataField : dataFields ) {
				
				FieldJson fieldJson = new FieldJson();
				fieldJson.setFieldName(parsedDataField.getFieldName());
				fieldJson.setFieldValue(parsedDataField.getFieldValue());
				datJson.getFields().add(fieldJson);
				
			}
		 		
		}
		
		return datJson; 
	}
	
	/**
	 * Get the data from the data hub. 
	 * 
	 * @param entryCount: Number of entries to get. 
	 * @param queueId: Set the queue ID for the query. 
	 * @param hostAndPort: The host where the data hub is located. 
	 * @param httpclient: The Http client to use. 
	 * @param isMaster: If the message is for master.
	 */		
	public static GetDataJsonRelayHubResponse getDataFromHub(int entryCount, String queueId, String hostAndPort, 
			CloseableHttpClient httpclient, boolean isMaster) throws Exception {	
			
		
		String responseStr = null;
		
		 try {
		 // The entry count travels as the numEntries form field; isMaster and, when non-null,
		 // queueId go in the query string. A null queueId leaves the parameter out entirely.
		 if( queueId != null ){
			 responseStr = IndexUtil.doPOST("numEntries", String.valueOf(entryCount), "/datahub?action=getData&isMaster=" + isMaster + "&queueId=" + queueId 
			 , hostAndPort, httpclient);
		 } else {
			 responseStr = IndexUtil.doPOST("numEntries", String.valueOf(entryCount), "/datahub?action=getData&isMaster=" + isMaster
			 , hostAndPort, httpclient);
		 } 
		 } catch ( Exception e ) {
			 throw e; 
		 }
			
		
		// Parsed as a relay hub response; a body Gson cannot parse throws to the caller.
		GetDataJsonRelayHubResponse jsonResponse = gson.fromJson(responseStr, GetDataJsonRelayHubResponse.class);
		return jsonResponse;
		
	}

	/**
	 * Get the data from the main data hub. 
	 * 
	 * @param entryCount: Number of entries to get. 
	 * @param queueId: Set the queue ID for the query. 
	 * @param hostAndPort: The host where the data hub is located. 
	 * @param httpclient: The Http client to use. 
	 * @param isMaster: If the message is for master.
	 */		
	public static GetDataJsonMainHubResponse getDataFromMainHub(int entryCount, String queueId, String hostAndPort, 
			CloseableHttpClient httpclient, boolean isMaster) throws Exception {	
			
		
		String responseStr = null;
		
		 try {
		 // Sends the same request as getDataFromHub; only the response type,
		 // GetDataJsonMainHubResponse, differs.
		 if( queueId != null ){
			 responseStr = IndexUtil.doPOST("numEntries", String.valueOf(entryCount), "/datahub?action=getData&isMaster=" + isMaster + "&queueId=" + queueId 
			 , hostAndPort, httpclient);
		 } else {
			 responseStr = IndexUtil.doPOST("numEntries", String.valueOf(entryCount), "/datahub?action=getData&isMaster=" + isMaster
			 , hostAndPort, httpclient);
		 } 
		 } catch ( Exception e ) {
			 throw e; 
		 }
			
		
		GetDataJsonMainHubResponse jsonResponse = gson.fromJson(responseStr, GetDataJsonMainHubResponse.class);
		return jsonResponse;		
	}
	
	// Operations. 
	/**
	 * Set the tape state to health check in progress.
	 */
	public static DataHubStartHealthCheckResponseJson setStateStartHealthCheck( 
			String tapeId, String hostAndPort, CloseableHttpClient httpclient) {
		
		// Tape-state operations share the Constants.tapeStateOperation action, and the operation
		// form field selects which one runs. Here it is startHealthCheck, with the tape id in the
		// json field.
		DataHubStartHealthCheckRequestJson request = new DataHubStartHealthCheckRequestJson();
		request.setTapeId(tapeId);
		
		try {
			String json = gson.toJson(request);
			
			Map<String,String> paramMap = new HashMap<String, String>();
			paramMap.put("json", json);
			paramMap.put("operation", "startHealthCheck");
			
			String responseStr = IndexUtil.doPOST(paramMap, "/datahub?action=" + Constants.tapeStateOperation  
			 , hostAndPort, httpclient);
			
			DataHubStartHealthCheckResponseJson response = gson.fromJson(responseStr, DataHubStartHealthCheckResponseJson.class);
			return response; 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Any failure is printed and turned into null, so callers must check for null before using
		// the response.
		return null;	
		
	}

	/**
	 * Reports the end of a health check for the tape, with healthCheckFailed, through the
	 * healthCheckComplete operation. It returns null on any failure.
	 */
	public static DataHubOperationResponseJson setStateStartHealthCheckComplete( String tapeId, String hostAndPort, CloseableHttpClient httpclient, boolean healthCheckFailed) {
		
		DataHubHealthCheckCompleteNotificationRequestJson request = new DataHubHealthCheckCompleteNotificationRequestJson();
		request.setTapeId(tapeId);
		request.setHealthCheckFailed(healthCheckFailed);
		
		String json = gson.toJson(request);
		
		try {
			Map<String,String> paramMap = new HashMap<String, String>();
			paramMap.put("json", json);
			paramMap.put("operation", "healthCheckComplete");
			
			String responseStr = IndexUtil.doPOST(paramMap, "/datahub?action=" + Constants.tapeStateOperation  
			 , hostAndPort, httpclient);
			
			DataHubOperationResponseJson response = gson.fromJson(responseStr, DataHubOperationResponseJson.class);
			return response;		
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Sends the given PauseOperation and tape id through the pauseTapeReads operation; it returns
	 * null on any failure.
	 */
	public static DataHubPauseTapeResponseJson pauseOperation( String tapeId, String hostAndPort, CloseableHttpClient httpclient, PauseOperation operation) {
		DataHubPauseTapeRequestJson request = new DataHubPauseTapeRequestJson();
		request.setOperation(operation);
		request.setTapeId(tapeId);
		
		String json = gson.toJson(request);
		
		try {
			Map<String,String> paramMap = new HashMap<String, String>();
			paramMap.put("json", json);
			paramMap.put("operation", "pauseTapeReads");
			
			String responseStr = IndexUtil.doPOST(paramMap, "/datahub?action=" + Constants.tapeStateOperation  
			 , hostAndPort, httpclient);
			
			DataHubPauseTapeResponseJson response = gson.fromJson(responseStr, DataHubPauseTapeResponseJson.class);
			
			return response;		
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Moves the tape's read head to a time value and an entry number, both sent as given, through
	 * the setReadHeadPosition operation. It returns null on failure.
	 */
	public static DataHubOperationResponseJson setReadHeadPosition( long time, long entryNum, String tapeId, String hostAndPort, CloseableHttpClient httpclient) {
		
		DataHubSetReadHeadPositionRequestJson request = new DataHubSetReadHeadPositionRequestJson();
		
		// The time argument is stored as the request's timeInterval.
		request.setTimeInterval(time);
		request.setEntryNumber(entryNum);
		request.setTapeId(tapeId);
		
		String json = gson.toJson(request);
		
		try {
			Map<String,String> paramMap = new HashMap<String, String>();
			paramMap.put("json", json);
			paramMap.put("operation", "setReadHeadPosition");
			
			String responseStr = IndexUtil.doPOST(paramMap, "/datahub?action=" + Constants.tapeStateOperation  
			 , hostAndPort, httpclient);
			
			DataHubOperationResponseJson response = gson.fromJson(responseStr, DataHubOperationResponseJson.class);
			return response;		
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return null;
	}

	
	/**
	 * Uses its own dataHubDeleteQueue action rather than the tape-state operation. The collection
	 * name is sent as the request's index name, together with the queue id and token, in one json
	 * form field. It returns null on failure.
	 */
	public static DeleteQueuesJsonResponse deleteQueue(String queueId, String authToken, String dataCollectionName, String hostAndPort, CloseableHttpClient httpClient ) {
		
		DeleteQueuesJsonRequest req = new DeleteQueuesJsonRequest();
		req.setIndexName(dataCollectionName);
		req.setQueueId(queueId);
		req.setToken(authToken);
				
		String json = gson.toJson(req);		
		
		try {			
			String responseStr = IndexUtil.doPOST("json", json, "/datahub?action=dataHubDeleteQueue", hostAndPort, httpClient);			
			DeleteQueuesJsonResponse response = gson.fromJson(responseStr, DeleteQueuesJsonResponse.class);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return null; 
	}
	
	/**
	 * Queries only the first data hub listed for the organization, addressed as hostName:port, and
	 * posts the organization id.
	 */
	public static GetQueuesJsonResponse getDataHubQueues(OrganizationJson organizationJson, CloseableHttpClient httpClient) {
	
		String responseStr = null;
		
		try {
			
			// An empty or null hub list throws here; the catch below leaves responseStr null.
			HostInfoJson hostInfoJson = organizationJson.getDataHubs().get(0); 
			
			responseStr = IndexUtil.doPOST("organizationId", organizationJson.getId(), "/datahub?action=" + Constants.dataHubGetQueues, hostInfoJson.getHostName() + ":" + hostInfoJson.getPort(), httpClient);			
			
		} catch ( Exception e ) { 
			e.printStackTrace();
		}		
	
		// Parsing sits outside the try. After a failed POST it parses null, which Gson turns into
		// a null result, while a malformed body throws to the caller.
		GetQueuesJsonResponse jsonResponse = gson.fromJson(responseStr, GetQueuesJsonResponse.class);
		
		return jsonResponse;	
		
	}	
	
	
}
