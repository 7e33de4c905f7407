package com.garnelin.data.output;

/**
 * Should be thrown if the page being requested is not in range
 *
 */
public class PageOutOfRangeException extends Exception {

}
