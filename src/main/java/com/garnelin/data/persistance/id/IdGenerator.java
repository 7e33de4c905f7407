package com.garnelin.data.persistance.id;

/**
 * The Interface IdGenerator.
 */
public interface IdGenerator {

	/**
	 * Gets the next id.
	 * 
	 * @param type
	 *            the type
	 * @return the next id
	 */
	public String getNextId(String type);
	
}
