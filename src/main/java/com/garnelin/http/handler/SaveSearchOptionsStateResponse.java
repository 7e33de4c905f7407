/*
 * Response telling whether saving search options changed the state.
 */
package com.garnelin.http.handler;

public class SaveSearchOptionsStateResponse {

	private boolean stateChanged;

	public boolean isStateChanged() {
		return stateChanged;
	}

	public void setStateChanged(boolean stateChanged) {
		this.stateChanged = stateChanged;
	}

}
