/*
 * Wraps a bean together with its class name and id for JSON output; all three fields carry
 * @Expose, so a Gson that skips unexposed fields still writes them.
 */
package com.garnelin.http.user.node.storable;

import com.google.gson.annotations.Expose;

public class BeanInfo {

	// @Expose: ConfigGetBeanJsonHandler writes caches and performance stats with excludeFieldsWithoutExposeAnnotation
	@Expose
	private Object bean;

	@Expose
	private String beanClass;

	@Expose
	private String beanId;

	public void setBean(Object bean) {
		this.bean = bean;
	}

	public void setBeanClass(String beanClass) {
		this.beanClass = beanClass;
	}

	public void setBeanId(String beanId) {
		this.beanId = beanId;
	}

}
