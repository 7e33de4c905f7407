/*
 * Wraps calls to a remote user data node service in static methods. Most methods fill a request
 * bean, serialize it with one shared Gson, post it through IndexUtil.doPOST to a
 * "/usernode?action=..." path at the address from Configuration, and parse the reply into the
 * matching response bean. Transport failures are reported and rethrown, except in getNodeMetaData,
 * validateAdminPassword and getSearchHistoryJsonString, which absorb them. getUser and
 * getOrganization store fetched users and organizations in a shared in-memory cache keyed by id
 * and persistence type, and the search index and field lookups read organizations through that
 * cache. All state is static and shared by every caller: the Gson instance, the HTTP client and
 * the cache.
 */
package com.garnelin.http.user.node.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.index.http.FieldInfoJson;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserPermissions;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.HttpClientConnectionManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.cache.InMemoryCacheValue;
import com.garnelin.http.user.handler.json.SearchRequestNodeResponse;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.PlanDataJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeAuthenticateTokenRequestJson;
import com.garnelin.http.user.node.json.UserNodeAuthenticateTokenResponseJson;
import com.garnelin.http.user.node.json.UserNodeChangePlanDataRequestJson;
import com.garnelin.http.user.node.json.UserNodeChangePlanDataResponseJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataCollectionRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataCollectionResponseJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataSourceInfoRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataSourceInfoResponseJson;
import com.garnelin.http.user.node.json.UserNodeCreateFieldExtractionRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateFieldExtractionResponseJson;
import com.garnelin.http.user.node.json.UserNodeCreateOrganizationRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateOrganizationResponseJson;
import com.garnelin.http.user.node.json.UserNodeCreateUserRequestJson;
import com.garnelin.http.user.node.json.UserNodeCreateUserResponseJson;
import com.garnelin.http.user.node.json.UserNodeDataCollectionOperationRequestJson;
import com.garnelin.http.user.node.json.UserNodeDataCollectionOperationResponseJson;
import com.garnelin.http.user.node.json.UserNodeDeleteDataCollectionRequestJson;
import com.garnelin.http.user.node.json.UserNodeDeleteDataCollectionResponseJson;
import com.garnelin.http.user.node.json.UserNodeDeleteFieldExtractionRequestJson;
import com.garnelin.http.user.node.json.UserNodeDeleteFieldExtractionResponseJson;
import com.garnelin.http.user.node.json.UserNodeGetOrganizationResponseJson;
import com.garnelin.http.user.node.json.UserNodeGetParserClassesResponseJson;
import com.garnelin.http.user.node.json.UserNodeGetUserResponseJson;
import com.garnelin.http.user.node.json.UserNodeMetaDataJson;
import com.garnelin.http.user.node.json.UserNodeServiceAuthenticateRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceAuthenticateResponseJson;
import com.garnelin.http.user.node.json.UserNodeServiceGetUserWithLoginResponse;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterResponseJson;
import com.garnelin.http.user.node.json.UserNodeServiceResponseJson;
import com.garnelin.http.user.node.json.UserNodeServiceUpdateRequestJson;
import com.garnelin.http.user.node.json.UserNodeServiceUpdateResponseJson;
import com.garnelin.http.user.node.json.UserNodeUpdateOrganizationRequestJson;
import com.garnelin.http.user.node.json.UserNodeUpdateOrganizationResponseJson;
import com.garnelin.http.user.node.json.UserNodeUpdateUserRequestJson;
import com.garnelin.http.user.node.json.UserNodeUpdateUserResponseJson;
import com.garnelin.http.user.node.json.cache.InMemoryUserItemCache;
import com.garnelin.http.user.node.json.cache.UserItemCacheKey;
import com.garnelin.http.user.node.searchHistory.UserNodeServiceSearchHistoryOperationRequestJson;
import com.garnelin.http.user.node.searchHistory.UserNodeServiceSearchHistoryOperationResponseJson;
import com.garnelin.http.user.node.storable.GetConfiguredHostsResponseJson;
import com.garnelin.http.user.report.json.UserNodeServiceAllReportsRequestJson;
import com.garnelin.http.user.report.json.UserNodeServiceAllReportsResponseJson;
import com.garnelin.http.user.report.json.UserNodeServiceDeleteReportRequestJson;
import com.garnelin.http.user.report.json.UserNodeServiceDeleteReportResponseJson;
import com.garnelin.http.user.report.json.UserNodeServiceEditReportRequestJson;
import com.garnelin.http.user.report.json.UserNodeServiceEditReportResponseJson;
import com.garnelin.http.user.report.json.UserNodeServiceGetReportRequestJson;
import com.garnelin.http.user.report.json.UserNodeServiceGetReportResponseJson;
import com.garnelin.http.user.searchHistory.SearchHistoryJson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.log4j.Logger;

