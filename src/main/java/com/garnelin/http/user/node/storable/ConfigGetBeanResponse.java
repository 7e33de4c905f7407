/*
 * Reply body for bean lookups. Both fields carry @Expose, so they are still written when the
 * handler serialises with a Gson that skips unexposed fields.
 */
package com.garnelin.http.user.node.storable;

import com.google.gson.annotations.Expose;

public class ConfigGetBeanResponse {

	@Expose
	private BeanInfo	beanInfo;
	
	@Expose
	private String error;	

	public BeanInfo getBeanInfo() {
		return beanInfo;
	}

	public void setBeanInfo(BeanInfo bi) {
		this.beanInfo = bi;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
