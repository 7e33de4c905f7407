/*
 * Outcome of a file operation: an error flag, a map from path to message code, and an id.
 */
package com.garnelin.data.file;

import java.util.HashMap;
import java.util.Map;

public class FileOperationsResult {

	private boolean error;
	private Map<String, String> errorMap;
	private String id;

	public FileOperationsResult() {
		errorMap = new HashMap<>();
	}

	/**
	 * A second error for the same path replaces the first.
	 */
	public void addError(String filePath, String messageCode) {
		errorMap.put(filePath, messageCode);
	}

	public Map<String, String> getErrorMap() {
		return errorMap;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
