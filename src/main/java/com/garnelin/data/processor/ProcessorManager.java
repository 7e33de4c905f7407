/*
 * Builds and keeps the list of pre-index data processors named in the processor properties file.
 * initialize calls loadConfiguredPreProcessors, which loads that file into a map through
 * LayeredConfigurationManager, reads the names under the key preProcessors, looks up each name's
 * class, creates it by reflection and passes it the whole configuration map. getPreProcessors
 * returns null until initialize has run; each later call reloads the file and replaces the list.
 */
package com.garnelin.data.processor;

import com.garnelin.data.util.LayeredConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProcessorManager{

	static Logger log=Logger.getLogger(ProcessorManager.class);
	private static ProcessorManager processorManager=new ProcessorManager(); 
	private List<PreIndexDataProcessor> preProcessors;
	/**
	 * Public and not final, so assigning another file name before initialize changes which file is
	 * loaded.
	 */
	public static String processorConfigurationFile="ProcessorConfiguration.properties";

	public void initialize(){	
		log.info("Initializing processorManager.");
		this.preProcessors=loadConfiguredPreProcessors();
	}
	
	/**
	 * Gets the single instance of ProcessorManager.
	 *
	 * @return single instance of ProcessorManager
	 */

	public static ProcessorManager getInstance() {
		return processorManager;
	}
	
	/**
	 * Load configured pre processors.
	 *
	 * @return the list
	 */
	public List<PreIndexDataProcessor> loadConfiguredPreProcessors(){
		List<PreIndexDataProcessor> preProcessors=new ArrayList<PreIndexDataProcessor>();
		Map<String, Object> processorConfig=loadProcessorConfiguration();
		List<String> preProcessorNames = getConfiguredPreProcessorNames(processorConfig, "preProcessors");
		for (String processorName : preProcessorNames) {
			try{
				// For a processor named extract the key looked up is preProcessor.extract.class; a
				// name with no such entry is skipped without any log message.
				String processorClass = getConfiguredValue("class", processorName, processorConfig);
				if(processorClass!=null){
					// The class needs a public no-argument constructor and must implement
					// PreIndexDataProcessor; it joins the list before initializeProcessor runs, so
					// one whose initialization throws still stays in the list.
					PreIndexDataProcessor processor =(PreIndexDataProcessor) Class.forName(processorClass.trim()).newInstance();
					preProcessors.add(processor);
					processor.initializeProcessor(processorConfig);
				}
			}catch (Exception e) {
				// A failure for one name is logged and the loop goes on with the next name.
				log.error(e);
			}
		}
		return preProcessors;
	}
	
	/**
	 * Gets the configured value.
	 *
	 * @param property the property
	 * @param processorName the processor name
	 * @return the configured value
	 */
	private String getConfiguredValue(String property,String processorName,Map<String, Object> config){
		return (String)config.get("preProcessor."+processorName+"."+property);
	}
	
	/**
	 * Load processor configuration.
	 *
	 * @return the map
	 */
	public Map<String, Object> loadProcessorConfiguration() {
		Map<String, Object> processorConfigurationMap = new HashMap<String, Object>();
		List<String> configList = new ArrayList<String>();
		configList.add(processorConfigurationFile);
		LayeredConfigurationManager.initializeLayeredConfiguration(processorConfigurationMap, configList);
		return processorConfigurationMap;
	}

	/**
	 * Gets the configured pre processor names.
	 *
	 * @return the configured pre processor names
	 */
	private List<String> getConfiguredPreProcessorNames(Map<String, Object> config,String propertyName) {
		List<String> listenerNames = new ArrayList<String>();
		Object listeners = config.get(propertyName);
		// The entry may hold a list of names or one name; any other value, or none, gives an empty
		// list and so no processors.
		if (listeners instanceof  List) {
			@SuppressWarnings("unchecked")
			List<Object> listenerList = (List<Object>)listeners;
			for (Iterator iterator = listenerList.iterator(); iterator.hasNext();) {
				String listenerName = (String) iterator.next();
				listenerNames.add(listenerName);
			}
		}else if(listeners instanceof String){
			listenerNames.add((String)listeners);
		}
		return listenerNames;
	}

	public List<PreIndexDataProcessor> getPreProcessors() {
		return preProcessors;
	}
}
