/*
 * Checked exception DataFileManager throws when it rejects a path or name.
 */
package com.garnelin.data.file;

public class FileSecurityException extends Exception {
	private static final long serialVersionUID = 1L;
	
	FileSecurityException(String message) {
		super(message);
	}

}
