/*
 * Builds the chart response for the user's most recent request. Each stored result entry's merged
 * chart data gets display metadata: labels, counts, page count, query range, data range, colour,
 * page number, hidden flag, search-instance load state and data-source list. Each decorated chart
 * goes into a ChartDataHolder, which is saved on the user state and written as JSON. Entries
 * without chart data are removed from the state's list. initializeDataSourceInfos fills a chart's
 * data sources only once, using getDataSourceInfos and getDataSourceInfo to match query constraint
 * values against the index's data sources by id.
 */
package com.garnelin.http.handler;

import com.google.gson.Gson;
import com.garnelin.data.MetaDataHolder;
import com.garnelin.data.index.client.SearchIndexManagerClient;
import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.output.chart.ChartDataHolder;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.shard.client.SearchEngineClientManager;
import com.garnelin.data.shard.client.SearchInstanceState;
import com.garnelin.data.shard.client.json.SearchInstanceStateJson;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.Constants;
import com.garnelin.data.util.DataConversionUtil;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.user.node.json.DataSourceInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ChartDataRequestHandler extends RequestHandler {
	static Logger log = Logger.getLogger(ChartDataRequestHandler.class);
	private Configuration configuration = Configuration.getInstance();
	private SearchEngineClientManager searchEngineClient = SearchEngineClientManager.getInstance();
	private static RequestHandler handler;
	private Gson gson = new Gson();

	/**
	 * Creates the handler lazily on the first call; every later call returns that same instance.
	 */
	public static RequestHandler getInstance() {
		if (handler == null) {
			handler = new ChartDataRequestHandler();
		}
		return handler;
	}

	@Override
	public void handleRequest(SearchUserState state, HttpServletRequest req, HttpServletResponse res, String action) {
		
		// The list comes from the user state for its last request count; a null list leaves the
		// holder empty, but it is still stored and written below.
		List<ResultDataAndChartInfoState> resultDataAndStateList = state.getResultDataAndStateList(state.getLastRequestCount());
        ChartDataHolder holder = new ChartDataHolder();
        
		if (resultDataAndStateList != null) {
			Iterator<ResultDataAndChartInfoState> iterator = resultDataAndStateList.iterator();
			while (iterator.hasNext()) {
				ResultDataAndChartInfoState resultDataAndChartInfoState = iterator.next();
                MergedChartDataJson chartData = null;
                SearchQuery searchQuery = null;
                // A null entry leaves chartData null, so it takes the else branch and is removed.
                if (resultDataAndChartInfoState != null) {
                     chartData = resultDataAndChartInfoState.getChartDataJson();
                     searchQuery = resultDataAndChartInfoState.getSearchQuery(); 
                } 
				
				if (chartData != null) {
                    // chartInfoLabel starts as the original search string; field charts add it
                    // again below with the field's own label.
                    chartData.addMetaData("resolutionInMilliseconds", String.valueOf(configuration.getResolutionInMilliseconds()));
                    chartData.addMetaData("label", searchQuery.getParsedObj().getOriginalSearchString());   
                    chartData.addMetaData("chartInfoLabel", searchQuery.getParsedObj().getOriginalSearchString());
                    // A null field name or the name "frequency" keeps the search-string label.
                    if (resultDataAndChartInfoState.getChartDataJson().getFieldName() != null  && !resultDataAndChartInfoState.getChartDataJson().getFieldName().equals("frequency")) {
                        // a field chart is labelled by its display name, falling back to the field name
                        String label = resultDataAndChartInfoState.getChartDataJson().getFieldDisplayName();
                        if (label == null) {
                        	label = resultDataAndChartInfoState.getChartDataJson().getFieldName();
                        }
                              chartData.addMetaData("chartInfoLabel", label);
                        
                    }
                    // A missing display name is reported as "Frequency".
                    if (resultDataAndChartInfoState.getChartDataJson().getFieldDisplayName() == null) {
                            chartData.addMetaData("fieldDisplayName", "Frequency");
                    }  else {
                            chartData.addMetaData("fieldDisplayName", resultDataAndChartInfoState.getChartDataJson().getFieldDisplayName());
                    }
 	                
                    chartData.addMetaData("resultCount", String.valueOf(chartData.getResultCount()));
                    chartData.addMetaData("searchableResultCount", String.valueOf(chartData.getSearchableLogEntryCount()));
                    // The page count is derived by IndexUtil from the searchable entry count and
                    // the configured log page size.
                    long pageCount = IndexUtil.getPageCount(chartData.getSearchableLogEntryCount(), configuration.getLogDataPageSize()); 
                    chartData.addMetaData("searchablePageCount", String.valueOf(pageCount));
                    chartData.addMetaData("chartInfoId", resultDataAndChartInfoState.getChartInfoId());  
                    
                    chartData.addMetaData("searchIndexId", searchQuery.getIndexId());
                    chartData.addMetaData("indexName", searchQuery.getIndexName());
                
                    String searchInstanceId = resultDataAndChartInfoState.getSearchInstanceId();
                    // Without a search instance id, no instance state is attached to the chart.
                    if (searchInstanceId != null) {
                        SearchInstanceState searchInstanceState = searchEngineClient.getSearchInstanceState(searchInstanceId);
                        SearchInstanceStateJson sisj = null;
                        if (searchInstanceState != null) {
                             sisj = DataConversionUtil.getSearchInstanceStateJson(searchInstanceState);
                             chartData.setSearchInstanceState(sisj);
                             // the overloaded message is shown only once per user state
                             if (!state.isOverloadedMessageDisplayed() && sisj != null && sisj.overloaded && configuration.isDisplayOverloadedMessage()) {
                            	 // The message goes only on this chart's state JSON, and the flag
                            	 // on the user state stops later charts and requests from
                            	 // receiving it again.
                            	 sisj.overloadedMessage = configuration.getOverloadedMessage();
                            	 state.setOverloadedMessageDisplayed(true);
                             }
                        }
                    }
                    
                    // The display form of the query range depends on the x-axis data type; the raw
                    // millisecond values are also sent below.
                    String startDateForDisplay = IndexUtil.getLogEntryNumberForDisplay(searchQuery.getxAxisDataType(), searchQuery.getStartDateMillis());
                    String endDateForDisplay = IndexUtil.getLogEntryNumberForDisplay(searchQuery.getxAxisDataType(), searchQuery.getEndDateMillis());
                    
                    chartData.addMetaData("startDateSearchOpt", startDateForDisplay);
                    chartData.addMetaData("endDateSearchOpt", endDateForDisplay);
                    chartData.addMetaData("xAxisDataType", searchQuery.getxAxisDataType().name());
                    chartData.addMetaData("dateLabel", IndexUtil.getXAxisDataTypeLabel(searchQuery.getxAxisDataType()));
                    chartData.addMetaData("startDateMillis", String.valueOf(searchQuery.getStartDateMillis()));
                    chartData.addMetaData("endDateMillis", String.valueOf(searchQuery.getEndDateMillis()));
                    // These dates come from the chart data itself, while startDateMillis and
                    // endDateMillis above come from the query.
                    chartData.addMetaData("startDate", IndexUtil.getFormattedChartInfoDate(chartData.getStartDate()));
                    chartData.addMetaData("endDate", IndexUtil.getFormattedChartInfoDate(chartData.getEndDate()));
                    String resultDataIndex = resultDataAndChartInfoState.getChartInfoStateHolder().getMetaData(Constants.RESULT_DATA_INDEX);
                    chartData.addMetaData("resultDataIndex", resultDataIndex);  
                    String resultDataColorIndex = resultDataAndChartInfoState.getChartInfoStateHolder().getMetaData("RESULT_DATA_COLOR_INDEX");  
                    // The colour index must be stored as a decimal integer string; a missing or
                    // non-numeric value makes Integer.parseInt throw NumberFormatException.
                    String color = IndexUtil.getColorForResultData(Integer.parseInt(resultDataColorIndex));
                    
                    chartData.addMetaData("resultDataColor", color);  

                    String pageNumber = resultDataAndChartInfoState.getChartInfoStateHolder().getMetaData("currentLogPageNumber");
                    // Charts with no stored page number start on page 1.
                    if (pageNumber == null) {
                    	pageNumber = "1";
                    }
                    chartData.addMetaData("currentLogPageNumber", pageNumber);   
                    initializeDataSourceInfos(req, chartData, searchQuery);
					MetaDataHolder metaDataHolder = resultDataAndChartInfoState.getChartInfoStateHolder();
					String hidden = metaDataHolder.getMetaData("hidden");
					// Charts with no stored hidden flag are reported as visible.
					if (hidden == null) {
						hidden = "false";
					}
					chartData.addMetaData("chartInfoHidden", hidden);
					chartData.addMetaData("labelDisplayFrequency", String.valueOf(configuration.getLabelDisplayFrequency()));
                    holder.addChartData(chartData);
                    
                } else {
                	// entries without chart data are dropped from the state
        			iterator.remove();
                }
			}
		}
		// The holder replaces the state's previous one even when it holds no charts.
		state.setLastChartDataHolder(holder);
		String json = gson.toJson(holder);
		log.debug(json);
        res.setContentType("javascript/json");
        // A write failure is only logged, so the client gets no body.
        try {
			res.getWriter().write(json);
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
		
	}
	
    private void initializeDataSourceInfos(HttpServletRequest req, MergedChartDataJson chartData, SearchQuery searchQuery) {
    	// Data sources are added only while the chart's list is empty, so repeated requests on the
    	// same chart data do not duplicate entries.
    	if (chartData.getDataSourceInfoJsons().isEmpty()) {
            // Data-source constraints in the query pick a subset; with none, the index's full
            // data-source list is used.
            List<SearchConstraint> dataSourceInfoConstraints = IndexUtil.getDataSourceInfoConstraints(searchQuery);
           
			OrganizationJson indexOrganization = SearchIndexManagerClient.getInstance().getOrganizationJsonForIndex(req, searchQuery.getIndexId(), true);
           	SearchIndexJson searchIndexFromOrg = DataConversionUtil.
				getSearchIndexFromOrg(indexOrganization, searchQuery.getIndexId());
				
           	List<DataSourceInfoJson> dataSourceInfos = null;
           	if (!dataSourceInfoConstraints.isEmpty()) {
               	dataSourceInfos = getDataSourceInfos(searchQuery, searchIndexFromOrg, dataSourceInfoConstraints);
           	} else {
           		dataSourceInfos = searchIndexFromOrg.getDataSourceInfoList();
           	}
           		
           	Iterator iterator = dataSourceInfos.iterator();
           	while (iterator.hasNext()) {
           		DataSourceInfoJson dsj1 = (DataSourceInfoJson) iterator.next();
           		// Each entry is copied into the index-side DataSourceInfoJson type, keeping only
           		// id, name and type.
           		com.garnelin.data.index.http.DataSourceInfoJson dsj = new com.garnelin.data.index.http.DataSourceInfoJson(dsj1.getId(), dsj1.getName(), dsj1.getType());
           		chartData.getDataSourceInfoJsons().add(dsj);
           	}
           		
           	// The flag is true when the count equals the index's full list. Example: an index with
           	// 3 sources and constraints matching 2 gives "false"; no constraints gives "true".
           	if (dataSourceInfos.size() == searchIndexFromOrg.getDataSourceInfoList().size()) {
           		chartData.addMetaData("addDataSourcesSelected", "true");
           	} else {
           		chartData.addMetaData("addDataSourcesSelected", "false");
           	}
		}
    	
    	
    }
    
    /**
     * Each constraint value is looked up as a data-source id in the index. Unmatched values are
     * skipped, and the result follows constraint order.
     */
    public List<DataSourceInfoJson> getDataSourceInfos(SearchQuery searchQuery, SearchIndexJson searchIndexJson, List<SearchConstraint> dataSourceInfoConstraints) {
    	List<DataSourceInfoJson> dsInfos = new ArrayList<DataSourceInfoJson>();
    	Iterator iterator = dataSourceInfoConstraints.iterator();
    	while (iterator.hasNext()) {
    		SearchConstraint searchConstraint = (SearchConstraint) iterator.next();
    		DataSourceInfoJson dataSourceInfoJson = getDataSourceInfo(searchConstraint.getValue(), searchIndexJson);
    		if (dataSourceInfoJson != null) {
    			dsInfos.add(dataSourceInfoJson);
    		}
    	}
    	return dsInfos;
    }
    
    /**
     * Linear search returns the first entry whose id equals the given value, or null if none does.
     * The entry's id is the receiver of equals, so a null value just finds nothing.
     */
    private DataSourceInfoJson getDataSourceInfo(String dataSourceInfoId, SearchIndexJson searchIndexJson) {
    	List<DataSourceInfoJson> dataSourceInfoList = searchIndexJson.getDataSourceInfoList();
    	Iterator iterator = dataSourceInfoList.iterator();
    	while (iterator.hasNext()) {
    		DataSourceInfoJson dataSourceInfoJson = (DataSourceInfoJson) iterator.next();
    		if (dataSourceInfoJson.getId().equals(dataSourceInfoId)) {
    			return dataSourceInfoJson;
    		}
    	}
    	
    	return null;
    }

}
