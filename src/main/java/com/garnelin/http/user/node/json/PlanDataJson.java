/*
 * Describes one plan: id, name, enabled and current-plan flags, upload, index and retention
 * limits, rates, list price, creation date and a display order. compareTo sorts plans by order.
 * clone makes a field-by-field copy through Object.clone, which the Cloneable marker allows.
 */
package com.garnelin.http.user.node.json;

import com.garnelin.data.MetaDataHolderImpl;

import java.util.Date;

public class PlanDataJson extends MetaDataHolderImpl implements Cloneable, Comparable<PlanDataJson> {
	private String planId;
	private boolean enabled;
	private boolean currentPlan;
	private long maxUploadLimitBytes;
	private long maxIndexLimitBytes;
	private long maxRetainLimitHours;
	/**
	 * This is the sort key read by compareTo, and lower values come first.
	 */
	private int order;
	private double ratePerMegabyteUpload;
	private double ratePerRetainHour;
	private double listPrice;
	private String planName;
	private Date creationDate;

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public long getMaxUploadLimitBytes() {
		return maxUploadLimitBytes;
	}

	public void setMaxUploadLimitBytes(long maxUploadLimitBytes) {
		this.maxUploadLimitBytes = maxUploadLimitBytes;
	}

	public long getMaxIndexLimitBytes() {
		return maxIndexLimitBytes;
	}

	public void setMaxIndexLimitBytes(long maxIndexLimitBytes) {
		this.maxIndexLimitBytes = maxIndexLimitBytes;
	}

	public long getMaxRetainLimitHours() {
		return maxRetainLimitHours;
	}

	public void setMaxRetainLimitHours(long maxRetainLimitHours) {
		this.maxRetainLimitHours = maxRetainLimitHours;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public double getRatePerMegabyteUpload() {
		return ratePerMegabyteUpload;
	}

	public void setRatePerMegabyteUpload(double ratePerMegabyteUpload) {
		this.ratePerMegabyteUpload = ratePerMegabyteUpload;
	}

	public double getRatePerRetainHour() {
		return ratePerRetainHour;
	}

	public void setRatePerRetainHour(double ratePerRetainHour) {
		this.ratePerRetainHour = ratePerRetainHour;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	public boolean isCurrentPlan() {
		return currentPlan;
	}

	public void setCurrentPlan(boolean currentPlan) {
		this.currentPlan = currentPlan;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the copy shares the original's creationDate
		// object.
		return super.clone();
	}

	@Override
	public int compareTo(PlanDataJson o) {
		if (order < o.order) {
			return -1;
		} else {
			return 1;
		}

	}

	@Override
	public String toString() {
		// Joins planId and planName with one space and prints "null" for any part that is unset.
		return planId + " " + planName;
	}

	public double getListPrice() {
		return listPrice;
	}

	public void setListPrice(double listPrice) {
		this.listPrice = listPrice;
	}
}
