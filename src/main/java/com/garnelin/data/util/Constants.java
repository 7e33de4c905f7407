/*
 * Holds shared string and int constants in one class: action-style identifiers such as createUser,
 * session and cookie keys, error codes, .properties resource names, agent types, bean ids and
 * fixed ids for built-in users and organizations. Only the static final fields with constant
 * initializers are compile-time constants, so their values are copied into the classes that use
 * them, and those classes must be recompiled after a change; the fields without final are read at
 * runtime. Several fields are typed Object rather than String, so they compare by text with equals
 * but cannot be passed where a String is required without a cast.
 */
package com.garnelin.data.util;

public class Constants {
	
	/**
	 * The value equals the field's own name, as for many keys here; string matching depends on the
	 * value, not on the field name.
	 */
	public static final String DEFAULT_SEARCH_HISTORY_HOLDER = "DEFAULT_SEARCH_HISTORY_HOLDER";
	
	/**
	 * Two plan-type strings that differ only in their suffix and in case from there on.
	 */
	public static final String FREE_REGISTERED_PLANTYPE = "freeRegistered";
	public static final String FREE_ANONYMOUS_PLANTYPE = "freeAnonymous";

	/**
	 * A multi-character marker; every producer and consumer of it must agree on the exact
	 * characters, including the dashes and carets.
	 */
	public static final String COMA_REPLACEMENT = "-COMA^COMA-";
	
	/**
	 * Each names a .properties resource; the text must match the file name exactly, including
	 * case.
	 */
	public static final String configuration = "Configuration.properties";
	public static final String colorsForChartSeries = "ColorsForChartSeries.properties";
	public static final String testConfiguration = "TestConfiguration.properties";
	public static final String performanceConfiguration = "PerformanceConfiguration.properties";
	public static final String seleniumConfiguration = "SeleniumClientConfiguration.properties";

	public static final String JSON_CONTENT_TYPE = "javascript/json";
	
	public static final String SEARCH_USER_STATE = "searchUserState";
	public static final String SEARCH = "search";
	
	/**
	 * Error code strings whose values equal their names; the group continues below with
	 * ERROR_DELETING_FILE, ERROR_MOVING_FILE and ERROR_FILE_EXISTS.
	 */
	public static final String ERROR_RENAMING_FILE = "ERROR_RENAMING_FILE";
	public static final String ERROR_FOLDER_EXISTS = "ERROR_FOLDER_EXISTS";
	public static final String ERROR_CREATING_FOLDER = "ERROR_CREATING_FOLDER";
	/**
	 * Not final, so this value is read at runtime rather than copied into callers at compile time.
	 */
	public static String ERROR_COPYING_FILE = "ERROR_COPYING_FILE";
	
	public static final String RESULT_DATA_COLOR_INDEX = "RESULT_DATA_COLOR_INDEX";
	/**
	 * The field name and value differ: the key actually used is currentLogPageNumber.
	 */
	public static final String CHART_INFO_PAGE_NUMBER = "currentLogPageNumber";
	
	/**
	 * Hash-delimited tokens; the # characters are part of the value, so any text matching must
	 * include them.
	 */
	public static final String ROOT_FOLDER = "#ROOT_FOLDER#";
	public static final String BASE_FOLDER	= "#BASE_FOLDER#";

	/**
	 * USER, USER_ANONYMOUS and USER_KNOWN are not final, so they are looked up at runtime.
	 */
	public static String USER = "USER";
	public static String USER_ANONYMOUS = "anonymous";
	public static String USER_KNOWN = "known";

	public static String RESULT_DATA_INDEX = "resultDataIndex";

	public static String ERROR_DELETING_FILE = "ERROR_DELETING_FILE";
	public static String ERROR_MOVING_FILE = "ERROR_MOVING_FILE";

	public static String ERROR_FILE_EXISTS = "ERROR_FILE_EXISTS";
	public static String emailNotPresent = "emailNotPresent";
	public static String passwordNoMatch = "passwordNoMatch";
	/**
	 * The value is emailExists, not loginExists; code comparing strings sees only the value.
	 */
	public static String loginExists = "emailExists";
	public static String userNodeInfoType = "userNodeInfo";
	public static String errorCreatingUserNodeInfo = "errorCreatingUserNodeInfo";
	/**
	 * Typed Object, so these cannot be passed where a String parameter is expected without a cast,
	 * though equals against a String still compares the text.
	 */
	public static Object userNodeRegister = "userNodeRegister";
	public static Object userNodeAuthenticate = "userNodeAuthenticate";
	public static final String userNodeGetUser = "userNodeGetUser";
	public static final String userNodeDeleteUser = "userNodeDeleteUser";

