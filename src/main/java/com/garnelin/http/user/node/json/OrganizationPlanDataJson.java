/*
 * A serializable record of one organization's plan: its id and name, upload, index and retention
 * limits, per-megabyte and per-hour rates, list price, and enroll and cancel dates. It is plain
 * get/set state on top of MetaDataHolderImpl with no checks, so ranges and the order of the two
 * dates are left to callers. toString joins id and name with one space and prints "null" for any
 * part that is unset.
 */
package com.garnelin.http.user.node.json;

import com.garnelin.data.MetaDataHolderImpl;

import java.io.Serializable;
import java.util.Date;

public class OrganizationPlanDataJson extends MetaDataHolderImpl implements Serializable {
	private static final long serialVersionUID = 1L;

	private String planId;
	/**
	 * The byte limits are longs, so values above the int range fit.
	 */
	private long maxUploadLimitBytes;
	private long maxIndexLimitBytes;
	private long maxRetainLimitHours;
	private double ratePerMegabyteUpload;
	private double ratePerRetainHour;
	private double listPrice;
	private String planName;
	/**
	 * The Date fields keep the object that was passed in, and the getters return that same object,
	 * so changing it elsewhere changes this record.
	 */
	private Date enrollDate;
	private Date cancelDate;

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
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

	public Date getEnrollDate() {
		return enrollDate;
	}

	public void setEnrollDate(Date enrollDate) {
		this.enrollDate = enrollDate;
	}

	public Date getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(Date cancelDate) {
		this.cancelDate = cancelDate;
	}
	
	@Override
	public String toString() {
		return getPlanId() + " " + getPlanName();
	}

	public double getListPrice() {
		return listPrice;
	}

	public void setListPrice(double listPrice) {
		this.listPrice = listPrice;
	}
}
