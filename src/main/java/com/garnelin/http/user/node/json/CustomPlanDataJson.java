/*
 * A plan record that also carries a list of further plans. addCustomPlan appends to that list,
 * which starts empty rather than null.
 */
package com.garnelin.http.user.node.json;

import java.util.ArrayList;
import java.util.List;

public class CustomPlanDataJson extends PlanDataJson {
	private List<PlanDataJson> customPlans = new ArrayList<PlanDataJson>();

	public List<PlanDataJson> getCustomPlans() {
		return customPlans;
	}

	public void setCustomPlans(List<PlanDataJson> customPlans) {
		this.customPlans = customPlans;
	}

	public void addCustomPlan(PlanDataJson data) {
		this.customPlans.add(data);
	}
}
