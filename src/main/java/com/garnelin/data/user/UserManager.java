/*
 * Creates, loads, stores and deletes users and organizations through a disk-backed persistence
 * manager, and converts plan and user objects to their JSON forms. Users are stored under a
 * namespace derived from whether they are anonymous. Organizations use the organization namespace
 * provider, and plan data uses a metadata namespace. A new organization gets a plan picked from
 * the stored plans, plus search engine and data hub hosts read from configuration as "host:port"
 * strings. Several instance methods call through the static userManager rather than this, so
 * getInstance must have run before them.
 */
package com.garnelin.data.user;

import com.garnelin.data.file.http.FilesToIndexStateHolderJSon;
import com.garnelin.data.index.SearchIndex;
import com.garnelin.data.metadata.MetadataNamespaceProvider;
import com.garnelin.data.metadata.PlanData;
import com.garnelin.data.metadata.PlanDataCustom;
import com.garnelin.data.persistance.DiskPersistanceManager;
import com.garnelin.data.persistance.NameSpaceProvider;
import com.garnelin.data.persistance.PersistanceManager;
import com.garnelin.data.persistance.StorableItem;
import com.garnelin.data.persistance.id.IdGenerator;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.CustomPlanDataJson;
import com.garnelin.http.user.node.json.PlanDataJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeMetaDataJson;
import com.garnelin.http.user.node.json.UserNodeServiceRegisterRequestJson;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class UserManager {

	public static final String USER_TYPE = "user";
	/**
	 * Holds the single shared instance, created lazily by getInstance and also used directly by
	 * several methods below.
	 */
	private static UserManager userManager;

	private NameSpaceProvider planDataNameSpaceProvider = new MetadataNamespaceProvider(true);
	private Configuration configuration = Configuration.getInstance();

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static UserManager getInstance() {
		if (userManager == null) {
			userManager = new UserManager();
		}
		return userManager;
	}

	/**
	 * Builds a slash-prefixed path: for example state "x" and organization "o1" give "/x/o1", and
	 * a null organization gives just "/x". A null state is concatenated as the text "null".
	 */
	public static String getNameSpaceString(String userLoginState, String organizationId) {
		String nameSpace = "/" + userLoginState;
		if (organizationId != null) {
			nameSpace = nameSpace + "/" + organizationId;
		}
		return nameSpace;
	}

	private IdGenerator idGenerator = TimeBasedIdGenerator.getInstance();
	Logger log = Logger.getLogger(this.getClass().getName());
	PersistanceManager persistanceManager = DiskPersistanceManager.getInstance();

	/**
	 * Puts the index id at the front of the first organization's index list, so the newest index
	 * comes first, then writes the organization and the user. Any failure is logged and swallowed,
	 * including a user with no organizations or an organization that cannot be loaded, so callers
	 * cannot tell whether anything was stored.
	 */
	public void addSearchIndexToUser(User user, SearchIndex index) {

		try {
			Organization organization = getOrganization(user);
			organization.getSearchIndexIdList().add(0, index.getPersistanceId());
			persistanceManager.updateItem(organization, Organization.NAME_SPACE_PROVIDER);
			persistanceManager.updateItem(user, new UserNamespaceProvider(user));
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			e.printStackTrace();
		}

	}

	/**
	 * Stores a new user in the namespace for its anonymous or known state and returns what the
	 * persistence manager gives back, or null if storing throws.
	 */
	public User addUser(User user) {
		try {
			User addItem = (User) persistanceManager.addItem(user, new UserNamespaceProvider(user));
			return addItem;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Adds one enabled search engine per configured "host:port" entry, each marked to receive new
	 * data, appending to whatever the organization already holds.
	 */
	private void addSearchEnginesToOrganization(Organization organization) {
		List<String> searchEngines = Configuration.getInstance().getSearchEngines();
		log.info("Setting engines to be used by organization:" + searchEngines);
		for (String engineAndPort : searchEngines) {
			SearchEngineInfo sei = new SearchEngineInfo();
			sei.setHostName(getHostName(engineAndPort));
			sei.setPort(getPort(engineAndPort));
			sei.setAddNewData(true);
			sei.setDisabled(false);
			organization.getSearchEnginesForOrganization().add(sei);
		}
	}

	/**
	 * Fills the metadata with one JSON entry per stored plan, in the order the persistence manager
	 * returns them; setCustomPlan is called for each custom plan met, in that same order.
	 */
	public void setPlanDataInfo(UserNodeMetaDataJson unmdj) {

		List<PlanData> allPlanData = getAllAvailablePlanData();


		List<PlanDataJson> pdjList = new ArrayList<PlanDataJson>();
			unmdj.setPlanDataJsons(pdjList);
		for (PlanData planData : allPlanData) {
			PlanDataJson planDataJson = getPlanDataJson(planData);
			if (planDataJson instanceof CustomPlanDataJson) {
				unmdj.setCustomPlan((CustomPlanDataJson) planDataJson);
			}
			pdjList.add(planDataJson);
		}

	}

	/**
	 * Converts plan data, including nested custom plans, to its JSON form.
	 */
	public PlanDataJson getPlanDataJson(PlanData planData) {
		// Starts as a plain JSON object and is swapped for the custom subclass when needed, so the
		// shared fields below are copied onto whichever type was chosen.
		PlanDataJson pdj = new PlanDataJson();
		if (planData instanceof PlanDataCustom) {
			pdj = new CustomPlanDataJson();
			PlanDataCustom pdc = (PlanDataCustom) planData;
			List<PlanData> customPlans = pdc.getCustomPlans();
			// Each nested plan is converted by this same method, so custom plans inside custom
			// plans keep their nesting.
			for (PlanData planData2 : customPlans) {
				((CustomPlanDataJson)pdj).addCustomPlan(getPlanDataJson(planData2));
			}
		}
		pdj.setCreationDate(planData.getCreationDate());
		pdj.setEnabled(planData.isEnabled());
		pdj.setMaxIndexLimitBytes(planData.getMaxIndexLimitBytes());
		pdj.setMaxRetainLimitHours(planData.getMaxRetainLimitHours());
		pdj.setMaxUploadLimitBytes(planData.getMaxUploadLimitBytes());
		pdj.setOrder(planData.getOrder());
		pdj.setPlanId(planData.getPlanId());
		pdj.setPlanName(planData.getPlanName());
		pdj.setRatePerMegabyteUpload(planData.getRatePerMegabyteUpload());
		pdj.setRatePerRetainHour(planData.getRatePerRetainHour());
		pdj.setListPrice(planData.getListPrice());
		return pdj;
	}

	/**
	 * The current plan is "freeAnonymous" for anonymous organizations and "freeRegistered"
	 * otherwise, taken from the stored plans. If that plan is absent, the lookup yields null and
	 * getOrganizationPlanData throws a NullPointerException. The organization is returned even
	 * when storing it fails, with only a log entry.
	 */
	public Organization createNewOrganization(String id, String organizationName, boolean isAnonymous) {
		UserNodeMetaDataJson userNodeMetaData = new UserNodeMetaDataJson();
		userManager.setPlanDataInfo(userNodeMetaData);
		PlanDataJson planDataJson = null;
		if (isAnonymous) {
			planDataJson = userManager.getAnonymousUserPlanData(userNodeMetaData);	
		}else{
			planDataJson = userManager.getRegisteredUserDefaultPlanData(userNodeMetaData);
		}
		
		Organization organization = new Organization();
		organization.setAnonymous(isAnonymous);
		OrganizationPlanData organizationPlanData = getOrganizationPlanData(planDataJson);
		organization.setCurrentPlan(organizationPlanData);
		addSearchEnginesToOrganization(organization);
		addDataHubHostsToOrganization(organization);
		organization.setPersistanceId(id);
		organization.setIndexMainDisk(configuration.getDefaultIndexMainDisk());
		organization.setTapeMainDisk(configuration.getDefaultTapeMainDisk());
		// A null id is replaced by a newly generated organization id, overriding the null set
		// above.
		if (id == null) {
			organization.setPersistanceId(idGenerator.getNextId(Organization.PERSISTANCE_TYPE));
		}
		organization.setName(organizationName);
		try {
			persistanceManager.addItem(organization, Organization.NAME_SPACE_PROVIDER);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return organization;
	}

	/**
	 * Adds a single enabled data hub host taken from the configured main data hub "host:port"
	 * value.
	 */
	private void addDataHubHostsToOrganization(Organization organization) {
		HostInfo hostInfo = new HostInfo();

		Configuration configuration = Configuration.getInstance();

		String mainDataHub = configuration.getMainDataHubService();

		hostInfo.setHostType(HostInfo.HOST_TYPE_DATAHUB);

		hostInfo.setHostName(getHostName(mainDataHub));
		hostInfo.setPort(getPort(mainDataHub));

		hostInfo.setDisabled(false);

		organization.getDataHubs().add(hostInfo);

	}

	/**
	 * Returns everything after the first colon: "h1:9200" gives "9200" and "a:b:c" gives "b:c".
	 * With no colon the whole string comes back, because indexOf yields -1 and -1 + 1 is 0.
	 */
	protected String getPort(String hostAndPort) {
		return hostAndPort.substring(hostAndPort.indexOf(":") + 1);
	}

	/**
	 * Returns everything before the first colon, so "h1:9200" gives "h1". A string without a colon
	 * makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	protected String getHostName(String hostAndPort) {
		return hostAndPort.substring(0, hostAndPort.indexOf(":"));
	}

	/**
	 * Uses only the user's first organization id; an empty list makes get(0) throw
	 * IndexOutOfBoundsException.
	 */
	public Organization getOrganization(User user) {
		String organizationId = user.getOrganizationList().get(0);
		Organization organization = userManager.getOrganization(organizationId);
		return organization;
	}

	/**
	 * Returns null when no stored organization has this id, logged as a warning, or when loading
	 * fails for any other reason, logged as an error.
	 */
	public Organization getOrganization(String id) {
		try {
			return (Organization) persistanceManager.getItem(
					id,
					Organization.PERSISTANCE_TYPE,
					Organization.NAME_SPACE_PROVIDER);
		} catch (FileNotFoundException e) {
			log.warn(e);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Makes an in-memory user with a freshly generated id; nothing is stored here.
	 */
	public User createNewUser(String dataCenterId, String clusterId, String nodeId) {
		User user = new User(dataCenterId, clusterId, nodeId);
		user.setPersistanceId(idGenerator.getNextId(User.PERSISTANCE_TYPE));
		return user;
	}

	/**
	 * Looks only in the namespace for the given login state, and returns null when the user is
	 * missing or loading fails.
	 */
	public User getUser(String id, String userLoginState) {
		try {
			return (User) persistanceManager.getItem(id, USER_TYPE, new UserNamespaceProvider(userLoginState));
		} catch (FileNotFoundException e) {
			log.warn(e.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Returns an empty list if loading fails. A failure part way through, such as a stored item
	 * that is not a User, leaves the users already added in the returned list.
	 */
	public List<User> getAllUsers(String userLoginState) {
		List<User> userList = new ArrayList<User>();
		try {
			StorableItem[] allItems = persistanceManager.getAllItems(USER_TYPE, new UserNamespaceProvider(userLoginState));
			for (int i = 0; i < allItems.length; i++) {
				User user = (User) allItems[i];
				userList.add(user);
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return userList;
	}

	/**
	 * Registers a known user from the request, tied to the given organization id, and stores it. A
	 * null persistanceId keeps the generated id, and the result is null if storing fails.
	 */
	public User createUser(
			UserNodeServiceRegisterRequestJson requestJson, 
			String persistanceId, 
			UserNodeMetaDataJson metaData,
			String organizationId) {
		User user = createNewUser(
				requestJson.getDataCentreId(),
				requestJson.getClusterId(),
				requestJson.getNodeId(),
				persistanceId,
				requestJson.getCompanyName());
		user.setAnonymousUser(false);
		user.setEmail(requestJson.getEmail());
		user.setFirstName(requestJson.getFirstName());
		user.setInternalUser(requestJson.isInternalUser());
		user.setLastName(requestJson.getLastName());
		user.setPassword(requestJson.getPassword());
		user.getOrganizationList().add(organizationId);
		user = userManager.addUser(user);
		return user;
	}

	public User createAnonymousUser(boolean anonymousOnLogout, UserNodeMetaDataJson metaData) {
		return createNewUser(anonymousOnLogout, metaData,true, null);
	}

	public User createKnownUser(boolean anonymousOnLogout, UserNodeMetaDataJson metaData, String userId) {
		return createNewUser(anonymousOnLogout, metaData, false, userId);	
	} 

	/**
	 * Builds a user identified by the configured data centre, cluster and node names, sets both
	 * anonymity flags and stores it. A null userId gets a generated id, and the result is null if
	 * storing fails.
	 */
	public User createNewUser(
			boolean anonymousOnLogout, 
			UserNodeMetaDataJson metaData, 
			boolean anonymous, String userId) {
		Configuration configuration = Configuration.getInstance();
		User user = createNewUser(
				configuration.getDataCenterName(),
				configuration.getClusterName(),
				configuration.getNodeName(), 
				userId, 
				"anonymousOrg");
		user.setAnonymousUser(anonymous);
		user.setAnonymousAfterLogout(anonymousOnLogout);
		user = userManager.addUser(user);
		return user;
	}

	/**
	 * An id is always generated first and then replaced when persistanceId is given.
	 */
	private User createNewUser(String dataCenterId, String clusterId, String nodeId, String persistanceId, String organizationName) {
		User user = userManager.createNewUser(dataCenterId, clusterId, nodeId);
		if (persistanceId != null) {
			user.setPersistanceId(persistanceId);
		}
		return user;
	}

	/**
	 * Uses fixed node names and the fixed organization id "org123". createNewOrganization has
	 * already stored the organization, so the plan replaced below changes only the in-memory
	 * object, which is not written again here.
	 */
	public User createTestUser(String id, boolean anonymous) {
		User user = userManager.createNewUser("dc0", "cluster0", "node0");
		user.setPersistanceId(id);
		Organization organization = userManager.createNewOrganization("org123", "DefaultOrganization" + id, false);
		UserNodeMetaDataJson userNodeMetaData = UserNodeServiceClient.getNodeMetaData();
		// The anonymous plan is applied only when the node metadata service answers with at least
		// one plan.
		if (userNodeMetaData != null && !userNodeMetaData.getPlanDataJsons().isEmpty()) {
			PlanDataJson anonymousUserPlanData = getAnonymousUserPlanData(userNodeMetaData);
			OrganizationPlanData currentPlan = getOrganizationPlanData(anonymousUserPlanData);
			organization.setCurrentPlan(currentPlan);
		} 
		user.getOrganizationList().add(organization.getPersistanceId());
		user.setAnonymousUser(anonymous);
		user = userManager.addUser(user);
		return user;
	}

	/**
	 * A null result from the store counts as no plans. On an error the exception is printed and
	 * the plans collected before the failure are returned.
	 */
	public List<PlanData> getAllAvailablePlanData() {
		List<PlanData> planDataList = new ArrayList<PlanData>();
		try {
			StorableItem[] planDataItems = 
					persistanceManager.getAllItems(PlanData.PERSISTANCE_TYPE, planDataNameSpaceProvider);
			if (planDataItems != null) {
				for (int i = 0; i < planDataItems.length; i++) {
					planDataList.add((PlanData) planDataItems[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return planDataList;
	}

	/**
	 * Returns the first plan whose id is "freeAnonymous", or null when none matches.
	 */
	public PlanDataJson getAnonymousUserPlanData(UserNodeMetaDataJson unmj) {

		for (PlanDataJson planData : unmj.getPlanDataJsons()) {
			if (planData.getPlanId().equals("freeAnonymous")) {
				return planData;
			}
		}
		return null;
	}

	/**
	 * Returns the first plan whose id is "freeRegistered", or null when none matches.
	 */
	public PlanDataJson getRegisteredUserDefaultPlanData(UserNodeMetaDataJson unmj) {

		for (PlanDataJson planData : unmj.getPlanDataJsons()) {
			if (planData.getPlanId().equals("freeRegistered")) {
				return planData;
			}
		}

		return null;
	}

	/**
	 * Copies the limits, rates and list price from the JSON plan and stamps the enrol date with
	 * the current time; pdj must not be null.
	 */
	public OrganizationPlanData getOrganizationPlanData(PlanDataJson pdj) {
		OrganizationPlanData opd = new OrganizationPlanData();
		opd.setPlanId(pdj.getPlanId());
		opd.setPlanName(pdj.getPlanName());
		opd.setEnrollDate(new Date());
		opd.setMaxIndexLimitBytes(pdj.getMaxIndexLimitBytes());
		opd.setMaxRetainLimitHours(pdj.getMaxRetainLimitHours());
		opd.setMaxUploadLimitBytes(pdj.getMaxUploadLimitBytes());
		opd.setRatePerMegabyteUpload(pdj.getRatePerMegabyteUpload());
		opd.setRatePerRetainHour(pdj.getRatePerRetainHour());
		opd.setListPrice(pdj.getListPrice());
		IndexUtil.getListPrice(
				pdj.getRatePerMegabyteUpload(), 
				pdj.getMaxUploadLimitBytes(), 
				pdj.getRatePerRetainHour(), 
				pdj.getMaxRetainLimitHours());		
		return opd;
	}

	/**
	 * Errors pass straight back to the caller, unlike most methods here, which log and swallow
	 * them.
	 */
	public void updateUser(User user) throws Exception {
		try {
			persistanceManager.updateItem(user, new UserNamespaceProvider(user));
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Stores the organization under the user's namespace, not the shared organization namespace
	 * that the other overload and getOrganization use.
	 */
	@Deprecated
	public void updateOrganization(Organization org, User user) throws Exception {
		try {
			persistanceManager.updateItem(org, new UserNamespaceProvider(user));
		} catch (Exception e) {
			throw e;
		}
	}

	public void updateOrganization(Organization org) throws Exception {
		try {
			persistanceManager.updateItem(org, Organization.NAME_SPACE_PROVIDER);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Drops the first five characters of the URL text: for a file URL such as "file:/tmp/a.csv"
	 * this removes the scheme and leaves "/tmp/a.csv". The entry is preselected and given a fixed
	 * collection name.
	 */
	public FilesToIndexStateHolderJSon getHolderJsonForFile(URL url, boolean newDataCollection, String startPattern) {
		FilesToIndexStateHolderJSon holder = new FilesToIndexStateHolderJSon();
		holder.setFileName(url.toString().substring(5));
		holder.setPattern(startPattern);
		holder.setSelected(true);
		holder.setNewDataCollection(newDataCollection);
		holder.setDataCollectionName("Sample Data Collection");
		return holder;
	}

	/**
	 * Deletes the user from the namespace matching its current anonymous flag; failures are only
	 * printed.
	 */
	public void deleteUser(User preCreatedUser) {
		NameSpaceProvider nsp = new UserNamespaceProvider(preCreatedUser);
		try {
			persistanceManager.deleteItem(preCreatedUser.getPersistanceId(), preCreatedUser.getPersistanceType(), nsp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes each item in the given namespace one by one; a failing delete is printed and the
	 * loop goes on to the next item.
	 */
	public void deleteStorableItems(User preCreatedUser, List<StorableItem> organizationList,
			NameSpaceProvider nameSpaceProvider) {
		for (StorableItem storableItem : organizationList) {
			try {
				persistanceManager.deleteItem(storableItem.getPersistanceId(), storableItem.getPersistanceType(), nameSpaceProvider);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the user's fields onto a new JSON object. Dashboard and report ids are appended to
	 * the JSON object's own lists rather than set through setters.
	 */
	public UserJson convertUserJson(User user) {
		UserJson uj = new UserJson();
		uj.setPersistanceId(user.getPersistanceId());
		uj.setAnonymousAfterLogout(user.isAnonymousAfterLogout());
		uj.setAnonymousUser(user.isAnonymousUser());
		uj.setClusterId(user.getClusterId());
		uj.setDataCentreId(user.getDataCentreId());
		uj.setLogin(user.getLogin());
		uj.setEmail(user.getEmail());
		uj.setFirstName(user.getFirstName());
		uj.setLastName(user.getLastName());
		uj.setInternalUser(user.isInternalUser());
		uj.setNodeId(user.getNodeId());
		uj.setOrganizationList(user.getOrganizationList());
		uj.setPassword(user.getPassword());
		uj.setPhone(user.getPhone());
		uj.setNameSpace(user.getNameSpace());
		uj.getDashboardIdList().addAll(user.getDashboardIdList());
		uj.getReportIdList().addAll(user.getReportIdList());
		uj.setPermissions(user.getPermissions());
		return uj;
	}

	/**
	 * Returns the stored organizations as a typed array, or null when loading or casting fails.
	 */
	public Organization[] getAllOrganizations() {

		try {
			StorableItem[] organizations = persistanceManager.getAllItems(Organization.PERSISTANCE_TYPE, Organization.NAME_SPACE_PROVIDER);
			Organization[] orgArray = new Organization[organizations.length]; 
			for (int i = 0; i < orgArray.length; i++) {
				orgArray[i] = (Organization)organizations[i]; 
			}
			return orgArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
