/*
 * Handles a search request: it reads keyword, index, x-axis type, dates, data source ids and bar
 * count, and forwards with a message when the index is unknown. Missing dates fall back to the
 * last shard's range; the dates are converted to milliseconds and written to request attributes
 * and to the per-index search options in the user state. doSearch validates the keyword, builds a
 * SearchQuery with data source constraints and skips running it when an equal query is cached;
 * otherwise doSearchAndSetState stores one chart per parsed field, or a single frequency chart.
 * The search is then added to the user's history before forwarding.
 */
package com.garnelin.http.handler;

import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.input.SearchConstraintType;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.persistance.id.TimeBasedIdGenerator;
import com.garnelin.data.search.parser.ParsedField;
import com.garnelin.data.search.parser.ParsedSearchString;
import com.garnelin.data.search.parser.SearchStringParser;
import com.garnelin.data.search.parser.SearchStringParserImpl;
import com.garnelin.data.searchoptions.http.SearchOptionsDataCollectionState;
import com.garnelin.data.searchoptions.http.SearchOptionsState;
import com.garnelin.data.searchoptions.http.XAxisDataType;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchEngineLoader;
import com.garnelin.data.shard.client.SearchEngineProvider;
import com.garnelin.data.shard.client.SearchIndexInfo;
import com.garnelin.data.shard.client.SearchQueryTrail;
import com.garnelin.data.shard.server.SearchEngineUtil;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.DataSourceInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.searchHistory.SearchHistoryDataSourceInfo;
import com.garnelin.http.user.searchHistory.SearchHistoryJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.ParseException;

/*
 This command is used to do a search.
 */
public class SearchRequestHandler extends RequestHandler {
    Logger logger = Logger.getLogger(getClass().getName());
    private static RequestHandler handler = null;
    
    /**
     * Service singletons are looked up once, when the handler is constructed, and reused for every
     * request it handles.
     */
    private SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager.getInstance();

    private SearchEngineLoader searchEngineLoader = SearchEngineLoader.getInstance();
    private SearchIndexManagerClient searchIndexManagerClient = SearchIndexManagerClient.getInstance();
    
    private Configuration configuration = Configuration.getInstance();
    
    private SearchStringParser searchStringParser = SearchStringParserImpl.getInstance();

    private TimeBasedIdGenerator idGenerator = TimeBasedIdGenerator.getInstance();

