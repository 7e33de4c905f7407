/*
 * Static helpers shared by the web layer and the indexing code, with no instances and no per-call
 * objects beyond what each method builds. They cover session and request state for the search UI,
 * gzip round-tripping of strings, date and number formatting for chart axes and search options,
 * resolution and x-axis type choices derived from numeric ranges, HTTP POSTs to a search engine,
 * and file, cookie and mail utilities. State lives in static fields: lazily created date formats,
 * a lazily loaded color list, and a round-robin tape disk counter. initializeDateFormats must run
 * before any method that formats or parses with searchOptionsDateFormat or chartInfoDateFormat,
 * because those methods synchronize on the format objects themselves.
 */
package com.garnelin.data.util;

import com.garnelin.data.index.FieldInfo;
import com.garnelin.data.index.http.FieldInfoJson;
import com.garnelin.data.input.FieldPositionInfo;
import com.garnelin.data.input.SearchConstraint;
import com.garnelin.data.input.SearchQuery;
import com.garnelin.data.input.SearchShardQuery;
import com.garnelin.data.output.LogDataForPage;
import com.garnelin.data.output.chart.ChartDataNode;
import com.garnelin.data.output.chart.ChartDataNodeJson;
import com.garnelin.data.output.chart.MergedChartData;
import com.garnelin.data.output.chart.MergedChartDataJson;
import com.garnelin.data.parser.DataParser;
import com.garnelin.data.parser.ParsedDataField;
import com.garnelin.data.parser.ParsedDataUnit;
import com.garnelin.data.searchoptions.http.PredefinedSearchRange;
import com.garnelin.data.searchoptions.http.SearchOptionsDataCollectionState;
import com.garnelin.data.searchoptions.http.SearchOptionsState;
import com.garnelin.data.searchoptions.http.XAxisDataType;
import com.garnelin.data.shard.client.SearchQueryTrail;
import com.garnelin.http.ResultDataAndChartInfoState;
import com.garnelin.http.ResultDataList;
import com.garnelin.http.SearchUserState;
import com.garnelin.http.handler.ResultDataUnitForPage;
import com.garnelin.http.handler.ResultDataUnitForPageExtraInfo;
import com.garnelin.http.user.node.json.OrganizationJson;
import com.garnelin.http.user.node.json.SearchIndexJson;
import com.garnelin.http.user.node.json.UserJson;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.mozilla.universalchardet.UniversalDetector;

public class IndexUtil {
	/**
	 * Field names used by the index; CONTENT_FIELD is also the default field for parseSearchTerm
	 * and DATA_SOURCE_ID is the property matched by getDataSourceInfoConstraints.
	 */
	public static final String CONTENT_FIELD = "content";
	public static final String DATE_FIELD = "date";
	public static final String TAPE_TIME_FIELD = "tapeTime";
	public static final String TAPE_ENTRY_FIELD = "tapeEntry";
	public static final String TAPE_ENTRY_SEQ_FIELD = "tapeSeq";
	public static final String DATA_SOURCE_ID = "dsi";
	public static final String DATA_SOURCE_LINENUM = "dsln";
	public static final String DATA_LINENUM = "dln";
	/**
	 * Built on first use by formatDateForJSPDisplay and afterwards only read and used while
	 * holding the IndexUtil class lock.
	 */
	public static DateFormat dateFormat = null;
	public static Logger log = Logger.getLogger(IndexUtil.class);
	private static Configuration configuration = Configuration.getInstance();
	/**
	 * Stays null until initializeDateFormats runs; callers lock on the object itself, so using it
	 * before initialization throws NullPointerException.
	 */
	public static SimpleDateFormat searchOptionsDateFormat;
	public static SimpleDateFormat chartInfoDateFormat;
	/**
	 * Filled once from the color property file by getColorForResultData and then reused for every
	 * later call.
	 */
	public static List<String> colorList = null;
	public static boolean testExecution = false;
	/**
	 * Advanced by each call of getTapeMainDiskName, so successive tape directories rotate across
	 * the configured disks.
	 */
	private static long tapeMainDiskSequence = 0;
	/**
	 * Set through setApplicationContextInitialized and read back through
	 * isApplicationContextInitialized.
	 */
	public static boolean applicationContextInitialized = false;

	public static boolean isManagedService(HttpServletRequest request) {
		boolean managedService = configuration.isManagedService();
		Boolean managedServiceOverride = (Boolean) request.getSession()
				.getAttribute("managedServiceOverride");
		// A value set in the session overrides the configured one
		if (managedServiceOverride != null) {
			managedService = managedServiceOverride.booleanValue();
		}
		return managedService;
	}

	/**
	 * Reports the configured enterprise-limited flag.
	 */
	public static boolean isTrialVersion() {
		return configuration.isEnterpriseLimitedVersion();
	}

	public static boolean isEnterpriseVersion() {
		return configuration.isEnterpriseVersion();
	}

	/**
	 * Logs nothing unless trail output is enabled in the configuration; at debug level each entry
	 * is logged in full, otherwise in its short form, always between start and end marker lines.
	 */
	public static void outputSearchTrail(List<SearchQueryTrail> trail) {
		if (configuration.isOutputSearchTrail()) {
			log.info("Trail Start ===================================================================");
			if (log.isDebugEnabled()) {
				for (SearchQueryTrail searchQueryTrail : trail) {
					log.info(searchQueryTrail);
				}
			} else {
				for (SearchQueryTrail searchQueryTrail : trail) {
					log.info(searchQueryTrail.shortToString());
				}
			}
			log.info("Trail End ===================================================================");
		}
	}

	/**
	 * Each format is created only if still null, so repeated calls keep the existing instances
	 * that other threads may already be locking on.
	 */
	public static void initializeDateFormats() {
		if (searchOptionsDateFormat == null) {
			searchOptionsDateFormat = new SimpleDateFormat(
					configuration.getSearchOptionsDateFormat());
		}
		if (chartInfoDateFormat == null) {
			chartInfoDateFormat = new SimpleDateFormat(
					configuration.getChartTicksDateFormat());
		}
	}

	/**
	 * Returns color list to be used for chart series.
	 * 
	 * @return
	 */
	public static String[] getColorsForChartSeries() {
		return getArrayDataFromPropertyFile("ColorsForChartSeries.properties",
				"colors");
	}

