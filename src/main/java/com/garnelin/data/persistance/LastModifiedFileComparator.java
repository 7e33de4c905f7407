/*
 * Subclasses the commons-io LastModifiedFileComparator and exposes one shared static instance of
 * it.
 */
package com.garnelin.data.persistance;

public class LastModifiedFileComparator extends org.apache.commons.io.comparator.LastModifiedFileComparator {
	private static final long serialVersionUID = 1L;
	public static final LastModifiedFileComparator instance = new LastModifiedFileComparator();
}
