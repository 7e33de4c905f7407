package com.garnelin.data;

/**
 * Lets a component rebuild its state through reInitialize.
 */
public interface ManagedComponent
{
	/**
	 * Method that reinitializes components.
	 */
	public void reInitialize();
}
