/*
 * Supplies the namespace folder for stored items; a null result means no namespace folder.
 */
package com.garnelin.data.persistance;

public interface NameSpaceProvider {
	String getNameSpace();
}