/**
 * All members are static, so callers use them without an instance. The service address is looked
 * up through Configuration on every call rather than stored here.
 */
public class UserNodeServiceClient {

	static Logger log = Logger.getLogger(UserNodeServiceClient.class);

	/**
	 * Fetched once when the class loads. Most methods read the service address through it, but a
	 * few fetch Configuration.getInstance() into a local variable of the same name.
	 */
	private static Configuration configuration = Configuration.getInstance();

	private static Gson gson = null;

	static {
		// The builder gets no options, so Gson defaults apply. For example, fields left null in a
		// request bean are omitted from the JSON that is sent.
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
	}

	/**
	 * One client from HttpClientConnectionManager is passed to every doPOST call in this class and
	 * is never closed here.
	 */
	private static CloseableHttpClient client = HttpClientConnectionManager.userDataNodeClient;
	
	/**
	 * The value returned by the cache's getInstance is cast to the concrete cache type. getUser
	 * and getOrganization read from it, and the two addToUserItemCache overloads write to it.
	 */
	private static InMemoryUserItemCache inMemoryUserItemCache = (InMemoryUserItemCache) InMemoryUserItemCache.getInstance();

	

	/**
	 * Builds a request that carries a single field definition whose id is null, so Gson leaves the
	 * id out of the body, and posts it under addExtractField. The parsed reply is returned without
	 * checking its error state.
	 */
	public static UserNodeCreateFieldExtractionResponseJson addFieldExtract(String fieldId, String fieldName, String regex, String dataCollectionId, String organizationId) throws Exception {
		
		UserNodeCreateFieldExtractionRequestJson request = new UserNodeCreateFieldExtractionRequestJson();
		
		FieldInfoJson fieldInfoJson = new FieldInfoJson();
		
		fieldInfoJson.setFieldName(fieldName);
		fieldInfoJson.setFieldRegex(regex);
		fieldInfoJson.setId(null);
		
		request.setDataCollectionId(dataCollectionId);
		
		// The request always carries exactly one field definition.
		request.getFieldInfoList().add(fieldInfoJson);
		
		request.setOrganizationId(organizationId);
		
		String json = gson.toJson(request);
	
		String responseStr;
		try {
			// doPOST receives the parameter name "json", the serialized body, the path with the
			// action in its query string, the service address and the shared client, and returns
			// the reply text that is parsed below.
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=addExtractField", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			// The exception is logged with its stack and rethrown unchanged, so the caller sees
			// the original exception and the failure also appears in this class's log.
			log.error(e.getMessage(), e);
			throw e;
		}
		// Gson maps the reply onto the response type by field name. A reply of empty text parses
		// to null, which is returned as is.
		UserNodeCreateFieldExtractionResponseJson responseJson = gson.fromJson(responseStr, UserNodeCreateFieldExtractionResponseJson.class);
		return responseJson;
	}
	
	/**
	 * Uses the same request shape as addFieldExtract, but the field keeps its id so the service
	 * can match the field to change, and the request is posted under editExtractField. The
	 * response is parsed into the create response type.
	 */
	public static UserNodeCreateFieldExtractionResponseJson editFieldExtract(String fieldId, String fieldName, String regex, String dataCollectionId, String organizationId) throws Exception {
		
		UserNodeCreateFieldExtractionRequestJson request = new UserNodeCreateFieldExtractionRequestJson();
		
		FieldInfoJson fieldInfoJson = new FieldInfoJson();
		
		fieldInfoJson.setFieldName(fieldName);
		fieldInfoJson.setFieldRegex(regex);
		// Unlike the add path, the id is set here, so it appears in the body.
		fieldInfoJson.setId(fieldId);
		
		request.setDataCollectionId(dataCollectionId);
		
		request.getFieldInfoList().add(fieldInfoJson);
		
		request.setOrganizationId(organizationId);
		
		String json = gson.toJson(request);
	
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=editExtractField", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeCreateFieldExtractionResponseJson responseJson = gson.fromJson(responseStr, UserNodeCreateFieldExtractionResponseJson.class);
		return responseJson;
	}
	
	/**
	 * Deletes one extracted field by placing its id as the only entry of the request's id list,
	 * scoped to a data collection and an organization.
	 */
	public static UserNodeDeleteFieldExtractionResponseJson deleteFieldExtract(String id, String dataCollectionId, String organizationId) throws Exception {
		
		UserNodeDeleteFieldExtractionRequestJson request = new UserNodeDeleteFieldExtractionRequestJson();
		
		request.getFieldIds().add(id);
		
		request.setDataCollectionId(dataCollectionId);
		
		request.setOrganizationId(organizationId);
		
		String json = gson.toJson(request);
	
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=deleteExtractField", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeDeleteFieldExtractionResponseJson responseJson = gson.fromJson(responseStr, UserNodeDeleteFieldExtractionResponseJson.class);
		return responseJson;
	}
	
