/*
 * Organization-update response payload that adds nothing to the base service response.
 */
package com.garnelin.http.user.node.json;

public class UserNodeUpdateOrganizationResponseJson extends UserNodeServiceResponseJson {

}
