/*
 * Extends a plan with a list of further PlanData entries. Entries can be appended one at a time
 * and printed to standard output in insertion order.
 */
package com.garnelin.data.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlanDataCustom extends PlanData {
	private static final long serialVersionUID = 1L;
	/**
	 * setCustomPlans stores the given list itself, so later addPlanData calls append to the
	 * caller's list.
	 */
	public List<PlanData> customPlans = new ArrayList<PlanData>();

	public List<PlanData> getCustomPlans() {
    	return customPlans;
    }
    public void setCustomPlans(List<PlanData> customPlans) {
		this.customPlans = customPlans;
	}
	public void addPlanData(PlanData data) {
    	customPlans.add(data);
    }
    /**
     * Prints one line per entry using PlanData.toString.
     */
    public void outputPlanData() {
    	Iterator<PlanData> iter = customPlans.iterator();
    	while(iter.hasNext()) {
    		PlanData data = iter.next();
    		System.out.println(data);
    	}
    }

}
