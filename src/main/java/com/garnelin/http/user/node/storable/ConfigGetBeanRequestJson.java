/*
 * Request naming the bean to fetch by its beanId.
 */
package com.garnelin.http.user.node.storable;

public class ConfigGetBeanRequestJson {

	private String beanId;

	public String getBeanId() {
		return beanId;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

}
