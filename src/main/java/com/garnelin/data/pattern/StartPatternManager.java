/*
 * Works out which start pattern fits a data file. It reads the first configured number of lines
 * and tries the patterns from the organization's start-pattern parsers in turn, counting how many
 * lines each parser can group into data units. It records the best result on a
 * FindStartPatternStateHolder and stops once a pattern reaches the configured match percentage.
 * Parser classes come as bytes from the user node service and are cached as classes in
 * DataParserClassCache; until the application context is initialized, a fixed list of built-in
 * parsers is used instead. It also builds state holders for file paths and turns results into JSON
 * with Gson.
 */
package com.garnelin.data.pattern;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.garnelin.data.file.DataFileManager;
import com.garnelin.data.parser.DataParser;
import com.garnelin.data.parser.ParsedDataUnit;
import com.garnelin.data.parser.StartPatternDataParser;
import com.garnelin.data.pattern.http.FindStartPatternStateHolder;
import com.garnelin.data.util.BufferedPushBackReader;
import com.garnelin.data.util.Configuration;
import com.garnelin.data.util.DataParserClassLoader;
import com.garnelin.data.util.IndexUtil;
import com.garnelin.data.util.cache.CacheKey;
import com.garnelin.http.user.node.client.UserNodeServiceClient;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.UserJson;
import com.garnelin.http.user.node.json.UserNodeGetParserClassesResponseJson;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Utility class for doing stuff like checking if a given pattern matches with the data. It also handles formatting data
 * to JSon.
 *
 */
public class StartPatternManager {

	Logger log = Logger.getLogger(getClass().getName());
	DataFileManager dataFileManager = DataFileManager.getInstance();
	private Configuration configuration = Configuration.getInstance();
	/**
	 * Built once in the constructor from the configured search date format.
	 */
	SimpleDateFormat startPatternDateFormat;
	/**
	 * The cast is needed because getInstance is declared to return the Cache interface.
	 */
	private DataParserClassCache dataParserClassCache = (DataParserClassCache) DataParserClassCache.getInstance();
	/**
	 * Kept for the whole instance; getJSonOutput creates a new Gson from it on each call.
	 */
	private GsonBuilder builder = new GsonBuilder();
	private static StartPatternManager startPatternManager;

	private StartPatternManager() {
		startPatternDateFormat = new SimpleDateFormat(configuration.getSearchOptionsDateFormat());
	}

	/**
	 * Reads the "dateStartPatterns" entry of TestStartPatterns.properties through IndexUtil.
	 */
	public String[] getUnitTestPatterns() {
		String[] defaultStartPatterns = IndexUtil.getArrayDataFromPropertyFile("TestStartPatterns.properties",
				"dateStartPatterns");
		return defaultStartPatterns;
	}

	/**
	 * The first call creates the single instance; later calls return that same object.
	 */
	public static StartPatternManager getInstance() {
		if (startPatternManager == null) {
			startPatternManager = new StartPatternManager();
		}
		return startPatternManager;
	}

	/**
	 * Iterates the list of <@FindStartPatternStateHolder>, for each Data file path it iterates over the list of Data
	 * Parsers and checks if the data parser matches the Data file
	 * 
	 * @param startPatternStateHolderList
	 * @param storeMatchedContent
	 */
	public void findMatchingStartPattern(List<FindStartPatternStateHolder> startPatternStateHolderList, UserJson user,
			OrganizationJson organization, boolean storeMatchedContent) {
		log.debug("Find matching start patterns for :" + startPatternStateHolderList);
		// The pattern list is built once and shared by all files, so every file is checked against
		// the same patterns in the same order.
		List<String> patterns = getStartPatternForSelection(organization);

		Iterator<FindStartPatternStateHolder> iterator = startPatternStateHolderList.iterator();
		while (iterator.hasNext()) {
			FindStartPatternStateHolder patternStateHolder = iterator.next();
			findMatchingStartPattern(user, organization, patternStateHolder, patterns, storeMatchedContent);
		}
	}