    /*
     * @param keyword
     * 
     * @param index real name of the index
     * 
     * @param startDate
     * 
     * @param endDate
     * 
     * @param dataSourceInfoId - strings separated with comma
     * 
     * @param numberOfBarsOnChart - how many bars to display for segment
     */
    @Override
    public void handleRequest(SearchUserState state, HttpServletRequest req,
            HttpServletResponse res, String action) {

        String keyword = req.getParameter("keyword");
        
        String index = req.getParameter("index");
        String xAxisDataTypeStr = req.getParameter("xAxisDataType");
        // Enum.valueOf needs the exact constant name, so a missing or unknown xAxisDataType
        // parameter throws here, before the index lookup.
        XAxisDataType xAxisDataType = XAxisDataType.valueOf(xAxisDataTypeStr);
        
        // The index is resolved first because its id and data source list drive every later step;
        // when it is not found only the user message is set before forwarding.
        SearchIndexJson searchIndexJson = searchIndexManagerClient.getSearchIndex(index, req, true);
        if (searchIndexJson == null) {
            req.setAttribute("userMessage", "Data collection does not exist.");
            log.error("Data collection does not exist");
            forwardToSuccessURL(req, res);

            return;
        }

        String dataSourceInfoId = req.getParameter("dataSourceInfoId");
        List<String> dataSourceInfoIds = new ArrayList<String>();
        if (!StringUtils.isEmpty(dataSourceInfoId)) {
            // The pattern also swallows spaces around commas, so "a, b ,c" becomes a, b and c; the
            // list is copied into an ArrayList because the fixed-size list from Arrays.asList
            // would throw on the clear() below.
            dataSourceInfoIds = new ArrayList<String>(Arrays.asList(dataSourceInfoId
                    .split("\\s*,\\s*")));
        }

        String numberOfBarsOnChartStr = req.getParameter("numberOfBarsOnChart");
        // -1 stands for "not given" and is passed unchanged into the query; a non-numeric value
        // makes parseInt throw.
        int numberOfBarsOnChart = -1;
        if (numberOfBarsOnChartStr != null) {
            numberOfBarsOnChart = Integer.parseInt(numberOfBarsOnChartStr);
        }

        // When as many ids are given as the index has data sources, the list is emptied, so no
        // data source constraint is added and the history entry lists no sources; for example
        // three ids against an index with three sources searches it unfiltered.
        if (dataSourceInfoIds.size() == searchIndexJson.getDataSourceInfoList().size()) {
            dataSourceInfoIds.clear();
        }

        if (index != null && index.length() > 0) {
            state.setLastSearchedIndex(index); // This will be displayed after search.
        }

        String startDateStrLong = null;
        String endDateStrLong = null;

        String startDateStr = null;
        String endDateStr = null;

        // The session id becomes part of the SearchQuery built in doSearch.
        String sessionId = req.getSession().getId();
        startDateStr = req.getParameter("startDate");
        endDateStr = req.getParameter("endDate");
        
        // The organization that owns the index picks the search engine provider, both for the
        // default date lookup and for the search itself.
        OrganizationJson organizationForIndexJson = searchIndexManagerClient
                .getOrganizationJsonForIndex(req, searchIndexJson.getId(), true);
        
        // When the dates are blank or both "0", the last shard's start and end replace them, so
        // the display strings below then hold millisecond values.
        if (isUseDefaultDate(startDateStr, endDateStr)) {
            String[] lastShardStartDateAndEndDate = getDefaultStartAndEndDateToUse(state, index,
                    organizationForIndexJson);
            
            startDateStr = lastShardStartDateAndEndDate[0];
            endDateStr = lastShardStartDateAndEndDate[1];
        }

        // The conversion depends on the x-axis type; the millisecond strings are shown to the view
        // and parsed into longs below.
        startDateStrLong = IndexUtil.convertDateInputToMillis(xAxisDataType, startDateStr);
        endDateStrLong = IndexUtil.convertDateInputToMillis(xAxisDataType, endDateStr);

        setRequestAttributes(req, startDateStr, endDateStr, startDateStrLong, endDateStrLong);
        
        // A date whose conversion gave null stays 0 in the query and in the search options.
        long startDate = 0;
        long endDate = 0;

        if (startDateStrLong != null) {
            startDate = Long.valueOf(startDateStrLong);
        }
        if (endDateStrLong != null) {
            endDate = Long.valueOf(endDateStrLong);
        }

        // Runs after conversion so the stored search options hold the same millisecond range the
        // query uses.
        setSearchOptionsDateForIndex(state, index, startDate, endDate);
            
        // The throttle comes from the session and is 0 when it was never set.
        int throttle = getSearchThrottle(req);

        DoSearchStatus doSearchStatus = null;
        
       if ((keyword == null || keyword.trim().length() == 0)
               && isOtherResultsFromSameIndex(index, state, dataSourceInfoId)) {
           log.debug("Skipping search as keyword is empty and other search results are present");
       }
        
       doSearchStatus  = doSearch(state, keyword, searchIndexJson, sessionId, startDate, endDate,
               dataSourceInfoIds, organizationForIndexJson, numberOfBarsOnChart, xAxisDataType, throttle);   

        // An error status always returns with resultInCache false, so at most one of these two
        // messages is set.
        if (doSearchStatus .isResultInCache()) {
            req.setAttribute("userMessage", "Results for this search already present.");
        }

        if (doSearchStatus.isError()) {
            req.setAttribute("userMessage", doSearchStatus.getMessage());
        }
        
        log.info("Adding search request to search history:"+ keyword);
        // The history entry is written for cached and failed searches too, using the dates after
        // any default substitution and the full, possibly emptied, id list.
        addSearchToSearchHistory(keyword, searchIndexJson, startDateStr, endDateStr, dataSourceInfoIds,
                xAxisDataType,state.getUser(), UserManagerClient.getCurrentOrganization(req, true));
        forwardToSuccessURL(req, res);

    }

