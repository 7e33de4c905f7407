/*
 * Holds the application's settings in one shared object that is created lazily, with each field
 * read and written through a plain getter and setter. getInstance builds the object on its first
 * call, and the private constructor passes the file name Configuration.properties to the inherited
 * addLayedPropertyFile. configurationLoaded, an override of the parent's hook, then derives the
 * index, upload and object-store folders from baseFolder, records the platform file separator,
 * calls IndexUtil.initializeDateFormats and switches PerformanceMonitor on or off. Two getters add
 * logic: TestUtils can replace the search-engine batch size, and the queue disk paths fall back to
 * one folder under baseFolder when none are set.
 */
package com.garnelin.data.util;

import com.garnelin.perf.PerformanceMonitor;
import com.garnelin.test.TestUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every field starts at its Java default or the initializer shown beside it. Within this class a
 * field changes only through its setter, configurationLoaded or the queue-path fallback. No setter
 * checks its argument, so a negative number, a zero or a null passes straight to whoever reads it.
 */
public class Configuration extends LayeredConfigurationImpl {
	
	/**
	 * The single shared instance. getInstance assigns it on first use, and nothing in this class
	 * clears or replaces it afterwards, so every caller gets the same object and sees the same
	 * field values.
	 */
	private static Configuration configuration;

	/**
	 * A long that stays 0 until its setter runs. The getter returns it unchanged, so any
	 * comparison against result counts uses whatever number was last set.
	 */
	private long minimumResultsAddToInMemoryCacheThreshold;
	private boolean logDataDescendingOrder; // Order of log file
	private boolean managedService; // Managed Service for developers
	
	/**
	 * These two flags are independent booleans. Nothing here stops both from being true at once,
	 * so code that branches on them decides which one takes precedence.
	 */
	private boolean enterpriseVersion; // Enterprise version vs Standard version
	private boolean enterpriseLimitedVersion;
	
	/**
	 * Starts as true, unlike most flags in this class, which start false. It stays on unless a
	 * setter call passes false.
	 */
	private boolean useConsistantIdsForIdGenerator = true;
	
	/**
	 * Starts as the text production. getEnvironment returns whatever was last stored, including
	 * null if a caller sets null.
	 */
	private String environment = "production";
	
	/**
	 * An int limit that is 0 until set. Its getter applies no lower bound, so a zero or negative
	 * value reaches callers as stored.
	 */
	private int maximumNumberOfParallelSearchesAllowedPerEngine;
	
	private int maxUserSearchHistoryToSave;
	
	/**
	 * Held as a long so that memory sizes above the int range can be stored. It is 0 until set.
	 */
	private long maxMemoryAllocatedToBatchingBuffer; // Max memory to allocate to queues waiting for entries to be batched for search engine
	
	/**
	 * An int threshold that is 0 until its setter runs. It is returned unchanged by the getter.
	 */
	private int maxQueuedReaderTasksAllowedBeforeThrottle; 
		
	private boolean displayLineNumberForLogEntries;
	
	private boolean maintenancePageOnStartup;
	
	private boolean enableParallelSearchForLogData;
	
	private boolean displayOverloadedMessage;
	
	private String overloadedMessage;

	/**
	 * Stored as a long count that starts at 0. The getter adds no default, so an unset value reads
	 * as zero.
	 */
	private long numberOfNearByResultsToFetchCount;
	
	private String dataListenerRelayHubService; // Points to the hubs data service URL (where file format are stored, queing, retrieval, etc)
	
	/**
	 * A long interval that starts at 0. No unit is applied here, and the value is handed back
	 * exactly as set.
	 */
	private long intervalBetweenSendingAlerts;
	
	private boolean displayAxisLabelsForChart; 
	
	/**
	 * Starts at 400000. Because the field is a long, its setter can accept counts larger than an
	 * int can hold.
	 */
	private long maxEntriesInIndexForDefaultSearch = 400000 ;
	
	/**
	 * Starts false, so reading from tape keeps the data unless this flag is set true.
	 */
	private boolean deleteDataAfterReadFromTape;
	
	private String agentVersion; 
	
	private String seleniumTestBaseURL;
	
	private boolean enableChatApplication;
	
	private boolean useCaptchaOnLoginRegister;
	
	/**
	 * A long that is 0 until set. The getter returns it with no minimum applied.
	 */
	private long dataInjestMasterThreadSleepTime;
	
	/**
	 * The four per-user limits start at -1 rather than 0. Their getters return that number
	 * untouched, so code reading them must handle a negative value itself.
	 */
	private int maxAnonymousUserDashboards = -1; 
	private int maxLoggedInUserDashboards = -1;
	private int maxAnonymousUserReports = -1;
	private int maxLoggedInUserReports = -1;
	
	/**
	 * Start at 2 and 1 respectively. Like the other limits, their getters do not clamp them.
	 */
	private int maxDashboardEntries = 2;
	private int maxReportEntries = 1;
	
	/**
	 * A long count that starts at 0 and is returned as stored.
	 */
	private long maxUnparsableLinesToSkip;
	
	/**
	 * These two are package-private, with starting values of 200 lines and 20000 characters.
	 * Classes in this package can read or overwrite them directly as well as through the setters.
	 */
	long maxLinesParsedForSingleLogEvent = 200;
	long maxCharsParsedForSingleLogEvent = 20000;
	 	 
	/**
	 * Both fields are package-private longs that stay 0 until set. Their getters return them
	 * unchanged.
	 */
	long diskTapeIntervalInMilliseconds;
	long diskTapeStateInitializeDataAge;
	
	/**
	 * The main index disk and the main tape disk are Strings that stay null until set. The two
	 * disk counts are ints that stay 0. Nothing here checks that a count matches the disks
	 * configured.
	 */
	private String defaultIndexMainDisk; 
	private int numIndexDisks;
	private int numTapeDisks;
	private String defaultTapeMainDisk;
	
	/**
	 * The external-cache flag, the in-memory flag and the host and port below are all stored
	 * independently. Turning the external cache on does not require memcachedHost or memcachedPort
	 * to be set.
	 */
	private boolean useExternalCacheForSearchResults;
	
	private boolean useInMemoryCacheForSearchResults;
	
	/**
	 * The host starts as null and the port as 0. Both are returned exactly as set.
	 */
	private String memcachedHost;
	private int memcachedPort;
	
	/**
	 * Starts false, so it takes effect only after a setter call passes true.
	 */
	private boolean ristrictAccessToURLs;
	
	/**
	 * Starts false. It is exposed through isStartSyslogListeners with no other logic.
	 */
	private boolean startSyslogListeners;
	
	/**
	 * Two independent flags. The local-host testing one can be true while the main flag is false.
	 */
	private boolean enableGoogleAnalytics;
	private boolean enableGoogleAnalyticsLocalHostTesting; 
	
	/**
	 * Starts false, so it takes effect only after its setter passes true.
	 */
	private boolean enforceUploadLimits;
	

// Start of QUE fields
	
	private boolean populateResultsTaskSynchronous;
	
	/**
	 * Starts false. It is read through isDefautltAuthTokenToCurrentUserOrgToken, which keeps the
	 * same spelling.
	 */
	private boolean defautltAuthTokenToCurrentUserOrgToken;
	
	private boolean enableAnonymousUserIdCookie; // Simple way to identify unique users
	
	// Retrieve state of fixed start/end dates for all shards for an index
	private boolean shardStartEndDatesOptimization; 
	
	private int numberOfMessagesPerSession;  // Pools incoming data-collection messages per session
	
	/**
	 * An int count of characters that is 0 until set.
	 */
	private int numberOfLogDataCharactersToFetch;
	
	private int dataReaderTaskProcessingThreadPool; // Number of threads to each data reader use, i.e. for slow responses from fetching remote data
	
	/**
	 * These two thread counts are separate ints. Both start at 0, and setting one does not affect
	 * the other.
	 */
	private int numberOfThreadsForDataChangeNotification; 
	private int numberOfThreadsForHandlingChangeNotificationMessages;
	private long remoteQueStateExpireTime; // How long to cache remote QUE state from clustered machines
	/**
	 * Despite its name, this is a long value, not a thread. It starts at 0.
	 */
	private long throttlePopulateResultsThread;
	
