/*
 * Serves plan metadata as JSON over HTTP. It fetches node metadata once and caches it, sorts the
 * plan list, and attaches readable retention and upload labels to each plan, expanding the
 * "custom" plan into its sub-plans. It labels the current organization's plan the same way and
 * writes everything as a PlanDataResponseJson. A single lazily created instance is shared, and
 * handleRequest is synchronized, so the cached metadata is read and labeled by one request at a
 * time.
 */
package com.garnelin.data.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.MetaDataHolder;
import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.http.user.handler.UserRequestHandler;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.CustomPlanDataJson;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.OrganizationPlanDataJson;
import com.garnelin.http.user.node.json.PlanDataJson;
import com.garnelin.http.user.node.json.UserNodeMetaDataJson;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class PlanDataRequestHandler extends UserRequestHandler {
    Logger log = Logger.getLogger(this.getClass().getName());
    
	private static PlanDataRequestHandler handler;
	/**
	 * Prints gigabyte values with at most one decimal and drops a trailing zero, so 2.0 becomes
	 * "2".
	 */
	private DecimalFormat gigaBytesFormat = new DecimalFormat("#.#");
	
    
    private PlanDataRequestHandler() {
    	
    }
    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static PlanDataRequestHandler getInstance() {
    	if (handler == null) {
    		handler = new PlanDataRequestHandler();
    	}
    	return handler;
    }
    
    /**
     * Fetched on the first request and reused for the life of the shared instance. The code here
     * never refreshes it.
     */
    private UserNodeMetaDataJson userNodeMetaDataJson;
    
	@Override
	public synchronized void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {		      
        GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.create();

        
        
        if (this.userNodeMetaDataJson == null) {
        	this.userNodeMetaDataJson = UserNodeServiceClient.getNodeMetaData();
        }
        UserNodeMetaDataJson userNodeMetaDataJson = this.userNodeMetaDataJson; // use cached metadata from user node
        
        List<PlanDataJson> planDataJsonList = userNodeMetaDataJson.getPlanDataJsons();
        // Sorts the cached list in place, so every later request sees the same ordering.
        // PlanDataJson must be Comparable.
        Collections.sort(planDataJsonList);
        for(PlanDataJson planDataJson: planDataJsonList) {
        	setMetaData(planDataJson.getMaxUploadLimitBytes(), planDataJson.getMaxRetainLimitHours(), planDataJson);
        	// For the "custom" entry, the loop variable is swapped for the full custom plan. That
        	// plan and each of its sub-plans then get labels too; the list entry itself was
        	// already labeled above.
        	if (planDataJson.getPlanId().equals("custom")) {
        		planDataJson = userNodeMetaDataJson.getCustomPlan();
        		setMetaData(planDataJson.getMaxUploadLimitBytes(), planDataJson.getMaxRetainLimitHours(), planDataJson);
        		List<PlanDataJson>customPlans = ((CustomPlanDataJson)planDataJson).getCustomPlans();
        		for(PlanDataJson custPlanData: customPlans) {
            		setMetaData(custPlanData.getMaxUploadLimitBytes(), custPlanData.getMaxRetainLimitHours(), custPlanData);        			
        		}
        	}      	
        }
        
        OrganizationJson currentOrganization = UserManagerClient.getCurrentOrganization(req, true);
        OrganizationPlanDataJson currentOrgPlanDataJson = currentOrganization.getOrganizationPlanDataJson();
    	// The organization plan's "uploadLimitPerDay" label is built from its index byte limit,
    	// not an upload limit.
    	setMetaData(currentOrgPlanDataJson.getMaxIndexLimitBytes(), currentOrgPlanDataJson.getMaxRetainLimitHours(), currentOrgPlanDataJson);
        
        PlanDataResponseJson planDataResponse = new PlanDataResponseJson();
        planDataResponse.setPlanDataJsons(planDataJsonList);
        planDataResponse.setCurrentPlan(currentOrgPlanDataJson);
        planDataResponse.setCustomPlan(userNodeMetaDataJson.getCustomPlan());

        // A response body is written only when the plan list exists; otherwise nothing is written.
        if(userNodeMetaDataJson != null && userNodeMetaDataJson.getPlanDataJsons() != null) {
        	String jsonStr = gson.toJson(planDataResponse);
        	log.debug(jsonStr);
        	res.setContentType("javascript/json");            	
        	try {
        		res.getWriter().write(jsonStr);
        	} catch (IOException e) {
        		log.error(e.getMessage(),e);
        	}
        }
	
	}
	
	/**
	 * Stores two display strings on the holder under the keys "retainDays" and
	 * "uploadLimitPerDay". For example, 72 hours and 524288000 bytes give "3 days" and "500 MB".
	 */
	public  void setMetaData(long maxUploadBytesLimit, long maxRetainHoursLimit, MetaDataHolder metaDataHolder) {
		String retainDaysLabel = getRetainDaysLabel(maxRetainHoursLimit);
		metaDataHolder.addMetaData("retainDays", retainDaysLabel);

		String uploadPerDayLable = getUploadrateLabel(maxUploadBytesLimit);
		metaDataHolder.addMetaData("uploadLimitPerDay", uploadPerDayLable);
	}
	
    /**
     * Integer division truncates partial days: 36 hours gives "1 day", 23 hours gives "0 days" and
     * 48 hours gives "2 days".
     */
    public String getRetainDaysLabel(long hours) {
    	long day = hours / 24;
    	if (day == 1) {
    		return String.valueOf(day) + " day";
    	} else {
    		return String.valueOf(day) + " days";
    	}
    }
    
	
	/**
	 * Bytes are truncated to whole megabytes first. Below 1024 MB the result is a whole MB count.
	 * Otherwise it is gigabytes with one decimal: 1572864000 bytes is 1500 MB, and 1500/1024 ≈
	 * 1.46, which prints as "1.5 GB".
	 */
	public String getUploadrateLabel(long bytes) {
		long megaBytes = (bytes/1024)/1024;
		if (megaBytes < 1024) {
			return megaBytes + " MB";
		} else {
			float gigaBytes = megaBytes / (float)1024;
			return gigaBytesFormat.format(gigaBytes) + " GB";
		}
	}

}
