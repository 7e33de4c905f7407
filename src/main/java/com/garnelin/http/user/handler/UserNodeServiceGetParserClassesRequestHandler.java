/*
 * Sends the compiled bytes of data-parser classes to the caller. handleRequest merges the
 * organization's own parser class names with five built-in defaults. It turns each name into a
 * class resource path, reads that resource through this class's loader, and adds the bytes and the
 * name to the response. The two response lists are filled in the same order, so the bytes at one
 * position belong to the name at that position. A name whose read ends in an IOException is logged
 * and left out of both lists.
 */
package com.garnelin.http.user.handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.user.Organization;
import com.garnelin.data.user.UserManager;
import com.garnelin.http.user.node.UserNodeServiceRequestHandler;
import com.garnelin.http.user.node.json.UserNodeGetParserClassesResponseJson;
import com.garnelin.perf.PerformanceMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class UserNodeServiceGetParserClassesRequestHandler extends UserNodeServiceRequestHandler {

	private static UserNodeServiceRequestHandler requestHandler = null;
	Logger log = Logger.getLogger(getClass().getName()); 
	private UserManager userManager = UserManager.getInstance();
	
	private Gson  gson = null;
	/**
	 * Fully qualified class names added in the constructor; each is appended after the
	 * organization's parsers when it is not already listed.
	 */
	private List<String> defaultDataParsers = new ArrayList<String>();
	
	public UserNodeServiceGetParserClassesRequestHandler(){
		GsonBuilder builder = new GsonBuilder();
		gson = builder.create();
		defaultDataParsers.add("com.garnelin.data.parser.StartDatePatternDataParser");
		defaultDataParsers.add("com.garnelin.data.parser.StartNumberPatternDataParser");
		defaultDataParsers.add("com.garnelin.data.parser.JavaGCLogDataParser");
		defaultDataParsers.add("com.garnelin.data.parser.LineNumberStartPatternDataParser");
		defaultDataParsers.add("com.garnelin.data.parser.UseCurrentTimeForTimeStampDataParser");
	}

	
	@Override
	public void handleRequest(HttpServletRequest req, HttpServletResponse res, String action) {
		try{
	    	PerformanceMonitor.startTime("UserNodeServiceGetParserClassesRequestHandler.handleRequest");
			UserNodeGetParserClassesResponseJson jsonResponse = new UserNodeGetParserClassesResponseJson();
			String organizationId = req.getParameter("organizationId");
			Organization organization = userManager.getOrganization(organizationId);
			
			List<String> allParsers = new ArrayList<String>();
			// The organization's parsers come first in their own order, duplicates included, and a
			// default is added only if absent. For example, [A,
			// com.garnelin.data.parser.JavaGCLogDataParser] becomes A, that parser, and then the
			// other four defaults.
			allParsers.addAll(organization.getDataParsers());
			for(String parserClass:defaultDataParsers){
				if(!allParsers.contains(parserClass)){
					allParsers.add(parserClass);
				}
			}
	
			for(String parserClassName:allParsers){
				try {
					// Convert class name to resource path format
					String parserClassNameURL = parserClassName.replaceAll("\\.", "/");
					byte[] classBytes = getByteArray(parserClassNameURL);
					jsonResponse.getParserClasses().add(classBytes);
					jsonResponse.getClassNames().add(parserClassName);
				} catch (IOException e) {
					log.error(e.getMessage(), e);
					log.warn("Skipping :" + parserClassName);
				}
			}
	    
	        String jsonStr = gson.toJson(jsonResponse);
	        log.debug(jsonStr);
	        res.setContentType("javascript/json");
	        try {
				res.getWriter().write(jsonStr);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		} finally {
			 PerformanceMonitor.endTime("UserNodeServiceGetParserClassesRequestHandler.handleRequest");
		}
	}
	
	/**
	 * Reads the resource one byte at a time into a buffer. When no resource exists for the path,
	 * the stream is null and an empty array comes back, so the name is still listed. An exception
	 * while reading is printed and null is returned. Only closing the streams can pass an
	 * IOException to the caller.
	 */
	private byte[] getByteArray(String parserClassNameURL) throws IOException{			
		byte[] classBytes = null;
		InputStream inputStream = null;
		ByteArrayOutputStream  bos = null;
		try{
			inputStream = getClass().getClassLoader().getResourceAsStream(parserClassNameURL + ".class");
			bos = new ByteArrayOutputStream();
			if(inputStream != null){
				int value = inputStream.read();
				while(value != -1){
					bos.write(value);
					value = inputStream.read();
				}
			}
			classBytes = bos.toByteArray(); 
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			if(inputStream != null){
				inputStream.close();	
			}
			if(bos != null ){
				bos.close();
			}
		}
		
		return classBytes;
	
	}


	public static UserNodeServiceRequestHandler getInstance(){
		if(requestHandler == null){
			requestHandler = new UserNodeServiceGetParserClassesRequestHandler();
		}
		return requestHandler;
	}
	
}