	/**
	 * Checks the configured patterns to see which one of them matches the Data file. The best data pattern is the
	 * one with the highest number of parsed lines; checking stops at the first pattern that counts as a match.
	 * 
	 * @param startPatternStateHolder
	 * @param patterns
	 * @param storeMatchedContent
	 *            Boolean to indicate if the data units matching should be kept
	 */
	public void findMatchingStartPattern(UserJson user, OrganizationJson organization,
			FindStartPatternStateHolder startPatternStateHolder, List<String> patterns, boolean storeMatchedContent) {
		log.info("find start pattern  for :" + startPatternStateHolder.getFilePath());
		// numLinesRead is the number of lines actually read, which can be fewer than requested; it
		// is the denominator for every match percentage below.
		int numLinesToRead = configuration.getNumLinesForStartPatternDetection();
		StringBuffer contentBuffer = new StringBuffer();
		int numLinesRead = dataFileManager.readFileContentToStringBuffer(user, numLinesToRead,
				startPatternStateHolder.getFilePath(), contentBuffer);
		// Starts at zero, so a pattern that parses no lines never updates the holder.
		int bestMatchParsedResultsCount = 0;
		String sampleMatchedDatePatternStr = null;
		Iterator<String> iterator = patterns.iterator();
		while (iterator.hasNext()) {
			// A new reader over the same buffered text for each pattern, so every pattern is tried
			// from the first line.
			StringReader reader = new StringReader(contentBuffer.toString());

			BufferedPushBackReader pushBackReader = new BufferedPushBackReader(reader);
			try {
				String startPattern = iterator.next();
				sampleMatchedDatePatternStr = null;
				log.debug("Checking for pattern:  " + startPattern);
				int numberOfParsedLines = 0;
				int numberOfParsedDataUnits = 0;
				// Get a list of DataParsers from the organization. Use the
				// first dataParser thats able to
				// parse the start Pattern
				DataParser parser = findStartDataPatternParserForPattern(startPattern, organization);
				List<StartPatternMatchDataUnit> parsedDataUnitList = new ArrayList<StartPatternMatchDataUnit>();
				// Important. At the moment we support only Start Pattern
				// parser.
				if (parser != null) {
					// First see if we can parse 1 line
					ParsedDataUnit parsedDataUnit = parser.getParsedDataUnit(pushBackReader, null);
					// If the first attempt fails, retry a limited number of
					// times until a data unit with the start pattern is found
					if (parsedDataUnit == null) {
						// After the first failed attempt, up to 40 more calls are made, 41
						// attempts in all, before the pattern counts as not parsing anything.
						for (int n = 0; n < 40; n++) {
							parsedDataUnit = parser.getParsedDataUnit(pushBackReader, null);
							if (parsedDataUnit != null) {
								break;
							}
						}
					}
					while (parsedDataUnit != null) {
						if (storeMatchedContent) {
							StartPatternMatchDataUnit dataUnit = getStartPatternMatchDataUnit(parsedDataUnit);
							log.debug("Storing matched data units");
							parsedDataUnitList.add(dataUnit);
						}
						if (sampleMatchedDatePatternStr == null) {
							// Only the first matched start string is kept; it is used later to
							// fill in quoted characters of the pattern.
							sampleMatchedDatePatternStr = parsedDataUnit.getStartPatternStr();
						}
						// A unit's line count is its newline count plus one: raw data "a\nb\nc"
						// has 2 newlines and counts as 3 lines.
						int numLines = StringUtils.countMatches(parsedDataUnit.getRawData(), "\n");
						numberOfParsedLines += numLines + 1;
						numberOfParsedDataUnits++;
						// now get the next token
						parsedDataUnit = parser.getParsedDataUnit(pushBackReader, null);
						if (parsedDataUnit == null) {
							try {
								// When the plain parse fails, IndexUtil gets another chance with
								// the limit 40; an IOException is only logged, the unit stays null
								// and the loop ends.
								parsedDataUnit = IndexUtil.getParsedDataUnitAfterSkipLineCheck(pushBackReader,
										40L, parser, null);
							} catch (IOException e) {
								log.error(e.getMessage());
							}
						}
					}
				}
				// Strictly greater, so on a tie the earlier pattern stays the recorded best.
				if (numberOfParsedLines > bestMatchParsedResultsCount) {
					bestMatchParsedResultsCount = numberOfParsedLines;
					startPatternStateHolder.setNumberOfLinesRead(numLinesRead);
					startPatternStateHolder.setNumberOfMatchingLines(numberOfParsedLines);
					startPatternStateHolder.setNumberOfMatches(numberOfParsedDataUnits);

					if (sampleMatchedDatePatternStr != null) {
						// add any removed characters
						startPatternStateHolder.setPattern(StartPatternUtil.getFinalPatternToUse(startPattern,
								sampleMatchedDatePatternStr));
					} else {
						startPatternStateHolder.setPattern(startPattern);
					}
					if (parser != null) {
						startPatternStateHolder.setParserClass(parser.getClass().getName());
					}
					log.info("Identified start pattern:" + startPatternStateHolder.getPattern() + " file:"
							+ startPatternStateHolder.getFilePath());
					startPatternStateHolder.setMatchedDataUnits(parsedDataUnitList);
					// For example, 50 lines read and 40 parsed give 80.0, stored as 80 after
					// truncation.
					float matchPercent = getStartPatternMatchPercent(numLinesRead, numberOfParsedLines);
					log.debug("matchPercent:" + matchPercent);
					startPatternStateHolder.setMatchPercent((int) matchPercent);
					// Provisional; success is set only by the threshold check below.
					startPatternStateHolder.setMatchSuccessful(false);
					startPatternStateHolder.setMatchComplete(true);
				}
				// numLinesRead is the same for every pattern, so a pattern that reaches the
				// threshold also has the highest count so far; the holder then describes this
				// pattern when the loop breaks.
				if (isPatternMatch(numLinesRead, numberOfParsedLines)) {
					startPatternStateHolder.setMatchSuccessful(true);
					log.debug("Pattern that matches is: " + startPattern);
					break;
				}
			} finally {
				// Both readers are closed for every pattern, including when the loop breaks; an
				// IOException here is only printed.
				try {
					if (reader != null)
						reader.close();
					if (pushBackReader != null)
						pushBackReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Copies the line number, raw data and start pattern string into a new
	 * StartPatternMatchDataUnit; dataUnitDate is left unset.
	 */
	public StartPatternMatchDataUnit getStartPatternMatchDataUnit(ParsedDataUnit parsedDataUnit) {
		StartPatternMatchDataUnit dataUnit = new StartPatternMatchDataUnit();
		if (parsedDataUnit.getStartNumber() > 0) {
			startPatternDateFormat.format(new Date(parsedDataUnit.getStartNumber()));
		}
		dataUnit.setLineNumber(parsedDataUnit.getLineNumber());
		dataUnit.setContent(parsedDataUnit.getRawData());
		dataUnit.setStartPatternStr(parsedDataUnit.getStartPatternStr());
		return dataUnit;
	}

	/**
	 * Checks whether the parsed lines make up at least the configured minimum percentage of the lines read.
	 * 
	 * @param numLinesRead
	 * @param numberOfParsedResults
	 * @return
	 */
	protected boolean isPatternMatch(float numLinesRead, float numberOfParsedResults) {
		log.debug("Check to see if there is a match, numLinesRead:" + numLinesRead + " numOfParsedResults:"
				+ numberOfParsedResults);
		int minPercentForSuccessfulMatch = configuration
				.getMinimumMatchPercentForSuccessfulStartPatternMatch();
		// The percentage is cut to an int before it is compared: 79.9 becomes 79 and fails a
		// minimum of 80.
		int actualMatchPercent = (int) getStartPatternMatchPercent(numLinesRead, numberOfParsedResults);
		log.debug("minPercentForSuccessfulMatch:" + minPercentForSuccessfulMatch + " actualMatchPercent:"
				+ actualMatchPercent);
		if (actualMatchPercent >= minPercentForSuccessfulMatch) {
			return true;
		}
		return false;
	}

	private float getStartPatternMatchPercent(float numLinesRead, float numberOfParsedResults) {
		// With no lines read, 0/0 gives NaN, which the int casts in the callers turn into 0.
		return (numberOfParsedResults / numLinesRead) * 100;
	}

	/**
	 * Returns the first parser, in organization list order, whose isStartPatternSupported accepts
	 * the pattern, after making that pattern its current one; returns null when none accepts it.
	 */
	public StartPatternDataParser findStartDataPatternParserForPattern(String startPattern,
			OrganizationJson organization) {
		List<StartPatternDataParser> parsers = getStartPatternDataParsersForOrganization(organization);
		Iterator iterator = parsers.iterator();
		while (iterator.hasNext()) {
			StartPatternDataParser startPatternDataParser = (StartPatternDataParser) iterator.next();
			if (startPatternDataParser.isStartPatternSupported(startPattern)) {
				log.info("Using the " + startPatternDataParser + " for :" + startPattern);
				startPatternDataParser.setCurrentStartPatternToUse(startPattern);
				return startPatternDataParser;
			}
		}
		log.info("Could not find parser for pattern:" + startPattern);
		return null;
	}

	/**
	 * Joins each parser's supported patterns in list order; duplicates are kept, so the same
	 * pattern can be tried more than once.
	 */
	public List<String> getStartPatternForSelection(OrganizationJson organization) {
		List<String> startPatterns = new ArrayList<String>();
		List<StartPatternDataParser> parsers = getStartPatternDataParsersForOrganization(organization);
		Iterator iterator = parsers.iterator();
		while (iterator.hasNext()) {
			StartPatternDataParser startPatternDataParser = (StartPatternDataParser) iterator.next();
			List<String> supportedStartPatterns = startPatternDataParser.getSupportedStartPatterns();
			startPatterns.addAll(supportedStartPatterns);
		}
		return startPatterns;
	}

	/**
	 * Gets the list of Parser classes for the organization by calling the UserNode Service. Converts the byte data
	 * retrieved to a class and then creates the DataParsers for the Data files
	 * 
	 * @param organization
	 * @return
	 */
	public List<StartPatternDataParser> getStartPatternDataParsersForOrganization(OrganizationJson organization) {
		List<StartPatternDataParser> parsers = new ArrayList<StartPatternDataParser>();
		if (IndexUtil.isApplicationContextInitialized()) {
			try {
				UserNodeGetParserClassesResponseJson response = UserNodeServiceClient
						.getParserClassesForOrganization(organization.getId());
				List<String> classNames = response.getClassNames();
				log.debug("Parser classes for organiation:" + organization.getId() + " classes:" + classNames);
				List<byte[]> parserClasses = response.getParserClasses();
				// index keeps classNames and parserClasses aligned, since the response gives names
				// and bytes as two parallel lists.
				int index = 0;
				Class dataParserClass = null;
				for (byte[] parserClassBytes : parserClasses) {
					String className = classNames.get(index);
					CacheKey key = new DataParserClassCacheKey(className, organization.getId());
					// Cached classes are reused, so bytes are turned into a class only on the
					// first request for a given name and organization.
					dataParserClass = (Class) dataParserClassCache.get(key);
					if (dataParserClass == null) {
						// Each cache miss uses a new DataParserClassLoader whose parent is the
						// loader of this class.
						DataParserClassLoader dataParserClassLoader = new DataParserClassLoader(getClass()
								.getClassLoader());
						dataParserClass = dataParserClassLoader.getDataParserClass(className, parserClassBytes);
						if (dataParserClass != null) {
							dataParserClassCache.put(key, dataParserClass);
						}
					}

					// A new parser instance is created on every call; only the class is cached,
					// never the instance.
					StartPatternDataParser dataParser = (StartPatternDataParser) dataParserClass.newInstance();
					parsers.add(dataParser);
					index++;

				}
			} catch (Exception e) {
				// Any exception while fetching, loading or creating a parser stops the loop; the
				// parsers collected so far are still returned.
				e.printStackTrace();
			}
		} else {
			// Load the default ones
			log.info("Using Default Start Patterns");
			parsers = getDefaultStartPatterns();
		}
		return parsers;
	}

	/**
	 * Loads the five built-in parser classes by name; a class that cannot be found or created is
	 * printed and left out.
	 */
	private List<StartPatternDataParser> getDefaultStartPatterns() {
		String[] parserClasses = { "com.garnelin.data.parser.StartDatePatternDataParser",
				"com.garnelin.data.parser.StartNumberPatternDataParser",
				"com.garnelin.data.parser.JavaGCLogDataParser",
				"com.garnelin.data.parser.LineNumberStartPatternDataParser",
				"com.garnelin.data.parser.UseCurrentTimeForTimeStampDataParser" };
		List<StartPatternDataParser> parsers = new ArrayList<StartPatternDataParser>();
		for (int i = 0; i < parserClasses.length; i++) {
			try {
				Class parserClass = Class.forName(parserClasses[i]);
				StartPatternDataParser dataParser = (StartPatternDataParser) parserClass.newInstance();
				parsers.add(dataParser);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return parsers;
	}

	/**
	 * Creates one holder per path, in the order of the input list.
	 */
	public List<FindStartPatternStateHolder> getStartPatternStateHolder(List<String> filePaths) {
		List<FindStartPatternStateHolder> startPatternStateHolderList = new ArrayList<FindStartPatternStateHolder>();
		Iterator<String> iterator = filePaths.iterator();
		while (iterator.hasNext()) {
			FindStartPatternStateHolder holder = new FindStartPatternStateHolder(iterator.next());
			startPatternStateHolderList.add(holder);
		}
		return startPatternStateHolderList;
	}

	/**
	 * Converts the given object to JSon format
	 * 
	 * @param state
	 * @return
	 */
	public String getJSonOutput(Object state) {
		Gson gson = builder.create();
		String json = gson.toJson(state);
		return json;
	}
}
