package com.garnelin.http.user.handler.json;

/**
 * Adds no fields or behaviour; it only calls the inherited no-argument constructor.
 */
public class ForgotPasswordResponse extends SearchRequestNodeResponse {
	public ForgotPasswordResponse(){
		super();
	}
}
