/*
 * Tomcat pipeline valve that hands a request to the next valve only once IndexUtil reports the
 * application context as initialized. Before that, it prints the URI to standard output and
 * returns without invoking the rest of the pipeline.
 */
package com.garnelin.server;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.IndexUtil;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ValveBase;

public class ApplicationStartupCheckerValve extends
		ValveBase {
	Configuration configuration = Configuration.getInstance();

	@Override
	public void invoke(Request request,
			Response response) throws IOException, ServletException {
		if (IndexUtil.isApplicationContextInitialized()) {
			getNext().invoke(request, response);
		} else {

			System.out.println("Application context not initialized, rejecting request:"
					+ request.getRequestURI());

		}
	}

}
