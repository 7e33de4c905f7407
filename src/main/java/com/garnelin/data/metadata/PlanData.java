/*
 * Holds one storage plan's limits, rates, name, display order and creation time as a storable item
 * tagged with the "planData" persistence type. The fields are plain properties. getListPrice
 * derives a price from the upload and retention rates and their limits through IndexUtil, and
 * toString prints most fields for logging.
 */
package com.garnelin.data.metadata;

import com.garnelin.data.user.StorableItemImpl;
import com.garnelin.data.util.IndexUtil;

import java.util.Date;

public class PlanData extends StorableItemImpl {
	
    
	private static final long serialVersionUID = 1L;

        @Override
	public String toString() {
		// The two rate fields are left out of this string, so a logged plan does not show its
		// pricing inputs.
		return String.format(
				"PlanData [planId=%s, enabled=%s, maxUploadLimitBytes=%s, maxIndexLimitBytes=%s, maxRetainLimitHours=%s, order=%s, planName=%s, creationDate=%s]",
				planId, enabled, maxUploadLimitBytes, maxIndexLimitBytes, maxRetainLimitHours, order, planName,
				creationDate);
	}



	/**
	 * The constructor passes this to StorableItemImpl, so every PlanData is stored under this type
	 * name.
	 */
	public static String PERSISTANCE_TYPE = "planData";
    
    
    
	private String planId;
    private boolean enabled;
    private long maxUploadLimitBytes;
    private long maxIndexLimitBytes;
    private long maxRetainLimitHours;
    private int order;
    private double ratePerMegabyteUpload;
    private double ratePerRetainHour;
    private String planName;
    /**
     * Defaults to the moment of construction. A loaded or copied plan must call setCreationDate to
     * keep its real date.
     */
    private Date creationDate = new Date();
    
    
	public PlanData() {
		super(PERSISTANCE_TYPE);
	}
	
	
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


	public long getMaxRetainLimitHours() {
		return maxRetainLimitHours;
	}


	public void setMaxRetainLimitHours(long maxRetainLimitHours) {
		this.maxRetainLimitHours = maxRetainLimitHours;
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


	/**
	 * Recomputed on every call from the current field values and never cached. Arguments go in
	 * rate-then-limit pairs: the upload rate with the upload byte limit, then the retain rate with
	 * the retain hour limit.
	 */
	public double getListPrice() {
		return IndexUtil.getListPrice(ratePerMegabyteUpload, maxUploadLimitBytes, ratePerRetainHour, maxRetainLimitHours);		
	}



	

}