	/**
	 * Posts the token under the action named by Constants.userNodeAuthenticateToken. The service's
	 * reply is returned without being examined, so the caller must check it.
	 */
	public static UserNodeAuthenticateTokenResponseJson authenticateToken(String tokenToSend) throws Exception {
		UserNodeAuthenticateTokenRequestJson requestJson = new UserNodeAuthenticateTokenRequestJson();
		requestJson.setToken(tokenToSend);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=" + Constants.userNodeAuthenticateToken, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeAuthenticateTokenResponseJson responseJson = gson.fromJson(responseStr, UserNodeAuthenticateTokenResponseJson.class);
		return responseJson;
	}
	
	/**
	 * Sends the new state as an int together with the collection and organization ids. This method
	 * does not check which state values are valid.
	 */
	public static UserNodeDataCollectionOperationResponseJson updateDataCollectionState(String dataCollectionId, String organizationId, int dataCollectionState) throws Exception {
		UserNodeDataCollectionOperationRequestJson requestJson = new UserNodeDataCollectionOperationRequestJson();
		requestJson.setDataCollectionId(dataCollectionId);
		requestJson.setOrganizationId(organizationId);
		requestJson.setDataCollectionState(dataCollectionState);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=dataCollectionOperation", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeDataCollectionOperationResponseJson responseJson = gson.fromJson(responseStr, UserNodeDataCollectionOperationResponseJson.class);
		return responseJson;
	}
	
	/**
	 * The action name comes from Constants.userNodeDeleteDataCollection. Nothing cached here is
	 * touched by the deletion.
	 */
	public static UserNodeDeleteDataCollectionResponseJson deleteDataCollection(String dataCollectionId, String organizationId) throws Exception {
		UserNodeDeleteDataCollectionRequestJson requestJson = new UserNodeDeleteDataCollectionRequestJson();
		requestJson.setDataCollectionId(dataCollectionId);
		requestJson.setOrganizationId(organizationId);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=" + Constants.userNodeDeleteDataCollection, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeDeleteDataCollectionResponseJson responseJson = gson.fromJson(responseStr, UserNodeDeleteDataCollectionResponseJson.class);
		return responseJson;
	}

	/**
	 * Sends only the collection name and the owning organization id and returns the parsed
	 * creation reply.
	 */
	public static UserNodeCreateDataCollectionResponseJson createDataCollection(String name, String organizationId) throws Exception {
		UserNodeCreateDataCollectionRequestJson requestJson = new UserNodeCreateDataCollectionRequestJson();
		requestJson.setName(name);
		requestJson.setOrganizationId(organizationId);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=createDataCollection", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeCreateDataCollectionResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeCreateDataCollectionResponseJson.class);
		return jsonResponse;

	}
	/**
	 * Shorter form of createUser that passes null permissions and a null phone, which Gson then
	 * leaves out of the body.
	 */
	public static UserNodeCreateUserResponseJson createUser(String organizationId, boolean isAnonymous, String firstName, String lastName, String email, String login, String userId, boolean internalUser) throws Exception {
		return createUser(organizationId, isAnonymous, firstName, lastName, email, login, userId, internalUser, null, null);
	}
	/**
	 * Copies the arguments into the request and posts it under userNodeCreateUser. The new user is
	 * not written to the user cache here.
	 */
	public static UserNodeCreateUserResponseJson createUser(String organizationId, boolean isAnonymous, String firstName, String lastName, String email, String login, String userId, boolean internalUser, UserPermissions permissions, String phone) throws Exception {
		UserNodeCreateUserRequestJson requestJson = new UserNodeCreateUserRequestJson();
		requestJson.setOrganizationId(organizationId);
		requestJson.setPhone(phone);
		requestJson.setAnonymous(isAnonymous);
		requestJson.setFirstName(firstName);
		requestJson.setLastName(lastName);
		requestJson.setEmail(email);
		requestJson.setInternalUser(true);
		requestJson.setPermissions(permissions);
		// A null login falls back to the email. For example, email a@b with login null sends login
		// a@b, while an empty login string is sent unchanged.
		if(login == null)
			login = email;
		requestJson.setLogin(login);
		requestJson.setInternalUser(internalUser);
		requestJson.setUserId(userId);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=userNodeCreateUser", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeCreateUserResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeCreateUserResponseJson.class);
		return jsonResponse;

	}
	