	/**
	 * An int count that stays 0 until set.
	 */
	private int numberOfSearchTimestampsToTrack;
	
	/**
	 * An int batch count. It starts at 0 and is returned unchanged.
	 */
	private int numEntriesToPullFromQueue;
	
	/**
	 * The refresh interval is an int, while the chart data interval is a long. Both start at 0.
	 */
	private int dashboardRefreshInterval;
	private long defaultDashboardChartDataInterval; 

	/**
	 * An int thread count that starts at 0.
	 */
	private int numDataInjestThreads;
	
	/**
	 * Starts at 10. It is the only field between the QUE markers that begins with a non-zero
	 * value.
	 */
	private int maximumExtractFieldsPerDataCollection = 10;
	
	/**
	 * An int thread count that starts at 0.
	 */
	private int numDataRelayThreads;

// End of QUE fields

	
	private String pathSeperator;
	
	/**
	 * Stored separately from addDefaultIndexToNewRegisteredUser. Each flag is set and read on its
	 * own.
	 */
	private boolean addDefaultIndexToNewUser;
	
	/**
	 * Starts false and is returned as set.
	 */
	private boolean allowAllDataPredefinedSearchRange;
	
	/**
	 * Starts as true, so it stays on unless a setter passes false.
	 */
	private boolean setupDefaultIndex = true;
		
	/**
	 * Starts false.
	 */
	private boolean addDefaultReportToNewUser;
	
	/**
	 * Both flags start as true, unlike most booleans here. Turning off compression or encryption
	 * therefore needs an explicit setter call with false.
	 */
	private boolean gzipHubData = true;  // Turns on or off GZIPPING hub requests (out and in)
	private boolean encryptHubData = true; // Enables encrypting hub data
	
	/**
	 * A String that stays null until set. No folder is derived for it in configurationLoaded.
	 */
	private String diskTapePath; 
	
	/**
	 * These three role flags all start false. They are independent, so any mix of roles can be
	 * switched on for one process.
	 */
	private boolean searchEngineNode;
	private boolean searchApplicationNode;
	private boolean dataInjestNode;
	
	private boolean addSampleDashboardDataToNewOrganization;
	
	// ************ Clients to turn OFF on Backend Data Hub ****************
	
	private boolean userDataServiceNode = true; // Turn off for backend data hub
	
	/**
	 * Both hub flags start false, while userDataServiceNode above starts true.
	 */
	private boolean dataHubRelayNode; 
	
	private boolean dataHubNode;
	// ************ Clients to turn OFF on Backend Data Hub ****************
	
	private boolean enableAutoCommitIndexWriterThread = false;
	
	/**
	 * Stored as a long. Its starting value is 4000.
	 */
	private long waitBeforeCommitOnEmptyData = 4000; // Wait for x ms before commiting to search index if no new data
	
	/**
	 * Starts false.
	 */
	private boolean addDefaultIndexToNewRegisteredUser;
	
	//********************************************************************************************************************************************
	// ************   Data Injest Hub MAPPING Properties  ************
	//********************************************************************************************************************************************
		
	private long maxCharsToSendInOneRequestToDataHub = 0; // Upload batch size to HUB, 0 = use default
	
	/**
	 * Stored as a long, like its character-count neighbour.
	 */
	private long maxEntriesToSendInOneRequestToDataHub = 0; // Upload batch size to HUB, 0 = use default
	
	/**
	 * Four separate String slots, each null until set. Each slot has its own getter and setter,
	 * and nothing groups them into a list.
	 */
	private String defaultIndexLogFile1;
	private String defaultIndexLogFile2;
	private String defaultIndexLogFile3;
	private String defaultIndexLogFile4;
	
	// ************ Test Fields *************************************************************************
	private int numberOfUsersToPreCreate;
	
	/** Configuration fields */
	
	private List<String> administeredHosts = new ArrayList<String>();
	
	/**
	 * Package-private and null until set. getQueDiskStorePaths replaces a null or empty value with
	 * a default list the first time it is read.
	 */
	List<String> queDiskStorePaths;

	// SEARCH 
	boolean enablePerformanceMonitor;
	
	/**
	 * These four limits are package-private longs that stay 0 until set. Only the last two have
	 * getters in this class.
	 */
	long defaultMaximumUploadBytesAnonymous;
	long defaultMaximumUploadBytesKnown;
	long maxCharactersAddToDataHub;
	long maxMetaDataAddToDataHub;
	/**
	 * An int character count that stays 0 until set.
	 */
	private int maximumCharactersPerLogEntry;
	
	/**
	 * An int size that starts at 0.
	 */
	private int dataSourceInfoDisplayNameMaxSize;
		
	/**
	 * An int that starts at 0 and is returned unchanged.
	 */
	private int queuedFilePathNameResolutionInSeconds;
	
	// Limit number of shards per time interval (i.e. month or day)
	private int maxShardsPerTimeInterval;
	
	/**
	 * A String that stays null until set.
	 */
	private String defaultAuthToken;
	
	private String userDataNodeService; // Points to the hubs data service URL (where file format are stored, queing, retrieval, etc)
	/**
	 * A String that stays null until set. It is kept separate from userDataNodeService above.
	 */
	private String mainDataHubService;
	
	/**
	 * The chart and paging settings from here on are package-private. Other classes in this
	 * package can change them without going through the setters.
	 */
	int numberOfBarsOnChart;
	
	int logDataPageSize;
	
	boolean chartDataSynchronous;
	
	int resolutionInMilliseconds;
	
	int labelDisplayFrequency;
	
	/**
	 * The cache flag starts false. The result cap is a long that starts at 0.
	 */
	boolean searchResultCacheEnabled;
	long maximumSearchEngineResults;
	
	/**
	 * The short and long chart tick formats are plain Strings. No pattern syntax is checked when
	 * they are set.
	 */
	String chartTicksDateFormat;
	String chartTicksDateFormatLong;
	
	String searchOptionsDateFormat; // MM/dd/yyyy HH:mm:ss
	
	int numLinesForStartPatternDetection; // Number of lines to gather while detecting a pattern, i.e. 10
	
	int minimumMatchPercentForSuccessfulStartPatternMatch; // Minimum percent of date pattern matches to number of data rows gathered, e.g. a value of 60 and 10 lines gathered for start pattern detection == minimum of 6 lines matched
	
	String startPatternMatchDateFormat; // Java Date format for start pattern detection (must parse regular expression of start date)
	
	/**
	 * Starts false.
	 */
	boolean validateStartPatternOnSuccessfulMatch;
	
	/**
	 * Both values are ints that stay 0 until set.
	 */
	int numberOfThreadsInIndexFilePool;
	
	int searchIndexManagerAddToPoolThreadDelay;
	
	/**
	 * Two thread counts with explicit starting values, 1 and 0. The other two pools below start at
	 * the int default of 0.
	 */
	int threadsToSendEmail = 1;
	int threadsDashboardRefreshThreadPool = 0;
	int threadsToSearchIndexPool;
	int threadsToPopulateResultsPool; 

	/**
	 * The base folder from which configurationLoaded builds the index, upload and object-store
	 * paths. getQueDiskStorePaths also uses it for its fallback queue folder, so it must be set
	 * before either of them runs.
	 */
	String baseFolder;
	/**
	 * The node, cluster and data-centre names are plain Strings. Each is null until set.
	 */
	String nodeName;
	String clusterName;
	String dataCenterName;

	/**
	 * Stored as a String, not an int, so any text is accepted as the port.
	 */
	private String testHttpPortSearchApplication;
	
	/**
	 * A String pattern that stays null until set.
	 */
	String datePatternForDataDisplay;
	
	/**
	 * An int count that starts at 0.
	 */
	int lastXdataCollections;
	
	boolean highlightSearchTermsInResult;
	
	/**
	 * An int page size that starts at 0.
	 */
	int reportsPerPage;

	int dataCollectionStateRefreshInterval;
	
	/**
	 * Starts false.
	 */
	boolean cloudService;
	
	/**
	 * The only double-valued setting in this class. It starts at 0.0.
	 */
	double entriesRemainingAdjutmentFactor;
	
