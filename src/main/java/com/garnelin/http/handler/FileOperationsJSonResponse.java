/*
 * Holds the outcome of a file operation for a response: the operation name given at construction,
 * an id, a message, an error flag, per-file error text, and the ids of deleted files. Errors pile
 * up through addErrorToMap and addAllErrors, and a repeated file key replaces its earlier message.
 */
package com.garnelin.http.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileOperationsJSonResponse {

	private String id;
	private String operation;
	private String message;
	private boolean error;
	/**
	 * Maps a file key to its error message; starts empty so errors can be added at once.
	 */
	private Map<String, String> fileToErrorMap = new HashMap<String, String>();
	private List<String> fileIdsDeleted = new ArrayList<String>();


	public List<String> getFileIdsDeleted() {
		return fileIdsDeleted;
	}


	/**
	 * Replaces the list object itself rather than adding to it.
	 */
	public void setFileIdsDeleted(List<String> fileIdsDeleted) {
		this.fileIdsDeleted = fileIdsDeleted;
	}


	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public FileOperationsJSonResponse(String operation) {
		this.operation = operation;
	}


	public void addAllErrors(Map<String, String> errorMap) {
		this.fileToErrorMap.putAll(errorMap);

	}

	public void addErrorToMap(String key, String value) {
		this.fileToErrorMap.put(key, value);
	}

	public String getId() {
		return id;
	}

	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public void setId(String id) {
		this.id = id;
	}


}