	/**
	 * Serializes the caller's request as given. The cached copy of the user is not refreshed, so
	 * getUser with the cache enabled may return the older data until that entry is replaced.
	 */
	public static UserNodeUpdateUserResponseJson updateUser(UserNodeUpdateUserRequestJson requestJson) throws Exception {
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=userNodeUpdateUser", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeUpdateUserResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeUpdateUserResponseJson.class);
		return jsonResponse;

	}
	
	/**
	 * Sends the login as the raw value of the "login" parameter rather than as JSON, under
	 * Constants.userNodeGetUserWithLogin.
	 */
	public static UserNodeServiceGetUserWithLoginResponse getUserWithLogin(String login) throws Exception {
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("login", login, "/usernode?action=" + Constants.userNodeGetUserWithLogin, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceGetUserWithLoginResponse jsonResponse = gson.fromJson(responseStr, UserNodeServiceGetUserWithLoginResponse.class);
		return jsonResponse;

	}
	
	/**
	 * When useCache is true, checks the cache first. Otherwise, or on a miss, it asks getUsers
	 * about a one-element id list and caches the users that come back if the reply has no error. A
	 * call with useCache false therefore still refreshes the cache.
	 */
	public static UserNodeGetUserResponseJson getUser(String userId, boolean isAnonymous, boolean useCache) throws Exception {
		UserNodeGetUserResponseJson response = null;
		if(useCache) {
			// The key pairs the id with User.PERSISTANCE_TYPE, which matches the keys that
			// addToUserItemCache writes for users.
			UserItemCacheKey cacheKey = new UserItemCacheKey(userId, User.PERSISTANCE_TYPE);
			InMemoryCacheValue cacheValue = inMemoryUserItemCache.get(cacheKey);
			if(cacheValue != null) {
				// A hit builds a fresh response that holds only the cached UserJson. The
				// isAnonymous flag plays no part when the cache is hit.
				response = new UserNodeGetUserResponseJson();
				response.getUserJsons().add((UserJson)cacheValue.getCachedObject());
				return response;
			}
		}
		
		List<String> userIds = new ArrayList<String>();
		userIds.add(userId);
		response = getUsers(userIds, isAnonymous);
		// Only error-free replies are cached, so a failed lookup is sent to the service again on
		// the next call instead of being served from the cache.
		if(response.getError() == null) {
			addToUserItemCache(response.getUserJsons());
		}
		return response;
	}
	/**
	 * Stores each user under its persistence id, together with the current time and 16000L. A
	 * later getUser finds the entry only when the id it asks for equals that persistence id.
	 */
	private static void addToUserItemCache(List<UserJson> userJsons) {
		Iterator<UserJson> iterator = userJsons.iterator();
		while(iterator.hasNext()) {
			UserJson userJson = iterator.next();
			UserItemCacheKey key = new UserItemCacheKey(userJson.getPersistanceId(), User.PERSISTANCE_TYPE);
			InMemoryCacheValue value = new InMemoryCacheValue(System.currentTimeMillis(), 16000L, userJson);
			inMemoryUserItemCache.put(key, value);
		}
	}
	/**
	 * Sends the id list as a JSON array in the "userIds" parameter and the anonymous flag in the
	 * query string. For example, ids u1 and u2 with false send ["u1","u2"] to
	 * /usernode?action=userNodeGetUser&isAnonymous=false. This path never reads or writes the
	 * cache.
	 */
	public static UserNodeGetUserResponseJson getUsers(List<String> userIds, boolean isAnonymous) throws Exception {
		
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("userIds", gson.toJson(userIds), "/usernode?action=userNodeGetUser&isAnonymous=" + isAnonymous, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeGetUserResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeGetUserResponseJson.class);
		return jsonResponse;

	}

	/**
	 * Wraps the id in a one-element list and hands it to deleteUsers. Cached entries are not
	 * removed, so getUser with the cache enabled may still return the deleted user while its entry
	 * remains.
	 */
	public static UserNodeServiceResponseJson deleteUser(String userId, boolean isAnonymous) throws Exception {
		List<String> userIds = new ArrayList<String>();
		userIds.add(userId);
		return deleteUsers(userIds, isAnonymous);
	}
	/**
	 * Sends the ids the same way getUsers does, as a JSON array with the anonymous flag in the
	 * query string, but under userNodeDeleteUser.
	 */
	public static UserNodeServiceResponseJson deleteUsers(List<String> userIds, boolean isAnonymous) throws Exception {
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("userIds", gson.toJson(userIds), "/usernode?action=userNodeDeleteUser&isAnonymous=" + isAnonymous, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeServiceResponseJson.class);
		return jsonResponse;

	}
	/**
	 * Sends an empty "json" parameter. The organization id travels only in the query string and is
	 * appended as given.
	 */
	public static UserNodeGetParserClassesResponseJson getParserClassesForOrganization(String organizationId) throws Exception {
		UserNodeGetParserClassesResponseJson jsonResponse = null;
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", "", "/usernode?action=userNodeGetParserClasses&organizationId=" + organizationId, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		
		jsonResponse = gson.fromJson(responseStr, UserNodeGetParserClassesResponseJson.class);
		return jsonResponse;

	}

	/**
	 * Follows the same read-through pattern as getUser, keyed by organization id and
	 * Organization.PERSISTANCE_TYPE. When checkCacheForValue is false it skips the read but still
	 * stores a good reply.
	 */
	public static UserNodeGetOrganizationResponseJson getOrganization(String organizationId, boolean checkCacheForValue) throws Exception {
		UserNodeGetOrganizationResponseJson jsonResponse = null;
		if(checkCacheForValue) {
			UserItemCacheKey cacheKey = new UserItemCacheKey(organizationId, Organization.PERSISTANCE_TYPE);
			InMemoryCacheValue cacheValue = inMemoryUserItemCache.get(cacheKey);
			if(cacheValue != null) {
				jsonResponse = new UserNodeGetOrganizationResponseJson();
				// The cached object is cast back to OrganizationJson. This matches what
				// addToUserItemCache(OrganizationJson) stores under keys of this type.
				jsonResponse.setOrganizationJson((OrganizationJson) cacheValue.getCachedObject());
				return jsonResponse;
			}
		}
		
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", "", "/usernode?action=getOrganization&organizationId=" + organizationId, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		
		jsonResponse = gson.fromJson(responseStr, UserNodeGetOrganizationResponseJson.class);
		// Checks that the reply parsed to an object, which an empty reply does not, and that the
		// service reported no error before anything is cached.
		if(jsonResponse != null && jsonResponse.getError() == null) {
			addToUserItemCache(jsonResponse.getOrganizationJson());
		}
		return jsonResponse;

	}
	/**
	 * A null organization is skipped, so a reply without one leaves the cache unchanged. Otherwise
	 * the entry is keyed by the organization's own id and stored with the current time and 16000L.
	 */
	private static void addToUserItemCache(OrganizationJson organizationJson) {
		if(organizationJson != null) {
			UserItemCacheKey key = new UserItemCacheKey(organizationJson.getId(), Organization.PERSISTANCE_TYPE);
			InMemoryCacheValue value = new InMemoryCacheValue(System.currentTimeMillis(), 16000L, organizationJson);
			inMemoryUserItemCache.put(key, value);
		}
	}

	/**
	 * Goes through getOrganization with the cache enabled, so repeated index lookups for one
	 * organization can be answered without a new request. It returns the list that the
	 * organization bean hands back.
	 */
	public static List<SearchIndexJson> getSearchIndexes(String organizationId) throws Exception {
		UserNodeGetOrganizationResponseJson organizationJsonResponse = UserNodeServiceClient.getOrganization(organizationId, true);
		return organizationJsonResponse.getOrganizationJson().getSearchIndexList();
	}
	
	/**
	 * Scans the organization's indexes in order for one whose id equals the given data collection
	 * id and returns the first match, or null when none matches.
	 */
	public static SearchIndexJson getSearchIndex(String organizationId, String dataCollectionId) throws Exception {
		List<SearchIndexJson> searchIndexes = getSearchIndexes(organizationId);
		Iterator<SearchIndexJson> iterator = searchIndexes.iterator();
		while(iterator.hasNext()) {
			SearchIndexJson searchIndexJson = iterator.next();
			if(searchIndexJson.getId().equals(dataCollectionId))
				return searchIndexJson;
		}
		return null;
	}

	/**
	 * Finds the index for the data collection, then scans its field infos for an exact id match,
	 * returning null when no field matches. Both steps read the organization through the cache.
	 */
	public static FieldInfoJson getFieldInfoJson(String fieldId, String organizationId, String dataCollectionId) throws Exception {
		SearchIndexJson searchIndex = getSearchIndex(organizationId, dataCollectionId);
		
		List<FieldInfoJson> fieldInfos = searchIndex.getFieldInfos();
		Iterator<FieldInfoJson> iterator = fieldInfos.iterator();
		while(iterator.hasNext()) {
			FieldInfoJson fieldInfoJson = iterator.next();
			if(fieldInfoJson.getId().equals(fieldId))
				return fieldInfoJson;
		}
		return null;
	}

	/**
	 * Posts the source's type and name under createIndexableDataSourceInfo, scoped to one
	 * collection and one organization.
	 */
	public static UserNodeCreateDataSourceInfoResponseJson createDataSourceInfo(String dataSourceInfoType, String dataSourceName, String dataCollectionId, String organizationId) throws Exception {
		UserNodeCreateDataSourceInfoRequestJson requestJson = new UserNodeCreateDataSourceInfoRequestJson();
		requestJson.setDataCollectionId(dataCollectionId);
		requestJson.setDataSourceInfoName(dataSourceName);
		requestJson.setDataSourceInfoType(dataSourceInfoType);
		requestJson.setOrganizationId(organizationId);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=createIndexableDataSourceInfo", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeCreateDataSourceInfoResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeCreateDataSourceInfoResponseJson.class);
		return jsonResponse;
	}
	
	/**
	 * The id may be null, as the two-argument overload passes, in which case Gson leaves it out of
	 * the body. The new organization is not cached here.
	 */
	public static UserNodeCreateOrganizationResponseJson createOrganization(String name, String id, boolean isAnonymous) throws Exception {
		UserNodeCreateOrganizationRequestJson requestJson = new UserNodeCreateOrganizationRequestJson();
		requestJson.setName(name);
		requestJson.setAnonymous(isAnonymous);
		requestJson.setId(id);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=createOrganization", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeCreateOrganizationResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeCreateOrganizationResponseJson.class);
		return jsonResponse;
	}
	/**
	 * Passes a null id, so the request body carries only the name and the anonymous flag.
	 */
	public static UserNodeCreateOrganizationResponseJson createOrganization(String name, boolean isAnonymous) throws Exception {
		return createOrganization(name, null, isAnonymous);
	}
	
	/**
	 * The cached OrganizationJson is not refreshed, so getOrganization with the cache enabled may
	 * return the old name until that entry is replaced.
	 */
	public static UserNodeUpdateOrganizationResponseJson updateOrganization(String name, String organizationId) throws Exception {
		UserNodeUpdateOrganizationRequestJson requestJson = new UserNodeUpdateOrganizationRequestJson();
		requestJson.setOrganizationId(organizationId);
		requestJson.setName(name);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=updateOrganization", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeUpdateOrganizationResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeUpdateOrganizationResponseJson.class);
		return jsonResponse;
	}

	/**
	 * The email argument fills the request's login field. The reply is returned for the caller to
	 * inspect.
	 */
	public static UserNodeServiceAuthenticateResponseJson authenticateUser(String email, String password) throws Exception {
		UserNodeServiceAuthenticateRequestJson requestJson = new UserNodeServiceAuthenticateRequestJson();
		requestJson.setLogin(email);
		requestJson.setPassword(password);
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=" + Constants.userNodeAuthenticate, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceAuthenticateResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeServiceAuthenticateResponseJson.class);
		return jsonResponse;
	}

	/**
	 * Serializes the caller's request unchanged and posts it under the action named by
	 * Constants.userNodeRegister.
	 */
	public static UserNodeServiceRegisterResponseJson register(UserNodeServiceRegisterRequestJson requestJson) throws Exception {
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=" + Constants.userNodeRegister, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceRegisterResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeServiceRegisterResponseJson.class);
		return jsonResponse;
	}

	/**
	 * Posts the caller's update request under Constants.userRegistrationInfoUpdate and returns the
	 * parsed reply.
	 */
	public static UserNodeServiceUpdateResponseJson updateUserRegistrationInfo(UserNodeServiceUpdateRequestJson requestJson) throws Exception {
		String json = gson.toJson(requestJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=" + Constants.userRegistrationInfoUpdate, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceUpdateResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeServiceUpdateResponseJson.class);
		return jsonResponse;
	}
	
	/**
	 * Unlike the other calls, this method declares no exception. Both the request and the parse
	 * sit inside the try, so a transport failure or a malformed reply is logged and turns into a
	 * null result.
	 */
	public static UserNodeMetaDataJson getNodeMetaData(){
		UserNodeMetaDataJson userNodeMetaDataJson = null;
		String responseStr = null;
		// Fetches Configuration into a local variable that hides the static field. Only the
		// service address is read from it.
		Configuration configuration = Configuration.getInstance();
		try {
			responseStr = IndexUtil.doPOST("json", "", "/usernode?action=" + Constants.allMetaData, configuration.getUserDataNodeService(), client);
			userNodeMetaDataJson = gson.fromJson(responseStr, UserNodeMetaDataJson.class);
			return userNodeMetaDataJson;
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return null;
	}
	
	
	/**
	 * Wraps the plan data with the organization id and posts it under changePlanData. The
	 * organization cached by getOrganization is not updated here.
	 */
	public static UserNodeChangePlanDataResponseJson changePlan(PlanDataJson planDataJson, String organizationId) throws Exception{
		UserNodeChangePlanDataRequestJson userNodeChangePlanDataRequestJson = new UserNodeChangePlanDataRequestJson();
		userNodeChangePlanDataRequestJson.setPlanDataJson(planDataJson);
		userNodeChangePlanDataRequestJson.setOrganizationId(organizationId);
		String responseStr = null;
		Configuration configuration = Configuration.getInstance();
		String json = gson.toJson(userNodeChangePlanDataRequestJson);
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=changePlanData", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeChangePlanDataResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeChangePlanDataResponseJson.class);
		return jsonResponse;
	}
	
	
	/**
	 * Identifies the report by its id and by the owning user id with that user's anonymous flag,
	 * and sends the new name and description under editReport.
	 */
	public static UserNodeServiceEditReportResponseJson editReportReport(String reportId, String userId, boolean isAnonymous, String description, String name) throws Exception{
		UserNodeServiceEditReportRequestJson requestJson = new UserNodeServiceEditReportRequestJson();
		requestJson.setAnonymous(isAnonymous);
		requestJson.setUserId(userId);
		requestJson.setReportId(reportId);
		requestJson.setName(name);
		requestJson.setDescription(description);
		String responseStr = null;
		Configuration configuration = Configuration.getInstance();
		String json = gson.toJson(requestJson);
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=editReport", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceEditReportResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeServiceEditReportResponseJson.class);
		return jsonResponse;
	}
	/**
	 * Posts a delete-report request under the deleteReport action for the given report id, owner
	 * and anonymous flag.
	 */
	public static UserNodeServiceDeleteReportResponseJson deleteDashboard(String reportId, String userId, boolean isAnonymous) throws Exception {
		UserNodeServiceDeleteReportRequestJson requestJson = new UserNodeServiceDeleteReportRequestJson();
		requestJson.setAnonymous(isAnonymous);
		requestJson.setUserId(userId);
		requestJson.setReportId(reportId);
		String responseStr = null;
		Configuration configuration = Configuration.getInstance();
		String json = gson.toJson(requestJson);
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=deleteReport", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceDeleteReportResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeServiceDeleteReportResponseJson.class);
		return jsonResponse;
	}
	/**
	 * Uses the same identification as the report edit and delete calls and posts under getReport.
	 */
	public static UserNodeServiceGetReportResponseJson getReport(String reportId, String userId, boolean isAnonymous) throws Exception {
		UserNodeServiceGetReportRequestJson requestJson = new UserNodeServiceGetReportRequestJson();
		requestJson.setAnonymous(isAnonymous);
		requestJson.setUserId(userId);
		requestJson.setReportId(reportId);
		String responseStr = null;
		Configuration configuration = Configuration.getInstance();
		String json = gson.toJson(requestJson);
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=getReport", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceGetReportResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeServiceGetReportResponseJson.class);
		return jsonResponse;
	}
	/**
	 * Asks for every report of one user, identified by id and anonymous flag, under getAllReports.
	 */
	public static UserNodeServiceAllReportsResponseJson getAllReportIds(String userId, boolean isAnonymous) throws Exception {
		UserNodeServiceAllReportsRequestJson requestJson = new UserNodeServiceAllReportsRequestJson();
		requestJson.setAnonymous(isAnonymous);
		requestJson.setUserId(userId);
		String responseStr = null;
		Configuration configuration = Configuration.getInstance();
		String json = gson.toJson(requestJson);
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=getAllReports", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceAllReportsResponseJson jsonResponse = gson.fromJson(responseStr, UserNodeServiceAllReportsResponseJson.class);
		return jsonResponse;
	}
	
	/**
	 * Unlike the other calls, this sends four form parameters, json, organizationId, operation and
	 * action, to a uri chosen by the caller, and returns the raw reply text without parsing it.
	 */
	public static String postData(String organizationId, String json, String action, String operation, String uri) throws Exception {
		
		Map<String, String> dataMap = new HashMap<String,String>();
		dataMap.put("json", json);
		dataMap.put("organizationId", organizationId);
		dataMap.put("operation", operation);
		dataMap.put("action", action);
		try {
			return IndexUtil.doPOST(dataMap, uri, configuration.getUserDataNodeService(), client);
		} catch(Exception e) {
			// Failures are printed to standard error rather than to this class's log before being
			// rethrown.
			e.printStackTrace();
			throw e;
		}
	}

	public static GetConfiguredHostsResponseJson getConfiguredHosts() throws Exception {
		String responseStr = null;
		try {
			responseStr = IndexUtil.doPOST("json", "", "/usernode?action=getConfiguredHosts", configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		GetConfiguredHostsResponseJson jsonResponse = gson.fromJson(responseStr, GetConfiguredHostsResponseJson.class);
		return jsonResponse;
	}

	/**
	 * Reports its outcome only through the response it is given. On a match it leaves the response
	 * untouched and logs success; on a mismatch it sets the code adminPasswrodIsWrong; any failure
	 * while fetching the admin user sets the generic code error.
	 */
	public static void validateAdminPassword(String suPassword, SearchRequestNodeResponse response) {
		
		try {
			// The password stored for the "admin" login is fetched from the service on every call,
			// not from the cache.
			UserNodeServiceGetUserWithLoginResponse userWithLoginResponse = UserNodeServiceClient.getUserWithLogin("admin");
			String adminPassword = userWithLoginResponse.getPassword();
			
			// MessageDigest.isEqual compares the UTF-8 bytes in time that does not depend on where
			// they first differ. A null suPassword counts as a mismatch, and a null stored
			// password throws here and ends in the catch block.
			if(suPassword != null && MessageDigest.isEqual(adminPassword.getBytes(StandardCharsets.UTF_8), suPassword.getBytes(StandardCharsets.UTF_8))) {
				log.info("Successfully validated admin password");
				return;
			}
			
			response.setError(true);
			response.setErrorCode("adminPasswrodIsWrong");
			response.setMessage("Administrator password is not correct, only the administrator can setup new users.");
		} catch (Exception e) {
			// The exception is passed as the message only, so log4j records its text but not its
			// stack trace.
			log.error(e);
			response.setError(true);
			response.setMessage("Server error processing the request, contact system administrator.");
			response.setErrorCode("error");
		}
	}
	/**
	 * Sends a GET operation for the user's persistence id, with a login state derived from whether
	 * the user is anonymous, and returns only the history list from the reply. An error reported
	 * in the reply is not checked here.
	 */
	public static List<SearchHistoryJson> getSearchHistory(String orgId, UserJson user) throws Exception {
		UserNodeServiceSearchHistoryOperationRequestJson reqJson = new UserNodeServiceSearchHistoryOperationRequestJson();
		reqJson.setOrganizationId(orgId);
		reqJson.setUserId(user.getPersistanceId());
		reqJson.setUserLoginState(IndexUtil.getUserLoginState(user.isAnonymousUser()));
		reqJson.setOperation("GET");
		String json = gson.toJson(reqJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=" + Constants.searchHistoryOperation, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceSearchHistoryOperationResponseJson responseJson = gson.fromJson(responseStr, UserNodeServiceSearchHistoryOperationResponseJson.class);
		return responseJson.getSearchHistoryList();
	}
	/**
	 * Turns any failure into an empty string rather than JSON text. A null history list serializes
	 * as the text null.
	 */
	public static String getSearchHistoryJsonString(String orgId, UserJson user) {
		try {
			List<SearchHistoryJson> searchHistory = getSearchHistory(orgId, user);
			String json = gson.toJson(searchHistory);
			return json;
		} catch (Exception e) {
			log.error(e);
			return "";
		}
	}
	/**
	 * Sends an ADD operation carrying the entry and the configured maximum number of history
	 * entries to save per user. Unlike getSearchHistory, this method checks the reply for an
	 * error.
	 */
	public static void addToSearchHistory(String orgId, UserJson user, SearchHistoryJson searchHistory) throws Exception {
		UserNodeServiceSearchHistoryOperationRequestJson reqJson = new UserNodeServiceSearchHistoryOperationRequestJson();
		reqJson.setOrganizationId(orgId);
		reqJson.setUserId(user.getPersistanceId());
		reqJson.setUserLoginState(IndexUtil.getUserLoginState(user.isAnonymousUser()));
		reqJson.setOperation("ADD");
		reqJson.setSearchHistoryJson(searchHistory);
		reqJson.setMaxUserSearchHistoryToSave(configuration.getMaxUserSearchHistoryToSave());
		String json = gson.toJson(reqJson);
		String responseStr;
		try {
			responseStr = IndexUtil.doPOST("json", json, "/usernode?action=" + Constants.searchHistoryOperation, configuration.getUserDataNodeService(), client);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
		UserNodeServiceSearchHistoryOperationResponseJson responseJson = gson.fromJson(responseStr, UserNodeServiceSearchHistoryOperationResponseJson.class);
		// A reported error becomes an Exception carrying the error text. A reply without an error
		// simply returns.
		if(responseJson.getError() != null) {
			throw new Exception(responseJson.getError());
		}
	}
}