	/**
	 * A long count that starts at 0.
	 */
	long maxEntriesPerShard;
	
	int averageDeltaDefault;
	
	/**
	 * Package-private list reference that stays null until set. The getter returns this same list
	 * object, so changes a caller makes to the returned list are visible here.
	 */
	List<String> searchEngines;
	
	int logDataStopDrilldownMultiple;
		
	/**
	 * A long count that starts at 0.
	 */
	long maxLogEntriesToFetchForMillisecondIntervalSearch;
	
	/**
	 * An int count that starts at 0.
	 */
	int maximumFrequencyEntriesInMemory;
	
	/**
	 * Package-private flag that starts false.
	 */
	boolean ignoreCache;
	
	private boolean enableDeltaSearchForDashboard;
	
	/**
	 * Starts false.
	 */
	private boolean outputSearchTrail;
	
	/**
	 * A long that starts at 0.
	 */
	private long deltaSearchOverlapTime = 0;
	
	/**
	 * The writer buffer size and the two commit thresholds are package-private ints. All three
	 * stay 0 until set.
	 */
	int ramBufferSizeMB;
	int idleTimeBeforeCommitIndexWriter;
	int entriesCommitIndexWriter;
	
	/**
	 * The raw configured batch size. getDataToSearchEngineBatchSize can return a TestUtils value
	 * instead of this field, so direct reads inside the package may differ from what the getter
	 * returns.
	 */
	int dataToSearchEngineBatchSize;
	int charsToSearchEngineBatchSizeLimit;
	
	/**
	 * A single String holding both host and port. Nothing here splits or checks it.
	 */
	private String indexSampleDataGeneratorThreadHostAndPort;
		
	/**
	 * These three paths have no setters. configurationLoaded is the only code here that assigns
	 * them, so they read as null before it has run.
	 */
	private String indexPath;
	private String dataFilesBasePath;
	private String persistanceBaseFolderPath;
	
	/**
	 * The SMTP and support-email values are stored as given. The password is a plain String that
	 * its getter returns unchanged.
	 */
	private String smtpHost;
	private int smtpPort;
	private String smtpUser;
	private String smtpPassword;
	private String supportEmail;
	
	
	/**
	 * The chart settings from here down are plain reads and writes of the package-private fields
	 * above.
	 */
	public int getNumberOfBarsOnChart() {
		return numberOfBarsOnChart;
	}

