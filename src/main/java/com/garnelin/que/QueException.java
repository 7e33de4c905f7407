/*
 * Checked exception that wraps the lower-level cause of a queue failure.
 */
package com.garnelin.que;

public class QueException extends Exception {
	private static final long serialVersionUID = 1L;

	public QueException(Exception e) {
		super(e);
	}

}