	public static Object logout = "logout";
	public static Object allMetaData = "allMetaData";
	/**
	 * The value userRegistrationUpdate drops the Info part of the field name.
	 */
	public static String userRegistrationInfoUpdate = "userRegistrationUpdate";
	public static final String userNodeCreateUser = "userNodeCreateUser";
	public static final String userNodeUpdateUser = "userNodeUpdateUser";

	public static String noUserPresent = "noUserPresent";
	public static Object update2 = "update2";
	public static Object browse = "browse";
	public static final String deleteUser = "deleteUser";
	public static final String createUser = "createUser";
	/**
	 * The value is authenticateToken, without the userNode prefix the field name carries.
	 */
	public static String userNodeAuthenticateToken = "authenticateToken";
	public static final String DEFAULT_DATA_SOURCE = "DefaultDataSource";
	
	/**
	 * Most of these values drop the userNode or dataHub prefix of the field name, but
	 * userNodeGetParserClasses and dataHubDeleteQueue keep it in the value.
	 */
	public static final String userNodeCreateDataCollection = "createDataCollection";
	public static final String userNodeDataCollectionOperation = "dataCollectionOperation";
	public static final String userNodeServiceCreateOrganization = "createOrganization";
	public static final String userNodeServiceUpdateOrganization = "updateOrganization";
	public static final String userNodeServiceCreateIndexableDataSourceInfo = "createIndexableDataSourceInfo";
	public static final String userNodeGetOrganization = "getOrganization";
	public static final String userNodeGetParserClasses = "userNodeGetParserClasses";
	public static final String dataHubAddData = "addData";
	public static final String notifyDataChange = "notifyDataChange";
	public static final String dataHubGetData = "getData";
	public static String dataHubGetQueues = "getQueues";
	public static final String dataHubDeleteQueue = "dataHubDeleteQueue";
	public static String errorRegisteringUser = "errorRegisteringUser";
	public static String userNodeDeleteDataCollection = "deleteDataCollection";
	
	public static String dashboardOperation = "dashboardOperation";

	public static String forgotPassword = "forgotPassword";
	public static String tapeStateOperation = "tapeStateOperation";
	public static String sendDataTest = "sendDataTest";

	public static String searchHistoryOperation = "searchHistoryOperation";
	
	public static final String USER_NODE_INFO_NAMESPACE = "userNodeInfoNamespace";
	
	public static final String login2 = "login2";
	public static final String register = "register";

	/**
	 * Ends in 1, so it stays distinct from userNodeInfoType's value userNodeInfo.
	 */
	public static final String USER_NODE_INFO_ID = "userNodeInfo1";
	public static final String USER_NODE_REALM = "USER_NODE_REALM";
	
	/**
	 * A lower-case key and its capitalized display label.
	 */
	public static final String FIELD_FREQUENCY = "frequency";
	public static final String FIELD_FREQUENCY_DISPLAY = "Frequency";
	public static final String FIELDINFO = "FIELDINFO";
	
	public static final String SAMPLE_SEARCH_INDEX_NAME = "Sample Data Collection";
	public static final String DEFAULT_SEARCH_INDEX_NAME = "Default Data Collection";
	
	/**
	 * Fixed ids of built-in organizations; the user ids near DEFAULT_USER_ID follow the same
	 * default, log, test and admin set.
	 */
	public static final String DEFAULT_ORGANIZATION_ID = "defaultOrganization";
	public static final String LOG_USER_ORGANIZATION_ID = "logUserOrganization";
	public static final String TEST_USER_ORGANIZATION_ID = "testUserOrganization";
	public static final String ENTERPRISE_USER_ORGANIZATION_ID = "heisenOrganization";
	public static final String ADMIN_USER_ORGANIZATION_ID = "adminUserOrganization";
	
	/**
	 * Upper-case strings without separators; AGENT_TYPE_AGENT's value is DATAHUBAGENT and
	 * AGENT_TYPE_APPENDER's is DATAHUBAGENTAPPENDER.
	 */
	public static final String AGENT_TYPE_DATAHUB_RELAY = "DATAHUBRELAY";
	public static final String AGENT_TYPE_DATAHUB = "DATAHUB";
	public static final String AGENT_TYPE_DATALISTENER = "DATALISTENER";
	public static final String AGENT_TYPE_AGENT = "DATAHUBAGENT";
	public static final String AGENT_TYPE_APPENDER = "DATAHUBAGENTAPPENDER";
	public static final String AGENT_TYPE_INDEXFILE = "INDEXFILE";
	public static final String AGENT_TYPE_SAMPLEDATAGENERATOR = "SAMPLEDATAGENERATOR";
	
	public static final String ORGANIZATION = "ORGANIZATION";
	