	public void setNumberOfBarsOnChart(int numberOfBarsOnChart) {
		this.numberOfBarsOnChart = numberOfBarsOnChart;
	}
	public int getLogDataPageSize() {
		return logDataPageSize;
	}
	public void setLogDataPageSize(int logDataPageSize) {
		this.logDataPageSize = logDataPageSize;
	}
	public boolean isChartDataSynchronous() {
		return chartDataSynchronous;
	}
	public void setChartDataSynchronous(boolean chartDataSynchronous) {
		this.chartDataSynchronous = chartDataSynchronous;
	}
	public int getResolutionInMilliseconds() {
		return resolutionInMilliseconds;
	}
	public void setResolutionInMilliseconds(int resolutionInMilliseconds) {
		this.resolutionInMilliseconds = resolutionInMilliseconds;
	}
	public int getLabelDisplayFrequency() {
		return labelDisplayFrequency;
	}
	public void setLabelDisplayFrequency(int labelDisplayFrequency) {
		this.labelDisplayFrequency = labelDisplayFrequency;
	}
	public boolean isSearchResultCacheEnabled() {
		return searchResultCacheEnabled;
	}
	public void setSearchResultCacheEnabled(boolean searchResultCacheEnabled) {
		this.searchResultCacheEnabled = searchResultCacheEnabled;
	}
	public long getMaximumSearchEngineResults() {
		return maximumSearchEngineResults;
	}
	public void setMaximumSearchEngineResults(long maximumSearchEngineResults) {
		this.maximumSearchEngineResults = maximumSearchEngineResults;
	}
	public String getChartTicksDateFormat() {
		return chartTicksDateFormat;
	}
	public void setChartTicksDateFormat(String chartTicksDateFormat) {
		this.chartTicksDateFormat = chartTicksDateFormat;
	}
	public String getSearchOptionsDateFormat() {
		return searchOptionsDateFormat;
	}
	public void setSearchOptionsDateFormat(String searchOptionsDateFormat) {
		this.searchOptionsDateFormat = searchOptionsDateFormat;
	}
	public int getNumLinesForStartPatternDetection() {
		return numLinesForStartPatternDetection;
	}
	public void setNumLinesForStartPatternDetection(
			int numLinesForStartPatternDetection) {
		this.numLinesForStartPatternDetection = numLinesForStartPatternDetection;
	}
	public int getMinimumMatchPercentForSuccessfulStartPatternMatch() {
		return minimumMatchPercentForSuccessfulStartPatternMatch;
	}
	public void setMinimumMatchPercentForSuccessfulStartPatternMatch(
			int minimumMatchPercentForSuccessfulStartPatternMatch) {
		this.minimumMatchPercentForSuccessfulStartPatternMatch = minimumMatchPercentForSuccessfulStartPatternMatch;
	}
	public String getStartPatternMatchDateFormat() {
		return startPatternMatchDateFormat;
	}
	public void setStartPatternMatchDateFormat(String startPatternMatchDateFormat) {
		this.startPatternMatchDateFormat = startPatternMatchDateFormat;
	}
	public boolean isValidateStartPatternOnSuccessfulMatch() {
		return validateStartPatternOnSuccessfulMatch;
	}
	public void setValidateStartPatternOnSuccessfulMatch(
			boolean validateStartPatternOnSuccessfulMatch) {
		this.validateStartPatternOnSuccessfulMatch = validateStartPatternOnSuccessfulMatch;
	}
	public int getNumberOfThreadsInIndexFilePool() {
		return numberOfThreadsInIndexFilePool;
	}
	public void setNumberOfThreadsInIndexFilePool(int numberOfThreadsInIndexFilePool) {
		this.numberOfThreadsInIndexFilePool = numberOfThreadsInIndexFilePool;
	}
	public int getSearchIndexManagerAddToPoolThreadDelay() {
		return searchIndexManagerAddToPoolThreadDelay;
	}
	public void setSearchIndexManagerAddToPoolThreadDelay(
			int searchIndexManagerAddToPoolThreadDelay) {
		this.searchIndexManagerAddToPoolThreadDelay = searchIndexManagerAddToPoolThreadDelay;
	}

	
	public String getBaseFolder() {
		return baseFolder;
	}
	public void setBaseFolder(String baseFolder) {
		this.baseFolder = baseFolder;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public String getDatePatternForDataDisplay() {
		return datePatternForDataDisplay;
	}
	public void setDatePatternForDataDisplay(String datePatternForDataDisplay) {
		this.datePatternForDataDisplay = datePatternForDataDisplay;
	}
	public int getLastXdataCollections() {
		return lastXdataCollections;
	}
	public void setLastXdataCollections(int lastXdataCollections) {
		this.lastXdataCollections = lastXdataCollections;
	}
	public boolean isHighlightSearchTermsInResult() {
		return highlightSearchTermsInResult;
	}
	public void setHighlightSearchTermsInResult(boolean highlightSearchTermsInResult) {
		this.highlightSearchTermsInResult = highlightSearchTermsInResult;
	}
	public int getReportsPerPage() {
		return reportsPerPage;
	}
	public void setReportsPerPage(int reportsPerPage) {
		this.reportsPerPage = reportsPerPage;
	}
	public int getDataCollectionStateRefreshInterval() {
		return dataCollectionStateRefreshInterval;
	}
	public void setDataCollectionStateRefreshInterval(
			int dataCollectionStateRefreshInterval) {
		this.dataCollectionStateRefreshInterval = dataCollectionStateRefreshInterval;
	}
	public boolean isCloudService() {
		return cloudService;
	}
	public void setCloudService(boolean cloudService) {
		this.cloudService = cloudService;
	}
	public double getEntriesRemainingAdjutmentFactor() {
		return entriesRemainingAdjutmentFactor;
	}
	public void setEntriesRemainingAdjutmentFactor(
			double entriesRemainingAdjutmentFactor) {
		this.entriesRemainingAdjutmentFactor = entriesRemainingAdjutmentFactor;
	}
	public long getMaxEntriesPerShard() {
		return maxEntriesPerShard;
	}
	public void setMaxEntriesPerShard(long maxEntriesPerShard) {
		this.maxEntriesPerShard = maxEntriesPerShard;
	}
	public int getAverageDeltaDefault() {
		return averageDeltaDefault;
	}
	public void setAverageDeltaDefault(int averageDeltaDefault) {
		this.averageDeltaDefault = averageDeltaDefault;
	}
	/**
	 * Returns the stored list itself, or null if none was set.
	 */
	public List<String> getSearchEngines() {
		return searchEngines;
	}
	/**
	 * Keeps a reference to the caller's list rather than a copy. Later changes the caller makes to
	 * that list change this setting too.
	 */
	public void setSearchEngines(List<String> searchEngines) {
		this.searchEngines = searchEngines;
	}	
	public int getLogDataStopDrilldownMultiple() {
		return logDataStopDrilldownMultiple;
	}
	public void setLogDataStopDrilldownMultiple(int logDataStopDrilldownMultiple) {
		this.logDataStopDrilldownMultiple = logDataStopDrilldownMultiple;
	}
	public int getMaximumFrequencyEntriesInMemory() {
		return maximumFrequencyEntriesInMemory;
	}
	public void setMaximumFrequencyEntriesInMemory(
			int maximumFrequencyEntriesInMemory) {
		this.maximumFrequencyEntriesInMemory = maximumFrequencyEntriesInMemory;
	}
	public boolean isIgnoreCache() {
		return ignoreCache;
	}
	public void setIgnoreCache(boolean ignoreCache) {
		this.ignoreCache = ignoreCache;
	}
	public int getRamBufferSizeMB() {
		return ramBufferSizeMB;
	}
	public void setRamBufferSizeMB(int ramBufferSizeMB) {
		this.ramBufferSizeMB = ramBufferSizeMB;
	}
	public int getIdleTimeBeforeCommitIndexWriter() {
		return idleTimeBeforeCommitIndexWriter;
	}
	public void setIdleTimeBeforeCommitIndexWriter(
			int idleTimeBeforeCommitIndexWriter) {
		this.idleTimeBeforeCommitIndexWriter = idleTimeBeforeCommitIndexWriter;
	}
	public int getEntriesCommitIndexWriter() {
		return entriesCommitIndexWriter;
	}
	public void setEntriesCommitIndexWriter(int entriesCommitIndexWriter) {
		this.entriesCommitIndexWriter = entriesCommitIndexWriter;
	}
	public int getDataToSearchEngineBatchSize() {
		// The TestUtils value wins only when it is strictly between 0 and 500. For example, 100
		// returns 100, while 0, a negative number, or 500 and above fall back to the configured
		// field. The setter never changes the TestUtils value, so while an override is in range,
		// setter calls have no visible effect through this getter.
		if (TestUtils.dataToSearchEngineBatchSize > 0 && TestUtils.dataToSearchEngineBatchSize < 500) {
			return TestUtils.dataToSearchEngineBatchSize;
		}
		return dataToSearchEngineBatchSize;
	}
	public void setDataToSearchEngineBatchSize(int dataToSearchEngineBatchSize) {
		this.dataToSearchEngineBatchSize = dataToSearchEngineBatchSize;
	}
	public int getCharsToSearchEngineBatchSizeLimit() {
		return charsToSearchEngineBatchSizeLimit;
	}
	/**
	 * The argument is stored as the character limit for a search-engine batch, with no range
	 * check.
	 */
	public void setCharsToSearchEngineBatchSizeLimit(
			int bytesToSearchEngineBatchSizeLimit) {
		this.charsToSearchEngineBatchSizeLimit = bytesToSearchEngineBatchSizeLimit;
	}
	/**
	 * Creates the instance on the first call, which also registers the property file through the
	 * constructor. Every later call returns that same object.
	 */
	public static Configuration getInstance() {
		if (configuration == null) {
			configuration = new Configuration();
		}
		return configuration;
	}
	/**
	 * Private, so the only way to obtain a Configuration is getInstance. The property file name is
	 * handed to the inherited addLayedPropertyFile as each instance is built.
	 */
	private Configuration() {
		super.addLayedPropertyFile("Configuration.properties");
	}

	/**
	 * Null until configurationLoaded has run.
	 */
	public String getIndexPath() {
		return indexPath;
	}
	
	/**
	 * Null until configurationLoaded has run, after which it holds the value of the file.separator
	 * system property.
	 */
	public String getPathSeperator() {
		return pathSeperator;
	}

	/**
	 * Runs the setup that depends on the loaded values: derived folders first, then date formats,
	 * then the performance monitor. Because the paths are reassigned on every call, a changed base
	 * folder shows up here only after this method runs again.
	 */
	@Override
	public void configurationLoaded() {
		// Each folder is base folder plus a fixed suffix joined with a forward slash. A base
		// folder of /srv/app gives /srv/app/SearchIndex, /srv/app/DataFileUpload and
		// /srv/app/ObjectDB. A null base folder gives paths that begin with the text null, because
		// string concatenation does not reject null. The system separator is stored but not used
		// to build these paths.
		indexPath = getBaseFolder() + "/SearchIndex";
		pathSeperator = System.getProperty("file.separator");
		dataFilesBasePath = getBaseFolder() + "/DataFileUpload";
		persistanceBaseFolderPath = getBaseFolder() + "/ObjectDB"; // Folder for Persistance objects 
		
		IndexUtil.initializeDateFormats(); // This MUST be called at end of Configuration file so all properties are loaded
		
		// Both branches call PerformanceMonitor, so every load makes its state match the flag.
		// That includes switching it off when an earlier load had enabled it.
		if (isEnablePerformanceMonitor()) {
			PerformanceMonitor.enable();
		} else {
			PerformanceMonitor.disable();
		}
	}

	/**
	 * Null until configurationLoaded has run.
	 */
	public String getDataFilesBasePath() {
		return dataFilesBasePath;
	}

	/**
	 * Null until configurationLoaded has run.
	 */
	public String getPersistanceBaseFolderPath() {
		return persistanceBaseFolderPath;
	}

	public boolean isEnablePerformanceMonitor() {
		return enablePerformanceMonitor;
	}

	public void setEnablePerformanceMonitor(boolean enablePerformanceMonitor) {
		this.enablePerformanceMonitor = enablePerformanceMonitor;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getDataCenterName() {
		return dataCenterName;
	}

	public void setDataCenterName(String dataCenterName) {
		this.dataCenterName = dataCenterName;
	}

	public String getUserDataNodeService() {
		return userDataNodeService;
	}

	public void setUserDataNodeService(String userDataNodeService) {
		this.userDataNodeService = userDataNodeService;
	}

	public String getSmtpHost() {
		return smtpHost;
	}

	public void setSmtpHost(String smtpHost) {
		this.smtpHost = smtpHost;
	}

	public int getSmtpPort() {
		return smtpPort;
	}

	public void setSmtpPort(int smtpPort) {
		this.smtpPort = smtpPort;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public String getSmtpUser() {
		return smtpUser;
	}

	public void setSmtpUser(String smtpUser) {
		this.smtpUser = smtpUser;
	}

	public String getSmtpPassword() {
		return smtpPassword;
	}

	public void setSmtpPassword(String smtpPassword) {
		this.smtpPassword = smtpPassword;
	}

	public boolean isAddDefaultIndexToNewUser() {
		return addDefaultIndexToNewUser;
	}

	public void setAddDefaultIndexToNewUser(boolean addDefaultIndexToNewUser) {
		this.addDefaultIndexToNewUser = addDefaultIndexToNewUser;
	}

	public String getDefaultIndexLogFile1() {
		return defaultIndexLogFile1;
	}

	public void setDefaultIndexLogFile1(String defaultIndexLogFile1) {
		this.defaultIndexLogFile1 = defaultIndexLogFile1;
	}

	public int getNumberOfUsersToPreCreate() {
		return numberOfUsersToPreCreate;
	}

	public void setNumberOfUsersToPreCreate(int numberOfUsersToPreCreate) {
		this.numberOfUsersToPreCreate = numberOfUsersToPreCreate;
	}

	public String getDefaultIndexLogFile2() {
		return defaultIndexLogFile2;
	}

	public void setDefaultIndexLogFile2(String defaultIndexLogFile2) {
		this.defaultIndexLogFile2 = defaultIndexLogFile2;
	}

	public String getDefaultIndexLogFile3() {
		return defaultIndexLogFile3;
	}

	public void setDefaultIndexLogFile3(String defaultIndexLogFile3) {
		this.defaultIndexLogFile3 = defaultIndexLogFile3;
	}

	public String getDefaultIndexLogFile4() {
		return defaultIndexLogFile4;
	}

	public void setDefaultIndexLogFile4(String defaultIndexLogFile4) {
		this.defaultIndexLogFile4 = defaultIndexLogFile4;
	}

	public boolean isAddDefaultIndexToNewRegisteredUser() {
		return addDefaultIndexToNewRegisteredUser;
	}

	public void setAddDefaultIndexToNewRegisteredUser(
			boolean addDefaultIndexToNewRegisteredUser) {
		this.addDefaultIndexToNewRegisteredUser = addDefaultIndexToNewRegisteredUser;
	}

	public int getDataSourceInfoDisplayNameMaxSize() {
		return dataSourceInfoDisplayNameMaxSize;
	}

	public void setDataSourceInfoDisplayNameMaxSize(
			int dataSourceInfoDisplayNameMaxSize) {
		this.dataSourceInfoDisplayNameMaxSize = dataSourceInfoDisplayNameMaxSize;
	}

	public int getQueuedFilePathNameResolutionInSeconds() {
		return queuedFilePathNameResolutionInSeconds;
	}

	public void setQueuedFilePathNameResolutionInSeconds(
			int queuedFilePathNameResolutionInSeconds) {
		this.queuedFilePathNameResolutionInSeconds = queuedFilePathNameResolutionInSeconds;
	}

	/**
	 * Never returns null or an empty list. A list supplied through the setter that holds at least
	 * one entry is returned as is, and changes made through the returned list show up in this
	 * object.
	 */
	public List<String> getQueDiskStorePaths() {
		// Must always have at least the root path
		if (queDiskStorePaths == null || queDiskStorePaths.isEmpty()) {
			// The fallback list is stored in the field, so later calls return the same object. For
			// a base folder of /srv/app it holds the single entry /srv/app/QUE.
			queDiskStorePaths = new ArrayList<String>();
			queDiskStorePaths.add(this.getBaseFolder() + "/QUE");
		}
		return queDiskStorePaths;
	}

	/**
	 * Keeps the caller's reference. Passing null or an empty list means the next get call builds
	 * the base-folder fallback instead.
	 */
	public void setQueDiskStorePaths(List<String> queDiskStorePaths) {
		this.queDiskStorePaths = queDiskStorePaths;
	}

	public int getMaxShardsPerTimeInterval() {
		return maxShardsPerTimeInterval;
	}

	public void setMaxShardsPerTimeInterval(int maxShardsPerTimeInterval) {
		this.maxShardsPerTimeInterval = maxShardsPerTimeInterval;
	}

	public boolean isEnableAutoCommitIndexWriterThread() {
		return enableAutoCommitIndexWriterThread;
	}

	public void setEnableAutoCommitIndexWriterThread(
			boolean enableAutoCommitIndexWriterThread) {
		this.enableAutoCommitIndexWriterThread = enableAutoCommitIndexWriterThread;
	}

	public String getTestHttpPortSearchApplication() {
		return testHttpPortSearchApplication;
	}

	public void setTestHttpPortSearchApplication(String testHttpPortSearchApplication) {
		this.testHttpPortSearchApplication = testHttpPortSearchApplication;
	}

	public String getMainDataHubService() {
		return mainDataHubService;
	}

	public void setMainDataHubService(String mainDataHubService) {
		this.mainDataHubService = mainDataHubService;
	}

	/**
	 * Returns the long as stored, including its starting value of 0.
	 */
	public long getMaxCharsToSendInOneRequestToDataHub() {
		return maxCharsToSendInOneRequestToDataHub;
	}

	public void setMaxCharsToSendInOneRequestToDataHub(
			long maxBytesToSendInOneRequestToDataHub) {
		this.maxCharsToSendInOneRequestToDataHub = maxBytesToSendInOneRequestToDataHub;
	}

	public long getMaxEntriesToSendInOneRequestToDataHub() {
		return maxEntriesToSendInOneRequestToDataHub;
	}

	public void setMaxEntriesToSendInOneRequestToDataHub(
			long maxEntriesToSendInOneRequestToDataHub) {
		this.maxEntriesToSendInOneRequestToDataHub = maxEntriesToSendInOneRequestToDataHub;
	}

	public boolean isUserDataServiceNode() {
		return userDataServiceNode;
	}

	/**
	 * The argument is stored as the user data service flag. That flag starts true, so passing
	 * false is the only way to turn it off.
	 */
	public void setUserDataServiceNode(boolean userNodeServiceNode) {
		this.userDataServiceNode = userNodeServiceNode;
	}

	public boolean isDataHubNode() {
		return dataHubNode;
	}

	public void setDataHubNode(boolean dataHubNode) {
		this.dataHubNode = dataHubNode;
	}

	public int getNumEntriesToPullFromQueue() {
		return numEntriesToPullFromQueue;
	}

	public void setNumEntriesToPullFromQueue(int numEntriesToPullFromQueue) {
		this.numEntriesToPullFromQueue = numEntriesToPullFromQueue;
	}

	public int getNumDataInjestThreads() {
		return numDataInjestThreads;
	}

	public void setNumDataInjestThreads(int numDataInjestThreads) {
		this.numDataInjestThreads = numDataInjestThreads;
	}

	public boolean isDataInjestNode() {
		return dataInjestNode;
	}

	public void setDataInjestNode(boolean dataInjestNode) {
		this.dataInjestNode = dataInjestNode;
	}

	public boolean isAddDefaultReportToNewUser() {
		return addDefaultReportToNewUser;
	}

	public void setAddDefaultReportToNewUser(boolean addDefaultReportToNewUser) {
		this.addDefaultReportToNewUser = addDefaultReportToNewUser;
	}

	public int getDashboardRefreshInterval() {
		return dashboardRefreshInterval;
	}

	public void setDashboardRefreshInterval(int dashboardRefreshInterval) {
		this.dashboardRefreshInterval = dashboardRefreshInterval;
	}

	public boolean isAddSampleDashboardDataToNewOrganization() {
		return addSampleDashboardDataToNewOrganization;
	}

	public void setAddSampleDashboardDataToNewOrganization(
			boolean addSampleDashboardDataToNewOrganization) {
		this.addSampleDashboardDataToNewOrganization = addSampleDashboardDataToNewOrganization;
	}

	public long getDefaultDashboardChartDataInterval() {
		return defaultDashboardChartDataInterval;
	}

	public void setDefaultDashboardChartDataInterval(
			long defaultDashboardChartDataInterval) {
		this.defaultDashboardChartDataInterval = defaultDashboardChartDataInterval;
	}

	public int getNumDataRelayThreads() {
		return numDataRelayThreads;
	}

	public void setNumDataRelayThreads(int numDataRelayThreads) {
		this.numDataRelayThreads = numDataRelayThreads;
	}

	public boolean isDataHubRelayNode() {
		return dataHubRelayNode;
	}

	public void setDataHubRelayNode(boolean dataHubRelayNode) {
		this.dataHubRelayNode = dataHubRelayNode;
	}

	public boolean isSearchApplicationNode() {
		return searchApplicationNode;
	}

	public void setSearchApplicationNode(boolean searchApplicationNode) {
		this.searchApplicationNode = searchApplicationNode;
	}

	public String getDefaultAuthToken() {
		return defaultAuthToken;
	}

	public void setDefaultAuthToken(String defaultAuthToken) {
		this.defaultAuthToken = defaultAuthToken;
	}

	public boolean isGzipHubData() {
		return gzipHubData;
	}

	/**
	 * Passing false turns off the gzip flag, which otherwise starts true.
	 */
	public void setGzipHubData(boolean gzipHubData) {
		this.gzipHubData = gzipHubData;
	}

	public boolean isEncryptHubData() {
		return encryptHubData;
	}

	/**
	 * Passing false turns off the encryption flag, which otherwise starts true.
	 */
	public void setEncryptHubData(boolean encryptHubData) {
		this.encryptHubData = encryptHubData;
	}

	public long getThrottlePopulateResultsThread() {
		return throttlePopulateResultsThread;
	}

	public void setThrottlePopulateResultsThread(long throttlePopulateResultsThread) {
		this.throttlePopulateResultsThread = throttlePopulateResultsThread;
	}

	public boolean isSearchEngineNode() {
		return searchEngineNode;
	}

	public void setSearchEngineNode(boolean searchEngineNode) {
		this.searchEngineNode = searchEngineNode;
	}

	public int getThreadsToSearchIndexPool() {
		return threadsToSearchIndexPool;
	}

	public void setThreadsToSearchIndexPool(int threadsToSearchIndexPool) {
		this.threadsToSearchIndexPool = threadsToSearchIndexPool;
	}

	public String getIndexSampleDataGeneratorThreadHostAndPort() {
		return indexSampleDataGeneratorThreadHostAndPort;
	}

	public void setIndexSampleDataGeneratorThreadHostAndPort(
			String indexSampleDataGeneratorThreadHostAndPort) {
		this.indexSampleDataGeneratorThreadHostAndPort = indexSampleDataGeneratorThreadHostAndPort;
	}

	public int getNumberOfSearchTimestampsToTrack() {
		return numberOfSearchTimestampsToTrack;
	}

	public void setNumberOfSearchTimestampsToTrack(
			int numberOfSearchTimestampsToTrack) {
		this.numberOfSearchTimestampsToTrack = numberOfSearchTimestampsToTrack;
	}

	public boolean isEnableDeltaSearchForDashboard() {
		return enableDeltaSearchForDashboard;
	}

	public void setEnableDeltaSearchForDashboard(
			boolean enableDeltaSearchForDashboard) {
		this.enableDeltaSearchForDashboard = enableDeltaSearchForDashboard;
	}

	public int getThreadsDashboardRefreshThreadPool() {
		return threadsDashboardRefreshThreadPool;
	}

	public void setThreadsDashboardRefreshThreadPool(
			int threadsDashboardRefreshThreadPool) {
		this.threadsDashboardRefreshThreadPool = threadsDashboardRefreshThreadPool;
	}

	public long getDeltaSearchOverlapTime() {
		return deltaSearchOverlapTime;
	}

	public void setDeltaSearchOverlapTime(long deltaSearchOverlapTime) {
		this.deltaSearchOverlapTime = deltaSearchOverlapTime;
	}

	public boolean isSetupDefaultIndex() {
		return setupDefaultIndex;
	}

	/**
	 * Passing false is the only way to turn this off, because it starts true.
	 */
	public void setSetupDefaultIndex(boolean setupDefaultIndex) {
		this.setupDefaultIndex = setupDefaultIndex;
	}

	public int getMaximumExtractFieldsPerDataCollection() {
		return maximumExtractFieldsPerDataCollection;
	}

	public void setMaximumExtractFieldsPerDataCollection(
			int maximumExtractFieldsPerDataCollection) {
		this.maximumExtractFieldsPerDataCollection = maximumExtractFieldsPerDataCollection;
	}

	public int getNumberOfThreadsForDataChangeNotification() {
		return numberOfThreadsForDataChangeNotification;
	}

	public void setNumberOfThreadsForDataChangeNotification(
			int numberOfThreadsForDataChangeNotification) {
		this.numberOfThreadsForDataChangeNotification = numberOfThreadsForDataChangeNotification;
	}

	public int getNumberOfThreadsForHandlingChangeNotificationMessages() {
		return numberOfThreadsForHandlingChangeNotificationMessages;
	}

	public void setNumberOfThreadsForHandlingChangeNotificationMessages(
			int numberOfThreadsForHandlingChangeNotificationMessages) {
		this.numberOfThreadsForHandlingChangeNotificationMessages = numberOfThreadsForHandlingChangeNotificationMessages;
	}

	public long getRemoteQueStateExpireTime() {
		return remoteQueStateExpireTime;
	}

	public void setRemoteQueStateExpireTime(long remoteQueStateExpireTime) {
		this.remoteQueStateExpireTime = remoteQueStateExpireTime;
	}

	public int getNumberOfLogDataCharactersToFetch() {
		return numberOfLogDataCharactersToFetch;
	}

	public void setNumberOfLogDataCharactersToFetch(
			int numberOfLogDataCharactersToFetch) {
		this.numberOfLogDataCharactersToFetch = numberOfLogDataCharactersToFetch;
	}

	public int getMaximumCharactersPerLogEntry() {
		return maximumCharactersPerLogEntry;
	}

	public void setMaximumCharactersPerLogEntry(int maximumCharactersPerLogEntry) {
		this.maximumCharactersPerLogEntry = maximumCharactersPerLogEntry;
	}

	public long getMaxCharactersAddToDataHub() {
		return maxCharactersAddToDataHub;
	}

	public void setMaxCharactersAddToDataHub(long maxCharactersAddToDataHub) {
		this.maxCharactersAddToDataHub = maxCharactersAddToDataHub;
	}

	public long getMaxMetaDataAddToDataHub() {
		return maxMetaDataAddToDataHub;
	}

	public void setMaxMetaDataAddToDataHub(long maxMetaDataAddToDataHub) {
		this.maxMetaDataAddToDataHub = maxMetaDataAddToDataHub;
	}

	public int getNumberOfMessagesPerSession() {
		return numberOfMessagesPerSession;
	}

	public void setNumberOfMessagesPerSession(int numberOfMessagesPerSession) {
		this.numberOfMessagesPerSession = numberOfMessagesPerSession;
	}

	public boolean isShardStartEndDatesOptimization() {
		return shardStartEndDatesOptimization;
	}

	public void setShardStartEndDatesOptimization(
			boolean shardStartEndDatesOptimization) {
		this.shardStartEndDatesOptimization = shardStartEndDatesOptimization;
	}

	public boolean isEnableAnonymousUserIdCookie() {
		return enableAnonymousUserIdCookie;
	}

	public void setEnableAnonymousUserIdCookie(boolean enableAnonymousUserIdCookie) {
		this.enableAnonymousUserIdCookie = enableAnonymousUserIdCookie;
	}

	public boolean isAllowAllDataPredefinedSearchRange() {
		return allowAllDataPredefinedSearchRange;
	}

	public void setAllowAllDataPredefinedSearchRange(
			boolean allowAllDataPredefinedSearchRange) {
		this.allowAllDataPredefinedSearchRange = allowAllDataPredefinedSearchRange;
	}

	public long getMaxLinesParsedForSingleLogEvent() {
		return maxLinesParsedForSingleLogEvent;
	}

	public void setMaxLinesParsedForSingleLogEvent(long maxLinesParsedForSingleLogEvent) {
		this.maxLinesParsedForSingleLogEvent = maxLinesParsedForSingleLogEvent;
	}

	public long getMaxCharsParsedForSingleLogEvent() {
		return maxCharsParsedForSingleLogEvent;
	}

	public void setMaxCharsParsedForSingleLogEvent(long maxCharsParsedForSingleLogEvent) {
		this.maxCharsParsedForSingleLogEvent = maxCharsParsedForSingleLogEvent;
	}

	public long getMaxUnparsableLinesToSkip() {
		return maxUnparsableLinesToSkip;
	}

	public void setMaxUnparsableLinesToSkip(long maxUnparsableLinesToSkip) {
		this.maxUnparsableLinesToSkip = maxUnparsableLinesToSkip;
	}

	public int getDataReaderTaskProcessingThreadPool() {
		return dataReaderTaskProcessingThreadPool;
	}

	public void setDataReaderTaskProcessingThreadPool(
			int dataReaderTaskProcessingThreadPool) {
		this.dataReaderTaskProcessingThreadPool = dataReaderTaskProcessingThreadPool;
	}

	public String getDataListenerRelayHubService() {
		return dataListenerRelayHubService;
	}

	public void setDataListenerRelayHubService(String dataListenerRelayHubService) {
		this.dataListenerRelayHubService = dataListenerRelayHubService;
	}

	public long getMaxLogEntriesToFetchForMillisecondIntervalSearch() {
		return maxLogEntriesToFetchForMillisecondIntervalSearch;
	}

	public void setMaxLogEntriesToFetchForMillisecondIntervalSearch(
			long maxLogEntriesToFetchForMillisecondIntervalSearch) {
		this.maxLogEntriesToFetchForMillisecondIntervalSearch = maxLogEntriesToFetchForMillisecondIntervalSearch;
	}

	public String getDiskTapePath() {
		return diskTapePath;
	}

	public void setDiskTapePath(String diskTapePath) {
		this.diskTapePath = diskTapePath;
	}

	public long getDiskTapeIntervalInMilliseconds() {
		return diskTapeIntervalInMilliseconds;
	}

	public void setDiskTapeIntervalInMilliseconds(long diskTapeIntervalInMilliseconds) {
		this.diskTapeIntervalInMilliseconds = diskTapeIntervalInMilliseconds;
	}

	public long getDiskTapeStateInitializeDataAge() {
		return diskTapeStateInitializeDataAge;
	}

	public void setDiskTapeStateInitializeDataAge(
			long diskTapeStateInitializeDataAge) {
		this.diskTapeStateInitializeDataAge = diskTapeStateInitializeDataAge;
	}

	public long getWaitBeforeCommitOnEmptyData() {
		return waitBeforeCommitOnEmptyData;
	}

	public void setWaitBeforeCommitOnEmptyData(long waitBeforeCommitOnEmptyData) {
		this.waitBeforeCommitOnEmptyData = waitBeforeCommitOnEmptyData;
	}

	public boolean isEnforceUploadLimits() {
		return enforceUploadLimits;
	}

	public void setEnforceUploadLimits(boolean enforceUploadLimits) {
		this.enforceUploadLimits = enforceUploadLimits;
	}

	public boolean isPopulateResultsTaskSynchronous() {
		return populateResultsTaskSynchronous;
	}

	public void setPopulateResultsTaskSynchronous(
			boolean populateResultsTaskSynchronous) {
		this.populateResultsTaskSynchronous = populateResultsTaskSynchronous;
	}

	public boolean isDefautltAuthTokenToCurrentUserOrgToken() {
		return defautltAuthTokenToCurrentUserOrgToken;
	}

	public void setDefautltAuthTokenToCurrentUserOrgToken(
			boolean defautltAuthTokenToCurrentUserOrgToken) {
		this.defautltAuthTokenToCurrentUserOrgToken = defautltAuthTokenToCurrentUserOrgToken;
	}

	public boolean isStartSyslogListeners() {
		return startSyslogListeners;
	}

	public void setStartSyslogListeners(boolean startSyslogListeners) {
		this.startSyslogListeners = startSyslogListeners;
	}

	public String getDefaultIndexMainDisk() {
		return defaultIndexMainDisk;
	}

	public void setDefaultIndexMainDisk(String defaultIndexMainDisk) {
		this.defaultIndexMainDisk = defaultIndexMainDisk;
	}

	public String getDefaultTapeMainDisk() {
		return defaultTapeMainDisk;
	}

	public void setDefaultTapeMainDisk(String defaultTapeMainDisk) {
		this.defaultTapeMainDisk = defaultTapeMainDisk;
	}

	public boolean isEnableGoogleAnalytics() {
		return enableGoogleAnalytics;
	}

	public void setEnableGoogleAnalytics(boolean enableGoogleAnalytics) {
		this.enableGoogleAnalytics = enableGoogleAnalytics;
	}

	public boolean isEnableGoogleAnalyticsLocalHostTesting() {
		return enableGoogleAnalyticsLocalHostTesting;
	}

	public void setEnableGoogleAnalyticsLocalHostTesting(
			boolean enableGoogleAnalyticsLocalHostTesting) {
		this.enableGoogleAnalyticsLocalHostTesting = enableGoogleAnalyticsLocalHostTesting;
	}

	public String getAgentVersion() {
		return agentVersion;
	}

	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}

	public boolean isRistrictAccessToURLs() {
		return ristrictAccessToURLs;
	}

	public void setRistrictAccessToURLs(boolean ristrictAccessToURLs) {
		this.ristrictAccessToURLs = ristrictAccessToURLs;
	}

	public boolean isUseExternalCacheForSearchResults() {
		return useExternalCacheForSearchResults;
	}

	public void setUseExternalCacheForSearchResults(
			boolean useExternalCacheForSearchResults) {
		this.useExternalCacheForSearchResults = useExternalCacheForSearchResults;
	}

	public String getMemcachedHost() {
		return memcachedHost;
	}

	public void setMemcachedHost(String memcachedHost) {
		this.memcachedHost = memcachedHost;
	}

	public int getMemcachedPort() {
		return memcachedPort;
	}

	public void setMemcachedPort(int memcachedPort) {
		this.memcachedPort = memcachedPort;
	}

	public boolean isUseCaptchaOnLoginRegister() {
		return useCaptchaOnLoginRegister;
	}

	public void setUseCaptchaOnLoginRegister(boolean useCaptchaOnLoginRegister) {
		this.useCaptchaOnLoginRegister = useCaptchaOnLoginRegister;
	}

	public long getDataInjestMasterThreadSleepTime() {
		return dataInjestMasterThreadSleepTime;
	}

	public void setDataInjestMasterThreadSleepTime(
			long dataInjestMasterThreadSleepTime) {
		this.dataInjestMasterThreadSleepTime = dataInjestMasterThreadSleepTime;
	}

	/**
	 * Returns 400000 unless the setter has changed it.
	 */
	public long getMaxEntriesInIndexForDefaultSearch() {
		return maxEntriesInIndexForDefaultSearch;
	}

	public void setMaxEntriesInIndexForDefaultSearch(
			long maxEntriesInIndexForDefaultSearch) {
		this.maxEntriesInIndexForDefaultSearch = maxEntriesInIndexForDefaultSearch;
	}

	public boolean isDisplayAxisLabelsForChart() {
		return displayAxisLabelsForChart;
	}

	public void setDisplayAxisLabelsForChart(boolean displayAxisLabelsForChart) {
		this.displayAxisLabelsForChart = displayAxisLabelsForChart;
	}

	public String getSeleniumTestBaseURL() {
		return seleniumTestBaseURL;
	}

	public void setSeleniumTestBaseURL(String seleniumTestBaseURL) {
		this.seleniumTestBaseURL = seleniumTestBaseURL;
	}

	/**
	 * This getter and the three after it return -1 until set, because of their field initializers.
	 */
	public int getMaxAnonymousUserDashboards() {
		return maxAnonymousUserDashboards;
	}

	public void setMaxAnonymousUserDashboards(int maxAnonymousUserDashboards) {
		this.maxAnonymousUserDashboards = maxAnonymousUserDashboards;
	}

	public int getMaxLoggedInUserDashboards() {
		return maxLoggedInUserDashboards;
	}

	public void setMaxLoggedInUserDashboards(int maxLoggedInUserDashboards) {
		this.maxLoggedInUserDashboards = maxLoggedInUserDashboards;
	}

	public int getMaxAnonymousUserReports() {
		return maxAnonymousUserReports;
	}

	public void setMaxAnonymousUserReports(int maxAnonymousUserReports) {
		this.maxAnonymousUserReports = maxAnonymousUserReports;
	}

	public int getMaxLoggedInUserReports() {
		return maxLoggedInUserReports;
	}

	public void setMaxLoggedInUserReports(int maxLoggedInUserReports) {
		this.maxLoggedInUserReports = maxLoggedInUserReports;
	}

	/**
	 * Returns 2 until set.
	 */
	public int getMaxDashboardEntries() {
		return maxDashboardEntries;
	}

	public void setMaxDashboardEntries(int maxDashboardEntries) {
		this.maxDashboardEntries = maxDashboardEntries;
	}

	/**
	 * Returns 1 until set.
	 */
	public int getMaxReportEntries() {
		return maxReportEntries;
	}

	public void setMaxReportEntries(int maxReportEntries) {
		this.maxReportEntries = maxReportEntries;
	}

	public int getThreadsToPopulateResultsPool() {
		return threadsToPopulateResultsPool;
	}

	public void setThreadsToPopulateResultsPool(int threadsToPopulateResultsPool) {
		this.threadsToPopulateResultsPool = threadsToPopulateResultsPool;
	}

	public int getMaximumNumberOfParallelSearchesAllowedPerEngine() {
		return maximumNumberOfParallelSearchesAllowedPerEngine;
	}

	public void setMaximumNumberOfParallelSearchesAllowedPerEngine(
			int maximumNumberOfParallelSearchesAllowedPerEngine) {
		this.maximumNumberOfParallelSearchesAllowedPerEngine = maximumNumberOfParallelSearchesAllowedPerEngine;
	}


	public String getOverloadedMessage() {
		return overloadedMessage;
	}

	public void setOverloadedMessage(String overloadedMessage) {
		this.overloadedMessage = overloadedMessage;
	}

	public boolean isDisplayOverloadedMessage() {
		return displayOverloadedMessage;
	}

	public void setDisplayOverloadedMessage(boolean displayOverloadedMessage) {
		this.displayOverloadedMessage = displayOverloadedMessage;
	}

	public boolean isEnableChatApplication() {
		return enableChatApplication;
	}

	public void setEnableChatApplication(boolean enableChatApplication) {
		this.enableChatApplication = enableChatApplication;
	}

	public boolean isMaintenancePageOnStartup() {
		return maintenancePageOnStartup;
	}

	public void setMaintenancePageOnStartup(boolean maintenancePageOnStartup) {
		this.maintenancePageOnStartup = maintenancePageOnStartup;
	}

	public boolean isDeleteDataAfterReadFromTape() {
		return deleteDataAfterReadFromTape;
	}

	public void setDeleteDataAfterReadFromTape(boolean deleteDataAfterReadFromTape) {
		this.deleteDataAfterReadFromTape = deleteDataAfterReadFromTape;
	}

	/**
	 * Returns the live list, which starts empty, so adding to it changes the configured hosts. It
	 * returns null only if null was passed to the setter.
	 */
	public List<String> getAdministeredHosts() {
		return administeredHosts;
	}

	/**
	 * Replaces the list reference outright. Any list obtained from an earlier get call is no
	 * longer the one held here.
	 */
	public void setAdministeredHosts(List<String> administeredHosts) {
		this.administeredHosts = administeredHosts;
	}

	public long getIntervalBetweenSendingAlerts() {
		return intervalBetweenSendingAlerts;
	}

	public void setIntervalBetweenSendingAlerts(long intervalBetweenSendingAlerts) {
		this.intervalBetweenSendingAlerts = intervalBetweenSendingAlerts;
	}

	public long getNumberOfNearByResultsToFetchCount() {
		return numberOfNearByResultsToFetchCount;
	}

	public void setNumberOfNearByResultsToFetchCount(
			long numberOfNearByResultsToFetchCount) {
		this.numberOfNearByResultsToFetchCount = numberOfNearByResultsToFetchCount;
	}

	public boolean isDisplayLineNumberForLogEntries() {
		return displayLineNumberForLogEntries;
	}

	public void setDisplayLineNumberForLogEntries(
			boolean displayLineNumberForLogEntries) {
		this.displayLineNumberForLogEntries = displayLineNumberForLogEntries;
	}

	public int getNumIndexDisks() {
		return numIndexDisks;
	}

	public void setNumIndexDisks(int numIndexDisks) {
		this.numIndexDisks = numIndexDisks;
	}

	public int getNumTapeDisks() {
		return numTapeDisks;
	}

	/**
	 * The argument is stored as the tape disk count.
	 */
	public void setNumTapeDisks(int numTapeMainDisks) {
		this.numTapeDisks = numTapeMainDisks;
	}

	public long getMaxMemoryAllocatedToBatchingBuffer() {
		return maxMemoryAllocatedToBatchingBuffer;
	}

	public void setMaxMemoryAllocatedToBatchingBuffer(
			long maxMemoryAllocatedToBatchingBuffer) {
		this.maxMemoryAllocatedToBatchingBuffer = maxMemoryAllocatedToBatchingBuffer;
	}

	public int getMaxQueuedReaderTasksAllowedBeforeThrottle() {
		return maxQueuedReaderTasksAllowedBeforeThrottle;
	}

	public void setMaxQueuedReaderTasksAllowedBeforeThrottle(
			int maxQueuedReaderTasksAllowedBeforeThrottle) {
		this.maxQueuedReaderTasksAllowedBeforeThrottle = maxQueuedReaderTasksAllowedBeforeThrottle;
	}

	public boolean isEnableParallelSearchForLogData() {
		return enableParallelSearchForLogData;
	}

	public void setEnableParallelSearchForLogData(
			boolean enableParallelSearchForLogData) {
		this.enableParallelSearchForLogData = enableParallelSearchForLogData;
	}

	/**
	 * Returns production unless the setter has been called.
	 */
	public String getEnvironment() {
		return environment;
	}

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public long getMinimumResultsAddToInMemoryCacheThreshold() {
		return minimumResultsAddToInMemoryCacheThreshold;
	}

	public void setMinimumResultsAddToInMemoryCacheThreshold(
			long minimumResultsAddToInMemoryCacheThreshold) {
		this.minimumResultsAddToInMemoryCacheThreshold = minimumResultsAddToInMemoryCacheThreshold;
	}

	public boolean isUseInMemoryCacheForSearchResults() {
		return useInMemoryCacheForSearchResults;
	}

	public void setUseInMemoryCacheForSearchResults(
			boolean useInMemoryCacheForSearchResults) {
		this.useInMemoryCacheForSearchResults = useInMemoryCacheForSearchResults;
	}

	public boolean isLogDataDescendingOrder() {
		return logDataDescendingOrder;
	}

	public void setLogDataDescendingOrder(boolean logDataDescendingOrder) {
		this.logDataDescendingOrder = logDataDescendingOrder;
	}

	/**
	 * Returns true unless a setter call passed false.
	 */
	public boolean isUseConsistantIdsForIdGenerator() {
		return useConsistantIdsForIdGenerator;
	}

	public void setUseConsistantIdsForIdGenerator(
			boolean useConsistantIdsForIdGenerator) {
		this.useConsistantIdsForIdGenerator = useConsistantIdsForIdGenerator;
	}

	public boolean isManagedService() {
		return managedService;
	}

	public void setManagedService(boolean managedService) {
		this.managedService = managedService;
	}

	public boolean isOutputSearchTrail() {
		return outputSearchTrail;
	}

	public void setOutputSearchTrail(boolean outputSearchTrail) {
		this.outputSearchTrail = outputSearchTrail;
	}

	/**
	 * Read independently of isEnterpriseLimitedVersion below, so both can report true.
	 */
	public boolean isEnterpriseVersion() {
		return enterpriseVersion;
	}

	public void setEnterpriseVersion(boolean enterpriseVersion) {
		this.enterpriseVersion = enterpriseVersion;
	}

	public boolean isEnterpriseLimitedVersion() {
		return enterpriseLimitedVersion;
	}

	public void setEnterpriseLimitedVersion(boolean enterpriseLimitedVersion) {
		this.enterpriseLimitedVersion = enterpriseLimitedVersion;
	}

	public String getChartTicksDateFormatLong() {
		return chartTicksDateFormatLong;
	}

	public void setChartTicksDateFormatLong(String chartTicksDateFormatLong) {
		this.chartTicksDateFormatLong = chartTicksDateFormatLong;
	}

	/**
	 * An int count that starts at 0 and is returned without a minimum.
	 */
	public int getMaxUserSearchHistoryToSave() {
		return maxUserSearchHistoryToSave;
	}

	public void setMaxUserSearchHistoryToSave(int maxUserSearchHistoryToSave) {
		this.maxUserSearchHistoryToSave = maxUserSearchHistoryToSave;
	}
	

	
}
