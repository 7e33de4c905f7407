/*
 * Groups plan data: a list of PlanDataJson entries that starts empty, and a single
 * CustomPlanDataJson that stays null until set.
 */
package com.garnelin.http.user.node.json;

import java.util.ArrayList;
import java.util.List;

public class UserNodeMetaDataJson {
	private CustomPlanDataJson customPlan;
	private List<PlanDataJson> planDataJsons = new ArrayList<PlanDataJson>();
	public List<PlanDataJson> getPlanDataJsons() {
		return planDataJsons;
	}

	public void setPlanDataJsons(List<PlanDataJson> planDataJsons) {
		this.planDataJsons = planDataJsons;
	}

	public CustomPlanDataJson getCustomPlan() {
		return customPlan;
	}

	public void setCustomPlan(CustomPlanDataJson customPlan) {
		this.customPlan = customPlan;
	}

}