	/**
	 * Returns data in an array from given property file.
	 * 
	 * @param patternFileName
	 * @param propertyName
	 * @return
	 */
	public static String[] getArrayDataFromPropertyFile(
			String patternFileName, String propertyName) {
		// The file is looked up on the context class path, so it must be packaged as a resource,
		// not read from the working directory.
		InputStream inputStream = Thread.currentThread()
				.getContextClassLoader().getResourceAsStream(patternFileName);

		Properties properties = new Properties();

		try {
			properties.load(inputStream);
			String startPatterns = properties.getProperty(propertyName);
			// A missing property gives null rather than an empty array, so callers must check for
			// null.
			if (startPatterns == null) {
				return null;
			}

			// Values are comma separated; a value may contain a comma
			// written as ",,". It is replaced with a marker before
			// splitting and restored afterwards.
			startPatterns = startPatterns.replaceAll(",,", "-COMA^COMA-");

			// Example: "a,,b,c" becomes "a-COMA^COMA-b,c", splits into two parts and is restored
			// to ["a,b", "c"].
			String[] split = startPatterns.split(",");

			for (int i = 0; i < split.length; i++) {
				split[i] = split[i].replace("-COMA^COMA-", ",");
			}
			return split;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * <pre>
	 * Compress the given String.
	 * 
	 * </pre>
	 * 
	 * @param dataJson
	 *            String to be compressed.
	 * @return {@link String} compressed.
	 */
	public static String gzipString(String dataJson) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzipOutputStream = null;
		try {
			gzipOutputStream = new GZIPOutputStream(baos);
			gzipOutputStream.write(dataJson.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		} finally {
			try {
				if (gzipOutputStream != null) {
					gzipOutputStream.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}

		try {
			dataJson = baos.toString(StandardCharsets.ISO_8859_1.toString());
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage(), e);
		}

		return dataJson;
	}

	/**
	 * <pre>
	 * Un compress the given String.
	 * 
	 * </pre>
	 * 
	 * @param dataJsonZipped
	 *            String to be un compressed.
	 * @return {@link String}
	 */
	public static String gUnzipString(String dataJsonZipped) {
		ByteArrayInputStream bais = null;
		GZIPInputStream gzipInputStream = null;
		InputStreamReader reader = null;
		BufferedReader br = null;
		try {
			bais = new ByteArrayInputStream(
					dataJsonZipped.getBytes(StandardCharsets.ISO_8859_1));
			gzipInputStream = new GZIPInputStream(bais);
			reader = new InputStreamReader(gzipInputStream,
					StandardCharsets.UTF_8.toString());
			br = new BufferedReader(reader);

			StringBuffer strBuffer = new StringBuffer();
			// readLine strips line terminators and the lines are appended with nothing between
			// them, so any newlines in the compressed text are not present in the result.
			for (String readLine = br.readLine(); readLine != null; readLine = br
					.readLine()) {
				strBuffer.append(readLine);
			}
			return strBuffer.toString();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (reader != null) {
					reader.close();
				}
				if (gzipInputStream != null) {
					gzipInputStream.close();
				}
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}

		return null;
	}

	/**
	 * Example: namespace "ns" and id "42" give "ns/42".
	 */
	public static String getIndexFileName(String indexUserNameSpace, String indexId) {
		return indexUserNameSpace + "/" + indexId;
	}

	/**
	 * Example: anonymousStr "true", organization "org1", index name "logs" and id "7" give
	 * "/true/org1/logs_7".
	 */
	public static String getIndexFileName(String organizationId,
			String searchIndexName, String indexId, String anonymousStr) {
		return "/" + anonymousStr + "/" + organizationId + "/" + searchIndexName
				+ "_" + indexId;
	}

	/**
	 * <pre>
	 * Returns {@link SearchUserState}.
	 * 
	 * </pre>
	 * 
	 * @param req
	 * @return
	 */
	public static SearchUserState getSearchUserState(HttpServletRequest req) {
		SearchUserState state = (SearchUserState) req.getSession().getAttribute(
				"searchUserState");

		if (state == null) {
			state = new SearchUserState();
			req.getSession().setAttribute("searchUserState", state);
		}
		// The user is copied from the session attribute only while the state has none, so a state
		// created before login picks up the user on the next call after it.
		if (state.getUser() == null) {
			UserJson user = (UserJson) req.getSession().getAttribute(
					Constants.USER);
			state.setUser(user);
		}

		log.debug(state);
		return state;
	}

	public static String formatDateForJSPDisplay(final Date date) {

		// SimpleDateFormat is not thread safe, so both the lazy creation and each format call run
		// under the class lock.
		synchronized (IndexUtil.class) {
			if (dateFormat == null) {
				String pattern = configuration.getDatePatternForDataDisplay();
				dateFormat = new SimpleDateFormat(pattern);
			}
			return dateFormat.format(date);
		}
	}

	public static String formatDateForJSPDisplay(final long date) {
		return formatDateForJSPDisplay(new Date(date));
	}

	/**
	 * <pre>
	 * Returns formatted date for searchOptions.jsp as configured in {@link Configuration} .
	 * Input is the date in millis as a string.
	 * 
	 * </pre>
	 * 
	 * @param dateStrLong
	 * @return
	 */
	public static String getFormattedSearchOptionsDateFromMillis(String dateStrLong) {
		if (dateStrLong != null) {
			Date date = new Date(Long.valueOf(dateStrLong));
			synchronized (searchOptionsDateFormat) {
				return searchOptionsDateFormat.format(date);
			}
		} else {
			return null;
		}
	}

	/**
	 * <pre>
	 * Returns data in millis from formatted date for searchOptions.jsp
	 * 
	 * </pre>
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String getFormattedSearchOptionsDateInMillis(String dateStr) {
		if (dateStr != null) {
			try {
				Date date;
				synchronized (searchOptionsDateFormat) {
					date = searchOptionsDateFormat.parse(dateStr);
				}
				return Long.toString(date.getTime());
			} catch (ParseException e) {
				log.error(e.getMessage(), e);
				return null;
			}
		} else {
			return null;
		}
	}

	public static String getFormattedSearchOptionsDate(Date date) {
		synchronized (searchOptionsDateFormat) {
			return searchOptionsDateFormat.format(date);
		}
	}

	/**
	 * The long is boxed and DateFormat formats a Number as epoch milliseconds.
	 */
	public static String getFormattedChartInfoDate(long date) {
		String dateStr;
		synchronized (chartInfoDateFormat) {
			dateStr = chartInfoDateFormat.format(date);
		}
		return dateStr;
	}

	/**
	 * Uses the same chart-ticks format and lock as getFormattedChartInfoDate.
	 */
	public static String getFormattedShardDate(long date) {
		String dateStr;
		synchronized (chartInfoDateFormat) {
			dateStr = chartInfoDateFormat.format(date);
		}
		return dateStr;
	}

	/**
	 * Returns color to be used to mark data in chart.
	 * 
	 * @param colorNumber
	 * @return
	 */
	public static String getColorForResultData(final int colorNumber) {
		if (colorList == null) {
			log.info("Initialize colors to be used for chart Series");
			colorList = new ArrayList<String>();
			String[] colorsForChartSeries = getColorsForChartSeries();
			if (colorsForChartSeries != null) {
				for (int i = 0; i < colorsForChartSeries.length; i++) {
					colorList.add(colorsForChartSeries[i]);
				}
			}

		}

		int numColors = colorList.size();
		if (colorNumber >= numColors) {
			int colorToBeUsed = colorNumber % numColors;
			return colorList.get(colorToBeUsed);
		}
		return colorList.get(colorNumber);
	}

	/**
	 * Returns path separator string.
	 * 
	 * @return "\\" for windows and "/" for others.
	 */
	public static String getPathSeperator() {
		return File.separator;
	}

	/**
	 * Returns server usrName.
	 * 
	 * @return
	 */
	public static String getUserName() {
		return System.getProperty("user.name");
	}

	/**
	 * Returns the application root path.
	 * 
	 * @return
	 */
	public static String getAppRootPath() {
		final URL url = Thread.currentThread().getContextClassLoader()
				.getResource("Configuration.properties");
		String path = new File(url.getPath()).getAbsolutePath();

		path = path.replace("\\", "/");

		// When running from the development build folder, the root is everything before that known
		// suffix.
		int index = path.indexOf("/GarnelinAPILib/bin/Configuration.properties");
		if (index == -1) {
			// For deployment inside jars
			index = path.indexOf("/file:");
			path = path.substring(0, index);
			index = path.lastIndexOf("/");
		}

		String root = path.substring(0, index);
		log.info("Application ROOT:" + root);
		return root;
	}

	/**
	 * 
	 * Returns resolution to store data in frequency index for given query
	 * 
	 * @param query
	 * @param numExpectedResults
	 *            limits the interval when non-negative and smaller than it
	 * @return
	 */
	public static long getResolutionToStoreData(SearchShardQuery query,
			long numExpectedResults) {
		if (query.isEnableResolutionOne()) {
			return 1;
		}
		long intervalForQuery = (query.getEndNumber() - query.getStartNumber());

		if (numExpectedResults >= 0) {
			if (numExpectedResults < intervalForQuery) {
				intervalForQuery = numExpectedResults;
			}
		}
		return getResolutionForInterval(intervalForQuery);

	}

	/**
	 * Same rule as the shard version but over the query's date range, without any expected-count
	 * cap.
	 */
	public static long getResolutionToStoreData(SearchQuery query) {
		if (query.isEnableOneMillisecondResolution()) {
			return 1;
		}
		long intervalForQuery = (query.getEndDateMillis() - query
				.getStartDateMillis());

		return getResolutionForInterval(intervalForQuery);
	}

	public static long getResolutionForInterval(long intervalForQuery) {
		/**
		 * Rounds the interval per frequency entry up to a power of ten,
		 * minimum one.
		 */
		final long maximumFrequencyEntriesInMemory = configuration
				.getMaximumFrequencyEntriesInMemory();
		// Example: a day of 86,400,000 ms with 1,000 entries allowed in memory gives 86,400, which
		// lands in the band above 10,000 and returns 100,000.
		final long resolution = intervalForQuery / maximumFrequencyEntriesInMemory;
		if (resolution > 10000000l) {
			return (100000000l);
		}
		if (resolution > 1000000l && resolution <= 10000000l) {
			return (10000000l);
		}
		if (resolution > 100000l && resolution <= 1000000l) {
			return (1000000l);
		}
		if (resolution > 10000l && resolution <= 100000l) {
			return (100000l);
		}
		if (resolution > 1000l && resolution <= 10000l) {
			return (10000l);
		}
		if (resolution > 100l && resolution <= 1000l) {
			return (1000l);
		}
		if (resolution > 10l && resolution <= 100l) {
			return (100l);
		}
		if (resolution > 1l && resolution <= 10l) {
			return (10l);
		}
		// Any resolution of one or less, including zero and negative values from an empty or
		// reversed interval, falls through to 1.
		return 1;
	}

	/**
	 * <pre>
	 * Returns type of X-Axis in chart which is used to 
	 * show searchable data in chart.
	 * 
	 * </pre>
	 * 
	 * @return
	 */
	public static XAxisDataType detectXAxisDataType(long startNumber,
			long endNumber) {

		if (startNumber >= 1000000000000l && endNumber >= 1000000000000l) {
			return XAxisDataType.DATE;
		}

		if (startNumber <= 1000000000000l && endNumber <= 1000000000000l) {
			long difference = endNumber - startNumber;
			if (difference > 0l) {
				if (difference > (60000l * 60l * 5l)) {
					return XAxisDataType.HOURS;
				}

				if (difference > 60000l * 10l) {
					return XAxisDataType.MINUTES;
				}

				if (difference > 60000l) {
					return XAxisDataType.SECONDS;
				}
			}
		}

		// Mixed bounds, one on each side of 10^12, or a span of 60,000 or less also end here as
		// NUMBER.
		return XAxisDataType.NUMBER;
	}

	/**
	 * Computes the end offset from the original span and delegates with the current clock; the
	 * original start and end are passed in the positions of the search-options start and end.
	 */
	public static List<PredefinedSearchRange> initializePredefinedSearchRanges(
			final XAxisDataType dataType, final long searchOptionsStartNum,
			final long searchOptionsEndNum,
			final long startNumberOriginal, final long endNumberOriginal) {

		long endNumberOffset = getEndNumberOffset(startNumberOriginal, endNumberOriginal);

		return initializePredefinedSearchRanges(dataType, startNumberOriginal,
				endNumberOriginal, System.currentTimeMillis(),
				startNumberOriginal, endNumberOriginal, endNumberOffset);
	}

	private static long getEndNumberOffset(final long startNumberOriginal,
			final long endNumberOriginal) {
		long endNumberOffset = IndexUtil
				.getResolutionForInterval(endNumberOriginal
						- startNumberOriginal);

		// The offset is at least 1,000, so even a very short span extends the range end by one
		// second's worth of units.
		if (endNumberOffset < 1000) {
			endNumberOffset = 1000;
		}
		return endNumberOffset;
	}

	/**
	 * Initializes predefined ranges for the search data.
	 */
	public static List<PredefinedSearchRange> initializePredefinedSearchRanges(
			final XAxisDataType dataType, final long searchOptionsStartNumber,
			final long searchOptionsEndNumber, long currentTime,
			final long startNumberOriginal, final long endNumberOriginal,
			long endNumberOffset) {
		List<PredefinedSearchRange> ranges = new ArrayList<PredefinedSearchRange>();
		PredefinedSearchRange range;
		long timeRangeInMillis;
		long endDate;

		// Last 10 Minutes
		timeRangeInMillis = (60000l * 10l);
		// The rolling ranges end at the search-options end plus the offset, while their start is
		// the original end minus the window length.
		range = createPredefinedSearchRange("Last 10 minutes", 1, dataType,
				searchOptionsEndNumber + endNumberOffset, timeRangeInMillis,
				startNumberOriginal, endNumberOriginal);
		ranges.add(range);

		// Last 1 Hour
		timeRangeInMillis = (60000l * 60l * 1l);
		range = createPredefinedSearchRange("Last 1 hour", 2, dataType,
				searchOptionsEndNumber + endNumberOffset, timeRangeInMillis,
				startNumberOriginal, endNumberOriginal);
		ranges.add(range);

		// Last 12 hours
		timeRangeInMillis = (60000l * 60l * 12l);
		range = createPredefinedSearchRange("Last 12 hours", 3, dataType,
				searchOptionsEndNumber + endNumberOffset, timeRangeInMillis,
				startNumberOriginal, endNumberOriginal);
		ranges.add(range);

		// Last 48 hours
		timeRangeInMillis = (60000l * 60l * 48l);
		range = createPredefinedSearchRange("Last 48 hours", 4, dataType,
				searchOptionsEndNumber + endNumberOffset, timeRangeInMillis,
				startNumberOriginal, endNumberOriginal);
		ranges.add(range);

		// Today
		Calendar cal = Calendar.getInstance();
		// The calendar is moved to midnight of the current day; timeRangeInMillis then holds the
		// time elapsed since midnight.
		cal.setTimeInMillis(currentTime);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);

		timeRangeInMillis = currentTime - cal.getTimeInMillis();
		range = createPredefinedSearchRange("Today", 5, dataType,
				currentTime, timeRangeInMillis, startNumberOriginal,
				currentTime);
		ranges.add(range);

		// Yesterday
		endDate = currentTime - timeRangeInMillis;
		range = createPredefinedSearchRange("Yesterday", 6, dataType,
				endDate, (60000l * 60l * 24l), startNumberOriginal,
				currentTime - timeRangeInMillis);
		ranges.add(range);

		// This Week
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		long startOfWeekInMillis = cal.getTimeInMillis();
		cal.add(Calendar.WEEK_OF_YEAR, 1);
		long endOfWeekInMillis = cal.getTimeInMillis();
		range = createPredefinedSearchRange("This Week", 7, dataType,
				endOfWeekInMillis, endOfWeekInMillis - startOfWeekInMillis,
				startNumberOriginal, endOfWeekInMillis);
		ranges.add(range);

		// Previous Week
		range = createPredefinedSearchRange("Previous Week", 8, dataType,
				startOfWeekInMillis,
				endOfWeekInMillis - startOfWeekInMillis, startNumberOriginal,
				startOfWeekInMillis);
		ranges.add(range);

		// This Month, counted from the start of today again
		cal.setTimeInMillis(endDate);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		long startOfMonthInMillis = cal.getTimeInMillis();
		cal.add(Calendar.MONTH, 1);
		long endOfMonthInMilllis = cal.getTimeInMillis();
		// Stepping back two months from the end of this month reaches the start of the previous
		// month.
		cal.add(Calendar.MONTH, -2);
		long startOfPreviousMonthInMillis = cal.getTimeInMillis();

		range = createPredefinedSearchRange("This Month", 9, dataType,
				endOfMonthInMilllis, endOfMonthInMilllis
						- startOfMonthInMillis, startNumberOriginal,
				endOfMonthInMilllis);
		ranges.add(range);

		// Previous Month
		range = createPredefinedSearchRange("Previous Month", 10, dataType,
				startOfMonthInMillis, startOfMonthInMillis
						- startOfPreviousMonthInMillis,
				startNumberOriginal, startOfMonthInMillis);
		ranges.add(range);

		return ranges;
	}

	/**
	 * 
	 * Initializes one predefined search range
	 * 
	 * @param label
	 * @param id
	 * @param dataType
	 * @param searchOptionsEndNumber
	 * @param timeRangeInMillis
	 * @param startNumberOriginal
	 * @param endNumberOriginal
	 * @return
	 */
	public static PredefinedSearchRange createPredefinedSearchRange(
			String label, int id, XAxisDataType dataType,
			final long searchOptionsEndNumber, long timeRangeInMillis,
			final long startNumberOriginal, final long endNumberOriginal) {
		PredefinedSearchRange range1 = new PredefinedSearchRange(id, label);
		long range1Start = endNumberOriginal - timeRangeInMillis;
		long range1End = searchOptionsEndNumber;
		// The range is flagged empty when its end lies before the data starts, or when its start
		// lies after the data ends, which happens only with a negative window.
		if (range1Start > endNumberOriginal || range1End < startNumberOriginal) {
			range1.setNoDataAvailable(true);
		}
		// Negative starts are clamped to zero before formatting; the no-data check above has
		// already used the unclamped value.
		if (range1Start < 0) {
			range1Start = 0;
		}
		final String startNumberForDisplay = getLogEntryNumberForDisplay(
				dataType, range1Start);
		final String endNumberForDisplay = getLogEntryNumberForDisplay(
				dataType, range1End);
		range1.setEndNumber(endNumberForDisplay);
		range1.setStartNumber(startNumberForDisplay);
		return range1;
	}

	/**
	 * Any value that matches none of the checks, null included, is labelled "Number".
	 */
	public static String getXAxisDataTypeLabel(XAxisDataType detectXAxisDataTypeToUser) {

		if (XAxisDataType.DATE.equals(detectXAxisDataTypeToUser)) {
			return "Date";
		}
		if (XAxisDataType.DAYS.equals(detectXAxisDataTypeToUser)) {
			return "Day";
		}

		if (XAxisDataType.HOURS.equals(detectXAxisDataTypeToUser)) {
			return "Hour";
		}

		if (XAxisDataType.MINUTES.equals(detectXAxisDataTypeToUser)) {
			return "Minute";
		}
		if (XAxisDataType.SECONDS.equals(detectXAxisDataTypeToUser)) {
			return "Second";
		}
		if (XAxisDataType.MILLISECONDS.equals(detectXAxisDataTypeToUser)) {
			return "MilliSec";
		}

		if (XAxisDataType.NUMBER.equals(detectXAxisDataTypeToUser)) {
			return "Number";
		}
		return "Number";
	}

	/**
	 * 
	 * Returns data type for xAxis for index.
	 * 
	 * @param searchIndexJson
	 * @param request
	 * @return
	 */
	public static XAxisDataType getXAxisDataTypeForIndex(
			SearchIndexJson searchIndexJson, HttpServletRequest request,
			long startNumber, long endNumber) {

		if (request != null) {
			String dataType = request.getParameter("xAxisDataType");
			if (dataType != null) {
				// valueOf throws IllegalArgumentException for a name that is not an enum constant.
				return XAxisDataType.valueOf(dataType);
			}

			SearchUserState state = getSearchUserState(request);
			SearchOptionsState searchOptionsState = state
					.getSearchOptionsState();
			if (searchOptionsState != null) {
				// When search options are in the session the index id is read here, so
				// searchIndexJson must be non-null on this path.
				SearchOptionsDataCollectionState searchOptionsDataCollectionStateForIndex = searchOptionsState
						.getSearchOptionsDataCollectionStateForIndex(searchIndexJson.getId());
				if (searchOptionsDataCollectionStateForIndex != null
						&& searchOptionsDataCollectionStateForIndex
								.getxAxisDataType() != null) {
					return searchOptionsDataCollectionStateForIndex
							.getxAxisDataType();
				}
			}
		}
		if (searchIndexJson != null
				&& searchIndexJson.getDefaultXAxisDataType() != null) {
			return searchIndexJson.getDefaultXAxisDataType();
		}

		return detectXAxisDataType(startNumber, endNumber);
	}

	/**
	 * Missing parameter gives 0; a present but non-numeric value throws NumberFormatException.
	 */
	public static int getRequestCount(HttpServletRequest req) {
		String requestCountStr = req.getParameter("requestCount");
		if (requestCountStr != null) {
			return Integer.parseInt(requestCountStr);
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	public static void addToErrorMap(HttpServletRequest req, String key,
			String message) {
		Map<String, String> errorMap = (Map<String, String>) req
				.getAttribute("errorMap");
		if (errorMap == null) {
			errorMap = new HashMap<String, String>();
			req.setAttribute("errorMap", errorMap);
		}
		errorMap.put(key, message);

	}

	@SuppressWarnings("unchecked")
	public static boolean isFormError(HttpServletRequest req) {
		Map<String, String> errorMap = (Map<String, String>) req
				.getAttribute("errorMap");
		if (errorMap != null && !errorMap.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * <pre>
	 * Performs an HTTP POST to the search engine and returns response from it.
	 * 
	 * </pre>
	 * 
	 * @param paramToValueMap
	 * @param uri
	 * @param searchEngineHostAndPort
	 * @param httpClient
	 * @return
	 * @throws Exception
	 */
	public static String doPOST(final Map<String, String> paramToValueMap,
			final String uri, final String searchEngineHostAndPort, CloseableHttpClient httpClient)
			throws Exception {
		return doPOST(paramToValueMap, uri, searchEngineHostAndPort, false, httpClient);
	}

	/**
	 * Sends a GET with the secret, response and remoteip parameters to the given url and returns
	 * the body as text, or null after printing the stack trace when the call fails.
	 */
	public static String verifyGoogleCaptcha(String url, String secretKey, String responseString, String remoteIP) {
		HttpClient client = HttpClientBuilder.create().build();
		RequestBuilder reqBuilder = RequestBuilder.get();
		reqBuilder.setUri(url);
		reqBuilder.addParameter("secret",secretKey);
		reqBuilder.addParameter("response",responseString);
		reqBuilder.addParameter("remoteip",remoteIP);
		try {
			HttpUriRequest request = reqBuilder.build();
			// Execute and get the response.
			HttpResponse response = client.execute(request);
			String responseStr = EntityUtils.toString(response.getEntity());
			return responseStr;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 *
	 * @param paramToValueMap
	 * @param uri
	 * @param searchEngineHostAndPort
	 * @param anonymous
	 * @return
	 * @throws Exception
	 */
	public static String doPOST(final Map<String, String> paramToValueMap,
									   final String uri, final String searchEngineHostAndPort, final boolean anonymous,
									   CloseableHttpClient httpclient)
			throws Exception {
		String request = "http://" + searchEngineHostAndPort + uri;

		if (log.isDebugEnabled()) {
			log.debug("POST to :" + request + "param:" + paramToValueMap);

		}

		Set<String> params = paramToValueMap.keySet();
		String param = null;
		String paramValue = null;
		RequestBuilder postBuilder = RequestBuilder.post();
		postBuilder = postBuilder.setUri(request);
		String anonymousStr = "false";
		if(anonymous) {
			anonymousStr = "true";
		}
		postBuilder.addHeader("isAnonymous",anonymousStr);
		// Parameters are added in the map's iteration order, so a HashMap gives no fixed order.
		for (Iterator<String> iterator = params.iterator(); iterator.hasNext();) {
			param = iterator.next();
			paramValue = paramToValueMap.get(param);
			postBuilder = postBuilder.addParameter(param, paramValue);
		}
		HttpUriRequest uriRequest = postBuilder.build();

		// Execute and get the response.
		CloseableHttpResponse response = null;
		try {
			response = httpclient.execute(uriRequest);
			HttpEntity entity = response.getEntity();
			String responseStr = EntityUtils.toString(entity);
			if (log.isDebugEnabled()) {
				log.debug("Response: " + responseStr);
			}
			return responseStr;

		} finally {
			if (response != null) {

				response.close();
			}
		}
	}

	/**
	 * <pre>
	 * Performs an HTTP POST to the given uri and returns response from it.
	 * 
	 * </pre>
	 * 
	 * @param paramToValueMap
	 * @param uri
	 * @param httpclient
	 * @return
	 * @throws Exception
	 */
	public static String doPOST(final Map<String, String> paramToValueMap,
			final String uri, CloseableHttpClient httpclient)
			throws Exception {
		String request = uri;

		if (log.isDebugEnabled()) {
			log.debug("POST to :" + request + "param:" + paramToValueMap);

		}

		Set<String> params = paramToValueMap.keySet();
		String param = null;
		String paramValue = null;
		RequestBuilder postBuilder = RequestBuilder.post();
		postBuilder = postBuilder.setUri(request);

		for (Iterator<String> iterator = params.iterator(); iterator.hasNext();) {
			param = iterator.next();
			paramValue = paramToValueMap.get(param);
			postBuilder = postBuilder.addParameter(param, paramValue);
		}
		HttpUriRequest uriRequest = postBuilder.build();

		// Execute and get the response.
		CloseableHttpResponse response = null;
		try {
			response = httpclient.execute(uriRequest);
			HttpEntity entity = response.getEntity();
			String responseStr = EntityUtils.toString(entity);
			if (log.isDebugEnabled()) {
				log.debug("Response: " + responseStr);
			}
			return responseStr;

		} finally {
			if (response != null) {

				response.close();
			}
		}
	}

	/**
	 * Wraps the single name and value in a map and uses the non-anonymous host-based POST.
	 */
	public static String doPOST(String paramName, String paramValue,
			String uri, String searchEngineHostAndPort, CloseableHttpClient httpClient)
			throws Exception {
		Map<String, String> dataMap = new HashMap<String, String>();
		dataMap.put(paramName, paramValue);
		return doPOST(dataMap, uri, searchEngineHostAndPort, httpClient);
	}

	public static void setNodeAffinityCookies(HttpServletResponse res) {
		// setting handler cookie for affinity search
		res.addCookie(new Cookie("NODE", configuration.getNodeName()));
		// Each cookie carries one configured value: node, cluster and data centre name.
		res.addCookie(new Cookie("CLUSTER", configuration.getClusterName()));
		res.addCookie(new Cookie("DATACENTRE",
				configuration.getDataCenterName()));
	}

	/**
	 * Returns List of SearchIndexJsons for which user does not have access
	 * rights. List will be empty if none of the search indexes are disabled for
	 * given user.
	 * 
	 * @param user
	 * @param organization
	 * @return
	 */
	public static List<SearchIndexJson> getSearchIndexesJsonsNotAccessableToUser(
			UserJson user, OrganizationJson organization) {

		List<SearchIndexJson> unAccessableIndexes = new ArrayList<SearchIndexJson>();
		List<SearchIndexJson> searchIndexList = organization
				.getSearchIndexList();
		for (Iterator<SearchIndexJson> iterator = searchIndexList.iterator(); iterator
				.hasNext();) {
			SearchIndexJson searchIndexJson = iterator.next();
			if (!user.getPermissions().getDataCollectionsAccessable()
					.contains(searchIndexJson.getId())) {
				unAccessableIndexes.add(searchIndexJson);
			}
		}

		return unAccessableIndexes;
	}

	public static List<SearchIndexJson> getSearchIndexesAccessableByUser(
			UserJson user, OrganizationJson organization) {
		List<SearchIndexJson> userSearchIndexes = new ArrayList<SearchIndexJson>();
		List<String> dataCollectionsAccessable = user.getPermissions()
				.getDataCollectionsAccessable();
		for (Iterator<String> iterator = dataCollectionsAccessable.iterator(); iterator
				.hasNext();) {
			final String dataCollectionId = iterator.next();
			SearchIndexJson searchIndexJson = getSearchIndexJson(
					organization.getSearchIndexList(), dataCollectionId);
			if (searchIndexJson != null) {
				userSearchIndexes.add(searchIndexJson);
			} else {
				log.error("dataCollection id is present in User.permissions, but not present in Organization.searchIndexList "
						+ dataCollectionId
						+ " orgId:"
						+ organization.getId());
			}
		}
		return userSearchIndexes;
	}

	/**
	 * Linear scan returning the first index whose id equals the given one, or null.
	 */
	private static SearchIndexJson getSearchIndexJson(
			List<SearchIndexJson> searchIndexList, String dataCollectionId) {
		for (Iterator<SearchIndexJson> iterator = searchIndexList.iterator(); iterator
				.hasNext();) {
			SearchIndexJson searchIndexJson = iterator.next();
			if (searchIndexJson.getId().equals(dataCollectionId)) {
				return searchIndexJson;
			}
		}
		return null;
	}

	/**
	 * Returns list price in dollars
	 * 
	 * @param ratePerMegabyteUpload
	 * @param maxUploadLimitBytes
	 * @param ratePerRetainHour
	 * @param maxRetainLimitHours
	 * @return
	 */
	public static double getListPrice(double ratePerMegabyteUpload,
			long maxUploadLimitBytes, double ratePerRetainHour,
			long maxRetainLimitHours) {
		// Bytes are turned into whole megabytes by integer division, so 3,000,000 bytes count as
		// 2; the sum is divided by 100 and rounded.
		double listPriceInCents = ((ratePerMegabyteUpload * (maxUploadLimitBytes / (1024 * 1024))) + (ratePerRetainHour * maxRetainLimitHours));

		return Math.round(listPriceInCents / 100);
	}

	public static MergedChartDataJson getMergedChartDataJson(
			MergedChartData chartData, final int fieldNum, final String id) {
		MergedChartDataJson json = new MergedChartDataJson(id);

		json.setEndDate(chartData.getEndDate());
		json.setFieldNumber(fieldNum);
		json.setAllResultsPopulated(chartData.isAllDataPopulated());
		json.setInitialSearchForHitsComplete(chartData
				.isInitialSearchForHitsComplete());
		// The metadata is copied into a new map so later changes to the chart data's map do not
		// show through the JSON object.
		Map metaDataMap = new HashMap();
		metaDataMap.putAll(chartData.getMetaDataMap());
		json.setMetaDataMap(metaDataMap);
		json.setResultCount(chartData.getResultCount());
		json.setResultDataUnitList(chartData.getResultDataUnitList());
		json.setStartDate(chartData.getStartDate());
		json.setSearchableLogEntryCount(chartData.getSearchableLogEntryCount());
		List<ChartDataNodeJson> chartDataNodeJsonList = getChartDataNodeJsonList(
				chartData.getChartDataNodeList(), fieldNum);
		json.setChartDataNodeList(chartDataNodeJsonList);
		return json;
	}

	/**
	 * Returns List of ChartDataNodeJson.
	 * 
	 * @param chartDataNodeList
	 * @param fieldNum
	 * @return
	 */
	public static List<ChartDataNodeJson> getChartDataNodeJsonList(
			List<ChartDataNode> chartDataNodeList, final int fieldNum) {
		List<ChartDataNodeJson> jsonList = new ArrayList<ChartDataNodeJson>();
		for (Iterator<ChartDataNode> iterator = chartDataNodeList.iterator(); iterator
				.hasNext();) {
			ChartDataNode chartDataNode = iterator.next();
			ChartDataNodeJson json = new ChartDataNodeJson();
			json.setEndDate(chartDataNode.getEndNumber());
			json.setStartDate(chartDataNode.getStartNumber());
			// Field 0 is passed through as is; for other fields the stored total is divided by the
			// node's frequency, so 50 over 10 hits becomes 5, while a zero frequency leaves the
			// total.
			double value = chartDataNode.getValues()[fieldNum];
			double frequency = chartDataNode.getFrequency();
			if (fieldNum > 0 && frequency > 0) {
				value = (value / frequency);
			}
			// Frequency is truncated to a long for the JSON.
			json.setFrequency((long) frequency);
			json.setValue(value);
			jsonList.add(json);
		}

		return jsonList;
	}

	/**
	 * Returns page count
	 * 
	 * @param logEntryCount
	 * @param logDataPageSize
	 * @return
	 */
	public static long getPageCount(long logEntryCount, int logDataPageSize) {
		long pageCount = logEntryCount / logDataPageSize;

		if ((logEntryCount % logDataPageSize) != 0) {
			pageCount = pageCount + 1;
		}
		return pageCount;
	}

	/**
	 * 
	 * Builds and sets {@link ResultDataAndChartInfoState} in
	 * SearchUserState.resultDataAndStateList
	 * 
	 * @param state
	 * @param query
	 * @param chartData
	 * @param chartDataJson
	 * @param searchInstanceId
	 */
	public static void setResultDataAndChartInfoState(SearchUserState state,
			SearchQuery query, MergedChartData chartData,
			MergedChartDataJson chartDataJson, String searchInstanceId) {
		// The state id is searchInstanceId plus "_" plus the field number, the same id
		// getResultDataAndChartInfoState searches for.
		ResultDataAndChartInfoState resultDataAndChartInfoState = new ResultDataAndChartInfoState(
				getChartInfoId(searchInstanceId, chartDataJson.getFieldNumber()));
		resultDataAndChartInfoState.setSearchInstanceId(searchInstanceId);
		resultDataAndChartInfoState.setFieldNumber(chartDataJson
				.getFieldNumber());
		resultDataAndChartInfoState.setChartDataJson(chartDataJson);
		resultDataAndChartInfoState.setChartData(chartData);
		resultDataAndChartInfoState.setSearchQuery(query);
		// Both the list entry and the index are keyed by the session's last request count, so
		// lookups only find it under that same count.
		state.addResultDataAndState(resultDataAndChartInfoState,
				state.getLastRequestCount());
		state.setResultDataAndStateIndex(resultDataAndChartInfoState,
				state.getLastRequestCount());
	}

	/**
	 * 
	 * Returns true if two strings are equal.
	 * 
	 * @param one
	 * @param two
	 * @return
	 */
	public static boolean equals(String one, String two) {
		if (one == null && two == null) {
			return true;
		}
		if (one != null) {
			if (one.equals(two)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * Returns ResultDataAndChartInfoState matching given chartInfoId.
	 * 
	 * @param state
	 * @param chartInfoId
	 * @return
	 */
	public static ResultDataAndChartInfoState getResultDataAndChartInfoState(
			SearchUserState state, String chartInfoId) {

		// Searches only the list stored under the last request count; null entries are skipped and
		// no match gives null.
		ResultDataList<ResultDataAndChartInfoState> resultDataAndStateList = state
				.getResultDataAndStateList(state.getLastRequestCount());
		for (Iterator<ResultDataAndChartInfoState> iterator = resultDataAndStateList
				.iterator(); iterator.hasNext();) {
			ResultDataAndChartInfoState rdc = iterator.next();
			if (rdc != null && rdc.getChartInfoId().equals(chartInfoId)) {
				return rdc;
			}
		}

		return null;
	}

	/**
	 * <pre>
	 * Sends a plain text email through the given SMTP host
	 * using STARTTLS and authentication.
	 * </pre>
	 * @param fromEmail
	 * @param toEmail
	 * @param googleUser
	 * @param googlePassword
	 * @param smtpHost
	 * @param smtpPort
	 * @param subject
	 * @param messageStr
	 * @return
	 */
	public static boolean sendEmail2(String fromEmail, String toEmail,
			String googleUser, String googlePassword, String smtpHost,
			int smtpPort, String subject, String messageStr) {
		// The settings are written into the JVM-wide system properties object, so they stay set
		// for other code after this call.
		Properties props = System.getProperties();

		props.put("mail.smtp.starttls.enable", true);
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.user", googleUser);
		props.put("mail.smtp.password", googlePassword);
		props.put("mail.smtp.port", smtpPort + "");
		props.put("mail.smtp.auth", true);
		props.put("mail.smtp.starttls.enable", true);

		Session session = Session.getInstance(props, null);
		MimeMessage message = new MimeMessage(session);
		try {
			// Validates the sender address
			new InternetAddress(fromEmail);

			message.setSubject(subject);
			message.setFrom(fromEmail);
			message.addRecipients(Message.RecipientType.TO,
					InternetAddress.parse(toEmail));

			Multipart multipart = new MimeMultipart("alternative");

			BodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(messageStr);
			multipart.addBodyPart(messageBodyPart);
			message.setContent(multipart);

			Transport transport = session.getTransport("smtp");
			// Connects with explicit host and credentials, then sends to every recipient parsed
			// from the comma-separated toEmail string.
			transport.connect(smtpHost, googleUser, googlePassword);
			transport.sendMessage(message, message.getAllRecipients());

			return true;
		} catch (AddressException e) {
			log.error(e.getMessage(), e);
		} catch (MessagingException e) {
			log.error(e.getMessage(), e);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		// Any failure is logged and reported as false; true means the transport accepted the
		// message.
		return false;
	}

	/**
	 * 
	 * <pre>
	 * Deletes given directory in the file system.
	 * 
	 * </pre>
	 * @param directory - physical /file system path of the directory
	 */
	public static void deleteDirectory(String directory) {
		File file = new File(directory);
		Path path = file.toPath();
		// A path that does not exist is silently ignored.
		if (file.exists()) {
			IndexUtil.deleteDirectory(path);
		}
	}

	private static void deleteDirectory(final Path directoryPath) {
		try {
			// Files are deleted as they are visited and each directory only after its contents,
			// which a non-empty directory delete requires.
			Files.walkFileTree(directoryPath, new SimpleFileVisitor<Path>() {

				@Override
				public FileVisitResult postVisitDirectory(final Path dir,
						final IOException exc) throws IOException {
					if (exc == null) {
						Files.delete(dir);
						return FileVisitResult.CONTINUE;
					} else {
						throw exc;
					}
				}

				@Override
				public FileVisitResult visitFile(final Path file,
						final BasicFileAttributes attrs) throws IOException {

					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}

	public static boolean isApplicationContextInitialized() {
		return applicationContextInitialized;
	}

	public static void setApplicationContextInitialized(
			boolean applicationContextInitialized) {
		IndexUtil.applicationContextInitialized = applicationContextInitialized;
	}

	/**
	 * Returns the first cookie with the exact name, or null when none match or the request has no
	 * cookies.
	 */
	public static Cookie getCookie(String name, HttpServletRequest req) {

		Cookie[] cookies = req.getCookies();

		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals(name)) {
					return (cookies[i]);

				}
			}
		}
		return (null);
	}

	/**
	 * @param fieldInfoJson
	 * @return
	 */
	public static FieldInfo getFieldInfoFromJson(final FieldInfoJson fieldInfoJson) {
		FieldInfo info = new FieldInfo();

		info.setFieldName(fieldInfoJson.getFieldName());
		info.setFieldRegex(fieldInfoJson.getFieldRegex());
		info.setFieldType(fieldInfoJson.getFieldType());
		info.setId(fieldInfoJson.getId());
		info.setSelectByDefault(fieldInfoJson.isSelectByDefault());

		return info;
	}
	
	/**
	 * Reverse of getFieldInfoFromJson, copying the same five properties.
	 */
	public static FieldInfoJson getfieldInfoJson(final FieldInfo fieldInfo) {
		FieldInfoJson json = new FieldInfoJson();
		json.setFieldName(fieldInfo.getFieldName());
		json.setFieldRegex(fieldInfo.getFieldRegex());
		json.setId(fieldInfo.getId());
		json.setSelectByDefault(fieldInfo.isSelectByDefault());
		json.setFieldType(fieldInfo.getFieldType());
		return json;
	}
	
	/**
	 * The pattern is compiled on every call; null or empty data and a failed match both return
	 * null.
	 */
	public static ParsedDataField getParsedDataField(final String regex, final String fieldName, final String data) {
		ParsedDataField field = new ParsedDataField();
		Pattern pattern = Pattern.compile(regex);

		if (data == null || data.length() <= 0) {
			return null;
		}

		Matcher matcher = pattern.matcher(data);
		String value = null;
		if (matcher.find()) {
			int groupCount = matcher.groupCount();
			// With no capture groups the whole match is used, otherwise only group 1; example:
			// regex "user=(\w+)" on "user=bob id=2" yields "bob".
			if (groupCount == 0) {
				value = matcher.group();
			} else if (groupCount > 0) {
				value = matcher.group(1);
			}
		} else { 
			return null;
		}

		field.setFieldName(fieldName);
		field.setFieldValue(value);
		return field;
	}

	/**
	 * @param logData
	 * 
	 */
	public static void replaceNewLineWithBR(final LogDataForPage logData) {
		log.debug("Replacing new line with <br/>");

		List<ResultDataUnitForPageExtraInfo> resultDataUnitForPage = logData.getResultDataUnitForPage();
		replaceNewLineWithBR(resultDataUnitForPage);
	}

	/**
	 * @param resultDataUnitForPage
	 */
	public static void replaceNewLineWithBR(final List<ResultDataUnitForPageExtraInfo> resultDataUnitForPage) {
		if (resultDataUnitForPage != null) {
			for (Iterator<ResultDataUnitForPageExtraInfo> iterator = resultDataUnitForPage.iterator(); iterator
					.hasNext();) {
				ResultDataUnitForPageExtraInfo resultDataUnit = iterator.next();

				replaceNewLineWithBR(resultDataUnit.getResultData());
			}
		}
	}

	/**
	 * @param resultDataUnit
	 */
	public static void replaceNewLineWithBR(final ResultDataUnitForPage resultDataUnit) {
		if (resultDataUnit != null && resultDataUnit.getResultContent() != null) {
			final String content = resultDataUnit.getResultContent();
			// Newlines in both the short and the full content are replaced by a line break plus a
			// marker span, with the full content only when present.
			resultDataUnit.setResultContent(content.replaceAll("\n",
					"<br/><span class=\"newln\"></span>"));
			String contentFull  = resultDataUnit.getResultContentFull();
			
			if(contentFull != null){
				resultDataUnit.setResultContentFull(contentFull.replaceAll("\n",
						"<br/><span class=\"newln\"></span>"));
			}
		}
	}

	/**
	 * Maps the anonymous flag to one of the two login state constants.
	 */
	public static String getUserLoginState(boolean isAnonymous) {

		String userLoginState = Constants.USER_ANONYMOUS;
		if (!isAnonymous) {
			userLoginState = Constants.USER_KNOWN;
		}
		return userLoginState;
	}

	/**
	 * Returns file path. For files indexed from inside zip,
	 * path returned should contain zip file path and the path 
	 * for the file inside zip.
	 * @param pathStr
	 * @return
	 */
	public static Path getPathForFile(String pathStr) {
		Path filePath = null;
		// A path such as "/data/a.zip:_ZIP_:/logs/x.log" splits into the zip file "/data/a.zip"
		// and the entry path "/logs/x.log".
		if (pathStr.contains(":_ZIP_:")) {
			String zipFilePath = getZipFilePath(pathStr);
			String pathInsideZip = pathStr.substring(pathStr
					.indexOf(":_ZIP_:") + ":_ZIP_:".length());
			// Create zip file system
			Path zipFile = Paths.get(zipFilePath);

			FileSystem fs;
			try {
				// The zip file system is left open because the returned path belongs to it and
				// stops working once it is closed; on failure null is returned.
				fs = FileSystems.newFileSystem(zipFile, (ClassLoader) null);
				// Get file from zip file system
				filePath = fs.getPath(pathInsideZip);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		} else {
			// Normal file
			filePath = Paths.get(pathStr);
		}

		return filePath;
	}

	/**
	 * Returns zip file path, path till the :_ZIP_ string
	 * @param pathStr
	 * @return
	 */
	public static String getZipFilePath(String pathStr) {
		// Everything before the first marker; a path without the marker makes indexOf return -1
		// and substring throw.
		String zipFilePath = pathStr.substring(0, pathStr.indexOf(":_ZIP_:"));
		return zipFilePath;
	}

	public static void clearAddToReportIdCookie(HttpServletResponse response) {
		final Cookie anonUsercookie = new Cookie("addToReportId", "0");
		// A max age of zero tells the browser to delete the cookie at once.
		anonUsercookie.setMaxAge(0); // expire this cookie.
		response.addCookie(anonUsercookie);
	}

	/**
	 * DATE input is parsed with the search-options format; the other types are whole numbers
	 * scaled to milliseconds, so HOURS "3" becomes 10,800,000; an unknown type gives null.
	 */
	public static String convertDateInputToMillis(XAxisDataType xAxisDataType, String dateStr ) {
		
		if(xAxisDataType.equals(XAxisDataType.DATE)){
			return getFormattedSearchOptionsDateInMillis(dateStr);
		}
		if(xAxisDataType.equals(XAxisDataType.DAYS)){
			return getInMilliseconds(dateStr, 1000 *60 *60 *24);
		}
		if(xAxisDataType.equals(XAxisDataType.HOURS)){
			return getInMilliseconds(dateStr, 1000 *60 *60);
		}
		if(xAxisDataType.equals(XAxisDataType.MINUTES)){
			return getInMilliseconds(dateStr, 1000 * 60);
		}
		if(xAxisDataType.equals(XAxisDataType.SECONDS)){
			return getInMilliseconds(dateStr, 1000);
		}
		if(xAxisDataType.equals(XAxisDataType.MILLISECONDS)){
			return getInMilliseconds(dateStr, 1);
		}
		if(xAxisDataType.equals(XAxisDataType.NUMBER)){
			return getInMilliseconds(dateStr, 1);
		}
		
		return null;
	}
	
	/**
	 * Inverse of convertDateInputToMillis; integer division truncates, so 5,400,000 ms shown as
	 * HOURS is "1".
	 */
	public static String getLogEntryNumberForDisplay(XAxisDataType xAxisDataType, long inputInMillis ) {
		
		if(xAxisDataType.equals(XAxisDataType.DATE)){
			return IndexUtil.getFormattedSearchOptionsDate(new Date(inputInMillis));
		}
		if(xAxisDataType.equals(XAxisDataType.DAYS)){
			return String.valueOf(inputInMillis / (1000 *60 * 60 * 24));
		}
		if(xAxisDataType.equals(XAxisDataType.HOURS)){
			return String.valueOf(inputInMillis / (1000 * 60 * 60));
		}
		if(xAxisDataType.equals(XAxisDataType.MINUTES)){
			return String.valueOf(inputInMillis / (1000 * 60));
		}
		if(xAxisDataType.equals(XAxisDataType.SECONDS)){
			return String.valueOf(inputInMillis / 1000);
		}
		if(xAxisDataType.equals(XAxisDataType.MILLISECONDS)){
			return String.valueOf(inputInMillis);
		}
		if(xAxisDataType.equals(XAxisDataType.NUMBER)){
			return String.valueOf(inputInMillis);
		}
		
		return null;
	}

	/**
	 * @param dateStr
	 * @param multiplier
	 * @return
	 */
	private static String getInMilliseconds(String dateStr, int multiplier) {
		// Long.valueOf throws NumberFormatException for non-numeric input; the int multiplier is
		// widened to long before multiplying.
		long dateLong = Long.valueOf(dateStr);
		dateLong = (dateLong * multiplier);
		return String.valueOf(dateLong);
	}

	/**
	 * <pre>
	 * Sets label for each chart data node based on the data type
	 * 
	 * </pre>
	 * @param xAxisDataType
	 * @param mergedChartDataJson
	 */
	public static void setChartDataNodeJsonLabel(XAxisDataType xAxisDataType, MergedChartDataJson mergedChartDataJson) {
		log.debug("Setting labels for "+mergedChartDataJson+" dataType:"+xAxisDataType);
		List<ChartDataNodeJson> chartDataNodeList = mergedChartDataJson.getChartDataNodeList();
		for (Iterator<ChartDataNodeJson> iterator = chartDataNodeList.iterator(); iterator.hasNext();) {
			ChartDataNodeJson chartDataNodeJson = iterator.next();
			
			
			if(xAxisDataType.equals(XAxisDataType.DATE)){
				SimpleDateFormat format = null;
				// Charts spanning less than 60,000 ms use the long tick format; wider charts use
				// the normal one.
				if((mergedChartDataJson.getEndDate() - mergedChartDataJson.getStartDate()) < (60 * 1000l)) {
					// A new format object is built per node, so no lock is needed here, unlike the
					// shared static formats.
					format = new SimpleDateFormat(configuration.getChartTicksDateFormatLong());
				} else {
					format = new SimpleDateFormat(configuration.getChartTicksDateFormat());
				}
				String label = format.format(new Date(chartDataNodeJson.getStartDate()));
				chartDataNodeJson.setLabel(label);
			} else {
				// Non-date axes show the node start converted into the axis unit.
				String label = IndexUtil.getLogEntryNumberForDisplay(xAxisDataType, chartDataNodeJson.getStartDate());
				chartDataNodeJson.setLabel(label);
			}
		}
	}

	/**
	 * <pre>
	 * Returns {@link ParsedDataUnit} for given BufferedPushBackReader 
	 * and parser. Before each parse attempt it checks that the skip limit is
	 * not exceeded and that there is still a line to read; it gives up
	 * when either check fails.
	 * </pre>
	 * 
	 * @param pushBackReader
	 * @param maxUnparsableLinesToSkip
	 * @param parser
	 * @param fieldInfos
	 * @return
	 * @throws IOException
	 */
	public static ParsedDataUnit getParsedDataUnitAfterSkipLineCheck(
			BufferedPushBackReader pushBackReader,
			final long maxUnparsableLinesToSkip, DataParser parser,
			List<FieldInfo> fieldInfos) throws IOException {
		int skippedLines = 0;
		ParsedDataUnit parsedDataUnit;

		// The parse call is the loop update, so it runs only after the checks in the body pass;
		// with a limit of 0 the loop exits before any parse attempt and returns null.
		for (parsedDataUnit = null; parsedDataUnit == null; parsedDataUnit = parser
				.getParsedDataUnit(pushBackReader, fieldInfos)) {
			skippedLines++;

			if (skippedLines > maxUnparsableLinesToSkip) {
				break;
			}

			// Reading one line and pushing it back checks for end of input without consuming
			// anything, so the parser still sees that line.
			String line = pushBackReader.readLine();
			if (line == null) {
				break;
			}
			pushBackReader.pushBackLine(line);
		}
		return parsedDataUnit;
	}

	public static Query parseSearchTerm(String term, Analyzer analyzer)
			throws org.apache.lucene.queryparser.classic.ParseException {
		String defaultField = CONTENT_FIELD;
		// Unqualified terms search the content field, and with AND as default "error disk" matches
		// only entries containing both terms.
		QueryParser parser = new QueryParser(defaultField,
				analyzer);
		parser.setDefaultOperator(QueryParser.AND_OPERATOR);
		Query query = parser.parse(term);
		return query;
	}

	/**
	 * <pre>
	 * Returns character set for the given text file.
	 * 
	 * </pre>
	 * @param file - Path to the text file
	 * @return IANA character set name.
	 */
	public static String detectCharacterSetEncoding(final Path file) {
		String encoding = null;
		InputStream fis = null;
		try {
			byte[] buf = new byte[4096];
			fis = Files.newInputStream(file);
			UniversalDetector detector = new UniversalDetector(null);
			int nread;
			int numRead = 0;
			// Stops at end of input, when the detector has decided, or after 11 buffers of 4,096
			// bytes, whichever comes first.
			while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
				detector.handleData(buf, 0, nread);

				// Limit number of bytes read
				numRead++;

				if (numRead > 10) {
					break;
				}
			}
			detector.dataEnd();
			encoding = detector.getDetectedCharset();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {

				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		log.info("Detected encoding for :" + file + " is:" + encoding);
		// Files the detector cannot classify, and files that failed to read, fall back to UTF-8.
		if (encoding == null) {
			encoding = "UTF-8";
			log.info("Detenced encoding is null, using UTF-8");
		}
		return encoding;
	}
	
	/**
	 * Returns string showing bytes readable to humans. For example 1246600 => 1.2 MB
	 * @param bytes - bytes to be converted to a human readable string
	 * @param si - international system of units true = 1000, false = 1024
	 * @return
	 */
	public static String humanReadableByteCount(long bytes, boolean si) {
	    int unit = si ? 1000 : 1024;
	    if (bytes < unit) return bytes + " B";
	    // The exponent picks the unit prefix: 1,246,600 with si gives exponent 2, so "M" and
	    // 1.2466 shown as "1.2 MB"; with 1024 it gives "1.2 MiB".
	    int exp = (int) (Math.log(bytes) / Math.log(unit));
	    String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
	    return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}
	
	/**
	 * Returns chart info id for the search instance and the field for which
	 * the chart data is generated.
	 * @param searchInstanceId
	 * @param fieldNumber
	 * @return
	 */
	public static String getChartInfoId(String searchInstanceId,
			int fieldNumber) {
		// Example: "abc" and field 2 give "abc_2".
		return searchInstanceId + "_" + fieldNumber;
	}

	/**
	 * Returns full path for the indexMainDiskName for spreading data across multiple disks.
	 * @param indexMainDiskName
	 * @param indexMainDiskSequence
	 * @return
	 */
	public static String getIndexMainDiskName(String indexMainDiskName,
			long indexMainDiskSequence) {
		int numDisks = configuration.getNumIndexDisks();
		
		// Disks are numbered from 1, so sequence 7 with 3 disks gives "/disk2".
		indexMainDiskName = indexMainDiskName + "/disk" + ((indexMainDiskSequence % numDisks) + 1) ;
		
		return indexMainDiskName;
	}
	
	/**
	 * Returns full path for the tapeMainDiskName for spreading data across multiple disks.
	 */
	public static String getTapeMainDiskName(String tapeMainDiskName) {
		int numTapes = configuration.getNumTapeDisks();
		
		// The shared counter makes consecutive calls cycle disk1, disk2, disk3, disk1 with 3
		// disks, independent of the caller.
		tapeMainDiskName = tapeMainDiskName + "/disk" + ((tapeMainDiskSequence % numTapes) + 1) ;
		tapeMainDiskSequence++;
			
		return tapeMainDiskName;
	}
	
	public static BigDecimal round(float d, int decimalPlace) {
		// Going through Float.toString keeps the short decimal form, so 2.675f rounds half up to
		// 2.68 instead of working on the float's longer binary expansion.
		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
		return bd;
	}
	
	/**
	 * Reorders cached chart node values to follow the field order of the query.
	 * Fields of the query that are not in the cache get the value -3.
	 * 
	 * @param fieldsFromCache
	 * @param fieldsFromQuery
	 * @param chartDataNodeList
	 */
	public static void adjustChartDataNodeFields(List<String> fieldsFromCache, List<String> fieldsFromQuery,
			List<ChartDataNode> chartDataNodeList) {
		// Identical field lists need no remapping, so the nodes are left untouched.
		if(fieldsFromCache.equals(fieldsFromQuery)) {
			return;
		}
		
		
		List<FieldPositionInfo> fieldPositionInfos = new ArrayList<FieldPositionInfo>();
		int fieldInQueryPosition = 0;
		for (Iterator<String> iterator = fieldsFromQuery.iterator(); iterator.hasNext();) {
			FieldPositionInfo fieldPos = new FieldPositionInfo();
			String fieldInQuery = iterator.next();
			// indexOf returns -1 for a query field that the cache lacks, which the loop below
			// turns into the -3 marker.
			int fieldInCachePosition = fieldsFromCache.indexOf(fieldInQuery);
			fieldPos.fieldName = fieldInQuery;
			fieldPos.fieldPositionInQuery = fieldInQueryPosition;
			fieldPos.fieldPositionInCachedData = fieldInCachePosition;
			
			fieldPositionInfos.add(fieldPos);
			fieldInQueryPosition++;
		}
		
		for (Iterator<ChartDataNode> iterator = chartDataNodeList.iterator(); iterator.hasNext();) {
			ChartDataNode chartDataNode = iterator.next();
			double[] currentValues = chartDataNode.getValues();
			
			// Slot 0 is kept as is and field i sits at slot i+1; the array keeps at least the old
			// length, so slots past the query fields stay 0.
			double[] newValues = new double[Math.max(currentValues.length, fieldsFromQuery.size() + 1)];
			newValues[0] = currentValues[0];
			
			for (Iterator<FieldPositionInfo> fieldIterator = fieldPositionInfos.iterator(); fieldIterator.hasNext();) {
				FieldPositionInfo fieldPositionInfo = fieldIterator.next();
				if(fieldPositionInfo.fieldPositionInCachedData == -1){
					newValues[fieldPositionInfo.fieldPositionInQuery + 1] = -3;
				} else {
					// Example: cache [a, b] and query [b, c] put old slot 2 into new slot 1 and -3
					// into new slot 2.
					newValues[fieldPositionInfo.fieldPositionInQuery + 1]  = currentValues[fieldPositionInfo.fieldPositionInCachedData + 1];
				}
			}
			
			chartDataNode.setValues(newValues);
		}
	}
	
	public static boolean isDevelopmentEnvironment() {
		String environment = configuration.getEnvironment();
		// True only when the configured environment starts with "dev", ignoring case; empty or
		// null is false.
		if(StringUtils.isEmpty(environment)) {
			return false;
		} else if (environment.toLowerCase().startsWith("dev")) {
			return true;
		} else {
			return false;
		}
		
	}

	/**
	 * Example: index "web" and data source "app" give "SampleDataGenerator_web_app".
	 */
	public static String getTaskName(String indexName, String dataSourceName) {
		return "SampleDataGenerator_"+indexName+"_"+dataSourceName;
	}

	/**
	 * 
	 * <pre>
	 * Returns DataSourceId constraints from search query.
	 * </pre>
	 * 
	 * @param searchQuery
	 * @return
	 */
	public static List<SearchConstraint> getDataSourceInfoConstraints(
			SearchQuery searchQuery) {
		List<SearchConstraint> dsConstraints = new ArrayList<SearchConstraint>();
		final List<SearchConstraint> constraints = searchQuery.getConstraints();
		for (Iterator<SearchConstraint> iterator = constraints.iterator(); iterator
				.hasNext();) {
			SearchConstraint searchConstraint = iterator.next();
			
			// Keeps only constraints on the data source id property, in their original order;
			// other constraints are dropped.
			if(searchConstraint.getPropertyName().equals(IndexUtil.DATA_SOURCE_ID)){
				dsConstraints.add(searchConstraint);
			}
		}
		return dsConstraints;
	}


}
