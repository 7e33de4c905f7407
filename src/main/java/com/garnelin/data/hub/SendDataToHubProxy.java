package com.garnelin.data.hub;

import com.garnelin.data.hub.handler.json.AddDataJsonHubResponse;
import com.garnelin.data.hub.handler.json.RequestMetaDataJson;

import org.apache.http.impl.client.CloseableHttpClient;

/**
 * In the signature, attemptCompression comes before isFirstAttempt and isLastAttempt, unlike the
 * parameter order in the comment below.
 */
public interface SendDataToHubProxy {
	/**
	 * 
	 * @param hostURL -> The datahub URL
	 * @param path -> the datahub addData method path
	 * @param client -> The HTTP client to use
	 * @param entity -> Request metadata
	 * @param isFirstAttempt -> helps in decision of retrying when request fails
	 * @param isLastAttempt -> helps in decision of retrying when request fails
	 * @param attemptCompression -> whether to send compressed or uncompressed data
	 */
	AddDataJsonHubResponse sendDataToHub(String hostURL,String path, CloseableHttpClient client, RequestMetaDataJson entity, boolean attemptCompression, boolean isFirstAttempt, boolean isLastAttempt) throws Exception;
	
}
