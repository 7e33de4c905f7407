/*
 * Checks that a text file contains every string in a configured list. A layered configuration file
 * named on the command line supplies "fileNameToTest" and "strings". If that path does not exist
 * as given, it is prefixed with the base folder of the global Configuration. The file is then read
 * line by line, each list entry being dropped once some line contains it, and the outcome is
 * logged and returned.
 */
package com.garnelin.verify;

import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.LayeredConfigurationManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class VerifyFileContents {

	static Logger log = Logger.getLogger(VerifyFileContents.class);

	public static void main(String args[]) {

		// Needs at least one argument; main ignores the boolean result.
		String fileName = args[0];
		verifyFileForStrings(fileName);
	}

	public static boolean verifyFileForStrings(String fileName){

		log.info("Using config file:" + fileName);
		Map<String, Object> dataListenerConfigurationMap = new HashMap<String, Object>();
		List<String> configList = new ArrayList<String>();
		configList.add(fileName);
		LayeredConfigurationManager
		.initializeLayeredConfiguration(
				dataListenerConfigurationMap, configList);

		String fileNameToTest = (String) dataListenerConfigurationMap.get("fileNameToTest");
		File fileToTest = new File(fileNameToTest);

		// The prefixed path is used as is, without checking it again.
		if(!fileToTest.exists()){
			Configuration configuration = Configuration.getInstance();
			LayeredConfigurationManager.initializeLayeredConfiguration(configuration, configuration);

			fileNameToTest = configuration.getBaseFolder() + "/" + fileNameToTest;

		}
		@SuppressWarnings("unchecked")
		List<String> stringsToCheck = (List<String>) dataListenerConfigurationMap.get("strings");
		log.info("FileNameToTest:" + fileNameToTest);
		log.info("stringsToCheck:" + stringsToCheck);
		return checkIfStringsInFile(fileNameToTest,stringsToCheck);

	}

	public static boolean checkIfStringsInFile(String fileNameToTest, List<String> stringsToCheck) {
		FileReader fr = null;
		BufferedReader rd = null;
		try {
			fr = new FileReader(new File(fileNameToTest));
			rd = new BufferedReader(fr);
			String line = rd.readLine();

			while (line != null) {
				// Removes matched entries from the caller's list, so afterwards it holds only the
				// missing strings; the list must support Iterator.remove. With ["a","b"] and lines
				// "xa", "yb", the list becomes ["b"] after the first line and is empty after the
				// second.
				Iterator<String> iterator = stringsToCheck.iterator();
				while(iterator.hasNext()){
					String stringToCheck = iterator.next();
					if (line.contains(stringToCheck)) {
						iterator.remove();
					}
				}
				// Stops reading once every string is found, so the rest of the file is skipped.
				if(stringsToCheck.isEmpty()){
					break;
				}
				line = rd.readLine();
			}

			if (stringsToCheck.isEmpty()) {

				log.info("==============================================================");
				log.info("All strings in file" + fileNameToTest);
				log.info("Verification Successful");
				log.info("==============================================================");
				return true;
			} else {
				log.info("==============================================================");
				log.info("Missing Strings:" + stringsToCheck + "in file:"
						+ fileNameToTest);
				log.info("Verification Failed");
				log.info("==============================================================");
				return false;
			}
		} catch (Exception e) {
			// Any failure, such as an unreadable file or a null list, is printed and falls through
			// to return false.
			e.printStackTrace();

		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (rd != null) {
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return false;

	}
}