	public static final String userNodeChangePlanData = "changePlanData";

	public static final String userNodeGetReport = "getReport";
	public static final String userNodeEditReport = "editReport";
	public static final String userNodeDeleteReport = "deleteReport";
	public static final String userNodeGetAllReports = "getAllReports";
	
	public static final String userNodeAddExtractFieldInfo = "addExtractField";
	public static final String userNodeEditExtractFieldInfo = "editExtractField";
	/**
	 * userNodeDeleteFieldInfo carries the value deleteExtractField, matching the add and edit pair
	 * above.
	 */
	public static final String userNodeDeleteFieldInfo = "deleteExtractField";

	/**
	 * Path-based and item-level configuration operations; the values drop the config prefix.
	 */
	public static final String configDeleteItemsUnderPath = "deleteItemsUnderPath";
	public static final String configBackupItemsUnderPath = "backupItemsUnderPath";
	public static final String configRestoreItemsUnderPath = "restoreItemsUnderPath";
	public static final String configGetStorableItem = "getStorableItem";

	public static final String userNodeGetConfiguredHosts = "getConfiguredHosts";

	public static final String configUpdateStorableItem = "updateStorableItem";
	public static final String configDeleteStorableItem = "deleteStorableItem";
	
	public static final String configGetBean = "getBean";
	
	/**
	 * Paused is 2 and continue is 1, so 0 matches neither state; ints tested for these states must
	 * be compared against the constants, not treated as booleans.
	 */
	public static final int DATA_COLLECTION_PAUSED = 2;
	public static final int DATA_COLLECTION_CONTINUE = 1;
	
	/**
	 * Hex color string for white, in #RRGGBB form.
	 */
	public static final String DEFAULT_LOG_DATA_BACKGROUND = "#FFFFFF";
	
	public static final String DASHBOARD_ID_SESSION = "dashboardId";
	public static final String REPORT_ID_SESSION = "reportId";
	
	/**
	 * The colons and underscores are all part of the marker, so matching must use the whole
	 * string.
	 */
	public static final String ZIP_FILE_INDICATOR = ":_ZIP_:";

	public static final String addToReportIdCookie = "addToReportId";
	public static final String anonymousUserIdCookie = "anonymousUserId";
	

	public static final Object userNodeGetUserWithLogin = "getUserWithLogin";
	public static final String xAxisDataTypeState = "xAxisDataTypeState";
	
	/**
	 * The values are camelCase and differ from the upper-case field names, e.g.
	 * SET_STATE_PAUSE_OPERATION holds pauseTapeReads.
	 */
	public static final String SET_STATE_START_HEALTH_CHECK = "startHealthCheck";
	public static final String SET_STATE_HEALTH_CHECK_COMPLETE = "healthCheckComplete";
	public static final String SET_READ_HEAD_POISTION = "setReadHeadPosition";
	public static final String SET_STATE_PAUSE_OPERATION = "pauseTapeReads";

	/**
	 * Compile-time int constants whose values are copied into the code that uses them.
	 */
	public static final int endNumberOffsetForSearchDisplay = 1000;
	public static final int dateBucketArrayLength = 10000;
	
	public static final String DEFAULT_USER_ID = "defaultUserId";
	public static final String LOG_USER_ID = "logUserId";
	public static final String TEST_USER_ID = "testUserId";
	public static final String HEISENBERG_USER_ID = "heisenberg1";
	public static final String ADMIN_USER_ID = "adminUserId";
	public static final String RELAY_TAPE_DISK = "tapeRelayMainDisk";
	public static final String ERROR_MAX_DATA_COLLECTION_LIMIT_REACHED = "maxDataCollectionLimitReached";

	public static final String SEARCH_QUERY_ID_GEN = "SearchQuery";

	public static final String browseDataRequest = "browseData";

	/**
	 * Upper-case bean ids; BEAN_ID_CACHE_UTILIZATION holds CACHEUSE and BEAN_ID_CACHE holds
	 * CACHENAME.
	 */
	public static final String BEAN_ID_CONFIGURATION = "CONFIGURATION";
	public static final String BEAN_ID_CACHE_UTILIZATION = "CACHEUSE";
	public static final String BEAN_ID_SENSOR = "SENSOR";
	public static final String BEAN_ID_DATA_HUB_STATE = "DATAHUBSTATE";
	public static final String BEAN_ID_CACHE = "CACHENAME";
	public static final String BEAN_ID_PERFORMANCE = "PERFORMANCE";
	/**
	 * Typed Object like the earlier operation names; its value is alertsOperations.
	 */
	public static final Object userNodeAlertsOperatons = "alertsOperations";
	public static final String THROTTLE_SEARCH = "throttleSearch";

}
