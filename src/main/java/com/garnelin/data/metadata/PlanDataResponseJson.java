/*
 * Carries the payload that the plan handler serializes with Gson: the sorted list of available
 * plans, the current organization's plan and the custom plan, each already carrying its labels.
 */
package com.garnelin.data.metadata;

import com.garnelin.http.user.node.json.CustomPlanDataJson;
import com.garnelin.http.user.node.json.OrganizationPlanDataJson;
import com.garnelin.http.user.node.json.PlanDataJson;

import java.util.ArrayList;
import java.util.List;

public class PlanDataResponseJson {
	private OrganizationPlanDataJson currentPlan;
	private CustomPlanDataJson customPlan;
	/**
	 * Starts empty. The handler replaces it with the cached, sorted node list itself rather than a
	 * copy.
	 */
	private List<PlanDataJson> planDataJsons = new ArrayList<>();
	
	
	public List<PlanDataJson> getPlanDataJsons() {
		return planDataJsons;
	}
	public void setPlanDataJsons(List<PlanDataJson> planDataJsons) {
		this.planDataJsons = planDataJsons;
	}
	public OrganizationPlanDataJson getCurrentPlan() {
		return currentPlan;
	}
	public void setCurrentPlan(OrganizationPlanDataJson currentPlan) {
		this.currentPlan = currentPlan;
	}
	
	public CustomPlanDataJson getCustomPlan() {
		return customPlan;
	}
	public void setCustomPlan(CustomPlanDataJson customPlan) {
		this.customPlan = customPlan;
	}
	
	
	

}
