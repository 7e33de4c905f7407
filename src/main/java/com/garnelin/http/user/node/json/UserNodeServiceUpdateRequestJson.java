/*
 * Update request payload with exactly the fields of the register request payload, adding none.
 */
package com.garnelin.http.user.node.json;

public class UserNodeServiceUpdateRequestJson extends UserNodeServiceRegisterRequestJson {
	
}
