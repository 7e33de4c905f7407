/*
 * Empty base type for user node service request payloads; it declares no fields.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceRequestJson {
	
}
