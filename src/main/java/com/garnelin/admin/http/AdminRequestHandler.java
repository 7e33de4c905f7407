/*
 * Common base type for admin request handlers; adds no behaviour.
 */
package com.garnelin.admin.http;

import com.garnelin.http.handler.RequestHandler;

public abstract class AdminRequestHandler extends RequestHandler
	{

		public AdminRequestHandler()
		{
			super();
		}

	}
