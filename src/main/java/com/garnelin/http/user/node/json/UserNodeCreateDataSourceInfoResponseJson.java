/*
 * Response to creating a data source info that returns the created DataSourceInfoJson, which is
 * null until set.
 */
package com.garnelin.http.user.node.json;

public class UserNodeCreateDataSourceInfoResponseJson extends
		UserNodeServiceResponseJson {

	private DataSourceInfoJson dataSourceInfoJson;

	public DataSourceInfoJson getDataSourceInfoJson() {
		return dataSourceInfoJson;
	}

	public void setDataSourceInfoJson(DataSourceInfoJson dataSourceInfoJson) {
		this.dataSourceInfoJson = dataSourceInfoJson;
	}
}
