package com.garnelin.data.output;

import com.garnelin.data.output.chart.ChartDataNode;
import com.garnelin.data.output.chart.ChartDataShard;
import com.garnelin.data.util.Configuration;
import com.garnelin.perf.PerformanceMonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds data in buckets. The number framework is used so not much heavy date operations are done. Supports only positive numbers. 
 *
 */
public class NumberBucketHolder implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * Resolution in milliseconds. 
	 */
	private int resolution;
	
	/**
	 * The array size, which holds data for individual resolution. This will be the array size for only one dimension.
	 */
	private int dateBucketArrayLength = 10000; // default value
	
	/**
	 * Set from the first added number, in resolution units. All buckets are aligned to it. 0 means
	 * unset, as does 0 for smallestNumber.
	 */
	private long startNumber;

	/**
	 * Both hold raw numbers. The getters below truncate them to resolution units.
	 */
	private long smallestNumber;
	private long biggestNumber;
	
	private int  configuredNumberOfBarsOnChart = 80;
	
	private NumberRangeBucket lastUsedNumberRangeBucket;

	private boolean oneResolutionEnabled;

	Map<Long, NumberRangeBucket> startNumberToBucketMap =  new ConcurrentHashMap<Long, NumberRangeBucket>();

	public NumberBucketHolder(int resolution, int arrayLength) {
		this.resolution = resolution;
		this.dateBucketArrayLength = arrayLength;
		
		this.configuredNumberOfBarsOnChart = Configuration.getInstance().getNumberOfBarsOnChart();
	}
	
	public Map<Long, NumberRangeBucket> getStartDateToBucketMap() {
		return startNumberToBucketMap;
	}
	
	public double getStoredValue(Date date) {
		return getStoredValue(date.getTime(), 0);
	}

	/**
	 * Gets all stored values for a certain date. 
	 *  
	 * @param dateBucketResults a bucket object of NumberBucketResults, which will hold the results. This is needed because java does not have a straight forward way to return multiple values from a method, so this is the second option.
	 */
	public void getStoredValues(long date, NumberBucketResults dateBucketResults) {
		NumberRangeBucket dateRangeBucket = getNumberRangeBucketForNumber(date);
		if (dateRangeBucket != null)
			dateRangeBucket.getStoredValues(date, dateBucketResults);
		else
			dateBucketResults.resultsPresent = false;
	}

	/**
	 * <p>
	 * Gets a value for a certain date and data type. It will get a frequency value or any other value stored for a certain date.
	 * <p>
	 * @param dataNum - a value to indicate the data type. The actual data type value is typically a frequency or some other value.
	 * @return 0 if no bucket holds the date, -1 if nothing is stored for the data type, otherwise the stored value.
	 */
	public double getStoredValue(long date, int dataNum) {
		NumberRangeBucket dateRangeBucket = getNumberRangeBucketForNumber(date);
		if (dateRangeBucket != null)
			return dateRangeBucket.getStoredValue(date, dataNum);
		else
			return 0;
	}

	/**
	 * Adds a value to a certain date and data type.
	 * 
	 * @param value - something to store. Typically it is a frequency.
	 */
	public void add(Date date, double value, int dataNum) {
		add(date.getTime(), value, dataNum);
	}

	/**
	 * Adds a value to a certain number and data type.
	 * 
	 * @param value - something to store. Typically it is a frequency.
	 */
	public void add(long number, double value, int dataNum) {
		if (startNumber == 0)
			startNumber = getNumberInResolution(number, resolution);
		
		if (smallestNumber == 0  || number < smallestNumber)
			smallestNumber = number;

		if (number > biggestNumber)
			biggestNumber = number;
		
		NumberRangeBucket numberRangeHolder = null;

		// The last bucket used is tried first, which avoids a map lookup for nearby numbers.
		if (lastUsedNumberRangeBucket != null) {
			long truncatedNumber = getNumberInResolution(number, resolution);
			if (lastUsedNumberRangeBucket.checkNumberFits(truncatedNumber)) {
				lastUsedNumberRangeBucket.add(number, value, dataNum);
				return;
			}
		}

		if (numberRangeHolder == null)
			numberRangeHolder = getNumberRangeBucketForNumber(number);

		// The map is keyed by the start in resolution units, but the bucket is given its start in
		// raw units.
		if (numberRangeHolder == null) {
			long numberRangeStart = getNumberBucketStart(number, startNumber);
			numberRangeHolder = new NumberRangeBucket(numberRangeStart*resolution, resolution, dateBucketArrayLength);
			startNumberToBucketMap.put(numberRangeStart, numberRangeHolder);
		}

		numberRangeHolder.add(number, value, dataNum);
		lastUsedNumberRangeBucket = numberRangeHolder;
	}

	/**
	 * Gets a number range bucket for a number
	 * 
	 * @return - the number range bucket holding the number, or null if there is none.
	 */
	private NumberRangeBucket getNumberRangeBucketForNumber(long number) {

			long rangeStartNumber = getNumberBucketStart(number, startNumber);
			
			NumberRangeBucket numberRangeBucket = startNumberToBucketMap.get(rangeStartNumber);

			return numberRangeBucket;
	}

	/**
	 * Gets the start number (in resolution units) of the bucket that holds the given number.
	 * Buckets are laid out every dateBucketArrayLength units from the start number.
	 * 
	 * @param dateInMillis the current date to check 
	 * @param startNumber the start number in resolution units
	 * @return the start number of the bucket in resolution units
	 */
	long getNumberBucketStart(long dateInMillis, long startNumber) {
		
		long newNumber = dateInMillis;
		long newDateInt = getNumberInResolution(newNumber, resolution);
		long difference = newDateInt - startNumber;
		long bucketNum = difference / dateBucketArrayLength;
		// java division truncates towards zero, so a negative difference with a remainder
		// is moved down one bucket (floor).
		if (difference < 0 && (difference % dateBucketArrayLength != 0))
			bucketNum = bucketNum + -1;
		
		long bucketStartNumber = (bucketNum * dateBucketArrayLength) + startNumber;

		return bucketStartNumber;
	}
	
	/**
	 * Given a milisecond date and some resolution calculate a number. 
	 * @param date The date to use in milliseconds
	 * @param resolutionInMilliseconds how accurate the value should be. 
	 * @return the number in a truncated resolution
	 */
	public
	static long getNumberInResolution(long date, int resolutionInMilliseconds) {
		return (date / resolutionInMilliseconds) ;
	}
	
	public long getSmallestNumberStored() {
		return getNumberInResolution(smallestNumber, resolution);
	}

	public long getBiggestNumberStored() {
		return getNumberInResolution(biggestNumber, resolution);
	}
	
	/**
	 * This is a difference, so a single stored value gives 0.
	 */
	public long getNumberOfEntriesStored() {
		return getBiggestNumberStored() - getSmallestNumberStored();
	}
	
	/**
	 * Gets the bucket size based on a start and end date. 
	 * 
	 * @param resolutionForResults the resolution on to use for the result, which can be different than the original buckets were stored in.
	 */
	public long getResultBucketSize(int numberOfBarsOnChart, long chartStartNumber, long chartEndNumber, int resolutionForResults) {
		
		long beginNumber = getNumberInResolution(chartStartNumber, resolutionForResults);
		long endNumber = getNumberInResolution(chartEndNumber, resolutionForResults);

		long totalEntries = endNumber - beginNumber;
		
		if (totalEntries == 0)
			totalEntries = 1;
		
		if (numberOfBarsOnChart == -1)
			numberOfBarsOnChart = configuredNumberOfBarsOnChart;
		
		double resultBucketSize = (totalEntries)/(double)numberOfBarsOnChart;

		long resultBucketSizeInt = Math.round(resultBucketSize);
		
		return resultBucketSizeInt;
	}

	
	/**
	 * The span includes both ends, so units 0 to 9 give 10 entries. Chart nodes are returned in
	 * raw units.
	 */
	public ChartDataShard getDataForChart(int numberOfBarsOnChart, long chartStartNumber, long chartEndNumber, int resolutionForResults) {
		try {
			PerformanceMonitor.startTime("NumberBucketHolder.getDataForChart");

			List<ChartDataNode> chartDataList = new ArrayList<ChartDataNode>();
	
			long beginNumber = getNumberInResolution(chartStartNumber, resolutionForResults);
			long endNumber = getNumberInResolution(chartEndNumber, resolutionForResults);
			
			long totalEntries = endNumber - beginNumber + 1;
			if (totalEntries == 0)
				totalEntries = 1;
			
			
			if (numberOfBarsOnChart == -1)
				numberOfBarsOnChart = configuredNumberOfBarsOnChart;
			
			double resultBucketSize = (totalEntries)/(double)numberOfBarsOnChart;
			
			int sum = 0;
			double frequency = 0;
			long n = 0;
			long resultBucketBeginNumber = beginNumber;
			double bucketSizeDelta = 0;
			long resultBucketSizeInt = Math.round(resultBucketSize);
			
			NumberBucketResults results = new NumberBucketResults();
			NumberBucketResults aggregaResults = new NumberBucketResults();
			aggregaResults.reset();
			
	
			// In this mode each slot is its own bar, and empty slots are skipped rather than
			// emitted as zero bars.
			if (oneResolutionEnabled) {
				resultBucketSize = 1;
				resultBucketSizeInt = 1;
				bucketSizeDelta = 0;
			}
			
			if (resultBucketSizeInt <= 0)
				resultBucketSizeInt = 1;
			
			for (n = 0; n < totalEntries; n = n + resultBucketSizeInt) {
				
				results.reset();
				
				long chartNodeStartNumber = resultBucketBeginNumber * resolutionForResults;
				long chartNodeEndNumber = (resultBucketBeginNumber + resultBucketSizeInt) * resolutionForResults;
				
				// Empty slots skipped in one-resolution mode still add into aggregaResults. Their
				// totals are emitted with the next node, then renewed.
				getStoredValues(chartNodeStartNumber, chartNodeEndNumber, results);
				aggregaResults.mergeResults(results);
				frequency = results.resultValues[0];
				
				sum = (int) (sum + frequency);
	
				if (oneResolutionEnabled && sum == 0) {
					long nextNumberWithNonZeroFrequency = getNextNumberWithNonZeroFrequency(chartNodeStartNumber);
					if (nextNumberWithNonZeroFrequency == -1)
						break;

					nextNumberWithNonZeroFrequency = getNumberInResolution(nextNumberWithNonZeroFrequency, resolutionForResults);
					long prevValueForN = n;
					// Subtracting the step makes the loop's increment land exactly on the next
					// non-zero unit. A target behind the current n is ignored.
					n = nextNumberWithNonZeroFrequency - beginNumber - resultBucketSizeInt;
					if (n < prevValueForN) // the start number was before the previous n
						n = prevValueForN;
					else // if it is not then that means that it is further along and that we use it. 
						resultBucketBeginNumber = nextNumberWithNonZeroFrequency - resultBucketSizeInt;
				} else {
					ChartDataNode chartDataNode = new ChartDataNode(chartNodeStartNumber, aggregaResults.resultValues);
					aggregaResults.renew();					
					chartDataNode.setEndNumber(chartNodeEndNumber);
					chartDataList.add(chartDataNode);
				}
				
				// calculate the increment.
				// check the fraction part and if it overlaps.
				resultBucketBeginNumber = resultBucketBeginNumber + resultBucketSizeInt;
					// add the overlapped part so it will not be missed.
					bucketSizeDelta = resultBucketSizeInt - (resultBucketSize - bucketSizeDelta);
					resultBucketSizeInt = Math.round(resultBucketSize - bucketSizeDelta);
					sum = 0;
					
					if (resultBucketSizeInt <= 0)
						resultBucketSizeInt = 1;
			}
			
			ChartDataShard chartData = new ChartDataShard();
			chartData.setChartDataNodeList(chartDataList);
			// The bucket size is reported in raw units.
			chartData.addMetaData("resultBucketSize", String.valueOf(resultBucketSize * resolutionForResults));
			chartData.setCurrentResultCount();
	
			return chartData;
		} finally {
			PerformanceMonitor.endTime("NumberBucketHolder.getDataForChart");
		}
	}

	private void getStoredValues(long startNum, long endNum,
			NumberBucketResults results) {
		
		// Zeroed first, because every overlapping bucket adds into the same results.
		for (int i = 0; i < results.resultValues.length; i++) {
			results.resultValues[i] = 0;
		}
		
		List<NumberRangeBucket> bucketsInRange = getNumberRangeBuckets(startNum, endNum);
		for (NumberRangeBucket numberRangeBucket : bucketsInRange) {
			numberRangeBucket.getStoredValues(startNum, endNum, results);
		}
	
	}

	/**
	 * Scans all buckets. The overlap test includes both ends, so a bucket that only touches the
	 * range is still returned.
	 */
	private List<NumberRangeBucket> getNumberRangeBuckets(long startNum,
			long endNum) {

		startNum = getNumberInResolution(startNum, resolution);
		endNum = getNumberInResolution(endNum, resolution);

		List<NumberRangeBucket> bucketsInRange = new ArrayList<NumberRangeBucket>();

		Collection<NumberRangeBucket> buckets = startNumberToBucketMap.values();
		for (NumberRangeBucket numberRangeBucket : buckets) {
			long bucketStartNumTruncated = numberRangeBucket.getTruncatedStartNumber();
			long bucketEndNumTurncated = bucketStartNumTruncated + dateBucketArrayLength;
			
			if (endNum >= bucketStartNumTruncated && startNum <= bucketEndNumTurncated) {
				bucketsInRange.add(numberRangeBucket);
			}
		}
		return bucketsInRange;
	}


	/**
	 * Checks the buckets covering startNum first, then later buckets in start order. Returns -1
	 * when none has a non-zero frequency.
	 */
	public long getNextNumberWithNonZeroFrequency(long startNum) {

		long numberInResolution = getNumberInResolution(startNum, resolution);

		// exit early see if the current date in range  
		// get the buckets that are within range
		List<NumberRangeBucket> numberRangeBuckets = getNumberRangeBuckets(startNum, startNum + 1);
		
		for (NumberRangeBucket numberRangeBucket : numberRangeBuckets) {
			// it returns -1 on failure
			long nextNum = numberRangeBucket.getNextNonZeroFrequencyDateValueIntervalStart(startNum);
			if (nextNum >= 0)
				return nextNum;
		}
		
		// else use the buckets in future, and check them 
		List<NumberRangeBucket> bucketKeyList = new ArrayList<NumberRangeBucket>(startNumberToBucketMap.values());
		Collections.sort(bucketKeyList, NumberRangeBucketStartNumberComparable.instance);
		for (NumberRangeBucket numberRangeBucket : bucketKeyList) {
			if (numberRangeBucket.getStartNumber() >= startNum) {
				// it returns -1 on failure
				long nextnumber = numberRangeBucket.getNextNonZeroFrequencyDateValueIntervalStart(numberRangeBucket.getStartNumber() - 1);
				if (nextnumber > 0)
					return nextnumber;
			}
		}
		return -1;
	}

	/**
	 * Returns the stored frequency between the numbers at the resolution. Useful the retrieving results at a resolution.
	 * 
	 * @param beginNumber - a number to start from
	 * @param endNumber - the last number to include
	 * @param dataNum not used; the frequency (data number 0) is always returned.
	 * @return a space delimited string of the number and the value: "<number>:value <number>:value ...".
	 * 
	 */
	public String getFrequencyAsString(long beginNumber, long endNumber, int dataNum) {

        StringBuffer sb = new StringBuffer();

		// The end is inclusive. With a resolution of 1000, 5000 to 7999 gives entries at 5000,
		// 6000 and 7000. Units with no bucket show 0.
		beginNumber = getNumberInResolution(beginNumber, resolution);
		endNumber = getNumberInResolution(endNumber, resolution);
		
		long totalEntries = endNumber - beginNumber;

		for(int n=0; n <= totalEntries; n++) {
			sb.append(((beginNumber + n) * resolution) + ":" + getStoredValue((beginNumber + n) * resolution, 0) + " ");
		}
		
		return sb.toString();
	}

	public int getResolution() {
		return resolution;
	}
	

	public boolean isResolutionOneEnabled() {
		return oneResolutionEnabled;
	}

	public void setResolutionOneEnabled(boolean resolutionOneEnabled) {
		this.oneResolutionEnabled = resolutionOneEnabled;
	}
	

	/**
	 * Gets a very rough estimate of the amount of memory that the instance variables are taking up.
	 */
	public long getEstimateOfMemoryUsed() {
		long totalMemoryUsed = 0;
		
		Collection<NumberRangeBucket> buckets = startNumberToBucketMap.values();
		for (NumberRangeBucket numberRangeBucket : buckets) {
			totalMemoryUsed += numberRangeBucket.getEsitmateOfMemoryUsage();
			
		}
		
		return totalMemoryUsed;
	}
}
