/*
 * Skeleton for a task that sends one change to remote hosts. call first asks the subclass which
 * hosts to reach, then passes every stored field plus that host list to notifyChanges, and returns
 * TRUE if neither call throws. DataChangeNotifierManager's factory methods fill the fields, and
 * call reads them on a pool thread from the same instance, so they must all be set before the task
 * is submitted.
 */
package com.garnelin.data.change;

import com.garnelin.http.user.node.json.HostInfoJson;
import com.garnelin.http.user.node.json.OrganizationJson;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.impl.client.CloseableHttpClient;

public abstract class DataChangeNotifierTask implements Callable<Boolean>{

	private OrganizationJson organization;
	private String changedDataId;
	private String changedDataType;
	private String changedDataClass;
	/**
	 * Typed as Object so one base serves both kinds of change; subclasses cast it to the JSON type
	 * they expect, as DataCollectionChangeNotifierTask does with SearchIndexJson.
	 */
	private Object changedData;
	private CloseableHttpClient httpClient;
	
	@Override
	public Boolean call() throws Exception {
		List<HostInfoJson> hosts = getHostsToNotify();	
		notifyChanges(changedDataId, changedDataType, changedDataClass, organization, changedData, hosts, httpClient);
		return Boolean.TRUE;
	}
	
	public abstract void notifyChanges(String changedDataId, String changedDataType, String changedDataClass, OrganizationJson organization, Object changeData, List<HostInfoJson> hosts, CloseableHttpClient httpClient);
	
	public abstract List<HostInfoJson> getHostsToNotify();

	public OrganizationJson getOrganization() {
		return organization;
	}

	public void setOrganization(OrganizationJson organization) {
		this.organization = organization;
	}

	public String getChangedDataId() {
		return changedDataId;
	}

	public void setChangedDataId(String changedDataId) {
		this.changedDataId = changedDataId;
	}

	public String getChangedDataType() {
		return changedDataType;
	}

	public void setChangedDataType(String changedDataType) {
		this.changedDataType = changedDataType;
	}

	public String getChangedDataClass() {
		return changedDataClass;
	}

	public void setChangedDataClass(String changedDataClass) {
		this.changedDataClass = changedDataClass;
	}

	public Object getChangedData() {
		return changedData;
	}

	public void setChangedData(Object changedData) {
		this.changedData = changedData;
	}

	public CloseableHttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(CloseableHttpClient httpClient) {
		this.httpClient = httpClient;
	}
	

}
