/*
 * An ArrayList that also carries a URL string alongside its elements.
 */
package com.garnelin.http;

import java.util.ArrayList;

public class ResultDataList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;

	private String URL;

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

}
