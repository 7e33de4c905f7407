/*
 * Looks up, converts and saves search indexes, organizations and indexable data-source records
 * through the disk persistence manager that the private constructor fetches once. Single lookups
 * load an item by id, a type string and the organization, while name searches walk an id list and
 * load each entry in turn. The JSON builders nest: convertOrganizationJson calls
 * createSearchIndexJson for each index, which loads that index's data sources and calls
 * createDataSourceInfoJson on each. Several methods log persistence failures and return null or
 * carry on, while updateSearchIndex, getIndexableDataSourceInfoFromId and
 * getIndexableDataSourceInfo let them reach the caller. Callers get the instance through
 * getInstance.
 */
package com.garnelin.http.user;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.index.IndexableDataSourceInfo;
import com.garnelin.data.index.IndexableDataSourceInfoImpl;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.index.http.FieldInfoJson;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.user.HostInfo;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.OrganizationPlanData;
import com.garnelin.data.user.SearchEngineInfo;
import com.garnelin.data.user.User;
import com.garnelin.data.user.UserManager;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.json.DataSourceInfoJson;
import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.OrganizationPlanDataJson;
import com.garnelin.http.user.node.json.SearchEngineInfoJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserNodeCreateDataSourceInfoRequestJson;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class UserNodeServiceManager {

	/**
	 * Lazily created instance; convertOrganizationJson also reads it directly.
	 */
	private static UserNodeServiceManager userNodeServiceManager;
	private PersistanceManager persistanceManager;
	/**
	 * Resolved once at construction and used when granting users access to new indexes.
	 */
	private UserManager userManager = UserManager.getInstance();
	Logger log = Logger.getLogger(getClass().getName());

	private UserNodeServiceManager() {

	    persistanceManager = DiskPersistanceManager.getInstance();
		
	}
	
	/**
	 * Saves an existing index under the organization; a failure is logged and then rethrown so the
	 * caller still sees it.
	 */
	public void updateSearchIndex(SearchIndex index, Organization organization) throws Exception {

		try {
			persistanceManager.updateItem(index, organization);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw e;
		}
	
	}
	
	
	/**
	 * Loads an index by id under SearchIndex.PERSISTANCE_TYPE; any exception during the load is
	 * logged and turned into a null result.
	 */
	public SearchIndex getSearchIndex(String dataCollectionId, Organization organization) {
		
		SearchIndex searchIndex = null;
		
		try {
			 
			searchIndex = (SearchIndex)persistanceManager.getItem(dataCollectionId, SearchIndex.PERSISTANCE_TYPE, organization);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return searchIndex;
		
	}
	
	/**
	 * Linear search over the organization's index ids, loading each index to compare names without
	 * regard to case, so "sample data collection" matches "Sample Data Collection"; returns null
	 * when nothing matches, and each step costs one persistence load.
	 */
	public SearchIndex getSearchIndexWithName(String name, Organization org) {
		
		SearchIndex foundSearchIndex = null;
		
		List<String> searchIndexIdList = org.getSearchIndexIdList();
		
		Iterator<String> iterator = searchIndexIdList.iterator();
		
		while (iterator.hasNext()) {
		
			String searchIndexId = iterator.next();
			
			SearchIndex searchIndex = getSearchIndex(searchIndexId, org);
					
			if (searchIndex.getName().equalsIgnoreCase(name)) {
				
				foundSearchIndex =searchIndex;
				// Stopping at the first hit means that when two indexes share a name, the one
				// earlier in the id list wins.
				break;
				
			}
			
		}
		
		return foundSearchIndex;
		
		
	}
	
	
	
	/**
	 * Null input gives null output; otherwise scalar fields are copied and one JSON entry is
	 * appended per index id, per search engine and per data hub, followed by the dashboard, report
	 * and user id lists.
	 */
	public OrganizationJson convertOrganizationJson(Organization organization) {
		
    	OrganizationJson orgJson = null;
    	
    	if (organization != null) {
    		
    		orgJson = new OrganizationJson();
    		
    		orgJson.setId(organization.getPersistanceId());
    		
    		orgJson.setIndexMainDisk(organization.getIndexMainDisk());
    		
    		orgJson.setName(organization.getName());
    		
    		orgJson.setTapeMainDisk(organization.getTapeMainDisk());
    		
    		orgJson.setAnonymous(organization.isAnonymous());
    		
    		orgJson.setMaxSearchIndexesAllowed(organization.getMaxSearchIndexesAllowed());
    		
    		List<String> searchIndexIdList = organization.getSearchIndexIdList();
    		
    		Iterator<String> iterator = searchIndexIdList.iterator();
    		
    		while (iterator.hasNext()) {
    			
    			String searchIndexId = iterator.next();
    			
    			// Goes through the static instance, which is this same object because the private
    			// constructor is only reached from getInstance.
    			SearchIndex index = userNodeServiceManager.getSearchIndex(searchIndexId, organization);
    			
    			SearchIndexJson searchIndexJson = createSearchIndexJson(index, organization);
    			
    			orgJson.getSearchIndexList().add(searchIndexJson);
    			
    		}
    		
    		List<SearchEngineInfo> searchEnginesForOrganization = organization.getSearchEnginesForOrganization();
    		
    		
    		Iterator<SearchEngineInfo> searchEnginesForOrganizationIterator = searchEnginesForOrganization.iterator();
    		
    		while(searchEnginesForOrganizationIterator.hasNext()) {
    			
    		SearchEngineInfo searchEngineInfo = searchEnginesForOrganizationIterator.next();
    		
    		SearchEngineInfoJson searchEngineInfoJson = getSearchEngineInfoJson(searchEngineInfo);
    		
    		orgJson.getSearchEnginesForOrganization().add(searchEngineInfoJson);
    		
    		}
    		
    		// The current plan is converted as well; see createCustomPlanDataJson for how its
    		// enroll date is set.
    		OrganizationPlanDataJson organizationPlanDataJson = createCustomPlanDataJson(organization.getCurrentPlan());
    		
    		orgJson.setOrganizationPlanDataJson(organizationPlanDataJson);
    		
    		List<HostInfo> dataHubs = organization.getDataHubs();
    		
    		Iterator<HostInfo> iterator2 = dataHubs.iterator();
    		
    		while (iterator2.hasNext()) {
    			
    			HostInfo  hostInfo = iterator2.next();
    			
    			HostInfoJson hostInfoJson = getHostInfoJson(hostInfo);
    			
    			orgJson.getDataHubs().add(hostInfoJson);
    			
    		}
    		
    		List<String> dashboardIds = organization.getDashboardIds();
    		
    		
    		// addAll appends to the lists the new OrganizationJson already holds rather than
    		// replacing them.
    		orgJson.getDashboardIds().addAll(dashboardIds);
    		
    		orgJson.getReportIds().addAll(organization.getReportIds());
    		
    		orgJson.getUsers().addAll(organization.getUsers());
    		
    		
    	}
    	
    	return orgJson;

	}
	
	
	
	private HostInfoJson getHostInfoJson(HostInfo hostInfo) {

		HostInfoJson hostInfoJson = new HostInfoJson();
		
		hostInfoJson.setDisabled(hostInfo.isDisabled());
		
		hostInfoJson.setHostName(hostInfo.getHostName());
		
		hostInfoJson.setPort(hostInfo.getPort());
		
		hostInfoJson.setHostType(hostInfo.getHostType());
		
		
		return hostInfoJson;
	}

	/**
	 * Copies the plan's id, name, limits, rates and list price into a new JSON object.
	 */
	private OrganizationPlanDataJson createCustomPlanDataJson(OrganizationPlanData currentPlan) {
		
		
		OrganizationPlanDataJson orgPdj = new OrganizationPlanDataJson();
		
		orgPdj.setPlanId(currentPlan.getPlanId());
		
		orgPdj.setPlanName(currentPlan.getPlanName());
		
		// The enroll date is the moment of conversion, not a value read from currentPlan.
		orgPdj.setEnrollDate(new Date());
		
		orgPdj.setMaxIndexLimitBytes(currentPlan.getMaxIndexLimitBytes());
		
		orgPdj.setMaxRetainLimitHours(currentPlan.getMaxRetainLimitHours());
		
		orgPdj.setMaxUploadLimitBytes(currentPlan.getMaxUploadLimitBytes());
		
		orgPdj.setRatePerMegabyteUpload(currentPlan.getRatePerMegabyteUpload());
		
		orgPdj.setRatePerRetainHour(currentPlan.getRatePerRetainHour());
		
		orgPdj.setListPrice(currentPlan.getListPrice());
		
		return orgPdj;
		
	}

	private SearchEngineInfoJson getSearchEngineInfoJson(SearchEngineInfo searchEngineInfo) {
		
		SearchEngineInfoJson sej= new SearchEngineInfoJson();
		
		sej.setAddNewData(searchEngineInfo.isAddNewData());
		
		sej.setDisabled(searchEngineInfo.isDisabled());
		
		sej.setHostName(searchEngineInfo.getHostName());
		
		sej.setPort(searchEngineInfo.getPort());
		
		
		return sej;
	
	}

	/**
	 * Copies the index's own fields, then loads each data source id under the type
	 * "IndexableDataSourceInfo" and adds its JSON; field infos are converted through IndexUtil.
	 */
	public SearchIndexJson createSearchIndexJson(SearchIndex index, Organization organization) {
    	
    	SearchIndexJson json = new SearchIndexJson();
    	
    	json.setId(index.getPersistanceId());
    	
    	json.setName(index.getName());
    	
    	json.setIndexNameSpace(index.getIndexNameSpace());
    	
    	json.setOrganizationId(index.getOrganizationId());
    	
    	json.setDefaultIndex(index.isDefaultIndex());
    	
    	json.setCreationDate(index.getCreationDate());
    	
    	json.setState(index.getState());
    	
    	json.setIndexMainDisk(index.getIndexMainDisk());
    	
    	List<String> indexableDataSourceIdList = index.getIndexableDataSourceId();
    	
    	
    	Iterator<String> iterator = indexableDataSourceIdList.iterator();
    	
    	while (iterator.hasNext()) {
    		
    		
    		String indexableDataSourceIdStr = iterator.next();
    		
    		// A data source that fails to load or convert is logged and skipped, so the remaining
    		// sources still appear in the result.
    		try {
				// Cast to the implementation class because createDataSourceInfoJson takes that
				// type; any other stored type throws here and lands in the catch.
				IndexableDataSourceInfoImpl item = (IndexableDataSourceInfoImpl) persistanceManager.getItem(indexableDataSourceIdStr, "IndexableDataSourceInfo", organization);
				
				DataSourceInfoJson dsJson = createDataSourceInfoJson(item);
				
				json.getDataSourceInfoList().add(dsJson);
				
			} catch(Exception e) {
				log.error(e.getMessage(), e);
				e.printStackTrace();
			}
    		
    		
    	}
    	
    	List<FieldInfo> fieldInfos = index.getFieldInfos();
    	
    	Iterator<FieldInfo> iterator2 = fieldInfos.iterator();
    	
    	while (iterator2.hasNext()) {
    		
    		FieldInfo fieldInfo = iterator2.next();
    		
    		FieldInfoJson fieldInfoJson = IndexUtil.getfieldInfoJson(fieldInfo);
    		
    		json.getFieldInfos().add(fieldInfoJson);
    		
    	}
    	
    	
    	
    	return json;
    	
    }

	/**
	 * Only the id, name and type reach the JSON.
	 */
	public DataSourceInfoJson createDataSourceInfoJson(IndexableDataSourceInfoImpl item) {
		
		DataSourceInfoJson dsjson = new DataSourceInfoJson();
		dsjson.setId(item.getPersistanceId());
		dsjson.setName(item.getName());
		dsjson.setType(item.getType());
		
		
		
		return dsjson;
	
	}
	
	/**
	 * The id is added to the in-memory list before saving and there is no duplicate check, so
	 * adding the same index twice lists it twice.
	 */
	public void addSearchIndexToOrganization(SearchIndex index, Organization organization) {

		organization.getSearchIndexIdList().add(index.getPersistanceId());
		
		try {
			
			// If this save fails the error is only logged, leaving the in-memory organization
			// holding an id that storage lacks.
			persistanceManager.updateItem(organization, Organization.NAME_SPACE_PROVIDER);
			
		} catch (Exception e) {
			
			log.error(e.getMessage(),e);
			
		}
		
		
		
	}
	
	
	
	
	
	
    /**
     * Creates the instance on the first call and returns it on every later call.
     */
    public static UserNodeServiceManager getInstance() {
		
		if (userNodeServiceManager == null) {
			
			userNodeServiceManager = new UserNodeServiceManager();
		}
		
		return userNodeServiceManager;
	}

    /**
     * True only when "defaultOrganization" exists and holds an index whose name matches "Sample
     * Data Collection" ignoring case.
     */
    public boolean defaultDataCollectionExists() {
    	
    	boolean exists = false;
    	 
    	
    	// we will use the default Organization for holding demo and default data
    	// collections
    	
    	UserManager userManager = UserManager.getInstance();
    	
    	Organization organization = userManager.getOrganization("defaultOrganization");
    	
    	if (organization != null) {
    		
    		// check to see if the default search index named "Sample Data Collection" exists
    		
    		SearchIndex searchIndex = getSearchIndexWithName("Sample Data Collection",organization);
    		
    		if (searchIndex != null) {
    			
    			exists = true;
    			
    		} 
    		
    	}
    	
    	return exists;
    }
    
    

    /**
     * Unlike getSearchIndex, load failures propagate to the caller here.
     */
    public IndexableDataSourceInfo getIndexableDataSourceInfoFromId(String id, Organization org) throws Exception {

    	IndexableDataSourceInfo info = null;
    	
    	info =(IndexableDataSourceInfo) persistanceManager.getItem(id,"IndexableDataSourceInfo", org);
    	
    	return info;
    	
    }
    
    /**
     * Scans the index's data source ids and returns the first record whose name matches exactly,
     * case included; null loads are skipped, while a load exception ends the scan and propagates.
     */
    public IndexableDataSourceInfo getIndexableDataSourceInfo(String dataSourceInfoName, SearchIndex searchIndex, Organization org) throws Exception {

    	IndexableDataSourceInfo foundInfo = null;
    	
    	List<String> indexableDataSourceId = searchIndex.getIndexableDataSourceId();
    	
    	Iterator<String> iterator = indexableDataSourceId.iterator();
    	
    	while (iterator.hasNext()) {
    		
    		String indexableDataSourceInfoId = iterator.next();
    		
    		IndexableDataSourceInfo info = (IndexableDataSourceInfo)persistanceManager.getItem(indexableDataSourceInfoId, "IndexableDataSourceInfo", org);
    		
    		if (info != null && info.getName().equals(dataSourceInfoName)) {
    			
    			foundInfo=info;
    			
    			break;
    			
    		}
    		
    	}
    	
    	
    	return foundInfo;
    }

    /**
     * Starts the record with the current date as its indexed date, zero entries and zero bytes,
     * taking name and type from the request.
     */
    public IndexableDataSourceInfo createIndexableDataSourceInfo(UserNodeCreateDataSourceInfoRequestJson requestJson, Organization organization) throws Exception {

    	IndexableDataSourceInfoImpl dataSourceInfo = new IndexableDataSourceInfoImpl();
    	
    	dataSourceInfo.setIndexedDate(new Date());
    	
    	dataSourceInfo.setEntriesAdded(0L);
    	
    	dataSourceInfo.setBytesIndexed(0L);
    	
    	dataSourceInfo.setType(requestJson.getDataSourceInfoType());
    	
    	dataSourceInfo.setName(requestJson.getDataSourceInfoName());
    	
    	
    	// Now persist out to disk
    	
    	try {
			// On success the new record is returned; if adding fails the error is logged and null
			// comes back.
			persistanceManager.addItem(dataSourceInfo, organization);
			
			return dataSourceInfo;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
    	
    }

	/**
	 * Returns what addItem returns, cast to the implementation type, or null after a printed stack
	 * trace when adding fails.
	 */
	public IndexableDataSourceInfoImpl addIndexableDataSourceInfo(IndexableDataSourceInfoImpl newIndexableDataSourceInfo, Organization newOrganization) {
		
		
		IndexableDataSourceInfoImpl rc = null;
		
		
		try {
			rc =(IndexableDataSourceInfoImpl) persistanceManager.addItem(newIndexableDataSourceInfo, newOrganization);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rc;
		
	}

	/**
	 * For each user id the user is looked up with a login state derived from isAnonymous, and the
	 * index id is granted only when the user exists, opts in to new data collections and the id is
	 * non-null.
	 */
	public void allowDataCollectionAccessForOrganizationUsers(List<String> users, String searchIndexId, boolean isAnonymous) {

		
		Iterator<String> iterator = users.iterator();
		
		while (iterator.hasNext()) {
			
			
			String userId = iterator.next();
			
			User user = userManager.getUser(userId, IndexUtil.getUserLoginState(isAnonymous));
			
			if (user != null && user.getPermissions().isProvideAccessToNewDataCollections() && searchIndexId!=null) {
				
				user.getPermissions().getDataCollectionsAccessable().add(searchIndexId);
				
				try {
					// Each granted user is saved on its own, so a failed save affects only that
					// user and the loop goes on.
					userManager.updateUser(user);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
			} else if (user == null) {
			
				log.error("User with id:" + userId + " does not exist.");
				
			}
			
			
		}

	}

	
}
