/*
 * Starts an embedded Tomcat server for a named instance. main reads the instance name from the
 * arguments, or uses a default, and loads that instance's properties file from the classpath. A
 * non-empty command-line port overrides the configured one. startTomcat locates the web
 * application from where this class was loaded, registers an alternate web.xml and starts the
 * server. The static tomcat field links startTomcat, stop and the final await in main.
 */
package com.garnelin.server;

import com.garnelin.data.user.client.UserManagerClient;
import com.garnelin.data.util.Configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.startup.Tomcat;

public class EmbeddedTomcat {

	private static final String DEFAULT = "development.default";

	/**
	 * Replaced on every startTomcat call, so stop and main act on the most recently created
	 * server.
	 */
	public static Tomcat tomcat = null;

	public static void main(String[] args) {

		String instanceName = getArgumentValue("instancename", args);

		if(instanceName==null)
			instanceName= DEFAULT;

		System.out.println("The use of the software is subject to terms and conditions as specified in license.txt");
		System.out.println("InstanceName: " + instanceName);
		System.setProperty("instanceName", instanceName);

		URL url = Thread.currentThread().getContextClassLoader()
				.getResource("Configuration." + instanceName + ".properties");
		System.out.println("Loading configuration from :" + url);
		String webAppLocation = getArgumentValue("webAppLocation", args);
		try {
			InputStream in = url.openStream();
			Properties prop = new Properties();
			prop.load(in);

			String webXML = prop.getProperty("webXML");
			String httpPort = prop.getProperty("httpPort");

			// getArgumentValue already turns a blank value into null, so only a real value
			// overrides the properties file.
			String commandLinePort = getArgumentValue("httpPort", args);
			if (commandLinePort != null && commandLinePort.length() > 0) {

				System.out
						.println("Using port configured from commandline: " + commandLinePort);
				httpPort = commandLinePort;
			}

			EmbeddedTomcat embeddedTomcat = new EmbeddedTomcat();
			embeddedTomcat.startTomcat(httpPort, webAppLocation, instanceName,
					webXML);
			// The hook stops the server when the JVM shuts down.
			Runtime.getRuntime().addShutdownHook(new Thread(embeddedTomcat::stop));
			// dont daemonize
			Configuration configuration = Configuration.getInstance();
			if (configuration.isSearchApplicationNode()
					&& configuration.isSetupDefaultIndex()) {
				UserManagerClient.setupDefaultOrganizationAndIndexDataIfNotExist();
			}
			// Blocks the main thread until the server receives its shutdown command.
			tomcat.getServer().await();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Matches case-insensitively by prefix, so "instanceNameX=a" also matches "instancename". The
	 * first matching argument that contains '=' wins, and matching arguments without '=' are
	 * skipped. The value is the trimmed text after the first '=': for example, "httpPort= 8080 "
	 * gives "8080". An empty value, no match, or a null args array all give null.
	 */
	public static String getArgumentValue(String argumentName, String[] args) {

		argumentName =argumentName.toLowerCase();
		String argumentValue =null;
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i] != null  && args[i].toLowerCase().startsWith(argumentName)) {
					if (args[i].contains("=")) {
						argumentValue=	args[i].substring(args[i].indexOf("=") + 1);
						argumentValue = argumentValue.trim();
						if(argumentValue.length()==0)
							argumentValue=null;
						return argumentValue;
					}
				}
			}
			return argumentValue;
		}else
			return argumentValue;
	}

	public ServletContext startTomcat(String httpPort, String webAppPath) {
		return startTomcat(httpPort, webAppPath, null, null);
	}

	public ServletContext startTomcat(String httpPort, String webAppPath,
			String instanceName, String webXML) {
		if (instanceName != null)
			System.setProperty("instanceName", instanceName);

		if (webXML == null)
			webXML = "/WEB-INF/allInOneWeb.xml";

		tomcat = new Tomcat();

		// httpPort must be a decimal integer string. A null or non-numeric value throws
		// NumberFormatException here, outside the try block.
		tomcat.setPort(Integer.parseInt(httpPort));

		// 20 * 1024 * 1024 = 20,971,520 bytes.
		int maxPostSize = 20 * 1024 * 1024;// 20mb
		System.out.println("Setting the maximumPostSize for tomcat to:" + maxPostSize);
		tomcat.getConnector().setMaxPostSize(maxPostSize);
		ClassLoader classLoader = EmbeddedTomcat.class.getClassLoader();
		// The class's own URL shows the layout the code runs from. Trimming at "/garnelin/server"
		// turns ".../build/dist/lib/a.jar!/com/garnelin/server/EmbeddedTomcat.class" into
		// ".../build/dist/lib/a.jar!/com".
		URL configFile = ClassLoader.getSystemResource("com/garnelin/server/EmbeddedTomcat.class");
		String path = configFile.getPath();
		int endIndex = path.indexOf("/garnelin/server");
		 path = path.substring(0,endIndex);

		// running from build/dist/lib, use the built webapp war
		if (path.contains("build/dist/lib")){
			webAppPath = path.substring(0, path.indexOf("build/dist/lib"));
			webAppPath = webAppPath+"../GarnelinWeb/build/dist/garnelin.war";
			webAppPath = webAppPath.replaceAll("file:", "");
		}
		// running from rigalib/lib, use the webapp war under web
		if (path.contains("rigalib/lib")){
			webAppPath = path.substring(0, path.indexOf("rigalib/lib"));
			webAppPath = webAppPath+"../GarnelinWeb/web/garnelin.war";
			webAppPath = webAppPath.replaceAll("file:", "");
		}

		String webAppHomePath = null;

		// Used only when no path was given and neither layout matched.
		if (webAppPath == null) {

			webAppHomePath = path + "/../../../GarnelinWeb/WebContent";
		} else {
			webAppHomePath = webAppPath;
		}
		File webAppHome = new File(webAppHomePath);

		try {
			StandardHost host = (StandardHost) tomcat.getHost();
			host.setUnpackWARs(false);
			Context context = tomcat.addWebapp("/", webAppHome.getAbsolutePath());

			String webXMLPath = webAppHome.getAbsolutePath() + webXML;

			System.out.println("Using webXML:" + webXMLPath + " instanceName:" + instanceName);
			// Tomcat reads this attribute as an alternate deployment descriptor when the context
			// starts, so it must be set before tomcat.start(). The path is the webapp home plus
			// webXML, which defaults to "/WEB-INF/allInOneWeb.xml".
			context.getServletContext().setAttribute(
					"org.apache.catalina.deploy.alt_dd", webXMLPath);

			StandardContext stContext = (StandardContext) context;

			// Responses of the listed MIME types are compressed.
			tomcat.getConnector().setAttribute("compression", "on");
			tomcat.getConnector().setAttribute("compressableMimeType",
					"text/html,text/xml,text/plain,application/javascript,javascript/json");
			tomcat.start();
			ServletContext servletContext = context.getServletContext();
			return servletContext;
		} catch (Exception e) {
			// Any failure during setup or start is printed, and the method then returns null
			// instead of a ServletContext.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Acts on the static server; LifecycleException is printed, not rethrown.
	 */
	public void stop() {
		try {
			tomcat.stop();
		} catch (LifecycleException e) {
			e.printStackTrace();
		}
	}

}