    /**
     * Fills a deletable, non-default history entry with the index identity, the display dates and
     * the current time, then sends it to the user node service; any exception there is only
     * logged, so history failures never stop the request from forwarding.
     */
    private void addSearchToSearchHistory(String keyword, SearchIndexJson searchIndexJson,
            String startDateStr, String endDateStr, List<String> dataSourceInfoIds,
            XAxisDataType xAxisDataType, UserJson user, OrganizationJson organization) {
        SearchHistoryJson searchHistoryJson = new SearchHistoryJson();

        searchHistoryJson.setKeyword(keyword);
        searchHistoryJson.setDeletable(true);
        searchHistoryJson.setConfiguredByDefault(false);
        searchHistoryJson.setDataCollectionId(searchIndexJson.getId());
        searchHistoryJson.setDataCollectionOrganizationId(searchIndexJson.getOrganizationId());
        searchHistoryJson.setDataCollectionName(searchIndexJson.getName());

        searchHistoryJson.setStartNumberDisplay(startDateStr);
        searchHistoryJson.setEndNumberDisplay(endDateStr);
        searchHistoryJson.setxAxisDataType(xAxisDataType);
        
        searchHistoryJson.setSearchTime(System.currentTimeMillis());
        searchHistoryJson.setDescription("Search at "+ IndexUtil.getFormattedChartInfoDate(System.currentTimeMillis()));
        
        addSearchHistoryDataSourceInfo(searchHistoryJson, dataSourceInfoIds, searchIndexJson);
        
        try {
            UserNodeServiceClient.addToSearchHistory(organization.getId(),user, searchHistoryJson);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * For each selected id, scans the index's data sources and adds an id and name pair on a
     * match; ids unknown to the index are dropped, and an empty list adds nothing.
     */
    private void addSearchHistoryDataSourceInfo(SearchHistoryJson searchHistoryJson,
            List<String> dataSourceInfoIds, SearchIndexJson searchIndexJson) {
        for (Iterator iterator = dataSourceInfoIds.iterator(); iterator.hasNext();) {
            String dataSourceInfoId = (String) iterator.next();

            List<DataSourceInfoJson> dataSourceInfoList = searchIndexJson.getDataSourceInfoList();
            for (Iterator iterator2 = dataSourceInfoList.iterator(); iterator2.hasNext();) {
                DataSourceInfoJson dataSourceInfoJson = (DataSourceInfoJson) iterator2.next();
                if(dataSourceInfoJson.getId().equals(dataSourceInfoId)) {
                    SearchHistoryDataSourceInfo info = new SearchHistoryDataSourceInfo();
                    info.setId(dataSourceInfoId);
                    info.setName(dataSourceInfoJson.getName());
                    searchHistoryJson.getDataSourceInfos().add(info);
                }
                
            }
        }
        
    }

    private int getSearchThrottle(HttpServletRequest req) {
        int throttle = 0;

        // The session attribute must be an Integer or the cast throws; absence leaves the throttle
        // at 0.
        Integer throttleInt = (Integer) req.getSession().getAttribute("throttleSearch");
        if (throttleInt != null) {
            throttle = (int) throttleInt;
        }
        return throttle;
    }

    /**
     * Returns true when any non-null result stored for the state's last request count was produced
     * by a query whose index id equals the given index; a null list or no match gives false.
     */
    private boolean isOtherResultsFromSameIndex(String index, SearchUserState state, String dataSourceInfoId) {
        List<ResultDataAndChartInfoState> resultDataAndStateList = state
                .getResultDataAndStateList(state.getLastRequestCount());
        if (resultDataAndStateList != null) {
            for (Iterator iterator = resultDataAndStateList.iterator(); iterator.hasNext();) {
                ResultDataAndChartInfoState resultDataAndChartInfoState = (ResultDataAndChartInfoState) iterator
                        .next();
                if (resultDataAndChartInfoState != null) {
                    if (resultDataAndChartInfoState.getSearchQuery().getIndexId().equals(index)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when either date is null or blank, or both are exactly "0"; a single "0" such as ("0",
     * "5") keeps the given dates.
     */
    public boolean isUseDefaultDate(String startDateStr, String endDateStr) {
        if ((startDateStr == null) || (endDateStr == null) || startDateStr.trim().isEmpty()
                || endDateStr.trim().isEmpty()) {
            log.info("Using default date range (from shard)");

            return true;
        }

        if (startDateStr.equals("0") && endDateStr.equals("0")) {

            log.info("Using default date range (from shard)");
            return true;
        }

        return false;
    }

    /**
     * Resolves the organization's search engine provider and the namespaced index file name from
     * the user's namespace, asks for the last shard's start and end as longs, and returns them as
     * decimal strings so they can go through the same date conversion as user input.
     */
    public String[] getDefaultStartAndEndDateToUse(SearchUserState state, String index,
            OrganizationJson organizationJson) {
        log.info("StartDate, EndDate not provided, using start,end date for shard.");
        SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(
                organizationJson.getId(), organizationJson.getSearchEnginesForOrganization());

        String userNameSpace = state.getUser().getNameSpace();
        String nameSpace = IndexUtil.getIndexFileName(userNameSpace, index);
        long[] lastShardStartDateAndEndDate = searchEngineClientManager.getLastShardStartDateAndEndDate(
                nameSpace, index, searchEngineProvider);
        String[] startAndEndDate = new String[2];

        startAndEndDate[0] = String.valueOf(lastShardStartDateAndEndDate[0]);
        startAndEndDate[1] = String.valueOf(lastShardStartDateAndEndDate[1]);

        return startAndEndDate;
    }

    /**
     * Only an index that already has a search options entry is updated; otherwise nothing is
     * stored.
     */
    private void setSearchOptionsDateForIndex(SearchUserState state, String index, long startDate, long endDate) {
        SearchOptionsState searchOptionsState = state.getSearchOptionsState();
        Map<String, SearchOptionsDataCollectionState> indexToStateMap = searchOptionsState.getIndexToStateMap();
        
        SearchOptionsDataCollectionState searchOptionsDataCollectionState = indexToStateMap.get(index);
        
        if(searchOptionsDataCollectionState != null) {
            searchOptionsDataCollectionState.setStartNumber(startDate);
            searchOptionsDataCollectionState.setEndNumber(endDate);
        }
      
    }

    /**
     * Runs the sample searches at most once per state flag: it applies only to the default index
     * and sets the completed flag inside the lock on the state before searching.
     */
    public void doInitialSearchForSampleIndex(SearchUserState state, String keyword,
            SearchIndexJson index, String sessionId, long startDate, long endDate,
            String dataSourceInfoId, HttpServletRequest req) {

        if (index.isDefaultIndex() && !state.isDefaultSearchCompleted()) {
            synchronized (state) {
                state.setDefaultSearchCompleted(true);

                OrganizationJson organizationJson = searchIndexManagerClient
                        .getOrganizationJsonForIndex(req, index.getId(), true);
                // The index must have at least two data sources, or List.get throws here.
                String dataSouceInfoId1 = index.getDataSourceInfoList().get(0).getId();
                String dataSouceInfoId2 = index.getDataSourceInfoList().get(1).getId();

                XAxisDataType dataType = IndexUtil.getXAxisDataTypeForIndex(index, req, startDate, endDate);
                // Anonymous users get two fixed sample searches, other users only the first one,
                // all without data source filters or bar limit.
                if (state.getUser().isAnonymousUser()) {
                    doSearch(state, "404 GET NOT data.jsp", index, sessionId, startDate, endDate,
                            null, organizationJson, -1, dataType,0);
                    doSearch(state, "field:sin|field:CPU||sin CPU", index, sessionId, startDate,
                            endDate, null, organizationJson, -1, dataType,0);
                } else {
                    doSearch(state, "404 GET NOT data.jsp", index, sessionId, startDate, endDate,
                            null, organizationJson, -1, dataType,0);
                }
            }
        }
    }


    /**
     * Returns a status rather than throwing: a keyword that fails validation yields an error
     * status with the parser message, and a cached query yields resultInCache true without
     * searching again.
     */
    public DoSearchStatus doSearch(SearchUserState state, String keyword, SearchIndexJson searchIndexJson,
            String sessionId, long startDate, long endDate, List<String> dataSourceInfoIds,
            OrganizationJson organizationJson, int numberOfBarsOnChart, XAxisDataType xAxisDataType,int throttle) {
        DoSearchStatus status = new DoSearchStatus();

        ParsedSearchString parseSearchString = searchStringParser.parseSearchString(keyword);

        // Only the free-text part left after parsing is checked with the Lucene analyzer; an empty
        // keyword skips validation and still searches.
        if (!StringUtils.isEmpty(parseSearchString.getKeyword())) {
            Analyzer analyzer = SearchEngineUtil.getAnalyzerInstance();
            try {
                IndexUtil.parseSearchTerm(parseSearchString.getKeyword(), analyzer);
            } catch (ParseException e) {
                log.error(e.getMessage(), e);
                status.setError(true);
                status.setMessage(e.getMessage());
                status.setResultInCache(false);
                return status;
            }
        }

        String nameSpace = searchIndexJson.getIndexNameSpace();

        SearchQuery query = new SearchQuery(parseSearchString, startDate, endDate, sessionId);
        query.setIndexId(searchIndexJson.getId());
        query.setIndexName(searchIndexJson.getName());

        addDataSourceConstraints(query, dataSourceInfoIds);

        query.setNamespace(nameSpace);

        query.setNumberOfBarsOnChart(numberOfBarsOnChart);

        query.setxAxisDataType(xAxisDataType);
        
        query.setThrottleSearchResultPopulation(throttle);

        // The instance id, prefixed with "search_", is the base from which each chart's info id is
        // derived in doSearchAndSetState.
        String searchInstanceId = idGenerator.getNextId("SearchQuery");
        searchInstanceId = "search_" + searchInstanceId;
        // In both branches a query equal to one cached for the last request is not run again;
        // otherwise it is run and its charts are stored in the user state.
        if (configuration.isSearchResultCacheEnabled()) {
            if (isSearchResultsInCache(query, state, false)) {
                logger.info("Search results are already cache.");
                status.setResultInCache(true);
            } else {
                logger.info("Search:" + query);
                doSearchAndSetState(state, query, organizationJson, searchInstanceId);
            }

        } else {
            if (!isSearchResultsInCache(query, state, false)) {
                logger.info("Search:" + query);
                doSearchAndSetState(state, query, organizationJson, searchInstanceId);
            } else {
                logger.info("Search results are already cache.");
                status.setResultInCache(true);
            }

        }

        return status;
    }
    
    /**
     * Adds one STREQUALS constraint carrying each id and "dsi"; a null or empty list adds none, so
     * every data source is searched.
     */
    private void addDataSourceConstraints(SearchQuery query, List<String> dataSourceInfoIds) {
        if (dataSourceInfoIds != null && !dataSourceInfoIds.isEmpty()) {
            for (Iterator iterator = dataSourceInfoIds.iterator(); iterator.hasNext();) {
                String infoId = (String) iterator.next();
                SearchConstraint constraint = new SearchConstraint(SearchConstraintType.STREQUALS, null, null, 
                        infoId, "dsi");
                query.getConstraints().add(constraint);
            }
        }
        
    }

    /**
     * Runs the query on the organization's provider, outputs the collected query trail, then
     * stores chart data in the state: chart 0 labelled Frequency only when no fields were parsed,
     * and charts numbered from 1 for each parsed field; for example two parsed fields store charts
     * 1 and 2 and no chart 0.
     */
    public void doSearchAndSetState(SearchUserState state, SearchQuery query,
            OrganizationJson searchIndexOrganization, String searchInstanceId) {
        SearchEngineProvider searchEngineProvider = searchEngineLoader.getSearchEngineProvider(
                searchIndexOrganization .getId(), searchIndexOrganization.getSearchEnginesForOrganization());
        MergedChartData chartData = null;

        List<SearchQueryTrail> trail = new ArrayList<SearchQueryTrail>();
        chartData = searchEngineClientManager.doSearch(query, searchEngineProvider, searchInstanceId,trail);
        IndexUtil.outputSearchTrail(trail);
        
        MergedChartDataJson mergedChartDataJson = null;

        if (query.getParsedObj().getParsedFields().size() == 0) { // This is sum
            // of all
            // fields not
            // needed if
            // field is
            // searched.
            mergedChartDataJson = IndexUtil.getMergedChartDataJson(chartData, 0,
                    IndexUtil.getChartInfoId(searchInstanceId, 0));
            mergedChartDataJson.setFieldName("frequency");
            mergedChartDataJson.setFieldDisplayName("Frequency");

            IndexUtil.setChartDataNodeJsonLabel(query.getxAxisDataType(), mergedChartDataJson);
            
            IndexUtil.setResultDataAndChartInfoState(state, query, chartData, mergedChartDataJson,
                    searchInstanceId);
        }

        List<ParsedField> parsedFields = query.getParsedObj().getParsedFields();
        int fieldNumber = 1;
        for (Iterator iterator = parsedFields.iterator(); iterator.hasNext();) {
            ParsedField parsedField = (ParsedField) iterator.next();

            MergedChartDataJson fieldMergedChartDataJson = IndexUtil.getMergedChartDataJson(chartData,
                    fieldNumber, IndexUtil.getChartInfoId(searchInstanceId, fieldNumber));
            
            IndexUtil.setChartDataNodeJsonLabel(query.getxAxisDataType(),fieldMergedChartDataJson);
            
            fieldMergedChartDataJson.setFieldName(parsedField.getName());
            fieldMergedChartDataJson.setFieldDisplayName(parsedField.getDisplayName());
            fieldMergedChartDataJson.setFieldNumber(fieldNumber);

            IndexUtil.setResultDataAndChartInfoState(state, query, chartData,
                    fieldMergedChartDataJson, searchInstanceId);

            fieldNumber++;
        }

    }

    /**
     * Keeps both the display form and the millisecond form of each date for the view.
     */
    public void setRequestAttributes(HttpServletRequest req, String startDateStr,
            String endDateStr, String startDateStrLong, String endDateStrLong) {
        req.setAttribute("optionsStartDate", startDateStr);
        req.setAttribute("optionsEndDate", endDateStr);
        req.setAttribute("optionsStartDateInMillis", startDateStrLong);
        req.setAttribute("optionsEndDateInMillis", endDateStrLong);

    }

    /**
     * The handler is created on the first call and the same instance is returned afterwards.
     */
    public static RequestHandler getInstance() {
        if (handler == null) {
            handler = new SearchRequestHandler();

        }
        return handler;
    }

    /**
     * Checks the cached results for the state's last request count; entries without chart data are
     * ignored, and a match is either full query equality or, when ignoreDateRange is set,
     * isSameSearch.
     */
    private boolean isSearchResultsInCache(SearchQuery query, SearchUserState state,
            boolean ignoreDateRange) {
        List<ResultDataAndChartInfoState> cachedResultDataAndState = state.getCachedResultAndState(state.getLastRequestCount());

        if (cachedResultDataAndState != null) {
            for (Iterator<ResultDataAndChartInfoState> iterator = cachedResultDataAndState.iterator(); iterator
                    .hasNext();) {
                ResultDataAndChartInfoState resultDataAndChartInfoState = iterator.next();
                MergedChartData chartData = null;
                if (resultDataAndChartInfoState != null) {
                    chartData = resultDataAndChartInfoState.getChartData();
                }

                if (chartData != null) {
                    if (!ignoreDateRange) {
                        if (resultDataAndChartInfoState.getSearchQuery().equals(query)) {
                            return true;
                        }
                    } else {
                        if (resultDataAndChartInfoState.getSearchQuery().isSameSearch(query)) {
                            return true;
                        }
                    }
                }
            }
        }
        
        return false;
    }

    /**
     * With no indexes the options cover the 24 hours before now, that is 86,400,000 ms; otherwise
     * they span the earliest to the last number recorded for the first index only, and both dates
     * are formatted into request attributes.
     */
    public void initializeSearchOptionDates(HttpServletRequest request,
            List<SearchIndexJson> searchIndexes) {
        Date startDate = null;
        Date endDate = null;

        if (searchIndexes.isEmpty()) {
            endDate = new Date();
            startDate = new Date(endDate.getTime() - (1000 * 60 * 60 * 24)); // Show data from upto 24 hours earlier
        } else {
            SearchEngineClientManager searchEngineClientManager = SearchEngineClientManager
                    .getInstance();
            SearchEngineLoader loader = SearchEngineLoader.getInstance();

            String searchIndexId = null;
            
            SearchIndexJson searchIndexJson = searchIndexes.get(0);
            searchIndexId = searchIndexJson.getId();
            
            OrganizationJson indexOrganizationJson = searchIndexManagerClient.getOrganizationJsonForIndex(request, searchIndexId, true);
            
            SearchEngineProvider searchEngineProvider = loader.getSearchEngineProvider(indexOrganizationJson.getId(),
                    indexOrganizationJson.getSearchEnginesForOrganization());
            
            SearchIndexInfo searchIndexInfo = 
                    searchEngineClientManager.getSearchIndexInfo(searchIndexes.get(0).getIndexNameSpace(), searchIndexId, searchEngineProvider);

            endDate = new Date(searchIndexInfo.getLastNumber());
            startDate = new Date(searchIndexInfo.getEarliestNumber());
        }
        request.setAttribute("optionsStartDate", IndexUtil.getFormattedSearchOptionsDate(startDate));
        request.setAttribute("optionsEndDate", IndexUtil.getFormattedSearchOptionsDate(endDate));
    }
}
